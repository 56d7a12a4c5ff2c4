package com.hp.ifc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Composite filled by a tab folder; subclasses add their pages to it.
 */
public class AppTabControl extends Composite
{
	private final TabFolder tabFolder;

	public AppTabControl(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FillLayout());
		tabFolder = new TabFolder(this, SWT.TOP);
	}

	/**
	 * @return the tab folder of the pages
	 */
	public TabFolder getTabFolder()
	{
		return tabFolder;
	}
}
