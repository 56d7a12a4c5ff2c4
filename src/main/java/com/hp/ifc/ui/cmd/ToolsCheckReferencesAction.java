package com.hp.ifc.ui.cmd;

import org.eclipse.jface.action.Action;

/**
 * Tools->Check References (system administrators).
 */
public class ToolsCheckReferencesAction extends Action
{
	public ToolsCheckReferencesAction()
	{
		super("Check References..."); //$NON-NLS-1$
		setId("com.hp.ifc.ui.cmd.toolsCheckReferences"); //$NON-NLS-1$
	}
}
