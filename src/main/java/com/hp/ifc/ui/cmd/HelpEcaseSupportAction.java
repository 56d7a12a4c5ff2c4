package com.hp.ifc.ui.cmd;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * Help->eCase Support: the support site, where support cases are entered, in the web browser.
 */
public class HelpEcaseSupportAction extends Action
{
	private static final String URL = "http://support.openview.hp.com"; //$NON-NLS-1$

	public HelpEcaseSupportAction()
	{
		super("eCase Support"); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.helpEcaseSupport"); //$NON-NLS-1$
	}

	public void run()
	{
		Program.launch(URL);
	}
}
