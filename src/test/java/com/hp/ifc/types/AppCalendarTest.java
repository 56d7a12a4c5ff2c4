/*
 * Exercises the date arithmetic of AppCalendar. Adding months keeps the day within the target
 * month, weekdays run from 1 for Monday to 7 for Sunday, and the first and last day of a month
 * keep the time of day. The second test round-trips the double value, which counts days, and the
 * long ticks, converts between UTC and local time, and replaces the time of day.
 */
package com.hp.ifc.types;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/* The date arithmetic that recurrences, relative criteria and rule conditions rest on */
class AppCalendarTest {

	@Test
	void monthsAtMonthEndAndWeekDays() {
		AppCalendar c = new AppCalendar(2024, 1, 31, 10, 30, 0);
		// 31 January plus one month has no 31st; 2024 is a leap year, so the day becomes 29. Going
		// back 13 months then gives 29 January 2023, and the day stays 29 because January has 31
		// days.
		c.addMonths(1);
		assertEquals(2, c.getMonth());
		assertEquals(29, c.getDay());
		assertEquals(10, c.getHour());
		c.addMonths(-13);
		assertEquals(2023, c.getYear());
		assertEquals(1, c.getMonth());
		assertEquals(29, c.getDay());

		// 1 January 2024 is a Monday (1), the 7th a Sunday (7)
		AppCalendar monday = new AppCalendar(2024, 1, 1, 0, 0, 0);
		assertEquals(1, monday.getDayOfWeek());
		monday.addDays(6);
		assertEquals(7, monday.getDayOfWeek());

		// February 2023 has 28 days, and the hour 12 is kept.
		AppCalendar last = new AppCalendar(2023, 2, 10, 12, 0, 0).getLastDayOfThisMonth();
		assertEquals(28, last.getDay());
		assertEquals(12, last.getHour());
		assertEquals(1, last.getFirstDayOfThisMonth().getDay());
	}

	@Test
	void dateValueRoundTrips() {
		AppCalendar epoch = new AppCalendar(1970, 1, 1, 0, 0, 0);
		// The double value counts days, and 1 January 1970 is 25569.0 on that scale; toLong(false)
		// is 0 there.
		assertEquals(25569.0, epoch.toDouble());
		assertEquals(0L, epoch.toLong(false));

		double value = 45000.75;
		AppCalendar c = new AppCalendar(value);
		assertEquals(value, c.toDouble());
		// The fraction .75 of a day is 18 hours.
		assertEquals(18, c.getHour());
		long ticks = c.toLong(true);
		c.addDays(1);
		// One day is 8.64E11 ticks with toLong(true), which is 86400 seconds times 10^7, so one
		// tick is 100 ns.
		assertEquals(8.64E11, (double) (c.toLong(true) - ticks));
		assertEquals(value, new AppCalendar(new AppCalendar(value).getTime()).toDouble(), 1e-9);

		// the same instant as UTC fields and as New York summer time fields
		TimeZone zone = TimeZone.getDefault();
		// New York summer time is UTC-4, so 12:00 UTC reads as 08:00 locally, and the local value
		// is 4/24 of a day smaller.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			AppCalendar utc = new AppCalendar(2024, 6, 1, 12, 0, 0).cloneUTC();
			AppCalendar local = new AppCalendar(utc.getTime());
			assertEquals(8, local.getHour());
			assertEquals(utc.toDouble() - 4 / 24.0, local.toDouble(), 1e-9);
		}
		finally {
			TimeZone.setDefault(zone);
		}

		// c is now value + 1 after addDays(1); taking midnight's time of day removes the .75,
		// giving 45000.75 + 1 - 0.75 = 45001.0.
		c.setTimeOfDay(new AppCalendar(2000, 1, 1, 0, 0, 0));
		assertEquals(value + 1 - 0.75, c.toDouble());
		// getDate drops the fraction, so 45000.75 becomes 45000.0.
		assertEquals(Math.floor(value), new AppCalendar(value).getDate().toDouble());
	}
}
