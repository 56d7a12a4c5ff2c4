package com.hp.itsm.servicedesk.ui;

/**
 * Action that creates a service call related to a service call, incident, problem or
 * change.
 */
public class UICreateServiceCallActionInfo extends UIAbstractCreateActionInfo
{
	public UICreateServiceCallActionInfo()
	{
		super(281484573081608L, "Create service call", "ServiceCall", 563019801L, 936837133L); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
