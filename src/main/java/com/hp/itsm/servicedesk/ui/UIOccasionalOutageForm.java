package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.itsm.servicedesk.cl.WFOccasionalOutage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Data window of the occasional outages (a planned downtime within a planning period): the default form of the entity shown as a dialog.
 * Its Suggestion button suggests when the downtime fits in the planning period (WFOccasionalOutage.calculatePlanningSuggestion).
 */
public class UIOccasionalOutageForm extends AppDataDialog
{
	static final int SUGGESTION_ID = IDialogConstants.CLIENT_ID;

	public UIOccasionalOutageForm(Shell shell)
	{
		super(shell, AppUIManager.getSession().getRoleInfo().getDefaultForm(
				AppObjectModel.getEntityInfo(281481183297537L)));
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, SUGGESTION_ID, AppUIManager.getLabelText(281481410052103L), false);
		super.createButtonsForButtonBar(parent);
	}

	protected void buttonPressed(int buttonId)
	{
		if (buttonId != SUGGESTION_ID)
			super.buttonPressed(buttonId);
		else if (updatePendingChanges())
		{
			try
			{
				((WFOccasionalOutage) getEntity()).calculatePlanningSuggestion();
			}
			catch (Throwable e)
			{
				AppMessageBox.showError(AppUIManager.getLabelText(281481410052103L), e);
			}
		}
	}
}
