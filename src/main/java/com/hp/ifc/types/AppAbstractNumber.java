package com.hp.ifc.types;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Base of the data types of numbers with decimals. Values are shown and
 * read with the decimal format of the type (subclasses use the settings of
 * the account) and must lie within the minimum and maximum of their
 * attribute.
 */
public abstract class AppAbstractNumber extends AppAbstractDataType
{
	protected AppAbstractNumber()
	{
	}

	/**
	 * @return the number as a value of the type (Double, Float ...)
	 */
	protected abstract Number toNumber(double value);

	public int getMaxLength()
	{
		return 24;
	}

	public int getPrimitiveType()
	{
		return 0;
	}

	public int getSystemType()
	{
		return 372965384;
	}

	/**
	 * @return the format numbers of the type are shown and read with
	 */
	protected DecimalFormat getDecimalFormat(AppSession session)
	{
		return new DecimalFormat("0.##########"); //$NON-NLS-1$
	}

	public String format(AppSession session, Object value, int displayFormat)
	{
		if (!(value instanceof Number))
			return toString(value);
		return getDecimalFormat(session).format(((Number) value).doubleValue());
	}

	/**
	 * @return the value as a number of the type; text is read in the format
	 *         of the type or as a plain number, empty text is null
	 */
	public Object toObject(AppSession session, AppAttributeInfo attribute, Object value)
	{
		if (value instanceof Number)
			return toNumber(((Number) value).doubleValue());
		if (!(value instanceof String))
			return value;
		String text = ((String) value).trim();
		if (text.length() == 0)
			return null;
		ParsePosition position = new ParsePosition(0);
		Number number = getDecimalFormat(session).parse(text, position);
		if (number != null && position.getIndex() == text.length())
			return toNumber(number.doubleValue());
		try
		{
			return toNumber(Double.parseDouble(text));
		}
		catch (NumberFormatException e)
		{
			AppDisplayFormat format = getDisplayFormat(getDisplayFormat(attribute, session));
			throw AppMsg.create(281479373717508L, format == null ? "0.0" : format.toString(session)); //$NON-NLS-1$
		}
	}

	/**
	 * Throws an AppException (100110) if the number lies outside the minimum
	 * and maximum of the attribute.
	 */
	protected void rangeCheck(AppAttributeInfo attribute, Object value)
	{
		if (attribute == null || !(value instanceof Number))
			return;
		double number = ((Number) value).doubleValue();
		Long min = attribute.getMinValue();
		Long max = attribute.getMaxValue();
		if ((min != null && number < min.longValue()) || (max != null && number > max.longValue()))
			throw AppMsg.create(100110L, attribute.getText(), (min == null ? "" : min.toString()) + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ (max == null ? "" : max.toString())); //$NON-NLS-1$
	}

	/**
	 * Throws an AppException (100110) if the number lies outside the maximum
	 * and minimum given; caption names the value in the message.
	 */
	public void rangeCheck(String caption, Object value, Integer max, Integer min)
	{
		if (!(value instanceof Number))
			return;
		double number = ((Number) value).doubleValue();
		if ((min != null && number < min.intValue()) || (max != null && number > max.intValue()))
			throw AppMsg.create(100110L, caption, (min == null ? "" : min.toString()) + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ (max == null ? "" : max.toString())); //$NON-NLS-1$
	}
}
