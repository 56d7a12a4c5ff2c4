package com.hp.ifc.ui.cpl.rules.uirule;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* A UI rule made in the rule wizard and saved as the rule manager saves it fires when a form of its entity opens */
class AppUIRuleWizardTest {

	// a configuration item: its name and location; the repository's form of configuration items
	static final long CI = 796000260L, NAME = 100081L, LOCATION = 100082L, FORM = 5921L;

	@Test
	void aSavedRuleUpdatesTheFormItRunsOn() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		AppUIRuleInfo rule = null;
		IAppDataWindow window = null;
		try {
			InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName("admin"); //$NON-NLS-1$
			account.setApplPassword("admin"); //$NON-NLS-1$
			// the UI session logs on with the same account as the in-process session
			AppSession session = AppUIManager.getSession(shell, true, account);

			// the rule of the wizard: after opening an existing item, set its location
			AppUIRuleWizard wizard = new AppUIRuleWizard(AppObjectModel.getEntityInfo(CI));
			// the wizard's rule, filled in here as its pages would fill it
			rule = wizard.getRuleInfo();
			rule.setName("Move to floor 9"); //$NON-NLS-1$
			// the event type the wizard starts with is replaced by 3
			rule.removeEventType(0);
			rule.addEventType(3);
			AppRuleUpdateDataInfo update = new AppRuleUpdateDataInfo();
			update.setAttribute(new AppOID[] { new AppOID(LOCATION) });
			update.setValueFromField(new AppValueContainer("Floor 9", null, null, false)); //$NON-NLS-1$
			AppRuleDataUpdatesInfo action = new AppRuleDataUpdatesInfo();
			// the action needs an ID of its own before the rule is saved
			action.setNewID();
			action.setName("Location"); //$NON-NLS-1$
			action.setUpdateDataInfos(new AppRuleUpdateDataInfo[] { update });
			rule.setActions(new IAppActionInfo[] { action });
			// an empty array of action references, not null
			rule.setActionRefs(new AppRuleActionRefInfo[0]);
			rule.validate();
			AppUIRuleManagerDialog.saveRule(rule);

			// the rules as the server keeps them
			AppUIRules.getSingleton().setInfos(null);
			AppCacheManager.setAsUnFresh(281481206431748L);
			assertEquals("Move to floor 9", AppUIRules.getRule(rule.getID()).getName()); //$NON-NLS-1$

			AppAttributeSelection selection = new AppAttributeSelection(NAME);
			selection.putValue(LOCATION);
			IAppEntity item = session.getEntityHome(CI).openNew(selection);
			item.setValue(NAME, "Plotter P-1"); //$NON-NLS-1$
			item.setValue(LOCATION, "Floor 3"); //$NON-NLS-1$
			// saved with Floor 3, so Floor 9 on the form can come only from the rule
			item.saveEdit();

			window = AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(FORM)), item.getID());
			assertTrue(window.open(item.getID(), false));
			// the form shows the rule's value, not the saved one
			assertEquals("Floor 9", ((Text) window.getDataField(new AppOID(LOCATION)).getDelegate()).getText()); //$NON-NLS-1$
		} finally {
			if (window != null)
				window.close();
			// the rule is removed only if it was saved, so the cleanup does not fail where saving
			// did
			if (rule != null && AppUIRules.getRule(rule.getID()) != null)
				AppUIRuleManagerDialog.removeRule(rule);
			shell.dispose();
		}
	}
}
