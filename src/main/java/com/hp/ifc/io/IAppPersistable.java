package com.hp.ifc.io;

/**
 * An object that writes itself to and reads itself from an IAppDataStream.
 * AppStreamer recreates it by class name through a no-argument constructor
 * and then calls load.
 */
public interface IAppPersistable
{
	void load(IAppDataStream stream);

	void save(IAppDataStream stream);
}
