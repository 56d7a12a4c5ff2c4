package com.hp.itsm.common.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Base of the Service Desk's system actions: an action on the items of one
 * entity that runs its command class and shows its icon.
 */
public abstract class UIAbstractActionInfo extends AppAbstractActionInfo
{
	private final String iconName;

	private final String commandClassName;

	protected UIAbstractActionInfo(long actionID, long entityID, String name, String iconName, String commandClassName)
	{
		super(actionID, true, entityID, name);
		this.iconName = iconName;
		this.commandClassName = commandClassName;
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
		return getCommand(commandClassName);
	}

	public String getIconName()
	{
		return iconName;
	}
}
