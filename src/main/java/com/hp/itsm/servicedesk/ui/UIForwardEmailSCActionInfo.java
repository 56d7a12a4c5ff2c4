package com.hp.itsm.servicedesk.ui;

/**
 * Action that forwards the selected e-mail of a service call, with its attachments.
 */
public class UIForwardEmailSCActionInfo extends UIEmailSCActionInfo
{
	public UIForwardEmailSCActionInfo()
	{
		super(281484573081603L, "Forward the e-mail", "com.hp.itsm.servicedesk.ui.UIForwardEmailSCAction", "EmailForward"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
