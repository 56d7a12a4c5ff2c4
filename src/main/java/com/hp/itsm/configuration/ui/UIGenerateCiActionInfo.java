package com.hp.itsm.configuration.ui;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.itsm.common.ui.UIAbstractActionInfo;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action that starts the Generate CI wizard (UIGenerateCiWizard): many CIs
 * from one template.
 */
public class UIGenerateCiActionInfo extends UIAbstractActionInfo
{
	public UIGenerateCiActionInfo()
	{
		super(281484573081613L, 796000260L, "Generate configuration items", "ConfigurationItem", Command.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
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
