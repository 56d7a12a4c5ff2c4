package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that creates a subcontract service call of a service call (UICreateSubcontractServicecallAction).
 */
public class UICreateSubcontractServicecallActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "SubcontractServiceCall"; //$NON-NLS-1$
	private static final String actionClassName = "com.hp.itsm.servicedesk.ui.UICreateSubcontractServicecallAction"; //$NON-NLS-1$

	public UICreateSubcontractServicecallActionInfo()
	{
		super(281484573081606L, true, 563019801L, "Create subcontract service call"); //$NON-NLS-1$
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
