package com.hp.ifc.ui.fld;

import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A text field that hides what is typed.
 */
public class AppPasswordField extends AppEditField {

	public AppPasswordField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
		setZoomInEnabled(false);
	}

	protected int getAdditionalTextStyle() {
		return SWT.SINGLE | SWT.PASSWORD;
	}
}
