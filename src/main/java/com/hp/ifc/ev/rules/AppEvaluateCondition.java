/*
 * Decides whether an entity satisfies a rule's condition tree. The public evaluate walks a
 * compound of expressions, recursing into nested compounds and handing each leaf condition to the
 * private evaluate. The private evaluate reads the attribute value through AppSmartLinkActionInfo,
 * picks the compare values from the condition, and routes to the single-value or list evaluate.
 * Those choose a compare* helper by the attribute's primitive type code. Exceptions are caught and
 * logged at each level, so a failing comparison counts as false. The date operators build day
 * windows relative to the current time with AppCalendar.
 */
package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Date;

/**
 * Does the actual evaluation of the rule conditions.
 * Operators and primitive types are passed as the numeric codes used by the rule repository.
 */
public final class AppEvaluateCondition {

    public static final String REVISION = "$Revision: 17 $";

    /**
     * val starts true, so a null or empty expression list yields true, or false when the compound
     * is negated. Each evaluated child overwrites val, and the result is the value of the last
     * child evaluated. Operator 2 stops on the first true child and operator 1 stops on the first
     * false one, which gives OR and AND. For any other operator code, every child runs and only
     * the last one counts. rule_name and log are used only for the log line.
     */
    public static boolean evaluate(AppRuleConditionCompound rcc, IAppEntity entity, String rule_name, boolean always, boolean log) {
        boolean val = true;
        IRuleExpression[] exprs = rcc.getExpressionsExlusiveBlocked();
        if (exprs != null) {
            for (int i = 0; i < exprs.length; i++) {
                if (exprs[i] instanceof AppRuleConditionCompound) {
                    val = evaluate((AppRuleConditionCompound)exprs[i], entity, rule_name, always, log);
                }
                else if (exprs[i] instanceof AppRuleConditionInfo) {
                    AppRuleConditionInfo ac = (AppRuleConditionInfo)exprs[i];
                    // Unless always is set, only conditions whose getWhen() is 0 are evaluated. A
                    // skipped leaf leaves val as the previous child set it, so it neither passes
                    // nor fails the compound. For example, operator 1 over [skipped, true] gives
                    // true.
                    if (always || ac.getWhen() == 0L) {
                        val = evaluate(ac, entity);
                        if (log) {
                            // log the computed value and not the token
                            String mes = ac.toString(entity.getSession());
                            // Resolves variables in the condition text against the entity's info
                            // and session, so the log line shows concrete values.
                            mes = AppUtilities.replaceVariables(mes, entity.getEntityInfo(), entity.getSession());
                            // Appends the attribute's current value when it can be rendered as a
                            // string; a null result adds nothing.
                            String val_of_att = AppSmartLinkActionInfo.getValueAsString(entity, ((AppConditionInfo)ac).getAttribute());
                            if (val_of_att != null) {
                                mes += " (value: " + val_of_att + ")";
                            }
                            // Operator 10 compares against the session's person or account, so the
                            // log line also shows both identities.
                            if (((AppConditionInfo)ac).getOperator() == 10) {
                                mes += " (Current Person: " + entity.getSession().getCurrentPerson() + " Current Account: " + entity.getSession().getAccountID() + ")";
                            }
                            AppLog.log("RuleManager", "Rule \"" + rule_name + "\" condition: " + mes + ": " + val);
                        }
                    }
                }
                // stop as soon as the result of the compound is decided
                if ((rcc.getOperator() == 2 && val) || (rcc.getOperator() == 1 && !val)) {
                    // For example, with operator 1 and children true, false, true, the loop stops
                    // after the second child with val false, and the third child is never
                    // evaluated or logged.
                    break;
                }
            }
        }
        // Negation applies to the compound's final value, after any early stop.
        if (rcc.isNegator()) {
            return !val;
        }
        return val;
    }

