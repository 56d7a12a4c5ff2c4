package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Edits a "User notification" action: the message shown to the user and
 * its severity (information, warning, or stop: the actions and the save
 * are stopped).
 */
public class AppUserNotificationMessageDialog extends AbstractRuleActionDialog
{
	private static final AppMessageBox.Severity[] SEVERITIES = { AppMessageBox.Severity.INFORMATION,
			AppMessageBox.Severity.WARNING, AppMessageBox.Severity.CRITICAL };

	private final AppRuleNotificationActionInfo actionInfo;
	private AppEditField messageField;
	private Combo cbSeverity;

	/**
	 * @param shell the parent shell
	 * @param info the action to edit, null for a new one
	 * @param entityInfo the entity of the rule
	 */
	public AppUserNotificationMessageDialog(Shell shell, AppRuleNotificationActionInfo info, AppEntityInfo entityInfo)
	{
		super(shell, 281479176192025L, entityInfo, info != null ? info : AbstractProgramActionDialog.newAction(new AppRuleNotificationActionInfo(null, 0)));
		actionInfo = (AppRuleNotificationActionInfo) ruleActionInfo;
	}

	public AppRuleNotificationActionInfo getActionInfo()
	{
		return actionInfo;
	}

	protected void createActionPane(Composite tp)
	{
		messageField = new AppEditField(AppUIManager.getSession(), tp, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		messageField.setLabelText(281479176192033L);
		messageField.setRequired(true);
		messageField.setLayoutData(new RowData(true));
		cbSeverity = new Combo(tp, SWT.READ_ONLY);
		for (int i = 0; i < SEVERITIES.length; i++)
			cbSeverity.add(AppUtilities.capitalize(SEVERITIES[i].toString().toLowerCase()));
	}

	protected void initialize()
	{
		messageField.setValue(actionInfo.getText());
		cbSeverity.select(Math.min(actionInfo.getSeverity(), SEVERITIES.length - 1));
		super.initialize();
	}

	protected void saveChanges()
	{
		super.saveChanges();
		actionInfo.setText(messageField.getValueAsString());
		actionInfo.setSeverity(Math.max(cbSeverity.getSelectionIndex(), 0));
	}
}
