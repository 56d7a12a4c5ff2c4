/*
 * Shows a colour as the background of a bordered sample label, next to a push button that opens
 * the platform colour dialog seeded with the current colour. A confirmed choice updates the sample
 * and notifies every registered ChangeListener. setColor changes the colour without notifying
 * anyone. The colour starts at the display's white and null is never stored, so getColor does not
 * return null.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ui.fld.ChangeListener;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Chooses a color: a sample of it and a button opening the color dialog.
 */
public class AppColorCustomizer extends Composite {
	private final Label sample;

	private final Button button;

	private Color color;

	private final ListenerList listeners = new ListenerList();

	public AppColorCustomizer(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);

		sample = new Label(this, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 40;
		sample.setLayoutData(data);

		button = new Button(this, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseColor();
			}
		});

		setColor(getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	/**
	 * @return the chosen color
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * A null colour is ignored, so the previous colour and its sample stay.
	 */
	public void setColor(Color color) {
		if (color != null) {
			this.color = color;
			sample.setBackground(color);
		}
	}

	/**
	 * Adds a listener told when the user has chosen a color.
	 */
	public void addOnColorChanged(ChangeListener listener) {
		// ListenerList ignores a listener that is already registered, so each listener is told
		// once per choice.
		listeners.add(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The button is also set explicitly, so its own enabled state follows the composite's.
		button.setEnabled(enabled);
	}

	private void chooseColor() {
		ColorDialog dlg = new ColorDialog(getShell());
		dlg.setRGB(color.getRGB());
		RGB rgb = dlg.open();
		// A null RGB means the dialog was cancelled: the colour stays and no listener is told.
		if (rgb != null) {
			setColor(new Color(rgb));
			ChangeEvent event = new ChangeEvent(this);
			for (Object listener : listeners.getListeners()) {
				((ChangeListener) listener).valueChanged(event);
			}
		}
	}
}
