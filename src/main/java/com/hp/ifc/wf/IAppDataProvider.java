package com.hp.ifc.wf;

import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

/**
 * A source of entity data for an IAppDataConsumer (an entity home, a data binder).
 */
public interface IAppDataProvider
{
	/**
	 * Finds the items a consumer may choose from.
	 */
	IAppEntitySet find(IAppDataConsumer consumer, AppAttributeSelection select, AppWhere where);

	/**
	 * Counts the items a consumer may choose from.
	 */
	int count(IAppDataConsumer consumer, AppWhere where);

	/**
	 * @return the where clause selecting the items a consumer may choose from
	 */
	AppWhere getListWhere(IAppDataConsumer consumer, AppWhere where);
}
