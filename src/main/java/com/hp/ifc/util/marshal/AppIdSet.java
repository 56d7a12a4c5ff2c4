package com.hp.ifc.util.marshal;

import com.hp.ifc.types.AppOID;

/**
 * Record ids with their lock sequences, sent with a delete query so the
 * server can refuse records changed in the meantime.
 */
public class AppIdSet extends AppMap
{
	static final long serialVersionUID = -2310734569024775520L;

	public AppIdSet()
	{
	}

	public void setValue(AppOID id, int lockSequence)
	{
		setValue(id, Integer.valueOf(lockSequence));
	}
}
