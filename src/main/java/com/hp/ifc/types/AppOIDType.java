/*
 * Serves ids as a data type, reusing the conversion inherited from AppOID while adding the type
 * properties. It has no display formats, so both format overloads fall back to toString. validate
 * converts the value and lets a failing conversion throw.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

/**
 * The data type of ids (primary keys), as AppDataTypes hands it out for
 * AppOID: values are AppOIDs shown as their number.
 */
final class AppOIDType extends AppOID implements IAppDataType
{
	static final long serialVersionUID = 4553900129L;

	AppOIDType()
	{
		// AppOID has only the long and String constructors, so the type instance carries id 0.
		super(0L);
	}

	public String getName()
	{
		return "AppOID"; //$NON-NLS-1$
	}

	public int getMaxLength()
	{
		return 18;
	}

	public int getPrimitiveType()
	{
		return 4;
	}

	public int getSystemType()
	{
		return 372965381;
	}

	public Class getJavaType()
	{
		return AppOID.class;
	}

	public boolean getVisible()
	{
		return false;
	}

	public int getDisplayFormat(AppSession session)
	{
		return -1;
	}

	public AppDisplayFormat getDisplayFormat(int index)
	{
		return null;
	}

	public AppDisplayFormat[] getDisplayFormats()
	{
		return new AppDisplayFormat[0];
	}

	public String format(AppSession session, Object value)
	{
		return toString(value);
	}

	public String format(AppSession session, Object value, int displayFormat)
	{
		return toString(value);
	}

	public String toString(Object value)
	{
		// Null stays null; an AppOID of 5501 gives "5501".
		return (value == null) ? null : value.toString();
	}

	public Object toObject(AppSession session, Object value)
	{
		// AppOID.toObject never reads the attribute, so null is passed.
		return toObject(session, null, value);
	}

	/**
	 * Refuses values that are not ids.
	 */
	public void validate(AppSession session, AppAttributeInfo attribute, Object value)
	{
		// Text like "abc" fails both the BigDecimal and the Double parse, so NumberFormatException
		// propagates.
		toObject(session, attribute, value);
	}
}
