package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The UI rules of an entity renumbered by the rule sort dialog: the new sort orders are saved and read back from the server in the rules' order */
class AppRuleSortDialogTest {

	// the UI rules of configuration items (entity 796000260): sort order "0260" and the place
	static final AppOID CI = new AppOID(796000260L);

	/**
	 * Builds an unsaved UI rule of the configuration items with event type 3 and empty action
	 * arrays, not null ones.
	 */
	private static AppUIRuleInfo rule(String name, int sortOrder) {
		AppUIRuleInfo rule = new AppUIRuleInfo();
		rule.setName(name);
		rule.setEntityID(CI);
		rule.addEventType(3);
		rule.setSortOrder(sortOrder);
		rule.setActions(new IAppActionInfo[0]);
		rule.setActionRefs(new AppRuleActionRefInfo[0]);
		return rule;
	}

	@Test
	void theRulesOfAnEntityAreRenumberedInTheirOrderAndSaved() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		AppUIRuleInfo first = rule("First", 7), second = rule("Second", 42); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			AppDataFormTest.logOnConsole(shell);
			// The second rule is saved first, so the order checked below can come only from the
			// sort orders, not from the order of saving.
			AppUIRuleManagerDialog.saveRule(second);
			AppUIRuleManagerDialog.saveRule(first);

			AppRuleSortDialog dialog = new AppRuleSortDialog(shell, AppRuleSortDialog.TYPE_UIRULE);
			dialog.create();
			// The dialog is only created, never opened; on OK the rules with sort orders 7 and 42
			// become 260001 and 260002.
			dialog.okPressed();
			dialog.close();

			// read again from the server
			AppUIRules.getSingleton().setInfos(null);
			// Together with setInfos(null), this makes the next lookup read the rules from the
			// server and not from the cache.
			AppCacheManager.setAsUnFresh(281481206431748L);
			AppOID[] ids = AppUIRules.getRuleIDsFromAppEntity(CI);
			assertArrayEquals(new AppOID[] { first.getID(), second.getID() }, ids);
			assertEquals(260001, AppUIRules.getRule(ids[0]).getSortOrder());
			assertEquals(260002, AppUIRules.getRule(ids[1]).getSortOrder());
			assertEquals("Second", AppUIRules.getRule(ids[1]).getName()); //$NON-NLS-1$
		} finally {
			// Only rules that the server still has are removed, so a failure before saving does
			// not add a second one here.
			for (AppUIRuleInfo saved : new AppUIRuleInfo[] { first, second })
				if (AppUIRules.getRule(saved.getID()) != null)
					AppUIRuleManagerDialog.removeRule(saved);
			shell.dispose();
		}
	}
}
