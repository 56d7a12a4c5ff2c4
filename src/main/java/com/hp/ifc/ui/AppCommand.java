package com.hp.ifc.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Base of the console commands that carry out an action; the action info
 * names the command class and creates it (AppAbstractActionInfo.getCommand).
 */
public class AppCommand implements IAppCommand
{
	/**
	 * Carries out the action. This base does nothing.
	 *
	 * @param actionInfo the action with its parameters and parent control
	 */
	public void execute(IAppActionInfo actionInfo)
	{
	}
}
