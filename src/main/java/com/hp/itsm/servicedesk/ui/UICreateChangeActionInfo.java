package com.hp.itsm.servicedesk.ui;

/**
 * Action that creates a change related to a service call, incident, problem or
 * change.
 */
public class UICreateChangeActionInfo extends UIAbstractCreateActionInfo
{
	public UICreateChangeActionInfo()
	{
		super(281484573081611L, "Create change", "Change", 724041768L, 166265L); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
