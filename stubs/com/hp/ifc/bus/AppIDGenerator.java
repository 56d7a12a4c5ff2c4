/*
 * Stands in for the id generator of the Service Desk application server, which is not part of
 * this source: it hands out the functional ids (the numbers users see) of new items.
 */
package com.hp.ifc.bus;

import com.hp.ifc.bus.ps.IAppIDGenerator;
import com.hp.ifc.util.AppOIDPool;

import java.util.Hashtable;

/**
 * Numbers the items of each entity from one up, after the highest number
 * its stored items hold.
 */
public class AppIDGenerator implements IAppIDGenerator
{
	private static final Hashtable last = new Hashtable(); // Long entity id -> Long last id handed out

	public AppIDGenerator()
	{
	}

	public long getNextID(long entityId)
	{
		synchronized (last)
		{
			Long key = Long.valueOf(entityId);
			Long previous = (Long) last.get(key);
			long next = (previous == null ? AppServerEntity.getHighestFunctionalID(AppOIDPool.getOID(entityId)) : previous.longValue()) + 1;
			last.put(key, Long.valueOf(next));
			return next;
		}
	}
}
