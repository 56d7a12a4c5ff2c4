package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

/**
 * A data window: a form that shows and edits one item.
 */
public interface IAppDataWindow extends IAppWindow
{
	public AppFormInfo getFormInfo();

	public AppEntityInfo getEntityInfo();

	/**
	 * @return the item shown
	 */
	public IAppEntity getEntity();

	/**
	 * @return the attributes the form shows: the selection to open an item for it
	 */
	public AppAttributeSelection getAttributeSelection();

	public void refreshAttributeSelection();

	/**
	 * @return the field of the attribute, null if the form has none
	 */
	public IAppDataField getDataField(AppOID attributeID);

	/**
	 * @return the control that holds the fields
	 */
	public Control getDataPane();

	/**
	 * Opens the item with the id.
	 *
	 * @return true if the item could be opened
	 */
	public boolean open(AppOID id, boolean readOnly);

	public boolean open(IAppEntity entity, boolean readOnly);

	/**
	 * Opens the item of the control (its selected item when no id is given).
	 */
	public boolean open(IAppEntitySetControl control, boolean readOnly);

	public boolean open(IAppEntitySetControl control, boolean readOnly, AppOID id);

	public boolean open(IAppEntitySetControl control, boolean readOnly, AppOID id, boolean ignoreAuthorizations);

	/**
	 * Opens a new item.
	 *
	 * @return true if the item could be created
	 */
	public boolean openNew();

	public boolean openNew(IAppEntity entity);

	/**
	 * Opens a new item of the entity of the control, related to its parent item.
	 */
	public boolean openNew(IAppEntitySetControl control);

	public boolean openNew(IAppEntitySetControl control, AppOID templateID);

	public boolean openNew(IAppEntitySetControl control, AppOID parentAttributeID, Object parentValue, AppOID attributeID, Object attributeValue);

	/**
	 * Opens a new item with the filter attribute set to the value.
	 */
	public boolean openNew(Object filterValue, AppOID filterAttributeID);

	public boolean openNew(Object filterValue, AppOID filterAttributeID, boolean checkForImportMode);

	/**
	 * Opens a copy of the item of the control.
	 */
	public boolean copyItem(IAppEntitySetControl control, AppOID id);

	/**
	 * @return true if the item was saved
	 */
	public boolean isSaved();

	/**
	 * @param flag true: changes go to the item only when the form saves
	 */
	public void setOnlyTransferChangesWhenSave(boolean flag);

	public void setTitle(String text);

	public void setTitleImage(Image image);

	public void setTitleBarVisible(boolean visible);

	/**
	 * Adds a listener to the form events (FormEvent).
	 */
	public void addOnFormEvent(Listener listener);

	public void removeOnFormEvent(Listener listener);
}
