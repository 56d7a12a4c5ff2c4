package com.hp.ifc.util;

/**
 * Thrown by a load(IAppDataStream) that meets a persisted class version it cannot read.
 */
public class AppClassVersionException extends RuntimeException
{
	public AppClassVersionException()
	{
		super("Unknown class version in persisted data");
	}
}
