/*
 * Chooses the search field of configuration items in the search settings form and checks that the
 * object model reports it. A service call's configuration item is then set from a search code
 * text, and the name of the item it resolved to is read back. The finally block chooses Name
 * again, so the setting ends as Name even when an assertion fails.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The search field chosen for an entity in the search settings is the one its lookups search by: a configuration item is found by its search code */
class AppSearchViewInfoTest {

	static final long CI = 796000260L, SEARCH_CODE = 796000274L, SERVICE_CALL = 563019801L, CALL_CI = 100062L, NAME = 100081L;

	/**
	 * Opens the search form for configuration items and takes the first Combo found in its shell.
	 * It selects the entry with the given text; indexOf gives -1 when no entry matches, and SWT
	 * ignores an out-of-range select. The Selection event lets the form see the change, and
	 * okPressed saves it.
	 */
	private static void choose(Shell shell, String field) {
		AppSearchViewInfo.SearchForm form = new AppSearchViewInfo.SearchForm(shell);
		form.setOnlyTransferChangesWhenSave(false);
		assertTrue(form.open(new AppOID(CI), false));
		Combo combo = AppDataFormTest.child(form.getShell(), Combo.class, c -> true);
		combo.select(combo.indexOf(field));
		combo.notifyListeners(SWT.Selection, new Event());
		form.okPressed();
	}

	@Test
	void aConfigurationItemIsFoundByTheSearchFieldChosen() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppSession session = AppDataFormTest.logOnConsole(shell);
			choose(shell, "Search code"); //$NON-NLS-1$
			assertEquals(new AppOID(SEARCH_CODE), AppObjectModel.getEntityInfo(CI).getSearchAttributeID());

			IAppEntity call = session.getEntityHome(SERVICE_CALL).openNew(new AppAttributeSelection(CALL_CI));
			// A text is set here, and the next line casts the value to AppOID, so the service call
			// resolves "SW-S3" to an item through the chosen search field.
			call.setValue(CALL_CI, "SW-S3"); //$NON-NLS-1$
			assertEquals("Switch S-3", session.getEntityHome(CI).open((AppOID) call.getValue(CALL_CI), new AppAttributeSelection(NAME)).getValue(NAME)); //$NON-NLS-1$
		} finally {
			choose(shell, "Name"); //$NON-NLS-1$
			shell.dispose();
		}
	}
}
