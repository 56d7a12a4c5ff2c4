package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that creates an item related to a service call, incident, problem or
 * change: the new item gets the values it shares with it, and the service
 * event relation between the two is made when the new item is saved
 * (UIAbstractCreateAction).
 */
public abstract class UIAbstractCreateActionInfo extends AppAbstractActionInfo
{
	private final String iconName;

	/** The entity of the new item and the attribute of the relation that refers to it. */
	private final long entity, target;

	protected UIAbstractCreateActionInfo(long actionID, String name, String iconName, long entity, long target)
	{
		super(actionID, true, 555679794L, name);
		this.iconName = iconName;
		this.entity = entity;
		this.target = target;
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
			UIAbstractCreateActionInfo info = (UIAbstractCreateActionInfo) actionInfo;
			execute(actionInfo, info.entity, info.target);
		}
	}
}
