/*
 * Adds weekly and yearly recurrence rules to the outage workflow object inherited from WFOutage.
 * register binds the four date and time attributes to SpecificSet handlers that forward to the
 * setters below, and binds the weekly and yearly flags to closures. The two flags act as a radio
 * pair: turning one on clears the other and enables either the seven day flags or the yearly
 * outage date, disabling the rest. Dates and times are checked against each other as each is set,
 * and validateRecord checks the chosen recurrence as a whole.
 */
package com.hp.itsm.common.cl;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.wf.AppEntityCheck;

public class WFPeriodicOutage extends WFOutage {

    /**
     * Attribute ids, passed as longs to the inherited field helpers or wrapped in AppOID where an
     * object id is needed.
     */
    private static final long lStartTime = 281484064129038L;
    private static final long lEndTime = 281484064129042L;
    private long lMonday = 281481516941330L;
    private long lTuesday = 281481550037008L;
    private long lWednesday = 281481550037009L;
    private long lThursday = 281481550037010L;
    private long lFriday = 281481550037011L;
    private long lSaturday = 281481550037022L;
    private long lSunday = 281481550037023L;
    private static final long lWeekly = 281481516941318L;
    private static final long lYearly = 281481516941322L;
    private long lYearlyOutage = 281483068899576L;
    private static final long lStartDate = 281481708961806L;
    private static final long lEndDate = 281481708961807L;
    public static final String REVISION = "$Revision: 10 $";

    /**
     * The SpecificSet handlers make edits to start/end date and time pass through the ordering
     * checks in this class instead of being stored directly.
     */
    public void register() {
        super.register();
        registerSpecificSet(lWeekly, new WFPeriodicOutageClosure(this));
        registerSpecificSet(lYearly, new WFPeriodicOutageClosure2(this));
        registerSpecificSet(lEndDate, new WFPeriodicOutageEndDateSpecificSet(this));
        registerSpecificSet(lStartDate, new WFPeriodicOutageStartDateSpecificSet(this));
        registerSpecificSet(lStartTime, new WFPeriodicOutageStartTimeSpecificSet(this));
        registerSpecificSet(lEndTime, new WFPeriodicOutageEndTimeSpecificSet(this));
    }

    /**
     * An existing record with either recurrence flag on needs both times from the moment editing
     * starts.
     */
    protected void afterBeginEdit() {
        super.afterBeginEdit();
        if (getValueAsBoolean(lYearly) || getValueAsBoolean(lWeekly)) {
            setRequired(lStartTime, true);
            setRequired(lEndTime, true);
        }
    }


    /**
     * Disables the controls of the recurrence type that is not chosen; if both flags were true,
     * the weekly branch wins because of the else-if.
     */
    public void initialize() {
        super.initialize();
        if (getValueAsBoolean(lWeekly)) {
            setEnabled(lYearlyOutage, false);
        } else if (getValueAsBoolean(lYearly)) {
            setEnabled(lMonday, false);
            setEnabled(lTuesday, false);
            setEnabled(lWednesday, false);
            setEnabled(lThursday, false);
            setEnabled(lFriday, false);
            setEnabled(lSaturday, false);
            setEnabled(lSunday, false);
        }
    }

    /**
     * Required is cleared both in the property set, by AppOID, and through setRequired, so neither
     * copy keeps the flag after a cancel.
     */
    public void afterCancel() {
        super.afterCancel();
        getProperties().setRequired(AppOIDPool.getOID(lStartTime), false);
        getProperties().setRequired(AppOIDPool.getOID(lEndTime), false);
        setRequired(lStartTime, false);
        setRequired(lEndTime, false);
    }

    /**
     * Maps getDayOfWeek 1..7 to Monday..Sunday, so a value of 3 ticks lWednesday; any other value
     * leaves -1 and sets nothing.
     */
    private void setCurrentDayAttribute() {
        long lCurrentDay = -1;
        switch (AppTimeZone.getCurrentLocal().getDayOfWeek()) {
            case 1:
                lCurrentDay = lMonday;
                break;
            case 2:
                lCurrentDay = lTuesday;
                break;
            case 3:
                lCurrentDay = lWednesday;
                break;
            case 4:
                lCurrentDay = lThursday;
                break;
            case 5:
                lCurrentDay = lFriday;
                break;
            case 6:
                lCurrentDay = lSaturday;
                break;
            case 7:
                lCurrentDay = lSunday;
                break;
            default:
                break;
        }
        if (lCurrentDay != -1) {
            setValue(new AppOID(lCurrentDay), Boolean.TRUE, false);
        }

    }

