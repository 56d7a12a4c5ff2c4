/*
 * Static helpers that drive the rule wizard and persist UI rule records through the current
 * AppUIManager session, writing an AppAudit entry for each field delta. addRule, copyRule and
 * modifyRule each build a baseline copy of a rule, let the user or the code produce the new state,
 * and compare the two with getDeltas to get the audit lines. saveRule and removeRule log and
 * display their own failures instead of throwing. getNewSortOrder builds a seven-digit sort key
 * from the entity OID and a list index, and the three record-building methods use it.
 */
package com.hp.ifc.ui.cpl.rules.uirule;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppAudit;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Provides methods to call up the UI for managing AppUIRuleInfo records,
 * and methods for publicly accessing the operations the user can do on
 * them.
 */
public class AppUIRuleManagerDialog
{
   public static final String     REVISION  = "$Revision: 8 $";

   /**
    * Saves an AppUIRuleInfo record.
    */
   public static void saveRule(AppUIRuleInfo rule)
   {
      // Any Throwable is logged and shown in a dialog, so callers get no signal that the save
      // failed.
      try
      {
         AppUIRules.saveRule(AppUIManager.getSession(), rule);
      }
      catch (Throwable t)
      {
         AppLog.log("AppUIRuleManagerWizard", t);
         AppMessageBox.showError(rule.toString(), t);
      }
   }
   /**
    * Saves AppUIRuleInfo records.
    */
   public static void saveRules(AppUIRuleInfo[] rules)
   {
      try
      {
         // The whole array goes to the session in one call, and the error dialog lists every rule
         // in it.
         AppUIRules.saveRules(AppUIManager.getSession(), rules);
      }
      catch (Throwable t)
      {
         AppLog.log("AppUIRuleManagerWizard", t);
         AppMessageBox.showError(Arrays.toString(rules), t);
      }
   }
   /**
    * Removes an AppUIRuleInfo record.
    */
   public static void removeRule(AppUIRuleInfo rule)
   {
      try
      {
         AppUIRules.removeRule(AppUIManager.getSession(), rule);
         // The audit entry is inside the try block, so it is written only after removeRule returns
         // without throwing.
         AppAudit.audit(AppUIManager.getSession(), new AppOID(281481206431748L), rule.getID(), AppAudit.DELETED, AppDictionary.getInstance().getLabelText(281481308405948L) + " with name '" + rule.getName() + "' " + AppAudit.getActionText(AppAudit.DELETED));
      }
      catch (Throwable t)
      {
         AppLog.log("AppUIRuleManagerWizard", t);
         AppMessageBox.showError(rule.toString(), t);
      }
   }
   /**
    * Method to retrieve the localized label text of this manager.
    */
   public String getText()
   {
      // This is an instance method, unlike the other members, and it only looks up a localized
      // label by its numeric ID.
      return AppUIManager.getLabelText(244514824L);
   }
   /**
    * Method to add an AppUIRuleInfo record via the wizard.
    *
    * @param parent AppEntityInfo object representing the entity the new
    *               rule is defined on.
    */
   public static AppUIRuleInfo addRule(AppEntityInfo parent, int currIndex, int[] usedOrder)
   {      
      AppUIRuleWizard wiz = new AppUIRuleWizard(parent);
      AppUIRuleInfo newRule = null;
      Object audit = null;
      // A serialization round trip gives a deep copy of the wizard's starting rule before the
      // dialog opens, so later edits cannot change this baseline for getDeltas.
      AppUIRuleInfo auditedRule = (AppUIRuleInfo) AppUtilities.serializedStringToObject(AppUtilities.objectToSerializedString(wiz.getRuleInfo()));
      auditedRule.setEventTypes(new Vector<>());
      AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), wiz);
      // Any close code other than CANCEL counts as acceptance; on cancel nothing is saved or
      // audited and null is returned.
      if (dlg.open() != Window.CANCEL)
      {
         newRule = wiz.getRuleInfo();
         // The new rule goes one slot after currIndex, and usedOrder is passed so the key is moved
         // past values already taken.
         int sortOrder = getNewSortOrder(parent.getID(), currIndex + 1, usedOrder);
         newRule.setSortOrder(sortOrder);
         // saveRule handles its own errors, so control always reaches the audit loop after it.
         saveRule(newRule);
         Vector deltas = newRule.getDeltas(auditedRule, AppUIManager.getSession());
         for (int i = 0; i < deltas.size(); i++)
         {
            AppAbstractInfo.Delta delta = (AppAbstractInfo.Delta) deltas.elementAt(i);
            AppAudit.audit(AppUIManager.getSession(), new AppOID(281481206431748L), newRule.getID(), AppAudit.CREATED, "Field '" + delta.getFieldName() + "' of '" + AppDictionary.getInstance().getLabelText(281481308405948L) + "' with name '" + newRule.getName() + "' set to '" + delta.getFromValue() + "'.");
         }
      }
      return newRule;
   }

   /**
    * Copies a record fully so that it can be saved by the calling UI.
    */
   public static AppUIRuleInfo copyRule(AppUIRuleInfo toCopy, int currRule)
   {
      // Each action is cloned and given a fresh OID, so the copy shares no action records with the
      // original.
      IAppActionInfo[] origActions = toCopy.getActions();
      IAppActionInfo[] actions = (origActions == null ? null : new IAppActionInfo[origActions.length]);
      if (origActions != null)
      {
         for (int i = 0; i < origActions.length; i++)
         {
            try
            {
               actions[i] = (IAppActionInfo)((AppAbstractRuleActionInfo)origActions[i]).clone();
               // An action of type 12 stops the copy: a critical message is shown and null is
               // returned, with nothing built or audited.
               if (actions[i].getType() == 12)
               {
                  AppDictionary dictMgr = AppDictionary.getInstance();
                  String header = dictMgr.getLabelText(281481141747904L);
                  String data = dictMgr.getLabelText(281478295519309L);
                  AppMessageBox.showMessage(header, dictMgr.getMessageText(281476954587253L, new String[] { header, data }), AppMessageBox.Type.OK, AppMessageBox.Severity.CRITICAL);
                  return null;
               }
            }
            catch (CloneNotSupportedException e)
            {
            }
            actions[i].setID(AppOIDFactory.create());
         }
      }
      // Every field except actions and sort order is taken from the source. The sort key is
      // computed for currRule + 1 with null usedOrder, so collisions are not checked.
      AppUIRuleInfo newRule = new AppUIRuleInfo(toCopy.getName(), toCopy.getEntityID(), toCopy.getExpression(), actions, toCopy.getActionRefs(), toCopy.getCategory(), toCopy.getBlocked(), getNewSortOrder(toCopy.getEntityID(), currRule + 1, null), toCopy.getEventTypes());
      
      // Audit the create of this record
      Object audit = null;
      // The baseline is an empty rule with empty event types and an empty name, so the deltas
      // describe every field the copy sets.
      AppUIRuleInfo auditedRule = (AppUIRuleInfo) AppUtilities.serializedStringToObject(AppUtilities.objectToSerializedString(new AppUIRuleInfo()));
      auditedRule.setEventTypes(new Vector<>());
      auditedRule.setName("");
      Vector deltas = newRule.getDeltas(auditedRule, AppUIManager.getSession());
      for (int i = 0; i < deltas.size(); i++)
      {
         AppAbstractInfo.Delta delta = (AppAbstractInfo.Delta) deltas.elementAt(i);
         // These audit entries are written before the record is saved, since saving is left to the
         // caller. The name in the message carries an extra label prefix.
         AppAudit.audit(AppUIManager.getSession(), new AppOID(281481206431748L), newRule.getID(), AppAudit.CREATED, "Field '" + delta.getFieldName() + "' of '" + AppDictionary.getInstance().getLabelText(281481308405948L) + "' with name '" + AppUIManager.getLabelText(281478665404417L)+ " " + newRule.getName() + "' set to '" + delta.getFromValue() + "'.");
      }
      return newRule;
   }

   /**
    * Allows modification of the AppUIRuleInfo object via the wizard.
    *
    * @param origRule AppUIRuleInfo object to be modified.
    */
   public static AppUIRuleInfo modifyRule(AppUIRuleInfo origRule, int currRule)
   {
      Object audit = null;
      // The serialized deep copy is the fallback. If clone succeeds it replaces this copy, and if
      // clone throws the serialized copy is kept.
      AppUIRuleInfo auditRule = (AppUIRuleInfo) AppUtilities.serializedStringToObject(AppUtilities.objectToSerializedString(origRule));
      
      try
      {
         auditRule = (AppUIRuleInfo) origRule.clone();
      }
      catch (CloneNotSupportedException e)
      {
      }
      
      // The wizard edits the copy, not origRule, so origRule still holds the old state when the
      // deltas are computed below.
      AppUIRuleWizard wiz = new AppUIRuleWizard(auditRule);
      AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), wiz);
      int rc = dlg.open();
      AppUIRuleInfo result = null;
      if (rc != Window.CANCEL)
      {
         // Deltas are taken after the dialog closes and before saving, comparing the untouched
         // original with the edited copy.
         Vector deltas = origRule.getDeltas(auditRule, AppUIManager.getSession());
         result = wiz.getRuleInfo();
         // Unlike addRule, the index is used as given with no +1 and no usedOrder check. The key
         // is only replaced when it differs from the current one.
         int sortOrder = getNewSortOrder(result.getEntityID(), currRule, null);
         if (result.getSortOrder() != sortOrder)
         {
            result.setSortOrder(sortOrder);
         }
         audit = auditRule;
         saveRule(result);
         for (int i = 0; i < deltas.size(); i++)
         {
            AppAbstractInfo.Delta delta = (AppAbstractInfo.Delta) deltas.elementAt(i);
            AppAudit.audit(AppUIManager.getSession(), new AppOID(281481206431748L), ((AppUIRuleInfo) audit).getID(), AppAudit.MODIFIED, "Field '" + delta.getFieldName() + "' of '" + AppDictionary.getInstance().getLabelText(281481308405948L) + "' with name '" + ((AppUIRuleInfo) audit).getName() + "' changed from '" + delta.getFromValue() + "' to '" + delta.getToValue() + "'.");
         }
      }
      return result;
   }

   /**
    * Get a new sort order value for a new AppUIRuleInfo record, given an
    * index and the entity OID it is defined on
    *
    * @param entOid The OID of the AppEntityInfo that the rule is defined on.
    * @param index  New index position of the rule in the list
    * @param usedOrder Array with all the used sort order values
    */
   public static int getNewSortOrder(AppOID entOid, int index, int[] usedOrder)
   {
      // The key is the last four characters of the OID text followed by the index padded to three
      // digits. For an OID ending in "1234" and index 5 this gives "1234" + "005" = 1234005. The
      // OID text must be at least four characters long and all-digit in those positions, or
      // substring or parsing throws. Indexes of 1000 or more keep only their last three digits, so
      // 1005 also gives "005".
      String value = entOid.toString();
      value = value.substring(value.length() - 4);
      String toAdd = "00" + new Integer(index).toString();
      toAdd = toAdd.substring(toAdd.length() - 3);
      // At most seven digits, so the value always fits in an int. Leading zeros in the OID part
      // drop out, for example "0012005" becomes 12005.
      int newSortOrder = new Integer(value + toAdd);
      if (usedOrder != null) // if null, ignore this check
      {
         boolean matches = false;
         for (int i = 0; i < usedOrder.length; i++)
         {
            if (newSortOrder == usedOrder[i])
            {
               matches = true;
               break;
            }
         }
         int loopCount = 0;
         int maxTries = 100;  // limit on attempts to find an unused sort order
         // On a collision the key is raised by one and the whole array is scanned again. The
         // search stops after at most 100 increments, so 1234005 with 1234005 and 1234006 taken
         // ends at 1234007.
         while (matches && loopCount < maxTries)
         {
            loopCount++;
            newSortOrder++;
            matches = false;
            for (int i = 0; i < usedOrder.length; i++)
            {
               if (newSortOrder == usedOrder[i])
               {
                  matches = true;
                  break;
               }
            }
         }
      }
      return newSortOrder;
   }
}
