package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * A project view: the items of an item set of a project (the first
 * attribute of the start and end date chains) as Gantt bars from their
 * start to their end date, linked by the predecessor relations of
 * PredecessorInfo. Project views are defined in code.
 */
public class AppProjectViewInfo extends AppAbstractViewInfo
{
	private static final int VERSION = 1;

	private AppFieldInfo startDate;
	private AppFieldInfo endDate;
	private PredecessorInfo predecessorInfo;

	protected AppProjectViewInfo()
	{
	}

	public AppProjectViewInfo(AppOID entityID, AppOID id, AppRoleInfo role)
	{
		super(entityID, id, role);
	}

	/**
	 * The relation items linking the items of a project: the entity of the
	 * relations and its predecessor and successor attributes.
	 */
	public static class PredecessorInfo implements IAppPersistable
	{
		private static final int VERSION = 1;

		private AppOID entityID;
		private AppOID predecessorAttribute;
		private AppOID successorAttribute;

		public PredecessorInfo()
		{
		}

		public PredecessorInfo(long entityID, long predecessorAttribute, long successorAttribute)
		{
			this.entityID = new AppOID(entityID);
			this.predecessorAttribute = new AppOID(predecessorAttribute);
			this.successorAttribute = new AppOID(successorAttribute);
		}

		public AppEntityInfo getEntityInfo()
		{
			return AppObjectModel.getEntityInfo(entityID);
		}

		public AppOID getPredecessorAttribute()
		{
			return predecessorAttribute;
		}

		public AppOID getSuccessorAttribute()
		{
			return successorAttribute;
		}

		public void load(IAppDataStream stream)
		{
			if (stream.readInt() > VERSION)
				throw new AppClassVersionException();
			entityID = AppStreamer.readOID(stream);
			predecessorAttribute = AppStreamer.readOID(stream);
			successorAttribute = AppStreamer.readOID(stream);
		}

		public void save(IAppDataStream stream)
		{
			stream.writeInt(VERSION);
			AppStreamer.writeOID(stream, entityID);
			AppStreamer.writeOID(stream, predecessorAttribute);
			AppStreamer.writeOID(stream, successorAttribute);
		}
	}

	public static class TypeInfo extends AppAbstractViewInfo.TypeInfo
	{
		public Class getViewerClass()
		{
			return viewerClass("com.hp.ifc.ui.AppProjectView"); //$NON-NLS-1$
		}
	}

	public int getType()
	{
		return AppViewTypeEnum.PROJECT;
	}

	/**
	 * @return whether both dates are chosen.
	 */
	public boolean validate()
	{
		return getEntityInfo() != null && startDate != null && endDate != null;
	}

	/**
	 * @return the projects to choose from: their primary key, shown
	 *         attribute and functional id (the choice shows "id - text").
	 */
	public AppAttributeSelection toAttributeSelection()
	{
		AppEntityInfo entity = getEntityInfo();
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(entity.getPrimaryKeyID());
		selection.putValue(entity.getDefaultShowAttributeID());
		selection.putValue(functionalID(entity));
		return selection;
	}

	/**
	 * @return the item set of the project items (the first attribute of the
	 *         start date chain) and, under it, their primary key, functional
	 *         id, shown attribute, start date and end date.
	 */
	public AppAttributeSelection toAttributeSelectionEx()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		if (startDate == null || endDate == null)
			return selection;
		AppOID[] start = startDate.getAttribute();
		AppEntityInfo entity = AppObjectModel.getAttributeInfo(start[0]).getEntityToInfo();
		AppAttributeSelection items = new AppAttributeSelection();
		items.putValue(entity.getPrimaryKeyID());
		items.putValue(functionalID(entity));
		items.putValue(entity.getDefaultShowAttributeID());
		items.putValue(rest(start));
		items.putValue(rest(endDate.getAttribute()));
		selection.putValue(start[0], items);
		return selection;
	}

	/**
	 * @return the functional id of the items, else their primary key.
	 */
	private static AppOID functionalID(AppEntityInfo entity)
	{
		return entity.getFunctionalIDAttributeID() == null ? entity.getPrimaryKeyID() : entity.getFunctionalIDAttributeID();
	}

	private static AppOID[] rest(AppOID[] path)
	{
		AppOID[] rest = new AppOID[path.length - 1];
		System.arraycopy(path, 1, rest, 0, rest.length);
		return rest;
	}

	public AppFieldInfo getStartDate()
	{
		return startDate;
	}

	public void setStartDate(AppFieldInfo startDate)
	{
		this.startDate = startDate;
	}

	public AppFieldInfo getEndDate()
	{
		return endDate;
	}

	public void setEndDate(AppFieldInfo endDate)
	{
		this.endDate = endDate;
	}

	public PredecessorInfo getPredecessorInfo()
	{
		return predecessorInfo;
	}

	public void setPredecessorInfo(PredecessorInfo predecessorInfo)
	{
		this.predecessorInfo = predecessorInfo;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		startDate = (AppFieldInfo) AppStreamer.readValue(stream);
		endDate = (AppFieldInfo) AppStreamer.readValue(stream);
		predecessorInfo = (PredecessorInfo) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, startDate);
		AppStreamer.writeValue(stream, endDate);
		AppStreamer.writeValue(stream, predecessorInfo);
	}
}
