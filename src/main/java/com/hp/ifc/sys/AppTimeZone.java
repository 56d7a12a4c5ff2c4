/*
 * Keeps one process-wide current time zone and converts times between UTC and that zone, or a zone
 * named by a caller. Zone names resolve first to custom zones from AppTimeZoneInfo, then to a
 * built-in table of fixed and daylight-saving SimpleTimeZone rules, then to the JRE's own IDs.
 * setTimeZone and setCurrentCustomServerTZ change the shared instance and the JVM default
 * together, and only setTimeZone(String) notifies registered listeners. Conversions read the zone
 * through the instance getTimeZone, which on a server returns the custom server zone or the
 * startup default instead. A clock drift, stored only on a three-tier client, is subtracted from
 * the system clock for "now" and added to the offsets of instance conversions.
 */
package com.hp.ifc.sys;

import com.hp.ifc.rep.AppTimeZoneInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

/** Provides an interface to work with multiple
 * time zones (including daylight savings rules)
 * without requiring the underlying JRE support the
 * needed combination of time zones.
 *
 */

public final class AppTimeZone {
    // listener modifiers
    private static final int ATZ_CHANGED = 1;

    /**
     * The single shared instance whose timezone field is the process-wide current zone; static
     * conversions read it through getCurrent().getTimeZone().
     */
    private static final AppTimeZone current = new AppTimeZone();

    /**
     * Registered IAppTimeZoneListener objects; Vector gives synchronized element access, and
     * addListener keeps each entry unique by equals.
     */
    private static final Vector listeners = new Vector();
    /**
     * Zone of this instance; for the shared instance it is replaced by setTimeZone and
     * setCurrentCustomServerTZ, otherwise set once by the constructor.
     */
    private TimeZone timezone ;

