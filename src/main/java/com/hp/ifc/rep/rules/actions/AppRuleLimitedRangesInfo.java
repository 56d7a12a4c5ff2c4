package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * UI rule action "Limit field values": a reference field of the item may
 * only take one of the given items (codes, templates ...).
 */
public class AppRuleLimitedRangesInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private AppOID attribute;
	private AppOID[] values = new AppOID[0];

	public AppRuleLimitedRangesInfo()
	{
	}

	public AppRuleLimitedRangesInfo(AppOID attribute, AppOID[] values)
	{
		this.attribute = attribute;
		setValues(values);
	}

	public int getType()
	{
		return 8;
	}

	/**
	 * @return the reference attribute whose values are limited.
	 */
	public AppOID getAttribute()
	{
		return attribute;
	}

	public void setAttribute(AppOID attribute)
	{
		this.attribute = attribute;
	}

	/**
	 * @return the ids of the items the field may take.
	 */
	public AppOID[] getValues()
	{
		return values;
	}

	public void setValues(AppOID[] values)
	{
		this.values = (values == null) ? new AppOID[0] : values;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		attribute = AppStreamer.readOID(stream);
		setValues((AppOID[]) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, attribute);
		AppStreamer.writeValue(stream, values);
	}
}
