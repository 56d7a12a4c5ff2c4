package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A status bar showing one line of text.
 */
public class AppSimpleStatusBar extends Composite {
	private final Label label;

	public AppSimpleStatusBar(Composite parent) {
		super(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 1;
		setLayout(layout);
		label = new Label(this, SWT.LEFT | SWT.BORDER);
	}

	/**
	 * Shows a text.
	 * 
	 * @param text
	 *            the text, null for none
	 */
	public void setText(String text) {
		label.setText(text != null ? text : ""); //$NON-NLS-1$
	}
}
