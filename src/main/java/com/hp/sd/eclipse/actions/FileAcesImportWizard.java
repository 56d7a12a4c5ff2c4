/*
 * Menu action that opens the ACES import wizard in a wizard dialog parented to the workbench
 * window's shell. The window is kept only to supply that shell.
 */
package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.ui.cpl.exportConfig.AppACES_ImportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * File->ACES->Import (system administrators): imports export configuration (ACES) files.
 */
public class FileAcesImportWizard extends Action implements IWorkbenchAction {

	private final IWorkbenchWindow window;

	public FileAcesImportWizard(IWorkbenchWindow window) {
		super("Import..."); //$NON-NLS-1$
		this.window = window;
		setId("com.hp.sd.eclipse.actions.file.acesImport"); //$NON-NLS-1$
	}

	/**
	 * Opens the import wizard.
	 */
	public void run() {
		new AppWizardDialog(window.getShell(), new AppACES_ImportWizard()).open();
	}

	/**
	 * Empty because the action registers nothing that needs releasing.
	 */
	public void dispose() {
	}
}
