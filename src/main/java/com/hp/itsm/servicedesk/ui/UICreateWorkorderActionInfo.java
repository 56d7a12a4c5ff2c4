package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that creates a work order of a service call, incident, problem or change, with the values it shares with it (UICreateWorkorderAction).
 */
public class UICreateWorkorderActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "WorkOrder"; //$NON-NLS-1$
	private static final String actionClassName = "com.hp.itsm.servicedesk.ui.UICreateWorkorderAction"; //$NON-NLS-1$

	public UICreateWorkorderActionInfo()
	{
		super(281484573081607L, true, 555679794L, "Create work order"); //$NON-NLS-1$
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
		return getCommand(actionClassName);
	}

	public String getIconName()
	{
		return iconName;
	}
}
