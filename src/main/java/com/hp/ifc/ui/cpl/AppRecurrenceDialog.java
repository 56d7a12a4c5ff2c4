package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the recurrence items (when a scheduled task runs again):
 * the default form of the entity shown as a dialog.
 */
public class AppRecurrenceDialog extends AppDataDialog
{
	public AppRecurrenceDialog(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(281478980108753L)));
	}
}
