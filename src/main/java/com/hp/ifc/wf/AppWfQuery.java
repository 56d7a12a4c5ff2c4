package com.hp.ifc.wf;

import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * A query of an entity home whose result is the values of every record found.
 */
public class AppWfQuery
{
	private final AppEntityHome home;
	private final AppAttributeSelection selection;
	private final AppWhere where;
	private AppAttributeValues[] result = new AppAttributeValues[0];

	public AppWfQuery(AppEntityHome home, AppAttributeSelection selection, AppWhere where)
	{
		this.home = home;
		this.selection = selection;
		this.where = where;
	}

	public void execute()
	{
		AppRecordset rs = home.load(selection, where);
		int count = rs == null ? 0 : rs.getRecordCount();
		result = new AppAttributeValues[count];
		if (count == 0)
			return;
		rs.moveFirst();
		for (int i = 0; i < count; i++)
		{
			result[i] = AppQueryResultUtil.toAttributeValues(rs, selection);
			rs.moveNext();
		}
	}

	/**
	 * @return the values of the records found by the last execute, in the
	 *         layout of the selection
	 */
	public AppAttributeValues[] getResult()
	{
		return result;
	}
}
