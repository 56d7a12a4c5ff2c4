package com.hp.ifc.sys;

/**
 * Told of system events: start, shutdown, connecting, (dis)connect.
 */
public interface IAppSystemListener
{
	void systemEvent(AppSystemEvent event);
}
