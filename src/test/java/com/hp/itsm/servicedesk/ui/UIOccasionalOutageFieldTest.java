package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The outage of a work order: its field on the work order's form holds the occasional outage, which its dialog shows */
class UIOccasionalOutageFieldTest {

	// the work order of the data that replaces the core switch, its form with the outage, the occasional outages
	static final long WORKORDER = 6439L, FORM = 6436L, PLANNING_START = 281481324003330L;

	private Shell shell;
	private IAppDataWindow window;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(AppDataFormTest.logOnConsole(shell)));
	}

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		shell.dispose();
	}

	@Test
	void theFieldHoldsTheOutageOfTheWorkOrder() {
		window = AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(FORM)), new AppOID(WORKORDER));
		assertTrue(window.open(new AppOID(WORKORDER), false));
		UIOccasionalOutageField field = AppDataFormTest.child(((AppDataForm) window).getShell(), UIOccasionalOutageField.class, f -> true);
		IAppEntity outage = (IAppEntity) field.getValue();
		assertEquals(new AppOID(6440L), outage.getID());
		assertNotNull(outage.getValue(PLANNING_START));

		UIOccasionalOutageForm dialog = new UIOccasionalOutageForm(shell);
		assertTrue(dialog.open(outage, false));
		assertEquals(outage.getValue(PLANNING_START), dialog.getEntity().getValue(PLANNING_START));
		dialog.close();
	}
}
