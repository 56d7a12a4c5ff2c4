package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A list of check boxes. Bound to a set attribute (an m:n relation), the list
 * shows every item of the entity the set's items refer to (through the check
 * attribute) and checks those in the set; checking an item adds it to the set,
 * unchecking removes it. The list may also hold items given by the caller.
 */
public class AppCheckedListBoxField extends AppAbstractEntitySetRefField {

	/**
	 * The list of check boxes.
	 */
	protected CheckableList clbField;

	private final boolean hasButtons;

	public AppCheckedListBoxField(AppSession session, Composite parent, int style) {
		this(session, parent, style, false);
	}

	/**
	 * @param hasButtons
	 *            true when only the check button of an item checks it, false
	 *            when a click on the item toggles it too
	 */
	public AppCheckedListBoxField(AppSession session, Composite parent, int style, boolean hasButtons) {
		super(session, parent, style);
		this.hasButtons = hasButtons;
		if (clbField != null)
			clbField.setCheckOnClick(!hasButtons);
	}

	protected Control createField(Composite parent) {
		clbField = new CheckableList(parent, SWT.BORDER | SWT.V_SCROLL);
		clbField.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (clbField.isCheckEvent(e))
					onItemCheck(e);
			}
		});
		return clbField;
	}

	/**
	 * Called when an item is checked or unchecked: in a bound list the item
	 * is added to or removed from the set.
	 */
	protected void onItemCheck(SelectionEvent e) {
		if (isReadonly() || !enabled) {
			onFormat();
			return;
		}
		try {
			int index = clbField.getSelectionIndex();
			if (index >= 0 && getValue() instanceof IAppEntitySet && clbField.getItemData(index) instanceof AppOID) {
				setChanged(true);
				saveToEntitySet((AppOID) clbField.getItemData(index), clbField.isChecked(index));
			}
			else {
				setChanged(true);
				fireValueChanged();
			}
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}

	/**
	 * Sets the items of the list, all unchecked; each is shown by its string
	 * form.
	 * 
	 * @param items
	 *            the items, null for none
	 */
	public void setItems(Object[] items) {
		clbField.removeAll();
		if (items != null)
			for (int i = 0; i < items.length; i++)
				clbField.add(String.valueOf(items[i]), items[i]);
	}

	/**
	 * @return the items of the list
	 */
	public Object[] getItems() {
		return clbField.getItemDatas();
	}

	/**
	 * @return the item of the index
	 */
	public Object getItem(int index) {
		return clbField.getItemData(index);
	}

	/**
	 * @return the indexes of the checked items
	 */
	public int[] getCheckedIndexes() {
		return clbField.getCheckedIndices();
	}

	/**
	 * Checks or unchecks the item of the index.
	 */
	public void setItemCheck(int index, boolean checked) {
		clbField.check(index, checked);
	}

	/**
	 * @return the attribute of the set's items that refers to the entity whose
	 *         items are listed: the first reference attribute other than the
	 *         relation to the parent, the access list and the time stamp
	 */
	protected long getCheckAttribute(AppAttributeInfo info) {
		AppEntityInfo itemInfo = info.getEntityToInfo();
		AppOID parentRelation = info.getRelationToParent();
		AppAttributeInfo[] attributes = itemInfo.getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			long id = attributes[i].getID().longValue();
			if (!Utils.equals(attributes[i].getID(), parentRelation) && id != 25 && id != 28
					&& attributes[i].getSystemType() == 372965377)
				return id;
		}
		return -1;
	}

	/**
	 * @return the attributes the set's items are read with: their id and
	 *         check attribute
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo info) {
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(info.getEntityToInfo().getPrimaryKeyID());
		long check = getCheckAttribute(info);
		if (check != -1)
			selection.putValueIfNotExists(new AppOID(check));
		return selection;
	}

	/**
	 * Adds the item referring to id to the set of the value, or removes it.
	 * 
	 * @param id
	 *            the id of the listed item
	 * @param checked
	 *            true to add, false to remove
	 */
	protected void saveToEntitySet(AppOID id, boolean checked) {
		IAppEntitySet set = (IAppEntitySet) getValue();
		long check = getCheckAttribute(getAttributeInfo());
		if (checked) {
			IAppEntity item = set.addNew(getSubSelection(getAttributeInfo()));
			item.setValue(check, id);
		}
		else {
			AppOID[] ids = set.getIdList();
			for (int i = 0; ids != null && i < ids.length; i++)
				if (Utils.equals(set.open(ids[i], getSubSelection(getAttributeInfo())).getSubOID(check), id)) {
					set.delete(ids[i]);
					break;
				}
		}
		fireValueChanged();
	}

	/**
	 * Lists every item of the entity the check attribute refers to, all
	 * unchecked.
	 */
	protected void fillCheckedListBox() {
		clbField.removeAll();
		AppAttributeInfo check = AppObjectModel.getAttributeInfo(new AppOID(getCheckAttribute(getAttributeInfo())));
		AppEntityInfo info = check.getEntityToInfo();
		AppAttributeSelection as = new AppAttributeSelection();
		as.putValue(info.getPrimaryKeyID());
		as.putValue(info.getDefaultShowAttributeID());
		IAppEntitySet items = AppUIManager.getEntityHome(info.getID()).find(this, as, new AppWhere());
		AppRecordset rs = (items == null) ? null : items.getRecordset();
		if (rs == null || rs.getBOF())
			return;
		rs.setSort(new int[] {1});
		rs.moveFirst();
		AppField[] fields = rs.getFields();
		while (!rs.getEOF()) {
			String text = AppUtilities.removeMnemonic(fields[1].getString());
			clbField.add(text == null ? " " : text, new AppOID(fields[0].getLong())); //$NON-NLS-1$
			rs.moveNext();
		}
	}

	/**
	 * Checks the listed items the set of the value refers to.
	 */
	protected void setCurrentChecked() {
		IAppEntitySet set = (IAppEntitySet) getValue();
		AppOID[] ids = set.getIdList();
		long check = getCheckAttribute(getAttributeInfo());
		Object[] datas = clbField.getItemDatas();
		for (int i = 0; ids != null && i < ids.length; i++) {
			AppOID target = set.open(ids[i], getSubSelection(getAttributeInfo())).getSubOID(check);
			for (int j = 0; j < datas.length; j++)
				if (Utils.equals(datas[j], target))
					clbField.check(j, true);
		}
	}

	protected void onFormat() {
		if (getValue() instanceof IAppEntitySet && getAttributeInfo() != null) {
			fillCheckedListBox();
			setCurrentChecked();
		}
	}
}
