package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * View->(a view): shows the view in the window's page.
 */
public class ViewShowViewAction extends Action implements IWorkbenchAction {

	private IWorkbenchWindow window;

	private String viewId;

	/**
	 * @param window
	 *            the window showing the view
	 * @param actionId
	 *            the id of the action
	 * @param labelId
	 *            the label of the menu item
	 * @param viewId
	 *            the id of the view shown
	 * @param icon
	 *            the name of the image of the item
	 */
	public ViewShowViewAction(IWorkbenchWindow window, String actionId, long labelId, String viewId, String icon) {
		this.window = window;
		this.viewId = viewId;
		setId(actionId);
		setText(AppUIManager.getLabelProvider().getLabelText(labelId));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(icon, 16));
	}

	public void run() {
		try {
			window.getActivePage().showView(viewId);
		} catch (PartInitException e) {
			AppMessageBox.showError(e);
		}
	}

	public void dispose() {
	}
}
