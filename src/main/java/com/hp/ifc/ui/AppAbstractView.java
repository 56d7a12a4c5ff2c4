package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the data views (grid, tree, explorer, chart, project views).
 */
public abstract class AppAbstractView extends Composite {

	/**
	 * Whether the items shown may not be changed.
	 */
	protected boolean bReadonly = false;

	public AppAbstractView(Composite parent) {
		this(parent, SWT.NONE);
	}

	public AppAbstractView(Composite parent, int style) {
		super(parent, style);
	}

	public boolean getReadOnly() {
		return bReadonly;
	}

	public void setReadOnly(boolean readOnly) {
		this.bReadonly = readOnly;
	}
}
