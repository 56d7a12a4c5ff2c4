package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.cmd.ToolsAdvancedFindAction;
import com.hp.sd.eclipse.actions.support.DataViewEntityInfoProvider;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools->Advanced Find: the advanced find dialog on the entity shown in the
 * data view.
 */
public class AdvancedFindAction extends ToolsAdvancedFindAction {

	public AdvancedFindAction(IWorkbenchWindow window) {
		super(new DataViewEntityInfoProvider(window));
	}
}
