package com.hp.ifc.wf;

/**
 * Listener to the changes of an entity (see AppEntityEvent for the reasons).
 */
public interface IAppEntityListener
{
	void entityEvent(IAppEntity source, AppEntityEvent event);
}
