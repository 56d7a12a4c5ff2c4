package com.hp.ifc.rep.views;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A leaf of an explorer view: an attribute (an item set of the navigation
 * item) whose items are shown in a table view, in the order of the leafs.
 */
public class AppExplorerViewLeaf implements IAppPersistable
{
	private static final int VERSION = 1;

	private AppOID attributeID;
	private AppOID tableViewID;
	private int ordering;

	public AppExplorerViewLeaf()
	{
	}

	public AppExplorerViewLeaf(AppOID attributeID, AppOID tableViewID)
	{
		this.attributeID = attributeID;
		this.tableViewID = tableViewID;
	}

	public AppAttributeInfo getAttributeInfo()
	{
		return AppObjectModel.getAttributeInfo(attributeID);
	}

	public AppOID getTableViewID()
	{
		return tableViewID;
	}

	public void setOrdering(int ordering)
	{
		this.ordering = ordering;
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		attributeID = AppStreamer.readOID(stream);
		tableViewID = AppStreamer.readOID(stream);
		ordering = stream.readInt();
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, attributeID);
		AppStreamer.writeOID(stream, tableViewID);
		stream.writeInt(ordering);
	}
}
