package com.hp.ifc.util.marshal;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppAbstractDate;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.IOException;
import java.util.Date;

/**
 * 
 * This class encapsulates a simple comparison or sub-where comparison.
 * A criterium is described as an attribute chain followed by a value
 * A criterium can also  be described as another where (subwhere).
 * One of the above the two can be set, not both.
 * 
 * 
 */

public final class AppCriterium implements Cloneable
{
    private int whereOperator;   // AND or OR connection to the next element in the where list.
    /**
     * -1 means no operator is set; toStringEx then prints '='.
     */
    private int criteriumOperator = -1;   // operator of this criterium.
    private int primitiveType;   // indicates what kind of object the fromvalue is in.
    private int function;   // function type
    private AppWhere subwhere;   // subwhere
    private AppOID[] attribute;
    private Object fromValue;   // if subelement is null: indicates the last value of the attributechain; if Subelement not null: indicates the from part of a between.
    private Object toValue;   // to or null
    private boolean negator;   // NOT or not

    /**
     * Used by the two-argument getChunk and changed only through the private setter.
     */
    private static int defaultChunkSize = 250;

    public static final String REVISION = "$Revision: 49 $";

    /**
     * 
     *  Builds an empty strukture;
     */

    public AppCriterium()
    {
        super();
    }

    public int hashCode()
    {
        int addressHash = 0;
        // The chain is hashed by element content, so equal chains in different arrays hash alike.
        // A null element throws NullPointerException.
        if(attribute != null) // end hash on OIDs (arrays) content
        {
            for(int i = 0; i < attribute.length; i++)
                addressHash = AppUtilities.hash(addressHash, attribute[i].hashCode());
        }
        
        return AppUtilities.hash(AppUtilities.hash(whereOperator, criteriumOperator, primitiveType, function, subwhere == null ? 0 : subwhere.hashCode()),
            AppUtilities.hash(fromValue == null ? 0 : fromValue.hashCode(), toValue == null ? 0 : toValue.hashCode(), negator ? 0 : 1, addressHash));
    }
    
    /**
     * Builds a comparison
     * 
     * @param attribute model
     * @param fromValue Value for the comparison.
     * 
     * Caution, attribut must not be null.
     */

    public AppCriterium(AppOID[] attribute, Object fromValue)
    {
        putValue(attribute, fromValue);
    }
    
    /**
     * Builds a comparison
     * 
     * @param attribut model
     * @param fromValue Value for the comparison.
     * 
     * Caution, attribut must not be null.
     */
    public AppCriterium(long[] attribute, Object fromValue)
    {
        putValue(attribute, fromValue);
    }

    /**
     * Builds a comparison
     * 
     * @param attribut model
     * @param fromValue Value for the comparison.
     * 
     * Caution, attribut must not be null.
     */

    public AppCriterium(long attribute, Object fromValue)
    {
        putValue(attribute, fromValue);
    } // ctor
    /**
     * Builds a between comparison
     * 
     * @param attribute Attribute chain
     * @param fromValue first value in the between.
     * @param toValue second value in the between.
     * 
     * Caution, attribute must not be null.
     */

    public AppCriterium(AppOID attribute[], Object fromValue, Object toValue)
    {
        putValue(attribute, fromValue, toValue);
    }

    /**
     * Builds a subwhere comparison.
     * 
     * @param subwhere the nexted where.
     * 
     * Caution, subwhere must not be null.
     */

    public AppCriterium(AppWhere subwhere)
    {
        putValue(subwhere);
    }

    /**
     * Builds an comparison
     * 
     * @param attribut model
     * @param fromValue Value for the comparison.
     * 
     * Caution, attribut must not be null.
     */
    public void putValue(long attribute, Object fromValue)
    {
        AppOID[] attributeIDs = new AppOID[1];
        attributeIDs[0] = AppOIDPool.getOID(attribute);
        putValue(attributeIDs, fromValue);
    }

    /**
     * Builds a comparison
     * 
     * @param attribute Attribute chain
     * @param fromValue Value for the comparison.
     * 
     * Caution, attribute must not be null.
     */
    
    public void putValue(AppOID[] attribute, Object fromValue)
    {
        if(attribute == null)
            throw new IllegalArgumentException("null attribute");

        // Only one form is held at a time, so switching to an attribute comparison clears
        // subwhere.
        this.subwhere = null;

        this.attribute = attribute;
        this.fromValue = fromValue;
        this.toValue = null;
    }

