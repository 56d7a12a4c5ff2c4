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
	 * @return the attributes of the project items with their dates (the
	 *         item set and, under it, the date attributes).
	 */
	public AppAttributeSelection toAttributeSelectionEx()
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		if (startDate != null)
			selection.putValueIfNotExists(startDate.getAttribute());
		if (endDate != null)
			selection.putValueIfNotExists(endDate.getAttribute());
		return selection;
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
