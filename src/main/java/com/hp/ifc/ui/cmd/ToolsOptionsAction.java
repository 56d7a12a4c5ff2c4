/*
 * Menu action that opens the user options dialog over the shell active when the item runs.
 */
package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.options.AppUserOptionsDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * Tools->Options: the dialog of the user's options.
 */
public class ToolsOptionsAction extends Action
{
	public ToolsOptionsAction()
	{
		super("Options..."); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.toolsOptions"); //$NON-NLS-1$
	}

	public void run()
	{
		// The shell is looked up at run time, not when the action is built.
		new AppUserOptionsDialog(Display.getCurrent().getActiveShell()).open();
	}
}
