package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.actions.AppAbstractActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.actions.IAppCommand;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppWizardDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action that starts the Generate CI wizard (UIGenerateCiWizard): many CIs
 * from one template.
 */
public class UIGenerateCiActionInfo extends AppAbstractActionInfo
{
	private static final String iconName = "ConfigurationItem"; //$NON-NLS-1$

	public UIGenerateCiActionInfo()
	{
		super(281484573081613L, true, 796000260L, "Generate configuration items"); //$NON-NLS-1$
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
	 * Shows the wizard.
	 */
	public static class Command extends AppActionsCommand
	{
		public void execute(IAppActionInfo actionInfo)
		{
			Shell shell = getShell(actionInfo);
			new AppWizardDialog(shell != null ? shell : Display.getCurrent().getActiveShell(), new UIGenerateCiWizard()).open();
		}
	}
}
