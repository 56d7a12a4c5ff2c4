package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the inbound e-mail addresses (the addresses whose mails become service desk items): the default form of the entity shown as a dialog.
 */
public class UIInboundEmailAddressDialog extends AppDataDialog
{
	public UIInboundEmailAddressDialog(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(281484306677771L)));
	}
}
