package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.itsm.common.ui.UIAbstractActionInfo;

/**
 * Action that creates an item related to a service call, incident, problem or
 * change: the new item gets the values it shares with it, and the service
 * event relation between the two is made when the new item is saved
 * (UIAbstractCreateAction).
 */
public abstract class UIAbstractCreateActionInfo extends UIAbstractActionInfo
{
	/** The entity of the new item and the attribute of the relation that refers to it. */
	private final long entity, target;

	protected UIAbstractCreateActionInfo(long actionID, String name, String iconName, long entity, long target)
	{
		super(actionID, 555679794L, name, iconName, Command.class.getName());
		this.entity = entity;
		this.target = target;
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
