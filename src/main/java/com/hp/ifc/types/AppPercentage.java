/*
 * Percentage data type built on the float type, with the same validation path as the currency
 * type. Formatting builds a DecimalFormat from the account's currency settings, or from defaults
 * when there is no account. It appends a space and "%" to both suffixes and adds no currency
 * symbol.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AppPercentage extends AppFloat {

    public static final int MIN_VALUE = -9999999;
    public static final int MAX_VALUE = 9999999;

    public static final String REVISION = "$Revision: 13 $";

    protected AppPercentage() { }

	/**
	 * Four format numbers are registered, all with the same sample value 123.456.
	 */
	protected void onRegisterDisplayFormats() {
		registerDisplayFormat(new AppDisplayFormat(5001,
			new Double(123.456)));
		registerDisplayFormat(new AppDisplayFormat(5002,
			new Double(123.456)));
		registerDisplayFormat(new AppDisplayFormat(5003,
			new Double(123.456)));
		registerDisplayFormat(new AppDisplayFormat(5004,
			new Double(123.456)));
	}

    /**
     * With the defaults, 12.5 formats as "12.50 %"; the "%" is set as literal suffix text, so the
     * value is not multiplied by 100.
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

        // The account's currency fields are read here as well, so percentage digits, separators
        // and signs follow the currency settings.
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

        DecimalFormat fmt = new DecimalFormat();
        DecimalFormatSymbols sym = new DecimalFormatSymbols();

        if( strDecimalSymbol != null && strDecimalSymbol.length() > 0) {
            sym.setDecimalSeparator(strDecimalSymbol.charAt(0));
        }
        // Here only the symbol decides whether grouping is used; the group size is passed to
        // setGroupingSize unchecked.
        if( strGroupingSymbol != null && strGroupingSymbol.length() > 0 ) {
            sym.setGroupingSeparator(strGroupingSymbol.charAt(0));
        } else {
            fmt.setGroupingUsed(false);
        }
        fmt.setDecimalFormatSymbols(sym);
        fmt.setGroupingSize(iNoOfDigitsInGroup);
        fmt.setMinimumFractionDigits(iNoOfDigitsAfterDecimal);
        fmt.setMaximumFractionDigits(iNoOfDigitsAfterDecimal);

        fmt.setMinimumIntegerDigits(bDisplayLeadingZero? 1 : 0);

       	// A null prefix keeps the prefix the new DecimalFormat already has.
       	if(strNegativePrefix!=null) {
            fmt.setNegativePrefix(strNegativePrefix);
        }
       	// Null suffixes become empty, so " %" is appended in every case.
       	if(strNegativeSuffix==null) {
            strNegativeSuffix = "";
        }
        if(strNegativeSuffix!=null) {
            fmt.setNegativeSuffix(strNegativeSuffix+" "+"%");
        }

       	if(strPositivePrefix!=null) {
            fmt.setPositivePrefix(strPositivePrefix);
        }
       	if(strPositiveSuffix==null) {
            strPositiveSuffix = "";
        }
        if(strPositiveSuffix!=null) {
            fmt.setPositiveSuffix(strPositiveSuffix+" "+"%");
        }
        return fmt;
    }

	public void validate(AppSession session, AppAttributeInfo ai, Object obj) throws RuntimeException {
		if( obj == null ) {
			return;
		}
		if( !(obj instanceof Number) && !(obj instanceof String) ) {
			// The message includes the string form of the attribute's resolved display format for
			// the session.
			AppDisplayFormat fmt = getDisplayFormat(getDisplayFormat(ai, session));
			throw AppMsg.create(281479373717508L, fmt.toString(session));
		}
		// Strings are converted by toObject first, so the range check sees the converted value.
		rangeCheck(ai, toObject(session, ai, obj));
	}
}
