package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;

import org.eclipse.swt.widgets.Shell;

/**
 * Edits an "External data update" action: the data exchange task to run
 * and its parameters, in which fields of the item are inserted.
 */
public class AppExternalUpdateDialog extends AbstractProgramActionDialog
{
	private final AppRuleExternalUpdateInfo actionInfo;

	/**
	 * @param shell the parent shell
	 * @param info the action to edit, null for a new one
	 * @param entityInfo the entity of the rule
	 */
	public AppExternalUpdateDialog(Shell shell, AppRuleExternalUpdateInfo info, AppEntityInfo entityInfo)
	{
		super(shell, 281479176192023L, entityInfo, info != null ? info : newAction(new AppRuleExternalUpdateInfo(null, new AppRuleParameterInfo[0])), 281479176192032L, true);
		actionInfo = (AppRuleExternalUpdateInfo) ruleActionInfo;
	}

	public AppRuleExternalUpdateInfo getActionInfo()
	{
		return actionInfo;
	}

	protected void initialize()
	{
		initialize(actionInfo.getTask(), actionInfo.getParameters());
	}

	protected void saveChanges()
	{
		super.saveChanges();
		actionInfo.setTask(getProgram());
		actionInfo.setParameters(getParameters());
	}
}
