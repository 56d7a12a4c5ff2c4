package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntityRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparator;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An entity reference choice control.
 */
public class AppComboBoxField extends AppAbstractEntityRefField {

	/**
	 * Edit control of the field.
	 */
	protected Combo combo;

	/**
	 * Default <code>Combo</code> visible items count.
	 */
	public static final int defaultVisibleCount = 15;
	
	protected boolean initialized = false;

	private boolean sorted = true;
	
	/**
	 * We hang on to this in case we are initialized with this instead of an entity....
	 */
	protected AppOID iId;

	protected Object[] items;	/* Optional client-supplied list of items */

	// Set during onFormat() so that formatting the field is not
	// seen as "modifying" the field.
	private boolean isOnFormat = false;

	/**
	 * Combobox item inserted.
	 */
	public static final int COMBO_INSERT = 0;
	/**
	 * Combobox item removed.
	 */
	public static final int COMBO_REMOVE = 1;

	private boolean inPopulateFlag = false;
	
	

	/**
	 * Construct a combo-box field.
	 *
	 * @param session The IFC session.
	 * @param parent The parent composite.
	 * @param attributes Combo box attributes.
	 */
	public AppComboBoxField(AppSession session, Composite parent, int attributes) {
		super(session, parent, attributes);
	}

	protected Control createField(Composite parent) {

		combo = new Combo(parent, getComboStyle());

		combo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				fieldKeyPress(e);
			}
		});

		combo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Arrow keys on a list that has not been filled yet populate it first, so the keys
				// have items to move through.
				if (!initialized && combo.isFocusControl() &&
						((e.keyCode == SWT.ARROW_DOWN) ||
						 (e.keyCode == SWT.ARROW_UP)))
					populateList();
			}
		});

		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AppComboBoxField.this.onSelectedIndexChanged();
				// The change handler may dispose the field, so population runs only if it is still
				// alive.
				if (!isDisposed()) {
					populateList();
				}
			}
		});

		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!isOnFormat && !isReadOnlyCombo()) {
					fieldTextChanged();
				}
			}
		});

		combo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				populateList();
			}
			public void focusLost(FocusEvent e) {
				onLeave();
			}
		});

		/**
		 * Called when a new mouse track happens.
		 */
		combo.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				// Hovering fills the list before the user opens the drop-down.
				if (!initialized) 
					populateList();
			}
		});
		combo.setVisibleItemCount(defaultVisibleCount);
		parent.setTabList(new Control[] {combo});
		return combo;
	}

	/**
	 * Returns the Combo control for the drop-down.
	 * @return the Combo control
	 */
	public final Combo getCombo() {
		return combo;
	}

	final protected boolean getInitialized() {
		return initialized;
	}

	/**
	 * Combobox style, used when the control is created.
	 */
	protected int getComboStyle() {
		return SWT.READ_ONLY;
	}

	final public boolean isReadOnlyCombo() {
		return (combo.getStyle() & SWT.READ_ONLY) != 0;
	}

	/**
	 * @see AppAbstractField#setDataType(IAppDataType)
	 */
	public void setDataType(IAppDataType dataType) {
		super.setDataType(dataType);
		int max = (dataType == null) ? -1 : dataType.getMaxLength();
		combo.setTextLimit(max);
	}

	/**
	 * Set the read-only state of this field.
	 *
	 * @param readonly true for setting the readonly state, else false
	 * for the editable state.
	 */
	public void setReadonly(boolean readonly) {
		// State is applied only when it actually changes.
		if (getReadonly() != readonly) {
			super.setReadonly(readonly);
			combo.setEnabled(!readonly);
		}
	}

    /**
     * Set the sorting state of this combo.
	 * @param sorting true or false
     */
    public void setSorting(boolean sorting) { sorted = sorting; }

    /**
     * Is this combo sorting the items.
	 * @return the sorting value
     */
    public boolean isSorting() { return sorted; }

	/**
	 * Set the items for this combo-box. These
	 * items should not rely on any defaulting.
	 * @param items the items
	 */
	public void setListItems(ListItem[] items) {
		this.items = items;
		// A new client list is loaded on the next populateList.
		initialized = false;
	}

    /**
     * Set if this field is to be displayed enabled of disabled.
	 * @param enabled true or false
     */
    public void setEnabled(boolean enabled) {
		// Interpret "disabled" state to be a "read-only" field.
		setReadonly(!enabled);
		super.setEnabled(enabled);
    }
	
	/**
	 * Called when the selected index changed for the Combo control.
	 * @see AppComboBoxField#setItems(java.lang.Object[])
	 */
	protected void onSelectedIndexChanged() {
		setChanged(true);
		validate();
	}
	
	/**
	 * Called when the field's text is modified.
	 */
	protected void fieldTextChanged() {
		setChanged(true);
	}

	/**
	 * @see com.hp.ifc.ui.fld.AppAbstractField#setValue(Object)
	 */
    public void setValue(Object newValue) {
		super.setValue(newValue);
    }

	private void fieldKeyPress(KeyEvent e) {
		onKeyPress(e);
	}

	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppEntityRef.class));
	}

	/**
	 * @see AppAbstractField#onValidate()
	 */
	protected boolean onValidate() throws Exception {
		super.onValidate();
		// An editable combo without a selection takes its value from the typed text,
		// otherwise the value comes from the data of the selected item.

		if (!isReadOnlyCombo() && getDataType() != null &&
				(getCombo().getSelectionIndex() == -1) && getDataType() != null) {
			String s = combo.getText();
			getDataType().validate(session, getAttributeInfo(), s);
			setValue(getDataType().toObject(session, s));
		}
		else {
			Object v = combo.getData(String.valueOf(combo.getSelectionIndex()));
			if (v instanceof ListItem) {
				setValue(((ListItem)v).getValue());
			}
			else {
				setValue(v);
			}
		}
		return true;
	}

	/**
	 * @return the value of this field as String
	 */
	public String getValueAsString() {
		Object value = getValue();
		// Returns null for any value that is not a String.
		return value instanceof String ? (String)value : null;
	}

	/**
     * Show the current value in the combo box.
	 * @see AppAbstractField#onFormat()
	 */
	protected void onFormat() {
        // Formatting changes the combo text, and the modify listener checks this flag so that does
        // not count as a user edit. The finally block clears it even on the early return.
        isOnFormat = true;
		try {

		if (combo == null)
			return;

		Object v = getValue();
		if (v instanceof AppOID) {
			// The list is reloaded only when the id differs from the one already shown.
			if (!v.equals(iId)) {
				iId = (AppOID) v;
				populateList();
				select(iId, false);     
			}
		}
		else if (v == null) {
			iId = null;
			combo.deselectAll();
		}
		else if ((getEntity() != null) && (v instanceof IAppEntity)) {
			IAppEntity e = (IAppEntity) v;
			iId = e.getID();
			if (initialized)
				select(iId, false);
			else {
				// Before the list is loaded, a single entry built from the entity's shown
				// attribute stands in for it. Validation is off while it is selected.
				iId = e.getID();
				combo.removeAll();
				if (getEntityInfo() == null) {
					setEntityInfo(e.getEntityInfo());
				}
				String val = (String) e.getValue(getEntityInfo().getDefaultShowAttributeID());
				val = val == null ? " " : val;
				combo.add(val);
				combo.setData(String.valueOf(combo.getItemCount()-1),iId);
				setValidation(false);	// don't validate when we select
				select(combo.getItemCount()-1, false);
				setValidation(true);
			}
		}
		else {
			// This section handles applying value to combo
			// box when the combo box hasn't been initialized
			// yet.
			if (!initialized) {
				combo.removeAll();
				String val = v.toString();
				combo.add(val);
				combo.setData(String.valueOf(combo.getItemCount()-1),v);
				setValidation(false);	// don't validate when we select
				select(combo.getItemCount()-1, false);
				setValidation(true);
			}
			// An editable combo shows a String value as typed text when no item carries that
			// value.
			if (select(v, false) == -1 && !isReadOnlyCombo() && 
					v instanceof String)
				combo.setText((String) v);
		}
		}
		finally {
            isOnFormat = false;
		}
	}

	/**
	 * @see AppAbstractField#focusToDelegate()
	 */
	public void focusToDelegate() {
		if (!inPopulateFlag) super.focusToDelegate();
		else {
			getCombo().deselectAll();
		}
	}

	/**
	 * Populate the list (if necessary).
	 */
	public void populateList () {
		// Only a cached client list stops repopulation. With no cached items, every call reloads,
		// and for an entity field that means a new find on each focus gain and selection.
		if (initialized && items != null) {
			return;
		}

		try {
			// While this flag is set, focusToDelegate only deselects instead of moving focus, so
			// focus requests raised during population do not steal focus.
			inPopulateFlag = true;
			// The selection is captured before popItems, because popItems clears the combo. If the
			// old value is missing from the new list, it is put back at the top, after the blank
			// entry when there is one.
			ListItem selectedItemTmp = null;
			if (getSelectedIndex() != -1) {
				if (getSelectedItem() instanceof ListItem)
					selectedItemTmp = (ListItem) getSelectedItem();
				else
					selectedItemTmp = new ListItem( combo.getItem(getSelectedIndex()),  getSelectedItem());
			}
			if (items != null) {
				popItems(items);
				initialized = true;
			}
			else if (getEntityInfo() != null) {
				popItems(getEntityItems());
				initialized = true;
			}
			else {
				popItems(null);
				initialized = true;
			}
			
			if (selectedItemTmp != null) {
				if (select(selectedItemTmp.getValue(), false) == -1) {
					if (combo.getItemCount() > 0) {
						if (combo.getItem(0).equals("")) {
							combo.add(selectedItemTmp.getText(),1);
							reAdjustComboValues(1,selectedItemTmp.getValue(),COMBO_INSERT  );
							select(1);
						} else {
							combo.add(selectedItemTmp.getText(),0);
							reAdjustComboValues(0,selectedItemTmp.getValue(),COMBO_INSERT  );
							select(0);
						}
					} else {
						combo.add(selectedItemTmp.getText(),0);
						combo.setData("0",selectedItemTmp.getValue());
						select(0);
					}
				}
			} else if (iId != null) {
				// there was a value set for this combo before it was created
				select(iId, false);
			} else {
				// A value not found in a read-only list falls back to index 0, the blank entry
				// when not required, and this fires a change. A required field is left with no
				// selection.
				Object v = getValue();
				if (!isReadOnlyCombo()) {
					if (select(v, false) == -1) {
						combo.setText(v != null ? v.toString() : "");
					}
				}
				else {
					// This section handles applying value to combo
					// box....
					int idx = indexOf(v);
					if (idx != -1)
						select(idx,false);
					else if (!isRequired())
						select(0);
					else
						combo.deselectAll();
				}
			}
		}
		catch (Throwable ex) {
			// Failures are reported to the user and not rethrown.
			AppMessageBox.showError(getLabelText(), ex);
			if (getShell() != null)
				getShell().forceFocus();
		}
		finally {
			inPopulateFlag = false;
		}
	}

	/**
	 * Clears the value of this field.
	 */
	public void activateList() {
		setValue(null);
	}

	/**
	 * Internal routine for combo box maintenance
	 *
	 * @param indexTo Combo box index to add data to.
	 * @param valueTo Value object of item.
	 * @param insertReplaceFlag flag indicating insert or delete operation.
	 */
	public void reAdjustComboValues(int indexTo, Object valueTo, int insertReplaceFlag) {
		// Item data is stored under the item's index as a string key, so inserting shifts every
		// later entry up one slot before writing valueTo. For example, with four items after the
		// add at index 1, slots 2 and 3 take the old entries of slots 1 and 2, then slot 1 gets
		// valueTo. Removing pulls each slot down from the next key.
		if (insertReplaceFlag == COMBO_INSERT) {
			Object fromData = null;
			Object toData = null;
			for(int i=indexTo+1;  i<combo.getItemCount(); i++) {
				if (toData==null) toData = combo.getData(String.valueOf(i-1));
				fromData = toData;
				toData = combo.getData(String.valueOf(i));
				combo.setData(String.valueOf(i),fromData);
			}
			combo.setData(String.valueOf(indexTo),valueTo);
		} else if (insertReplaceFlag == COMBO_REMOVE) {

			for(int i=indexTo;  i<combo.getItemCount(); i++) {
				combo.setData(String.valueOf(i), combo.getData(String.valueOf(i+1)));
			}
		}
	}

	/**
	 * @return the data attached to the selected item
	 */
	public Object getSelectedDataValue() {
		return combo.getData(String.valueOf(combo.getSelectionIndex()));
	}

	protected ListItem[] getEntityItems() {

		if (getEntityInfo() == null) return new ListItem[0];

		List list = new ArrayList();
		AppAttributeSelection as = new AppAttributeSelection();
		as.putValue(getEntityInfo().getPrimaryKeyID());
		as.putValue(getEntityInfo().getDefaultShowAttributeID());
		as.putValueIfNotExists(getEntityInfo().getOrderingAttributeID());

		IAppEntitySet entitySet = getDataProvider().find(this, as, getWhere());
		if (entitySet != null) {

			AppRecordset rs = entitySet.getRecordset();
			if (rs != null && !rs.getBOF()) {

				if (getEntityInfo() != null) {
					// Sort by the ordering attribute when it differs from the shown attribute
					AppOID orderingAttrID = getEntityInfo().getOrderingAttributeID();
					// The attribute selection puts the primary key first and the shown attribute
					// second, and adds the ordering attribute only if it is not already there.
					// Sort column 1 is the shown text. Column 2 is the separate ordering attribute
					// when one exists and differs.
					int orderByAttrIndex = (orderingAttrID==null || Utils.equals(orderingAttrID, getEntityInfo().getDefaultShowAttributeID()) ? 1:2);
					rs.setSort(new int[] { orderByAttrIndex });
				}
				rs.moveFirst();
				AppField[] f = rs.getFields();
				AppField oidField = f[0];
				AppField pushField = f[1];
				while (!rs.getEOF()) {
					String s = pushField.getString();
					s = s == null ? " " : s;	// avoid NPE in List
					AppOID oid = new AppOID(oidField.getLong());
					list.add(new ListItem(s, oid));
					rs.moveNext();
				}
			}
		}
		// The recordset is already ordered, so text sorting is turned off to keep that order. This
		// stays off for later popItems calls as well.
		sorted=false;
		return (ListItem[]) list.toArray(new ListItem[list.size()]);
	}

	/**
	 * Set the <code>Combo</code> value.
	 * @param value  the value to select
	 * return  the index selected
	 */
	public int select(Object value) {
		return select(value, true);
	}
	
	/**
	 * Set the <code>Combo</code> value.
	 * @param value  the value to select
	 * @param fireChange whether to fire the change event
	 * return  the index selected
	 */
	public int select(Object value, boolean fireChange) {
		int i=0;
		while ( i < combo.getItemCount()) {
			Object rv = combo.getData(String.valueOf(i));
			// Data stored as a whole ListItem is compared by its value. The first matching index
			// wins.
			if (rv instanceof ListItem)	rv = ((ListItem)rv).getValue();
			if (Utils.equals(rv, value)) {
				select(i,fireChange);
				return i;
			}
			i++;
		}
		return -1;
	}

	
	/**
	 * Set an index to be selected for the <code>Combo</code>.
	 * @param index  the index to be selected
	 */
	public void select(int index) {
		select(index, true);
	}

	
	/**
	 * Set an index to be selected for the <code>Combo</code>.
	 * @param index  the index to be selected
	 * @param fireChange whether to fire the change event
	 */
	public void select(int index, boolean fireChange) {
		combo.select(index);
		if (fireChange) onSelectedIndexChanged();
	}

	/**
	 * Returns the index for the item that has the data object as the one provided.
	 * @param obj - the data object to retrieve
	 * @return the index of the data item .. -1 if not found
	 */
	public int indexOf(Object obj) {
		int i=0;
		while ( i < combo.getItemCount()) {
			Object rv = combo.getData(String.valueOf(i));
			// A ListItem's equals compares its value, so plain values match ListItem data here
			// too.
			if (rv != null && rv.equals(obj))
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * Tell if this field is required or not.	
	 * Explicitly set the require state
	 * @param required true or false
	 */
	public void setRequired(boolean required) {
		if (this.isRequired() != required) {
			super.setRequired(required);
			// Only client-supplied lists have the blank entry added or removed here, and the data
			// slots are kept in step.
			if (items != null) {
				if (required) {
					int i = combo.indexOf("");
					if (i != -1) {
						combo.remove(i);
						reAdjustComboValues(i,null,COMBO_REMOVE);
					}
				}
				else {
					combo.add("",0);
					reAdjustComboValues(0,null,COMBO_INSERT);
				}
			}
		}
	}

	/**
	 * @param app the items
	 */
	protected void popItems(Object[] app) {
		popItems(app, true);
	}
	
	/**
	 * Replace the combo items with the given items.
	 * @param app the items
	 * @param removeMnemonic Remove mnemonic characters from the entries.
	 */
	protected void popItems(Object[] app, boolean removeMnemonic) {
		popItemsImpl(app, removeMnemonic);
	}

    /**
     * Insert items into the combo box.  If these items are not cached
     * via setItems (item is set to false), they will be replaced the
     * next time the combo box loses and receives focus.
     *
     * @param items Items to be added to the combo box.
     */
    public void setItems(Object[] items) {
		setItems( items, true);
	}

    /**
     * Insert items into the combo box.  
     * @param items Items to be added to the combo box.
     * @param replaceItems Set to TRUE to reload the items from a find or
     * to FALSE to use the existing items.
     */
    public void setItems(Object[] items, boolean replaceItems) {
		setItems( items, replaceItems, true);

	}

    /**
     * Insert items into the combo box.  If these items are not cached
     * via setItems (item is set to false), they will be replaced the
     * next time the combo box loses and receives focus.
     *
     * @param pItems Items to be added to the combo box.
     * @param bReplaceItems Set to TRUE to reload the items from a find or
     * to FALSE to use the existing items.
     * @param removeMnemonic whether to remove mnemonic characters
     */
    public void setItems(Object[] pItems, boolean bReplaceItems, boolean removeMnemonic) {
		
		popItems(pItems, removeMnemonic);
		// Only when bReplaceItems is false are the items cached, which stops populateList from
		// reloading them.
		if (!bReplaceItems) {
			items = pItems;
		}
		initialized = true;
	}

	/**
	 *
	 * @param inItems the items
	 * @param removeMnemonic whether to remove mnemonic characters
	 */
	private void popItemsImpl(Object[] inItems, boolean removeMnemonic) {

		if (inItems == null)
			return;

		int len = inItems.length;
		Object[] app = inItems;
		// The sort works in place, so a caller's array, including the cached items, is reordered.
		if (sorted) {
			// sorts the given array in place
			sort(app);
		}

		combo.removeAll();
		
		// A field that is not required gets a blank first entry with null data, so real items
		// start at index 1.
		if (!isRequired()) {
			combo.add("");
			combo.setData("0",null);
		}

        for (int i = 0; i < len; i++) {
			// For a ListItem, only its value is kept as data. When mnemonics are kept, the whole
			// element is stored instead.
			if(removeMnemonic && app[i] instanceof ListItem) {
				ListItem li = (ListItem) app[i];
				combo.add(AppUtilities.removeMnemonic(li.text));				
				combo.setData(String.valueOf(combo.getItemCount()-1), li.value);
			}
			else
			{
				// A null element throws after the combo has already been cleared and partly
				// filled.
				if(app[i] ==null)
					throw new NullPointerException();
				combo.add(app[i].toString());
				combo.setData(String.valueOf(combo.getItemCount()-1),app[i]);
			}
        }
	}

	public static Object[] sort(Object[] oldItems) {
		AppArrays.sort(oldItems, new CompareKeys());
		return oldItems;
	}

	static class CompareKeys implements IAppComparator {
		public int compare(Object o1, Object o2) {
			Object s1 = o1, s2 = o2;
			if (o1 instanceof ListItem) 
				s1 = ((ListItem)o1).getText();
			if (o2 instanceof ListItem)
				s2 = ((ListItem)o2).getText();

			// ListItems compare by their text and other elements by toString, using the default
			// locale's collation.
			return Collator.getInstance().compare(s1.toString(), s2.toString());
		}
	}
	/**
	 *
	 * Select the item at the given index.
	 * @param nIndex
	 **/
	public void setSelectedIndex(int nIndex) {
		select(nIndex);
	}

	/**
	 *
	 * Get the currently selected index.
	 * @return the index
	 **/
	public int		 getSelectedIndex() {
		return combo.getSelectionIndex();
	}

    public void setSelectedItem(Object o) {
		if (o == null)
			return;

		int rv = 0;
		if( o instanceof String) {
			rv = combo.indexOf( (String) o);
			if( rv != -1) {
				select( rv);
			}
		}
		else {
			int len = combo.getItemCount();
			Object item;
			for( int i=0; i<len; i++) {
				item = combo.getData(String.valueOf(i));
				if ( (item != null) && o.equals(item)) {
					select( i);
					return;
				}
			}
		}
	}

    public String getShowValue() {
        return combo.getText();
    }
	
    public Object getSelectedItem() {
		Object o = null;
		int nItem = this.getSelectedIndex();
		if( nItem != -1) {
			o = combo.getData(String.valueOf(nItem));
		}

		return o;
	}

	public int getItemCount() {
		return combo.getItemCount();
	}
	
	public Object getItem(int i) {
		return combo.getData(String.valueOf(i));
	}
	
	public Object[] getItems() {
		Object[] items=null;
		if( combo != null) {
			List list = new ArrayList( combo.getItemCount());
			Object dataItem;
			for(int i=0; i< combo.getItemCount(); i++) {
				dataItem = combo.getData(String.valueOf(i));
				// Null data, such as the blank entry, is skipped, so indexes here do not match
				// combo indexes.
				if(dataItem!=null)
					list.add( dataItem );
			}
			items = list.toArray();
		}
		return items;
	}

    /**
     * Explicitly set the mode.
     * @param mode the mode
     */
    public void setMode(int mode) {
        super.setMode(mode);
		// mode 1 forces the list to be populated
		if (mode == 1)
			populateList();
    }

	public void addItem(ListItem item) {
		this.addItem(item, null);
	}
	
	/**
	 * @param item ListItem key-value pair
	 * @param data the data to associate with this, or null to use {item}
	 */
	public void addItem(ListItem item, Object data) {
		combo.add(item.text);
		// store the given data, or the item itself when none is given
		if (data == null) {
			combo.setData(String.valueOf(combo.getItemCount()-1), item);
		} else
			combo.setData(String.valueOf(combo.getItemCount()-1), data);
	}

	/**
	 * Drops the cached items for event reason 3.
	 */
	public void entityEvent(IAppEntity entity, AppEntityEvent event) {
		super.entityEvent(entity, event);
		switch (event.reason) {
		case 3:
			// Reason 3 drops the cached items so the next populateList reloads them.
			items = null;
			initialized = false;
		}
	}

	public static class ListItem {
		private String text;
		private Object value;
		private int imageIndex = -1;

		public ListItem(String text, Object value) {
			this(text, value, -1);
		}
		
		@Deprecated
		public ListItem(String text, Object value, int imageIndex) {
			this.text = text;
			this.value = value;
			this.imageIndex = imageIndex;
		}

		public String toString() {
			return text;
		}

		public Object getValue() {
			return value;
		}

		public String getText() {
			return text;
		}

		public void setImageIndex(int imageIndex) {
			this.imageIndex = imageIndex;
		}

		public int getImageIndex() {
			return imageIndex;
		}

		public int hashCode() {
			return value==null ? super.hashCode() : value.hashCode();
		}

		public boolean equals(Object obj) {
			Object objValue = obj instanceof ListItem ? ((ListItem)obj).getValue() : obj;
			// A ListItem equals another ListItem with an equal value, or the raw value itself.
			// With a null value, only the same object is equal.
			return value == null ? super.equals(objValue) :
					value.equals(objValue);
		}
	}
}
