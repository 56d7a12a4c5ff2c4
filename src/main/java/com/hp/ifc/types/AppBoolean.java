package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.wf.AppSession;

/**
 * Yes/no values (Boolean); entered text "1" or "true" is yes.
 */
public class AppBoolean extends AppAbstractDataType
{
	protected AppBoolean()
	{
	}

	public int getMaxLength()
	{
		return 1;
	}

	public int getPrimitiveType()
	{
		return 3;
	}

	public int getSystemType()
	{
		return 372965384;
	}

	public Class getJavaType()
	{
		return Boolean.class;
	}

	/**
	 * @return the value as a Boolean; a number is yes when it is not 0,
	 *         empty text is null
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		if (value instanceof Number)
			return Boolean.valueOf(((Number) value).intValue() != 0);
		if (value instanceof String)
		{
			String text = ((String) value).trim();
			if (text.length() == 0)
				return null;
			return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
}
