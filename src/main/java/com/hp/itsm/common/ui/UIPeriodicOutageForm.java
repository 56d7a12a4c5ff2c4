package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the periodic outages of a service level (when it gives no service, every week or every year): the default form of the entity shown as a dialog.
 */
public class UIPeriodicOutageForm extends AppDataDialog
{
	public UIPeriodicOutageForm(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(281481408479234L)));
	}
}
