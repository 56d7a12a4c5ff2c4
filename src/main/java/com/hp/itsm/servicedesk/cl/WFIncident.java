package com.hp.itsm.servicedesk.cl;

/**
 * The entity class of the incidents.
 */
public class WFIncident extends WFSupportedEvents
{
  public static final String REVISION = "$Revision: 1 $";
}
