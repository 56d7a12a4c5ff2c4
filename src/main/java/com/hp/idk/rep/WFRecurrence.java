package com.hp.idk.rep;

import com.hp.ifc.rep.AppCalendarEnum;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppAbstractDate;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.SpecificGet;
import com.hp.ifc.wf.SpecificSet;

import java.text.SimpleDateFormat;

/**
 * The domain class for the back-end
 * simple/recurring calendar event implementation.
 */
public class WFRecurrence extends AppEntity
{
    // overridable methods from AppEntity
    //------------------------------------

    public void register()
    {
        super.register();

        // SpecificGets:
        registerSpecificGet(281479013204435L, new SpecificGet()
        {
            public Object get()
            {
                return getSummary();
            }
        });
        registerSpecificGet(281479241138297L, new SpecificGet()
        {
            public Object get()
            {
                return getPreviousOccurrence();
            }
        });
        registerSpecificGet(281479241138294L, new SpecificGet()
        {
            public Object get()
            {
                return getNextOccurrence();
            }
        });

        // SpecificSets:
        registerSpecificSet(281478983975427L, new SpecificSet()
        {
            public void set(Object value)
            {
                setEndDate(value);
            }
        });
        registerSpecificSet(281478983975424L, new SpecificSet()
        {
            public void set(Object value)
            {
                setStartDate(value);
            }
        });
    }

    public void initialize()
    {
        super.initialize();

        // These three values are computed by the specific gets registered above, so they cannot be
        // set.
        setReadOnly(281479013204435L, true);
        setReadOnly(281479241138297L, true);
        setReadOnly(281479241138294L, true);

        // Listening to itself lets entityEvent react to its own attribute changes.
        addEntityListener(this);
    }

    public void afterCreate()
    {
        super.afterCreate();

        setDefault(281478983975424L,
            new Double(AppTimeZone.getCurrentUTC().toDouble()));

        // Only the time of day of this default is used by getNextDate; it is built from 1970-01-01
        // 00:00:00 with the time adjusted, then stored as UTC.
        AppCalendar cal = new AppCalendar(1970, 1, 1, 0, 0, 0);
        AppAbstractDate.adjustCalendarTime(cal, -1);
        setDefault(281479232487907L,
            new Double(AppTimeZone.toUTC(cal).toDouble()));

        setDefault(281478983975411L, Boolean.TRUE);

        setDefault(281479232487912L, new Integer(1));

        setDefault(281479232487938L,
            AppOIDPool.getOID(281479235174566L));

        setDefault(281479232487939L,
            AppOIDPool.getOID(281479235174518L));

        setDefault(281479240876399L,
            AppOIDPool.getOID(RelativeOccurrenceEnum.First));

        setDefault(281479232487922L, new Integer(1));

        setDefault(281479232487927L,
            new Double(AppTimeZone.getCurrentUTC().toDouble()));

        setDefault(281479232487917L, Boolean.TRUE);

        setRequired(281479232487927L, true);
        setRequired(281479232487912L, true);
        setRequired(281479232487938L, true);
        setRequired(281479232487939L, true);
        setRequired(281479240876399L, true);
        setRequired(281479232487922L, true);
    }


    // Overridden Specific* methods
    //--------------------------------

    /**
     * Specific get for the recurrence summary.
     */
    final Object getSummary()
    {
        return toString();
    }

    /**
     * Specific get for the previous occurrence.
     */
    final Object getPreviousOccurrence()
    {
        return getPreviousDate();
    }

    /**
     * Specific get for the next occurrence.
     */
    final Object getNextOccurrence()
    {
        return getNextDate();
    }

    // Calculated attributes
    //-----------------------

