package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.wf.IAppEntity;

/**
 * Adapter of a workbench part or form that shows items of one entity: the
 * commands (new, advanced find ...) work on it.
 */
public interface IAppEntityInfoProvider
{
	/**
	 * @return the item, or null if not exactly one item is selected (this
	 *         default: null)
	 */
	public default IAppEntity getEntity()
	{
		return null;
	}

	/**
	 * @return the entity of the items shown
	 */
	public AppEntityInfo getEntityInfo();

	/**
	 * @return the control that shows the items, or null (this default: null)
	 */
	public default IAppEntitySetControl getEntitySetControl()
	{
		return null;
	}
}
