package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.widgets.Control;

/**
 * A data viewer in which the user finds and chooses items (the results of
 * the advanced find, the items of an explorer view).
 */
public interface IAppChooserViewer extends IAppDataViewer, IAppPrintable
{
	public void addDoubleClick(IDoubleClickListener listener);

	/**
	 * Removes all items shown.
	 */
	public void clear();

	public int getItemCount();

	public void setMultiSelect(boolean multiSelect);

	/**
	 * Makes the view information given next a search view.
	 */
	public void setSearchView();

	public void setSelectedItems(AppOID[] ids);

	public AppWhere getWhere();

	public void moveLast();

	public void moveNext();

	public void movePrevious();

	/**
	 * Finds the items of the view with the where clause of the viewer and
	 * shows them from another thread.
	 * 
	 * @param lock object synchronized on while the search starts
	 * @param find control disabled while searching
	 * @param stop control disabled while searching
	 * @return the number of items found
	 */
	public int findAsync(Object lock, Control find, Control stop, IAppViewInfo viewInfo, AppEntityHome entityHome);
}
