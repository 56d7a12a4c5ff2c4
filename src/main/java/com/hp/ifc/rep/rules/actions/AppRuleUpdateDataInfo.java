package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.wf.AppSession;

/**
 * One data update of a rule: the attribute chain to set and where its new
 * value comes from. With a related entity, the update is done on the items
 * of that entity that refer to the item through the related attribute; the
 * reverse service event relation names the attribute and entity of the
 * relation back to the item.
 */
public class AppRuleUpdateDataInfo extends AppAbstractInfo implements Cloneable
{
	private static final int VERSION = 1;

	private AppOID[] attribute;
	private AppValueContainer valueFromField;
	private AppOID relatedEntityID;
	private AppOID relatedAttribute;
	private long reverseServiceEventRelationAttribute;
	private long reverseServiceEventRelationEntityID;
	private int sortOrder = -1;

	public AppRuleUpdateDataInfo()
	{
		setNewID();
	}

	public AppOID[] getAttribute()
	{
		return attribute;
	}

	public AppValueContainer getValueFromField()
	{
		return valueFromField;
	}

	public AppOID getRelatedEntityID()
	{
		return relatedEntityID;
	}

	public AppOID getRelatedAttribute()
	{
		return relatedAttribute;
	}

	public long getReverseServiceEventRelationAttribute()
	{
		return reverseServiceEventRelationAttribute;
	}

	public long getReverseServiceEventRelationEntityID()
	{
		return reverseServiceEventRelationEntityID;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setAttribute(AppOID[] attribute)
	{
		this.attribute = attribute;
	}

	public void setValueFromField(AppValueContainer valueFromField)
	{
		this.valueFromField = valueFromField;
	}

	public void setRelatedEntityID(AppOID relatedEntityID)
	{
		this.relatedEntityID = relatedEntityID;
	}

	public void setRelatedAttribute(AppOID relatedAttribute)
	{
		this.relatedAttribute = relatedAttribute;
	}

	public void setReverseServiceEventRelationAttribute(long attribute)
	{
		this.reverseServiceEventRelationAttribute = attribute;
	}

	public void setReverseServiceEventRelationEntityID(long entityID)
	{
		this.reverseServiceEventRelationEntityID = entityID;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the entity of the related items that are updated, or null.
	 */
	public AppEntityInfo getRelatedEntityInfo()
	{
		return relatedEntityID == null ? null : AppObjectModel.getEntityInfo(relatedEntityID);
	}

	/**
	 * @return the captions of the attribute chain separated by ";", as the
	 *         field chooser shows them.
	 */
	public String getAttributeAsString()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; attribute != null && i < attribute.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute[i]);
			if (i > 0)
				text.append(';');
			text.append(info == null ? attribute[i].toString() : info.getText());
		}
		return text.toString();
	}

	/**
	 * @return "attribute.attribute = value" for the user.
	 */
	public String toString(AppSession session)
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; attribute != null && i < attribute.length; i++)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute[i]);
			if (i > 0)
				text.append('.');
			text.append(info == null ? attribute[i].toString() : info.getText());
		}
		text.append(" = "); //$NON-NLS-1$
		text.append(valueFromField == null ? "" : valueFromField.toString(session)); //$NON-NLS-1$
		return text.toString();
	}

	public Object clone()
	{
		try
		{
			AppRuleUpdateDataInfo copy = (AppRuleUpdateDataInfo) super.clone();
			copy.deltas = new java.util.Vector();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		attribute = (AppOID[]) AppStreamer.readValue(stream);
		valueFromField = (AppValueContainer) AppStreamer.readValue(stream);
		relatedEntityID = AppStreamer.readOID(stream);
		relatedAttribute = AppStreamer.readOID(stream);
		reverseServiceEventRelationAttribute = stream.readLong();
		reverseServiceEventRelationEntityID = stream.readLong();
		sortOrder = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, attribute);
		AppStreamer.writeValue(stream, valueFromField);
		AppStreamer.writeOID(stream, relatedEntityID);
		AppStreamer.writeOID(stream, relatedAttribute);
		stream.writeLong(reverseServiceEventRelationAttribute);
		stream.writeLong(reverseServiceEventRelationEntityID);
		stream.writeInt(sortOrder);
	}
}
