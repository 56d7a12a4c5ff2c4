package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/* The set-up of the tests of a data window: the console logged on as admin with its data views, a shell for the windows, and the window a test opens, closed after it */
public abstract class DataWindowTestBase {

	protected Shell shell;
	protected IAppDataWindow window;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		// The data view manager is built on the session just logged on, before any window opens.
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppDataFormTest.logOnConsole(shell)));
	}

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		shell.dispose();
	}

	/**
	 * Opens the item in the window, shown, and returns the first control of the kind on it.
	 */
	protected <T extends Control> T open(IAppDataWindow window, long id, Class<T> kind) {
		// Kept first, so close() closes the window even when the open below fails.
		this.window = window;
		assertTrue(window.open(new AppOID(id), false));
		window.show();
		// Runs pending events so the shown window is laid out before its controls are searched.
		while (shell.getDisplay().readAndDispatch())
			;
		// The window must be an AppDataForm; the cast throws for any other kind.
		return AppDataFormTest.child(((AppDataForm) window).getShell(), kind, c -> true);
	}
}
