/*
 * Data type for references to entities. toObject passes Integers and entity objects through
 * unchanged and turns any other Number into an AppOID. It also keeps strings that start with a
 * non-digit, and for code entities keeps digit-led strings that do not parse as numbers. Every
 * other value is delegated to the registered AppOID type. Formatting ignores the format number and
 * returns the ID of an AppEntityInfo, or otherwise the value's own string.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

public class AppEntityRef extends AppAbstractDataType {

    public static final int MAXLEN = 18;
    public static final String REVISION = "$Revision: 25 $";

	protected AppEntityRef() { }

	protected void onRegisterDisplayFormats() {
		registerDisplayFormat(new AppDisplayFormat(2002,
			281479160463834L));
		registerDisplayFormat(new AppDisplayFormat(1,
			11140L));
		registerDisplayFormat(new AppDisplayFormat(2001,
			738983945L));
	}

	protected AppDisplayFormat getDefaultDisplayFormat() {
		return getDisplayFormat(2002);
	}

	public String toString(Object obj) throws RuntimeException {
		if( obj == null ) {
			return null;
		}
		if( obj instanceof AppEntityInfo ) {
			return ((AppEntityInfo)obj).getID().toString();
		}
		return obj.toString();
	}

	/**
	 * The format number is ignored; the output equals toString.
	 */
	public String format(AppSession session, Object obj, int fmt) {
		return toString(obj);
	}

    public int getMaxLength() { return MAXLEN; }

    public int getPrimitiveType() { return 4; }

    public int getSystemType() { return 372965377; }

	/**
	 * Class handles filled lazily on the first call of toObject or getJavaType and reused
	 * afterwards.
	 */
	static Class appOIDClass;
	static Class objectClass;

    public Object toObject(AppSession session, AppAttributeInfo ai, Object obj) throws RuntimeException {
        if(obj instanceof Integer || obj instanceof IAppEntity) {
            return obj;
        }
		if( obj instanceof Number ) {
			return new AppOID(((Number)obj).longValue());
		}
		// Empty strings skip this block and go straight to the AppOID conversion.
		if( obj instanceof String && 0 < ((String)obj).length() ) {
			if( !Character.isDigit( ((String)obj).charAt(0) ) ) {
		        return obj;
			}
			if( ai != null ) {
				AppEntityInfo ei = ai.getEntityToInfo();
				// non-numeric values of code entities are kept as they are
				if( ei != null && (ei.isCode() || ei.isCustomCode()) ) {
					try {
						Double.valueOf( (String)obj );
	                }
					catch( NumberFormatException x ) {
						return obj;
					}
					catch( Exception x ) { }
				}
			}
		}
		// The AppOID type instance is looked up in AppDataTypes by class, and the conversion is
		// delegated to it.
		return ((AppOID)AppDataTypes.get(appOIDClass != null ? appOIDClass: (appOIDClass = loadClass("com.hp.ifc.types.AppOID")))).toObject(session, ai, obj);
	}

	public Class getJavaType() {
		return objectClass != null ? objectClass: (objectClass = loadClass("java.lang.Object"));
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers never see a checked
	 * exception.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
