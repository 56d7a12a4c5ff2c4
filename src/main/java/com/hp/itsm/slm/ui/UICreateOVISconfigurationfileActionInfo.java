package com.hp.itsm.slm.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that creates the configuration file of OpenView Internet Services
 * for a service level agreement. The console has no command for it: the
 * action is registered (roles can name it) but not shown.
 */
public class UICreateOVISconfigurationfileActionInfo extends AppAbstractActionInfo
{
	public UICreateOVISconfigurationfileActionInfo()
	{
		super(281484573081615L, false, 281478453133419L, "Create OVIS configuration file"); //$NON-NLS-1$
	}

	/**
	 * Returns the type of action.
	 */
	public int getType()
	{
		return 5;
	}

	public IAppCommand getCommand()
	{
		return null;
	}
}
