/*
 * Menu action that opens the About box of the application over the shell active when the item
 * runs.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppHelpAbout;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * Help->About: the About box of the application.
 */
public class HelpAboutAction extends Action
{
	public HelpAboutAction()
	{
		// The menu text is looked up by label id.
		super(AppUIManager.getLabelText(1000083L));
		setId("com.hp.ifc.ui.cmd.helpAbout"); //$NON-NLS-1$
	}

	public void run()
	{
		new AppHelpAbout(Display.getCurrent().getActiveShell()).open();
	}
}
