package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

/**
 * Genders: ids (AppOID) of the labels that name them, shown as the label
 * text (display format 12001); stored numbers are read as ids.
 */
public class AppGender extends AppAbstractDataType
{
	protected AppGender()
	{
	}

	protected void onRegisterDisplayFormats()
	{
		registerDisplayFormat(new AppDisplayFormat(12001, 0L));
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

	public String format(AppSession session, Object value, int displayFormat)
	{
		Object id = toObject(session, null, value);
		if (!(id instanceof AppOID))
			return toString(value);
		AppDictionary dictionary = (session == null) ? AppDictionary.getInstance() : session.getDictionary();
		return dictionary.getLabelText((AppOID) id);
	}

	/**
	 * @return the value as an AppOID; empty text is null
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		return ((AppOID) AppDataTypes.get(AppOID.class)).toObject(session, attribute, value);
	}

	public void validate(AppSession session, AppAttributeInfo attribute, Object value)
	{
		toObject(session, attribute, value);
	}
}
