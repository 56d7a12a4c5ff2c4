/*
 * Menu action that carries only the label and the id of the Tools Block/Unblock Selection command.
 */
package com.hp.ifc.ui.cmd;

import org.eclipse.jface.action.Action;

/**
 * Tools->Block/Unblock Selection (system administrators).
 */
public class ToolsBlockUnblockSelectionAction extends Action
{
	public ToolsBlockUnblockSelectionAction()
	{
		super("Block/Unblock Selection..."); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.toolsBlockUnblockSelection"); //$NON-NLS-1$
	}
}
