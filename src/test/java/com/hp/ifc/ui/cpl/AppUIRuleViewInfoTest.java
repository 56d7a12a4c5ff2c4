/*
 * Saves two UI rules for configuration items, then loads the admin console's rules table filtered
 * to that entity and checks one row per rule in sort order. It then moves the first rule down and
 * checks that the two rows swap. Saved rules that still exist are removed in the finally block.
 * The rule and rows helpers are also used by AppDatabaseRuleViewInfoTest.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/* The UI rules of an entity as the admin console lists them: name and actions per row, in their order; moving one down swaps it with the next */
class AppUIRuleViewInfoTest {

	/**
	 * The entity every rule is set for, and the filter of the table.
	 */
	static final AppOID CI = new AppOID(796000260L);

	// a rule of the configuration items on the event, with a data update action
	static <T extends AppAbstractRuleInfo> T rule(T rule, String name, int event, String action) {
		// Generic, so a caller gets its own rule type back without a cast. Each rule gets one data
		// update action, listed in the actions column as Data update 'action', and an empty array
		// of action refs.
		rule.setName(name);
		rule.setEntityID(CI);
		rule.addEventType(event);
		AppRuleDataUpdatesInfo update = new AppRuleDataUpdatesInfo();
		update.setName(action);
		rule.setActions(new IAppActionInfo[] { update });
		rule.setActionRefs(new AppRuleActionRefInfo[0]);
		return rule;
	}

	private static AppUIRuleInfo saved(String name, String action) {
		AppUIRuleInfo rule = rule(new AppUIRuleInfo(), name, 3, action);
		// Asks for the position after the rules that already exist: with none, the first save asks
		// for 1 and the second for 2, which puts "Set location" above "Set name".
		rule.setSortOrder(AppUIRuleManagerDialog.getNewSortOrder(CI, AppUIRules.getRuleIDsFromAppEntity(CI).length + 1, null));
		AppUIRuleManagerDialog.saveRule(rule);
		return rule;
	}

	// the texts of the columns with the labels (name 20, conditions 1000092, actions 2671706115), a line per row
	static List<String> rows(Control control, long... labels) {
		// The order of the labels, not of the columns, sets the order of the texts in a line. A
		// label that matches no column header adds nothing. For example, with labels 20 and
		// 2671706115 a row becomes "Set location / Data update 'Location'".
		List<String> rows = new ArrayList<>();
		if (control instanceof Table) {
			Table table = (Table) control;
			for (TableItem item : table.getItems()) {
				List<String> texts = new ArrayList<>();
				for (long label : labels)
					for (int c = 0; c < table.getColumnCount(); c++)
						if (table.getColumn(c).getText().equals(AppUIManager.getLabelText(label)))
							texts.add(item.getText(c));
				rows.add(String.join(" / ", texts)); //$NON-NLS-1$
			}
		}
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				rows.addAll(rows(child, labels));
		return rows;
	}

	@Test
	void theRulesOfAnEntityAreListedInTheirOrderAndMoveDown() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		List<AppUIRuleInfo> rules = new ArrayList<>();
		try {
			AppDataFormTest.logOnConsole(shell);
			rules.add(saved("Set location", "Location")); //$NON-NLS-1$ //$NON-NLS-2$
			rules.add(saved("Set name", "Name")); //$NON-NLS-1$ //$NON-NLS-2$

			AppUIRuleViewInfo info = new AppUIRuleViewInfo();
			info.setFilter(null, CI);
			AppUIRuleViewInfo.UIRuleTableView view = new AppUIRuleViewInfo.UIRuleTableView(shell);
			view.setViewInfo(info);
			view.load();
			assertEquals(List.of("Set location / Data update 'Location'", "Set name / Data update 'Name'"), rows(view, 20L, 2671706115L)); //$NON-NLS-1$ //$NON-NLS-2$

			// moveToID selects the rule's row first, because moveDown acts on the selected row.
			view.moveToID(rules.get(0).getID());
			view.moveDown();
			assertEquals(List.of("Set name / Data update 'Name'", "Set location / Data update 'Location'"), rows(view, 20L, 2671706115L)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// A rule that can no longer be found is skipped, so removeRule is called only for
			// stored rules.
			for (AppUIRuleInfo rule : rules)
				if (AppUIRules.getRule(rule.getID()) != null)
					AppUIRuleManagerDialog.removeRule(rule);
			shell.dispose();
		}
	}
}
