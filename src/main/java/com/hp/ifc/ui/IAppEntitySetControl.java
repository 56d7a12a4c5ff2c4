package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

/**
 * A control that shows the items of an entity set (a grid, tree, chart or
 * explorer view): selection, navigation and the commands on the items. The
 * int arguments of getItems, openItems, removeItems and openMultipleUpdate
 * choose the items: the selected or all.
 */
public interface IAppEntitySetControl
{
	public Control getControl();

	public IAppEntitySet getEntitySet();

	public void setEntitySet(IAppEntitySet entitySet);

	/**
	 * @return the entity of the items
	 */
	public AppEntityInfo getEntityInfo();

	/**
	 * @return the entity of the item
	 */
	public AppEntityInfo getEntityInfo(AppOID id);

	public boolean getReadOnly();

	public boolean getOnlyTransferChangesWhenSave();

	public void setOnlyTransferChangesWhenSave(boolean flag);

	public boolean getShowContextMenu();

	public void setShowContextMenu(boolean show);

	/**
	 * @return the selection as it goes to the clipboard, or null without one.
	 */
	public DataObject getSelectedDataObject();

	/**
	 * @return the attribute the items are filtered on (the relation to the parent item), or null
	 */
	public AppOID getFilteredAttributeID();

	/**
	 * @return the value the items are filtered on
	 */
	public Object getFilteredAttributeValue();

	/**
	 * Shows only the items whose attribute has the value.
	 */
	public void setFilter(AppOID attributeID, Object value);

	public AppOID getSelectedID();

	public AppOID[] getSelectedItems();

	public AppOID[] getItems(int mode);

	public AppOID getFirstID();

	public AppOID getPreviousID();

	public AppOID getNextID();

	public AppOID getLastID();

	public void moveFirst();

	public void moveUp();

	public void moveDown();

	public void moveTo(String text);

	public void moveToID(AppOID id);

	public void selectAll();

	public void refresh();

	public void newItem();

	public void openItems(int mode);

	public void removeItems(int mode);

	public void openMultipleUpdate(int mode);

	public void editCopy();

	public void editPaste();

	/**
	 * @return a data window on the item
	 */
	public IAppDataWindow getDataWindow(AppOID id, boolean newItem);

	public void entitySetEvent(IAppEntitySet entitySet, int event, Object data);

	public void addSelectionChangedListener(ISelectionChangedListener listener);

	public void removeSelectionChangedListener(ISelectionChangedListener listener);
}
