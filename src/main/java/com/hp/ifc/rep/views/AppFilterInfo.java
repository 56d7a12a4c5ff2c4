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

	/**
	 * An attribute offered as a search field of the more-choices page of a
	 * filter: the attribute chain and its text.
	 */
	public static class AttributeItem
	{
		private final AppOID[] attribute;
		private final String text;

		public AttributeItem(AppOID[] attribute, String text)
		{
			this.attribute = attribute;
			this.text = text;
		}

		public AppOID[] getAttribute()
		{
			return attribute;
		}

		public String getText()
		{
			return text;
		}

		public String toString()
		{
			return text;
		}
	}

	public AppEntityInfo getEntityInfo()
	{
		return AppObjectModel.getEntityInfo(entityID);
	}

	public AppConditionInfo[] getConditionInfo()
	{
		return conditions;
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
