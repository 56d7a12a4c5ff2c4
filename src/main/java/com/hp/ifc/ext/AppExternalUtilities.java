package com.hp.ifc.ext;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;

/**
 * Converters between the ids of the external-access API (long) and those
 * of the object layer (AppOID).
 */
public final class AppExternalUtilities
{
	private AppExternalUtilities()
	{
	}

	/**
	 * @return the ids as AppOIDs; null for null.
	 */
	public static AppOID[] convertLongArray(long[] ids)
	{
		if (ids == null)
			return null;
		AppOID[] result = new AppOID[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = AppOIDPool.getOID(ids[i]);
		return result;
	}

	/**
	 * @return the ids as longs; null for null, 0 for a null id.
	 */
	public static long[] convertOIDArray(AppOID[] ids)
	{
		if (ids == null)
			return null;
		long[] result = new long[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = ids[i] == null ? 0L : ids[i].longValue();
		return result;
	}
}
