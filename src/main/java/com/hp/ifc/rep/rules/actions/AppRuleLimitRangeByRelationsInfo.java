package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * UI rule action that limits the values of a reference field to the items
 * reached from the item along the relation path.
 */
public class AppRuleLimitRangeByRelationsInfo extends AppRuleRelationPathInfo
{
	private static final int VERSION = 1;

	private AppOID targetAttribute;

	public AppRuleLimitRangeByRelationsInfo()
	{
	}

	public int getType()
	{
		return 11;
	}

	/**
	 * @return the reference attribute whose values are limited.
	 */
	public AppOID getTargetAttribute()
	{
		return targetAttribute;
	}

	public void setTargetAttribute(AppOID targetAttribute)
	{
		this.targetAttribute = targetAttribute;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		targetAttribute = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, targetAttribute);
	}
}
