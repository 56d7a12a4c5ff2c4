package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.ui.cpl.exportConfig.AppACES_ExportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * File->ACES->Export (system administrators): exports view sets to export configuration (ACES) files.
 */
public class FileAcesExportWizard extends Action implements IWorkbenchAction {

	private final IWorkbenchWindow window;

	public FileAcesExportWizard(IWorkbenchWindow window) {
		super("Export..."); //$NON-NLS-1$
		this.window = window;
		setId("com.hp.sd.eclipse.actions.file.acesExport"); //$NON-NLS-1$
	}

	/**
	 * Opens the export wizard.
	 */
	public void run() {
		new AppWizardDialog(window.getShell(), new AppACES_ExportWizard()).open();
	}

	public void dispose() {
	}
}
