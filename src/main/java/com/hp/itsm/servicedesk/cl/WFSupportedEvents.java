package com.hp.itsm.servicedesk.cl;

import com.hp.itsm.common.cl.WFWorkFlow;

/**
 * Base of the service events (service calls, incidents): the workflow items
 * a subcontract service call can be created from.
 */
public class WFSupportedEvents extends WFWorkFlow
{
  public static final String REVISION = "$Revision: 1 $";
}
