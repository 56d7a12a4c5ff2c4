/*
 * Getter that returns the required flag of the planned CI value it was built with.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificGet;

class WFPlannedCIValueClosure5 extends SpecificGet
{
  private final WFPlannedCIValue owner;

  WFPlannedCIValueClosure5(WFPlannedCIValue owner)
  {
    this.owner = owner;
  }

  public Object get()
  {
    return owner.getRequired();
  }
}
