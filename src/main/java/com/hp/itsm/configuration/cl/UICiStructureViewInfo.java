package com.hp.itsm.configuration.cl;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;

/**
 * The view of the structure of the configuration items: each CI under its
 * parent CIs, shown by its name and search code (UICITreeView).
 */
public class UICiStructureViewInfo extends AppTreeViewInfo
{
	/** CI: the entity, its search code. */
	private static final long CI_ENTITY = 796000260L, SEARCHCODE = 796000274L;

	public UICiStructureViewInfo()
	{
		super(new AppOID(CI_ENTITY), new AppOID(281480895201281L), AppUIManager.getSession().getRoleInfo());
		AppFieldInfo name = new AppFieldInfo(new AppOID[] { AppObjectModel.getEntityInfo(CI_ENTITY).getDefaultShowAttributeID() });
		AppFieldInfo searchCode = new AppFieldInfo(new AppOID[] { new AppOID(SEARCHCODE) });
		setFields(new AppFieldInfo[] { name, searchCode });
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.itsm.configuration.ui.UICITreeView"); //$NON-NLS-1$
		}

		public boolean getNavigation()
		{
			return true;
		}
	}
}
