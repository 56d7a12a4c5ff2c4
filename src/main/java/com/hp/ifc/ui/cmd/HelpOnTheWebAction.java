package com.hp.ifc.ui.cmd;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * Help->On the Web: the product's web site in the web browser.
 */
public class HelpOnTheWebAction extends Action
{
	private static final String URL = "http://www.managementsoftware.hp.com"; //$NON-NLS-1$

	public HelpOnTheWebAction()
	{
		super("Service Desk on the Web"); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.helpOnTheWeb"); //$NON-NLS-1$
	}

	public void run()
	{
		Program.launch(URL);
	}
}
