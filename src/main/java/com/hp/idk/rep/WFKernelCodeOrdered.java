package com.hp.idk.rep;

import com.hp.ifc.types.AppOID;

/**
 * Base of the ordered codes (statuses ...): codes shown in the order of the
 * ordering attribute of their entity. A new code is placed after the
 * existing ones: its ordering is 10 more than the highest one.
 */
public class WFKernelCodeOrdered extends Entity
{
	public WFKernelCodeOrdered()
	{
	}

	protected void afterCreate()
	{
		super.afterCreate();
		AppOID ordering = getEntityInfo().getOrderingAttributeID();
		if (ordering != null && getSelection().contains(ordering) && getValue(ordering) == null)
			setDefaultOrderingAttribute(ordering.longValue());
	}
}
