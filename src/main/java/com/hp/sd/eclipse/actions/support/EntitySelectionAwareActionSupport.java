package com.hp.sd.eclipse.actions.support;

import com.hp.sd.eclipse.EntitySelection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * Base of the actions that work on the items selected in the data view: it
 * keeps the data view's current entity selection and enables the action
 * while the number of selected items lies between the minimum and maximum.
 */
public class EntitySelectionAwareActionSupport extends Action implements ISelectionListener, IWorkbenchAction {

	private static final String DATA_VIEW_ID = "com.hp.sd.eclipse.views.data"; //$NON-NLS-1$

	/**
	 * The current selection of the data view, null when there is none.
	 */
	protected EntitySelection selection;

	/**
	 * The window the action belongs to.
	 */
	protected IWorkbenchWindow workbenchWindow;

	private int minSelected;
	private int maxSelected;

	/**
	 * @param minSelected
	 *            the fewest selected items that enable the action, -1 for no minimum
	 * @param maxSelected
	 *            the most selected items that enable the action, -1 for no maximum
	 * @param style
	 *            not used (the callers pass 4): the action is a push button
	 *            in the menus
	 */
	public EntitySelectionAwareActionSupport(int minSelected, int maxSelected, int style) {
		super(null, AS_PUSH_BUTTON);
		this.minSelected = minSelected;
		this.maxSelected = maxSelected;
	}

	/**
	 * Starts to follow the data view's selection in the window.
	 */
	public void init(IWorkbenchWindow window) {
		workbenchWindow = window;
		window.getSelectionService().addSelectionListener(DATA_VIEW_ID, this);
		selectionChanged(null, window.getSelectionService().getSelection(DATA_VIEW_ID));
	}

	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		selection = null;
		if (sel instanceof IStructuredSelection
				&& ((IStructuredSelection) sel).getFirstElement() instanceof EntitySelection) {
			selection = (EntitySelection) ((IStructuredSelection) sel).getFirstElement();
		}
		int count = selection == null ? 0 : selection.getSelectedIDs().length;
		setEnabled((minSelected < 0 || count >= minSelected) && (maxSelected < 0 || count <= maxSelected));
	}

	public void dispose() {
		if (workbenchWindow != null) {
			workbenchWindow.getSelectionService().removeSelectionListener(DATA_VIEW_ID, this);
		}
	}
}
