package com.hp.itsm.common.ui;

/**
 * Action that replies to a workflow item: its history gets the line of the reply (UIReplyAction).
 */
public class UIReplyActionInfo extends UIAbstractActionInfo
{
	public UIReplyActionInfo()
	{
		super(281484573081604L, 555679794L, "Reply", "Reply", "com.hp.itsm.common.ui.UIReplyAction"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
