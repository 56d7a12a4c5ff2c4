package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.AppDataFormManager;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->Close All: closes every open data form (each asks to save its
 * changes).
 */
public class CloseAllItemsAciton extends Action {

	public CloseAllItemsAciton(IWorkbenchWindow window) {
		super("Close All"); //$NON-NLS-1$
		setId("com.hp.sd.eclipse.actions.file.closeAll"); //$NON-NLS-1$
	}

	public void run() {
		AppDataFormManager.closeAll();
	}
}
