/*
 * Lists the computed attributes of the entities the current role may view, in a table that allows
 * no inserts. The view info sets two columns, the entity's default show attribute and a path
 * through attributes 1043 and 100103, with sort keys on the second column first and the name
 * second. The viewer, named by TypeInfo, collects the IDs of computed attributes when it is built
 * and limits the table to them with a where clause.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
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
 * The calculated fields: the computed attributes (entity 104) of the
 * entities the role may see.
 */
public class AppCalculatedFieldsViewInfo extends AppTableViewInfo
{
	public AppCalculatedFieldsViewInfo()
	{
		super(new AppOID(104L), new AppOID(281484053250781L), AppUIManager.getSession().getRoleInfo());
		AppFieldInfo name = new AppFieldInfo(new AppOID[] { AppObjectModel.getEntityInfo(104L).getDefaultShowAttributeID() });
		AppFieldInfo item = new AppFieldInfo(new AppOID[] { new AppOID(1043L), new AppOID(100103L) });
		setFields(new AppFieldInfo[] { name, item });
		setSortKeys(new AppOrderInfo[] { new AppOrderInfo(item, 1, 0), new AppOrderInfo(name, 1, 1) });
		setName(AppUIManager.getLabelText(281484053250781L));
	}

	public int getType()
	{
		return 8;
	}

	public boolean isCustomizable()
	{
		return false;
	}

	protected static class CalculatedFieldsTableView extends AppTableView implements IEntityInfoView
	{
		public CalculatedFieldsTableView(Composite parent)
		{
			super(parent);
			// The list is filled once, in the constructor, so this viewer does not pick up later
			// changes to the model or the role.
			List<AppOID> computed = new ArrayList<AppOID>();
			AppEntityInfo[] entities = AppObjectModel.getAllEntities();
			for (int i = 0; i < entities.length; i++)
			{
				if (!AppUIManager.getSession().getRoleInfo().viewAllowed(entities[i]))
					continue;
				AppAttributeInfo[] attributes = entities[i].getAttributes();
				for (int j = 0; attributes != null && j < attributes.length; j++)
				{
					// An ID already collected is skipped, so an attribute returned by several
					// entities appears once in the filter.
					if (attributes[j].isComputed() && !computed.contains(attributes[j].getID()))
						computed.add(attributes[j].getID());
				}
			}
			// With no computed attributes found, the where clause is built from an empty array.
			setWhere(new AppWhere(21L, computed.toArray(new AppOID[computed.size()])));
		}

		public String getText()
		{
			return AppUIManager.getLabelText(281484053250781L);
		}

		public String getImage()
		{
			return "CustomField"; //$NON-NLS-1$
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
			return CalculatedFieldsTableView.class;
		}
	}
}
