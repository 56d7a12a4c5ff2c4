/*
 * Checks WFRecurrence: the defaults of a new recurrence, its derived NEXT and PREVIOUS occurrences
 * and SUMMARY text, and the refusal of an end before the start. Dates are doubles in days, so "now
 * + 7" means a week ahead. Derived times come back in UTC and are turned to local time by local()
 * before their day is compared.
 */
package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* Recurrences (WFRecurrence): the defaults of a new one, its next and previous occurrences, the check of its period */
class WFRecurrenceTest {

	/**
	 * Attribute ids of the recurrence: period kind flags, day choices and the derived SUMMARY,
	 * NEXT and PREVIOUS.
	 */
	static final long RECURRENCE = 100121L, START = 281478983975424L, END = 281478983975427L, MONTHLY = 281478983975411L,
			WEEKLY = 281478983975408L, DAY_OF_MONTH = 281479232487922L, WEEKDAY = 281479232487938L, SUMMARY = 281479013204435L,
			NEXT = 281479241138294L, PREVIOUS = 281479241138297L;
	/**
	 * Weekday choices; the weekday is a reference, compared by its OID.
	 */
	static final long MONDAY = 281479235174566L, WEDNESDAY = 281479235174568L;

	/**
	 * Reads a stored UTC double and turns it into the current zone's local time; a non-Double
	 * value fails the cast.
	 */
	private static AppCalendar local(Object utc) {
		return new AppCalendar(AppTimeZone.toLocalTime(AppTimeZone.getCurrentID(), (Double) utc).doubleValue());
	}

	@Test
	void aWeeklyRecurrenceOccursOnItsWeekDay() throws Exception {
		AppEntityHome home = InProcessSession.logOn("admin", "admin").getEntityHome(RECURRENCE);
		AppAttributeSelection selection = WFRecurrence.getAttributeSelection();
		selection.putValue(SUMMARY);
		selection.putValue(NEXT);
		selection.putValue(PREVIOUS);
		IAppEntity recurrence = home.openNew(selection);
		// Local now, in the same day units as the occurrences compared against it.
		double now = AppTimeZone.getCurrentLocal().toDouble();

		// a new recurrence occurs monthly on the first day, on Mondays when made weekly
		assertTrue(recurrence.getValueAsBoolean(MONTHLY));
		assertEquals(1, recurrence.getValueAsInt(DAY_OF_MONTH));
		assertEquals(new AppOID(MONDAY), recurrence.getSubOID(WEEKDAY));
		AppCalendar next = local(recurrence.getValue(NEXT));
		assertEquals(1, next.getDay());
		// Monthly on day 1: the next first of a month lies within 31 days of now.
		assertTrue(next.toDouble() > now && next.toDouble() <= now + 31);

		recurrence.setValue(MONTHLY, Boolean.FALSE);
		recurrence.setValue(WEEKLY, Boolean.TRUE);
		recurrence.setValue(WEEKDAY, new AppOID(WEDNESDAY));
		// A start 30 days back lets PREVIOUS land before now.
		recurrence.setValue(START, Double.valueOf(AppTimeZone.getCurrentUTC().toDouble() - 30));
		assertTrue(((String) recurrence.getValue(SUMMARY)).startsWith("Weekly, occurs every week on Wednesday at "));
		next = local(recurrence.getValue(NEXT));
		// Wednesday is day 3 here, with or without the start moved back.
		assertEquals(3, next.getDayOfWeek());
		assertTrue(next.toDouble() > now && next.toDouble() <= now + 7);
		AppCalendar previous = local(recurrence.getValue(PREVIOUS));
		assertEquals(3, previous.getDayOfWeek());
		// The previous Wednesday is at most 7 days before now.
		assertTrue(previous.toDouble() < now && previous.toDouble() >= now - 7);

		// the period may not end before it starts
		AppException early = assertThrows(AppException.class,
				() -> recurrence.setValue(END, Double.valueOf(AppTimeZone.getCurrentUTC().toDouble() - 31)));
		// An end 31 days back precedes the start 30 days back, so it is refused with id 155878.
		assertEquals(155878L, early.getId());
		// The save goes through after the refused end.
		recurrence.saveEdit();

		IAppEntity saved = home.open(recurrence.getID(), selection);
		assertEquals(new AppOID(WEDNESDAY), saved.getSubOID(WEEKDAY));
		// NEXT worked out after reloading equals the value before the save.
		assertEquals(recurrence.getValue(NEXT), saved.getValue(NEXT));
	}
}
