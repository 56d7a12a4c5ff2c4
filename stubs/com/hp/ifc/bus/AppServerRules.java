/*
 * Stands in for the rule service of the Service Desk application server, which is not part of
 * this source: after a save it runs the database rules of the items inserted or updated, with
 * the backend rule code of this source (AppEvaluateCondition, AppExecuteDataUpdate,
 * AppExecuteSendEmail).
 */
package com.hp.ifc.bus;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.ev.rules.AppExecuteDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteSendEmail;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleEmailInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/**
 * A database rule runs for an item of its entity saved with one of its
 * event types (0 insert, 1 update) when it is not blocked and its condition
 * holds; then its enabled data update and e-mail actions run, in their
 * order. The saves the actions make run no rules again.
 */
final class AppServerRules
{
	private static final ThreadLocal running = new ThreadLocal();

	private AppServerRules()
	{
	}

	/**
	 * @param saved Object[] { entity id, item id, Integer event type } of
	 *              the items saved
	 */
	static void run(AppSession session, Vector saved)
	{
		if (saved.isEmpty() || running.get() != null)
			return;
		running.set(Boolean.TRUE);
		try
		{
			AppDBRuleInfo[] rules = (AppDBRuleInfo[]) AppSrvRepository.loadDBRules().values().toArray(new AppDBRuleInfo[0]);
			AppArrays.sort((IAppComparable[]) rules);
			for (int i = 0; i < saved.size(); i++)
			{
				Object[] item = (Object[]) saved.elementAt(i);
				for (int r = 0; r < rules.length; r++)
				{
					if (!rules[r].getBlocked() && item[0].equals(rules[r].getEntityID()) && rules[r].hasEventType(((Integer) item[2]).intValue()))
						run(session, rules[r], (AppOID) item[0], (AppOID) item[1]);
				}
			}
		}
		finally
		{
			running.set(null);
		}
	}

	private static void run(AppSession session, AppDBRuleInfo rule, AppOID entityID, AppOID id)
	{
		try
		{
			IAppEntity entity = session.getEntityHome(entityID.longValue()).open(id, rule.getAttributeSelection());
			if (!AppEvaluateCondition.evaluate(rule.getExpression(), entity, rule.getName(), false, false))
				return;
			Object[] actions = rule.getSortedActions();
			for (int i = 0; i < actions.length; i++)
			{
				if (!(actions[i] instanceof AppAbstractRuleActionInfo) || !((AppAbstractRuleActionInfo) actions[i]).isEnabled())
					continue;
				if (actions[i] instanceof AppRuleDataUpdatesInfo)
					AppExecuteDataUpdate.execute(false, entity, (AppRuleDataUpdatesInfo) actions[i], 0, 0, rule.getName(), true, session);
				else if (actions[i] instanceof AppRuleEmailInfo)
					AppExecuteSendEmail.execute(false, entity, (AppRuleEmailInfo) actions[i], rule.getName());
			}
		}
		catch (RuntimeException e)
		{
			AppLog.log("RuleManager", e); //$NON-NLS-1$
		}
	}
}
