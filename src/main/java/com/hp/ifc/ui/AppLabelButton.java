/*
 * Puts a wrapping label and a push button on one row of a two-column grid with no margins. Texts
 * can come from label ids resolved by AppUIManager, and selection listeners are attached directly
 * to the button.
 */
package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A text explaining an action and the push button doing it, on one line.
 */
public class AppLabelButton extends Composite {
	private final Label label;

	private final Button button;

	public AppLabelButton(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);
		// Wrapping plus the fill-and-grab layout data let long text wrap within the width the
		// button leaves free, while the button keeps its natural size at the end.
		label = new Label(this, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(this, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	public void setLabelText(long labelId) {
		label.setText(AppUIManager.getLabelText(labelId));
	}

	public void setButtonText(long labelId) {
		// Resolves the id through getCaptionText, then falls through to the String overload.
		setButtonText(AppUIManager.getCaptionText(labelId, true));
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	public Button getButton() {
		return button;
	}

	public void addSelectionListener(SelectionListener listener) {
		button.addSelectionListener(listener);
	}
}
