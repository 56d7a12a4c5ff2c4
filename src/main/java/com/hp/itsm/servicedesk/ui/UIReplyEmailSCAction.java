package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.wf.IAppEntity;

/**
 * Opens a new e-mail of the service call to the sender of the selected
 * e-mail, quoting it.
 */
public class UIReplyEmailSCAction extends UIEmailSCAction
{
	/** The sender of an e-mail. */
	private static final long FROM = 633318790267019L;

	protected String getToAddress(IAppEntity originalEmail)
	{
		return noNull(originalEmail.getValueAsString(FROM));
	}

	protected String subjectPrefix()
	{
		return "RE:"; //$NON-NLS-1$
	}
}
