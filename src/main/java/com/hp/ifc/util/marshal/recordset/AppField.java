package com.hp.ifc.util.marshal.recordset;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;

import java.util.Date;

/**
 * A column of an AppRecordset. Its getters and setters work on the current
 * record of the recordset the field belongs to. The getters convert the
 * stored value: a null value reads as 0 or null.
 */
public class AppField
{
	private final int type;
	private final String name;
	private final int definedSize;
	private byte precision;
	private byte numericScale;
	boolean nullable = true;

	AppRecordset recordset;
	int index;

	AppField(int type, String name, int definedSize)
	{
		this.type = type;
		this.name = name;
		this.definedSize = definedSize;
	}

	/**
	 * @return the AppTransferTypes type.
	 */
	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public int getDefinedSize()
	{
		return definedSize;
	}

	public byte getPrecision()
	{
		return precision;
	}

	public void setPrecision(int precision)
	{
		this.precision = (byte) precision;
	}

	public byte getNumericScale()
	{
		return numericScale;
	}

	public void setNumericScale(byte numericScale)
	{
		this.numericScale = numericScale;
	}

	public void setNullable(boolean nullable)
	{
		this.nullable = nullable;
	}

	/**
	 * @return the value of the current record as stored.
	 */
	public Object getValue()
	{
		return currentRow()[index];
	}

	public void setValue(Object value)
	{
		if (value == null && !nullable)
			throw new AppException("Field " + name + " cannot be empty"); //$NON-NLS-1$ //$NON-NLS-2$
		currentRow()[index] = value;
	}

	public void setNull()
	{
		setValue(null);
	}

	public long getLong()
	{
		Object value = getValue();
		if (value instanceof AppOID)
			return ((AppOID) value).longValue();
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1L : 0L;
		if (value instanceof String)
			return Long.parseLong(((String) value).trim());
		return 0L;
	}

	public int getInt()
	{
		return (int) getLong();
	}

	/**
	 * @return the value as a yes/no: a Boolean as it is, a number other than 0 as true, false for a null value.
	 */
	public boolean getBoolean()
	{
		Object value = getValue();
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		return getLong() != 0L;
	}

	/**
	 * @return the value as text, null for a null value.
	 */
	public String getString()
	{
		Object value = getValue();
		return value == null ? null : value.toString();
	}

	public boolean isNull()
	{
		return getValue() == null;
	}

	public double getDouble()
	{
		Object value = getValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Date)
			return AppUtilities.dateToDouble((Date) value);
		if (value instanceof String)
			return Double.parseDouble(((String) value).trim());
		return getLong();
	}

	public float getFloat()
	{
		return (float) getDouble();
	}

	/**
	 * @return the value as a date (a number as a day count, see AppUtilities.doubleToDate), null for a null value.
	 */
	public Date getDate()
	{
		Object value = getValue();
		if (value == null || value instanceof Date)
			return (Date) value;
		return AppUtilities.doubleToDate(getDouble());
	}

	/**
	 * @return the text of a memo field, null for a null value.
	 */
	public String getMemo()
	{
		return getString();
	}

	public void setString(String value)
	{
		setValue(value);
	}

	public void setDouble(double value)
	{
		setValue(Double.valueOf(value));
	}

	public void setBoolean(boolean value)
	{
		setValue(Boolean.valueOf(value));
	}

	public void setDate(Date value)
	{
		setValue(value);
	}

	public String toString()
	{
		return name;
	}

	private Object[] currentRow()
	{
		if (recordset == null)
			throw new AppException("Field " + name + " belongs to no recordset"); //$NON-NLS-1$ //$NON-NLS-2$
		return recordset.currentRow();
	}
}
