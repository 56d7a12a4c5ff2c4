package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.IAppPrintable;
import com.hp.sd.eclipse.actions.support.EntitySelectionAwareActionSupport;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * File->Print: prints the data view's current view, after the printer
 * dialog.
 */
public class FilePrintAction extends EntitySelectionAwareActionSupport {

	public FilePrintAction(IWorkbenchWindow window) {
		super(-1, -1, IAction.AS_PUSH_BUTTON);
		setId("com.hp.sd.eclipse.actions.file.print"); //$NON-NLS-1$
		init(window);
	}

	/**
	 * @return the printable viewer of the data view, null for none
	 */
	protected IAppPrintable getPrintable() {
		return selection != null && selection.getDataViewer() instanceof IAppPrintable
				? (IAppPrintable) selection.getDataViewer() : null;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		super.selectionChanged(part, sel);
		setEnabled(getPrintable() != null && getPrintable().getEnablePrintPreview());
	}

	public void run() {
		if (getPrintable() != null) {
			getPrintable().print(true);
		}
	}
}