    /**
     * Calculate the next date which this event will occur.
     */
    public Double getNextDate()
    {
        Double nextDate = null;

        // Get the effective start date, and convert to local time.
        Double effStart = getValueAsDouble(281478983975424L);
        Double effStartLocal = AppTimeZone.toLocalTime(AppTimeZone.getCurrentID(), effStart);

        // Get the start date to look for the next occurrence after
        // (current only?) UTC -> local time.
        AppCalendar startDateForNext = AppTimeZone.getCurrentLocal();
        // Searches from now or from the local effective start, whichever is later.
        if (effStartLocal != null && startDateForNext.toDouble() < effStartLocal)
        {
            // Adjust
            startDateForNext = new AppCalendar(effStartLocal.doubleValue());
        }

        AppCalendar endDate = null;
        Double effEnd = getValueAsDouble(281479232487907L);
        // With no value in this attribute there is no next occurrence.
        if (effEnd == null)
        {
            // Quick short circuit...
            return null;
        }
        else
        {
            endDate = new AppCalendar(effEnd.doubleValue());
        }
        AppAbstractDate.adjustCalendarTime(endDate, 1);

        // then convert that to current local time.
        startDateForNext.setTimeOfDay(AppTimeZone.toLocalTime(endDate));

        nextDate = getNextDate(false, startDateForNext);

        // Convert to UTC, as SingleEvents are stored in UTC.
        return AppTimeZone.toUTC(AppTimeZone.getCurrentID(), nextDate);
    }


    /**
     * Calculate the previous date which this event occurred.
     */
    public Double getPreviousDate()
    {
        // Get the next date (relative to UTC);
        Double previousDate = getNextDate();

        // then convert that to current local time.
        Double prevLocal = AppTimeZone.toLocalTime(AppTimeZone.getCurrentID(), previousDate);

        // The previous occurrence is found by stepping back from the next one, so there is none
        // when no next occurrence exists.
        if (previousDate != null)
        {
            // Get the start date to look for the previous occurrence before
            // local time -> (current only?) UTC.
            AppCalendar prevDate = new AppCalendar(prevLocal.doubleValue());

            // Get the previous date (relative to local time).
            previousDate = getNextDate(true, prevDate);

            // Convert to UTC, as SingleEvents are stored in UTC.
            return AppTimeZone.toUTC(AppTimeZone.getCurrentID(), previousDate);
        }
        return null;
    }

    /**
     * Calculates the next valid occurence of this event, given the date to
     * start calculating from.
     * <p>
     * Returns a Double representation of the date so we can return
     * null at the
     * end without worrying what sort of date we should return.  A
     * null result is
     * clearly distinguisable from a date in the distant
     * past (=0) or present.
     */
    private Double getNextDate(boolean findPrevious, AppCalendar startDate)
    {
        return getNextDate(findPrevious, startDate, true);
    }

