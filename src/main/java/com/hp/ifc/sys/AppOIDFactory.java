package com.hp.ifc.sys;

import com.hp.ifc.types.AppOID;

/**
 * Creates new unique ids. An id is made of the site (top 16 bits), a high
 * value handed out by the server at login (next 32 bits) and a counter (low
 * 16 bits), so every high value gives a block of 65536 ids. Without a high
 * value from the server (or when the block is used up) the high value is
 * taken from the clock.
 */
public final class AppOIDFactory
{
	private static final long BLOCK = 0x10000L;

	private static long next;

	private static long limit;

	private AppOIDFactory()
	{
	}

	/**
	 * Starts the block of the high value the server gave.
	 */
	public static synchronized void initialize(int site, long highForOID)
	{
		// E.g. site 1 and high 5 give next 0x0001000000050000 and limit 65536 more. The high value
		// is cut to 32 bits.
		next = ((long) site << 48) | ((highForOID & 0xFFFFFFFFL) << 16);
		limit = next + BLOCK;
	}

	public static synchronized AppOID create()
	{
		// Also true before initialize (both are 0), so the first id then takes its high value from
		// the clock.
		if (next >= limit)
		{
			long high = Math.max(System.currentTimeMillis() / 1000L, (next >>> 16) & 0xFFFFFFFFL);
			initialize(AppServiceProviderInfo.site, high);
		}
		return new AppOID(next++);
	}
}
