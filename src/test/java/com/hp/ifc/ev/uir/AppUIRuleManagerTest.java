/*
 * Sets up UI rules and forms in the static registries of AppUIRules and AppForms, opens data
 * windows on saved items and checks what a rule changes on opening and which form a private lookup
 * returns. Each test logs on to the console, saves its items with saveEdit and then opens windows
 * on their ids. close resets both registries and disposes the shell after every test, so no rule
 * or form leaks into the next one.
 */
package com.hp.ifc.ev.uir;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ev.rules.AppExecuteDataUpdateTest;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* A UI rule on configuration items that runs when the form of an item opens: its data update fills in the location the form shows; a work order action of a rule, run from a form opened from the form of the rule's item, is given the item's form */
class AppUIRuleManagerTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	/**
	 * The form shows NAME and LOCATION, the two fields the assertions read back.
	 */
	private AppFormInfo form = new AppFormInfo(new AppOID(100091021L), "Configuration item", new AppOID(CI), new AppOID[] { new AppOID(NAME), new AppOID(LOCATION) }); //$NON-NLS-1$
	private Shell shell = new Shell(Display.getDefault());
	private IAppDataWindow window;

	@AfterEach
	void close() {
		// window may be null when a test fails before creating it.
		if (window != null)
			window.close();
		AppUIRules.setRules(new AppHashTable());
		AppForms.setForms(null);
		shell.dispose();
	}

	@Test
	void aRuleRunOnOpeningTheFormChangesAField() throws Exception {
		IAppEntity item = AppDataFormTest.logOnConsole(shell).getEntityHome(CI).openNew(new AppAttributeSelection(NAME));
		item.setValue(NAME, "Switch R-1"); //$NON-NLS-1$
		item.setValue(LOCATION, "Floor 1"); //$NON-NLS-1$
		// Saving first lets window.open load the item by id with its stored values.
		item.saveEdit();
		AppRuleDataUpdatesInfo update = new AppRuleDataUpdatesInfo();
		update.setUpdateDataInfos(new AppRuleUpdateDataInfo[] {
				AppExecuteDataUpdateTest.update(new long[] { LOCATION }, new AppValueContainer("Store room", null, null, false)) }); //$NON-NLS-1$
		// name, entity, condition, actions, action references, category, blocked, sort order, event (3: an item's form opens)
		AppUIRuleInfo rule = new AppUIRuleInfo("To the store room", new AppOID(CI), new AppRuleConditionCompound(), //$NON-NLS-1$
				new IAppActionInfo[] { update }, new AppRuleActionRefInfo[0], null, false, 0, 3);
		// The rule and the form are put in the static registries, keyed by their ids, before the
		// window is created.
		AppHashTable rules = new AppHashTable();
		rules.put(rule.getID(), rule);
		AppUIRules.setRules(rules);
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);

		window = AppUIManager.createDataWindow(shell, form, item.getID());
		// open runs inside closingBoxes, whose result must be an empty string.
		assertEquals("", AppDataFormTest.closingBoxes(() -> assertTrue(window.open(item.getID(), false)))); //$NON-NLS-1$
		// The field shows the rule's value instead of the saved Floor 1, which proves the update
		// ran when the form opened.
		assertEquals("Store room", ((Text) window.getDataField(new AppOID(LOCATION)).getDelegate()).getText()); //$NON-NLS-1$
		// NAME is not in the update, so it keeps its saved value.
		assertEquals("Switch R-1", ((Text) window.getDataField(new AppOID(NAME)).getDelegate()).getText()); //$NON-NLS-1$
	}

	@Test
	void aWorkOrderActionFromAFormOpenedOnAnotherItemGoesToTheFormOfTheRulesItem() throws Exception {
		AppSession session = AppDataFormTest.logOnConsole(shell);
		IAppEntity item = session.getEntityHome(CI).openNew(new AppAttributeSelection(NAME));
		item.setValue(NAME, "Switch R-2"); //$NON-NLS-1$
		item.saveEdit();
		IAppEntity other = session.getEntityHome(CI).openNew(new AppAttributeSelection(NAME));
		other.setValue(NAME, "Switch R-3"); //$NON-NLS-1$
		other.saveEdit();
		// Only the form is registered here; no UI rule is set.
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);
		window = AppUIManager.createDataWindow(shell, form, item.getID());
		assertTrue(window.open(item.getID(), false));
		// the form of the other item, opened from the item's form
		IAppDataWindow opened = AppUIManager.createDataWindow((Composite) window.getDataPane(), form, other.getID());
		assertTrue(opened.open(other.getID(), false));

		// checkCurrentForm is private and static, so it is found by its parameter types and made
		// accessible before invoking.
		Method checkCurrentForm = AppUIRuleManager.class.getDeclaredMethod("checkCurrentForm", AppDataForm.class, IAppEntity.class, IAppEntity.class); //$NON-NLS-1$
		checkCurrentForm.setAccessible(true);
		try {
			// The method is invoked with a null receiver and must return the first window;
			// assertTimeoutPreemptively runs it on another thread and fails the test after ten
			// seconds.
			assertSame(window, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> checkCurrentForm.invoke(null, opened, opened.getEntity(), item)));
		} finally {
			// opened is closed here even when the assertion fails; window is closed by close after
			// the test.
			opened.close();
		}
	}
}
