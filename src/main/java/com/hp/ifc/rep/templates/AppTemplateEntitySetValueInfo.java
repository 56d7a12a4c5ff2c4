package com.hp.ifc.rep.templates;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * One new item a template value of a set attribute adds to the set: the
 * template the item is made with.
 */
public class AppTemplateEntitySetValueInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private AppOID template;

	public AppTemplateEntitySetValueInfo()
	{
	}

	/**
	 * @param id       the id of the set value
	 * @param template the template of the new item
	 */
	public AppTemplateEntitySetValueInfo(AppOID id, AppOID template)
	{
		setID(id);
		this.template = template;
	}

	public AppOID getTemplate()
	{
		return template;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		template = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, template);
	}
}
