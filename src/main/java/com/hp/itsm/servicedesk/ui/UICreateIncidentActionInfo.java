package com.hp.itsm.servicedesk.ui;

/**
 * Action that creates an incident related to a service call, incident, problem or
 * change.
 */
public class UICreateIncidentActionInfo extends UIAbstractCreateActionInfo
{
	public UICreateIncidentActionInfo()
	{
		super(281484573081609L, "Create incident", "Incident", 717488173L, 936837135L); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
