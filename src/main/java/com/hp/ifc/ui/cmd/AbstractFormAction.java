package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.CommandBarToolsEnum;

/**
 * Base of the command actions bound to a data form.
 */
public abstract class AbstractFormAction extends AbstractAction
{
	/** the data form the command acts on, null outside a form */
	protected AppDataForm form;

	/**
	 * Constructor
	 * 
	 * @param command the command id of the action
	 * @param form the data form, may be null
	 * @param textID label id of the menu text
	 * @param toolTipID label id of the tool tip
	 * @param imageName name of the 16 pixel image, may be null
	 */
	protected AbstractFormAction(CommandBarToolsEnum command, AppDataForm form, long textID, long toolTipID, String imageName)
	{
		super(command, textID, toolTipID, imageName);
		this.form = form;
	}
}
