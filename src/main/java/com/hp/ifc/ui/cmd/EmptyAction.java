package com.hp.ifc.ui.cmd;

import org.eclipse.jface.action.Action;

/**
 * Disabled placeholder item of a menu whose items are filled when it is shown.
 */
public class EmptyAction extends Action
{
	private static final EmptyAction instance = new EmptyAction();

	private EmptyAction()
	{
		super(""); //$NON-NLS-1$
		setEnabled(false);
	}

	/**
	 * @return the shared instance
	 */
	public static EmptyAction getInstance()
	{
		return instance;
	}
}
