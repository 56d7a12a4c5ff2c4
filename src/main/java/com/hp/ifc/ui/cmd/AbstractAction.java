package com.hp.ifc.ui.cmd;

import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.CommandBarToolsEnum;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the console's command actions: text, tool tip and image come from
 * the label and image providers, run() executes the command and shows an
 * error box when it fails.
 */
public abstract class AbstractAction extends Action
{
	/**
	 * Constructor
	 * 
	 * @param command the command id of the action
	 * @param textID label id of the menu text
	 * @param toolTipID label id of the tool tip
	 * @param imageName name of the 16 pixel image, may be null
	 */
	protected AbstractAction(CommandBarToolsEnum command, long textID, long toolTipID, String imageName)
	{
		setId(command.toString());
		setText(AppUIManager.getLabelProvider().getCaptionText(textID, true));
		setToolTipText(AppUIManager.getLabelText(toolTipID));
		if (imageName != null) {
			setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(imageName, 16));
		}
	}

	/**
	 * @return the active shell, the parent of the dialogs the command opens
	 */
	protected Shell getShell()
	{
		return Display.getCurrent().getActiveShell();
	}

	public void run()
	{
		try {
			execute();
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
		}
	}

	/**
	 * Execute the command
	 */
	protected abstract void execute() throws Throwable;
}
