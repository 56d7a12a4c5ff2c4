package com.hp.ifc.util;

import com.hp.ifc.types.AppOID;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Interning pool of AppOIDs: equal ids share one instance while it is in use.
 */
public final class AppOIDPool
{
	private static final WeakHashMap pool = new WeakHashMap();

	private AppOIDPool()
	{
	}

	public static AppOID getOID(long id)
	{
		AppOID oid = new AppOID(id);
		synchronized (pool)
		{
			WeakReference ref = (WeakReference) pool.get(oid);
			AppOID pooled = (ref == null) ? null : (AppOID) ref.get();
			if (pooled != null)
				return pooled;
			pool.put(oid, new WeakReference(oid));
		}
		return oid;
	}
}
