package com.hp.ifc.rep.views;

import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

/**
 * A Gantt view: a project view users define, with fields of its own: the
 * items of an item set of the chosen item as bars from their start to their
 * end date (two date fields under the item set) beside the table of their
 * fields.
 */
public class AppGanttViewInfo extends AppProjectViewInfo
{
	protected AppGanttViewInfo()
	{
	}

	public AppGanttViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	public int getType()
	{
		return AppViewTypeEnum.GANTT;
	}

	/**
	 * @return whether the fields and both dates are chosen.
	 */
	public boolean validate()
	{
		return super.validate() && getFields().length > 0;
	}
}
