package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppLog;

/**
 * A UI item: the kind of field that shows and edits an attribute, known by
 * the name of its class.
 */
public class AppUIItemInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private String className;

	private transient Class uiClass;

	public AppUIItemInfo()
	{
	}

	public AppUIItemInfo(AppOID id, String className)
	{
		setID(id);
		this.className = className;
	}

	/**
	 * @return the field class, or null if it cannot be loaded.
	 */
	public Class getUIClass()
	{
		if (uiClass == null && className != null)
		{
			try
			{
				uiClass = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				AppLog.log("System", "Unknown UI item class " + className); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return uiClass;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		className = AppStreamer.readString(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, className);
	}
}
