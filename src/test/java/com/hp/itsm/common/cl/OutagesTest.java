package com.hp.itsm.common.cl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;
import com.hp.itsm.servicedesk.cl.WFOccasionalOutage;
import com.hp.itsm.slm.cl.WFServiceLevel;

import org.junit.jupiter.api.Test;

/* Outages: a periodic outage is weekly or yearly within its dates and times, an occasional one (the outage of a work order) has a period and a planning suggestion; a service level provides no service during its periodic outages */
class OutagesTest {

	/**
	 * PERIODIC opens the entity home; the other ids are its attributes, used both in selections
	 * and in setValue/getValue.
	 */
	static final long PERIODIC = 281481408479234L, WEEKLY = 281481516941318L, YEARLY = 281481516941322L, YEARLY_DATE = 281483068899576L,
			START_DATE = 281481708961806L, END_DATE = 281481708961807L, START_TIME = 281484064129038L, END_TIME = 281484064129042L;
	/**
	 * Indexed by getDayOfWeek() - 1, so that call must return 1 to 7 to stay within these seven
	 * entries.
	 */
	static final long[] DAYS = { 281481516941330L, 281481550037008L, 281481550037009L, 281481550037010L, 281481550037011L,
			281481550037022L, 281481550037023L };
	static final long OUTAGE_START = 281481180872720L, OUTAGE_END = 281481180872727L,
			PLANNING_START = 281481324003330L, PLANNING_END = 281481324003337L, DOWNTIME = 281481180872713L,
			SUGGESTED_START = 281484064129026L, SUGGESTED_END = 281484064129029L, AVAILABLE_END = 281484064129035L;
	/**
	 * OFFICE_HOURS is the id of a stored service level opened through an AppOID, and OUTAGE is the
	 * work-order attribute whose value is the occasional outage.
	 */
	static final long SERVICE_LEVEL = 281478448218157L, OFFICE_HOURS = 6201L, WORK_ORDER = 556859410L, DESCRIPTION = 556335107L, OUTAGE = 101431L;

	private static AppSelection all(long... attributes) {
		return new AppSelection(attributes);
	}

	/**
	 * The constructor calls putValue once for each id, in argument order.
	 */
	private static class AppSelection extends AppAttributeSelection {
		AppSelection(long... attributes) {
			for (long attribute : attributes)
				putValue(attribute);
		}
	}

	/**
	 * Seconds are always zero, so every value compared later is a whole minute.
	 */
	private static double day(int year, int month, int day, int hour, int minute) {
		return new AppCalendar(year, month, day, hour, minute, 0).toDouble();
	}

	@Test
	void aPeriodicOutageIsWeeklyOrYearly() throws Exception {
		AppEntityHome home = InProcessSession.logOn("admin", "admin").getEntityHome(PERIODIC);
		AppAttributeSelection selection = all(WEEKLY, YEARLY, YEARLY_DATE, START_DATE, END_DATE, START_TIME, END_TIME);
		for (long day : DAYS)
			selection.putValue(day);
		IAppEntity outage = home.openNew(selection);
		// The day attribute for the current local weekday, which the weekly switch is expected to
		// select.
		long today = DAYS[AppTimeZone.getCurrentLocal().getDayOfWeek() - 1];

		// weekly starts on today; yearly takes today's date and clears weekly and the days
		outage.setValue(WEEKLY, Boolean.TRUE);
		assertTrue(outage.getValueAsBoolean(today));
		outage.setValue(YEARLY, Boolean.TRUE);
		assertFalse(outage.getValueAsBoolean(WEEKLY));
		assertFalse(outage.getValueAsBoolean(today));
		assertEquals(AppTimeZone.getCurrentLocal().getDay(), new AppCalendar(((Double) outage.getValue(YEARLY_DATE)).doubleValue()).getDay());

		// an end before the start is refused, for dates and for times on the same day
		outage.setValue(START_DATE, Double.valueOf(day(2025, 3, 10, 0, 0)));
		// assertThrows returns the exception, so its message id can be compared. The same id
		// 155878 is expected for both the date case and the time case.
		assertEquals(155878L, assertThrows(AppException.class, () -> outage.setValue(END_DATE, Double.valueOf(day(2025, 3, 9, 0, 0)))).getId());
		// With start and end on the same date, a 22:00 start makes a 21:00 end earlier than the
		// start.
		outage.setValue(START_TIME, Double.valueOf(day(1970, 1, 1, 22, 0)));
		outage.setValue(END_DATE, Double.valueOf(day(2025, 3, 10, 0, 0)));
		assertEquals(155878L, assertThrows(AppException.class, () -> outage.setValue(END_TIME, Double.valueOf(day(1970, 1, 1, 21, 0)))).getId());

		// weekly without days or yearly without a date is refused
		outage.setValue(END_DATE, null);
		outage.setValue(END_TIME, Double.valueOf(day(1970, 1, 1, 23, 0)));
		outage.setValue(YEARLY_DATE, null);
		assertEquals(281484108169308L, assertThrows(AppException.class, outage::saveEdit).getId());
		// Turning weekly on selects today again, as checked earlier. Unchecking today leaves no
		// day selected, because yearly had already cleared the days.
		outage.setValue(WEEKLY, Boolean.TRUE);
		outage.setValue(today, Boolean.FALSE);
		assertEquals(281484108169306L, assertThrows(AppException.class, outage::saveEdit).getId());
		outage.setValue(DAYS[5], Boolean.TRUE);
		outage.saveEdit();

		// Reopening with the same selection checks what was stored, not the edit copy.
		IAppEntity saved = home.open(outage.getID(), selection);
		assertTrue(saved.getValueAsBoolean(WEEKLY) && saved.getValueAsBoolean(DAYS[5]) && !saved.getValueAsBoolean(YEARLY));
	}

