/*
 * Shows a percentage as a horizontal progress bar fixed to the range 0 to 100. createField builds
 * the bar once, and onFormat copies the field's current value into it.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * A labelled progress bar. Its value is the percentage done (an Integer from
 * 0 to 100).
 */
public class AppProgressField extends AppAbstractDataField {
	private ProgressBar bar;

	public AppProgressField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected Control createField(Composite parent) {
		bar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		bar.setMinimum(0);
		bar.setMaximum(100);
		return bar;
	}

	protected void onFormat() {
		if (bar != null) {
			Object value = getValue();
			// Any non-Number value, null included, shows as 0, and decimals are cut off, so 42.9
			// shows as 42.
			bar.setSelection(value instanceof Number ? ((Number) value)
					.intValue() : 0);
		}
	}
}