    /**
     * Day -1 with SUNDAY means the last Sunday of the month, so daylight time runs from the last
     * Sunday of March at 01:00 (3600 * 1000 ms) to the last Sunday of October at 01:00; with ten
     * arguments SimpleTimeZone uses a one-hour saving. The rule-based zones below use the same
     * order: raw offset, ID, start month, day, weekday, time, end month, day, weekday, time.
     */
    private static final TimeZone Londontimezone = new SimpleTimeZone(0, "Europe/London",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    /**
     * Two-argument zones have only a raw offset and never observe daylight time; 7200 * 1000 ms is
     * UTC+2.
     */
    private static final TimeZone CATtimezone = new SimpleTimeZone(7200 * 1000, "CAT");/* "Central Africa Time"*/
    private static final TimeZone METtimezone = new SimpleTimeZone(12600 * 1000, "MET",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            12600 * 1000, Calendar.SEPTEMBER, 4, Calendar.SATURDAY,
            12600 * 1000);
    private static final TimeZone AustraliaQueenslandtimezone = new SimpleTimeZone(36000 * 1000, "AEST"); /* Australia Queensland */
    private static final TimeZone RepublicKazakhstantimezone4 = new SimpleTimeZone(14400 * 1000, "KAZDT4",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone RepublicKazakhstantimezone5 = new SimpleTimeZone(18000 * 1000, "KAZDT5",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone RepublicKazakhstantimezone6 = new SimpleTimeZone(21600 * 1000, "KAZDT6",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone RussiaMoscowtimezone = new SimpleTimeZone(10800 * 1000, "MSKDT",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone RussiaNizhnevartovsktimezone = new SimpleTimeZone(18000 * 1000, "RUSNDT",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone CanadaSaskatchewantimezone6 = new SimpleTimeZone(-21600 * 1000, "CSTS");
    private static final TimeZone CanadaSaskatchewantimezone7 = new SimpleTimeZone(-25200 * 1000, "MTSDT",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone AbuDhabiMuscatTimezone = new SimpleTimeZone(14400 * 1000, "ADM");
    private static final TimeZone ArmeniaYerevantimezone = new SimpleTimeZone(14400 * 1000, "NET",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone AustraliaTasmanianTimeZoneWinter = new SimpleTimeZone(36000 * 1000, "AEST",
            Calendar.OCTOBER, 1, Calendar.SUNDAY,
            3600 * 1000, Calendar.MARCH, -1, Calendar.SUNDAY, 3600 * 1000);
    private static final TimeZone AustraliaTasmanianTimeZoneSummer = new SimpleTimeZone(36000 * 1000, "AEDT",
            Calendar.OCTOBER, 1, Calendar.SUNDAY,
            3600 * 1000, Calendar.MARCH, -1, Calendar.SUNDAY, 3600 * 1000);
    private static final TimeZone RussiaVladivostokTimeZone = new SimpleTimeZone(36000 * 1000, "VLADT",
            Calendar.MARCH, -1, Calendar.SUNDAY,
            3600 * 1000, Calendar.OCTOBER, -1, Calendar.SUNDAY,
            3600 * 1000);
    private static final TimeZone AustraliaDarwinTimeZone = new SimpleTimeZone(34200 * 1000, "ACST");
    private static final TimeZone AustraliaPerthTimeZone = new SimpleTimeZone(28800 * 1000, "AWST");
    /**
     * UTC-3 with daylight time from the third Sunday of October at midnight to the third Sunday of
     * February at midnight, a rule that spans the year end.
     */
    private static final TimeZone BETtimezone = new SimpleTimeZone(-3 * 3600 * 1000, "BET",
            Calendar.OCTOBER, 3, Calendar.SUNDAY, 0, Calendar.FEBRUARY, 3,
            Calendar.SUNDAY, 0);
    /**
     * The North American rules start on the second Sunday of March at 02:00 and end on the first
     * Sunday of November at 02:00; for example PST gives -8 h in January and -7 h in July.
     */
    private static final TimeZone AmericaAlaskaStandardTimeZone = new SimpleTimeZone(-9 * 3600 * 1000,
            "AST", Calendar.MARCH, 2, Calendar.SUNDAY, 2 * 3600 * 1000,
            Calendar.NOVEMBER, 1, Calendar.SUNDAY, 2 * 3600 * 1000);
    private static final TimeZone AmericaPacificStandardTimeZone = new SimpleTimeZone(-8 * 3600 * 1000,
            "PST", Calendar.MARCH, 2, Calendar.SUNDAY, 2 * 3600 * 1000,
            Calendar.NOVEMBER, 1, Calendar.SUNDAY, 2 * 3600 * 1000);
    private static final TimeZone AmericaMountainStandardTimeZone = new SimpleTimeZone(-7 * 3600 * 1000,
            "MST");
    private static final TimeZone AmericaMountainDaylightTimeZone = new SimpleTimeZone(-7 * 3600 * 1000,"MST7MDT",
            Calendar.MARCH,2,Calendar.SUNDAY,2*3600*1000,Calendar.NOVEMBER,1,Calendar.SUNDAY,
            2 * 3600 * 1000);
    private static final TimeZone AmericaCentralStandardTimeZone = new SimpleTimeZone(-6 * 3600 * 1000,
            "CST", Calendar.MARCH, 2, Calendar.SUNDAY, 2 * 3600 * 1000,
            Calendar.NOVEMBER, 1, Calendar.SUNDAY, 2 * 3600 * 1000);
    private static final TimeZone AmericaEasternDaylightTimeZone = new SimpleTimeZone(-5 * 3600 * 1000,
            "EST5EDT", Calendar.MARCH, 2, Calendar.SUNDAY, 2 * 3600 * 1000,
            Calendar.NOVEMBER, 1, Calendar.SUNDAY, 2 * 3600 * 1000);
    private static final TimeZone AmericaEasternStandardTimeZone = new SimpleTimeZone(-5 * 3600 * 1000,"EST");
    private static final TimeZone AmericaIndianaEasternStandardTimeZone = new SimpleTimeZone(-5 * 3600 * 1000,
            "IET",Calendar.MARCH,2,Calendar.SUNDAY,2*3600*1000,Calendar.NOVEMBER,1,Calendar.SUNDAY,
            2 * 3600 * 1000);
    public static final String REVISION = "$Revision: 22 $";

    // system clock drift will be in milliseconds, and should be relative
    // to the standard system time on the AppPlatform
    private static long systemClockDrift = 0;

    // Customized client and server timezones; the server one is set by setCurrentCustomServerTZ.
    private static TimeZone currentCustomClientTimeZone = null;
    /**
     * Cached custom zone for server processes, filled lazily by getCurrentCustomServerTimeZone and
     * set or cleared by setCurrentCustomServerTZ.
     */
    private static TimeZone currentCustomServerTimeZone = null;
    /**
     * Captured once at class load, so later TimeZone.setDefault calls made here do not change it;
     * setCurrentCustomServerTZ falls back to this startup zone.
     */
    private static TimeZone defaultTimeZone = TimeZone.getDefault();

    static {
        // The shared instance starts on the JVM default zone; this runs after the field
        // initializers above, since static initializers run in textual order.
        current.timezone = TimeZone.getDefault();
    }

    /**
     * Adding the same listener twice has no effect; updateListeners calls listeners in
     * registration order.
     */
    public static void addListener(IAppTimeZoneListener listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }


    private static AppTimeZone getCurrent() {
        return current;
    }


    public static TimeZone getCurrentTimeZone() {
        return current.timezone;
    }

    public static String getCurrentID() {
        return current.timezone.getID();
    }

    public static AppCalendar getCurrentLocal() {
        AppCalendar now = getCurrentUTC();
        // Starts from "now" as a UTC calendar with drift already removed and shifts it by the
        // current zone's raw plus daylight offset at that instant; in PST in July a UTC 15:00
        // becomes 08:00.
        now.addMillis(getOffset(getCurrent().getTimeZone(), now.getTime()));
        return now;
    }
    
    /**
     * AppDateTime class, looked up by name on the first getCurrentTime call and reused afterwards.
     */
    static Class appDateTimeClass;
    public static String getCurrentTime(AppSession ss) {
    	AppCalendar time = getCurrentUTC();
    	// The cached class selects the data type whose format renders the current UTC time for the
    	// given session.
    	return AppDataTypes.get(appDateTimeClass != null ? appDateTimeClass :
				(appDateTimeClass = classForName("com.hp.ifc.types.AppDateTime"))).format(ss, time); 
    }

    public static AppCalendar getCurrentUTC() {
        // Drift is subtracted below, so with a drift of 2000 ms a clock reading 12:00:02 yields
        // 12:00:00.
        AppCalendar now = new AppCalendar(AppCalendar.TZ_UTC);
        
        // adjust the calendar by the system clock drift
        now.addMillis(-systemClockDrift);
        return now;
    }
    
    // Hours offset using daylight saving's time
    
    public static float getHoursOffset(AppOID addes){
    	// Stays 0 when the OID has no AppTimeZoneInfo or its short name yields no zone, so such an
    	// OID gives the same result as UTC.
    	float offset = 0;
    	int index = 0;
    	AppTimeZoneInfo info = AppTimeZoneInfo.getTimeZoneInfo(addes);
		if ( info != null) {
    	   TimeZone zone = getTimeZone(info.getShortName());
    	      if(zone != null) {
    	    	final Date instant = new Date( System.currentTimeMillis() ); 
    	    	Calendar cal = Calendar.getInstance();
    	    	cal.setTimeZone(zone);
    	    	cal.setTime(instant);
    	    	// Milliseconds since local midnight in the zone, the last argument
    	    	// TimeZone.getOffset expects; 14:30:05.250 gives ((14*60+30)*60+5)*1000+250 =
    	    	// 52205250.
    	    	int millisInDay = ((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE))
    	    			* 60 + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND);
    	    	// This TimeZone.getOffset overload returns raw plus daylight offset in ms for the
    	    	// given local date and time of day.
    	    	index = zone.getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
    	    			cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), millisInDay);
    	    	// Divides ms by 3,600,000 to get hours; -25200000 becomes -7.0 and 19800000
    	    	// becomes 5.5.
    	    	offset = ((float)index)/3600000F;
    	    	return offset;
    	      }
    	} 
		return offset;
    }
    
    // Hours offset not using daylight saving's time
    
    public static float getHoursRawOffset(AppOID addes){
    	float offset = 0;
    	int index = 0;
    	AppTimeZoneInfo info = AppTimeZoneInfo.getTimeZoneInfo(addes);
		if ( info != null) {
    	   TimeZone zone = getTimeZone(info.getShortName());
    	      if(zone != null) {
    	    	// The raw offset ignores daylight time, so PST yields -8.0 all year.
    	    	index = zone.getRawOffset();
    	    	offset = ((float)index)/3600000F;
    	    	return offset;
    	      }
    	} 
		return offset;
    }
    
    /**
     * Returns the zone's total offset in ms at instant d, read from a Calendar set to that zone
     * and time; DST_OFFSET is 0 outside daylight time.
     */
    private static long getOffset(TimeZone zone, Date d) {

        Calendar cal = Calendar.getInstance();

        cal.setTimeZone(zone);
        cal.setTime(d);

        // zone offset in ms
        long offset = cal.get(Calendar.ZONE_OFFSET);

        // add in the dst offset if needed
        offset += cal.get(Calendar.DST_OFFSET);

        return offset;
    }

    public static long getSystemClockDrift() {
        return systemClockDrift;
    }

    /**
     * Resolves a name in three steps: custom zones from AppTimeZoneInfo win, then the table below,
     * then the JRE by ID. TimeZone.getTimeZone returns GMT for an unknown ID, so the result is
     * non-null whenever the custom lookup misses.
     */
    public static TimeZone getTimeZone(String tz_name){
    	
		TimeZone timeZone = null;

		TimeZone custTZone = AppTimeZoneInfo.getCustomTimeZone(tz_name);
		if(custTZone != null)
			return custTZone;
    	
		// Names are matched exactly and case-sensitively; because the custom lookup runs first, a
		// custom zone registered under one of these names overrides the built-in rule.
		if (tz_name.equals("Europe/London"))
			timeZone = Londontimezone;
		else if (tz_name.equals("CAT"))
			timeZone = CATtimezone;
		else if (tz_name.equals("MET"))
			timeZone = METtimezone;
		else if (tz_name.equals("AEST")) 
			timeZone = AustraliaQueenslandtimezone;
		else if (tz_name.equals("KAZDT4"))
			timeZone = RepublicKazakhstantimezone4;
		else if (tz_name.equals("KAZDT5"))
			timeZone = RepublicKazakhstantimezone5;
		else if (tz_name.equals("KAZDT6"))
			timeZone = RepublicKazakhstantimezone6;
		else if (tz_name.equals("MSKDT"))
			timeZone = RussiaMoscowtimezone;
		else if (tz_name.equals("RUSNDT"))
			timeZone = RussiaNizhnevartovsktimezone;
		else if (tz_name.equals("CSTS"))
			timeZone = CanadaSaskatchewantimezone6;
		else if (tz_name.equals("MTSDT"))
			timeZone = CanadaSaskatchewantimezone7;
		else if (tz_name.equals("ADM"))
			timeZone = AbuDhabiMuscatTimezone;
		else if (tz_name.equals("NET"))
			timeZone = ArmeniaYerevantimezone;
		else if (tz_name.equals("AESTT")) // Australian Eastern Winter Time
			timeZone = AustraliaTasmanianTimeZoneWinter;
		else if (tz_name.equals("AEDTT")) // Australian Eastern Summer Time
			timeZone = AustraliaTasmanianTimeZoneSummer;
		else if (tz_name.equals("VLADT")) // Russia Vladivostok Time
			timeZone = RussiaVladivostokTimeZone;
		else if (tz_name.equals("ACST")) // Australian Darwin Time
			timeZone = AustraliaDarwinTimeZone;
		else if (tz_name.equals("AWST")) // Australia Perth Time
			timeZone = AustraliaPerthTimeZone;
		else if (tz_name.equals("BET"))
			timeZone = BETtimezone;
		else if (tz_name.equals("AST"))
			timeZone = AmericaAlaskaStandardTimeZone;
		else if (tz_name.equals("PST"))
			timeZone = AmericaPacificStandardTimeZone;
		else if (tz_name.equals("MST7MDT"))
			timeZone = AmericaMountainDaylightTimeZone;
		else if (tz_name.equals("MST"))
			timeZone = AmericaMountainStandardTimeZone;
		else if (tz_name.equals("CST"))
			timeZone = AmericaCentralStandardTimeZone;
		else if (tz_name.equals("EST5EDT"))
			timeZone = AmericaEasternDaylightTimeZone;
		else if (tz_name.equals("EST"))
			timeZone = AmericaEasternStandardTimeZone;
		else if (tz_name.equals("IET"))
			timeZone = AmericaIndianaEasternStandardTimeZone;
		else
			timeZone = TimeZone.getTimeZone(tz_name);

		return timeZone;
	}

    /**
     * Listeners are matched by equals, and removing one that is not registered does nothing.
     */
    public static void removeListener(IAppTimeZoneListener listener) {
        if (listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Drift is stored only on a three-tier client; in other tiers the call is ignored and drift
     * stays 0 unless an earlier call ran on such a client.
     */
    public static void setSystemClockDrift(long driftms) {
        if (AppSystem.is3TierClient()) {
            systemClockDrift = driftms;
        }
    }

    /**
     * A null argument falls back to the primary zone from AppTimeZoneInfo, if there is one; if
     * neither is available nothing changes.
     */
    public static void setTimeZone(AppTimeZoneInfo zone) {
        String tzid = null;

        if (zone != null) {
            tzid = zone.getShortName();
            setTimeZone(tzid);
        } else {
            if (AppTimeZoneInfo.getPrimaryTimeZone() != null) {
		        tzid = AppTimeZoneInfo.getPrimaryTimeZone().getShortName();
		        setTimeZone(tzid);
		        // Only this branch also records the primary zone from the hash table as the custom
		        // client zone, after setTimeZone(String) may already have set it.
		        currentCustomClientTimeZone = AppTimeZoneInfo.getHashTZ( AppTimeZoneInfo.getPrimaryTimeZone().getShortName());
				AppTimeZoneInfo tz = AppTimeZoneInfo.getHashTZInfo(AppTimeZoneInfo.getPrimaryTimeZone().getShortName());
				AppLog.log("Time Zone", "The time zone is set to primary time zone:" + getTimeZoneInfoAsString (tz) );
            }
        }
    }

    /** sets the system default timezone, sets the current timezone
     *  and fires the timezone changed event, if the timezone
     *  differs from the current one.
     */
    public static void setTimeZone(String id) {
        	TimeZone tz = getTimeZone(id);
        // Nothing happens, not even the listener event, when the resolved zone equals the one in
        // effect; on a server that comparison is against the custom server zone.
        if ( tz != null && !tz.equals(getCurrent().getTimeZone()) ) {
            // Setting the JVM default as well makes code that uses Calendar.getInstance or date
            // formatting without an explicit zone follow the same zone.
            TimeZone.setDefault(tz);
            current.timezone = tz;
            currentCustomClientTimeZone = tz ;
			AppLog.log("Time Zone", "The time zone is set to:" + getTimeZoneInfoAsString (AppTimeZoneInfo.getHashTZInfo(id)) );
            // Listeners are told only after the shared state is updated, so they see the new zone.
            updateListeners(ATZ_CHANGED);
        }
     }

    /**
     * Returns a UTC clone shifted forward by the current zone's offset at the date's instant; a
     * null date gives null.
     */
    public static AppCalendar toLocalTime(AppCalendar date) {
        AppCalendar localDate = null;
        if (date != null) {
            localDate = date.cloneUTC();
            long offset = getOffset(getCurrent().getTimeZone(), date.getTime());
            localDate.addMillis(offset);
        } else {
            localDate = date;
        }
        return localDate;
    }

    public static long toLocalTime(long date, boolean isTz) {
        if (isTz) {
            long localTime = 0;
            
            localTime = date + (getOffset(getCurrent().getTimeZone(), new Date(date)) * 10000);
            return localTime;
        } else {
        	// Adds the current zone's offset at that instant to epoch milliseconds; 0 in a UTC+2
        	// zone gives 7200000.
        	return (date + getOffset(getCurrent().getTimeZone(), new Date(date)));
        }
    }

    /**
     * Works on day-based doubles: the named zone's offset at the instant doubleToDate gives is
     * turned into a fraction of a day and added; a null value returns null.
     */
    public static Double toLocalTime(String timeZoneName, Double dateTimeDouble) {
    	Double localResult = null;
    	if (dateTimeDouble != null) {
    		 TimeZone timeZone = getTimeZone(timeZoneName);
    		 long offset = getOffset(timeZone,  AppUtilities.doubleToDate(dateTimeDouble));
    		 double localTime  = dateTimeDouble.doubleValue();
    		 
    		 localTime += toOffsetDays(offset);
    		 localResult= new Double(localTime);
    	} else {
    		localResult = dateTimeDouble;
    	}
    	return localResult;
    }

    /**
     * Converts ms to days; 10800000 (3 h) gives 0.125 and -19800000 gives about -0.229.
     */
    private static double toOffsetDays(long offset) {
    	return offset == 0 ? 0 : offset/(24*60*60*1000.0);
    }
    
    /** Normalizes the incoming date by removing the offset of
     *  the current timezone.
     */
    public static AppCalendar toUTC(AppCalendar localDate) {
        // Inverse of toLocalTime(AppCalendar): subtracts the offset instead of adding it, so 08:00
        // in PST in July becomes 15:00.
        AppCalendar uTCTime = null;
        if (localDate != null) {
            uTCTime = localDate.cloneUTC();
            long offset = getOffset(getCurrent().getTimeZone(), localDate.getTime());
            uTCTime.addMillis(-offset);
        } else {
            uTCTime = localDate;

        }

        return uTCTime;
    }

    
    public static long toUTC(long localDate, boolean isTz) {
    	
       	long uTCTime = 0;
        if (isTz) {

            uTCTime = localDate - (getOffset(getCurrent().getTimeZone(), new Date(localDate)) * 10000);
            return uTCTime;
        } else {
        	// Subtracts the offset found at localDate read as an instant.
        	return (localDate - getOffset(getCurrent().getTimeZone(), new Date(localDate)));
        }
    }

    /**
     * Mirror of toLocalTime(String, Double): subtracts the offset in days, so in a UTC+3 zone 0.5
     * becomes 0.375.
     */
    public static Double toUTC(String timeZoneName, Double localDateDouble) {
    	Double UTClocalDateDouble =null;
    	if (localDateDouble != null) {
    		TimeZone timeZone = getTimeZone(timeZoneName);

    		long offset = getOffset(timeZone, AppUtilities.doubleToDate(localDateDouble));
    		double UTCTime  = localDateDouble.doubleValue();
    		UTCTime -= toOffsetDays(offset);
    		UTClocalDateDouble= new Double(UTCTime);
    	} else {
    		UTClocalDateDouble = 	localDateDouble;
    	}
    	
    	return UTClocalDateDouble;
    }
                
    private static void updateListeners(int event) {
        IAppTimeZoneListener listener = null;
        // Each listener is called for the event; unknown event codes are ignored.
        for (int i = 0; i < listeners.size(); i++) {
            try {
                listener = (IAppTimeZoneListener) listeners.elementAt(i);
                switch (event) {
                    case ATZ_CHANGED:
                        listener.timeZoneChanged();
                        break;
                    default:
                        break;
                }
            }
            catch (Throwable t) {
            	// A listener that throws anything is dropped, and i is decremented so the element
            	// that moves into its slot is not skipped.
            	listeners.removeElementAt(i);
            	i--;
            }
        }
    }
    
    

    /**
     * Private, so the shared instance is the only one without a zone id.
     */
    private AppTimeZone() {
    }



    /** Creates an instance for the given time zone id.
     */
    public AppTimeZone(String id) {
        // Resolved like the static getTimeZone(String), so custom zones take precedence.
        timezone = getTimeZone(id);
    }

    /** Same as getOffset, but includes the system clock drift.
     */
    private long getOffsetEx(Date d) {
        // Adds the clock drift to the zone offset, so LocalToUTC, UTCtoLocal and toString include
        // the drift.
        return getSystemClockDrift() + getOffset(this.timezone, d);
    }

    /** Returns the timezone of this instance, or the custom
     * server timezone when running on a server.
     */

    private TimeZone getTimeZone() {
        // server uses custom timeZone, if there is one
        if (AppSystem.isServer() || AppSystem.is3TierServer()) {
            // getCurrentCustomServerTimeZone returns the custom zone or the startup default, so
            // this.timezone is only reached on a server if that result is null.
            TimeZone serverTimeZone = getCurrentCustomServerTimeZone();
            if (serverTimeZone != null) {
                return serverTimeZone;
            }
        }
        // otherwise use default logic
        return this.timezone;
    }

    /**
     * Synchronized with the other server-zone methods so the cache and the shared instance change
     * together; a zone equal to the startup default is treated like null and clears the custom
     * zone.
     */
    public static synchronized void setCurrentCustomServerTZ(TimeZone newTimeZone) {
		if (newTimeZone != null && !newTimeZone.equals(getDefaultTimeZone())){
			currentCustomServerTimeZone = newTimeZone;
			current.timezone = currentCustomServerTimeZone;
			AppTimeZoneInfo tz = AppTimeZoneInfo.getHashTZInfo( currentCustomServerTimeZone.getID() );
			AppLog.log("Time Zone", "The time zone is set to:" + getTimeZoneInfoAsString (tz) );
		}else{
			// newTimeZone is null or default which is the same as going with operating system timezone.
			currentCustomServerTimeZone = null;
			// In both branches the JVM default is then set to the chosen zone, and unlike
			// setTimeZone(String) no listeners are told.
			current.timezone = getDefaultTimeZone();
			AppLog.log("Time Zone", "The time zone is set to local OS time zone:" + getTimeZoneInfoAsString (getDefaultTimeZone()));
		}
		// set operating system time zone to reflect this change
		TimeZone.setDefault(current.timezone);
	}

	/**
	 * The id is resolved only among custom zones; an unknown id yields null and so resets to the
	 * startup default.
	 */
	public static synchronized void setCurrentCustomServerTimeZone(String customTimeZoneId) {
		TimeZone newTimeZone = AppTimeZoneInfo.getCustomTimeZone(customTimeZoneId);
		setCurrentCustomServerTZ(newTimeZone);
	}

	/**
	 * Returns the cached custom zone when customization is on, otherwise looks it up and caches
	 * it; when customization is off or no zone is found it returns the startup default. A failed
	 * lookup leaves the cache null, so the next call looks again.
	 */
	public static synchronized TimeZone getCurrentCustomServerTimeZone(){

		// cache
		if(AppTimeZoneInfo.getCustomizeServerTimeZone()){
			if(currentCustomServerTimeZone != null){
				return currentCustomServerTimeZone;
			}
			AppTimeZoneInfo tz = AppTimeZoneInfo.getCustomServerTimeZoneInfo();
			if(tz != null){
				currentCustomServerTimeZone = AppTimeZoneInfo.getCustomTimeZone(tz.getShortName());
				if(currentCustomServerTimeZone != null){
					return currentCustomServerTimeZone;
				}else{
					return getDefaultTimeZone();
				}
			}
			return getDefaultTimeZone();
		}else{
			return getDefaultTimeZone();
		}

	}

    public static TimeZone getDefaultTimeZone(){
        return defaultTimeZone;
    }

    /** Converts the date from the local (this) instance timezone
     *  to UTC.
     */
    public AppCalendar LocalToUTC(AppCalendar local) {

        // Clones as UTC and subtracts this instance's offset plus drift at local's instant; local
        // must not be null.
        AppCalendar c = local.cloneUTC();
        long millis = getOffsetEx(local.getTime());
        c.addMillis(-millis);
        return c;

    }

    /** Outputs the timezone id and its current offset in an easily
     * readable format, ex:  "EST: -5.0h"
     */
    public String toString() {
        // A zone-less instance prints an empty string; the drift is included in the hours, so EST
        // with a drift of 1800000 ms shows -4.5h.
        StringBuffer s = new StringBuffer();
        if (this.timezone != null) {
            s.append(this.timezone.getID());
            double hours = this.getOffsetEx(new Date()) / 3600000.0;
            s.append(": " + hours + "h");
        }
        return s.toString();
    }

    /** Converts the date from the UTC representation to the
     *  time zone associated with the current instance.
     */
    public AppCalendar UTCtoLocal(AppCalendar utcDate) {

        // Adds offset plus drift at the given instant; utcDate must not be null.
        AppCalendar c = utcDate.cloneUTC();
        long millis = getOffsetEx(utcDate.getTime());
        c.addMillis(millis);
        return c;
    }
    /**
     * This returns a Formated string for a time zone
     */
     /*
      * Below is the description for time zone used in Comment
      * (UTC) Time zone - Additional Info - Short Name
      * DST will be  appended as Day light Saving time is used.
      */

    public static String getTimeZoneInfoAsString(AppTimeZoneInfo tz){

    	// Returns an empty string for null; otherwise offset 5.5 without DST gives "(UTC+05:30) -
    	// longName - shortName".
    	int hourOffset = 0, minuteOffset = 0;
    	Double dVal = null;
    	 String outStr = "",daylightInfo=new String("");
    	if (tz == null)
    		return outStr;


    	// Truncates toward zero, floor for positive and ceil otherwise, so 5.5 gives 5.0 and -3.5
    	// gives -3.0.
    	dVal = new Double( ((tz.getOffset()>0)?(Math.floor(tz.getOffset())):(Math.ceil(tz.getOffset())))	);
    	// Minutes come from the magnitude of the fractional part: |-3.5 - -3.0| * 60 = 30; the
    	// cast truncates, so 5.75 gives 45.
    	minuteOffset = (int) ( 60*Math.abs(tz.getOffset()-dVal.doubleValue()) );
    	hourOffset = (dVal).intValue() ;
    	DecimalFormat format = new DecimalFormat();
    	StringBuffer formatHours = new StringBuffer();
    	// The pattern forces a sign and two digits, so 5 gives "+05", -3 gives "-03" and 0 gives
    	// "+00".
    	formatHours.append(new String("+00;-00")) ;
    	format.applyPattern(formatHours.toString());
    	String hourStr = format.format( hourOffset);

    	StringBuffer formatMins = new StringBuffer();
    	// A literal colon prefix followed by two digits, so 30 gives ":30" and 0 gives ":00".
    	formatMins.append(new String(":00")) ;
    	format.applyPattern(formatMins.toString());
    	String minStr = format.format( minuteOffset);
    	StringBuffer tmp = new StringBuffer();
    	tmp.append(hourStr);
    	tmp.append(minStr);
    	outStr = tmp.toString();

    	daylightInfo = new StringBuffer().toString();
    	boolean dstUsable = tz.getDstUsable();
    	// The DST marker goes inside the closing parenthesis, as in "(UTC-05:00 DST)".
    	if (dstUsable){
    		tmp = new StringBuffer();
    		tmp.append(new String(" DST)"));
    		daylightInfo = tmp.toString();
    	} else{
    		tmp = new StringBuffer();
    		tmp.append(new String(")"));
    		daylightInfo = tmp.toString();
    	}


    	tmp = new StringBuffer();
    	tmp.append(new String("(UTC"));
    	tmp.append(outStr);
		tmp.append(daylightInfo);
		tmp.append(new String(" - "));
		tmp.append(tz.getLongName());
		tmp.append(new String(" - "));
		tmp.append(tz.getShortName());
		outStr = tmp.toString();
		return outStr;
    }
    /**
     * Wraps a JRE zone in a temporary AppTimeZoneInfo with its ID as both names and its raw offset
     * in hours, so daylight time shows only as the DST marker, never in the offset.
     */
    public static String getTimeZoneInfoAsString(TimeZone timezone) {
    	AppTimeZoneInfo tz = new AppTimeZoneInfo();
    	tz.setShortName(timezone.getID());
    	tz.setLongName(timezone.getID());
    	tz.setOffset(timezone.getRawOffset()/3600000f);
    	tz.setDstUsable(timezone.useDaylightTime());
    	return getTimeZoneInfoAsString(tz);
    }
        
    /**
     * Gets the class corresponding to the given class name.
     * @param className including the package
     * @return the corresponding class object
     */
	static Class classForName(String className) {
        // Turns a missing class into NoClassDefFoundError, an Error, so callers need no checked
        // exception handling.
        try { return Class.forName(className); }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
