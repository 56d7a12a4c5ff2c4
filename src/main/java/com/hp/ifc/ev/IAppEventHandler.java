package com.hp.ifc.ev;

/**
 * Handles the events of the objects it is given to.
 */
public interface IAppEventHandler
{
	void handleEvent(AppEvent event);
}
