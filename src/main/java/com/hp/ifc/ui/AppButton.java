package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates buttons captioned with label texts.
 */
public final class AppButton {

	private AppButton() {
	}

	/**
	 * Creates a push button.
	 * 
	 * @param parent
	 *            the parent
	 * @param labelId
	 *            label id of the caption
	 * @return the button
	 */
	public static Button createButton(Composite parent, long labelId) {
		return createButton(parent, labelId, SWT.PUSH, null);
	}

	/**
	 * Creates a push button.
	 * 
	 * @param ellipsis
	 *            whether the caption ends with "..." (the button opens a
	 *            dialog)
	 */
	public static Button createButton(Composite parent, long labelId,
			boolean ellipsis) {
		return createButton(parent, labelId, SWT.PUSH, ellipsis ? "..." : null); //$NON-NLS-1$
	}

	/**
	 * Creates a push button whose caption ends with a suffix.
	 */
	public static Button createButton(Composite parent, long labelId,
			String suffix) {
		return createButton(parent, labelId, SWT.PUSH, suffix);
	}

	/**
	 * Creates a button of a style (SWT.PUSH, SWT.CHECK, SWT.RADIO ...).
	 */
	public static Button createButton(Composite parent, long labelId, int style) {
		return createButton(parent, labelId, style, null);
	}

	/**
	 * Creates a button of a style whose caption ends with a suffix.
	 * 
	 * @param parent
	 *            the parent
	 * @param labelId
	 *            label id of the caption
	 * @param style
	 *            the button style
	 * @param suffix
	 *            appended to the caption, null for none
	 * @return the button
	 */
	public static Button createButton(Composite parent, long labelId,
			int style, String suffix) {
		Button button = new Button(parent, style);
		String text = AppUIManager.getCaptionText(labelId, true);
		if (suffix != null) {
			text += suffix;
		}
		button.setText(text);
		return button;
	}
}
