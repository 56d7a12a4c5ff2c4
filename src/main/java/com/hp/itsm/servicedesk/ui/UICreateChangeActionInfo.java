package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that creates a change related to a service call, incident, problem or
 * change: the new item gets the values it shares with it, and the service
 * event relation between the two is made when the new item is saved
 * (UIAbstractCreateAction).
 */
public class UICreateChangeActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "Change"; //$NON-NLS-1$

	/** The entity of the new item and the attribute of the relation that refers to it. */
	private static final long ENTITY = 724041768L, TARGET = 166265L;

	public UICreateChangeActionInfo()
	{
		super(281484573081611L, true, 555679794L, "Create change"); //$NON-NLS-1$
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
		return getCommand(Command.class.getName());
	}

	public String getIconName()
	{
		return iconName;
	}

	/**
	 * Creates the related item.
	 */
	public static class Command extends UIAbstractCreateAction
	{
		public void execute(IAppActionInfo actionInfo)
		{
			execute(actionInfo, ENTITY, TARGET);
		}
	}
}
