package com.hp.sd.eclipse.internal;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

/**
 * A text field of a given width on the status line; a view finds it by id
 * and sets its text.
 */
public class StatusLineContributionItem extends ContributionItem {

	private final int width;

	private CLabel label;

	private String text = ""; //$NON-NLS-1$

	/**
	 * Construct a new instance.
	 * @param id the id by which the status line manager finds the item
	 * @param width the width of the field in pixels
	 */
	public StatusLineContributionItem(String id, int width) {
		super(id);
		this.width = width;
	}

	public void fill(Composite parent) {
		label = new CLabel(parent, SWT.SHADOW_NONE);
		StatusLineLayoutData data = new StatusLineLayoutData();
		data.widthHint = width;
		label.setLayoutData(data);
		label.setText(text);
	}

	/**
	 * Shows the text in the field.
	 */
	public void setText(String text) {
		this.text = text;
		if (label != null && !label.isDisposed()) {
			label.setText(text);
		}
	}
}
