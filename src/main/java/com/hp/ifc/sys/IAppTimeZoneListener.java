package com.hp.ifc.sys;

/**
 * Told when the current time zone changes.
 */
public interface IAppTimeZoneListener
{
	void timeZoneChanged();
}
