/*
 * Menu action that carries only the label and the id of the Tools Selective Deletion command.
 */
package com.hp.ifc.ui.cmd;

import org.eclipse.jface.action.Action;

/**
 * Tools->Selective Deletion (system administrators).
 */
public class ToolsSelectiveDeletionAction extends Action
{
	public ToolsSelectiveDeletionAction()
	{
		super("Selective Deletion..."); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.toolsSelectiveDeletion"); //$NON-NLS-1$
	}
}