    /**
     * Builds a comparison
     * 
     * @param attribut model
     * @param fromValue Value for the comparison.
     * 
     * Caution, attribut must not be null.
     */
    public void putValue(long[] attribute, Object fromValue)
    {
        if(attribute == null)
            throw new IllegalArgumentException("null attribute");

        AppOID[] attributeIDs = new AppOID[attribute.length];
        for(int i = 0; i < attributeIDs.length; i++)
        {
            attributeIDs[i] = AppOIDPool.getOID(attribute[i]);
        }

        putValue(attributeIDs, fromValue);
    }
    
    /**
     * Builds a between comparison
     * @param attribute Attribute chain
     * @param fromValue first value in the between.
     * @param toValue second value in the between.
     * 
     * Caution, attribute must not be null.
     */
    
    public void putValue(AppOID[] attribute, Object fromValue, Object toValue)
    {
        if(attribute == null)
            throw new IllegalArgumentException("null attribute");

        // With both values null, nothing changes, not even attribute or subwhere.
        if(fromValue == null && toValue == null)
            return;

        this.subwhere = null;

        this.attribute = attribute;
        
        this.fromValue = fromValue;
        // Equal bounds collapse to a single-value comparison. A null toValue is what marks the
        // non-range form in toStringEx and toString.
        this.toValue = AppUtilities.equals(fromValue, toValue) ? null : toValue;
    }

    /**
     * Builds a between comparison
     * @param attribute Attribute chain
     * @param fromValue first value in the between.
     * @param toValue second value in the between.
     * 
     * Caution, attribute must not be null.
     */
    
    public void putValue(long[] attribute, Object fromValue, Object toValue)
    {
        if(attribute == null)
            throw new IllegalArgumentException("null attribute");

        AppOID[] attributeIDs = new AppOID[attribute.length];
        for(int i = 0; i < attributeIDs.length; i++)
        {
            attributeIDs[i] = AppOIDPool.getOID(attribute[i]);
        }

        putValue(attributeIDs, fromValue, toValue);
    }
    
    /**
     * Builds a negated criterium.
     * @param wahr for a negated criterium.
     */

    public void setNegator(boolean wahr)
    {
        this.negator = wahr;
    }

    /**
     * Returns whether an element is negated ore not.
     * @param Negator for this criterium.
     */

    public boolean getNegator()
    {
        return negator;
    }
    /**
     * Builds a subwhere comparison.
     * @param subwhere the nested where.
     * 
     * Caution, subwhere must not be null.
     */
    
    public void putValue(AppWhere subwhere)
    {
        if(subwhere == null)
            throw new IllegalArgumentException("null subwhere");

        // A subwhere comparison clears the attribute chain and both values. negator, the operators
        // and function are kept.
        this.subwhere = subwhere;
        this.attribute = null;
        this.fromValue = null;
        this.toValue = null;
    }

    /**
     * set the criterium operator;
     */
    public void setCriteriumOperator(int op)
    {
        criteriumOperator = op;
        // negator always follows the operator, so call setNegator afterwards to override it.
        setNegator(AppCriteriumOperatorEnum.isNegator(op));
        
    }