    private Double getNextDate(boolean findPrev, AppCalendar startDate, boolean checkDisposition)
    {
        if (startDate == null)
        {
            return null;
        }

      // Clone the incoming date to ensure we don't modify it.  (just in case)
        AppCalendar nextDate = startDate.clone();

        int interval = getValueAsInt(281479232487912L);
        // The flags are tested in this order and the first true one decides. If none is set, the
        // date stays a copy of startDate.
        if (getValueAsBoolean(281478980108757L))
        { // Daily recurrence
            nextDate.addDays(findPrev ? (-interval) : interval);
        }
        else if (getValueAsBoolean(281478983975408L))
        { // Weekly recurrence
            nextDate = getNextWeekday(findPrev, nextDate,
                AppCalendarEnum.WeekDayEnum.getWeekDay(
                    getSubOID(281479232487938L).longValue()),
                interval);
        }
        else if (getValueAsBoolean(281478983975411L))
        { // Monthly recurrence

            if (getValueAsBoolean(281479232487917L))
            { // Recurrence by day of month

                nextDate = getNextMonthday(findPrev, nextDate,
                    getValueAsInt(281479232487922L),
                    interval);
            }
            else
            { // Recurrence by relative day
                nextDate = getNextMonthday(findPrev, nextDate,
                        AppCalendarEnum.WeekDayEnum.getWeekDay(getSubOID(281479232487938L).longValue()),
                        getSubOID(281479240876399L).longValue(),
                    interval);
            }
        }
        else if (getValueAsBoolean(281478983975414L))
        { // Yearly Recurrence

            if (getValueAsBoolean(281479232487917L))
            { // Yearly recurrence by date
                nextDate = getNextYearday(findPrev, nextDate,
                    getValueAsDouble(281479232487927L));
            }
            else
            { // Yearly recurrence by relative day
                nextDate = getNextYearday(findPrev, nextDate,
                    AppCalendarEnum.WeekDayEnum.getWeekDay(getSubOID(281479232487938L).longValue()),
                    getSubOID(281479240876399L).longValue(),
                AppCalendarEnum.MonthEnum.getMonth(getSubOID(281479232487939L).longValue()));
            }

        }

        if (nextDate != null)
        {
            // Get the end date to check valid range against
            // (current only?) UTC -> local time.
            AppCalendar currentTime = AppTimeZone.getCurrentLocal();

            // Need to also check if this this recurring item crosses Effective start/end lines
            Double localStartDate = AppTimeZone.toLocalTime(AppTimeZone.getCurrentID(),
                getValueAsDouble(281478983975424L));
            Double localEndDate = AppTimeZone.toLocalTime(AppTimeZone.getCurrentID(),
                getValueAsDouble(281478983975427L));

            // The search began at the effective start, not now, and the step back from the
            // candidate lands exactly on that start. That means the start itself is an occurrence
            // and is returned, not skipped. Example: weekly on Monday with an effective start on a
            // Monday next week; the candidate is the Monday after, stepping back gives the start,
            // so the start is returned.
            if (!findPrev && checkDisposition)
            {
                double d1 = startDate.toDouble();
                if (d1 > currentTime.toDouble())
                {
                    // Current time is before the event chosen
                    // Check to see if the chosen event is in the previous interval
                    if (localStartDate != null && d1 >= localStartDate.doubleValue())
                    {
                        // checkDisposition is false here, so this inner call skips the range
                        // filters and cannot recurse again.
                        Double prevDate = getNextDate(true, nextDate, false);

                        if (prevDate != null && prevDate.doubleValue() == d1)
                        {
                            // This event occurs again before the week end (today)
                            // Set this event back to the current
                            // Otherwise, the event this week will be skipped.
                            nextDate = startDate;
                        }
                    }
                }
            }

            // All range filters compare in local time, against the effective start and end and the
            // local current time read above.
            if(checkDisposition)
            {
                /**
                  * Don't return previous events if they occur before
                  * the effective start date.
                  */
                if (findPrev &&
                    localStartDate != null &&
                    nextDate.toDouble() < localStartDate.doubleValue())
                {
                    nextDate = null;
                }

                /**
                  * Don't return events if they occur past
                  * the effective end date.
                  */
                if (nextDate != null &&
                    localEndDate != null &&
                    nextDate.toDouble() > localEndDate.doubleValue())
                {
                    nextDate = null;
                }

                /**
                  * Don't return previous events that are not
                  * in the past.
                  */
                if (nextDate != null &&
                    findPrev &&
                    nextDate.toDouble() >= currentTime.toDouble())
                {
                    nextDate = null;
                }
            }
        }

        if (nextDate != null)
        {
            return new Double(nextDate.toDouble());
        }

        return null;
    }


    /**
     * Retrieves the next weekday occurence.
     */
    private static AppCalendar getNextWeekday(boolean findPrev, AppCalendar startDate, int dayOfWeek, int weekInterval)
    {
        boolean found = false;
        int loop = 0;
        // Seven single-day steps reach any weekday, so eight always suffice.
        int MAX_LOOPS = 8;
        AppCalendar c = startDate;

        // On the wanted weekday the whole interval is added at once. Example: interval 2 from
        // Monday the 5th gives Monday the 19th.
        if (c.getDayOfWeek() == dayOfWeek)
        {
            // Add the week interval weeks starting from the start date.
            c.addDays((findPrev ? -1 : 1) * weekInterval*7);
            return c;
        }

        // Loop a maximum of eight times to find the next weekday.
        while(!found && loop < MAX_LOOPS)
        {
            c.addDays(findPrev ? -1 : 1);
            found = c.getDayOfWeek() == dayOfWeek;
            loop++;
        }

        return c;
    }