	@Test
	void anOccasionalOutageHasAPeriodAndAPlanningSuggestion() throws Exception {
		// the outage of a new work order
		AppEntityHome home = InProcessSession.logOn("admin", "admin").getEntityHome(WORK_ORDER);
		AppAttributeSelection selection = all(DESCRIPTION);
		selection.putValue(OUTAGE, all(OUTAGE_START, OUTAGE_END, PLANNING_START, PLANNING_END, DOWNTIME, SUGGESTED_START,
				SUGGESTED_END, 281484064129032L, AVAILABLE_END));
		IAppEntity workorder = home.openNew(selection);
		workorder.setValue(DESCRIPTION, "Replace the router"); //$NON-NLS-1$
		// The cast exposes calculatePlanningSuggestion, which the generic entity interface lacks.
		WFOccasionalOutage outage = (WFOccasionalOutage) workorder.getValue(OUTAGE);

		outage.setValue(OUTAGE_END, Double.valueOf(day(2025, 3, 10, 12, 0)));
		// A start after the end is refused, so the start stays empty. The save below then fails
		// with id 1.
		assertEquals(155879L, assertThrows(AppException.class, () -> outage.setValue(OUTAGE_START, Double.valueOf(day(2025, 3, 11, 8, 0)))).getId());
		assertEquals(1L, assertThrows(AppException.class, workorder::saveEdit).getId(), "a start with the end");
		outage.setValue(OUTAGE_START, Double.valueOf(day(2025, 3, 10, 8, 0)));

		// Without a planning period there is nothing to suggest from, so the call fails.
		assertEquals(281481383182338L, assertThrows(AppException.class, outage::calculatePlanningSuggestion).getId());
		outage.setValue(PLANNING_START, Double.valueOf(day(2025, 3, 10, 0, 0)));
		outage.setValue(PLANNING_END, Double.valueOf(day(2025, 3, 11, 0, 0)));
		// Downtime is in days: the planning window is one day, so 2 cannot fit. 0.25 is six hours,
		// which matches the 00:00 to 06:00 suggestion checked below.
		outage.setValue(DOWNTIME, Double.valueOf(2));
		assertEquals(281484092964873L, assertThrows(AppException.class, outage::calculatePlanningSuggestion).getId());
		outage.setValue(DOWNTIME, Double.valueOf(0.25));
		assertTrue(outage.calculatePlanningSuggestion(), "no service levels in the way");
		assertEquals(day(2025, 3, 10, 0, 0), ((Double) outage.getValue(SUGGESTED_START)).doubleValue(), 1e-9);
		assertEquals(day(2025, 3, 10, 6, 0), ((Double) outage.getValue(SUGGESTED_END)).doubleValue(), 1e-9);
		workorder.saveEdit();
		assertEquals(0.25, ((Double) ((IAppEntity) home.open(workorder.getID(), selection).getValue(OUTAGE)).getValue(DOWNTIME)).doubleValue());
	}

	@Test
	void aServiceLevelProvidesNoServiceDuringItsPeriodicOutages() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		// An empty selection is enough, since providesService works from the service level itself.
		WFServiceLevel office = (WFServiceLevel) session.getEntityHome(SERVICE_LEVEL).open(new AppOID(OFFICE_HOURS), new AppAttributeSelection());
		assertTrue(office.providesService(day(2025, 3, 10, 10, 0)), "Monday");
		assertFalse(office.providesService(day(2025, 3, 8, 10, 0)), "Saturday");
		assertTrue(office.providesService(day(2023, 12, 30, 10, 0)), "a Saturday before the weekend outages started");
		// 21:00 and 22:30 on the same Tuesday fall on either side of the start of the maintenance
		// outage.
		assertTrue(office.providesService(day(2025, 3, 11, 21, 0)), "Tuesday before the maintenance");
		assertFalse(office.providesService(day(2025, 3, 11, 22, 30)), "Tuesday maintenance");
		assertFalse(office.providesService(day(2025, 12, 25, 10, 0)), "Christmas");
	}
}
