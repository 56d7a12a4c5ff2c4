package com.hp.idk.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

/**
 * Home of the status entities. The statuses of an item are ordered by the
 * ordering attribute of their entity.
 */
public class WFStatusHome extends AppEntityHome
{
	public WFStatusHome()
	{
	}

	/**
	 * @param statusEntity the status entity
	 * @param status       the status
	 * @return the ordering of the status, 0 for none
	 */
	public static int getOrdering(AppSession session, AppOID statusEntity, AppOID status)
	{
		if (status == null)
			return 0;
		AppEntityHome home = session.getEntityHome(statusEntity);
		AppOID ordering = home.getEntityInfo().getOrderingAttributeID();
		if (ordering == null)
			return 0;
		AppRecordset rs = home.load(new AppAttributeSelection(ordering),
				new AppWhere(home.getPrimaryKeyID().longValue(), status), null, null, false);
		if (rs == null || rs.getRecordCount() == 0)
			return 0;
		rs.moveFirst();
		return rs.getField(0).getInt();
	}
}
