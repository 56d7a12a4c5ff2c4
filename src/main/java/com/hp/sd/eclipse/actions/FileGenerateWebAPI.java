/*
 * Menu action given only its label and action id; its dispose is empty because it holds nothing to
 * release.
 */
package com.hp.sd.eclipse.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * File->Generate Web API (system administrators).
 */
public class FileGenerateWebAPI extends Action implements IWorkbenchAction {

	public FileGenerateWebAPI(IWorkbenchWindow window) {
		super("Generate Web API..."); //$NON-NLS-1$
		setId("com.hp.sd.eclipse.actions.file.generateWebAPI"); //$NON-NLS-1$
	}

	public void dispose() {
	}
}