    /**
     * Only acts when the flag ends up true: turning weekly off leaves the day flags and yearly
     * date as they were.
     */
    final void setWeekly(Object obValue) {
        setRadioButtonField(lWeekly, lYearly, obValue);
        if (getValueAsBoolean(lWeekly)) {
            setEnabled(lMonday, true);
            setEnabled(lTuesday, true);
            setEnabled(lWednesday, true);
            setEnabled(lThursday, true);
            setEnabled(lFriday, true);
            setEnabled(lSaturday, true);
            setEnabled(lSunday, true);
            // Ticks today's day so a fresh weekly outage already passes the at-least-one-day check
            // in validateRecord.
            setCurrentDayAttribute();
            setValue(lYearlyOutage, null, false);
            setEnabled(lYearlyOutage, false);
        }
    }

    /**
     * Switching to yearly resets all seven day flags to FALSE before disabling them, so no stale
     * day survives into validateRecord.
     */
    final void setYearly(Object obValue) {
        setRadioButtonField(lYearly, lWeekly, obValue);
        if (getValueAsBoolean(lYearly)) {
            setEnabled(lYearlyOutage, true);
            // The default yearly date is today's local calendar after setTimeOfDay with this fixed
            // calendar, whose time part is 12:00:00; it is stored as its double form.
            AppCalendar calendar = new AppCalendar(2000, 1, 1, 12, 0, 0);
            AppCalendar tday = AppTimeZone.getCurrentLocal();
            tday.setTimeOfDay(calendar);
            setValue(lYearlyOutage, new Double(tday.toDouble()), false);
            setValue(lMonday, Boolean.FALSE, false);
            setValue(lTuesday, Boolean.FALSE, false);
            setValue(lWednesday, Boolean.FALSE, false);
            setValue(lThursday, Boolean.FALSE, false);
            setValue(lFriday, Boolean.FALSE, false);
            setValue(lSaturday, Boolean.FALSE, false);
            setValue(lSunday, Boolean.FALSE, false);
            setEnabled(lMonday, false);
            setEnabled(lTuesday, false);
            setEnabled(lWednesday, false);
            setEnabled(lThursday, false);
            setEnabled(lFriday, false);
            setEnabled(lSaturday, false);
            setEnabled(lSunday, false);
        }
    }

    /**
     * Clears every recurrence, date and time attribute with standardSetValue, the same call the
     * date and time setters make after their checks, so no ordering check runs here;
     * transferChanges comes last, once all values are cleared.
     */
    public void removeRecurrence() {
        standardSetValue(lWeekly, null);
        standardSetValue(lYearly, null);
        standardSetValue(lYearlyOutage, null);
        standardSetValue(lMonday, null);
        standardSetValue(lTuesday, null);
        standardSetValue(lWednesday, null);
        standardSetValue(lThursday, null);
        standardSetValue(lFriday, null);
        standardSetValue(lSaturday, null);
        standardSetValue(lSunday, null);
        standardSetValue(lEndDate, null);
        standardSetValue(lStartDate, null);
        standardSetValue(lEndTime, null);
        standardSetValue(lStartTime, null);
        setRequired(lStartTime, false);
        setRequired(lEndTime, false);
        transferChanges();
    }

    /**
     * Without a recurrence, both times are made optional only for the inherited check, then made
     * required again whatever the outcome of that check.
     */
    protected void checkMandatoryFields() {
        boolean fRecurrence = getValueAsBoolean(lWeekly) || getValueAsBoolean(lYearly);
        if (!(fRecurrence)) {
            setRequired(lStartTime, false);
            setRequired(lEndTime, false);
        }
        super.checkMandatoryFields();
        //REQUIRED
        setRequired(lStartTime, true);
        setRequired(lEndTime, true);
    }

    public void validateRecord() {
        super.validateRecord();

        // A yearly outage needs its date; the message gets the offending attribute's AppOID.
        if (getValueAsBoolean(lYearly) && AppEntityCheck.isNull(getValue(lYearlyOutage))) {
            final AppOID[] appOID = {new AppOID(lYearlyOutage)};
            throw AppMsg.create(281484108169308L, getEntity(), appOID);
        }
        // A weekly outage needs at least one of the seven days; all seven AppOIDs are passed to
        // the message.
        if (getValueAsBoolean(lWeekly)) {
            if (!getValueAsBoolean(lFriday) && !getValueAsBoolean(lMonday) && !getValueAsBoolean(lSaturday) && !getValueAsBoolean(lSunday) && !getValueAsBoolean(lThursday) && !getValueAsBoolean(lTuesday) && !getValueAsBoolean(lWednesday)) {
                final AppOID[] appOID = {new AppOID(lMonday), new AppOID(lTuesday), new AppOID(lWednesday), new AppOID(lThursday), new AppOID(lFriday), new AppOID(lSaturday), new AppOID(lSunday)};
                throw AppMsg.create(281484108169306L, getEntity(), appOID);
            }
        } else {// Required fields for non weekly outage.
            setRequired(lStartTime, false);
            setRequired(lEndTime, false);
        }
    }

