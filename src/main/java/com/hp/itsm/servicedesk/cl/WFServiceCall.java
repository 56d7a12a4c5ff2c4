package com.hp.itsm.servicedesk.cl;

/**
 * The entity class of the service calls.
 */
public class WFServiceCall extends WFSupportedEvents
{
  public static final String REVISION = "$Revision: 1 $";
}
