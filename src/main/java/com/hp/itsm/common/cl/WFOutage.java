package com.hp.itsm.common.cl;

import com.hp.idk.rep.Entity;

/**
 * Base of the outages: the periods a service or configuration item is not
 * available, either recurring (WFPeriodicOutage) or once
 * (servicedesk.cl.WFOccasionalOutage). The subclasses keep their periods
 * and check that a period does not end before it starts.
 */
public class WFOutage extends Entity
{
	public WFOutage()
	{
	}
}
