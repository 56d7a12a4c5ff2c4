package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The search settings: the master entities (entity 102) the role may see,
 * each opened in its entity form to set what the quick search looks for.
 */
public class AppSearchViewInfo extends AppTableViewInfo
{
	public AppSearchViewInfo()
	{
		super(new AppOID(102L), new AppOID(281479176585220L), AppUIManager.getSession().getRoleInfo());
		AppFieldInfo name = new AppFieldInfo(new AppOID[] { new AppOID(236781569L), new AppOID(281478465519712L) });
		setFields(new AppFieldInfo[] { name });
		setSortKeys(new AppOrderInfo[] { new AppOrderInfo(name, 1, 0) });
		setName(AppUIManager.getLabelText(281479176585220L));
	}

	public int getType()
	{
		return 8;
	}

	public boolean isCustomizable()
	{
		return false;
	}

	protected static class SearchTableView extends AppTableView implements IEntityInfoView
	{
		public SearchTableView(Composite parent)
		{
			super(parent);
			List<AppOID> masters = new ArrayList<AppOID>();
			AppEntityInfo[] entities = AppObjectModel.getAllEntities();
			for (int i = 0; i < entities.length; i++)
			{
				if (entities[i].isMaster() && AppUIManager.getSession().getRoleInfo().viewAllowed(entities[i]))
					masters.add(entities[i].getID());
			}
			setWhere(new AppWhere(21L, masters.toArray(new AppOID[masters.size()])));
			setShowContextMenu(false);
		}

		public String getText()
		{
			return AppUIManager.getLabelText(281479176585220L);
		}

		public String getImage()
		{
			return "Search"; //$NON-NLS-1$
		}

		public boolean insertAllowed()
		{
			return false;
		}
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return SearchTableView.class;
		}
	}
}
