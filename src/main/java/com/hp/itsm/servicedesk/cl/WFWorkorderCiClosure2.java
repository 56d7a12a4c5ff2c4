/*
 * Routes each SpecificSet.set call to setCI on the WFWorkorderCi given at construction, passing
 * the value unchanged.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificSet;

class WFWorkorderCiClosure2 extends SpecificSet
{
  private final WFWorkorderCi owner;

  WFWorkorderCiClosure2(WFWorkorderCi owner)
  {
    this.owner = owner;
  }

  public void set(Object value)
  {
    owner.setCI(value);
  }
}
