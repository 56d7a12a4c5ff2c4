/*
 * Draws a separator line headed by the field's label text, for use between groups of fields. It
 * has no value of its own, and its text follows the label.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A separator between groups of fields: a line headed by the label text.
 */
public class AppSeparator extends AppAbstractDataField {
	private Separator separator;

	public AppSeparator(AppSession session, Composite parent, int style) {
		super(session, parent, style | 0x80000000);
	}

	protected Control createField(Composite parent) {
		separator = new Separator(parent, SWT.NONE);
		return separator;
	}

	public void setLabelText(String label) {
		super.setLabelText(label);
		// The text is read back through getLabelText, so the line shows whatever the superclass
		// stored rather than the raw argument.
		separator.setText(getLabelText());
	}
}
