package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;

/**
 * UI rule action "Limit field values by relations": the target reference field
 * of the entity of the rule offers only the item(s) reached from the entity
 * along the source attribute path of the action.
 */
public final class AppExecuteLimitFieldValueByRelations
{
    private static final String _context = "UIRuleManager:LimitFieldValueByRelations"; //$NON-NLS-1$

    private AppExecuteLimitFieldValueByRelations()
    {
    }

    /**
     * Limits the target field of the action's entity to the items at the end of the path.
     *
     * @param logging  log the action with the rule
     * @param action   the action
     * @param rulename the name of the rule, for the log
     */
    public static void execute(boolean logging, AppRuleLimitRangeByRelationsInfo action, String rulename)
    {
        IAppEntity entity = action.getParamEntity();
        if (logging)
            AppLog.log(_context, "Rule:" + rulename); //$NON-NLS-1$
        if (!(entity instanceof AppEntity) || action.getTargetAttribute() == null || action.getPath() == null)
            return;
        Object reached = entity.getValue(action.getPath().getSourceAttribute());
        AppOID[] items = reached instanceof AppOID[] ? (AppOID[]) reached
                : reached instanceof AppOID ? new AppOID[] { (AppOID) reached } : new AppOID[0];
        AppOID key = AppObjectModel.getAttributeInfo(action.getTargetAttribute()).getEntityToInfo().getPrimaryKeyID();
        ((AppEntity) entity).setDynamicExtraWhere(action.getTargetAttribute(), new AppWhere(key.longValue(), items));
    }
}
