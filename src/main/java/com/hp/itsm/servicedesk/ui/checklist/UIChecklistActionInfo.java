package com.hp.itsm.servicedesk.ui.checklist;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppWizardDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action that starts the check list wizard (UIChecklistWizard) on a service
 * call: the answers go to its solution.
 */
public class UIChecklistActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "Checklist"; //$NON-NLS-1$

	public UIChecklistActionInfo()
	{
		super(281484573081614L, true, 563019801L, "Check list"); //$NON-NLS-1$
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
