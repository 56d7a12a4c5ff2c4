package com.hp.itsm.common.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppTimeField;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The maintenance window of a service level: its field on the service level's form shows the recurrence of the periodic outage, which its dialog shows field by field */
class UIPeriodicOutageFieldTest {

	// a service level of the data with a weekly outage on Sundays from 2:00 to 4:00; the periodic outages
	static final long SERVICE_LEVEL = 281478448218157L, EXTENDED_HOURS = 6438L, SUNDAY = 281481550037023L, START_TIME = 281484064129038L;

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
	void theFieldShowsTheRecurrenceOfTheOutage() {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(SERVICE_LEVEL));
		assertTrue(window.open(new AppOID(EXTENDED_HOURS), false));
		UIPeriodicOutageField field = AppDataFormTest.child(((AppDataForm) window).getShell(), UIPeriodicOutageField.class, f -> true);
		String recurrence = AppDataFormTest.child(field, Text.class, t -> true).getText();
		assertTrue(recurrence.contains("Occurs every week on :\r\nSunday"), recurrence); //$NON-NLS-1$

		UIPeriodicOutageForm outage = new UIPeriodicOutageForm(shell);
		assertTrue(outage.open((IAppEntity) field.getValue(), false));
		assertEquals(Boolean.TRUE, AppDataFormTest.child(outage.getShell(), AppBooleanField.class, f -> f.getAttributeInfo().getID().longValue() == SUNDAY).getValue());
		assertEquals("2:00:00 AM", AppDataFormTest.child(outage.getShell(), AppTimeField.class, f -> f.getAttributeInfo().getID().longValue() == START_TIME).getShowValue()); //$NON-NLS-1$
		outage.close();
	}
}
