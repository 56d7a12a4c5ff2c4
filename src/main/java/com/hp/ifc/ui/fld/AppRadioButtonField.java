package com.hp.ifc.ui.fld;

import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A radio button field. The radio button fields with the same parent form a
 * group: selecting one deselects the others.
 */
public class AppRadioButtonField extends AppBooleanField {

	public AppRadioButtonField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected int getButtonStyle() {
		return SWT.RADIO;
	}

	protected void valueChanged(SelectionEvent e) {
		if (button.getSelection()) {
			for (Control sibling : getParent().getChildren()) {
				if (sibling != this && sibling instanceof AppRadioButtonField) {
					AppRadioButtonField other = (AppRadioButtonField) sibling;
					if (other.getValueAsBoolean()) {
						other.setValue(Boolean.FALSE);
						other.fireValueChanged();
					}
				}
			}
		}
		super.valueChanged(e);
	}
}
