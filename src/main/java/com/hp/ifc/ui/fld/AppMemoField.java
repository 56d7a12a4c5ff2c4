package com.hp.ifc.ui.fld;

import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A multi-line text field.
 */
public class AppMemoField extends AppEditField {
	private static final int DEFAULT_LINES = 4;

	// number of lines shown
	private int lineNumber = DEFAULT_LINES;

	public AppMemoField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected int getAdditionalTextStyle() {
		return SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
	}

	/**
	 * Sets the number of lines the field shows.
	 * 
	 * @param lines
	 *            the number of lines
	 */
	public void setLineNumber(int lines) {
		if (this.lineNumber != lines) {
			this.lineNumber = lines;
			updateLayout();
		}
	}

	public int getPreferedHeight() {
		return SWTUtils.getHeightByLines(edit, lineNumber)
				+ edit.computeTrim(0, 0, 0, 0).height;
	}
}
