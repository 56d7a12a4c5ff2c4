package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;

/**
 * Told when the server version of a cached repository part changes.
 */
public interface IAppCacheUpdateListener
{
	/**
	 * @param cacheId the entity id of the cached part
	 * @param data    its new server version (Integer)
	 */
	void cacheUpdate(AppOID cacheId, Object data);
}
