package com.hp.ifc.ui.cmd;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.action.Action;

/**
 * Edit menu item of a data form that pastes the values of one item of the
 * clipboard (the target) into the form's item.
 */
public class EditPasteSpecialAction extends Action
{
	private AppDataForm form;

	private AppOID targetID;

	public EditPasteSpecialAction(AppDataForm form)
	{
		this.form = form;
		setId(CommandBarToolsEnum.cbEditPasteSpecial.toString());
		setText(CommandBarToolsEnum.cbEditPasteSpecial.getText());
		setEnabled(false);
	}

	public void run()
	{
		form.doSpecialPaste();
	}

	/**
	 * @return the id of the clipboard item that is pasted
	 */
	public AppOID getTargetID()
	{
		return targetID;
	}

	public void setTargetID(AppOID targetID)
	{
		this.targetID = targetID;
	}
}
