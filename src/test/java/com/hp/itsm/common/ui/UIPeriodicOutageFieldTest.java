package com.hp.itsm.common.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppTimeField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The maintenance window of a service level: its field on the service level's form shows the recurrence of the periodic outage, which its dialog shows field by field; a change made in the form the field opens is saved with the service level */
class UIPeriodicOutageFieldTest extends DataWindowTestBase {

	// a service level of the data with a weekly outage on Sundays from 2:00 to 4:00; the periodic outages
	static final long SERVICE_LEVEL = 281478448218157L, EXTENDED_HOURS = 6438L, SUNDAY = 281481550037023L, START_TIME = 281484064129038L,
			MAINTENANCE = 101430L, END_DATE = 281481708961807L;

	@Test
	void theFieldShowsTheRecurrenceOfTheOutage() {
		UIPeriodicOutageField field = open(AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(SERVICE_LEVEL)), EXTENDED_HOURS, UIPeriodicOutageField.class);
		String recurrence = AppDataFormTest.child(field, Text.class, t -> true).getText();
		// The recurrence text has a "\r\n" between the heading and the day.
		assertTrue(recurrence.contains("Occurs every week on :\r\nSunday"), recurrence); //$NON-NLS-1$

		UIPeriodicOutageForm outage = new UIPeriodicOutageForm(shell);
		assertTrue(outage.open((IAppEntity) field.getValue(), false));
		assertEquals(Boolean.TRUE, AppDataFormTest.child(outage.getShell(), AppBooleanField.class, f -> f.getAttributeInfo().getID().longValue() == SUNDAY).getValue());
		assertEquals("2:00:00 AM", AppDataFormTest.child(outage.getShell(), AppTimeField.class, f -> f.getAttributeInfo().getID().longValue() == START_TIME).getShowValue()); //$NON-NLS-1$
		outage.close();
	}

	/**
	 * Midnight of the end day; after the reload it is compared exactly as a Double.
	 */
	static final double END = new AppCalendar(2025, 12, 31, 0, 0, 0).toDouble();

	@Test
	void aChangeMadeInItsFormIsSavedWithTheServiceLevel() {
		UIPeriodicOutageField field = open(AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(SERVICE_LEVEL)), EXTENDED_HOURS, UIPeriodicOutageField.class);
		// the field's button opens the recurrence in its form: an end date, saved to the service level
		Display display = shell.getDisplay();
		boolean[] done = { false };
		// The timer is set before the click, so it runs while the form the click opens is up; it
		// skips the service level's own window.
		display.timerExec(500, () -> {
			for (Shell s : display.getShells())
				if (s.getData("sd.form.current") instanceof AppDataForm && s.getData("sd.form.current") != window) { //$NON-NLS-1$
					AppDataForm recurrence = (AppDataForm) s.getData("sd.form.current"); //$NON-NLS-1$
					recurrence.getEntity().setValue(END_DATE, Double.valueOf(END));
					if (recurrence.doSave())
						recurrence.close();
				}
			// This is set even when no form was found, so the wait loop below always ends.
			done[0] = true;
		});
		// An empty result means closingBoxes collected no text during the click.
		assertEquals("", AppDataFormTest.closingBoxes(() -> AppDataFormTest.child(field, Button.class, b -> true).notifyListeners(SWT.Selection, null))); //$NON-NLS-1$
		// Events are dispatched until the timer has run.
		while (!done[0])
			if (!display.readAndDispatch())
				display.sleep();
		// The outage change is stored only when the service level itself is saved.
		assertTrue(((AppDataForm) window).doSave());

		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(MAINTENANCE, new AppAttributeSelection(END_DATE));
		// The service level is reloaded with only the outage's end date, to check what was stored.
		IAppEntity saved = AppUIManager.getEntityHome(SERVICE_LEVEL).open(new AppOID(EXTENDED_HOURS), selection);
		assertEquals(Double.valueOf(END), ((IAppEntity) saved.getValue(MAINTENANCE)).getValue(END_DATE));
	}
}