    /**
     * Stores obValue in fieldToSet and, only if that leaves it true, sets fieldToClear to FALSE; a
     * false or null value leaves the other field untouched. For example, setWeekly(TRUE) makes
     * weekly true and yearly false.
     */
    private void setRadioButtonField(long fieldToSet, long fieldToClear, Object obValue) {
        standardSetValue(fieldToSet, obValue);
        if (getValueAsBoolean(fieldToSet)) {
            setValue(fieldToClear, Boolean.FALSE);
        }
    }

    final void setEndDate(Object obValue) {
        setEndDate((Double) obValue, lStartDate, lEndDate);
    }

    final void setStartDate(Object obValue) {
        setStartDate((Double) obValue, lStartDate, lEndDate);
    }

    /**
     * Rejects an end date strictly earlier than the stored start, naming both attributes' texts in
     * the message; equal dates pass, and a null value or missing start skips the check. With start
     * 10.0, end 9.0 throws and end 10.0 is stored.
     */
    protected void setEndDate(Double dValue, long sd, long ed) {
        if (dValue != null) {
            Double dStartDate = (Double) getValue(sd);
            if (dStartDate != null) {
                if (dValue < dStartDate) {
                    String start_text = AppObjectModel.getAttributeInfo(new AppOID(sd)).getText();
                    String end_text = AppObjectModel.getAttributeInfo(new AppOID(ed)).getText();
                    throw AppMsg.create(155878L, start_text, end_text);
                }
            }
        }
        standardSetValue(new AppOID(ed), dValue, true);
    }

    /**
     * Mirror of setEndDate: a start later than the stored end throws, and a null or missing end
     * skips the check.
     */
    protected void setStartDate(Double dValue, long sd, long ed) {
        if (dValue != null) {
            Double dEndDate = (Double) getValue(ed);
            if (dEndDate != null) {
                if (dValue > dEndDate) {
                    String start_text = AppObjectModel.getAttributeInfo(new AppOID(sd)).getText();
                    String end_text = AppObjectModel.getAttributeInfo(new AppOID(ed)).getText();
                    throw AppMsg.create(155879L, start_text, end_text);
                }
            }
        }
        standardSetValue(new AppOID(sd), dValue, true);
    }

    final void setEndTime(Object obValue) {
        setEndTime((Double) obValue, lStartTime, lEndTime);
    }

    final void setStartTime(Object obValue) {
        setStartTime((Double) obValue, lStartTime, lEndTime);
    }

    /**
     * Times are compared only when both dates are null or equal; with start date 1.0 and end date
     * 2.0, an end time before the start time is accepted. The date attributes are always
     * lStartDate and lEndDate, whatever st and et are passed.
     */
    protected void setEndTime(Double dValue, long st, long et) {
        if (dValue != null) {
            Double dStartDate = (Double) getValue(lStartDate);
            Double dEndDate = (Double) getValue(lEndDate);
            // we compare the times only if they are for the same date
            if (dStartDate == null && dEndDate == null || dStartDate != null && dEndDate != null && dStartDate.doubleValue() == dEndDate.doubleValue()) {
                Double dStartTime = (Double) getValue(st);
                if (dStartTime != null) {
                    if (dValue < dStartTime) {
                        String start_text = AppObjectModel.getAttributeInfo(new AppOID(st)).getText();
                        String end_text = AppObjectModel.getAttributeInfo(new AppOID(et)).getText();
                        throw AppMsg.create(155878L, start_text, end_text);
                    }
                }
            }
        }
        standardSetValue(new AppOID(et), dValue, true);
    }

    /**
     * Mirror of setEndTime: under the same date condition, a start time later than the stored end
     * time throws before anything is stored.
     */
    protected void setStartTime(Double dValue, long st, long et) {
        if (dValue != null) {
            Double dStartDate = (Double) getValue(lStartDate);
            Double dEndDate = (Double) getValue(lEndDate);
            // we compare the times only if they are for the same date
            if (dStartDate == null && dEndDate == null || dStartDate != null && dEndDate != null && dStartDate.doubleValue() == dEndDate.doubleValue()) {
                Double dEndTime = (Double) getValue(et);
                if (dEndTime != null) {
                    if (dValue > dEndTime) {
                        String start_text = AppObjectModel.getAttributeInfo(new AppOID(st)).getText();
                        String end_text = AppObjectModel.getAttributeInfo(new AppOID(et)).getText();
                        throw AppMsg.create(155879L, start_text, end_text);
                    }
                }
            }
        }
        standardSetValue(new AppOID(st), dValue, true);
    }
}
