package com.hp.ifc.ui.fld;

import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A radio button field. Radio button fields choosing one of several options
 * are tied together by an {@link AppRadioButtonFieldGroup}.
 */
public class AppRadioButtonField extends AppBooleanField {

	public AppRadioButtonField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected int getButtonStyle() {
		return SWT.RADIO;
	}
}
