package com.hp.itsm.slm.cl;

import com.hp.ifc.types.AppOID;

/**
 * A service type, as the relations between services see it.
 */
public interface IServiceType
{
	/**
	 * @return the service types a service of this type may be related to
	 */
	AppOID[] getAllowedServiceTypesForRelations();
}
