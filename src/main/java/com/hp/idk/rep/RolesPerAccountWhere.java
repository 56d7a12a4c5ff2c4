/*
 * Where-builder registered by RolesPerAccount.register for 2223; get hands the AppWhere back to
 * the owner's getWhereRole.
 */
package com.hp.idk.rep;

import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.SpecificGetWhere;

class RolesPerAccountWhere extends SpecificGetWhere
{
private final RolesPerAccount	owner;

RolesPerAccountWhere (RolesPerAccount owner1)
{
super();
owner = owner1;
}

public void get (AppWhere where)
{
owner.getWhereRole(where);
}
}
