/*
 * Converts values of the Integer data type: toObject narrows other Number kinds with intValue,
 * parses trimmed text and turns blank text into null. validate runs the same conversion and keeps
 * only its failure, so bad text surfaces as an AppException.
 */
package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.wf.AppSession;

/**
 * Whole numbers (Integer values); entered text is parsed.
 */
public class AppInteger extends AppAbstractDataType
{
	protected AppInteger()
	{
	}

	public int getMaxLength()
	{
		return 11;
	}

	public int getPrimitiveType()
	{
		return 0;
	}

	public int getSystemType()
	{
		return 372965384;
	}

	public Class getJavaType()
	{
		return Integer.class;
	}

	/**
	 * @return the value as an Integer; empty text is null
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		// A Double 3.7 becomes 3, since intValue drops the fraction.
		if (value instanceof Number && !(value instanceof Integer))
			return Integer.valueOf(((Number) value).intValue());
		if (value instanceof String)
		{
			String text = ((String) value).trim();
			// Text of only spaces trims to empty and counts as no value.
			if (text.length() == 0)
				return null;
			try
			{
				return Integer.valueOf(text);
			}
			catch (NumberFormatException e)
			{
				// Text such as "12a" or "3.5" does not parse as an int.
				throw new AppException("Not a whole number: " + text); //$NON-NLS-1$
			}
		}
		// Integer, null and other kinds pass unchanged.
		return value;
	}

	public void validate(AppSession session, AppAttributeInfo attribute, Object value)
	{
		// The result is discarded; only the thrown exception matters.
		toObject(session, attribute, value);
	}
}