    /**
     * Evaluates a single rule condition against the given entity.
     */
    private static boolean evaluate(AppRuleConditionInfo ac, IAppEntity entity) {
        // Stays false if anything throws before a comparison result is assigned; the negator below
        // is still applied after the catch.
        boolean val = false;
        try {
            // get the attribute of the rule
            AppOID[] atts = ((AppConditionInfo)ac).getAttribute();

            // get the last attribute of the attribute list, this will be the attribute requested
            AppOID last_att = atts[atts.length - 1];

            // get the type of this attribute, this will be the datatype we must use
            int type = AppObjectModel.getAttributeInfo(last_att).getPrimitiveType();

            // get the operator for the compare action
            int op_value = ((AppConditionInfo)ac).getCriteriumOperator().value;

            // get the value out of a entity by its attribute
            Object att_value = AppSmartLinkActionInfo.getValue(entity, atts);

            // check if there is a link to another value
            AppOID[] comp_atts = ac.getCompareAttribute();

            // Session and entity info are passed down only so compareString can resolve variables
            // in compare values.
            AppSession session = entity.getSession();
            AppEntityInfo ei = entity.getEntityInfo();
            Object[] atts_values = ((AppConditionInfo)ac).getValues();

            // Operator 29 matches unconditionally. It returns from inside the try, so the negation
            // at the end of this method is not applied to it.
            if (op_value == 29) {
                return true;
            }
            else if (comp_atts != null) {
                // compare to another object attribute, for example DESCRIPTION == NAME
                Object comp_value = AppSmartLinkActionInfo.getValue(entity, comp_atts);

                // there is no second compare value in this case
                val = evaluate(type, att_value, op_value, comp_value, null, ei, session);
            }
            // If the current person or account is used, use the primary key of the current account or person as compare value
            else if (op_value == 10) {
                // use the target entity of our attribute to decide if we compare to people or accounts
                AppAbstractInfo ao_ai = ((AppConditionInfo)ac).getAttributeInfo().getEntityToInfo();

                // With no target entity info, val stays false.
                if (ao_ai != null) {
                    AppOID s = null;

                    // The target entity's ID selects which session identity to compare against.
                    // For any other ID, s stays null, and the scalar evaluate returns false for a
                    // null right side.
                    if ((ao_ai.getID()).longValue() == 555155484L) {
                        s = entity.getSession().getCurrentPerson();
                    }
                    else if ((ao_ai.getID()).longValue() == 201L) {
                        s = entity.getSession().getAccountID();
                    }
                    // The operator is passed as 0, so the attribute is tested for equality with
                    // the session's OID.
                    val = evaluate(type, att_value, 0, s, null, ei, session);
                }
            }
            // if the value is from a list of values we have to use the associated evaluate method
            else if (atts_values != null && type != 1) {
                // Date attributes (type 1) are kept out of the list branch, because the scalar
                // evaluate sends them to compareDate, which needs Double operands.
                val = evaluate(type, att_value, op_value, atts_values, ei, session);
            }
            // otherwise the condition has at most two values
            else {
                Object v1, v2;

                v1 = v2 = null;
                
                // for a range, v1 will be the low value, v2 will be the high value;
                // the types are passed as given by the rule and handled in the compare* methods
                if (op_value == 6 || op_value == 7) {
                    // Only range operators 6 and 7 supply a second value; for every other operator
                    // v2 stays null.
                    v1 = ((AppConditionInfo)ac).getValue(0);
                    v2 = ((AppConditionInfo)ac).getValue(1);
                } else if (op_value == 8 || op_value == 26) {
                    // Operators 8 and 26 use the no-argument getValue() rather than the value at
                    // index 0.
                    v1 = ((AppConditionInfo)ac).getValue();
                } else {
                    v1 = ((AppConditionInfo)ac).getValue(0);
                }

                // Compare attributes, operator 10 and this branch all pass null or a single right
                // value here, except the range operators.
                val = evaluate(type, att_value, op_value, v1, v2, ei, session);
            }
        } catch (Throwable e) {
            // Logged and swallowed; val keeps whatever it held, false if no comparison finished.
            AppLog.log("AppEvaluateCondition", e);
        }

        // if the rule itself is negated
        if (ac.isNegator()) {
            // Negation also applies after an exception, so a negated leaf whose comparison threw
            // evaluates to true.
            val = !val;
        }
        return val;
    }

