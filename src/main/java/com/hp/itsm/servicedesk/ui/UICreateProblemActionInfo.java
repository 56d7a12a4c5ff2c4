package com.hp.itsm.servicedesk.ui;

/**
 * Action that creates a problem related to a service call, incident, problem or
 * change.
 */
public class UICreateProblemActionInfo extends UIAbstractCreateActionInfo
{
	public UICreateProblemActionInfo()
	{
		super(281484573081610L, "Create problem", "Problem", 743309320L, 936837137L); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
