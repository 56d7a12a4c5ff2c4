/*
 * Setter that passes each value it is given to the aggregation attribute of the planned CI value
 * it was built with.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPlannedCIValueClosure extends SpecificSet
{
  private final WFPlannedCIValue owner;

  WFPlannedCIValueClosure(WFPlannedCIValue owner)
  {
    this.owner = owner;
  }

  public void set(Object value)
  {
    owner.setAggregationAttribute(value);
  }
}
