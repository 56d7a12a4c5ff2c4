package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The grid of the configuration items a work order changes on the work order form: a CI dropped on it is added once and saved with the work order */
class UIWorkorderCIRelationTest {

	// replacing the drum of printer P-12 changes that printer; the mail server of the data; a row's CI
	static final long WORK_ORDER_FORM = 5923L, DRUM = 6020L, PRINTER = 5701L, MAIL_SERVER = 5702L, CI = 1135280139L, CI_NAME = 100081L;

	private Shell shell;
	private IAppDataWindow window;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
	}

	@AfterEach
	void close() {
		// the form is closed before the shell it was made on
		if (window != null)
			window.close();
		shell.dispose();
	}

	private UIWorkorderCIRelation open() {
		// a form opened before is closed, so the new one reads the work order as stored
		if (window != null)
			window.close();
		window = AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(WORK_ORDER_FORM)), null);
		assertTrue(window.open(new AppOID(DRUM), false));
		// the work order form has one CI grid
		return AppDataFormTest.child(((AppDataForm) window).getShell(), UIWorkorderCIRelation.class, f -> true);
	}

	/* the CIs of the rows of the grid */
	private static List<AppOID> cis(UIWorkorderCIRelation grid) {
		List<AppOID> ids = new ArrayList<>();
		IAppEntitySet rows = (IAppEntitySet) grid.getValue();
		for (AppOID row : rows.getIdList()) {
			Object ci = rows.open(row).getValue(CI);
			// a row's CI may be read as an entity or as its bare id; either gives the id
			ids.add(ci instanceof IAppEntity ? ((IAppEntity) ci).getID() : (AppOID) ci);
		}
		return ids;
	}

	@Test
	void aDroppedCiIsAddedOnceAndSaved() {
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			UIWorkorderCIRelation grid = open();
			assertEquals(List.of(new AppOID(PRINTER)), cis(grid));
			// the rows show the names of their CIs, and the grid may be changed
			IAppEntitySet rows = (IAppEntitySet) grid.getValue();
			// the path CI, then its name
			assertEquals("Printer P-12", rows.open(rows.getIdList()[0]).getValueAsString(new AppOID[] { new AppOID(CI), new AppOID(CI_NAME) })); //$NON-NLS-1$
			assertFalse(grid.getReadonly());
			// the printer is already a row and the mail server comes twice; each must end up in
			// one row only
			grid.onFieldDragDrop(new AppOID[] { new AppOID(PRINTER), new AppOID(MAIL_SERVER), new AppOID(MAIL_SERVER) });
			assertEquals(List.of(new AppOID(PRINTER), new AppOID(MAIL_SERVER)), cis(grid));
			assertTrue(((AppDataForm) window).doSave());
			// opened again, the form shows the rows as saved
			assertEquals(List.of(new AppOID(PRINTER), new AppOID(MAIL_SERVER)), cis(open()));
		}));
	}
}
