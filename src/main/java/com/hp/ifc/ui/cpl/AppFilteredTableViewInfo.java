package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;

/**
 * A table view of an entity that shows only the items whose attribute has
 * one value: the views of one entity, for instance. The view id is made from
 * the entity, the attribute and the value, so each value has a view of its
 * own.
 */
public class AppFilteredTableViewInfo extends AppTableViewInfo
{
	public AppFilteredTableViewInfo()
	{
	}

	/**
	 * @param infoID the id of the view
	 * @param entityID the entity listed
	 * @param attributeID the attribute filtered on
	 * @param value the value of the attribute of the items shown
	 */
	public AppFilteredTableViewInfo(long infoID, long entityID, long attributeID, AppOID value)
	{
		super(new AppOID(entityID), new AppOID(infoID), AppUIManager.getSession().getRoleInfo());
		setFilter(new AppOID(attributeID), value);
	}

	/**
	 * @return the value the items are filtered on
	 */
	public AppOID getFilteredAttributeValue()
	{
		return (AppOID) super.getFilteredAttributeValue();
	}
}
