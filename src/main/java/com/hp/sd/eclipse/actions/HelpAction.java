/*
 * F1 action that shows help for the control that has focus, or for the window's shell when none
 * does.
 */
package com.hp.sd.eclipse.actions;

import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Help->Help (F1): the help of the control that has the focus, else of the
 * window.
 */
public class HelpAction extends Action {

	private IWorkbenchWindow window;

	public HelpAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.hp.sd.eclipse.actions.help.help"); //$NON-NLS-1$
		setText(AppUIManager.getLabelProvider().getLabelText(1000214L));
		setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor("help", 16)); //$NON-NLS-1$
		setAccelerator(SWT.F1);
	}

	public void run() {
		// Focus is read from the shell's display; a null result makes the help fall back to the
		// window's shell.
		Control focus = window.getShell().getDisplay().getFocusControl();
		AppHelpManager.processHelpKey(SWT.F1);
		AppHelpManager.showHelp(focus != null ? focus : window.getShell());
	}
}
