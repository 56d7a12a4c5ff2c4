/*
 * Setter that passes each value it is given to the reference attribute of the planned CI value it
 * was built with.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificSet;

class WFPlannedCIValueClosure2 extends SpecificSet
{
  private final WFPlannedCIValue owner;

  WFPlannedCIValueClosure2(WFPlannedCIValue owner)
  {
    this.owner = owner;
  }

  public void set(Object value)
  {
    owner.setReferenceAttribute(value);
  }
}
