/*
 * Saves one UI rule and one database rule on the configuration item entity, each with a single
 * data update action, then opens the rule viewer once for each kind and reads the text it shows.
 * Each viewer's text must hold the rule of its own kind and not the other. The finally block
 * removes whichever rule the server still holds and disposes the shell, also when an assertion
 * fails.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.rules.dbrule.AppDBRuleManagerDialog;
import com.hp.ifc.ui.cpl.rules.uirule.AppUIRuleManagerDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The rule viewer of the rule pages' menu lists the saved UI rules, or the saved database rules, with their actions */
class AppRuleViewerDialogTest {

	static final AppOID CI = new AppOID(796000260L);

	/**
	 * Generic over AppAbstractRuleInfo, so the same setup serves both rule kinds: event type 1,
	 * one data update named "Location", and no action refs.
	 */
	private static <T extends AppAbstractRuleInfo> T rule(T rule, String name) {
		rule.setName(name);
		rule.setEntityID(CI);
		rule.addEventType(1);
		AppRuleDataUpdatesInfo update = new AppRuleDataUpdatesInfo();
		update.setName("Location"); //$NON-NLS-1$
		rule.setActions(new IAppActionInfo[] { update });
		rule.setActionRefs(new AppRuleActionRefInfo[0]);
		return rule;
	}

	/**
	 * create() builds the dialog and afterShow() fills it; the text of the first Text widget is
	 * read before the dialog is closed.
	 */
	private static String shown(Shell shell, int type) {
		AppRuleViewerDialog dialog = new AppRuleViewerDialog(shell, type);
		dialog.create();
		dialog.afterShow();
		String text = AppDataFormTest.child(dialog.getShell(), Text.class, t -> true).getText();
		dialog.close();
		return text;
	}

	@Test
	void listsTheSavedRulesOfItsKind() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		AppUIRuleInfo uiRule = rule(new AppUIRuleInfo(), "Set location on opening"); //$NON-NLS-1$
		AppDBRuleInfo dbRule = rule(new AppDBRuleInfo(), "Set location on saving"); //$NON-NLS-1$
		try {
			AppDataFormTest.logOnConsole(shell);
			AppUIRuleManagerDialog.saveRule(uiRule);
			AppDBRuleManagerDialog.saveRule(dbRule);

			String ui = shown(shell, AppRuleViewerDialog.TYPE_UIRULE);
			// The tabs match the viewer's layout of the rule name line exactly.
			assertTrue(ui.contains("Rule\t\t: Set location on opening"), ui); //$NON-NLS-1$
			assertTrue(ui.contains("- Data update 'Location'"), ui); //$NON-NLS-1$
			assertFalse(ui.contains("Set location on saving"), ui); //$NON-NLS-1$
			assertTrue(ui.contains("No problems found"), ui); //$NON-NLS-1$

			String db = shown(shell, AppRuleViewerDialog.TYPE_DBRULE);
			assertTrue(db.contains("Rule\t\t: Set location on saving"), db); //$NON-NLS-1$
			assertFalse(db.contains("Set location on opening"), db); //$NON-NLS-1$
		} finally {
			// getRule returns non-null only for a rule that was saved, so a test stopped before
			// saving removes nothing.
			if (AppUIRules.getRule(uiRule.getID()) != null)
				AppUIRuleManagerDialog.removeRule(uiRule);
			if (AppDBRules.getRule(dbRule.getID()) != null)
				AppDBRuleManagerDialog.removeRule(dbRule);
			shell.dispose();
		}
	}
}
