package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * Turns the current record of a query result into attribute values.<p>
 *
 * The recordset has one field per leaf attribute of the selection, in
 * selection order with the sub-selections flattened in place; attributes of
 * entity sets and attributes unknown to the object model have no field (the
 * entity home leaves them out of the query). The values of a sub-selection
 * become a nested AppAttributeValues under the relation attribute.<p>
 *
 * Ids come back as AppOID (a field may hold them as numbers) and lock
 * sequences as Integer, as the entities expect them.
 */
public final class AppQueryResultUtil
{
	private AppQueryResultUtil()
	{
	}

	public static AppAttributeValues toAttributeValues(AppRecordset recordset, AppAttributeSelection selection)
	{
		return toAttributeValues(recordset, recordset.getFields(), selection);
	}

	/**
	 * @param recordset the recordset positioned on the record to read
	 * @param fields    the fields to read the record through, one per leaf attribute
	 */
	public static AppAttributeValues toAttributeValues(AppRecordset recordset, AppField[] fields,
			AppAttributeSelection selection)
	{
		int[] column = new int[1];
		return read(fields, selection, column);
	}

	private static AppAttributeValues read(AppField[] fields, AppAttributeSelection selection, int[] column)
	{
		AppAttributeValues values = new AppAttributeValues();
		int size = selection.getSize();
		for (int i = 0; i < size; i++)
		{
			AppOID attrID = selection.getAttributeId(i);
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attrID);
			if (!hasField(info))
				continue;
			if (selection.containsSubSelection(i))
				values.setValue(attrID, read(fields, selection.getSubSelection(i), column));
			else
				values.setValue(attrID, toValue(info, fields[column[0]++].getValue()));
		}
		return values;
	}

	/**
	 * @return whether a query result has field(s) for the attribute.
	 */
	static boolean hasField(AppAttributeInfo info)
	{
		return info != null && info.getSystemType() != 372965378L;
	}

	/**
	 * Converts a field value to the form an entity keeps for the attribute.
	 */
	static Object toValue(AppAttributeInfo info, Object value)
	{
		if (!(value instanceof Number))
			return value;
		long systemType = info.getSystemType();
		if (systemType == 372965381L || systemType == 372965377L || systemType == 157308L)
			return new AppOID(((Number) value).longValue());
		if (systemType == 372965379L && !(value instanceof Integer))
			return Integer.valueOf(((Number) value).intValue());
		return value;
	}
}
