/*
 * Name type with stricter validation. After the base checks, a non-empty value fails if it is
 * longer than the maximum length, contains a space, starts with a digit, or contains any of * _ %
 * ?. Each failure message carries the value in upper case.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

public class AppSearchcode extends AppName {

	protected AppSearchcode() { }

    public int getSystemType() {
        return 372965383;
    }

	public void validate(AppSession session, AppAttributeInfo ai, Object obj) throws RuntimeException {
		super.validate(session, ai, obj);
		if( obj == null ) {
			return;
		}
		String str2 = obj.toString();
        if(str2.length() == 0) {
            return;
        }

        // The upper-case form is used only in the messages; every check runs on the original text.
        String strUpper = obj.toString().toUpperCase();

		if( str2.length() > getMaxLength() ) {
			throw AppMsg.create(281478832521221L, strUpper);
		}

        if(str2.indexOf(" ")>=0 || Character.isDigit(str2.charAt(0))) {
        	throw AppMsg.create(281478833504257L, strUpper);
    	}
		// These four characters are rejected with the same message as spaces and leading digits.
		if( str2.indexOf("*") >= 0 ||
		    str2.indexOf("_") >= 0 ||
		    str2.indexOf("%") >= 0 ||
            str2.indexOf("?") >= 0  ) {
			throw AppMsg.create(281478833504257L, strUpper);
		}
	}
}
