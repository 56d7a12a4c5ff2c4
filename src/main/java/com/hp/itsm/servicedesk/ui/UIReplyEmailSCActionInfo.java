package com.hp.itsm.servicedesk.ui;

/**
 * Action that replies to the sender of the selected e-mail of a service call.
 */
public class UIReplyEmailSCActionInfo extends UIEmailSCActionInfo
{
	public UIReplyEmailSCActionInfo()
	{
		super(281484573081601L, "Reply to the e-mail", "com.hp.itsm.servicedesk.ui.UIReplyEmailSCAction", "EmailReply"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
