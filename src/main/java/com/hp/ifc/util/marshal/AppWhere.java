package com.hp.ifc.util.marshal;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * The where clause of a query: a numbered list of criteria. Each criterium
 * is joined to the ones before it by its where operator, 1 (AND) or 2 (OR);
 * AND binds closer than OR, as in SQL. A criterium is a comparison of an
 * attribute chain with a value (see AppCriterium and its operators) or a
 * nested where.
 * <p>
 * matches evaluates the where against the values of one item, as a query
 * on items held in memory does.
 */
public class AppWhere extends AppMarshal
{
	static final long serialVersionUID = 4553900125L;

	private static final int AND = 1;

	private static final int OR = 2;

	private static final int NONE = Integer.MIN_VALUE;

	private Vector criteria;

	public AppWhere()
	{
		criteria = new Vector();
	}

	public AppWhere(int initialCapacity)
	{
		criteria = new Vector(initialCapacity);
	}

	public AppWhere(int initialCapacity, int capacityIncrement)
	{
		criteria = new Vector(initialCapacity, capacityIncrement);
	}

	/**
	 * A where with the one comparison attribute = value.
	 */
	public AppWhere(long attributeId, Object value)
	{
		this();
		putValue(AND, new AppCriterium(attributeId, value));
	}

	/**
	 * Adds the criterium, joined by the operator (1 AND, 2 OR) to the ones before.
	 */
	public synchronized void putValue(int whereOperator, AppCriterium criterium)
	{
		criterium.setWhereOperator(whereOperator);
		criteria.addElement(criterium);
	}

	/**
	 * Adds (AND) the condition that the item the attribute refers to
	 * matches the nested where.
	 */
	public void putValue(AppOID attributeId, AppWhere where)
	{
		putValue(AND, new AppCriterium(new AppOID[] { attributeId }, where));
	}

	public synchronized AppCriterium getValue(int index)
	{
		return (AppCriterium) criteria.elementAt(index);
	}

	public synchronized int getSize()
	{
		return criteria.size();
	}

	public synchronized boolean isEmpty()
	{
		return criteria.isEmpty();
	}

	/**
	 * Adds (AND) the criteria of the other where.
	 */
	public void merge(AppWhere where)
	{
		if (where == null || where.getSize() == 0)
			return;
		if (where.getSize() == 1)
			putValue(AND, (AppCriterium) where.getValue(0).clone());
		else
			putValue(AND, new AppCriterium((AppWhere) where.clone()));
	}

	/**
	 * A copy with its own list of criteria (the criteria are copied shallowly).
	 */
	public synchronized Object clone()
	{
		AppWhere ret = (AppWhere) super.clone();
		ret.criteria = new Vector(criteria.size());
		for (int i = 0; i < criteria.size(); i++)
			ret.criteria.addElement(((AppCriterium) criteria.elementAt(i)).clone());
		return ret;
	}

	public synchronized int hashCode()
	{
		int hash = criteria.size();
		for (int i = 0; i < criteria.size(); i++)
			hash = AppUtilities.hash(hash, criteria.elementAt(i).hashCode());
		return hash;
	}

