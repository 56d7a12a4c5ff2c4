package com.hp.ifc.ui.fld;

import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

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

	/**
	 * Keeps what is typed hidden, whatever the display format of the value's type.
	 */
	public void setDisplayFormat(int df) {
		super.setDisplayFormat(df);
		((Text) getDelegate()).setEchoChar('*');
	}
}
