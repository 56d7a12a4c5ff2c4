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
 * It belongs to a category and a folder and may be the default template of
 * its entity.
 */
public class AppTemplateInfo extends AppAbstractInfo
{
	private static final int VERSION = 2;

	private String name;
	private AppOID entityID;
	private AppOID categoryID;
	private boolean isDefault;
	private AppTemplateValueInfo[] values;
	private AppOID folderID;

	public AppTemplateInfo()
	{
	}

	/**
	 * @param entityID   the entity of the items the template fills
	 * @param id         the id of the template
	 * @param categoryID the category of the template, or null
	 * @param isDefault  whether the template is the default one of the entity
	 * @param values     the values of the template, or null
	 * @param folderID   the folder of the template, or null
	 */
	public AppTemplateInfo(AppOID entityID, AppOID id, String name, AppOID categoryID, boolean isDefault,
			AppTemplateValueInfo[] values, AppOID folderID)
	{
		setID(id);
		this.entityID = entityID;
		this.name = name;
		this.categoryID = categoryID;
		this.isDefault = isDefault;
		this.values = values;
		this.folderID = folderID;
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

	public void setCategoryID(AppOID categoryID)
	{
		this.categoryID = categoryID;
	}

	public void setFolderID(AppOID folderID)
	{
		this.folderID = folderID;
	}

	/**
	 * @return the values of the template, or null if it has none
	 */
	public AppTemplateValueInfo[] getValues()
	{
		return values;
	}

	public void setValues(AppTemplateValueInfo[] values)
	{
		this.values = values;
	}

	/**
	 * @return the value the template gives the attribute of its items (not of
	 *         a part of them), as the attribute's type; null if it gives none
	 */
	public Object getValue(long attributeID)
	{
		for (int i = 0; values != null && i < values.length; i++)
		{
			AppTemplateValueInfo value = values[i];
			if (value.getAttrAggrID() == null && value.getAttributeID() != null
					&& value.getAttributeID().longValue() == attributeID && value.getValue() != null)
				return AppObjectModel.getAttributeInfo(attributeID).toObject(null, value.getValue());
		}
		return null;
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
		int version = stream.readInt();
		if (version > VERSION)
			throw new AppClassVersionException();
		name = AppStreamer.readString(stream);
		entityID = AppStreamer.readOID(stream);
		if (version < 2)
			return;
		categoryID = AppStreamer.readOID(stream);
		isDefault = stream.readBoolean();
		values = (AppTemplateValueInfo[]) AppStreamer.readValue(stream);
		folderID = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeOID(stream, categoryID);
		stream.writeBoolean(isDefault);
		AppStreamer.writeValue(stream, values);
		AppStreamer.writeOID(stream, folderID);
	}
}
