package com.hp.ifc.ui.cli;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppWindow;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* A form opened from the command line with criteria: the one matching service call, the list of the matches, or a new call filled with them */
class AppCmdLineFillersTest {

	// a service call's caller
	static final long CALLER = 100055L;

	private Shell shell;
	private IAppWindow window;

	/**
	 * Every test gets a fresh shell, a console log-on and a data view manager on that session.
	 */
	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
	}

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		shell.dispose();
	}

	/**
	 * The previous window is closed first, so only the last stays open for close(). openForm gives
	 * a data form or a list dialog, depending on the arguments and the matches.
	 */
	private IAppWindow open(String... arguments) {
		if (window != null)
			window.close();
		window = AppDataForm.openForm(shell, arguments);
		return window;
	}

	@Test
	void opensTheMatchOrListsTheMatchesOrFillsANewCall() {
		// closingBoxes runs the block and returns the text of every message box it closed; ""
		// means none came up.
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			// Ann Admin's call about the mail: that call
			IAppDataWindow call = (IAppDataWindow) open("Service call", "caller.name=Ann Admin", "description=Mail is not delivered"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(new AppOID(5602L), call.getEntity().getID());

			// -ListAlways gives the list dialog instead of opening the match.
			assertTrue(open("Service call", "caller.name=Ann Admin", "-ListAlways") instanceof AppCmdLineListDialog); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// a new call with the caller the criteria find
			IAppDataWindow made = (IAppDataWindow) open("Service call", "caller.name=Ann Admin", "-ForceNew"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(made.getEntity().isNew());
			assertEquals(new AppOID(5401L), made.getEntity().getSubOID(CALLER));
		}));
	}

	@Test
	void aNewItemGetsTheValuesOfTheCommandLineAndIsKept() {
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			// The + values are set on the new item.
			IAppDataWindow made = (IAppDataWindow) open("Configuration item", "+NAME=Printer P-99", "+LOCATION=Lab 4", "-ForceNew"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertEquals("Lab 4", made.getEntity().getValueAsString(AppDataFormTest.LOCATION)); //$NON-NLS-1$
			// Saved, so the lookup by name below finds it.
			made.getEntity().saveEdit();
			// no match: a new item with the name looked for
			assertEquals("Nope X", ((IAppDataWindow) open("Configuration item", "NAME=Nope X")).getEntity().getValueAsString(AppDataFormTest.NAME)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Found by name: the saved item, not a new one, with the location it was given.
			IAppDataWindow kept = (IAppDataWindow) open("Configuration item", "NAME=Printer P-99"); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(kept.getEntity().isNew());
			assertEquals("Lab 4", kept.getEntity().getValueAsString(AppDataFormTest.LOCATION)); //$NON-NLS-1$
		}));
	}

	@Test
	void theListOfTheMatchesShowsItsRows() {
		AppCmdLineListDialog list = (AppCmdLineListDialog) open("Configuration item", "LOCATION=Computer room"); //$NON-NLS-1$ //$NON-NLS-2$
		list.show();
		Table rows = AppDataFormTest.child(list.getShell(), Table.class, t -> true);
		// More than one match, which is why a list opens and not a form.
		assertTrue(rows.getItemCount() > 1);
		// Every row fits the client area: 5 rows of 20 pixels need at least 100. On failure the
		// message shows the area.
		assertTrue(rows.getClientArea().height >= rows.getItemCount() * rows.getItemHeight(), rows.getClientArea().toString());
	}

	@Test
	void aWrongFormOrAttributeIsReported() {
		// A misspelled form name is named in the message, and so is a misspelled attribute path.
		String boxes = AppDataFormTest.closingBoxes(() -> open("Service cal", "caller.name=Ann Admin")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(boxes.contains("The form Service cal cannot be found."), boxes); //$NON-NLS-1$
		boxes = AppDataFormTest.closingBoxes(() -> open("Service call", "callr.name=Ann Admin")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(boxes.contains("callr.name"), boxes); //$NON-NLS-1$
	}
}
