/*
 * Checks that an item picked in the chooser of a lookup field becomes the field's value. Before
 * each test, logOn signs in to the console, sets the data view manager, replaces the form registry
 * with a single form holding the description and configuration item fields, and saves a new item
 * named Hub K-7 whose ID is kept in hub. The test opens record CALL on that form, drives the
 * chooser from a timer, and then reads the field; close resets the forms to null.
 */
package com.hp.ifc.ui.fld;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The configuration item field of a service call form: the item chosen in the list of its chooser (the button Find) becomes the field's value */
class AppLookupFieldTest {

	static final long SERVICE_CALL = 563019801L, CALL = 5601L, DESCRIPTION = 556335107L, CI = 100062L;

	/**
	 * The form lists only DESCRIPTION and CI, so the window built from it has just these fields.
	 */
	private AppFormInfo form = new AppFormInfo(new AppOID(100091011L), "Service call", new AppOID(SERVICE_CALL), new AppOID[] { new AppOID(DESCRIPTION), new AppOID(CI) }); //$NON-NLS-1$
	private Shell shell;
	private IAppDataWindow window;
	private AppOID hub;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		AppHashTable forms = new AppHashTable();
		forms.put(form.getID(), form);
		AppForms.setForms(forms);
		IAppEntity item = session.getEntityHome(AppDataFormTest.CI).openNew(new AppAttributeSelection(AppDataFormTest.NAME));
		item.setValue(AppDataFormTest.NAME, "Hub K-7"); //$NON-NLS-1$
		item.saveEdit();
		hub = item.getID();
	}

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		AppForms.setForms(null);
		shell.dispose();
	}

	@Test
	void theItemChosenInTheListIsTheFieldsValue() {
		window = AppUIManager.createDataWindow(shell, form, new AppOID(CALL));
		// closingBoxes returns the text of any message boxes it closed during the call, so ""
		// means opening raised none.
		assertEquals("", AppDataFormTest.closingBoxes(() -> assertTrue(window.open(new AppOID(CALL), false)))); //$NON-NLS-1$
		AppLookupField field = (AppLookupField) window.getDataField(new AppOID(CI));
		assertEquals(new AppOID(5701L), field.getValueAsOID());
		assertEquals("Find", field.getButton().getToolTipText()); //$NON-NLS-1$

		// the chooser lists the items; the hub is selected and the list closed with OK
		Display display = shell.getDisplay();
		// Pressing Find opens the chooser and does not return until the chooser closes, so its
		// steps are queued 500 ms ahead on the same display. The timer takes the active shell as
		// the chooser, moves its table to hub and presses the button whose data is OK_ID.
		display.timerExec(500, () -> {
			Shell list = display.getActiveShell();
			AppDataFormTest.child(list, AppTableView.class, v -> true).moveToID(hub);
			AppDataFormTest.child(list, Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).notifyListeners(SWT.Selection, null);
		});
		assertEquals("", AppDataFormTest.closingBoxes(() -> field.getButton().notifyListeners(SWT.Selection, null))); //$NON-NLS-1$

		assertEquals(hub, field.getValueAsOID());
		// Only a visible Text is read, which is the one expected to show the chosen item's name.
		assertEquals("Hub K-7", AppDataFormTest.child(field, Text.class, t -> t.getVisible()).getText()); //$NON-NLS-1$
	}
}
