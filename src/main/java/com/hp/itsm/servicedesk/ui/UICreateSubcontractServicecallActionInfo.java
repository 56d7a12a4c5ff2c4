package com.hp.itsm.servicedesk.ui;

import com.hp.itsm.common.ui.UIAbstractActionInfo;

/**
 * Action that creates a subcontract service call of a service call (UICreateSubcontractServicecallAction).
 */
public class UICreateSubcontractServicecallActionInfo extends UIAbstractActionInfo
{
	public UICreateSubcontractServicecallActionInfo()
	{
		super(281484573081606L, 563019801L, "Create subcontract service call", "SubcontractServiceCall", "com.hp.itsm.servicedesk.ui.UICreateSubcontractServicecallAction"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
