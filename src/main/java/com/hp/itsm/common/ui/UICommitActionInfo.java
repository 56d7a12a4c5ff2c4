package com.hp.itsm.common.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;

/**
 * Action that saves the data form of a workflow item (UICommitAction).
 */
public class UICommitActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "Commit"; //$NON-NLS-1$
	private static final String actionClassName = "com.hp.itsm.common.ui.UICommitAction"; //$NON-NLS-1$

	public UICommitActionInfo()
	{
		super(281484573081605L, true, 555679794L, "Commit"); //$NON-NLS-1$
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
