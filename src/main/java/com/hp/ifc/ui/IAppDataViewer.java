package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.widgets.Listener;

/**
 * A data view: an entity set control that shows the items a view info
 * (columns, filter, sort) and a where clause select.
 */
public interface IAppDataViewer extends IAppEntitySetControl
{
	public IAppViewInfo getViewInfo();

	public void setViewInfo(IAppViewInfo viewInfo);

	/**
	 * Sets the where clause of the next load.
	 */
	public void setWhere(AppWhere where);

	/**
	 * Reads the items.
	 */
	public void load();

	/**
	 * Reads the items again.
	 */
	public void reload();

	/**
	 * Lets the user change the view (columns, filter, sort).
	 */
	public void customize();

	public void setReadOnly(boolean readOnly);

	/**
	 * Adds a listener called when the status text of the view changes.
	 */
	public void addOnStatusTextChanged(Listener listener);

	public void removeOnStatusTextChanged(Listener listener);
}
