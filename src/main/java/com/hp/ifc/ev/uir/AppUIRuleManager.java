/*
 * Decides which UI rules apply when an entity event fires and runs their actions. checkForRules
 * fetches the rules that match the entity, action type and attribute OIDs. It first undoes the
 * limit-field-value actions of every unblocked rule, then evaluates each rule's condition and, for
 * a true one, runs its actions in sorted order through runActions, which hands each one to one of
 * two runAction overloads. A per-thread stop flag raised by a notification action halts the rest
 * of that rule and all later rules. Static fields record the entity, lock ID and rule of the last
 * rule that fired, and emptyLastFiredUIRule clears them; getAttributesUIRules separately scans all
 * rules for attribute OIDs.
 */
package com.hp.ifc.ev.uir;

import com.hp.ifc.ev.rules.AppEvaluateCondition;
import com.hp.ifc.ev.rules.AppExecuteCmdLine;
import com.hp.ifc.ev.rules.AppExecuteDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteExternalDataUpdate;
import com.hp.ifc.ev.rules.AppExecuteLimitFieldValue;
import com.hp.ifc.ev.rules.AppExecuteLimitFieldValueByRelations;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppDynamicFormsByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleCmdExecInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitRangeByRelationsInfo;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cmd.ActionsUserNotificationMessage;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;

import java.util.Hashtable;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Identifies if it's the time to run a rule (in response to triggered event) and run the rule actions
 */
public final class AppUIRuleManager {

    /**
     * <b>Value</b>: "UIRuleManager"
     */
    private final static String _context = "UIRuleManager";

    /**
     * <b>Value</b>: "RuleManager Error:Command Line"
     */
    private static final String _contextError = "RuleManager Error:Command Line";

    /**
     * Lock ID of the entity seen by the most recent firing rule. It is only updated when the
     * entity is an AppEntity; otherwise the previous value stays and is copied into
     * lastRuleEntityLockID.
     */
    private static int currentEntityLockID = 0;
    /**
     * Read once when the class loads. It is passed as the debug argument to every executor and
     * also gates the command-line logging in executeCmd.
     */
    private static final boolean debug = AppGeneralSettings.getValueAsBoolean(281478920012239L);
    /**
     * Together with lastRuleEntityLockID and lastRuleOID, this records the last rule that fired.
     * All three are set in checkForRules just before that rule's actions run and are reset by
     * emptyLastFiredUIRule.
     */
    private static AppOID lastRuleEntityID = null;

    private static int lastRuleEntityLockID = 0;
    private static AppOID lastRuleOID = null;

    /**
     * Keyed by thread, so a stop raised during one thread's rule run does not stop another
     * thread's. The presence of a key, not its value, acts as the flag.
     */
    private static Hashtable stopSubsequentActionFlagHt = new Hashtable();

    public static final String REVISION = "$Revision: 33 $";
    
    /**
     * Called by runAction when a notification action returns false; runActions checks for it after
     * each action.
     */
    public static void setStopSubsequentActionFlag() {
    	stopSubsequentActionFlagHt.put(Thread.currentThread(), Boolean.TRUE);
    }
    
    /**
     * Returns null when the current thread has no pending stop; any non-null result means stop.
     */
    public static Object getStopSubsequentActionFlag() {
    	return stopSubsequentActionFlagHt.get(Thread.currentThread());
    }
    
    /**
     * Must be called once the stop is handled, or the next rule run on the same thread would stop
     * after its first action.
     */
    public static void removeStopSubsequentActionFlag() {
    	stopSubsequentActionFlagHt.remove(Thread.currentThread());
    }
    
    /**
     * Method checkForRules.
     * @param entity
     * @param actionType
     * @param oids
     * @return boolean
     */
    public static boolean checkForRules(IAppEntity entity, int actionType, AppOID[] oids) {
        // Passes a null context to the lookup and a null extra context to the actions.
        return checkForRules(entity, actionType, oids, null);
    }

    /**
     * Method checkForRules.
     * @param entity
     * @param actionType
     * @param oids
     * @param context
     * @return boolean
     */
    public static boolean checkForRules(IAppEntity entity, int actionType, AppOID[] oids, Object context) {
        return checkForRules(entity, actionType, oids, context, null);
    }

