package com.hp.ifc.bus.ps;

/**
 * Hands out the functional ids (the numbers users see) of new items.
 */
public interface IAppIDGenerator
{
	/**
	 * @return the next free id of the entity
	 */
	long getNextID(long entityId);
}
