package com.hp.ifc.ui.cpl.rules.dbrule;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionTypeEnum;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.AppCmdExecDialog;
import com.hp.ifc.ui.cpl.rules.AppDataUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppExternalUpdateDialog;
import com.hp.ifc.ui.cpl.rules.AppRuleExpressionDialog;
import com.hp.ifc.ui.cpl.rules.rule.AbstractRuleWizard;
import com.hp.ifc.util.AppUtilities;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

/**
 * The wizard of a database rule: the events (insert, update, delete) of
 * the items of its entity, the conditions and the actions the server runs
 * (external data update, command line, data update of the item or of its
 * related items).
 */
public class AppDBRuleWizard extends AbstractRuleWizard
{
	/** the actions a database rule offers */
	private static final int[] ACTION_TYPES = { 3, 6, 7 };

	private final AppDBRuleInfo dbRuleInfo;

	/**
	 * @param ruleInfo the rule to edit, null for a new rule
	 * @param entityInfo the entity of the rule
	 */
	AppDBRuleWizard(AppDBRuleInfo ruleInfo, AppEntityInfo entityInfo)
	{
		super(281481595191298L, createIfNull(ruleInfo, entityInfo), entityInfo);
		dbRuleInfo = (AppDBRuleInfo) _getRuleInfo();
	}

	private static AppDBRuleInfo createIfNull(AppDBRuleInfo ruleInfo, AppEntityInfo entityInfo)
	{
		if (ruleInfo == null)
		{
			ruleInfo = new AppDBRuleInfo();
			ruleInfo.addEventType(0);
			ruleInfo.setEntityID(entityInfo.getID());
		}
		return ruleInfo;
	}

	public AppDBRuleInfo getRuleInfo()
	{
		return dbRuleInfo;
	}

	protected Image getShellImage()
	{
		return AppUIManager.getImageProvider().getImage("DBRule", 16); //$NON-NLS-1$
	}

	protected com.hp.ifc.ui.cpl.rules.rule.RuleEventTypePage createRuleEventTypePage()
	{
		return new com.hp.ifc.ui.cpl.rules.rule.RuleEventTypePage() {
			public void initialize()
			{
				super.initialize();
				actionEventTypeNames = AppDBRuleInfo.getEventTypeNames();
				actionEventTypeIDs = new int[] { 0, 1, 2 };
				fillRuleEventTypes();
			}
		};
	}

	protected com.hp.ifc.ui.cpl.rules.rule.ConditionsPage createConditionsPage()
	{
		return new com.hp.ifc.ui.cpl.rules.rule.ConditionsPage() {
			protected void preOpenExpressionDialog(AppRuleExpressionDialog dialog)
			{
				// the server tests the saved item: no field triggers the rule
				dialog.setTriggerOnThisFieldVisible(false);
			}
		};
	}

	protected com.hp.ifc.ui.cpl.rules.rule.ActionsPage createActionsPage()
	{
		String[] names = new String[ACTION_TYPES.length];
		for (int i = 0; i < names.length; i++)
			names[i] = AppRuleActionTypeEnum.toString(ACTION_TYPES[i]);
		return new ActionsPage(names, ACTION_TYPES);
	}

	/**
	 * The actions page: opens the dialog of the action type.
	 */
	private final class ActionsPage extends com.hp.ifc.ui.cpl.rules.rule.ActionsPage
	{
		ActionsPage(String[] actionTypeNames, int[] actionTypeIDs)
		{
			super(actionTypeNames, actionTypeIDs, true);
		}

		public boolean validate() throws Throwable
		{
			super.validate();
			setToRuleInfo();
			return true;
		}

		protected Object actionSwitch(int type, Object val)
		{
			AppAbstractRuleActionInfo copy = (val == null) ? null : (AppAbstractRuleActionInfo) AppUtilities.clone(val);
			if (type == -1 && val != null)
				type = ((AppAbstractRuleActionInfo) val).getType();
			switch (type)
			{
				case 3 :
				{
					AppExternalUpdateDialog dialog = new AppExternalUpdateDialog(getShell(), (AppRuleExternalUpdateInfo) copy, _entityInfo);
					return dialog.open() == Window.OK ? dialog.getActionInfo() : null;
				}
				case 6 :
				{
					AppCmdExecDialog dialog = new AppCmdExecDialog(getShell(), (AppRuleCmdExecInfo) copy, _entityInfo, true, false);
					return dialog.open() == Window.OK ? dialog.getRuleCmdExecInfo() : null;
				}
				case 7 :
				{
					AppDataUpdateDialog dialog = new AppDataUpdateDialog(getShell(), (AppRuleDataUpdatesInfo) copy, _entityInfo, true);
					return dialog.open() == Window.OK ? dialog.getDataUpdateInfo() : null;
				}
			}
			return null;
		}
	}
}
