package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;

/**
 * UI rule action "Limit field values": the reference field of the entity of
 * the rule offers only the items of the action. The limit is the dynamic
 * extra where of the entity for the attribute (one criterium: the id of the
 * referred item in the list of items), which the lookup of the field and the
 * template choice of the form apply.
 */
public final class AppExecuteLimitFieldValue
{
    private static final String _context = "UIRuleManager:LimitFieldValue"; //$NON-NLS-1$

    private AppExecuteLimitFieldValue()
    {
    }

    /**
     * Limits the field of the action's entity (getParamEntity) to the items of the action.
     *
     * @param logging  log the action with the rule
     * @param action   the action
     * @param rulename the name of the rule, for the log
     */
    public static void execute(boolean logging, AppRuleLimitedRangesInfo action, String rulename)
    {
        IAppEntity entity = action.getParamEntity();
        if (logging)
            AppLog.log(_context, "Rule:" + rulename + ", " + action.toStringEx()); //$NON-NLS-1$ //$NON-NLS-2$
        if (!(entity instanceof AppEntity) || action.getAttribute() == null)
            return;
        AppOID key = AppObjectModel.getAttributeInfo(action.getAttribute()).getEntityToInfo().getPrimaryKeyID();
        ((AppEntity) entity).setDynamicExtraWhere(action.getAttribute(), new AppWhere(key.longValue(), action.getValues()));
    }

    /**
     * Takes the limit of the action back: the field offers all its items again.
     */
    public static void undoExecute(AppRuleLimitedRangesInfo action, String rulename)
    {
        IAppEntity entity = action.getParamEntity();
        if (entity instanceof AppEntity && action.getAttribute() != null)
            ((AppEntity) entity).setDynamicExtraWhere(action.getAttribute(), null);
    }
}
