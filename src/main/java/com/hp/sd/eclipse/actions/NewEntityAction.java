package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.cmd.FileNewAction;
import com.hp.sd.eclipse.actions.support.DataViewEntityInfoProvider;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->New: a new item of the entity shown in the data view, or of one of
 * the entities of the sub-menu.
 */
public class NewEntityAction extends FileNewAction {

	private IWorkbenchWindow window;

	public NewEntityAction(IWorkbenchWindow window) {
		super(new DataViewEntityInfoProvider(window), null);
		this.window = window;
	}

	/**
	 * @return the shell of the workbench window, the parent of the new form
	 */
	protected Shell getShell() {
		return window.getShell();
	}
}
