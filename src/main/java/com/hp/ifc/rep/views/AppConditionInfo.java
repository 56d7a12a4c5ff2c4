package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppCriteriumOperator;
import com.hp.ifc.util.marshal.AppCriteriumOperatorEnum;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;

/**
 * A condition of a filter or rule: an attribute chain, a criterium
 * operator (AppCriteriumOperatorEnum) and its values (one, two for a
 * range, or a list).
 */
public class AppConditionInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private AppOID[] attribute;
	private int operator;
	private Object[] values;

	public AppConditionInfo()
	{
	}

	public AppConditionInfo(AppOID[] attribute, int operator, Object[] values)
	{
		setNewID();
		this.attribute = attribute;
		this.operator = operator;
		this.values = values;
	}

	public AppConditionInfo(AppOID[] attribute, int operator, Object value1, Object value2)
	{
		this(attribute, operator, value2 == null ? (value1 == null ? null : new Object[] { value1 }) : new Object[] { value1, value2 });
	}

	public AppOID[] getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the attribute at the end of the chain.
	 */
	public AppAttributeInfo getAttributeInfo()
	{
		return (attribute == null || attribute.length == 0) ? null : AppObjectModel.getAttributeInfo(attribute[attribute.length - 1]);
	}

	public int getOperator()
	{
		return operator;
	}

	public AppCriteriumOperator getCriteriumOperator()
	{
		AppAttributeInfo info = getAttributeInfo();
		return AppCriteriumOperatorEnum.getOperator(info == null ? 0 : info.getPrimitiveType(), operator);
	}

	public Object[] getValues()
	{
		return values;
	}

	/**
	 * @return the value at the index, or null.
	 */
	public Object getValue(int index)
	{
		return (values == null || index >= values.length) ? null : values[index];
	}

	/**
	 * @return the (first) value.
	 */
	public Object getValue()
	{
		return getValue(0);
	}

	/**
	 * Replaces the values.
	 */
	public void setValue(Object[] values)
	{
		this.values = values;
	}

	/**
	 * @return whether the value is a token (the value of a condition of the
	 *         more-choices page) standing for a value worked out by the query.
	 */
	public static boolean isToken(Object value)
	{
		return value != null && value.equals(AppFilterInfo.getSpecialConditionValue());
	}

	/**
	 * @return the values without tokens (a token reads as null).
	 */
	public Object[] getValueOnly()
	{
		if (values == null)
			return null;
		Object[] result = new Object[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = isToken(values[i]) ? null : values[i];
		return result;
	}

	/**
	 * @return whether the operator is a date range relative to today.
	 */
	public boolean isDateOperator()
	{
		return (operator >= 14 && operator <= 24) || (operator >= 31 && operator <= 35);
	}

	/**
	 * @return the criterium of the condition for a query; several values of
	 *         an (not) equal or (not) contains condition are a list, any of
	 *         which matches.
	 */
	public AppCriterium toCriterium(AppSession session)
	{
		if (values != null && values.length > 1 && (operator == 0 || operator == 1 || operator == 8 || operator == 9))
		{
			AppWhere list = new AppWhere();
			for (int i = 0; i < values.length; i++)
			{
				if (values[i] != null)
					list.putValue(2, AppCriterium.create(attribute, 0, values[i], null, session));
			}
			AppCriterium criterium = new AppCriterium(list);
			criterium.setNegator(operator == 1 || operator == 9);
			return criterium;
		}
		return AppCriterium.create(attribute, operator, getValue(0), getValue(1), session);
	}

	/**
	 * @return the values for the user, separated by commas.
	 */
	public String getValueAsString(AppSession session)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; values != null && i < values.length; i++)
		{
			if (values[i] != null)
				text.append(text.length() == 0 ? "" : ", ").append(AppUtilities.toString(values[i])); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text.toString();
	}

	/**
	 * @return "attribute operator value" for the user.
	 */
	public String toString(AppSession session, boolean withValues)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; attribute != null && i < attribute.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute[i]);
			if (i > 0)
				text.append('.');
			text.append(info == null ? attribute[i].toString() : info.getText());
		}
		text.append(' ').append(getCriteriumOperator().toString());
		if (withValues && values != null)
		{
			String separator = " "; //$NON-NLS-1$
			for (int i = 0; i < values.length; i++)
				if (values[i] != null)
				{
					text.append(separator).append(AppUtilities.toString(values[i]));
					separator = ", "; //$NON-NLS-1$
				}
		}
		return text.toString();
	}

	public String toString()
	{
		return toString(null, true);
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		attribute = (AppOID[]) AppStreamer.readValue(stream);
		operator = stream.readInt();
		values = (Object[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, attribute);
		stream.writeInt(operator);
		AppStreamer.writeValue(stream, values);
	}
}
