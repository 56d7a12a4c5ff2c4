package com.hp.ifc.rep.rules.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.util.AppClassVersionException;

/**
 * Base of the UI rule actions that follow the relations of the item along a
 * relation path (limit field values by relations, dynamic forms by
 * relations).
 */
public abstract class AppRuleRelationPathInfo extends AppAbstractRuleActionInfo
{
	private static final int VERSION = 1;

	private AppRelationPathInfo path = new AppRelationPathInfo();

	protected AppRuleRelationPathInfo()
	{
	}

	public AppRelationPathInfo getPath()
	{
		return path;
	}

	public void setPath(AppRelationPathInfo path)
	{
		this.path = (path == null) ? new AppRelationPathInfo() : path;
	}

	/**
	 * A copy with a copy of the path.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		AppRuleRelationPathInfo copy = (AppRuleRelationPathInfo) super.clone();
		copy.path = (AppRelationPathInfo) path.clone();
		return copy;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		setPath((AppRelationPathInfo) AppStreamer.readValue(stream));
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, path);
	}
}