    /**
     * Extracts the operator and values to call the correct compare method.
     */
    private static boolean evaluate(int type, Object left, int op, Object right, Object right2, AppEntityInfo decl, AppSession session) {
        // Returned when the selected type branch does not assign it, or when a helper throws, for
        // example on a failed cast.
        boolean val = false;
        try {

            // Entity values are compared by their ID, which is an AppOID, so reference attributes
            // reach compareAppOID.
            if (left instanceof IAppEntity) {
                // extract the attribute value from an entity
                left = ((IAppEntity)left).getID();
            }
                        
            // A null left side is settled here. Operator 11 matches. Any operator also matches
            // when the right side is an entity whose ID is null. Everything else, including
            // operator 12, is false.
            if (left == null) {
                // if the left side (value) is NULL then we should decide here
                if (op == 11) {
                    return true;
                }
                else if (right instanceof IAppEntity && ((IAppEntity)right).getID() == null) {
                    return true;
                }
                return false;
            }

            // left is non-null at this point, so this reduces to op == 12: operator 12 yields true
            // and operator 11 yields false.
            if (op == 11 || op == 12) {
                return op == 12 ^ left == null;
            }

            if (type == 1) {
                // Dates are checked before the null-right test, so relative operators such as
                // "today" work without a compare value. A non-Double operand throws
                // ClassCastException, which the catch turns into false.
                return compareDate((Double)left, op, (Double)right, (Double)right2); 
            }

            if (right == null) {
                // Every remaining operator needs a compare value.
                return false;
            }
            else if (right2 == null && (op == 6 || op == 7)) {
                // Ranges need both bounds here, although compareBetween itself would treat a null
                // bound as open.
                return false;
            }

            switch (op) {

            case 6:
                // Operator 6 is an inclusive range test and 7 is its negation.
                return compareBetween(type, left, right, right2);
                
            case 7:
                return !compareBetween(type, left, right, right2);
                
            default:
                switch (type) {

                case 4:
                    val = false;
                    // A left value that is not an AppOID leaves val false.
                    if (left instanceof AppOID) {
                        val = compareAppOID((AppOID)left, op, right);
                    }
                    break;

                case 3:
                    // Concatenating with "" turns both a Boolean and a String right side into text
                    // for compareBoolean's case-insensitive "true" test.
                    val = compareBoolean((Boolean)left, op, right + "");
                    break;

                case 2:
                    if (left instanceof String) {
                        // With two values, operator 8 needs both substrings present and operator
                        // 26 needs either one.
                        if (right2 != null && op == 8) {
                            val = compareString((String)left, op, right.toString(), decl, session) && compareString((String)left, op, right2.toString(), decl, session);
                        }
                        else if (right2 != null && op == 26) {
                            val = compareString((String)left, op, right.toString(), decl, session) || compareString((String)left, op, right2.toString(), decl, session);
                        }
                        else {
                            val = compareString((String)left, op, right.toString(), decl, session);
                        }
                    }
                    break;

                case 0:
                    val = false;
                    // Numeric type 0 widens Integer to Long and Float to Double. A left value of
                    // any other class leaves val false.
                    if (left instanceof Long) {
                        val = compareLong((Long)left, op, right);
                    }
                    else if (left instanceof Integer) {
                        val = compareLong(new Long(((Integer)left).longValue()), op, right);
                    }
                    else if (left instanceof AppOID) {
                        val = compareAppOID((AppOID)left, op, right);
                    }
                    else if (left instanceof Double) {
                        val = compareDouble((Double)left, op, right);
                    }
                    else if (left instanceof Float) {
                        val = compareDouble(new Double(((Float)left).doubleValue()), op, right);
                    }
                    break;

                default:
                    // Unknown type codes are logged and evaluate to false.
                    AppLog.log("AppEvaluateCondition", "Class not handled: " + left.getClass());
                }
            }
        } catch (Throwable e) {
            AppLog.log("AppEvaluateCondition", e);
        }
        return val;
    }

