package com.hp.itsm.common.cl;

/**
 * Base of the workflow items of the service desk (service calls, incidents,
 * work orders ...): the items with a life cycle and a history that the
 * console's workflow actions work on.
 */
public class WFWorkFlow extends WFServiceDeskLFC
{
	public static final String REVISION = "$Revision: 1 $";
}
