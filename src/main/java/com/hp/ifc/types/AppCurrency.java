/*
 * Currency data type built on the double type. validate lets null through, converts numbers and
 * strings with toObject and range-checks the result, and rejects any other value with a message
 * built from the attribute's display format. Formatting first reads the currency settings of the
 * session's account, or built-in defaults when there is no account. It then builds a DecimalFormat
 * whose positive and negative prefixes carry the currency symbol from the general settings,
 * falling back to "$", followed by a space.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AppCurrency extends AppDouble {

    public static final int MIN_VALUE = -9999999;
    public static final int MAX_VALUE = 9999999;

    public static final String REVISION = "$Revision: 28 $";

	public void validate(AppSession session, AppAttributeInfo ai, Object obj) throws RuntimeException {
		if( obj == null ) {
			return;
		}
		if( !(obj instanceof Number) && !(obj instanceof String) ) {
			// The attribute's display format number is resolved to its registered format, so the
			// message can include that format's string form for the session.
			AppDisplayFormat dfmt = getDisplayFormat(getDisplayFormat(ai, session));
			throw AppMsg.create(281479373717508L, dfmt.toString(session));
		}
		// The value is converted before the range check, so a string is checked as the value
		// toObject produces rather than as text.
		rangeCheck(ai, toObject(session, ai, obj));
	}

	protected void onRegisterDisplayFormats() {
		// Two formats are registered with sample values: a double with a fraction and a whole
		// integer.
		registerDisplayFormat(new AppDisplayFormat(6001,
			new Double(12345.60)));
		registerDisplayFormat(new AppDisplayFormat(6002,
			new Integer(12346)));
	}

	protected String getSymbol() {
		String symbol = AppGeneralSettings.getValueAsString(244321L);
		// With no configured symbol, "$" is used in every prefix.
		if( symbol == null ) symbol = "$";
		return symbol;
	}

    public int getMaxLength() {
        return 64;
    }

    /**
     * With the defaults, 1234.5 formats as "$ 1,234.50", and -1234.5 as "-$ 1,234.50".
     */
    protected DecimalFormat getDecimalFormat(AppSession session) {
        boolean bDisplayLeadingZero=true;
        String strDecimalSymbol=".";
        int iNoOfDigitsAfterDecimal=2;
        String strGroupingSymbol=",";
        int iNoOfDigitsInGroup=3;
        String strPositivePrefix="";
        String strPositiveSuffix="";
        String strNegativePrefix="-";
        String strNegativeSuffix="";

        // An account replaces all nine defaults at once, and any of its values may be null; the
        // overload below handles null symbols, prefixes and suffixes.
        if(session!=null && session.getApplAccount()!=null) {
            bDisplayLeadingZero=session.getApplAccount().getCurrencyDisplayLeadingZero();
            strDecimalSymbol=session.getApplAccount().getCurrencyDecimalSymbol();
            iNoOfDigitsAfterDecimal=session.getApplAccount().getCurrencyNoOfDigitsAfterDecimal();
            strGroupingSymbol=session.getApplAccount().getCurrencyGroupingSymbol();
            iNoOfDigitsInGroup=session.getApplAccount().getCurrencyNoOfDigitsInGroup();
            strPositivePrefix=session.getApplAccount().getCurrencyPositivePrefix();
            strPositiveSuffix=session.getApplAccount().getCurrencyPositiveSuffix();
            strNegativePrefix=session.getApplAccount().getCurrencyNegativePrefix();
            strNegativeSuffix=session.getApplAccount().getCurrencyNegativeSuffix();
        }

        return getDecimalFormat(session, bDisplayLeadingZero, strDecimalSymbol, iNoOfDigitsAfterDecimal,
            strGroupingSymbol, iNoOfDigitsInGroup, strPositivePrefix, strPositiveSuffix,
            strNegativePrefix, strNegativeSuffix);
    }

    public DecimalFormat getDecimalFormat(AppSession session, boolean bDisplayLeadingZero, String strDecimalSymbol,
        int iNoOfDigitsAfterDecimal, String strGroupingSymbol, int iNoOfDigitsInGroup,
        String strPositivePrefix, String strPositiveSuffix, String strNegativePrefix,
        String strNegativeSuffix) {

        DecimalFormat fmt = new DecimalFormat();
        DecimalFormatSymbols sym = new DecimalFormatSymbols();

        // Only the first character is used; a null or empty symbol keeps the separator of the
        // default-locale DecimalFormatSymbols.
        if( strDecimalSymbol != null && strDecimalSymbol.length() > 0) {
            sym.setDecimalSeparator(strDecimalSymbol.charAt(0));
        }
        // Grouping is switched off when the symbol is null or empty or when the group size is zero
        // or less.
        if( strGroupingSymbol != null && strGroupingSymbol.length() > 0 && iNoOfDigitsInGroup>0) {
            sym.setGroupingSeparator(strGroupingSymbol.charAt(0));
        } else {
            fmt.setGroupingUsed(false);
        }
        fmt.setDecimalFormatSymbols(sym);
        fmt.setGroupingSize(iNoOfDigitsInGroup);
        // Equal minimum and maximum make the digit count exact: with 2, 12345.6 shows as 12345.60
        // and 1.005 is rounded to two places.
        fmt.setMinimumFractionDigits(iNoOfDigitsAfterDecimal);
        fmt.setMaximumFractionDigits(iNoOfDigitsAfterDecimal);

        // With leading zero off, 0.5 formats as ".50" instead of "0.50".
        fmt.setMinimumIntegerDigits(bDisplayLeadingZero? 1 : 0);

       	if(strNegativePrefix==null) {
            strNegativePrefix = "-";
        }
        // The symbol is read again on each call, so a changed setting shows up in the next format
        // built.
        fmt.setNegativePrefix(strNegativePrefix+getSymbol()+" ");

        // A null suffix leaves the suffix the new DecimalFormat already has.
        if(strNegativeSuffix!=null) {
            fmt.setNegativeSuffix(strNegativeSuffix);
        }

       	if(strPositivePrefix==null) {
            strPositivePrefix = "";
        }
      	fmt.setPositivePrefix(strPositivePrefix+getSymbol()+" ");

        if(strPositiveSuffix!=null) {
            fmt.setPositiveSuffix(strPositiveSuffix);
        }
        return fmt;
    }

}
