package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hexapixel.widgets.calendarcombo.CalendarCombo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.fld.AppDateTimeField;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The outage of a work order on the work order's form: its Suggestion button opens the outage's dialog, which suggests when the downtime fits in the planning period; the outage is saved with the work order */
class UIOccasionalOutageFieldTest extends DataWindowTestBase {

	// the work order of the data that replaces the core switch (planning period 2 June 8:00 - 6 June 18:00, half a day's downtime), its outage and the outage's attributes
	static final long WORK_ORDERS = 556859410L, WORKORDER = 6439L, OUTAGE = 101431L, PLANNING_START = 281481324003330L,
			SUGGESTED_START = 281484064129026L, SUGGESTED_END = 281484064129029L, OUTAGE_START = 281481180872720L, OUTAGE_END = 281481180872727L;

	private static void press(Shell dialog, int id) {
		// a JFace dialog keeps each button's id as an Integer in its data, so the button is found
		// by its id
		AppDataFormTest.child(dialog, Button.class, b -> Integer.valueOf(id).equals(b.getData())).notifyListeners(SWT.Selection, null);
	}

	@Test
	void theSuggestionOfTheDialogIsSavedWithTheWorkOrder() {
		// the form the list of work orders opens
		UIOccasionalOutageField field = open(AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(WORK_ORDERS)), WORKORDER, UIOccasionalOutageField.class);
		// the field's only button, the Suggestion
		Button suggestion = AppDataFormTest.child(field, Button.class, b -> true);
		// the button's bottom must lie inside its parent, or its text is cut off
		assertTrue(suggestion.getBounds().y + suggestion.getSize().y <= suggestion.getParent().getSize().y, "the button shows its text"); //$NON-NLS-1$

		// in the dialog the field opens: Suggestion, the outage taken as suggested, OK
		Display display = shell.getDisplay();
		// the outage's dialog is modal and blocks the selection below, so its steps run from a
		// timer inside the dialog's event loop
		display.timerExec(500, () -> {
			for (Shell s : display.getShells())
				if (s.getData("sd.form.current") instanceof UIOccasionalOutageForm) { //$NON-NLS-1$
					// the dialog is known by the form kept on its shell under "sd.form.current"
					UIOccasionalOutageForm dialog = (UIOccasionalOutageForm) s.getData("sd.form.current"); //$NON-NLS-1$
					press(s, UIOccasionalOutageForm.SUGGESTION_ID);
					IAppEntity outage = dialog.getEntity();
					// the suggestion fills the suggested start and end; copying them into the
					// outage's own start and end takes it as a user would
					outage.setValue(OUTAGE_START, outage.getValue(SUGGESTED_START));
					outage.setValue(OUTAGE_END, outage.getValue(SUGGESTED_END));
					press(s, IDialogConstants.OK_ID);
				}
		});
		// no message box may be closed while the dialog is open
		assertEquals("", AppDataFormTest.closingBoxes(() -> suggestion.notifyListeners(SWT.Selection, null))); //$NON-NLS-1$
		// the outage is saved with the work order, not from its dialog
		assertTrue(((AppDataForm) window).doSave());

		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(OUTAGE, new AppAttributeSelection(OUTAGE_START));
		// read back from the stored work order, with only the outage's start selected
		IAppEntity outage = (IAppEntity) AppUIManager.getSession().getEntityHome(WORK_ORDERS).open(new AppOID(WORKORDER), selection).getValue(OUTAGE);
		assertEquals(((IAppEntity) field.getValue()).getValue(PLANNING_START), outage.getValue(OUTAGE_START), "the suggestion starts with the planning period"); //$NON-NLS-1$
	}

	static final long SCHEDULED_START = 70371L;

	@Test
	void theArrowOfADateFieldOpensTheCalendarWhoseDayIsPickedIntoTheField() {
		open(AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(WORK_ORDERS)), WORKORDER, UIOccasionalOutageField.class);
		AppDateTimeField start = AppDataFormTest.child(((AppDataForm) window).getShell(), AppDateTimeField.class, f -> f.getAttributeInfo().getID().longValue() == SCHEDULED_START);
		Combo combo = ((CalendarCombo) start.getDelegate()).getCombo();

		// a click of the mouse on the combo's arrow, at its right end
		Display display = shell.getDisplay();
		// 20 pixels in from the combo's right end, halfway down, in display coordinates as
		// Display.post expects them
		Point arrow = combo.toDisplay(combo.getSize().x - 20, combo.getSize().y / 2);
		// posted to the platform's queue as a real click, the move first so the pointer is over
		// the arrow; a notified event would not open the drop-down
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event click = new Event();
			click.type = type;
			click.x = arrow.x;
			click.y = arrow.y;
			click.button = 1;
			display.post(click);
		}
		DateTime calendar = null;
		// waits up to 3 seconds, dispatching events, for a DateTime to show in a shell the combo's
		// shell owns
		for (long end = System.currentTimeMillis() + 3000; calendar == null && System.currentTimeMillis() < end;) {
			while (display.readAndDispatch())
				;
			for (Shell s : combo.getShell().getShells())
				calendar = AppDataFormTest.child(s, DateTime.class, c -> true);
		}
		assertNotNull(calendar, "the calendar is open"); //$NON-NLS-1$
		String buttons = ""; //$NON-NLS-1$
		for (Control button : calendar.getParent().getChildren())
			if (button instanceof Button)
				buttons += ((Button) button).getText() + " "; //$NON-NLS-1$
		// each button's text is followed by a space, the last one too
		assertEquals("Today None ", buttons); //$NON-NLS-1$

		// another day of the month shown, picked
		int day = calendar.getDay() == 1 ? 2 : 1;
		// DateTime counts months from 0 and AppCalendar from 1: June is 5 there and 6 here; day is
		// 2 when 1 is shown already, so the pick is a change
		AppCalendar picked = new AppCalendar(calendar.getYear(), calendar.getMonth() + 1, day, 0, 0, 0);
		calendar.setDay(day);
		calendar.notifyListeners(SWT.Selection, new Event());
		// the int casts drop the fraction, so only the whole day is compared
		assertEquals((int) picked.toDouble(), (int) start.getValueAsDouble());
	}
}
