package com.hp.ifc.rep.forms;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

import java.util.Vector;

/**
 * A page of a form: its name (the caption of its tab) and its items in
 * order. The first page of a form is its main page.
 */
public class AppPageInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private String name;
	private AppPageAttributeInfo[] attributes = new AppPageAttributeInfo[0];

	public AppPageInfo()
	{
	}

	public AppPageInfo(AppOID id, String name, AppPageAttributeInfo[] attributes)
	{
		setID(id);
		this.name = name;
		this.attributes = (attributes == null) ? new AppPageAttributeInfo[0] : attributes;
	}

	public AppPageAttributeInfo[] getAttributes()
	{
		return attributes;
	}

	/**
	 * @return the items the role sees on the page of a form of the entity:
	 *         every item but the fields of attributes the role may not see.
	 */
	public AppPageAttributeInfo[] getAttributes(AppEntityInfo entity, AppRoleInfo role)
	{
		Vector result = new Vector();
		for (int i = 0; i < attributes.length; i++)
		{
			AppAttributeInfo info = attributes[i].getAttributeInfo();
			if (attributes[i].getAttributeType() != AppPageAttributeInfo.ATTRIBUTE || info == null || role == null || role.viewAllowed(entity, info))
				result.addElement(attributes[i]);
		}
		AppPageAttributeInfo[] array = new AppPageAttributeInfo[result.size()];
		result.copyInto(array);
		return array;
	}

	/**
	 * @return the attributes of the items (null for the items without one).
	 */
	public AppAttributeInfo[] getAttributeInfos()
	{
		AppAttributeInfo[] infos = new AppAttributeInfo[attributes.length];
		for (int i = 0; i < infos.length; i++)
			infos[i] = attributes[i].getAttributeInfo();
		return infos;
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
		AppPageAttributeInfo[] read = (AppPageAttributeInfo[]) AppStreamer.readValue(stream);
		attributes = (read == null) ? new AppPageAttributeInfo[0] : read;
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeValue(stream, attributes);
	}
}
