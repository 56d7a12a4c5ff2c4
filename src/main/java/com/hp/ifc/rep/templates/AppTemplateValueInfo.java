package com.hp.ifc.rep.templates;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * One value of a template: the attribute it fills (of the item, or of the
 * part the aggregation attribute holds) and what it fills it with: a value
 * as text, the current person, a new item made with another template, or
 * for a set attribute new items made with the templates of the set values.
 */
public class AppTemplateValueInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private AppOID attributeID;
	private AppOID attrAggrID;
	private String value;
	private String valueCurrentPerson;
	private AppOID valueTemplate;
	private AppTemplateEntitySetValueInfo[] entitySetValues;

	public AppTemplateValueInfo()
	{
	}

	/**
	 * @param id                 the id of the template value
	 * @param attributeID        the attribute filled
	 * @param attrAggrID         the aggregation attribute holding the part
	 *                           whose attribute is filled, or null
	 * @param value              the value as text, or null
	 * @param valueCurrentPerson "true" to fill in the current person, or null
	 * @param valueTemplate      the template of the new item filled in, or null
	 * @param entitySetValues    the templates of the new items of a set attribute
	 */
	public AppTemplateValueInfo(AppOID id, AppOID attributeID, AppOID attrAggrID, String value, String valueCurrentPerson,
			AppOID valueTemplate, AppTemplateEntitySetValueInfo[] entitySetValues)
	{
		setID(id);
		this.attributeID = attributeID;
		this.attrAggrID = attrAggrID;
		this.value = value;
		this.valueCurrentPerson = valueCurrentPerson;
		this.valueTemplate = valueTemplate;
		this.entitySetValues = entitySetValues;
	}

	public AppOID getAttributeID()
	{
		return attributeID;
	}

	public AppOID getAttrAggrID()
	{
		return attrAggrID;
	}

	public String getValue()
	{
		return value;
	}

	public Object getValueCurrentPerson()
	{
		return valueCurrentPerson;
	}

	public AppOID getValueTemplate()
	{
		return valueTemplate;
	}

	public AppTemplateEntitySetValueInfo[] getEntitySetValues()
	{
		return entitySetValues;
	}

	/**
	 * @return the attribute and what fills it
	 */
	public String toString()
	{
		String what = value;
		if (valueTemplate != null)
			what = "template " + valueTemplate; //$NON-NLS-1$
		else if (valueCurrentPerson != null)
			what = "current person"; //$NON-NLS-1$
		return AppObjectModel.getAttributeInfo(attributeID) + " = " + what; //$NON-NLS-1$
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		attributeID = AppStreamer.readOID(stream);
		attrAggrID = AppStreamer.readOID(stream);
		value = AppStreamer.readString(stream);
		valueCurrentPerson = AppStreamer.readString(stream);
		valueTemplate = AppStreamer.readOID(stream);
		entitySetValues = (AppTemplateEntitySetValueInfo[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, attributeID);
		AppStreamer.writeOID(stream, attrAggrID);
		AppStreamer.writeString(stream, value);
		AppStreamer.writeString(stream, valueCurrentPerson);
		AppStreamer.writeOID(stream, valueTemplate);
		AppStreamer.writeValue(stream, entitySetValues);
	}
}