    /**
     * Calculates the next monthday occurence.
     */
    private static AppCalendar getNextMonthday(boolean findPrev, AppCalendar startDate, int dayOfMonth, int monthInterval)
    {
        boolean found = false;
        int loop = 0;
        // Bounds the day-by-day scan to about five months.
        int maxLoops = 150;

        // See if the current day is the right day.
        AppCalendar nextDate = startDate;
        // Already on the target day, so jump to the 1st of the month interval months ahead.
        // Backward moves 1-interval months, so with interval 1 it stays on this month's 1st.
        // Example: forward, interval 2, from 15 March gives 1 May, then the scan finds 15 May.
        if (nextDate.getDay() == dayOfMonth)
        {
            // Pull to the first day of this month
            nextDate = startDate.getFirstDayOfThisMonth();
            // and add the number of month intervals.
            nextDate.addMonths(findPrev ? (1-monthInterval) : (monthInterval));
        }

        // Backward searches start one day earlier, so the start day itself is never matched. From
        // a month's 1st this reaches the previous month's last day.
        nextDate.addDays(findPrev ? -1 : 0);
        while(!found && loop < maxLoops)
        {
            found = (nextDate.getDay() == dayOfMonth);
            if(!found)
            {
                nextDate.addDays(findPrev ? -1 : 1);
            }
            loop++;
        }
        return nextDate;
    }

    /**
     * Calculates which monthday occurs on the correct week, day of week
     * based on enums specified.
     */
    private static AppCalendar getNextMonthday(boolean findPrev, AppCalendar startDate,
        int dayOfWeek, long whichWeek, int monthInterval)
    {
        int occurrenceNumber = RelativeOccurrenceEnum.getCountThreshold(whichWeek);

        // See if the current monthday falls on the selected day of week.
        AppCalendar nextDate = getRelativeOccurrence(startDate, occurrenceNumber, dayOfWeek);

        // The occurrence in this month is already behind the start (forward) or ahead of it
        // (backward), so months are stepped one at a time until one has it.
        if (nextDate == null || (!findPrev && nextDate.getDay() < startDate.getDay()) ||
            (findPrev && nextDate.getDay() > startDate.getDay()))
        {
            nextDate = null;
            while (nextDate == null)
            {
                // Resets to the 1st before each month step, so the step starts from day 1 whatever
                // the length of the target month.
                startDate = startDate.getFirstDayOfThisMonth();
                // Move to the next (or previous) month...
                startDate.addMonths(findPrev ? -1 : 1);

                nextDate = getRelativeOccurrence(startDate, occurrenceNumber, dayOfWeek);
            }
            return nextDate;
        }
        
        // Strictly later (forward) or earlier (backward) in the same month, so this month's
        // occurrence is used.
        if ((!findPrev && nextDate.getDay() > startDate.getDay()) ||
            (findPrev && nextDate.getDay() < startDate.getDay()))
        {
            // The date of nextDate is later in the month,
            // so we can use that date as is.
            return nextDate;
        }
        else if (nextDate.getDay() == startDate.getDay())
        {
            // The date of nextDate is the SAME in the month,
            // so we have to move the calendar by the month interval,
            // and find the next relative occurrence.
            AppCalendar relativeOccurrenceDate = startDate.getFirstDayOfThisMonth();

            // Start is on the occurrence itself, so move by the full interval and take that
            // month's occurrence.
            relativeOccurrenceDate.addMonths((findPrev ? -monthInterval : monthInterval));
            nextDate = getRelativeOccurrence(relativeOccurrenceDate, occurrenceNumber, dayOfWeek);
        }

        return nextDate;
    }

    /**
     * Calculates which month/monthday occurs on the correct week, and
     * day of week based on enums specified.
     */
    private static AppCalendar getNextYearday(boolean findPrev, AppCalendar startDate,
int dayOfWeek, long whichWeek, int month)
    {
        int occurrenceNumber = RelativeOccurrenceEnum.getCountThreshold(whichWeek);

        // See if the current yearday actually is the first occurrence.
        AppCalendar nextDate = getRelativeOccurrence(startDate, occurrenceNumber, dayOfWeek, month);
        if (nextDate != null)
        {
            long nextDateMonth = nextDate.getMonth();
            long nextDateDay = nextDate.getDay();
            long startDateMonth = startDate.getMonth();
            long startDateDay = startDate.getDay();

            // Packs month and day into one comparable number, e.g. 15 March is 315 and 2 November
            // is 1102. The year is ignored, and a candidate on the start day itself is not taken.
            long nextDateMonthDay = nextDateMonth*100+nextDateDay;
            long startDateMonthDay = startDateMonth*100+startDateDay;

            if ((!findPrev && nextDateMonthDay > startDateMonthDay) ||
                (findPrev && nextDateMonthDay < startDateMonthDay))
            {
                return nextDate;
            }
        }
        nextDate = null;
        while (nextDate == null)
        {
            // Moves by whole years until the month contains the wanted occurrence.
            startDate.addMonths(findPrev ? -12 : 12);
            nextDate = getRelativeOccurrence(startDate, occurrenceNumber, dayOfWeek, month);
        }
        return nextDate;
    }

