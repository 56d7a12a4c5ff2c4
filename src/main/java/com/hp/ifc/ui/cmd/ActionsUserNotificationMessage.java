package com.hp.ifc.ui.cmd;

import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.util.AppLog;

/**
 * UI rule action "show notification": shows the text of the action to the
 * user. Severity 0 informs, 1 warns, a higher severity stops the actions and
 * rules that follow.
 */
public final class ActionsUserNotificationMessage
{
	private static final String _context = "UIRuleManager:UserNotification"; //$NON-NLS-1$

	private ActionsUserNotificationMessage()
	{
	}

	/**
	 * @param logging log the action with the rule
	 * @param action the action
	 * @param rulename the name of the rule, the title of the message
	 * @return false if the following actions and rules must not run
	 */
	public static boolean execute(boolean logging, AppRuleNotificationActionInfo action, String rulename)
	{
		if (logging)
			AppLog.log(_context, "Rule:" + rulename + ", " + action.toStringEx()); //$NON-NLS-1$ //$NON-NLS-2$
		AppMessageBox.Severity severity;
		switch (action.getSeverity())
		{
			case 0:
				severity = AppMessageBox.Severity.INFORMATION;
				break;
			case 1:
				severity = AppMessageBox.Severity.WARNING;
				break;
			default:
				severity = AppMessageBox.Severity.CRITICAL;
		}
		AppMessageBox.showMessage(rulename, action.getText(), AppMessageBox.Type.OK, severity);
		return action.getSeverity() < 2;
	}
}
