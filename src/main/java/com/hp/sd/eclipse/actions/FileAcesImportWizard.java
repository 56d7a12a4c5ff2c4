package com.hp.sd.eclipse.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * File->ACES->Import (system administrators): imports export configuration (ACES) files.
 */
public class FileAcesImportWizard extends Action implements IWorkbenchAction {

	public FileAcesImportWizard(IWorkbenchWindow window) {
		super("Import..."); //$NON-NLS-1$
		setId("com.hp.sd.eclipse.actions.file.acesImport"); //$NON-NLS-1$
	}

	public void dispose() {
	}
}