    /**
     * get the whereoperator;
     */
    public int getWhereOperator()
    {
        return whereOperator;
    }
    /**
     * set the whereoperator;
     */
    public void setWhereOperator(int op)
    {
        whereOperator = op;
    }
    /**
     * get the criteriumoperator;
     */
    public int getCriteriumOperator()
    {
        return criteriumOperator;
    }
    /**
     * get the operatortext;
     */
    public String getOperatorText()
    {
        // Only 1 gives AND; every other value, including the default 0, gives OR.
        return (whereOperator == 1) ? "AND" : "OR"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    public static String getOperatorText(int op)
    {
        return (op == 1) ? "AND" : "OR"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
     * Returns the subwhere if this criterium compares sub wheres
     */
    
    public AppWhere getSubWhere()
    {
        return subwhere;
    }

    /**
     * Returns the attribute chain if this criterium is not a sub where comparison.
     */

    public AppOID[] getAttribute()
    {
        return attribute;
    }

    void setAttribute( AppOID[] id){
        attribute = id;
    }
    /**
     * Returns the attribute chain as long[]] if this criterium is not a sub where comparison.
     */

    public long[] getAttributeAsLongs()
    {
        if(attribute == null)
            return null;

        long[] attributeIDs = new long[attribute.length];
        for(int i = 0; i < attributeIDs.length; i++)
        {
            attributeIDs[i] = attribute[i].longValue();
        }

        return attributeIDs;
    }

    /**
     * Returns the value to be compared if this criterium is not a sub where comparison.
     */
    
    public Object getValue()
    {
        return fromValue;
    }

    public Object getFromValue()
    {
        return fromValue;
    }

    /**
     * Returns the to value for a between comparison if this criterium is not a sub where comparison.
     */
    
    public Object getToValue()
    {
        return toValue;
    }
    /**
     * set the aggregat function;
     */
    public void setFunction(int op)
    {
        this.function = op;
    }
    /**
     * get the aggregate function;
     */
    public int getFunction()
    {
        return function;
    }
    

    /**
     * create convenience wrapper. See setvalue
     */
    public static AppCriterium create(
        AppOID[] attribute,
        int operator,
        Object fromValue,
        Object toValue
    ){
        return  create(attribute, operator, fromValue, toValue, "UTC");
    }

    /**
     * create convenience wrapper. See setvalue
     */
    public static AppCriterium create(
        AppOID[] attribute,
        int operator,
        Object fromValue,
        Object toValue,
        AppSession session
    ){
        return  create(attribute, operator, fromValue, toValue, "UTC", session);
    }

    /**
     * create convenience wrapper. See setvalue
     */
    public static AppCriterium create(
        AppOID[] attribute,
        int operator,
        Object fromValue,
        Object toValue,
        String timeZoneID
    ){
        AppCriterium c = new AppCriterium();
        c.setValue(attribute, operator,fromValue,toValue, timeZoneID, (AppSession)null);
        return c;
    }
    /**
     * create convenience wrapper. See setvalue
     */
    public static AppCriterium create(
        AppOID[] attribute,
        int operator,
        Object fromValue,
        Object toValue,
        String timeZoneID,
        AppSession session
    ){
        AppCriterium c = new AppCriterium();
        c.setValue(attribute, operator,fromValue,toValue, timeZoneID, session);
        return c;
    }

   
    /**
     * sets fromValue to the current date shifted by the given number of days
     */
    private void setFromValue(Object fromValue, String timeZoneID, boolean invert){
        
        Double d = null;
        if(fromValue != null && fromValue instanceof Double){
            AppCalendar fromTime = new AppCalendar();
            int dif = ((Double) fromValue).intValue();
            if(invert)
                dif = -dif;
            fromTime.addDays( dif);
            d = new Double(fromTime.toDouble());
        }
        this.fromValue = d;
        this.toValue = null;
    }

    /**
     * Builds a range of whole local days relative to today. It runs from midnight plus fromZeit
     * days to one second before midnight plus toZeit days, so toZeit is the first day left out.
     * Example: (0, 1) covers today 00:00:00 to 23:59:59, and (-1, 0) covers all of yesterday. Both
     * bounds are converted to UTC for timeZoneID.
     */
    private void setFromToValues(int fromZeit, int toZeit,String timeZoneID){
        AppCalendar actTime = new AppCalendar(AppTimeZone.getTimeZone( timeZoneID));
        AppCalendar Time1 = new AppCalendar(actTime.getYear(), actTime.getMonth(), actTime.getDay(), 0, 0,0);
        
        Time1.addDays(fromZeit);
        
        fromValue = AppTimeZone.toUTC(timeZoneID, new Double(Time1.toDouble()));
        
        AppCalendar actTime2 = new AppCalendar(AppTimeZone.getTimeZone( timeZoneID));
        AppCalendar Time2 = new AppCalendar(actTime2.getYear(), actTime2.getMonth(), actTime2.getDay(), 0, 0,0);
        Time2.addSeconds( -1);
        Time2.addDays(toZeit);
        toValue = AppTimeZone.toUTC(timeZoneID, new Double(Time2.toDouble()));
        
    }

    /**
     * set Values for ad hoc wree with relative dates
     */
    public void setValue(
        AppOID[] attribute, 
        int operator, 
        Object fromValue, 
        Object toValue
    ){
        setValue(attribute, operator,fromValue,toValue, "UTC");
    }
    /**
     * set Values for ad hoc wree with relative dates
     */
    public void setValue(
        AppOID[] attribute, 
        int operator, 
        Object fromValue, 
        Object toValue,
        AppSession session
    ){
        setValue(attribute, operator,fromValue,toValue, "UTC", session);
    }
    
    /**
     * set Values for ad hoc wree with relative dates
     */
    public void setValue(
        AppOID[] attribute, 
        int operator, 
        Object fromValue, 
        Object toValue,
        String timeZoneID){
        setValue(attribute, operator,fromValue,toValue, timeZoneID, (AppSession)null);
    }
    /**
     * set Values for ad hoc wree with relative dates
     */
    public void setValue(
            AppOID[] attribute, 
        int operator, 
        Object fromValue, 
        Object toValue,
        String timeZoneID,
        AppSession session)
        {
        // The operator is checked before anything is stored. attribute must be non-null and
        // non-empty because its last element fixes primitiveType. Several cases cast the values to
        // Double when primitiveType is 1.
        if(!AppCriteriumOperatorEnum.valid(operator))
            throw new AppException("InvalidEnumException: invalid operator"); //$NON-NLS-1$
        this.attribute = attribute;
        // This also sets negator from the requested operator. Cases that switch to 6, 3 or 2 call
        // it again, which replaces negator according to the new operator.
        setCriteriumOperator(operator);
        AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]);
        primitiveType =  ai.getPrimitiveType();

        AppCalendar cal = null;

        int datetimeformat;
        Object origFromValue = fromValue;
        // Falls back from the given session to the current one, then to the system session; any
        // exception gives null. With no session, datetimeformat is -1 and the date-only
        // adjustments of cases 2 to 6 are skipped.
        try{
            if(session == null)
                session = AppWorkflowManager.getCurrentSession();
            if(session == null)
                session = AppWorkflowManager.getSystemSession();
        }catch (Exception e){
            session = null;
        }
        
        if(session == null)
            datetimeformat = -1;
        else
            datetimeformat = session.getApplAccount().getDateTimeFormat();

        switch(operator){
            case 0 :
                // For primitiveType 1, an equality on a Double time becomes a range over its whole
                // local day under operator 6. The range runs from midnight to 86399 seconds later
                // (24*3600-1), and both bounds are converted back to UTC. Other types keep
                // fromValue and toValue as given.
                if(primitiveType == 1){
                    setCriteriumOperator(6);
                    Double conv = AppTimeZone.toLocalTime(timeZoneID, (Double)fromValue);
                    
                    AppCalendar fromTime = new AppCalendar(conv.doubleValue());
                    AppCalendar time1 = new AppCalendar(fromTime.getYear(), fromTime.getMonth(), fromTime.getDay(), 0, 0, 0);
                    fromValue = AppTimeZone.toUTC(timeZoneID, new Double(time1.toDouble()));

                    time1.addSeconds( 86399);   // one second before midnight
                    toValue = AppTimeZone.toUTC(timeZoneID, new Double(time1.toDouble()));
                }
                this.fromValue = fromValue;
                this.toValue = toValue;
                break;

            case 2 :
            case 4 :
                // Applies only when there is a session, its date-time format has no H, h, m or s,
                // and primitiveType is 1. A value whose time part is all zero has its time of day
                // set from a midnight calendar and is stored again as a Double.
                if(
                    session != null
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("H") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("h") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("m") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("s") == -1 //$NON-NLS-1$
                    && primitiveType == 1
                ){
                    AppCalendar fromTime = new AppCalendar(((Double)fromValue).doubleValue());
                    
                    if(
                                fromTime.getHour()
                            + fromTime.getMinute()
                            + fromTime.getSecond()
                            + fromTime.getMillis() == 0
                    )
                        fromTime.setTimeOfDay(new AppCalendar(2000, 1, 1, 0, 0, 0));
                    fromValue = new Double(fromTime.toDouble());
                    
                }
                this.fromValue = fromValue;
                this.toValue = toValue;
                break;

            case 3 :
            case 5 :
                // When fromValue is null, the bound is taken from toValue and stored as fromValue.
                Object tempFromValue = fromValue != null ? fromValue : toValue;
                if(
                    session != null
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("H") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("h") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("m") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("s") == -1 //$NON-NLS-1$
                    && primitiveType == 1
                ){
                    // Adds 23:59:59 so a date-only bound includes its whole day: 00:00:00 becomes
                    // 23:59:59 of the same day.
                    AppCalendar fromTime = new AppCalendar(((Double)tempFromValue).doubleValue());
                    fromTime.addHours( 23);
                    fromTime.addMinutes( 59);
                    fromTime.addSeconds( 59);
                    tempFromValue = new Double(fromTime.toDouble());
                }

                this.fromValue = tempFromValue;
                this.toValue = toValue;
                break;

            case 6 :
                if(
                    session != null
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("H") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("h") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("m") == -1 //$NON-NLS-1$
                    && AppAbstractDate.getFormatString(session,datetimeformat).indexOf("s") == -1 //$NON-NLS-1$
                    && primitiveType == 1
                ){
                    AppCalendar fromTime = new AppCalendar(((Double)fromValue).doubleValue());
                    if(
                            fromTime.getHour()
                        + fromTime.getMinute()
                        + fromTime.getSecond()
                        + fromTime.getMillis() == 0
                    )
                        fromTime.setTimeOfDay(new AppCalendar(2000, 1, 1, 0, 0, 0));
                    fromValue = new Double(fromTime.toDouble());

                    // toValue must be a non-null Double here. It is moved by 23:59:59 like the
                    // single bound of cases 3 and 5, while fromValue is treated as in cases 2 and
                    // 4.
                    AppCalendar toTime = new AppCalendar(((Double)toValue).doubleValue());
                    toTime.addHours( 23);
                    toTime.addMinutes( 59);
                    toTime.addSeconds( 59);
                    toValue = new Double(toTime.toDouble());
                }
                this.fromValue = fromValue;
                this.toValue = toValue;
                break;
                
            case 8 :
            case 9 :
            case 26 :
                // Wraps the pattern in '*' on each side unless one is already there, so 'abc' and
                // '*abc' both become '*abc*'. A non-String value is turned into text between two
                // stars, so null gives '*null*'.
                if(fromValue instanceof String){
                    String temp = (String) fromValue;
                    if(!temp.startsWith("*")) //$NON-NLS-1$
                        temp = "*" + temp; //$NON-NLS-1$
                    if(!temp.endsWith("*")) //$NON-NLS-1$
                        temp = temp + "*"; //$NON-NLS-1$
                    this.fromValue = temp;
                }
                else
                    this.fromValue = "*"+fromValue + "*"; //$NON-NLS-1$ //$NON-NLS-2$
                break;

            case 25 :
                // A String gets a trailing '*' only: 'abc' becomes 'abc*'.
                if(fromValue instanceof String){
                    String temp = (String) fromValue;
                    if(!temp.endsWith("*")) //$NON-NLS-1$
                        temp = temp + "*"; //$NON-NLS-1$
                    this.fromValue = temp;
                }
                else
                    this.fromValue = "*"+fromValue + "*"; //$NON-NLS-1$ //$NON-NLS-2$
                break;

            // Operators 14 to 18 become a from/to range under operator 6. In order they cover:
            // yesterday; today; tomorrow; the last seven days including today; today plus the next
            // six days.
            case 14 :
                setCriteriumOperator(6);
                setFromToValues(-1, 0, timeZoneID);
                break;

            case 15 :
                setCriteriumOperator(6);
                setFromToValues(0, 1, timeZoneID);
                break;

            case 16 :
                setCriteriumOperator(6);
                setFromToValues(1, 2, timeZoneID);
                break;

            case 17 :
                setCriteriumOperator(6);
                setFromToValues(-6, 1, timeZoneID);
                break;

            case 18 :
                setCriteriumOperator(6);
                setFromToValues(0, 7, timeZoneID);
                break;
                
            case 19 :
                setCriteriumOperator(6);
                cal = new AppCalendar();
                // With d as getDayOfWeek(), case 20 spans days 1-d to 7-d around today, which is
                // seven days. Case 19 is the seven days before that and case 21 the seven days
                // after. Example: d = 3 gives days -2 to 4 for case 20.
                setFromToValues(-cal.getDayOfWeek()-6, 1-cal.getDayOfWeek(), timeZoneID);
                break;

            case 20 :
                setCriteriumOperator(6);
                cal = new AppCalendar();
                setFromToValues(1-cal.getDayOfWeek(), 8-cal.getDayOfWeek(), timeZoneID);
                break;

            case 21 :
                setCriteriumOperator(6);
                cal = new AppCalendar();
                setFromToValues(8-cal.getDayOfWeek(), 15-cal.getDayOfWeek(), timeZoneID);
                break;

            // now, fromDay, fromShift, firstDayn and lastDayn are declared in this case and shared
            // by the whole switch block. Cases 23 and 24 assign them before reading, so moving
            // these declarations out of this case breaks those cases.
            case 22 :
                setCriteriumOperator(6);
                
                cal = new AppCalendar();
                long now = cal.toLong(true);
                
                cal.addDays(1+(-cal.getDay()));
                cal.addMonths( -1);
                
                // Differences of toLong(true) are divided by 8.64E11 and rounded to give whole-day
                // counts.
                int fromDay = (int)(Math.round(((double)cal.toLong(true) - (double)now) / 8.64E11));
                
                int fromShift = cal.getDay();
                
                long firstDayn  = cal.toLong(true);
                cal.addMonths( 1);
                cal.addDays(-cal.getDay());
                int lastDayn = (int)(Math.round(1+((double)cal.toLong(true) - (double)firstDayn) / 8.64E11));
                
                // For the previous month, cal has walked to the first of last month. So fromDay is
                // the negative day count from now to it, and fromShift is 1, which cancels the +1.
                // lastDayn is that month's length. Example: on the 15th, after a 31-day month,
                // fromDay is -45 and lastDayn is 31, so the range runs from day -45 to the end of
                // day -15: the 31 days of last month.
                setFromToValues(fromDay+1-fromShift, lastDayn+fromDay, timeZoneID);
                break;

            case 23 :
                setCriteriumOperator(6);
                cal = new AppCalendar();
                int today = cal.getDay();
                long l = cal.toLong(true);
                cal.addDays(1+(-cal.getDay()));
                cal.addMonths( 1);
                cal.addDays(-cal.getDay());
                
                fromDay = (int)(Math.round(((double)cal.toLong(true) - (double)l) / 8.64E11));
                // For the current month, fromDay counts the days from today to the month's last
                // day. Example: on the 15th of a 30-day month, fromDay is 15, so the range runs
                // from day -14 (the 1st) to the end of day 15 (the 30th).
                setFromToValues(1-today, 1+fromDay, timeZoneID);
                break;

            case 24 :
                setCriteriumOperator(6);
                
                cal = new AppCalendar();
                now = cal.toLong(true);
                
                cal.addDays(1+(-cal.getDay()));
                cal.addMonths( 1);
                
                fromDay = (int)(Math.round(((double)cal.toLong(true) - (double)now) / 8.64E11));
                
                fromShift = cal.getDay();
                
                firstDayn  = cal.toLong(true);
                cal.addMonths( 1);
                cal.addDays(-cal.getDay());
                lastDayn = (int)(Math.round(1+((double)cal.toLong(true) - (double)firstDayn) / 8.64E11));
                
                // For next month, cal sits on the first of next month. fromDay is the positive day
                // count to it, and lastDayn is that month's length. Example: on the 15th of a
                // 30-day month followed by a 31-day month, fromDay is 16 and the range covers days
                // 16 to 46.
                setFromToValues(fromDay+1-fromShift, lastDayn+fromDay, timeZoneID);
                break;

            case 31 :
                // Operators 31 to 33 match everything up to 24, 12 or 6 months ago.
                setFromToValueMinusMonths(-24, timeZoneID);
                break;

            case 32 :
                setFromToValueMinusMonths(-12, timeZoneID);
                break;

            case 33 :
                setFromToValueMinusMonths(-6, timeZoneID);
                break;

            case 34 :
                setCriteriumOperator(3);
                // Operators 34 and 35 compare against now minus the number of days in
                // origFromValue, under operator 3 or 2 respectively.
                setFromValue(origFromValue, timeZoneID, true);
                break;

            case 35 :
                setCriteriumOperator(2);
                setFromValue(origFromValue, timeZoneID, true);
                break;

            default :
                this.fromValue = fromValue;
                this.toValue = toValue;
                break;
        }
    }

