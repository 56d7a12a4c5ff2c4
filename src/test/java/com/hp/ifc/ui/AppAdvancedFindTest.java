/*
 * Opens Advanced find over configuration items in a new shell, after logging the console on and
 * saving three items with a name and a location. The first test enters a location, presses Find
 * now and waits until the results are in. The second saves the filter pane's criteria to a file,
 * opens the file in another dialog, and runs it again from the recent-file entry of the File menu.
 * After each test the dialog is closed and the shell disposed.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cmd.AdvancedFindMRUFileAction;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* Tools > Advanced find on configuration items, offered in Look for: a location entered on the standard page narrows the items found to those there */
class AppAdvancedFindTest {

	/**
	 * The ids are taken from AppDataFormTest, so both test classes use the same entity and
	 * attributes.
	 */
	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	private Shell shell;
	/**
	 * Kept in a field so that close() can still close a dialog left open by a failed assertion.
	 */
	private AppAdvancedFind find;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		// The dialog gets its data views through the UI manager, so a manager for this session is
		// set before any dialog opens.
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		// Two items are in Annex F and one is in Annex G. H-2 is saved before H-1, and the rows
		// expected below keep that order.
		String[][] items = { { "Hub H-2", "Annex F" }, { "Hub H-1", "Annex F" }, { "Hub H-3", "Annex G" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (String[] values : items) {
			AppAttributeSelection selection = new AppAttributeSelection(NAME);
			selection.putValue(LOCATION);
			IAppEntity item = session.getEntityHome(CI).openNew(selection);
			item.setValue(NAME, values[0]);
			item.setValue(LOCATION, values[1]);
			item.saveEdit();
		}
	}

	@AfterEach
	void close() {
		// find is still null when a test fails before creating the dialog.
		if (find != null)
			find.close();
		shell.dispose();
	}

	@Test
	void findsOnlyTheItemsThatMeetTheCriterium() {
		// Look for offers configuration items
		assertTrue(AppUIManager.getSession().getRoleInfo().isShowInAdvancedFind(AppObjectModel.getEntityInfo(new AppOID(CI))));
		find = new AppAdvancedFind(null, false, false);
		find.setBlockOnOpen(false);
		find.setStandAlone(true);
		find.setMultiSelect(true);
		// Everything that may open message boxes runs inside closingBoxes, and its result must be
		// the empty string.
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			find.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(CI)), true);
			find.show();
			AppDataFormTest.child(find.getShell(), AppCriteriumField.class, f -> f.getAttribute()[0].longValue() == LOCATION).setValue("Annex F"); //$NON-NLS-1$
			// The Find now button is picked out by the data value 10 it carries.
			Button findNow = AppDataFormTest.child(find.getShell(), Button.class, b -> Integer.valueOf(10).equals(b.getData()));
			findNow.notifyListeners(SWT.Selection, null);
			Display display = shell.getDisplay();
			// The loop waits while the button is disabled, dispatching UI events, for at most
			// 10000 ms.
			for (long end = System.currentTimeMillis() + 10000; !findNow.isEnabled() && System.currentTimeMillis() < end;)
				if (!display.readAndDispatch())
					display.sleep();
		}));
		// Only the two items in Annex F are found.
		assertEquals(2, find.getResultSet().getEntityCount());
		assertEquals(List.of(" / Hub H-2", " / Hub H-1"), AppTableViewTest.rows((Control) find.getResultsViewer())); // no search code, name //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds a non-blocking stand-alone dialog over configuration items, without the multi-select
	 * that the first test turns on.
	 */
	private AppAdvancedFind show() {
		AppAdvancedFind shown = new AppAdvancedFind(null, false, false);
		shown.setBlockOnOpen(false);
		shown.setStandAlone(true);
		shown.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(CI)), true);
		shown.show();
		return shown;
	}

	/**
	 * Returns the criterium field whose first attribute is LOCATION.
	 */
	private static AppCriteriumField location(AppAdvancedFind find) {
		return AppDataFormTest.child(find.getShell(), AppCriteriumField.class, f -> f.getAttribute()[0].longValue() == LOCATION);
	}

	@Test
	void aSearchOpenedIsListedFirstInTheFileMenuAndOpensFromThere() throws Exception {
		// The file name starts with "Annex F " and ends in .afq; the file is deleted when the JVM
		// exits.
		File file = File.createTempFile("Annex F ", ".afq"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			find = show();
			location(find).setValue("Annex F"); //$NON-NLS-1$
			try {
				// Stores the filter info of the dialog's filter pane in the file.
				AppUtilities.saveObject(AppDataFormTest.child(find.getShell(), AppFilterPane.class, p -> true).getFilterInfo(), file.getPath());
			}
			catch (IOException e) {
				// The lambda cannot throw the checked IOException, so it is wrapped.
				throw new RuntimeException(e);
			}
			find.close();
			find = show();
			// Opening the file in a second dialog is what the third dialog's File menu is expected
			// to list.
			find.openFile(file.getPath());
			find.close();
			find = show(); // a new advanced find lists it in its File menu
		}));
		IAction mru = null;
		// Takes the first action in the File menu that is a recent-file action.
		for (IContributionItem item : AppDataFormTest.child(find.getShell(), AppCommandBar.class, c -> true).getMenuManager("file").getItems()) //$NON-NLS-1$
			if (mru == null && item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof AdvancedFindMRUFileAction)
				mru = ((ActionContributionItem) item).getAction();
		// "&1 " marks the first entry of the recent list.
		assertEquals("&1 " + file.getName(), mru.getText()); //$NON-NLS-1$
		// The new dialog starts with no location.
		assertNull(location(find).getValues());
		assertEquals("", AppDataFormTest.closingBoxes(mru::run)); //$NON-NLS-1$
		// Running the entry loads the saved criterion back into the field.
		assertEquals("Annex F", location(find).getValues()[0]); //$NON-NLS-1$
	}
}
