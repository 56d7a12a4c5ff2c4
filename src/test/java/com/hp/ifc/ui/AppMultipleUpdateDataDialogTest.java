package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* Edit > Update multiple of two configuration items: the value is saved where it can be, an item refused is returned for the error box with its message */
class AppMultipleUpdateDataDialogTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;
	static final long SEARCHCODE = 796000274L;

	private Shell shell;

	@AfterEach
	void close() {
		shell.dispose();
	}

	/* both items get the same search code, which must be unique: the first is saved, the second is refused */
	@Test
	void anItemRefusedIsListedWithItsMessage() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		for (int i = 1; i <= 2; i++) {
			IAppEntity item = session.getEntityHome(CI).openNew(new AppAttributeSelection(NAME));
			item.setValue(NAME, "Hub H-" + i); //$NON-NLS-1$
			item.setValue(LOCATION, "Floor 7"); //$NON-NLS-1$
			item.saveEdit();
		}
		// The items are found by the location Floor 7, on the assumption that only these two are
		// there.
		IAppEntitySet items = session.getEntityHome(CI).find(new AppAttributeSelection(NAME), new AppWhere(LOCATION, "Floor 7")); //$NON-NLS-1$
		AppOID[] ids = items.getIdList();
		assertEquals(2, ids.length);

		// This entity carries the values applied to every item, with the attributes the dialog
		// offers.
		IAppEntity values = items.getMultiUpdateEntity(AppMultipleUpdateDataDialog.getAttributeSelection(AppObjectModel.getEntityInfo(CI)));
		values.setValue(SEARCHCODE, "HUB-7"); //$NON-NLS-1$
		// Errors lists the items that were not saved.
		IAppEntitySet errors = items.multiUpdate(ids, values);

		assertNotNull(errors);
		assertEquals(1, errors.getEntityCount());
		AppField[] fields = errors.getRecordset().getFields();
		// The last field of the error recordset holds the message, which names the search code.
		assertTrue(fields[fields.length - 1].getValue().toString().contains("Search code")); //$NON-NLS-1$
		AppOID refused = errors.getIdList()[0];
		// Which item is refused is not fixed, so the saved one is whichever is not refused.
		AppOID saved = refused.equals(ids[0]) ? ids[1] : ids[0];
		assertEquals("HUB-7", session.getEntityHome(CI).open(saved, new AppAttributeSelection(SEARCHCODE)).getValue(SEARCHCODE)); //$NON-NLS-1$
		// The refused item keeps no search code.
		assertNull(session.getEntityHome(CI).open(refused, new AppAttributeSelection(SEARCHCODE)).getValue(SEARCHCODE));
	}
}
