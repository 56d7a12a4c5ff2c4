/*
 * Reads durations from text and formats them back through the registered data type. The value is a
 * Double in days, so "1 02:30" is 1 + 2.5/24.
 */
package com.hp.ifc.types;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;

import org.junit.jupiter.api.Test;

/* A duration is entered and shown as "days hh:mm:ss" and kept as days */
class AppDurationTest {

	@Test
	void aDurationIsReadAndShownInDaysHoursMinutesAndSeconds() {
		IAppDataType duration = AppDataTypes.get(AppDuration.class);
		Double value = (Double) duration.toObject(null, "1 02:30");
		assertEquals(1 + 2.5 / 24, value.doubleValue(), 1e-9);
		assertEquals("1 02:30:00", duration.format(null, value));
		assertEquals("00:00:45", duration.format(null, duration.toObject(null, "0:0:45")));
		// -0.125 days is minus three hours, formatted with a leading sign.
		assertEquals("-03:00:00", duration.format(null, duration.toObject(null, "-0.125")));
		// Blank text gives null, while validate rejects text that is not a duration by throwing
		// AppException.
		assertNull(duration.toObject(null, " "));
		assertThrows(AppException.class, () -> duration.validate(null, null, "two hours"));
	}
}
