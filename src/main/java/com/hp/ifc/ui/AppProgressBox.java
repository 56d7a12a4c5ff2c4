package com.hp.ifc.ui;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog with a title that runs a long operation
 * (run(fork, cancelable, runnable)) and shows its progress.
 */
public class AppProgressBox extends ProgressMonitorDialog
{
	private final String title;

	/**
	 * @param parent the parent shell
	 * @param title the title of the dialog
	 */
	public AppProgressBox(Shell parent, String title)
	{
		super(parent);
		this.title = title;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}
}
