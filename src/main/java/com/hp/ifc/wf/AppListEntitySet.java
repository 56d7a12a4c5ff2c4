package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * The entities that may be chosen as value of a reference attribute
 * (AppEntity.getList).
 */
public class AppListEntitySet extends AppFreeEntitySet
{
	public AppListEntitySet(AppEntityHome home, AppOID entityId, AppAttributeSelection selection, AppWhere where,
			AppRecordset recordset)
	{
		super(home, entityId, selection, where, recordset);
	}
}
