package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A sort key or group level of a view: the field, the sort order (1
 * ascending, -1 descending, 0 none) and its position among the keys.
 */
public class AppOrderInfo implements IAppPersistable
{
	private static final int VERSION = 1;

	private AppFieldInfo fieldInfo;
	private int sortOrder;
	private int index;

	public AppOrderInfo()
	{
	}

	public AppOrderInfo(AppFieldInfo fieldInfo, int sortOrder, int index)
	{
		this.fieldInfo = fieldInfo;
		this.sortOrder = sortOrder;
		this.index = index;
	}

	public AppFieldInfo getFieldInfo()
	{
		return fieldInfo;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		fieldInfo = (AppFieldInfo) AppStreamer.readValue(stream);
		sortOrder = stream.readInt();
		index = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeValue(stream, fieldInfo);
		stream.writeInt(sortOrder);
		stream.writeInt(index);
	}
}