    /**
     * Calculates the next yearday occurence.
     */
    private static AppCalendar getNextYearday(boolean findPrev, AppCalendar startDate, Double nextDate)
    {
        final int maxAttempts = 500;
        boolean found = false;
        int attempts = 0;

        if (nextDate != null)
        {
            AppCalendar nextCalendar = new AppCalendar(nextDate.doubleValue());

            // Cycle through the days until both day and month match.
            while (!found && attempts < maxAttempts)
            {
                // The day is stepped before comparing, so the start day never counts as a match.
                startDate.addDays(findPrev ? -1 : 1);
                if ((startDate.getDay() == nextCalendar.getDay()) &&
                    startDate.getMonth() == nextCalendar.getMonth())
                {
                    found = true;
                }
                else
                {
                    attempts++;
                }
            }
        }
        return startDate;
    }

    /**
     * Retrieves a calendar representing the weekday/month of
     * the <B>week</B> of the month specified.
     */
    private static AppCalendar getRelativeOccurrence(AppCalendar currentMonth,
    int occurrenceNumber, int dayOfWeek, int month)
    {
        // Builds the 1st of the given month in currentMonth's year, keeping its time of day so the
        // result compares by date alone.
        AppCalendar c = new AppCalendar(currentMonth.getYear(), month, 1,
            currentMonth.getHour(), currentMonth.getMinute(), currentMonth.getSecond());
        return getRelativeOccurrence(c, occurrenceNumber, dayOfWeek);
    }

    /**
     * Retrieves a calendar representing the weekday/month of the week
     * <b>and</b> occurrence of that day of the week in the month. (e.g.
     * the 2nd thursday of the month)
     */
    private static AppCalendar getRelativeOccurrence(AppCalendar currentMonth, int occurrenceNumber, int dayOfWeek)
    {
        // A positive occurrenceNumber counts matching weekdays forward from the 1st; a negative
        // one counts back from the last day. Example: 2 gives the second matching weekday, and -1
        // the last one.
        boolean fromBeginning = (occurrenceNumber > 0);
        AppCalendar d = fromBeginning ?
            currentMonth.getFirstDayOfThisMonth() :
            currentMonth.getLastDayOfThisMonth();

        int days = 0;
        int occurrences = 0;
        // 32 steps cover any month of up to 31 days. Null is returned only when the count is never
        // reached.
        while (days < 32)
        {
            if (d.getDayOfWeek() == dayOfWeek)
            {
                occurrences += fromBeginning ? 1 : -1;
                if (occurrences == occurrenceNumber)
                {
                    return d;
                }
            }
            d.addDays(fromBeginning ? 1 : -1);
            days++;
        }
        return null;
    }


    // Calculated attributes
    //------------------------

