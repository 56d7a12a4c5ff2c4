package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.layout.RowLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A titled group of settings: an optional icon on the left, a bold title and
 * below it the control panel holding the controls of the group, laid out in
 * rows. With style SWT.CHECK (or SWT.RADIO) the title is a check box (or
 * radio button) that enables the control panel and its controls.
 */
public class AppPropertyGroup extends Composite {
	private final Button checkButton;

	private final Composite controlPanel;

	private Font titleFont;

	/**
	 * @param parent
	 *            the parent
	 * @param style
	 *            SWT.CHECK for a group that can be switched on and off
	 * @param titleId
	 *            label id of the title
	 * @param image
	 *            the icon, null for none
	 */
	public AppPropertyGroup(Composite parent, int style, long titleId,
			Image image) {
		this(parent, style, AppUIManager.getLabelText(titleId), image);
	}

	/**
	 * @param parent
	 *            the parent
	 * @param style
	 *            SWT.CHECK for a group that can be switched on and off
	 * @param title
	 *            the title
	 * @param image
	 *            the icon, null for none
	 */
	public AppPropertyGroup(Composite parent, int style, String title,
			Image image) {
		super(parent, style & ~(SWT.CHECK | SWT.RADIO));
		GridLayout layout = new GridLayout(image != null ? 2 : 1, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = 10;
		setLayout(layout);

		if (image != null) {
			Label icon = new Label(this, SWT.NONE);
			icon.setImage(image);
			icon.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false,
					1, 2));
		}

		Control titleControl;
		if ((style & (SWT.CHECK | SWT.RADIO)) != 0) {
			checkButton = new Button(this, style & (SWT.CHECK | SWT.RADIO));
			checkButton.setText(title != null ? title : ""); //$NON-NLS-1$
			checkButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					enablePanel(checkButton.getSelection());
				}
			});
			titleControl = checkButton;
		} else {
			checkButton = null;
			Label titleLabel = new Label(this, SWT.NONE);
			titleLabel.setText(title != null ? title : ""); //$NON-NLS-1$
			titleControl = titleLabel;
		}
		FontData[] fontData = titleControl.getFont().getFontData();
		for (FontData element : fontData) {
			element.setStyle(element.getStyle() | SWT.BOLD);
		}
		titleFont = new Font(getDisplay(), fontData);
		titleControl.setFont(titleFont);
		titleControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		controlPanel = new Composite(this, SWT.NONE);
		RowLayout panelLayout = new RowLayout();
		panelLayout.spacing = 5;
		controlPanel.setLayout(panelLayout);
		controlPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (checkButton != null) {
			controlPanel.setEnabled(false);
		}

		addDisposeListener(e -> {
			if (titleFont != null) {
				titleFont.dispose();
				titleFont = null;
			}
		});
	}

	/**
	 * @return the composite holding the controls of the group
	 */
	public Composite getControlPanel() {
		return controlPanel;
	}

	/**
	 * @return the controls of the group
	 */
	public Control[] getAllControls() {
		return controlPanel.getChildren();
	}

	/**
	 * @return whether the check box is checked; true for a group without one
	 */
	public boolean getChecked() {
		return checkButton == null || checkButton.getSelection();
	}

	public void setChecked(boolean checked) {
		if (checkButton != null) {
			checkButton.setSelection(checked);
			enablePanel(checked);
		}
	}

	private void enablePanel(boolean enabled) {
		controlPanel.setEnabled(enabled);
		for (Control control : controlPanel.getChildren()) {
			control.setEnabled(enabled);
		}
	}

	public void setChecked(Boolean checked) {
		setChecked(checked != null && checked.booleanValue());
	}

	/**
	 * Adds a listener told when the check box is switched.
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (checkButton != null) {
			checkButton.addSelectionListener(listener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (checkButton != null) {
			checkButton.setEnabled(enabled);
		}
		controlPanel.setEnabled(enabled && getChecked());
	}
}
