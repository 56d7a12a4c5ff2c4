package com.hp.sd.eclipse.actions;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppFeatureUpdater;
import com.hp.ifc.ui.AppMessageBox;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * Help->Update: looks for a hot fix on the upgrade site of the general
 * settings, and restarts the console when one was installed, else says
 * that none was found.
 */
public class UpdateAction extends Action implements IWorkbenchAction {

	private IWorkbenchWindow window;

	public UpdateAction(IWorkbenchWindow window) {
		super("Update..."); //$NON-NLS-1$
		this.window = window;
		setId("com.hp.sd.eclipse.actions.help.update"); //$NON-NLS-1$
	}

	public void run() {
		AppFeatureUpdater updater = new AppFeatureUpdater(window.getShell());
		updater.setSearchFeature("com.hp.hotfix.feature"); //$NON-NLS-1$
		updater.setUpgradeUrl(AppGeneralSettings.getValueAsString(4878827529L));
		try {
			if (updater.run()) {
				window.getWorkbench().restart();
			} else {
				MessageDialog.openInformation(window.getShell(), "Update", "No newer hot fix was found."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			AppMessageBox.showError(e);
		}
	}

	public void dispose() {
	}
}