    /**
     * Provides a string that describes the recurrence details.
     */
    public String toString()
    {
        StringBuffer string = new StringBuffer();

        int interval = getValueAsInt(281479232487912L);
        if (getValueAsBoolean(281478980108757L))
        {
            string.append(AppObjectModel.getAttributeInfo(281478980108757L).getText());
            string.append(", ");
            string.append(AppDictionary.getInstance().getLabelText(281479232487913L).toLowerCase());
            string.append(" ");
            // Intervals above 1 print the number with the plural label, otherwise the singular
            // label.
            if (interval > 1)
            {
                string.append(""+interval);
                string.append(" ");
                string.append(AppDictionary.getInstance().getLabelText(171013L));
            }
            else
            {
                string.append(AppDictionary.getInstance().getLabelText(4553900033L));
            }
        }
        else if (getValueAsBoolean(281478983975408L))
        {
            string.append(AppObjectModel.getAttributeInfo(281478983975408L).getText());
            string.append(", ");
            string.append(AppDictionary.getInstance().getLabelText(281479232487913L).toLowerCase());
            string.append(" ");
            if (interval > 1)
            {
                string.append(""+interval);
                string.append(" ");
                string.append(AppDictionary.getInstance().getLabelText(281479235633637L) );
            }
            else
            {
                string.append(AppDictionary.getInstance().getLabelText(281479235633635L) );
            }
            string.append(" ");
            string.append(getValueAsString(
                    281479232487938L));
        }
        else if (getValueAsBoolean(281478983975411L))
        {
            string.append(AppObjectModel.getAttributeInfo(281478983975411L).getText());
            string.append(", ");

            if (getValueAsBoolean(281479232487917L))
            { // By date
                string.append(AppDictionary.getInstance().getLabelText(4553900033L));
                string.append(" ");
                string.append(getValueAsString(
                        281479232487922L));
            }
            else
            { // By relative date
                // * occurs on the [relativeOccurrence] [weekday]
                string.append(AppDictionary.getInstance().getLabelText(281479235633639L).toLowerCase());
                string.append(" ");
                string.append(getValueAsString(
                        281479240876399L).toLowerCase());
                string.append(" ");
                // day
                string.append(getValueAsString(
                        281479232487938L));
            }
            // of every [intervals] auto plural.
            string.append(" ");
            string.append(AppDictionary.getInstance().getLabelText(281479235633643L));
            string.append(" ");
            if (interval > 1)
            {
                string.append(""+interval);
                string.append(" ");
                string.append(AppDictionary.getInstance().getLabelText(281479235633645L));
            }
            else
            {
                string.append(AppDictionary.getInstance().getLabelText(281481074835468L).toLowerCase());
            }
        }
        else if (getValueAsBoolean(281478983975414L))
        {
            string.append(AppObjectModel.getAttributeInfo(281478983975414L).getText());
            string.append(", ");
            if (getValueAsBoolean(281479232487917L))
            { // Recurrence by day of month
            
                string.append(AppDictionary.getInstance().getLabelText(281479232487913L).toLowerCase());
                string.append(" ");

                Double nextDate = getValueAsDouble(
                    281479232487927L);
                AppCalendar nextCalendar = new AppCalendar(nextDate.doubleValue());

                // Formats with the default locale, e.g. "5 March"; the year is omitted because it
                // repeats yearly.
                SimpleDateFormat fmt = new SimpleDateFormat("d MMMM");
                string.append(fmt.format(nextCalendar.getTime()));
            }
            else
            { // Recurrence by relative day of month

                // * occurs on the [relativeOccurrence] [weekday], of
                string.append(AppDictionary.getInstance().getLabelText(281479235633639L).toLowerCase());
                string.append(" ");
                string.append(getValueAsString(
                        281479240876399L).toLowerCase());
                string.append(" ");
                string.append(getValueAsString(
                        281479232487938L));
                // {monthday}

                string.append(" ");
                string.append(AppDictionary.getInstance().getLabelText(281479235633641L));
                string.append(" ");
                string.append(getValueAsString(
                        281479232487939L));
            }
        }

        // Append the end date
        String endDate = getValueAsString(281479232487907L);
        // The end text is added only when that attribute has a string value.
        if (endDate != null)
        {
            string.append(" ");
            string.append(AppDictionary.getInstance().getLabelText(829816863L));
            string.append(" ");
            string.append(endDate);
        }

        return string.toString();
    }


    /**
     * Provides convenience way to get an WFRecurrence
     * reference.
     */
    public static WFRecurrence
        getInstance(AppSession session, AppOID oid, long entityType, long attributeType)
    {
        // Opens the owning entity with a nested selection, so this recurrence arrives with all the
        // attributes its calculations need.
        return (WFRecurrence)session.
            getEntityHome(entityType).
            open(oid, new AppAttributeSelection(attributeType, getAttributeSelection())).
            getValueAsEntity(attributeType);
    }

