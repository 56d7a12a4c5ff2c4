package com.hp.ifc.ui;

import com.hp.ifc.ui.fld.ChangeListener;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Chooses a font and its color: a sample text shown in them and a button
 * opening the font dialog. getFont() and getColor() return the choice.
 */
public class AppFontCustomizer extends Composite {
	private static final String SAMPLE = "AaBbYyZz"; //$NON-NLS-1$

	private final Label sample;

	private final Button button;

	private Font font;

	private Color color;

	// the font made from the last choice in the dialog
	private Font chosenFont;

	private final ListenerList listeners = new ListenerList();

	public AppFontCustomizer(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = 0;
		setLayout(layout);

		sample = new Label(this, SWT.BORDER | SWT.CENTER);
		sample.setText(SAMPLE);
		sample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		button = new Button(this, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseFont();
			}
		});

		font = sample.getFont();
		color = sample.getForeground();

		addDisposeListener(e -> {
			if (chosenFont != null) {
				chosenFont.dispose();
			}
		});
	}

	/**
	 * Sets the caption of the button.
	 */
	public void setText(String text) {
		button.setText(text + "..."); //$NON-NLS-1$
	}

	/**
	 * @return the chosen font
	 */
	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public void setFont(Font font) {
		if (font != null) {
			this.font = font;
			sample.setFont(font);
			layout(true);
		}
	}

	/**
	 * @return the chosen color
	 */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		if (color != null) {
			this.color = color;
			sample.setForeground(color);
		}
	}

	/**
	 * Adds a listener told when the user has chosen a font.
	 */
	public void addOnFontChanged(ChangeListener listener) {
		listeners.add(listener);
	}

	private void chooseFont() {
		FontDialog dlg = new FontDialog(getShell());
		dlg.setFontList(font.getFontData());
		dlg.setRGB(color.getRGB());
		FontData data = dlg.open();
		if (data != null) {
			Font previous = chosenFont;
			chosenFont = new Font(getDisplay(), dlg.getFontList());
			setFont(chosenFont);
			RGB rgb = dlg.getRGB();
			if (rgb != null) {
				setColor(new Color(rgb));
			}
			if (previous != null) {
				previous.dispose();
			}
			ChangeEvent event = new ChangeEvent(this);
			for (Object listener : listeners.getListeners()) {
				((ChangeListener) listener).valueChanged(event);
			}
		}
	}
}
