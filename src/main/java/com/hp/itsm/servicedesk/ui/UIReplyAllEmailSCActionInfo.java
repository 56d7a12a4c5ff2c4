package com.hp.itsm.servicedesk.ui;

/**
 * Action that replies to the sender and the other receivers of the selected e-mail of a service call.
 */
public class UIReplyAllEmailSCActionInfo extends UIEmailSCActionInfo
{
	public UIReplyAllEmailSCActionInfo()
	{
		super(281484573081602L, "Reply to all of the e-mail", "com.hp.itsm.servicedesk.ui.UIReplyAllEmailSCAction", "EmailReplyAll"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
