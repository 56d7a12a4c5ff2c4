/*
 * Getter that returns the show attribute of the planned CI value it was built with.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificGet;

class WFPlannedCIValueClosure3 extends SpecificGet
{
  private final WFPlannedCIValue owner;

  WFPlannedCIValueClosure3(WFPlannedCIValue owner)
  {
    this.owner = owner;
  }

  public Object get()
  {
    return owner.getShowAttribute();
  }
}
