package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.cpl.rules.dbrule.AppDBRuleManagerDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The database rules of an entity as the admin console lists them: name, events and actions per row, in their order; moving one up swaps it with the one before */
class AppDatabaseRuleViewInfoTest {

	static final AppOID CI = new AppOID(796000260L);

	/**
	 * Saves a rule on CI with one action, placed after the rules CI already has.
	 */
	private static AppDBRuleInfo saved(String name, String action) {
		AppDBRuleInfo rule = AppUIRuleViewInfoTest.rule(new AppDBRuleInfo(), name, 1, action);
		// the condition Name is not empty, as the criterium field makes it: no value
		rule.getExpression().setExpressions(new IRuleExpression[] {
				AppRuleConditionInfo.toRuleConditionInfo(new AppConditionInfo(new AppOID[] { new AppOID(100081L) }, 12, null, null), null) });
		// Count + 1 is the next place: with two rules already, the new one is the third.
		rule.setSortOrder(AppDBRuleManagerDialog.getNewSortOrder(CI, AppDBRules.getRuleIDsFromAppEntity(CI).length + 1));
		AppDBRuleManagerDialog.saveRule(rule);
		return rule;
	}

	@Test
	void theRulesOfAnEntityAreListedInTheirOrderAndMoveUp() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		List<AppDBRuleInfo> rules = new ArrayList<>();
		try {
			AppDataFormTest.logOnConsole(shell);
			// Saved in this order, so "Set location" is listed first.
			rules.add(saved("Set location", "Location")); //$NON-NLS-1$ //$NON-NLS-2$
			rules.add(saved("Set name", "Name")); //$NON-NLS-1$ //$NON-NLS-2$

			AppDatabaseRuleViewInfo info = new AppDatabaseRuleViewInfo();
			// Filtering on CI alone lists only its rules.
			info.setFilter(null, CI);
			AppDatabaseRuleViewInfo.DatabaseRuleTableView view = new AppDatabaseRuleViewInfo.DatabaseRuleTableView(shell);
			view.setViewInfo(info);
			view.load();
			assertEquals(List.of("Set location / Update\r\nIf Name is not empty / Data update 'Location'", "Set name / Update\r\nIf Name is not empty / Data update 'Name'"), AppUIRuleViewInfoTest.rows(view, 20L, 1000092L, 2671706115L)); //$NON-NLS-1$ //$NON-NLS-2$

			// The second rule is selected by its ID. Moving it up swaps it with the first, and the
			// rows show the new order without a reload.
			view.moveToID(rules.get(1).getID());
			view.moveUp();
			assertEquals(List.of("Set name / Update\r\nIf Name is not empty / Data update 'Name'", "Set location / Update\r\nIf Name is not empty / Data update 'Location'"), AppUIRuleViewInfoTest.rows(view, 20L, 1000092L, 2671706115L)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Removes only rules still in the repository. A failing run then leaves no rules
			// behind to shift the order of the next one.
			for (AppDBRuleInfo rule : rules)
				if (AppDBRules.getRule(rule.getID()) != null)
					AppDBRuleManagerDialog.removeRule(rule);
			shell.dispose();
		}
	}
}