    /**
     * Sets operator 6, with fromValue the UTC form of time 0 and toValue now plus monate months. A
     * negative monate therefore reaches into the past.
     */
    private void setFromToValueMinusMonths(int monate, String timeZoneID)
    {
        setCriteriumOperator(6);
        AppCalendar time = new AppCalendar(new Date());
        time.addMonths( monate);

        fromValue = AppTimeZone.toUTC(timeZoneID, new Double(0d));
        
        toValue = AppTimeZone.toUTC(timeZoneID, new Double(time.toDouble()));
        
    }
    
    /**
     * Marshalling Funktion:
     */
    public void marshal(IAppDataStream outStream) throws IOException
    {
        // The field order here must match unmarshal exactly. A null and an empty attribute chain
        // are both written as length 0.
        outStream.writeInt(whereOperator);
        outStream.writeInt(criteriumOperator);
        outStream.writeInt(primitiveType);
        outStream.writeInt(function);

        if(attribute == null || attribute.length == 0) {
            outStream.writeInt(0);
        }
        else
        {
            outStream.writeInt(attribute.length);
            for (int i = 0; i < attribute.length; i++) {
                outStream.writeLong(attribute[i].longValue());
            }
        }
        AppMarshal.writeValue(outStream, fromValue);
        AppMarshal.writeValue(outStream, toValue);
        AppMarshal.writeValue(outStream, subwhere);
        outStream.writeBoolean(negator);
    }

