package com.hp.ifc.ui;

import com.hp.ifc.wf.IAppEntity;

/**
 * Adapter of a workbench part that shows items: the selected item and the
 * control that is the parent of the actions on it.
 */
public interface IAppEntityProvider
{
	/**
	 * @return the item, or null if not exactly one item is selected
	 */
	public IAppEntity getEntity();

	/**
	 * @return the parent control of the actions (a data form or a data view)
	 */
	public Object getParamParentControl();
}
