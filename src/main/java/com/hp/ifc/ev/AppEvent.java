package com.hp.ifc.ev;

import java.util.EventObject;

/**
 * An event handed to an IAppEventHandler by the object it happened to.
 */
public class AppEvent extends EventObject
{
	public AppEvent(Object source)
	{
		super(source);
	}
}
