package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A labelled arrow button offering the attributes of an entity; the chosen
 * attribute is inserted as "[caption.caption]" (the captions of its path)
 * at the caret of the target text.
 */
public class AppLabelFieldArrowButton extends Composite {
	private final AppFieldArrowButton delegate;

	private Text targetControl;

	public AppLabelFieldArrowButton(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		delegate = new AppFieldArrowButton(this, SWT.NONE);
		delegate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				insertSelection();
			}
		});
	}

	private void insertSelection() {
		String selection = delegate.getSelection();
		if (targetControl == null || targetControl.isDisposed() || selection.length() == 0)
			return;
		targetControl.insert("[" + selection.replace(';', '.') + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		targetControl.setFocus();
	}

	/**
	 * @return the arrow button with the attribute menu
	 */
	public AppFieldArrowButton getDelegate() {
		return delegate;
	}

	/**
	 * Sets the text of the button.
	 */
	public void setInsertLabelText(String text) {
		delegate.bFields.setText(text);
		layout(true, true);
	}

	/**
	 * Sets the text the chosen attributes are inserted into.
	 */
	public void setTargetControl(Text target) {
		targetControl = target;
	}

	public void setEntityInfo(AppEntityInfo entityInfo) {
		delegate.setEntityInfo(entityInfo);
	}

	public void setShow64KField(boolean show) {
		delegate.setShow64KField(show);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		delegate.setEnabled(enabled);
	}
}
