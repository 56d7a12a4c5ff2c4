package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.swt.widgets.Composite;

/**
 * The copy field settings (entity 281480777629712): per entity the
 * attributes copied when an item is copied into a new one (see
 * AppCopyAttributesManager).
 */
public class UICopyFieldsViewInfo extends AppTableViewInfo
{
	public UICopyFieldsViewInfo()
	{
		super(new AppOID(281480777629712L), new AppOID(281480777629712L), AppUIManager.getSession().getRoleInfo());
		setFields(getAvailableFields(AppUIManager.getSession().getRoleInfo()));
		setName(AppUIManager.getLabelText(281480777629712L));
	}

	public int getType()
	{
		return 8;
	}

	public boolean isCustomizable()
	{
		return false;
	}

	protected static class CopyFieldsTableView extends AppTableView
	{
		public CopyFieldsTableView(Composite parent)
		{
			super(parent);
		}

		/**
		 * The settings are read again, so that copies use the changes.
		 */
		public synchronized void refresh()
		{
			AppCacheManager.setAsUnFresh(281480777629712L);
			super.refresh();
		}
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return CopyFieldsTableView.class;
		}
	}
}