	public synchronized String toString()
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < criteria.size(); i++)
			out.append(criteria.elementAt(i).toString());
		return out.toString();
	}

	public synchronized String toStringEx(String padding)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < criteria.size(); i++)
			out.append(((AppCriterium) criteria.elementAt(i)).toStringEx(padding));
		return out.toString();
	}

	public synchronized void marshal(IAppDataStream s) throws IOException
	{
		s.writeInt(criteria.size());
		for (int i = 0; i < criteria.size(); i++)
			((AppCriterium) criteria.elementAt(i)).marshal(s);
	}

	public synchronized void unmarshal(IAppDataStream s) throws IOException, ClassNotFoundException
	{
		int size = s.readInt();
		criteria = new Vector(size);
		for (int i = 0; i < size; i++)
		{
			AppCriterium criterium = new AppCriterium();
			criterium.unmarshal(s);
			criteria.addElement(criterium);
		}
	}

	/**
	 * Evaluates the where against the values of an item: attribute id to
	 * value, where the value of a reference may be the values of the item
	 * it refers to (an AppAttributeValues), so attribute chains can be
	 * followed. An empty where matches every item.
	 */
	public synchronized boolean matches(AppAttributeValues values)
	{
		boolean result = false;
		boolean group = true;
		for (int i = 0; i < criteria.size(); i++)
		{
			AppCriterium criterium = (AppCriterium) criteria.elementAt(i);
			if (i > 0 && criterium.getWhereOperator() == OR)
			{
				result = result || group;
				group = true;
			}
			group = group && matches(criterium, values);
		}
		return result || group;
	}

	private static boolean matches(AppCriterium criterium, AppAttributeValues values)
	{
		boolean result;
		if (criterium.getSubWhere() != null)
			result = criterium.getSubWhere().matches(values);
		else
			result = compare(criterium, valueOf(values, criterium.getAttribute()));
		return criterium.getNegator() ? !result : result;
	}

	private static Object valueOf(AppAttributeValues values, AppOID[] path)
	{
		Object value = values;
		for (int i = 0; path != null && i < path.length; i++)
		{
			if (!(value instanceof AppAttributeValues))
				return null;
			value = ((AppAttributeValues) value).getValue(path[i]);
		}
		return value;
	}

	/**
	 * The positive form of the criterium's operator (the negative forms
	 * are evaluated through the negator) applied to the value.
	 */
	private static boolean compare(AppCriterium criterium, Object value)
	{
		Object from = criterium.getFromValue();
		Object to = criterium.getToValue();
		int operator = criterium.getCriteriumOperator();
		switch (operator)
		{
			case 1:
				operator = 0;
				break;
			case 7:
				operator = 6;
				break;
			case 9:
				operator = 8;
				break;
			case 12:
				operator = 11;
				break;
		}
		if (from instanceof AppWhere)
			return value instanceof AppAttributeValues && ((AppWhere) from).matches((AppAttributeValues) value);
		boolean empty = value == null || "".equals(value); //$NON-NLS-1$
		switch (operator)
		{
			case 29:
				return true;
			case 11:
				return empty;
			case 13:
				return empty || !same(value, from);
			case 2:
			case 3:
			case 4:
			case 5:
				int order = order(value, from);
				if (order == NONE)
					return false;
				return operator == 2 ? order > 0 : operator == 3 ? order < 0 : operator == 4 ? order >= 0 : order <= 0;
			case 6:
				return between(value, from, to);
			case 8:
				// contains against a list of values: the value is one of them
				if (from instanceof Object[])
					return oneOf(value, (Object[]) from);
				return !empty && like(value.toString(), wrap(String.valueOf(from), true, true));
			case 25:
				return !empty && like(value.toString(), wrap(String.valueOf(from), false, true));
			case 26:
				return !empty && like(value.toString(), String.valueOf(from));
			default:
				if (to != null)
					return between(value, from, to);
				if (from instanceof Object[])
					return oneOf(value, (Object[]) from);
				// a text ending in * (a search code as typed in a lookup) is matched as a pattern
				if (from instanceof String && ((String) from).endsWith("*")) //$NON-NLS-1$
					return !empty && like(value.toString(), (String) from);
				return same(value, from);
		}
	}

	private static boolean oneOf(Object value, Object[] list)
	{
		for (int i = 0; i < list.length; i++)
		{
			if (same(value, list[i]))
				return true;
		}
		return false;
	}

	private static boolean same(Object value, Object other)
	{
		boolean empty = value == null || "".equals(value); //$NON-NLS-1$
		if (other == null || "".equals(other)) //$NON-NLS-1$
			return empty;
		if (value == null && Boolean.FALSE.equals(other)) // a yes/no field left empty is no
			return true;
		return !empty && order(value, other) == 0;
	}

	private static boolean between(Object value, Object from, Object to)
	{
		if (value == null)
			return false;
		int low = (from == null) ? 0 : order(value, from);
		int high = (to == null) ? 0 : order(value, to);
		return low != NONE && high != NONE && low >= 0 && high <= 0;
	}

	/**
	 * Compares two values of one kind (numbers, ids, dates, texts ignoring
	 * case, booleans); NONE if they cannot be compared.
	 */
	private static int order(Object value, Object other)
	{
		value = normalize(value);
		other = normalize(other);
		if (value == null || other == null)
			return NONE;
		if (value instanceof String && other instanceof Number)
			value = toNumber((String) value);
		else if (value instanceof Number && other instanceof String)
			other = toNumber((String) other);
		if (value instanceof Long && other instanceof Long)
			return ((Long) value).compareTo((Long) other);
		if (value instanceof Number && other instanceof Number)
			return Double.compare(((Number) value).doubleValue(), ((Number) other).doubleValue());
		if (value instanceof String && other instanceof String)
			return ((String) value).compareToIgnoreCase((String) other);
		if (value instanceof Boolean && other instanceof Boolean)
			return value.equals(other) ? 0 : (((Boolean) value).booleanValue() ? 1 : -1);
		return NONE;
	}

	private static Object normalize(Object value)
	{
		if (value instanceof AppOID)
			return ((AppOID) value).toLong();
		if (value instanceof AppCalendar)
			return Double.valueOf(((AppCalendar) value).toDouble());
		if (value instanceof Date)
			return Double.valueOf(new AppCalendar((Date) value).toDouble());
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return Long.valueOf(((Number) value).longValue());
		if (value instanceof Float)
			return Double.valueOf(((Float) value).doubleValue());
		if (value instanceof String && (((String) value).equalsIgnoreCase("true") || ((String) value).equalsIgnoreCase("false"))) //$NON-NLS-1$ //$NON-NLS-2$
			return Boolean.valueOf((String) value);
		return value;
	}

	private static Object toNumber(String text)
	{
		try
		{
			return Long.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Double.valueOf(text.trim());
			}
			catch (NumberFormatException e2)
			{
				return text;
			}
		}
	}

	private static String wrap(String pattern, boolean front, boolean back)
	{
		if (front && !pattern.startsWith("*")) //$NON-NLS-1$
			pattern = "*" + pattern; //$NON-NLS-1$
		if (back && !pattern.endsWith("*")) //$NON-NLS-1$
			pattern = pattern + "*"; //$NON-NLS-1$
		return pattern;
	}

	/**
	 * Matches the text against a pattern where * and % stand for any
	 * characters and ? and _ for one character, ignoring case.
	 */
	private static boolean like(String text, String pattern)
	{
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*' || c == '%')
				regex.append(".*"); //$NON-NLS-1$
			else if (c == '?' || c == '_')
				regex.append('.');
			else
				regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(text).matches();
	}
}
