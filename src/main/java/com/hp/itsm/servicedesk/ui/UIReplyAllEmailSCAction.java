package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.wf.IAppEntity;

/**
 * Opens a new e-mail of the service call to the sender and the other
 * receivers of the selected e-mail, quoting it.
 */
public class UIReplyAllEmailSCAction extends UIReplyEmailSCAction
{
	/** The receivers and the copy receivers of an e-mail. */
	private static final long TO = 633318790267015L, CC = 633318790267011L;

	protected String getToAddress(IAppEntity originalEmail)
	{
		String from = super.getToAddress(originalEmail);
		String to = noNull(originalEmail.getValueAsString(TO));
		return (from.length() == 0 || to.length() == 0) ? from + to : from + "; " + to; //$NON-NLS-1$
	}

	protected String getCCAddress(IAppEntity originalEmail)
	{
		return noNull(originalEmail.getValueAsString(CC));
	}
}
