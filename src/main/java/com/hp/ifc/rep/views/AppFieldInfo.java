package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import java.util.Arrays;

/**
 * A field (column) of a view or search: the attribute chain it shows.
 */
public class AppFieldInfo implements IAppPersistable
{
	private static final int VERSION = 1;

	private AppOID[] attribute;

	public AppFieldInfo()
	{
	}

	public AppFieldInfo(AppOID[] attribute)
	{
		this.attribute = attribute;
	}

	public AppFieldInfo(AppOID attribute)
	{
		this(new AppOID[] { attribute });
	}

	public AppOID[] getAttribute()
	{
		return attribute;
	}

	/**
	 * @return whether the field shows the attribute chain.
	 */
	public boolean equalAttribute(AppOID[] attribute)
	{
		return Arrays.equals(this.attribute, attribute);
	}

	/**
	 * @return the selection of the attribute chains of the fields.
	 */
	public static AppAttributeSelection toAttributeSelection(AppFieldInfo[] fields)
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		for (int i = 0; fields != null && i < fields.length; i++)
		{
			if (fields[i] != null && fields[i].attribute != null)
				selection.putValueIfNotExists(fields[i].attribute);
		}
		return selection;
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		attribute = (AppOID[]) AppStreamer.readValue(stream);
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, attribute);
	}
}
