package com.hp.itsm.common.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that replies to a workflow item: its history gets the line of the reply (UIReplyAction).
 */
public class UIReplyActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "Reply"; //$NON-NLS-1$
	private static final String actionClassName = "com.hp.itsm.common.ui.UIReplyAction"; //$NON-NLS-1$

	public UIReplyActionInfo()
	{
		super(281484573081604L, true, 555679794L, "Reply"); //$NON-NLS-1$
	}

	/**
	 * Returns the type of action.
	 */
	public int getType()
	{
		return 5;
	}

	public IAppCommand getCommand()
	{
		return getCommand(actionClassName);
	}

	public String getIconName()
	{
		return iconName;
	}
}
