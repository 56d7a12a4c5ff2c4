package com.hp.sd.eclipse.components;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* A data view the user customised is saved in the user folder at the end of the console and read back at its next start */
class AppDataViewManagerImplTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;
	static final AppOID CI_VIEW = new AppOID(5931L);

	private Shell shell;
	private File views;

	@AfterEach
	void close() {
		// views is still null if the test failed before the file was named; deleting the file
		// keeps the saved view out of later runs.
		if (views != null)
			views.delete();
		shell.dispose();
	}

	/* the configuration item view shown with other fields and sorted by name: so it is again after a restart, and still the entity's current view */
	@Test
	void aCustomisedViewIsReadBackAtTheNextStart() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		views = new File(AppSystem.getUserFolder() + "Views.DAT"); //$NON-NLS-1$
		AppDataViewManagerImpl manager = new AppDataViewManagerImpl(session);
		AppAbstractViewInfo view = (AppAbstractViewInfo) manager.getView(CI_VIEW).clone();
		AppFieldInfo name = new AppFieldInfo(new AppOID(NAME));
		view.setFields(new AppFieldInfo[] { name, new AppFieldInfo(new AppOID(LOCATION)) });
		// Sort order 2 is what is checked after the restart.
		view.setSortKeys(new AppOrderInfo[] { new AppOrderInfo(name, 2, 0) });
		assertTrue(manager.saveView(false, view));
		manager.setActiveView(view);
		// save writes the user folder's Views.DAT, which the next manager reads.
		manager.save();

		// A new manager on the same session stands for the next start, so what it returns has to
		// come from the file.
		AppDataViewManagerImpl restarted = new AppDataViewManagerImpl(session);
		IAppViewInfo read = restarted.getView(CI_VIEW);
		assertTrue(restarted.isCustomized(read));
		AppFieldInfo[] fields = ((AppAbstractViewInfo) read).getFields();
		assertEquals(2, fields.length);
		assertEquals(new AppOID(NAME), fields[0].getAttribute()[0]);
		assertEquals(new AppOID(LOCATION), fields[1].getAttribute()[0]);
		AppOrderInfo[] order = ((AppAbstractViewInfo) read).getSortKeys();
		assertEquals(1, order.length);
		assertEquals(new AppOID(NAME), order[0].getFieldInfo().getAttribute()[0]);
		assertEquals(2, order[0].getSortOrder());
		// The customised view keeps its id, so it is still the active view of configuration items.
		assertEquals(CI_VIEW, restarted.getActiveView(new AppOID(CI)).getID());
	}
}
