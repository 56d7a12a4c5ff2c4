/*
 * Time data type built on the date-time type. The display format comes from the account's time
 * format when a session account exists. A string is parsed with that format, its time adjusted,
 * converted to UTC and returned as a Double. Any failure along the way falls back to the parent's
 * parsing.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.wf.AppSession;

public final class AppTime extends AppDateTime {

	protected AppTime() { }

	protected void onRegisterDisplayFormats() {
		registerDisplayFormat(8010, 281479165379054L);
		registerDisplayFormat(8011, 281479165379058L);
		registerDisplayFormat(8009, 281479165379062L);
	}

	protected AppDisplayFormat getDefaultDisplayFormat() {
		return getDisplayFormat(8011);
	}

	public int getDisplayFormat(AppSession session) {
		if (session == null || session.getApplAccount() == null) {
			return super.getDisplayFormat(session);
		}
		// The account setting takes precedence over the registered default format 8011.
		return session.getApplAccount().getTimeFormat();
	}

    public Object toObject(AppSession session, AppAttributeInfo ai, String obj) {
        int fmt = getDisplayFormat(session);
    	try {
    		AppCalendar cal = new AppCalendar(obj, getSimpleDateFormat(session, fmt));

			AppAbstractDate.adjustCalendarTime(cal, -1L);

	        AppCalendar calUtc = AppTimeZone.toUTC(cal);

    		double val = calUtc.toDouble();
    		return new Double(val);
    	}
    	catch(Throwable x) {
    		return super.toObject(session, ai, obj);
    	}
    }
}
