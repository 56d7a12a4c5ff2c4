package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * The filter of a view or an export: the entity of the items and the
 * conditions they meet.
 */
public class AppFilterInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private AppOID entityID;
	private AppConditionInfo[] conditions = new AppConditionInfo[0];

	public AppFilterInfo()
	{
	}

	public AppFilterInfo(AppOID entityID)
	{
		setNewID();
		this.entityID = entityID;
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	/**
	 * Replaces the conditions.
	 */
	public void setConditionInfo(AppConditionInfo[] conditions)
	{
		this.conditions = (conditions == null) ? new AppConditionInfo[0] : conditions;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		entityID = AppStreamer.readOID(stream);
		setConditionInfo((AppConditionInfo[]) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeValue(stream, conditions);
	}
}
