package com.hp.ifc.ui.cpl.rules.dbrule;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.AppWizardDialog;
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppAudit;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Provides methods to call up the UI for managing AppDBRuleInfo records,
 * and methods for publicly accessing the operations the user can do on
 * them (the database twin of AppUIRuleManagerDialog).
 */
public class AppDBRuleManagerDialog
{
   /** the audited entity: the database rules */
   private static final AppOID ENTITY = new AppOID(AppDBRules.ENTITY_ID);

   /**
    * Saves an AppDBRuleInfo record.
    */
   public static void saveRule(AppDBRuleInfo rule)
   {
      // Errors are logged and shown to the user but not rethrown, so the caller continues as after
      // a successful save.
      try
      {
         AppDBRules.saveRule(AppUIManager.getSession(), rule);
      }
      catch (Throwable t)
      {
         AppLog.log("AppDBRuleManagerDialog", t); //$NON-NLS-1$
         AppMessageBox.showError(rule.toString(), t);
      }
   }

   /**
    * Removes an AppDBRuleInfo record.
    */
   public static void removeRule(AppDBRuleInfo rule)
   {
      try
      {
         AppDBRules.removeRule(AppUIManager.getSession(), rule);
         // The audit is written only after removeRule returns. A failed remove goes to the catch
         // and leaves no audit entry.
         audit(rule, AppAudit.DELETED, "with name '" + rule.getName() + "' " + AppAudit.getActionText(AppAudit.DELETED)); //$NON-NLS-1$ //$NON-NLS-2$
      }
      catch (Throwable t)
      {
         AppLog.log("AppDBRuleManagerDialog", t); //$NON-NLS-1$
         AppMessageBox.showError(rule.toString(), t);
      }
   }

   /**
    * Adds an AppDBRuleInfo record via the wizard and saves it after the
    * rule at currIndex.
    *
    * @param parent the entity the new rule is defined on
    * @return the saved rule, null when the wizard was cancelled
    */
   public static AppDBRuleInfo addRule(AppEntityInfo parent, int currIndex)
   {
      AppDBRuleWizard wiz = new AppDBRuleWizard(null, parent);
      AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), wiz);
      if (dlg.open() == Window.CANCEL)
         return null;
      AppDBRuleInfo newRule = wiz.getRuleInfo();
      // The new rule takes the slot after the current one; for example, currIndex 2 asks for the
      // sort order of index 3.
      newRule.setSortOrder(getNewSortOrder(parent.getID(), currIndex + 1));
      saveRule(newRule);
      // A fresh AppDBRuleInfo is the before state, so every field that differs from an empty rule
      // is audited as created.
      auditDeltas(newRule, new AppDBRuleInfo(), AppAudit.CREATED);
      return newRule;
   }

   /**
    * Allows modification of a copy of the rule via the wizard and saves it.
    *
    * @return the saved rule, null when the wizard was cancelled
    */
   public static AppDBRuleInfo modifyRule(AppDBRuleInfo origRule, int currRule)
   {
      // The wizard edits the clone; origRule stays unchanged as the before state of the audit.
      AppDBRuleInfo copy = (AppDBRuleInfo) AppUtilities.clone(origRule);
      AppDBRuleWizard wiz = new AppDBRuleWizard(copy, AppObjectModel.getEntityInfo(origRule.getEntityID()));
      AppWizardDialog dlg = new AppWizardDialog(Display.getCurrent().getActiveShell(), wiz);
      if (dlg.open() == Window.CANCEL)
         return null;
      AppDBRuleInfo result = wiz.getRuleInfo();
      // It keeps the rule's own index, while add and copy take the next one.
      result.setSortOrder(getNewSortOrder(result.getEntityID(), currRule));
      saveRule(result);
      auditDeltas(result, origRule, AppAudit.MODIFIED);
      return result;
   }

   /**
    * Copies a rule fully, with new ids for it and its actions, sorted after
    * the rule at currRule, so that the calling UI can save it.
    */
   public static AppDBRuleInfo copyRule(AppDBRuleInfo toCopy, int currRule)
   {
      AppDBRuleInfo newRule = (AppDBRuleInfo) AppUtilities.clone(toCopy);
      // New ids for the rule and each action keep the copy from sharing identity with the
      // original. A null action array is skipped.
      newRule.setNewID();
      IAppActionInfo[] actions = newRule.getActions();
      for (int i = 0; actions != null && i < actions.length; i++)
         actions[i].setID(AppOIDFactory.create());
      newRule.setSortOrder(getNewSortOrder(toCopy.getEntityID(), currRule + 1));
      return newRule;
   }

   /**
    * Get a new sort order value for a rule, given its index and the entity
    * it is defined on (the numbering of the UI rules).
    */
   public static int getNewSortOrder(AppOID entOid, int index)
   {
      return AppUIRuleManagerDialog.getNewSortOrder(entOid, index, null);
   }

   /**
    * This writes one audit entry per delta; with no deltas, nothing is audited.
    */
   private static void auditDeltas(AppDBRuleInfo rule, AppDBRuleInfo before, long action)
   {
      Vector deltas = rule.getDeltas(before, AppUIManager.getSession());
      for (int i = 0; i < deltas.size(); i++)
      {
         AppAbstractInfo.Delta delta = (AppAbstractInfo.Delta) deltas.elementAt(i);
         audit(rule, action, "with name '" + rule.getName() + "': field '" + delta.getFieldName() + "' changed from '" + delta.getToValue() + "' to '" + delta.getFromValue() + "'."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
      }
   }

   private static void audit(AppDBRuleInfo rule, long action, String text)
   {
      // Every entry is prefixed with the label text and a space, then the given text.
      AppAudit.audit(AppUIManager.getSession(), ENTITY, rule.getID(), action, AppUIManager.getLabelText(281481595191298L) + " " + text); //$NON-NLS-1$
   }
}
