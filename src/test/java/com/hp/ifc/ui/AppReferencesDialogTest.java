/*
 * Each test saves configuration items with unique names, builds a references dialog from
 * ToolsCheckReferencesAction.getReferences for one item, and inspects the first table in the
 * dialog. The dialog is only created, never opened, and close() closes it when one was built.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cmd.ToolsCheckReferencesAction;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* Tools > Check References on a configuration item: the service call that names it is listed, with the field that refers, in a list that shows several rows */
class AppReferencesDialogTest {

	/**
	 * CALL_CI is the service call attribute that holds the configuration item it refers to.
	 */
	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, SERVICE_CALL = 563019801L, DESCRIPTION = 556335107L, CALL_CI = 100062L;

	private Shell shell;
	private AppSession session;
	private AppReferencesDialog dialog;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		if (dialog != null)
			dialog.close();
		shell.dispose();
	}

	/**
	 * Opens a new item with only the given attribute selected, sets and saves it, and returns the
	 * id it was given.
	 */
	private AppOID newItem(long entity, long attribute, Object value) {
		IAppEntity item = session.getEntityHome(entity).openNew(new AppAttributeSelection(attribute));
		item.setValue(attribute, value);
		item.saveEdit();
		return item.getID();
	}

	/**
	 * The result of getReferences is handed straight to the dialog; create() builds the widgets so
	 * the table can be read.
	 */
	private Table references(AppOID ci) {
		dialog = new AppReferencesDialog(shell, ToolsCheckReferencesAction.getReferences(session, AppObjectModel.getEntityInfo(new AppOID(CI)), ci));
		dialog.create();
		return AppDataFormTest.child(dialog.getShell(), Table.class, t -> true);
	}

	@Test
	void theItemsReferringToTheItemAreListed() {
		AppOID ci = newItem(CI, NAME, "Plotter P-" + System.nanoTime()); //$NON-NLS-1$
		AppOID call = newItem(SERVICE_CALL, DESCRIPTION, "Plotter jams"); //$NON-NLS-1$
		// The call is opened with CALL_CI selected, and beginEdit comes before the value is set
		// and saved.
		IAppEntity item = session.getEntityHome(SERVICE_CALL).open(call, new AppAttributeSelection(CALL_CI));
		item.beginEdit();
		item.setValue(new AppOID(CALL_CI), ci);
		item.saveEdit();

		Table table = references(ci);
		// Only the one call just made refers to the item, since its name is unique.
		assertEquals(1, table.getItemCount());
		TableItem row = table.getItem(0);
		assertEquals("Service call", row.getText(0)); //$NON-NLS-1$
		assertEquals("Plotter jams", row.getText(2)); //$NON-NLS-1$
		assertEquals("Configuration item", row.getText(3)); //$NON-NLS-1$
		// For example, with rows 20 pixels high the client area must be at least 80 pixels high.
		assertTrue(table.getClientArea().height >= 4 * table.getItemHeight()); // the list shows its rows, not one
	}

	@Test
	void anItemNothingRefersToHasNoReferences() {
		// A fresh item with a unique name has no referring rows.
		assertEquals(0, references(newItem(CI, NAME, "Plotter P-" + System.nanoTime())).getItemCount()); //$NON-NLS-1$
	}
}