    /**
     * Method checkForRules.
     * @param entity
     * @param actionType
     * @param oids
     * @param context
     * @param extraContext
     * @return boolean
     */
    public static boolean checkForRules(IAppEntity entity, int actionType, AppOID[] oids, Object context, Object extraContext) {

        // A null entity skips all rule processing and reports true, so the caller carries on.
        if (entity != null) {
            // Entities whose info is not master get no UI rules; returning true tells the caller
            // nothing stopped it.
            if (!entity.getEntityInfo().isMaster()) {
                return true;
            }

            try {

                // Ask for rules that fulfil entity, event and attribute
                AppUIRuleInfo[] infos = AppUIRules.getInfosForEntityAndAction(entity.getEntityInfo().getID(),
                                                                              actionType, oids, context);

                // A null result means no rule matched, so the method falls through to return true.
                if (infos != null) {

                    //we loop this separately so that undo actions get run before other actions
                    for (int j = 0; j < infos.length; ++j) {
                        AppUIRuleInfo info = infos[j];

                        if (info != null && !info.getBlocked()) {
                            IAppActionInfo[] actions = info.getActions();
                            AppRuleActionRefInfo[] actionRefInfos = info.getActionRefs();

                            // Rules with neither direct actions nor action references are neither
                            // undone nor evaluated.
                            if (actions.length > 0 || actionRefInfos.length > 0) {
                                if (AppCompilerDirectives.DEBUG) {
                                    AppDebug.println("UIRuleManagerUndo Rule: \"" + info.getName() + "\" " +
                                                     info.getConditionsString(entity.getSession()));
                                }
                                // The undo pass runs for every matched rule before any condition
                                // is checked. A limit applied earlier by a rule is therefore
                                // removed even when its condition is now false; the second pass
                                // reapplies it only where the condition holds.
                                undoRunActions(actions, actionRefInfos, entity, info);
                            }
                        }
                    }

                    // Loop on all the rules
                    for (int j = 0; j < infos.length; ++j) {
                        AppUIRuleInfo info = infos[j];

                        if (info != null && !info.getBlocked()) {

                            IAppActionInfo[] actions = info.getActions();
                            AppRuleActionRefInfo[] actionRefInfos = info.getActionRefs();

                            if (actions.length > 0 || actionRefInfos.length > 0) {

                                if (AppCompilerDirectives.DEBUG) {
                                    AppDebug.println("UIRuleManager Evaluate Rule: \"" + info.getName() + "\" " +
                                                     info.getConditionsString(entity.getSession()));
                                }

                                // Only a true result runs the rule's actions; a false one just
                                // moves on to the next rule.
                                if (AppEvaluateCondition.evaluate(info.getExpression(), entity, info.getName(),
                                                                  true, debug)) {

                                    if (AppCompilerDirectives.DEBUG) {
                                        AppDebug.println("UIRuleManager Rule \"" + info.getName() + "\" was valid");
                                    }

                                    // The last-fired record is written before the actions run, so
                                    // code reached from those actions already sees this rule as
                                    // the last one fired.
                                    if (entity instanceof AppEntity) {
                                        currentEntityLockID = ((AppEntity) entity).getLockID();
                                    }
                                    lastRuleEntityID = entity.getID();

                                    lastRuleEntityLockID = currentEntityLockID;

                                    lastRuleOID = info.getID();

                                    // We need to run all the actions of a certain rule before moving to the next rule
                                    // if runActions return false then no further rules are run.
                                    if (!runActions(actions,
                                                              actionRefInfos,
                                                              entity, info,
                                                              extraContext)) {
                                        // runActions returns false only when the stop flag was
                                        // raised, so the remaining rules in the array are skipped
                                        // and the caller is told to stop.
                                        return false;
                                    }
                                } else {
                                    if (AppCompilerDirectives.DEBUG && AppCompilerDirectives.DEBUG) {
                                        AppDebug.println("UIRuleManager Rule \"" + info.getName() + "\" was false");
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Throwable t) {
            	// A failure in lookup, evaluation or an action is logged and shown to the user.
            	// Rules after the failing one are not run in this call, but true is returned so
            	// the caller is not blocked.
            	AppLog.log(_context, t);
                AppMessageBox.showError(t);
                
                // We return true to go on with uirules checking
                return true;
            }
        }

        return true;

    }

    /**
     * Method emptyLastFiredUIRule.
     * @param ruleEntityHighestID AppOID
     */
    public static void emptyLastFiredUIRule(AppOID ruleEntityHighestID) {
        // Resets the record only when the given OID matches the recorded entity. For example, if
        // the last rule fired on entity X and X is passed, all three fields are reset; passing Y
        // leaves them as they are.
        if (AppOID.equals(ruleEntityHighestID, lastRuleEntityID)) {
            lastRuleEntityID = null;
            lastRuleOID = null;
            lastRuleEntityLockID = 0;
        }
    }

    /**
     * Builds a selection of attribute OIDs from the unblocked rules bound to the given entity OID.
     * It looks only at data update actions (type 7) whose value-from-field function has iValue 21.
     */
    public static AppAttributeSelection getAttributesUIRules(AppOID appOID) {
        //Get UIRules
        AppAttributeSelection attributeSelection = new AppAttributeSelection();
        
        AppUIRuleInfo[] rules = AppUIRules.getRules();

        if (null != rules) {
            // Sorting a clone leaves the array returned by AppUIRules in its own order.
            AppUIRuleInfo[] clonedRules = rules.clone();

            // sort a copy of the rules
            AppArrays.sort((IAppComparable[]) clonedRules);


            for (int j = 0; j < clonedRules.length; ++j) {
                AppUIRuleInfo info = clonedRules[j];

                if (info != null && !info.getBlocked() && info.getEntityID().equals(appOID)) {
                    // Gets all the actions of the rule
                    IAppActionInfo[] actions = info.getActions();

                    if (null != actions && 0 < actions.length) {
                        for (int k = 0; k < actions.length; k++) {
                            // Data update actions
                            if (actions[k].getType() == 7) {
                                // The cast relies on type 7 being the same data update type that
                                // runAction hands to AppExecuteDataUpdate.
                                AppRuleUpdateDataInfo[] datas = ((AppRuleDataUpdatesInfo) actions[k]).getUpdateDataInfos();
                                for (int l = 0; l < datas.length; l++) {
                                    AppRuleUpdateDataInfo appRuleDataUpdateInfo = datas[l];
                                    // Each link of the chain is checked for null before iValue is
                                    // read, so update entries without a value-from-field function
                                    // are skipped rather than throwing.
                                    if (null != appRuleDataUpdateInfo.getValueFromField() && null != appRuleDataUpdateInfo.getValueFromField().getFunctionInfo() && null != appRuleDataUpdateInfo.getValueFromField().getFunctionInfo().getFunction() &&
                                        appRuleDataUpdateInfo.getValueFromField().getFunctionInfo().getFunction().iValue == 21) {
                                        AppOID[] oids = appRuleDataUpdateInfo.getAttribute();
                                        for (int m = 0; m < oids.length; m++) {
                                            attributeSelection.putValueIfNotExists(oids);
                                        }
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }
        return attributeSelection;
    }

    /**
     * Runs one direct action of a rule. A disabled action is skipped and counts as success. It
     * returns false only for a notification action (type 10) whose execution returned false, after
     * raising the stop flag; unlisted types fall through to true.
     */
    private static boolean runAction(IAppActionInfo actionInfo,
                                     IAppEntity entity,
                                     AppUIRuleInfo info, Object extraContext) {

        if (((AppAbstractRuleActionInfo) actionInfo).isEnabled()) {
            // The entity is stored on the action before dispatch, so executors that read it back,
            // such as executeCmd through getParamEntity, act on this event's entity.
            actionInfo.setParamEntity(entity);

            String name = info.getName();

            switch (actionInfo.getType()) {

            // External data update
            case 3:
                // Passes the session held by AppUIManager and the rule ID as a long, along with
                // the entity.
                AppExecuteExternalDataUpdate.execute(debug, (AppRuleExternalUpdateInfo) actionInfo,
                                         info.getID().longValue(), name,
                                         AppUIManager.getSession(), entity, false);
                break;
            // Command line
            case 6: {
                executeCmd((AppRuleCmdExecInfo) actionInfo, name, extraContext);
            }
            break;

            // Data Update
            case 7:
                AppExecuteDataUpdate.execute(debug, (AppRuleDataUpdatesInfo) actionInfo,
                                             info.getID().longValue(), name, false);
                break;

            // Limit field values
            case 8:
                AppExecuteLimitFieldValue.execute(debug, (AppRuleLimitedRangesInfo) actionInfo, name);
                break;

            case 10: {

                // Show/Abort
                if (!ActionsUserNotificationMessage.execute(debug, (AppRuleNotificationActionInfo) actionInfo,
                                                name)) {
                    // Set the flag - this stops subsequent actions and rules from running
                    setStopSubsequentActionFlag();
                    return false;
                }
            }
            break;

            case 11: {

                // Limit field values by relations
                AppExecuteLimitFieldValueByRelations.execute(debug, (AppRuleLimitRangeByRelationsInfo) actionInfo,
                                                 name);
            }
            break;

            // Dynamic forms by relations
            case 12:
                // Dynamic forms run only when the rule's checkConditionIsAnything holds; otherwise
                // the action is silently skipped and still counts as success.
                if (info.checkConditionIsAnything()) {
                    AppExecuteDynamicFormByRelations.execute(debug, (AppDynamicFormsByRelationsInfo) actionInfo,
                                                 name, extraContext);
                }
                break;
            }
        }
        return true;
    }

    /**
     * Method executeCmd.
     * @param ai
     * @param ruleName
     * @param extraContext
     */
    private static void executeCmd(AppRuleCmdExecInfo ai, String ruleName, Object extraContext) {
        // The outer try covers building and parsing the command line; the inner one covers
        // starting the process. Neither failure reaches the error dialog in checkForRules; both
        // are only logged.
        try {
            if (debug && ai != null) {
                AppLog.log(_context, "Rule:" + ruleName + ", " + ai.toStringEx());
            }

            IAppEntity thisEntity = ai.getParamEntity();
            // getCommandLine builds the command text from the entity and the action, and parse
            // splits it into the argument array handed to exec. A null array means nothing is
            // started.
            String[] cmdStr = AppExecuteCmdLine.parse(AppExecuteCmdLine.getCommandLine(thisEntity, ai));
            if (debug && cmdStr != null) {
                AppLog.log(_context, "Rule:" + ruleName + ", command: " +
                           AppUtilities.toString(cmdStr));
            }
            try {
                if (cmdStr != null) {
                    // The process is started and not waited for; its output and exit code are not
                    // read here.
                    Runtime.getRuntime().exec(cmdStr);
                }
            } catch (Throwable t1) {
                AppLog.log(_contextError, "Rule:" + ruleName + " " +
                           ai.toStringEx());
                AppLog.log(_contextError, "Error executing commandline " + AppUtilities.toString(cmdStr) + " : " + t1);
            }
        } catch (Throwable t) {
            AppLog.log(_contextError, t);
            AppLog.log(_contextError, "Rule:" + ruleName + " " +
                       ai.toStringEx());
        }
    }

    /**
     * Runs one referenced action, but only one whose type is 1, 2 or 5; other types and blocked
     * references are ignored. It always returns true, so a reference never stops the rule by its
     * return value.
     */
    private static boolean runAction(AppRuleActionRefInfo actionRef,
                                     IAppEntity currentEntity,
                                     AppUIRuleInfo info, Object control) {
        if (actionRef!= null && !actionRef.getBlocked()) {
            IAppActionInfo actionInfo = actionRef.getActionInfo();

            if (actionInfo != null &&
                (actionInfo.getType() == 1 ||
                 actionInfo.getType() == 2 ||
                 actionInfo.getType() == 5)) {
                actionInfo.setParamEntity(currentEntity);

                // Without a control, use the current form of the active shell
                if (control == null) {
                    // Needs an SWT display on the current thread with an active shell. The form
                    // stored on that shell under "sd.form.current" becomes the parent control.
                    control = Display.getCurrent().getActiveShell().getData("sd.form.current");
                }

                // For actions with the "Workorder" icon shown from a data form, the parent control
                // becomes the enclosing form whose entity is the rule's entity.
                if (actionInfo.getIconName().equals("Workorder") &&
                    control instanceof AppDataForm) {
                    AppDataForm form = (AppDataForm) control;
                    control = checkCurrentForm(form, form.getEntity(),
                                               currentEntity);
                }

                actionInfo.setParamParentControl(control);

                boolean okToContinue = true;
                
                // Show warning
                if (actionRef.showWarning()) {
                    // Asks the user to confirm. Answering no only skips this command and does not
                    // stop the rule.
                    okToContinue = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), 
                                                           AppUIManager.getLabelText(281481141747904L), 
                                                           AppMsg.translate(281484172853549L, 
                                                                            null, 
                                                                            null, 
                                                                            actionInfo.toStringEx()));
                }
                                                
                if (okToContinue) {
                    actionInfo.getCommand().execute(actionInfo);
                }
            }
        }

        return true;
    }

    private static boolean runActions(IAppActionInfo[] actions,
                                     AppRuleActionRefInfo[] actionRefInfos,                                     
                                     IAppEntity currentEntity,
                                     AppUIRuleInfo info,                                     
                                     Object control) {
    	
    	// Sort actions to run them in correct order
    	Object[] sortedActions = AppUIRuleInfo.sortActions(info);
    	
    	for (int i = 0; i < sortedActions.length; i++) {
    		if (sortedActions[i] instanceof IAppActionInfo) {
    			// A stop is detected through the per-thread flag checked below, not through this
    			// call's result.
    			runAction((IAppActionInfo)sortedActions[i], currentEntity, info, control);
    		}
    		else if (sortedActions[i] instanceof AppRuleActionRefInfo) {
    			runAction((AppRuleActionRefInfo)sortedActions[i], currentEntity, info, control);
    		}

    		// Check if subsequent running of actions has to be stopped
    		if (getStopSubsequentActionFlag() != null) {
    			// Remove flag
    			removeStopSubsequentActionFlag();
    			
    			// Stop running subsequent actions
    			return false;
    		}
    	}

    	return true;
    }

    /**
     * Walks up the parents of the form until it finds one whose entity has the same ID as the
     * target. If the chain reaches a parent that is not an AppDataForm, the starting form is
     * returned. For example, with form F1 on entity A inside F2 on entity B: target B gives F2,
     * target C gives F1.
     */
    private static Object checkCurrentForm(AppDataForm form, IAppEntity formEntity,
                                           IAppEntity entity) {
        IAppEntity currentEntity = formEntity;
        AppDataForm currentForm = form;

        while (!compareEntity(currentEntity, entity)) {
            if (!(currentForm.getParentOfForm() instanceof AppDataForm)) {
                return form;
            }
            currentForm = (AppDataForm) currentForm.getParentOfForm();
            currentEntity = currentForm.getEntity();
        }

        return currentForm;
    }

    /**
     * Entities are equal only when both are non-null and their IDs have the same long value. Two
     * nulls are not equal, so a form without an entity never ends the walk in checkCurrentForm.
     */
    private static boolean compareEntity(IAppEntity a, IAppEntity b) {
        if (a != null && b != null) {
            if (a.getID().longValue() == b.getID().longValue()) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /*
     * Only one action type is considered for undo: Limit Field Value (8)
     */
    private static void undoRunActions(IAppActionInfo[] actions,
                                      AppRuleActionRefInfo[] actionRefInfos,
                                      IAppEntity currentEntity,
                                      AppUIRuleInfo info
                                      ) {

        // Action references are not undone here, only direct actions that are enabled.
        for (int i = 0; i < actions.length; i++) {
            IAppActionInfo actionInfo = actions[i];

            if (((AppAbstractRuleActionInfo) actionInfo).isEnabled()) {

                switch (actionInfo.getType()) {
                // Limit field values
                case 8:
                    // The entity is set before undoExecute, as runAction does before execute, so
                    // the undo works on the entity of the current event.
                    actionInfo.setParamEntity(currentEntity);
                    AppExecuteLimitFieldValue.undoExecute((AppRuleLimitedRangesInfo) actionInfo, info.getName());
                    break;
                }
            }
        }
    }

}
