package com.hp.ifc.ui.fld;

import com.hp.ifc.types.AppBoolean;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A yes/no field: a check box carrying the label text. Its value is a
 * Boolean.
 */
public class AppBooleanField extends AppAbstractDataField {

	/**
	 * The check box.
	 */
	protected Button button;

	/**
	 * @param session
	 *            the session
	 * @param parent
	 *            the parent
	 * @param style
	 *            the field style; the label is the text of the check box
	 */
	public AppBooleanField(AppSession session, Composite parent, int style) {
		super(session, parent, style | 0x80000000);
	}

	protected void postInitialize() {
		super.postInitialize();
		// default datatype
		setDataType(AppDataTypes.get(AppBoolean.class));
	}

	/**
	 * @return the style of the button
	 */
	protected int getButtonStyle() {
		return SWT.CHECK;
	}

	protected Control createField(Composite parent) {
		button = new Button(parent, getButtonStyle());
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				valueChanged(e);
			}
		});
		button.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				onKeyPress(e);
			}
		});
		return button;
	}

	/**
	 * Called when the user switches the button: takes and validates the new
	 * value.
	 * 
	 * @param e
	 *            the selection event
	 */
	protected void valueChanged(SelectionEvent e) {
		setChanged(true);
		validate();
	}

	protected boolean onValidate() throws Exception {
		super.onValidate();
		setValue(Boolean.valueOf(button.getSelection()));
		return true;
	}

	protected void onFormat() {
		if (button != null) {
			button.setSelection(getValueAsBoolean());
		}
	}

	public void setLabelText(String label) {
		super.setLabelText(label);
		button.setText(getLabelText());
		button.setToolTipText(getLabelText());
	}

	/**
	 * @return whether the value is true; false for no value
	 */
	public boolean getValueAsBoolean() {
		Object value = getValue();
		return value instanceof Boolean && ((Boolean) value).booleanValue();
	}
}
