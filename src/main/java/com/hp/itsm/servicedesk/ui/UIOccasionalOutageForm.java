package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the occasional outages (a planned downtime within a planning period): the default form of the entity shown as a dialog.
 */
public class UIOccasionalOutageForm extends AppDataDialog
{
	public UIOccasionalOutageForm(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(281481183297537L)));
	}
}
