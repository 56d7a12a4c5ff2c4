package com.hp.ifc.rep.forms;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A form of an entity: its name and the attributes it shows.
 */
public class AppFormInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private String name;
	private AppOID entityID;
	private AppOID[] attributeIds = new AppOID[0];

	public AppFormInfo()
	{
	}

	public AppFormInfo(AppOID id, String name, AppOID entityID, AppOID[] attributeIds)
	{
		setID(id);
		this.name = name;
		this.entityID = entityID;
		this.attributeIds = attributeIds;
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	/**
	 * @return the attributes on the form.
	 */
	public AppOID[] getAttributeIds()
	{
		return attributeIds;
	}

	/**
	 * @return the pages of the form: one page with a field for each of its
	 *         attributes.
	 */
	public AppPageInfo[] getPages()
	{
		AppPageAttributeInfo[] fields = new AppPageAttributeInfo[attributeIds == null ? 0 : attributeIds.length];
		for (int i = 0; i < fields.length; i++)
			fields[i] = new AppPageAttributeInfo(attributeIds[i], null, attributeIds[i], AppPageAttributeInfo.ATTRIBUTE);
		return new AppPageInfo[] { new AppPageInfo(getID(), name, fields) };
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
		attributeIds = (AppOID[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeValue(stream, attributeIds);
	}
}
