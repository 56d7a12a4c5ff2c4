/*
 * Saves a service call whose description is made unique with System.nanoTime(), then builds an
 * open dialog for the service call entity. Each test types text into the dialog's lookup field
 * inside closingBoxes and checks the boxes that opened, the item id the dialog holds and its
 * entity.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* File > Open: the service call whose description starts with the text typed is the item opened; a text no call has is refused */
class AppOpenDialogTest {

	static final long SERVICE_CALL = 563019801L, DESCRIPTION = 556335107L;

	private Shell shell;
	private AppOpenDialog dialog;
	private AppOID id;
	/**
	 * The nanoTime part makes this prefix unique, so the lookup can match this call only.
	 */
	private String description = "Projector Q-" + System.nanoTime() + " shows no picture"; //$NON-NLS-1$ //$NON-NLS-2$

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		IAppEntity call = session.getEntityHome(SERVICE_CALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, description);
		call.saveEdit();
		id = call.getID();
		dialog = new AppOpenDialog(shell, AppObjectModel.getEntityInfo(new AppOID(SERVICE_CALL)), null);
		dialog.create();
	}

	@AfterEach
	void close() {
		dialog.close();
		shell.dispose();
	}

	@Test
	void theItemWhoseTextStartsAsTypedIsOpened() {
		// Cutting at " shows" leaves a prefix such as "Projector Q-123456".
		String boxes = AppDataFormTest.closingBoxes(() -> dialog.lookupField.setValue(description.substring(0, description.indexOf(" shows")))); //$NON-NLS-1$
		assertEquals("", boxes); //$NON-NLS-1$
		assertEquals(id, dialog.getItemID());
		assertEquals(SERVICE_CALL, dialog.getEntityInfo().getID().longValue());
	}

	@Test
	void aTextNoItemHasIsRefused() {
		String boxes = AppDataFormTest.closingBoxes(() -> dialog.lookupField.setValue("Nothing like this " + System.nanoTime())); //$NON-NLS-1$
		// Exactly one box opens, and its trimmed text is the message.
		assertEquals("No service call has the Description typed in.", boxes.trim()); //$NON-NLS-1$
		assertNull(dialog.getItemID());
	}
}
