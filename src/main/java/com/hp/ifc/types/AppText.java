package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.wf.AppSession;

/**
 * Text values (String) of at most 255 characters.
 */
public class AppText extends AppAbstractDataType
{
	protected AppText()
	{
	}

	public int getMaxLength()
	{
		return 255;
	}

	public int getPrimitiveType()
	{
		return 2;
	}

	public int getSystemType()
	{
		return 372965384;
	}

	public Class getJavaType()
	{
		return String.class;
	}

	/**
	 * @return the value as text, null for an empty text
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		if (value == null || "".equals(value)) //$NON-NLS-1$
			return null;
		return (value instanceof String) ? value : value.toString();
	}
}
