package com.hp.itsm.servicedesk.ui.checklist;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.itsm.common.ui.UIAbstractActionInfo;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action that starts the check list wizard (UIChecklistWizard) on a service
 * call: the answers go to its solution.
 */
public class UIChecklistActionInfo extends UIAbstractActionInfo
{
	public UIChecklistActionInfo()
	{
		super(281484573081614L, 563019801L, "Check list", "Checklist", Command.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Shows the wizard on the item of the action.
	 */
	public static class Command extends AppActionsCommand
	{
		public void execute(IAppActionInfo actionInfo)
		{
			Shell shell = getShell(actionInfo);
			new AppWizardDialog(shell != null ? shell : Display.getCurrent().getActiveShell(),
					new UIChecklistWizard(actionInfo.getParamEntity())).open();
		}
	}
}