    /**
     * UnMarshalling Funktion:
     */
    public void unmarshal(IAppDataStream inStream) throws IOException, ClassNotFoundException
    {
        Object o;

        whereOperator = inStream.readInt();
        criteriumOperator = inStream.readInt();
        primitiveType = inStream.readInt();
        function = inStream.readInt();
        
        int arrayLength = inStream.readInt();
        // Length 0 and a null subwhere leave those fields as they were, so unmarshal into a fresh
        // instance. On a fresh instance, an empty chain comes back as null.
        if(arrayLength > 0)
        {
            attribute = new AppOID[arrayLength];
            for(int i=0; i<arrayLength; i++)
            {
                attribute[i] = AppOIDPool.getOID(inStream.readLong());
            }
        }
        fromValue = AppMarshal.readValue(inStream);
        toValue = AppMarshal.readValue(inStream);

        o = AppMarshal.readValue(inStream);
        if(o != null)
            subwhere = (AppWhere)o;

        negator = inStream.readBoolean();
    }

    /**
     *    generates a shallow copy of the structure
     */
    public Object clone()
    {
        // This is a shallow copy: the attribute array, subwhere and values are shared. Changing
        // array elements or the subwhere therefore affects both objects.
        AppCriterium obj = new AppCriterium();
        obj.whereOperator = this.whereOperator;
        obj.criteriumOperator = this.criteriumOperator;
        obj.primitiveType = this.primitiveType;
        obj.function = this.function;
        obj.subwhere = this.subwhere;
        obj.attribute = this.attribute;
        obj.fromValue = this.fromValue;
        obj.toValue = this.toValue;
        obj.negator = this.negator;
        
        return obj;
    }

