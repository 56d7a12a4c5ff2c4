package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.cmd.FileNewAction;
import com.hp.sd.eclipse.actions.support.DataViewEntityInfoProvider;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->New: a new item of the entity shown in the data view, or of one of
 * the entities of the sub-menu.
 */
public class NewEntityAction extends FileNewAction {

	public NewEntityAction(IWorkbenchWindow window) {
		super(new DataViewEntityInfoProvider(window), null);
	}
}
