package com.hp.itsm.common.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.IAppDataWindow;

/**
 * Action that closes the data form of a workflow item it was started from.
 */
public class UICloseActionInfo extends UIAbstractActionInfo
{
	public UICloseActionInfo()
	{
		super(281484573081612L, 555679794L, "Close", "Close", Command.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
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
