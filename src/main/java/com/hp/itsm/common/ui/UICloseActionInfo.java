package com.hp.itsm.common.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.IAppDataWindow;

/**
 * Action that closes the data form of a workflow item it was started from.
 */
public class UICloseActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "Close"; //$NON-NLS-1$

	public UICloseActionInfo()
	{
		super(281484573081612L, true, 555679794L, "Close"); //$NON-NLS-1$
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
		return getCommand(Command.class.getName());
	}

	public String getIconName()
	{
		return iconName;
	}

	/**
	 * Closes the data form.
	 */
	public static class Command extends AppActionsCommand
	{
		public void execute(IAppActionInfo actionInfo)
		{
			if (actionInfo.getParamParentControl() instanceof IAppDataWindow)
				((IAppDataWindow) actionInfo.getParamParentControl()).close();
		}
	}
}
