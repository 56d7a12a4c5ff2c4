/*
 * Fills a row of radio buttons from a query on the referenced entity and keeps the button
 * selection and the field value in step. populate runs the query once, guarded by initialized, and
 * tags each button with the item's id. onFormat selects the button whose id matches the value.
 * onValidate reads the selected button back into the value. activateList throws the buttons away
 * and runs the query again.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntityRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A reference field showing the items to choose from as radio buttons, one
 * for each item of the referenced entity. The value is the id of the item
 * chosen.
 */
public class AppRadioGroupField extends AppAbstractEntityRefField {

	private Composite panel;

	/**
	 * Stays true after the first query, even one that returns nothing, so later onFormat calls
	 * reuse the buttons until activateList resets it.
	 */
	private boolean initialized = false;

	public AppRadioGroupField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		// The value is an entity reference whatever type the attribute set up earlier.
		setDataType(AppDataTypes.get(AppEntityRef.class));
	}

	protected Control createField(Composite parent) {
		panel = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		// Zero vertical margins keep the row of buttons no taller than the buttons themselves.
		layout.marginTop = 0;
		layout.marginBottom = 0;
		panel.setLayout(layout);
		return panel;
	}

	/**
	 * Creates a radio button for each item of the entity.
	 */
	private void populate() {
		// Without entity info or a data provider nothing is queried and initialized stays false,
		// so a later onFormat tries again.
		if (initialized || getEntityInfo() == null || getDataProvider() == null)
			return;
		initialized = true;
		// Column 0 is the primary key and column 1 the text shown; the ordering attribute becomes
		// column 2 only when it is not one of those already.
		AppAttributeSelection as = new AppAttributeSelection();
		as.putValue(getEntityInfo().getPrimaryKeyID());
		as.putValue(getEntityInfo().getDefaultShowAttributeID());
		as.putValueIfNotExists(getEntityInfo().getOrderingAttributeID());
		IAppEntitySet set = getDataProvider().find(this, as, getWhere());
		AppRecordset rs = (set == null) ? null : set.getRecordset();
		if (rs == null || rs.getBOF())
			return;
		AppOID orderID = getEntityInfo().getOrderingAttributeID();
		// When the ordering attribute is absent or is the shown attribute, it has no column of its
		// own, so sorting uses column 1; otherwise column 2.
		rs.setSort(new int[] {(orderID == null || Utils.equals(orderID, getEntityInfo().getDefaultShowAttributeID())) ? 1 : 2});
		rs.moveFirst();
		AppField[] fields = rs.getFields();
		while (!rs.getEOF()) {
			Button button = new Button(panel, SWT.RADIO);
			String text = fields[1].getString();
			button.setText(text == null ? "" : AppUtilities.removeMnemonic(text)); //$NON-NLS-1$
			button.setData(new AppOID(fields[0].getLong()));
			// The enabled state is fixed when the button is created, so it only changes after
			// activateList rebuilds the buttons.
			button.setEnabled(getEnabled() && !getReadonly());
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// SWT also fires this event for the radio button being deselected, so only the
					// newly selected one marks the field changed and validates it.
					if (((Button) e.widget).getSelection()) {
						setChanged(true);
						validate();
					}
				}
			});
			rs.moveNext();
		}
		panel.layout(true);
	}

	/**
	 * Disposing the old buttons before populate matters, because onFormat and onValidate treat
	 * every child of the panel as a button of the current list.
	 */
	public void activateList() {
		Control[] buttons = panel.getChildren();
		for (int i = 0; i < buttons.length; i++)
			buttons[i].dispose();
		initialized = false;
		populate();
		onFormat();
	}

	protected boolean onValidate() throws Exception {
		super.onValidate();
		Object value = null;
		Control[] buttons = panel.getChildren();
		// If several buttons were somehow selected, the last one wins; with none selected the
		// value becomes null.
		for (int i = 0; i < buttons.length; i++)
			if (((Button) buttons[i]).getSelection())
				value = buttons[i].getData();
		setValue(value);
		return true;
	}

	protected void onFormat() {
		if (panel == null)
			return;
		populate();
		AppOID id = getValueAsOID();
		Control[] buttons = panel.getChildren();
		for (int i = 0; i < buttons.length; i++)
			((Button) buttons[i]).setSelection(Utils.equals(buttons[i].getData(), id));
	}
}
