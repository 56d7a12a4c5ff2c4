package com.hp.ifc.ui.cpl.exportConfig;

import org.eclipse.swt.widgets.Composite;

/**
 * Last page of the export configuration wizard: its message, set by the
 * progress page, tells the outcome of the run.
 */
public class AppACES_FinalPage extends AppACES_WizardPage
{
	public static final String FINAL_PAGENAME = "final";

	public AppACES_FinalPage(AppACES_PageMediator mediator)
	{
		super(FINAL_PAGENAME, mediator);
		setPageComplete(true);
	}

	protected void createPageControls(Composite parent)
	{
	}
}
