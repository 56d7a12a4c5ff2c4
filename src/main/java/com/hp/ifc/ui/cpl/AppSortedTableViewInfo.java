package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.ISortableViewInfo;

/**
 * The table view of an ordered code entity: its items in the order of the
 * ordering attribute, which the user changes by moving items up and down.
 * Like the default views, the view has the id of its entity.
 */
public class AppSortedTableViewInfo extends AppTableViewInfo implements ISortableViewInfo
{
	public AppSortedTableViewInfo(AppEntityInfo entityInfo)
	{
		super(entityInfo.getID(), entityInfo.getID(), AppUIManager.getSession().getRoleInfo());
		AppFieldInfo name = new AppFieldInfo(new AppOID[] { entityInfo.getDefaultShowAttributeID() });
		setFields(new AppFieldInfo[] { name });
		AppFieldInfo order = new AppFieldInfo(new AppOID[] { entityInfo.getOrderingAttributeID() });
		setSortKeys(new AppOrderInfo[] { new AppOrderInfo(order, 1, 0) });
		setShowGroupByBox(false);
	}
}
