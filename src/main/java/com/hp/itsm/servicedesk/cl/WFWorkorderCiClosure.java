/*
 * Routes each SpecificGetWhere.get call to getWhereCI on the WFWorkorderCi given at construction,
 * passing the AppWhere along unchanged.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.SpecificGetWhere;

class WFWorkorderCiClosure extends SpecificGetWhere
{
  private final WFWorkorderCi owner;

  WFWorkorderCiClosure(WFWorkorderCi owner)
  {
    this.owner = owner;
  }

  public void get(AppWhere where)
  {
    owner.getWhereCI(where);
  }
}
