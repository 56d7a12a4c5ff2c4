package com.hp.sd.eclipse.actions;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->Print Preview: the print preview of the data view's current view.
 */
public class FilePrintPreviewAction extends FilePrintAction {

	public FilePrintPreviewAction(IWorkbenchWindow window) {
		super(window);
		setId("com.hp.sd.eclipse.actions.file.printPreview"); //$NON-NLS-1$
	}

	public void run() {
		if (getPrintable() != null) {
			getPrintable().preview();
		}
	}
}
