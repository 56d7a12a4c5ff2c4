/*
 * Holds one shared registry of the server's status objects in a Vector; register adds an object
 * only if no equal one is held yet.
 */
package com.hp.ifc.util;

import java.util.Vector;

/**
 * Registry of the parts of a server that report their state.
 */
public final class AppSDServerStatus
{
	private static final AppSDServerStatus instance = new AppSDServerStatus();

	private final Vector statusObjects = new Vector();

	private AppSDServerStatus()
	{
	}

	public static AppSDServerStatus getInstance()
	{
		return instance;
	}

	public void registerStatusObject(IAppSDServerStatus statusObject)
	{
		if (!statusObjects.contains(statusObject))
			statusObjects.addElement(statusObject);
	}

	public void unregisterStatusObject(IAppSDServerStatus statusObject)
	{
		// Removes only the first equal element; an object not held is ignored.
		statusObjects.removeElement(statusObject);
	}
}
