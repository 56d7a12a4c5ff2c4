package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;

/**
 * The required fields: the attributes an item must have filled in a status
 * (entity 231626, see WFRequiredAttrPerStatus).
 */
public class UIRequiredFieldsViewInfo extends AppTableViewInfo
{
	public UIRequiredFieldsViewInfo()
	{
		super(new AppOID(231626L), new AppOID(231626L), AppUIManager.getSession().getRoleInfo());
		setFields(getAvailableFields(AppUIManager.getSession().getRoleInfo()));
		setName(AppUIManager.getLabelText(555679767L));
	}

	public int getType()
	{
		return 8;
	}

	public boolean isCustomizable()
	{
		return false;
	}
}
