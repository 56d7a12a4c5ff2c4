package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;

/**
 * A receiver of data (a view or form) that an IAppDataProvider serves.
 */
public interface IAppDataConsumer
{
	/**
	 * Sets the kind of the items the consumer shows.
	 */
	void setEntityInfo(AppEntityInfo entityInfo);

	void setDataProvider(IAppDataProvider provider);
}
