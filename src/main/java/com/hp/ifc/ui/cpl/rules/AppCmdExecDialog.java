package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;

import org.eclipse.swt.widgets.Shell;

/**
 * Edits a "Run command line" action: the program and its parameters, in
 * which fields of the item are inserted.
 */
public class AppCmdExecDialog extends AbstractProgramActionDialog
{
	private final AppRuleCmdExecInfo actionInfo;

	/**
	 * @param shell the parent shell
	 * @param info the action to edit, null for a new one
	 * @param entityInfo the entity of the rule
	 * @param withParameters whether the parameters are edited
	 * @param readOnly whether the action is only shown
	 */
	public AppCmdExecDialog(Shell shell, AppRuleCmdExecInfo info, AppEntityInfo entityInfo, boolean withParameters, boolean readOnly)
	{
		super(shell, 281479176192024L, entityInfo, info != null ? info : newAction(new AppRuleCmdExecInfo(null, new AppRuleParameterInfo[0])), 281479176192030L, withParameters);
		actionInfo = (AppRuleCmdExecInfo) ruleActionInfo;
		if (readOnly)
			setOnlyCloseButton();
	}

	public AppRuleCmdExecInfo getRuleCmdExecInfo()
	{
		return actionInfo;
	}

	protected void initialize()
	{
		initialize(actionInfo.getApplication(), actionInfo.getCmdLineParameters());
	}

	protected void saveChanges()
	{
		super.saveChanges();
		actionInfo.setApplication(getProgram());
		actionInfo.setCmdLineParameters(getParameters());
	}
}
