/*
 * Routes each SpecificSet.set call to setOutageAffected on the WFWorkorderCi given at
 * construction, passing the value unchanged.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.wf.SpecificSet;

class WFWorkorderCiClosure3 extends SpecificSet
{
  private final WFWorkorderCi owner;

  WFWorkorderCiClosure3(WFWorkorderCi owner)
  {
    this.owner = owner;
  }

  public void set(Object value)
  {
    owner.setOutageAffected(value);
  }
}
