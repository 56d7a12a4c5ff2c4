package com.hp.ifc.ev.uir;

import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.IAppEntity;

/**
 * UI rule action "Dynamic forms by relations": the form reached from the item
 * along the source attribute path of the action (its id or name) is shown as
 * the subform of the data form the rule fires on.
 */
final class AppExecuteDynamicFormByRelations
{
	private static final String _context = "UIRuleManager:DynamicFormByRelations"; //$NON-NLS-1$

	private AppExecuteDynamicFormByRelations()
	{
	}

	/**
	 * @param logging      log the action with the rule
	 * @param action       the action
	 * @param rulename     the name of the rule, for the log
	 * @param extraContext the data form of the item
	 */
	static void execute(boolean logging, AppDynamicFormsByRelationsInfo action, String rulename, Object extraContext)
	{
		IAppEntity entity = action.getParamEntity();
		if (logging)
			AppLog.log(_context, "Rule:" + rulename); //$NON-NLS-1$
		if (entity == null || action.getPath() == null || !(extraContext instanceof AppDataForm))
			return;
		Object reached = entity.getValue(action.getPath().getSourceAttribute());
		AppFormInfo form = reached instanceof AppOID ? AppForms.getFormInfo((AppOID) reached)
				: reached instanceof String ? AppForms.getFormInfo((String) reached) : null;
		if (form != null)
			((AppDataForm) extraContext).applySubform(form.toString(), form);
	}
}
