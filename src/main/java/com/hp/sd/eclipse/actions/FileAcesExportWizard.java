package com.hp.sd.eclipse.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * File->ACES->Export (system administrators): exports view sets to export configuration (ACES) files.
 */
public class FileAcesExportWizard extends Action implements IWorkbenchAction {

	public FileAcesExportWizard(IWorkbenchWindow window) {
		super("Export..."); //$NON-NLS-1$
		setId("com.hp.sd.eclipse.actions.file.acesExport"); //$NON-NLS-1$
	}

	public void dispose() {
	}
}