    public String toStringEx()
    {
        return toStringEx("\n"); //$NON-NLS-1$
    }
    public String toStringEx(String padding)
    {
        StringBuffer out = new StringBuffer();

        out.append(padding).append((whereOperator==1)?"AND ":"OR  "); //$NON-NLS-1$ //$NON-NLS-2$

        if(negator)
            out.append("NOT "); //$NON-NLS-1$
        if(this.subwhere!=null)
        {
            // Each nested level of where gets one more tab of padding.
            out.append("(" + padding+"\t").append(subwhere.toStringEx(padding+"\t")).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        else
        {
            AppAttributeInfo firstAttribute = null;
            if(attribute!=null)
            {
                firstAttribute = AppObjectModel.getAttributeInfo(attribute[0]);
                out.append('[').append(firstAttribute.getName());

                if(function > 0)
                {
                    out.append(AppAggregateFunctionsEnum.toString(function));
                    out.append('(');
                }

                for(int i = 1; i < attribute.length; i++)
                    out.append(",").append(AppObjectModel.getAttributeInfo(attribute[i]).getName()); //$NON-NLS-1$
                
                if(function > 0)
                {
                    out.append(')');
                }

                out.append(']');
            }

            // build the criterium string
            if(toValue == null)
            {
                if(criteriumOperator == -1)
                        out.append(" = ");       // for attrib criterium -> provide little more readability // $NON-NLS-1$
                else
                {
                    out.append(" ");       // already contains operator -> provide little more readability // $NON-NLS-1$
                    // This local copy shadows the field. When a chain exists, it uses the first
                    // attribute's type, whereas setValue uses the last.
                    int primitiveType = this.primitiveType;
                    if(attribute != null)
                        primitiveType = AppObjectModel.getAttributeInfo(attribute[0]).getPrimitiveType();
                    out.append(AppCriteriumOperatorEnum.getOperator(primitiveType, criteriumOperator).toString());
                    out.append(" ");       // already contains operator -> provide little more readability // $NON-NLS-1$
                }
                    

                out.append(AppUtilities.toString(fromValue));
                if(fromValue != null){      // poor style : add attr name to entity id
                                            // that way you can read the criteria like a book
                                            // like:  Final Report belongs to Work Order "Dim Sum"
                    if(fromValue instanceof AppOID && (((AppAbstractInfo)firstAttribute).getID().longValue() ==  21L ))
                    {
                        try
                        {
                            AppEntityInfo ei = AppObjectModel.getEntityInfo((AppOID)fromValue);
                            out.append(ei != null ? " [" + ei.getName() + "] " : ""); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        catch(Exception ex) {}
                    }
                }
            }
            else
            {
                out.append(" BETWEEN ") //$NON-NLS-1$
                   .append(AppUtilities.toString(fromValue))
                   .append(" AND ") //$NON-NLS-1$
                   .append(AppUtilities.toString(toValue));
            }
        }

        return out.toString();
    }

    public String toString()
    {
        // Builds the detailed text only in DEBUG; otherwise Object's default string is returned.
        if(AppCompilerDirectives.DEBUG) {
            StringBuffer out  = new StringBuffer();

            out.append((whereOperator==1)?"AND ":"OR  "); //$NON-NLS-1$ //$NON-NLS-2$

            if(negator)
                out.append("NOT "); //$NON-NLS-1$
            if(this.subwhere!=null)
                out.append("(" + "\n").append(subwhere.toString()).append("    )"); // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            else
            {
                if(attribute!=null)
                {
                    if(function > 0)
                    {
                        out.append(AppAggregateFunctionsEnum.toString(function));
                        out.append('(');
                    }

                    out.append("{").append(attribute[0]); //$NON-NLS-1$

                    for(int i=1; i<attribute.length; i++)
                        out.append(",").append(attribute[i]); //$NON-NLS-1$

                    out.append("}"); //$NON-NLS-1$
                    if(function > 0)
                    {
                        out.append(')');
                    }
                }
                if(toValue==null)
                    out.append(" = ").append(AppUtilities.toString(fromValue)); //$NON-NLS-1$
                else
                    out.append(" BETWEEN ") //$NON-NLS-1$
                       .append(AppUtilities.toString(fromValue))
                       .append(" AND ") //$NON-NLS-1$
                       .append(AppUtilities.toString(toValue));
            }

            out.append("\n");    // $NON-NLS-1$

            return out.toString();
        }
        else
            return super.toString();
    }

    private static int getChunkSize()
    {
        return defaultChunkSize;
    }

    private static void setChunkSize(int size)
    {
        defaultChunkSize = size;
    }

    /**
    * Utility method to return an array chunk. 
    * This method invokes getChunk() with the default chunk size of 250.
    * 
    * @param ids - The OID[] to chunk.
    *
    * @return OID[] - Containing items from the given index. 
    */
    public static AppOID[] getChunk(AppOID[] ids, int index)
    {
        return getChunk(ids, index, getChunkSize());
    }

    /**
    * Utility method to return an array chunk. 
    * 
    * @param ids - The array to chunk.
    * @param index - The index to start chunking from.
    * @param chunkSize - The max size of the returning chunk.
    *
    * @return OID[] - Containing items from the given index. 
    */
    public static AppOID[] getChunk(AppOID[] ids, int index, int chunkSize)
    {
        // index counts chunks, not elements: the copy starts at index*chunkSize. Example with 600
        // ids and size 250: indexes 0 and 1 give 250 each, index 2 gives the last 100, and index 3
        // gives null.
        int numberOfIDs = ids.length;

        int numberOfelementsInArray = chunkSize;
        if((numberOfIDs <= chunkSize) && (index == 0))
            numberOfelementsInArray = numberOfIDs;
        else if(((index+1)*chunkSize) > numberOfIDs)
        {
            numberOfelementsInArray = numberOfIDs - (index*chunkSize);
            if(numberOfelementsInArray <= 0) 
                return (AppOID[])null;
        }

        AppOID newIDs[] = new AppOID[numberOfelementsInArray];
        System.arraycopy(ids, index*chunkSize, newIDs, 0, numberOfelementsInArray);
        return newIDs;
    }

} // AppCriterium