    /**
     * Evaluates a condition against a list of values.
     */
    private static boolean evaluate(int type, Object left, int op, Object[] values, AppEntityInfo decl, AppSession session) {

        try {
            
            if (left instanceof IAppEntity) {
                // extract the attribute value from an entity
                left = ((IAppEntity)left).getID();
            }

            // Only operator 13 accepts a null left value here.
            if (left == null && op != 13)
                return false;

            if (values == null) {
                return false;
            }
            boolean val = false;

            // all string values must match, or any of them
            if (op == 8) {
                // Starts true only for a non-empty list, and every String entry must occur in
                // left; non-String entries are skipped. For example, with left "abcdef",
                // ["ab","cd"] gives true, while ["ab","xy"] stops at "xy" with false.
                val = (values.length > 0);
                for (int i = 0; i < values.length; i++) {
                    if (values[i] instanceof String) {
                        val &= compareString(left.toString(), op, values[i].toString(), decl, session);
                        if (!val) {
                            break;
                        }
                    }
                }
                return val;
            }
            else if (op == 26) {
                // Operator 26 is true as soon as any String entry occurs in left; an empty list
                // gives false.
                val = false;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] instanceof String) {
                        val = compareString(left.toString(), op, values[i].toString(), decl, session);
                        if (val) {
                            break;
                        }
                    }
                }
                return val;
            }
            else if (op == 7) {
                // Uses the first two entries as bounds. A list with fewer than two entries, or a
                // null entry, throws, and the catch returns false.
                return !compareBetween(type, left, values[0].toString(), values[1].toString());
            }
            else if (op == 6) {
                return compareBetween(type, left, values[0].toString(), values[1].toString());
            }

            // for references, equality matches any of the values, inequality must hold for all of them
            if (type == 4 && op == 0) {
                for (int i = 0; i < values.length; i++) {

                    val = compareAppOID((AppOID)left, op, values[i]);
                    if (val) {
                        return val;
                    }
                }
                return false;
            }
            // Reference inequality must hold against every entry; an empty list gives true.
            if (type == 4 && op == 1) {
                for (int i = 0; i < values.length; i++) {
                    val = compareAppOID((AppOID)left, op, values[i]);

                    if (!val)
                        return val;
                }
                return true;
            }

            if (type == 4 && op == 13) {

                // For operator 13, a null reference matches. Otherwise left must differ from every
                // entry, as with operator 1.
                if (left == null) {
                    return true;
                }

                val = false;
                for (int i = 0; i < values.length; i++) {
                    val = compareAppOID((AppOID)left, op, values[i]);

                    if (!val) {
                        return false;
                    }
                }
                return true;
            }

            // Other operators are handled only for a one-entry list, which goes to the scalar
            // evaluate. For example, type 0 with operator 2 and [5] tests left > 5. Longer lists
            // return false.
            if (values.length == 1) {
                return evaluate(type, left, op, values[0], null, decl, session);
            }

        } catch (Throwable e) {
            AppLog.log("AppEvaluateCondition", e);
        }
        
        return false;
    }

    /**
     * Converts the compare value to an AppOID from an AppOID, Long, Integer, numeric String or
     * entity ID; any other class leaves comp null. Operators 0 and 1 call oid.equals, so they need
     * a non-null oid; the callers return earlier for a null left except under operator 13, which
     * tests for null first.
     */
    private static boolean compareAppOID(AppOID oid, int op, Object value) {

        AppOID comp = null;

        if (value instanceof AppOID) {
            comp = (AppOID)value;
        }
        else if (value instanceof Long) {
            comp = new AppOID(((Long)value).longValue());
        }
        else if (value instanceof Integer) {
            comp = new AppOID(((Integer)value).longValue());
        }
        else if (value instanceof String) {
            comp = new AppOID((String)value);
        }
        else if (value instanceof IAppEntity) {
            comp = ((IAppEntity)value).getID();
        }

        switch (op) {

        case 0:
            return oid.equals(comp);
            
        case 1:
            return !oid.equals(comp);

        case 11:
            return oid == null;

        case 12:
            return oid != null;

        case 13:
            return oid == null || !oid.equals(comp);

        default:
            AppLog.log("AppEvaluateCondition", "Not handled in compareAppOID: " + oid + "; " + op + "; " + comp);
            return false;
        }

    }

    /**
     * Variables in the compare value are resolved before comparing. Codes: 0 equals, 1 differs, 25
     * prefix, 8 and 26 substring, 9 not a substring. For example, "ORDER-42" with 25 and "ORDER"
     * is true. Callers pass right through toString(), so it is non-null.
     */
    private static boolean compareString(String left, int op, String right, AppEntityInfo decl, AppSession session) {

        // resolve variables in the compare value against the owning entity
        right = AppUtilities.replaceVariables(right, decl, session);

        switch (op) {

        case 0:
            return left.equals(right);

        case 1:
            return !left.equals(right);

        case 25:
            return left.startsWith(right);

        case 26:
        case 8:
            return left.indexOf(right) != -1;

        case 9:
            return left.indexOf(right) == -1;

        case 11:
            return left == null;

        case 12:
            return left != null;

        default:
            AppLog.log("AppEvaluateCondition", "Not handled in compareString: " + left + "; " + op + "; " + right);
            return false;
        }

    }

    /**
     * A String right side is parsed, and a bad number throws to the caller's catch, which yields
     * false. Any other class leaves valr null, so 0 is false, 1 is true, and the ordering
     * operators throw on unboxing. Note that code 2 is greater-than and 3 is less-than.
     */
    private static boolean compareLong(Long left, int op, Object right) {
        Long valr = null;

        if (right instanceof Long) {
            valr = (Long)right;
        }
        else if (right instanceof Integer) {
            valr = new Long(((Integer)right).longValue());
        }
        else if (right instanceof String) {
            valr = new Long((String)right);
        }
        switch (op) {

        case 0:
            return left.equals(valr);

        case 1:
            return !left.equals(valr);

        case 3:
            return left < valr;

        case 2:
            return left > valr;

        case 5:
            return left <= valr;

        case 4:
            return left >= valr;

        case 11:
            return left == null;

        case 12:
            return left != null;

        default:
            AppLog.log("AppEvaluateCondition", "Not handled in compareLong: " + left + "; " + op + "; " + valr);
            return false;

        }
    }

    /**
     * Converts only a Double, Float or String right side, so a Long or Integer leaves valr null.
     * As in compareLong, 0 is then false, 1 is true, and the ordering operators throw on unboxing,
     * which the caller turns into false.
     */
    private static boolean compareDouble(Double left, int op, Object right) {
        Double valr = null;

        if (right instanceof Double) {
            valr = (Double)right;
        }
        else if (right instanceof Float) {
            valr = new Double(((Float)right).doubleValue());
        }
        else if (right instanceof String) {
            valr = new Double((String)right);
        }
        switch (op) {

        case 0:
            return left.equals(valr);

        case 1:
            return !left.equals(valr);

        case 3:
            return left < valr;

        case 2:
            return left > valr;

        case 5:
            return left <= valr;

        case 4:
            return left >= valr;

        case 11:
            return left == null;

        case 12:
            return left != null;

        default:
            AppLog.log("AppEvaluateCondition", "Not handled in compareDouble: " + left + "; " + op + "; " + valr);
            return false;

        }
    }
    
    /**
     * All three instants are shifted into the current zone's local time before comparing.
     * Operators 0 and 1 compare calendar days, 2 to 5 compare exact local instants, and 14 to 24
     * test half-open day windows around midnight today. A missing bound stays 0.0.
     */
    private static boolean compareDate(Double leftDouble, int op, Double rightDouble, Double rightDouble2) {
        double left_local = 0.0; // the test date
        double right_local = 0.0; // the given date from the rule
        double right_local2 = 0.0; // the given date from the rule
        
        // units of AppCalendar.toLong(true) per day
        final double ticksPerDay = 8.64E11;
         
        AppCalendar left = null;
        AppCalendar rightCal = null;

        if (leftDouble != null) {
            // convert to the local time of the current time zone
            left_local = AppTimeZone.toLocalTime((AppTimeZone.getCurrentID()), leftDouble);
            left = new AppCalendar(left_local);
        }
        if (rightDouble != null) {
            right_local = AppTimeZone.toLocalTime((AppTimeZone.getCurrentID()), rightDouble);
            rightCal = new AppCalendar(right_local);
        }
        if (rightDouble2 != null) {
            right_local2 = AppTimeZone.toLocalTime((AppTimeZone.getCurrentID()), rightDouble2);
        }

        // the relative operators work with day offsets from midnight today
        switch (op) {

            case 0:
                // same calendar day
                boolean val3 = false;

                // left is non-null on the scalar path, because a null left value returns before
                // compareDate is called.
                if (rightCal != null) {
                    int rday = rightCal.getDay();
                    int rmonth = rightCal.getMonth();
                    int ryear = rightCal.getYear();

                    int ldate = left.getDay();
                    int lmonth = left.getMonth();
                    int lyear = left.getYear();
                    val3 = rightDouble != null && rday == ldate && rmonth == lmonth && ryear == lyear;
                }
                return val3;
            case 1:
                // A missing rightDouble makes case 0 false, so this returns true.
                return !compareDate(leftDouble, 0, rightDouble, null);
            case 2:
                // Time of day counts here. Two instants on the same day compare by hour, unlike
                // case 0.
                return rightDouble != null && left_local > right_local;
            case 3:
                return rightDouble != null && left_local < right_local;
            case 4:
                return rightDouble != null && left_local >= right_local;
            case 5:
                return rightDouble != null && left_local <= right_local;
            case 7:
                // A missing upper bound makes right_local2 0.0, so the inclusive range runs up to
                // time zero.
                return !compareBetween(0, new Double(left_local), new Double(right_local), new Double(right_local2));
            case 6:
                return compareBetween(0, new Double(left_local), new Double(right_local), new Double(right_local2));
                
            case 11:
                return leftDouble == null;
                
            case 12:                
                return leftDouble != null;

            case 15:
                // today
                return compareDate(left, 0, 1);

            case 16:
                // tomorrow
                return compareDate(left, 1, 2);

            case 14:
                // yesterday
                return compareDate(left, -1, 0);

            case 17:
                // the past six days and today
                return compareDate(left, -6, 1);

            case 18:
                // today and the next six days
                return compareDate(left, 0, 7);

            case 19:                
                // the week before the current one
                AppCalendar cal_weekend = new AppCalendar();                
                // wd is AppCalendar's day-of-week number for today, and weeks start wd days before
                // today. With wd 3, the previous week is offsets [-10, -3).
                int wd = cal_weekend.getDayOfWeek();                
                return compareDate(left, -wd-7, -wd);
                
            case 20:                
                // the current week
                cal_weekend = new AppCalendar();                
                wd = cal_weekend.getDayOfWeek();                
                return compareDate(left, -wd, 7-wd);                

            case 21:          
                // the week after the current one
                cal_weekend = new AppCalendar();                
                wd = cal_weekend.getDayOfWeek();                
                return compareDate(left, 7-wd, 14-wd);

            case 22:
                // the previous month
                AppCalendar now = new AppCalendar();
                
                // Dividing toLong(true) differences by ticksPerDay gives days, and Math.round
                // absorbs small clock shifts. Example: today is the 10th and the previous month
                // has 30 days. Its first day is 39 days back, so start is -39. diff_s is 1 and end
                // is 30, giving the window [-39, -9), which ends at midnight on the first of this
                // month.
                long now_1 = now.toLong(true);
                
                // go to last month
                now.addDays(1 - now.getDay());
                now.addMonths(-1);                         
                int start = (int) Math.round((((double) now.toLong(true) - now_1) /  ticksPerDay));                                                                    
                
                int diff_s = now.getDay();                
                now_1 = now.toLong(true);                
                
                // now back to the current month and to the last day of the previous month
                now.addMonths(1);
                now.addDays(-now.getDay());

                int end = (int) Math.round(1 + (((double) (now.toLong(true))) - now_1) /  ticksPerDay);
                
                return compareDate(left, start + 1 - diff_s, end + start);

            case 23: {              
                // the current month
                now = new AppCalendar();
                // Reuses now, now_1 and end from case 22. Example: on the 10th of a 31-day month,
                // the last day is 21 days ahead, so end is 22. The window [1-10, 22) covers the
                // 1st through the 31st.
                int diff_e = now.getDay();
                
                now_1 = now.toLong(true);                
                // go to the first of the next month
                now.addDays(1 - now.getDay());
                now.addMonths(1);
                
                now.addDays(-now.getDay()); // back to the last day of the current month
                
                end = (int) Math.round(1 + (((double) (now.toLong(true))) - now_1) /  ticksPerDay);

                return compareDate(left, 1 - diff_e, end);
            }

            case 24:
                // the next month
                now = new AppCalendar();
                // Example: on the 10th of a 31-day month, the first of next month is 22 days
                // ahead, so start is 22. If next month has 30 days, end is 30, giving the window
                // [22, 52).
                now_1 = now.toLong(true);
                
                // go to the first of the next month                
                now.addDays(1 - now.getDay());
                now.addMonths(1);
                start = (int) Math.round((((double) now.toLong(true) - now_1) /  ticksPerDay));
                
                diff_s = now.getDay();
                now_1 = now.toLong(true);
               
                // now to the last day of the next month
                now.addMonths(1);
                now.addDays(-now.getDay());                              
                
                end = (int) Math.round(1 + (((double) (now.toLong(true))) - now_1) /  ticksPerDay );

                return compareDate(left, start + 1 - diff_s, end + start);
               
            case 31:                
                // Operators 31, 32 and 33 match dates at least 24, 12 or 6 months old.
                return compareBetweenMonthsPrevious(left_local, -24);
                
            case 32:
                return compareBetweenMonthsPrevious(left_local, -12);
  
            case 33:                  
                return compareBetweenMonthsPrevious(left_local, -6);              

            case 34:
                AppCalendar today = new AppCalendar(); 
                if (rightDouble != null) {
                    // The day count is truncated by intValue(). Operator 34 matches dates before
                    // that many days ago, and 35 matches dates after it.
                    today.addDays(-(rightDouble).intValue());
                }
                return rightDouble != null && left_local < today.toDouble();

            case 35:
                AppCalendar today2 = new AppCalendar(); 
                if (rightDouble != null) {
                    today2.addDays(-(rightDouble).intValue());
                }
                return rightDouble != null && left_local > today2.toDouble();

            default:
                AppLog.log("AppEvaluateCondition", "Not handled in compare Date: " + leftDouble + "; " + op + "; " + rightDouble);
                return false;

        }
    }

    /**
     * Checks whether the date lies between time zero and the given number of months from now.
     * @param leftDouble
     * @param months
     * @return
     */
    private static boolean compareBetweenMonthsPrevious(double leftDouble, int months) {
        // Both bounds are moved into the current zone's local time to match the already-local left
        // value. The range is inclusive, from time zero up to now shifted by the month count.
        AppCalendar now = new AppCalendar(new Date());
        String id = AppTimeZone.getCurrentID();

        now.addMonths(months);

        Double from = AppTimeZone.toLocalTime(id, new Double(0));
        Double to = AppTimeZone.toLocalTime(id, new Double(now.toDouble()));
        return compareBetween(0, new Double(leftDouble), from, to);
    }

    /**
     * Midnight today shifted by the given number of days.
     * @param i
     * @return
     */
    private static long getDate(int i) {
        AppCalendar now = new AppCalendar();
        // Rebuilding the calendar with hour, minute and second set to zero gives midnight today
        // before the offset is applied.
        AppCalendar today = new AppCalendar(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);

        today.addDays(i);

        // Truncated to whole units so it compares directly with the truncated left value in
        // compareDate.
        return (long) today.toDouble();
    }

    /**
     * Checks whether the date lies within the given day offsets from midnight today.
     * @return
     */
    private static boolean compareDate(AppCalendar left, int l, int h) {

        if (left != null) {

            long diff = (long) (left.getDate().toDouble());
            long low = getDate(l);
            long high = getDate(h);

            // Half-open window: midnight of day l is inside and midnight of day h is not. A null
            // left gives false.
            return diff >= low && diff < high;
        }
        return false;
    }

    /**
     * Inclusive range check; a null bound is left open.
     * @param type
     * @param left
     * @param from
     * @param to
     * @return boolean
     */
    private static boolean compareBetween(int type, Object left, Object from, Object to) {
        // Only type codes 0 and 1 are handled. The class of left decides how each bound is parsed
        // from its toString(), and a bound that does not parse throws to the caller. For example,
        // Long 5 with "1" and "5" is true. A left value of any other class falls to the break and
        // gives false.
        switch (type) {

        case 0:
        case 1:
            if (left instanceof AppOID) {
                long l = ((AppOID)left).longValue();

                AppOID low = null;
                AppOID high = null;

                if (from != null) {
                    low = new AppOID(from.toString());
                }
                if (to != null) {
                    high = new AppOID(to.toString());
                }
                return (from == null || l >= low.longValue()) && (to == null || l <= high.longValue());
            }
            else if (left instanceof Integer) {
                int val = ((Integer)left).intValue();

                Integer low = null;
                Integer high = null;

                if (from != null) {
                    low = new Integer(from.toString());
                }
                if (to != null) {
                    high = new Integer(to.toString());
                }
                return (from == null || val >= low.intValue()) && (to == null || val <= high.intValue());
            }
            else if (left instanceof Long) {
                long val = ((Long)left).longValue();

                Long low = null;
                Long high = null;

                if (from != null) {
                    low = new Long(from.toString());
                }
                if (to != null) {
                    high = new Long(to.toString());
                }
                return (from == null || val >= low.longValue()) && (to == null || val <= high.longValue());
            }
            else if (left instanceof Double) {
                double val = ((Double)left).doubleValue();

                Double low = null;
                Double high = null;
                if (from != null) {
                    low = new Double(from.toString());
                }
                if (to != null) {
                    high = new Double(to.toString());
                }
                return (from == null || val >= low.doubleValue()) && (to == null || val <= high.doubleValue());
            }
            else if (left instanceof Float) {
                float val = ((Float)left).floatValue();

                Float low = null;
                Float high = null;
                if (from != null) {
                    low = new Float(from.toString());
                }
                if (to != null) {
                    high = new Float(to.toString());
                }
                return (from == null || val >= low.floatValue()) && (to == null || val <= high.floatValue());
            }
            break;

        default:
            AppLog.log("AppEvaluateCondition", "Not handled in compareBetween: " + left + "; " + from + "; " + to);
        }

        return false;
    }

    /**
     * Anything other than a case-insensitive "true" counts as false. For example, Boolean.FALSE
     * with op 0 and "Yes" is true.
     */
    private static boolean compareBoolean(Boolean bool, int op, String value) {
        switch (op) {

        case 0:
            return bool.booleanValue() == value.equalsIgnoreCase("true");

        case 1:
            return bool.booleanValue() != value.equalsIgnoreCase("true");

        case 11:
            return bool == null;

        case 12:
            return bool != null;

        default:
            AppLog.log("AppEvaluateCondition", "Not handled in compareBoolean: " + bool + "; " + op + "; " + value);
            return false;
        }

    }

}
