package com.hp.ifc.util.marshal.recordset;

import java.util.Vector;

/**
 * Client side filter of an AppRecordset: either a comparison of a field with
 * a value (1 equal, 2 not equal), or a group of filters that must all
 * (1 AND) or any (2 OR) accept a record.
 */
public class AppRecordsetFilter
{
	private static final int OR = 2;

	private static final int NOT_EQUAL = 2;

	private final int operator;
	private final String fieldName;
	private final Object value;
	private Vector filters;

	/**
	 * A group of filters joined with AND (1) or OR (2).
	 */
	public AppRecordsetFilter(int groupOperator)
	{
		this.operator = groupOperator;
		this.fieldName = null;
		this.value = null;
		this.filters = new Vector();
	}

	/**
	 * A comparison, equal (1) or not equal (2), of the named field with the value.
	 */
	public AppRecordsetFilter(String fieldName, int comparison, Object value)
	{
		this.operator = comparison;
		this.fieldName = fieldName;
		this.value = value;
	}

	/**
	 * Adds a filter to this group.
	 */
	public void addFilter(AppRecordsetFilter filter)
	{
		filters.addElement(filter);
	}

	boolean accept(AppRecordset recordset, Object[] row)
	{
		if (filters != null)
		{
			for (int i = 0; i < filters.size(); i++)
			{
				boolean accepted = ((AppRecordsetFilter) filters.elementAt(i)).accept(recordset, row);
				if (operator == OR && accepted)
					return true;
				if (operator != OR && !accepted)
					return false;
			}
			return operator != OR || filters.isEmpty();
		}
		int index = recordset.indexOf(fieldName);
		boolean equal = index >= 0 && AppRecordset.compareValues(row[index], value) == 0;
		return operator == NOT_EQUAL ? !equal : equal;
	}
}
