package com.hp.itsm.servicedesk.ui;

import com.hp.itsm.common.ui.UIAbstractActionInfo;

/**
 * Action that creates a work order of a service call, incident, problem or change, with the values it shares with it (UICreateWorkorderAction).
 */
public class UICreateWorkorderActionInfo extends UIAbstractActionInfo
{
	public UICreateWorkorderActionInfo()
	{
		super(281484573081607L, 555679794L, "Create work order", "WorkOrder", "com.hp.itsm.servicedesk.ui.UICreateWorkorderAction"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
