/*
 * Holds a cartridge's id, name and optional label, and streams them after the base fields behind a
 * version number; it reads as its label's dictionary text when a label is set, else as its name.
 */
package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;

/**
 * A cartridge: a module of the object model that entities belong to.
 */
public class AppCartridgeInfo extends AppAbstractInfo
{
	private static final int VERSION = 1;

	private String name;
	private AppOID label;

	public AppCartridgeInfo()
	{
	}

	public AppCartridgeInfo(AppOID id, String name, AppOID label)
	{
		setID(id);
		this.name = name;
		this.label = label;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return (label == null) ? name : AppDictionary.getInstance().getLabelText(label);
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		// A stream written with a version above 1 is rejected before any field is read.
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		// Fields are read in the order save writes them.
		name = AppStreamer.readString(stream);
		label = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, name);
		AppStreamer.writeOID(stream, label);
	}
}
