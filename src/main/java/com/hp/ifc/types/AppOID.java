package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.wf.AppSession;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Object identifier: the immutable 64-bit id of every entity, attribute,
 * label, message and record. The data type of ids (AppDataTypes.get of
 * this class) converts values to ids with toObject.
 */
public class AppOID implements Serializable
{
	static final long serialVersionUID = 4553900033L;

	private final long value;

	public AppOID(long value)
	{
		this.value = value;
	}

	/**
	 * Creates the id from its decimal text form (see toString), also as the
	 * text of a number field holding a reference gives it ("5501.0").
	 */
	public AppOID(String value)
	{
		this(new BigDecimal(value.trim()).longValueExact());
	}

	public long longValue()
	{
		return value;
	}

	public Long toLong()
	{
		return Long.valueOf(value);
	}

	/**
	 * Compares this id with a plain long id.
	 */
	public boolean equals(long id)
	{
		return value == id;
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof AppOID) && ((AppOID) obj).value == value;
	}

	/**
	 * Null-safe comparison: two null ids are equal.
	 */
	public static boolean equals(AppOID oid1, AppOID oid2)
	{
		if (oid1 == null)
			return oid2 == null;
		return oid1.equals(oid2);
	}

	public int hashCode()
	{
		return (int) (value ^ (value >>> 32));
	}

	public String toString()
	{
		return Long.toString(value);
	}

	/**
	 * Converts a value to an id: an id stays, a number or the decimal text
	 * of a number becomes the id, null and empty text give null.
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		if (value == null || value instanceof AppOID)
			return value;
		if (value instanceof Number)
			return new AppOID(((Number) value).longValue());
		String text = value.toString().trim();
		if (text.length() == 0)
			return null;
		try
		{
			return new AppOID(text);
		}
		catch (NumberFormatException e)
		{
			return new AppOID((long) Double.parseDouble(text));
		}
	}
}
