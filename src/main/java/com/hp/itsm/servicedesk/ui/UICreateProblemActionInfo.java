package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that creates a problem related to a service call, incident, problem or
 * change: the new item gets the values it shares with it, and the service
 * event relation between the two is made when the new item is saved
 * (UIAbstractCreateAction).
 */
public class UICreateProblemActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "Problem"; //$NON-NLS-1$

	/** The entity of the new item and the attribute of the relation that refers to it. */
	private static final long ENTITY = 743309320L, TARGET = 936837137L;

	public UICreateProblemActionInfo()
	{
		super(281484573081610L, true, 555679794L, "Create problem"); //$NON-NLS-1$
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
