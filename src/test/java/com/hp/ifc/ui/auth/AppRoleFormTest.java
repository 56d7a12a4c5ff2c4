package com.hp.ifc.ui.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.InProcessSession;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* The role form of the admin console: the rights an administrator gives the help desk operator's role are the operator's at the next log-on */
public class AppRoleFormTest {

	// the system administrator's role, the help desk operator's role, the work order entity, its form, the role's item access
	private static final long ADMINISTRATOR = 2L, OPERATOR = 5201L, WORK_ORDER = 556859410L, WORK_ORDER_FORM = 5923L, ITEM_ACCESS = 2025L;
	// the role's customization flag for Edit > Update multiple
	private static final long UPDATE_MULTIPLE = 281480975155201L;

	private Shell shell;
	private IAppDataWindow window;

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		if (shell != null)
			shell.dispose();
	}

	private static AppRoleInfo operator() throws Exception {
		return InProcessSession.logOn("operator", "operator").getRoleInfo(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* opens the role on the page of its item access; returns the tree of the item access */
	private Tree openRole(long role) throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(202L)));
		assertTrue(window.open(new AppOID(role), false));
		TabFolder tabs = AppDataFormTest.child(((AppDataForm) window).getShell(), TabFolder.class, t -> true);
		tabs.setSelection(1);
		tabs.notifyListeners(SWT.Selection, new Event());
		return AppDataFormTest.child(window.getDataField(new AppOID(ITEM_ACCESS)).getControl(), Tree.class, t -> true);
	}

	private static TreeItem node(TreeItem[] items, String text) {
		for (TreeItem item : items)
			if (item.getText().equals(text))
				return item;
		return null;
	}

	private static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		tree.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void aFormAndAnItemRightGivenToARoleAreInForceAtTheNextLogOn() throws Exception {
		assertFalse(operator().accessToForm(AppForms.getFormInfo(new AppOID(WORK_ORDER_FORM))));
		assertFalse(operator().deleteAllowed(AppObjectModel.getEntityInfo(WORK_ORDER)));
		assertFalse(operator().updateAllAllowed());

		Tree tree = openRole(OPERATOR);
		// Customization: the operator may update multiple items
		window.getEntity().setValue(UPDATE_MULTIPLE, Boolean.TRUE);
		TreeItem workOrder = node(tree.getItem(0).getItems(), "Work order"); //$NON-NLS-1$
		assertNotNull(workOrder);
		tree.getItem(0).setExpanded(true);
		workOrder.setExpanded(true);
		// the operator may remove work orders: a check on Remove of the work orders
		TreeItem remove = node(workOrder.getItems(), "Remove"); //$NON-NLS-1$
		remove.setChecked(true);
		Event check = new Event();
		check.item = remove;
		check.detail = SWT.CHECK;
		tree.notifyListeners(SWT.Selection, check);

		// Advanced...: the item access of the work orders, its forms page; Add existing: the work order form
		select(tree, workOrder);
		Display display = tree.getDisplay();
		String[] added = new String[1];
		display.timerExec(500, () -> {
			Shell access = display.getActiveShell();
			AppFormAccessField forms = AppDataFormTest.child(access, AppFormAccessField.class, f -> true);
			forms.addItem(new AppOID(WORK_ORDER_FORM));
			added[0] = forms.model.get(0).toString();
			AppDataFormTest.child(access, Button.class, b -> b.getText().equals("Close")).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
		});
		String boxes = AppDataFormTest.closingBoxes(() -> AppDataFormTest.child(((AppDataForm) window).getShell(), Button.class,
				b -> b.getText().startsWith("Advanced")).notifyListeners(SWT.Selection, new Event())); //$NON-NLS-1$
		assertEquals("", boxes); //$NON-NLS-1$
		assertNotNull(added[0]);
		assertTrue(((AppDataForm) window).doSave());

		assertTrue(operator().accessToForm(AppForms.getFormInfo(new AppOID(WORK_ORDER_FORM))));
		assertTrue(operator().deleteAllowed(AppObjectModel.getEntityInfo(WORK_ORDER)));
		assertTrue(operator().updateAllAllowed());
	}

	@Test
	void aRoleWithoutItemAccessShowsNoneOfTheRightsOfTheRoleShownBefore() throws Exception {
		Tree tree = openRole(OPERATOR);
		assertTrue(window.open(new AppOID(ADMINISTRATOR), false));
		TreeItem call = node(tree.getItem(0).getItems(), "Service call"); //$NON-NLS-1$
		assertFalse(node(call.getItems(), "Remove").getChecked()); //$NON-NLS-1$
	}

	@Test
	void aFolderRightTakenBackFromARoleWithoutOtherItemAccessStaysUnchecked() throws Exception {
		Tree tree = openRole(ADMINISTRATOR);
		TreeItem call = node(tree.getItem(0).getItems(), "Service call"); //$NON-NLS-1$
		Event expand = new Event();
		expand.item = call;
		tree.notifyListeners(SWT.Expand, expand);
		TreeItem desk = node(call.getItems(), "Service desk"); //$NON-NLS-1$
		for (boolean checked : new boolean[] { true, false }) {
			desk.setChecked(checked);
			Event check = new Event();
			check.item = desk;
			check.detail = SWT.CHECK;
			tree.notifyListeners(SWT.Selection, check);
		}
		assertFalse(desk.getChecked());
	}
}
