package com.hp.ifc.rep.templates;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A template: preset values for new items of an entity, known by its name.
 */
public class AppTemplateInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private String name;
	private AppOID entityID;

	public AppTemplateInfo()
	{
	}

	public AppOID getEntityID()
	{
		return entityID;
	}

	public void setEntityID(AppOID entityID)
	{
		this.entityID = entityID;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	public String toString()
	{
		return name;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		name = AppStreamer.readString(stream);
		entityID = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, entityID);
	}
}