    /**
     * Every attribute read by getNextDate and toString must be listed here, or it is not loaded
     * when opened through getInstance.
     */
    public static AppAttributeSelection getAttributeSelection()
    {
        AppAttributeSelection as = new AppAttributeSelection();

        as.putValue(281479232487912L);
        as.putValue(281479232487922L);
        as.putValue(281479232487939L);
        as.putValue(281479232487917L);
        as.putValue(281478980108757L);
        as.putValue(281478983975427L);
        as.putValue(281478983975411L);
        as.putValue(281478983975424L);
        as.putValue(281478983975408L);
        as.putValue(281478983975414L);
        as.putValue(281479240876399L);
        as.putValue(281479232487907L);
        as.putValue(281479232487938L);
        as.putValue(281479232487927L);

        return as;
    }

    public void entityEvent(IAppEntity source, AppEntityEvent event)
    {
        super.entityEvent(source, event);
        // A single-attribute change other than the three computed ones notifies those three to be
        // re-read. Excluding them keeps the notifications sent here from starting another round.
        if (event != null && event.reason == 1)
        {
            if (event.attribute != null &&

                event.attribute.length == 1 &&

                event.attribute[0].longValue() != 281479013204435L &&

                event.attribute[0].longValue() != 281479241138294L &&

                event.attribute[0].longValue() != 281479241138297L)
            {
                notifyListeners(new AppEntityEvent(
                    1,
                    AppOIDPool.getOID(281479013204435L),
                    null));

                notifyListeners(new AppEntityEvent(
                    1,
                    AppOIDPool.getOID(281479241138294L),
                    null));

                notifyListeners(new AppEntityEvent(
                    1,
                    AppOIDPool.getOID(281479241138297L),
                    null));
            }
        }
    }

    /**
     * Special set.  Check to make sure StartTime <= EndTime
     */
    final void setEndDate(Object value)
    {
        // Values must be Double or null; any other type fails the cast.
        setEndDate((Double) value,
            281478983975424L,
            281478983975427L);
    }

    final void setStartDate(Object value)
    {
        setStartDate((Double) value,
            281478983975424L,
            281478983975427L);
    }

    protected void setEndDate(Double value, long startAttribute, long endAttribute)
    {
        // Start date less than end date.
        Double startDate;
        // An end earlier than the start is rejected; equal values pass. A null value or an unset
        // start skips the check, so null always clears the end.
        if (value != null &&
            (startDate = (Double)getValue(startAttribute)) != null &&
            value.doubleValue() < startDate.doubleValue())
        {
            // date 1 is before date 2
            throw AppMsg.create(155878L,
                AppObjectModel.getAttributeInfo(new AppOID(startAttribute)).getText(),
                AppObjectModel.getAttributeInfo(new AppOID(endAttribute)).getText());
        }

        standardSetValue(new AppOID(endAttribute), value, true);
    }

    protected void setStartDate(Double value, long startAttribute, long endAttribute)
    {
        // Start date less than end date.
        Double endDate;
        // A start later than the end is rejected; equal values pass. A null value or an unset end
        // skips the check.
        if (value != null &&
            (endDate = (Double)getValue(endAttribute)) != null &&
            value.doubleValue() > endDate.doubleValue())
        {
            // date 1 is after date 2
            throw AppMsg.create(155879L,
                AppObjectModel.getAttributeInfo(new AppOID(startAttribute)).getText(),
                AppObjectModel.getAttributeInfo(new AppOID(endAttribute)).getText());
        }

        standardSetValue(new AppOID(startAttribute), value, true);
    }


    private static class RelativeOccurrenceEnum
    {
        public static long First = 281479240810977L;

        public static long Second = 281479240810979L;

        public static long Third = 281479240810981L;

        public static long Fourth = 281479240810983L;

        public static long ThirdToLast = 281479240810985L;

        public static long SecondToLast = 281479240810987L;

        public static long Last = 281479240810989L;

        public static int getCountThreshold(long enumValue)
        {
            // Positive values count from the start of the month and negative ones from the end.
            // Any other value gives 0.
            return (enumValue == First) ? 1 :
                (enumValue == Second) ? 2 :
                (enumValue == Third) ? 3 :
                (enumValue == Fourth) ? 4 :
                (enumValue == Last) ? -1 :
                (enumValue == SecondToLast ? -2 :
                (enumValue == ThirdToLast) ? -3 : 0);
                // Invalid
        }
    }
}
