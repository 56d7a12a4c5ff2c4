package com.hp.ifc.types;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Internally used base class for date and time data types.
 * @see AppTime
 */
public abstract class AppAbstractDate
    extends AppAbstractDataType
{
    /**
     * Only its time of day, 12:00:00, is used, through setTimeOfDay. Its date part is never read.
     */
    protected static final AppCalendar tNoon = new AppCalendar(100, 1, 1, 12, 0, 0);

    /**
     * This is the last pattern toObject tries. It needs every field from year down to seconds,
     * separated by dots.
     */
    private static final SimpleDateFormat sdfDotted =
        new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
    private static final double dTime19691231000000OnUTCPlus13DST = 25567.458333333;
    private static final double dTime19700102235959OnUTCMinus11 = 25571.416666667;

    public static final transient String REVISION = "$Revision: 44 $";

    static Class doubleClass;

    protected AppAbstractDate()
    {
    }

    /**
     * Returns null for a null value, for any type other than Double or AppCalendar, and when no
     * display pattern can be built for the session.
     */
    public String format(AppSession session, Object value, int format)
    {
        AppCalendar calendar = null;
        String rc = null;

        if (value == null)
            return null;
        else
        if (value instanceof Double)
            calendar = new AppCalendar(((Double) value).doubleValue());
        else
        if (value instanceof AppCalendar)
            calendar = (AppCalendar) value;

        if (calendar != null)
        {
            DateFormat df = getSimpleDateFormat(session, format);

            if (df != null)
            {
                // The zone is set first so the text shows time in the current AppTimeZone. The DST
                // correction must run before getTime is read.
                df.setTimeZone(AppTimeZone.getCurrentTimeZone());
                AppAbstractDate.adjustCalendarTime(calendar, 1L);
                rc = df.format(calendar.getTime());
            }
        }

        return rc;
    }

    protected SimpleDateFormat getSimpleDateFormat(AppSession session, int format)
    {
        String pattern = getFormatString(session, format);

        if (pattern != null)
            return new SimpleDateFormat(pattern);
        else
            return null;
    }

    public String toString(Object value)
    {
        if (value == null)
            return null;
        else
        if (value instanceof AppCalendar)
            return new Double(((AppCalendar)value).toDouble()).toString();
        else
            return value.toString();
    }

    /**
     * Helper function which verifies that the specified value can
     * be converted to an object.
     * @see #toObject
     */
    public void validate(AppSession session, AppAttributeInfo attrInfo, Object value) throws RuntimeException
    {
        // Base checks run first, then a full conversion so that any parse failure surfaces here.
        // Every failure, including the type check below, is replaced by one message built from the
        // attribute's display format.
        super.validate(session, attrInfo, value);

        try
        {
            toObject(session, attrInfo, value);

            if (value != null
                && ! (value instanceof AppCalendar)
                && ! (value instanceof String)
                && ! (value instanceof Double)
                && ! (value instanceof Date))
                throw new IllegalArgumentException();
        }
        catch (Throwable e)
        {
            throw AppMsg.create(281479373717505L, getDisplayFormat(getDisplayFormat(attrInfo, session)).toString(session));
        }
    }

    public Object toObject(AppSession session, AppAttributeInfo attrInfo, Object value) throws RuntimeException
    {
        if (value instanceof AppCalendar)
            return new Double(((AppCalendar) value).toDouble());
        else
            if (value instanceof String)
                return toObject(session, attrInfo, (String) value);
            else
                if (value instanceof Double)
                    return value;
                else
                    if (value instanceof Date)
                    {
                        AppCalendar cdr = new AppCalendar();

                        cdr.setTime((Date) value);

                        return new Double(cdr.toDouble());
                    }
                    else
                        return null;
    }

    /**
     * Helper function to convert a String to a Double.  The string is converted
     * to a date based on the AppAttributeInfo's display format value.
     */
    protected Object toObject(AppSession session, AppAttributeInfo attrInfo, String value) throws RuntimeException

    {
        // Blank input means no value. This also keeps charAt(0) below from running on an empty
        // string.
        if (value.trim().length() == 0)
            return null;

        AppCalendar calendar = null;
        AppLocale locale = AppLocale.getDefault();

        try
        {
            // Attempts run in a fixed order and the first success wins. The order is: day offsets
            // from now, a plain date string, the attribute's display format, a form without
            // separators, a raw number, and finally the dotted pattern.
            char ch = value.charAt(0);
            int offset = 0;

            // Relative day offsets from the current UTC time [ -n | +n | n ]
            if ( ch == '-' )
            {
                // A value like -3 means three days before the current UTC time. The offset is
                // applied to a clone, not to the calendar that getCurrentUTC returns.
                offset = Integer.parseInt( value.substring( 1 ).trim() );
                calendar = AppTimeZone.getCurrentUTC().clone();
                calendar.addDays( -offset );
            }

            else if ( ch == '+' )
            {
                offset = Integer.parseInt( value.substring( 1 ).trim() );
                calendar = AppTimeZone.getCurrentUTC().clone();
                calendar.addDays( offset );
            }
            else if ( ch == '0' && value.length()==1)
            {
                // A lone 0 is the current UTC time itself, with no offset.
                calendar = AppTimeZone.getCurrentUTC();
            }
            else
            {
                try
                {
                    // Any other text that parses as an int, with or without surrounding spaces and
                    // including leading zeros, is a day offset from now.
                    offset = Integer.parseInt( value.trim() );
                    calendar = AppTimeZone.getCurrentUTC().clone();
                    calendar.addDays( offset );
                }
                catch ( NumberFormatException nfe )
                {
                    
                    String dateString = value;

                    // Strip out DayOfWeek String from Date...
                    for ( int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++ )
                    {
                        // Weekday names, long and short, from the default locale are removed so
                        // that a day name in front of the date does not block parsing.
                        dateString = AppUtilities.replace(dateString, locale.getWeekDay( i ), "", true);
                        dateString = AppUtilities.replace(dateString, locale.getShortWeekDay( i ), "", true);
                    }

                    // Strip out extra spaces, tabs and commas...
                    String trimmed = AppUtilities.trim( dateString, " \t," );


                    //
                    // The following creates an AppCalendar for a Date only and client side entry. 
                    // When the Date specified does not include Time, the Date is forced to be 12:00 pm.
                    // The middle of the day (12:00 pm) has no chance of moving the Date back or forward
                    // to a different day during any adjustments automatically applied between that day 
                    // and the AppTimeZone utility class.  
                    // This only solves the problem of certain timezones.
                    //
                    AppCalendar dateCal = new AppCalendar( trimmed );
                    // AppTime subclasses keep the time they parsed. Only date types are pinned to
                    // noon.
                    if( !(this instanceof AppTime) ) 
                    { // a date

                        // A sum of zero means exactly midnight, so an explicit 00:00:00 is moved
                        // to noon as well.
                        if( ( dateCal.getHour() + dateCal.getMinute() + dateCal.getSecond() + dateCal.getMillis() ) == 0 )
                        { // force 12 pm if the date string does not include time.
                            dateCal.setTimeOfDay( tNoon );
                        }
                    }
                    // Pinned or not, the result is converted from local time to UTC before it is
                    // kept.
                    dateCal = AppTimeZone.toUTC(dateCal);
                    calendar = dateCal;
                }
            }
        }
        catch (RuntimeException e)
        {
            // Try with supplied SimpleDateFormat
            try
            {
                // The second try uses the attribute's display pattern. Attributes marked time-zone
                // independent keep the parsed wall-clock value. All others, including a null
                // attrInfo, are converted to UTC.
                AppCalendar newDateCalendar = new AppCalendar(value, getSimpleDateFormat(session, getDisplayFormat(attrInfo, session)));
                if (attrInfo != null && attrInfo.isTimeZoneIndependent() ) 
                    calendar = newDateCalendar;
                else
                    calendar = AppTimeZone.toUTC(newDateCalendar);
            }
            catch (Exception e2)
            {
                // Try without SimpleDateFormat
                // Added a test for a dateSeparator before the substring.
                // This will keep Japanese formats as is, and at the same time allow 
                // for the MMDDYY entry format mentioned below to be shown properly.
                try
                {
                    // Reached only after the earlier attempts failed. If the value has no locale
                    // separator, one is inserted after the second and fourth characters, turning
                    // an MMDDYY entry into MM/DD/YY form with the locale separator. Input shorter
                    // than 4 characters throws here and moves on to the next attempt.
                    if ( value.indexOf( locale.getDateSeparator() ) == -1 )
                    {
                        // Add separator between MM/DD/YYYY
                        String ymd = new String(value);
                        StringBuffer dateBuf = new StringBuffer();
                        dateBuf.append(ymd.substring(0, 2));
                        dateBuf.append(locale.getDateSeparator());
                        dateBuf.append(ymd.substring(2, 4));
                        dateBuf.append(locale.getDateSeparator());
                        dateBuf.append(ymd.substring(4));
                        ymd = dateBuf.toString();
                        AppCalendar dateCal = null;

                        //
                        // The following creates an AppCalendar for a Date only and client side entry.
                        // When the Date specified does not include Time, the Date is forced to be 12:00 pm.
                        // The middle of the day (12:00 pm) has no chance of moving the Date back or forward
                        // to a different day during any adjustments automatically applied between that day
                        // and the AppTimeZone utility class.
                        // This only solves the problem of certain timezones.
                        //

                        dateCal = new AppCalendar(ymd, getSimpleDateFormat(null, getDisplayFormat(attrInfo, session)));
                        if( ( dateCal.getHour() + dateCal.getMinute() + dateCal.getSecond() + dateCal.getMillis() ) == 0 )
                        { // force 12 pm if the date string does not include time.
                            dateCal.setTimeOfDay( tNoon );
                        }
                        dateCal = AppTimeZone.toUTC(dateCal);
                        calendar = dateCal;

                    }
                    else
                    {
                        throw AppMsg.create(281478820724738L, getFormatString(session, getDisplayFormat(attrInfo, session)));
                    }
                }
                catch( Exception e3 )
                {
                    //
                    // The following creates an AppCalendar for a Date only and client side entry.
                    // When the Date specified does not include Time, the Date is forced to be 12:00 pm.
                    // The middle of the day (12:00 pm) has no chance of moving the Date back or forward
                    // to a different day during any adjustments automatically applied between that day
                    // and the AppTimeZone utility class.
                    // This only solves the problem of certain timezones.
                    //

                    try
                    {
                        // A plain number is taken as an already converted value and returned
                        // without any time-zone conversion.
                        return Double.valueOf(value);
                    }
                    catch (Exception e4)
                    {
                        try
                        {
                            // The last attempt uses the fixed dotted pattern. If it also fails,
                            // the user gets the display-format message.
                            AppCalendar dateCal = new AppCalendar( value, sdfDotted );
                            if( !(this instanceof AppTime) )
                            { // a date

                                if( ( dateCal.getHour() + dateCal.getMinute() + dateCal.getSecond() + dateCal.getMillis() ) == 0 )
                                { // force 12 pm if the date string does not include time.
                                    dateCal.setTimeOfDay( tNoon );
                                }
                            }
                            dateCal = AppTimeZone.toUTC(dateCal);
                            calendar = dateCal;
                        }
                        catch (Exception e5)
                        {
                            throw AppMsg.create(281479373717505L, getDisplayFormat(getDisplayFormat(attrInfo, session)).toString(session));
                        }
                    }
                }
            }
        }

        // Every successful path except the raw number ends here.
        if (calendar == null)
            return null;
        else
            return new Double(calendar.toDouble());
    }

    /**
     * Builds a pattern from the account's date and time styles. A null session falls back to the
     * current workflow session, and with no account at all the result is null. Codes must match
     * those registered in onRegisterDisplayFormats, and an unknown code leaves the pattern empty.
     */
    public static String getFormatString(AppSession session, int format)
    {
        StringBuffer pattern = new StringBuffer(40);
        String shortDateStyle = null;
        String mediumDateStyle = null;
        String longDateStyle = null;
        String shortTimeStyle = null;
        String mediumTimeStyle = null;
        String longTimeStyle = null;

        AppApplAccount applAccount =
                        (session != null) ? session.getApplAccount() :
                        (AppWorkflowManager.getCurrentSession() != null) ? AppWorkflowManager.getCurrentSession().getApplAccount() :
                        null;

        if (applAccount != null)
        {
            shortDateStyle = applAccount.getShortDateStyle();
            mediumDateStyle = applAccount.getMediumDateStyle();
            longDateStyle = applAccount.getLongDateStyle();
            shortTimeStyle = applAccount.getShortTimeStyle();
            mediumTimeStyle = applAccount.getMediumTimeStyle();
            longTimeStyle = applAccount.getLongTimeStyle();
            
            switch (format)
            {
                case 8001:
                    pattern.append(shortDateStyle);
                    pattern.append(" ");
                    pattern.append(mediumTimeStyle);
                    break;

                case 8002:
                    pattern.append(longDateStyle);
                    pattern.append(" ");
                    pattern.append(mediumTimeStyle);
                    break;

                case 8003:
                    pattern.append(mediumDateStyle);
                    pattern.append(" ");
                    pattern.append(longTimeStyle);
                    break;

                case 8004:
                    pattern.append(longDateStyle);
                    break;

                case 8005:
                    pattern.append(longDateStyle);
                    pattern.append(" ");
                    pattern.append(longTimeStyle);
                    break;

                case 8006:
                    pattern.append(mediumDateStyle);
                    pattern.append(" ");
                    pattern.append(mediumTimeStyle);
                    break;

                case 8007:
                    pattern.append(shortDateStyle);
                    break;

                case 8008:
                    pattern.append(mediumDateStyle);
                    break;

                case 8009:
                    pattern.append(longTimeStyle);
                    break;

                case 8010:
                    pattern.append(shortTimeStyle);
                    break;

                case 8011:
                    pattern.append(mediumTimeStyle);
                    break;

                case 8012:
                    pattern.append(shortDateStyle);
                    pattern.append(" ");
                    pattern.append(shortTimeStyle);
                    break;

                case 8013:
                    pattern.append(shortDateStyle);
                    pattern.append(" ");
                    pattern.append(longTimeStyle);
                    break;

                case 8014:
                    pattern.append(mediumDateStyle);
                    pattern.append(" ");
                    pattern.append(shortTimeStyle);
                    break;

                case 8015:
                    pattern.append(longDateStyle);
                    pattern.append(" ");
                    pattern.append(shortTimeStyle);
                    break;

                default:
                    break;
            }
            
            // Every "z" is removed so no time-zone letter is shown. Spaces, tabs and commas are
            // then trimmed, which drops the gap a removed zone letter leaves behind.
            return AppUtilities.trim(AppUtilities.replace(pattern.toString(), "z", "", true), " \t,");

        } else 
            return null;
    }

    public int getMaxLength()
    {
        return 0;
    }

    public int getPrimitiveType()
    {
        return 1;    
    }

    public int getSystemType()
    { 
  	  	return 372965384; 
	}


    public Class getJavaType()
    {
        // The class is looked up once and cached. A missing class surfaces as
        // NoClassDefFoundError.
        return (doubleClass == null) ?
                    doubleClass = classForName("java.lang.Double") :
                    doubleClass;
    }

    /**
     * Each code is paired with a message key. The codes must match the cases in getFormatString,
     * or that format gets an empty pattern.
     */
    protected void onRegisterDisplayFormats()
    {
        // short date, short time
        registerDisplayFormat(8012, 281479976517774L);
        // short date, medium time
        registerDisplayFormat(8001, 281479475692169L);
        // short date, long time
        registerDisplayFormat(8013, 281479976517777L);
        // medium date, short time
        registerDisplayFormat(8014, 281479976517780L);
        // medium date, medium time
        registerDisplayFormat(8006, 281479475692172L);
        // medium date, long time
        registerDisplayFormat(8003, 281479475692175L);
        // long date, short time
        registerDisplayFormat(8015, 281479976517783L);
        // long date, medium time
        registerDisplayFormat(8002, 281479475692178L);
        // long date, long time
        registerDisplayFormat(8005, 281479475692181L);

        // short time
        registerDisplayFormat(8010, 281479165379054L);
        // medium time
        registerDisplayFormat(8011, 281479165379058L);
        // long time
        registerDisplayFormat(8009, 281479165379062L);

        // short date
        registerDisplayFormat(8007, 281479165379052L);
        // medium date
        registerDisplayFormat(8008, 281479165379056L);
        // long date
        registerDisplayFormat(8004, 281479165379060L);

    }

    protected final void registerDisplayFormat(int code, long key)
    {
        super.registerDisplayFormat(new AppDisplayFormat(code, new AppCalendar(), key));
    }

    /**
     * Adjusts the time in the calendar if its value lies between December 31 1969 (UTC+13 with DST)
     * and January 2 1970 (UTC-11), and the current time zone is in daylight saving time now
     * but not at the calendar's time.
     * <p>
     * @param    calendar    calendar which is to be adjusted.
     * @param    value    hour value to be added.
     *
     */
    public static void adjustCalendarTime(AppCalendar calendar, long value)
    {
        // No calendar or no current zone means no adjustment.
        if(null == calendar
            || null == AppTimeZone.getCurrentTimeZone())
        {
            return; // do nothing
        }

        double doubleValue = calendar.toDouble();
        // Only values inside the narrow window bounded by the two constants are touched. Every
        // other date passes through unchanged.
        if(doubleValue >= dTime19691231000000OnUTCPlus13DST
            && doubleValue <= dTime19700102235959OnUTCMinus11)
        {
            TimeZone timeZone = AppTimeZone.getCurrentTimeZone();
            Date now = new Date();
            Date date = calendar.getTime();
            boolean isDaylightNow = timeZone.inDaylightTime(now);
            boolean isTimeDaylight = timeZone.inDaylightTime(date);

            // Hours are added only when the zone is in daylight time now but not at the calendar's
            // instant. format passes 1.
            if(isDaylightNow)
            {
                if(false == isTimeDaylight)
                {
                    calendar.addHours(value);
                }
            }
        }

    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
