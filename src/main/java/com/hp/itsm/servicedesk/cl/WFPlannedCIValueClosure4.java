/*
 * Getter that returns the planned value, as shown, of the planned CI value it was built with.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificGet;

class WFPlannedCIValueClosure4 extends SpecificGet
{
  private final WFPlannedCIValue owner;

  WFPlannedCIValueClosure4(WFPlannedCIValue owner)
  {
    this.owner = owner;
  }

  public Object get()
  {
    return owner.getShowPlannedValue();
  }
}
