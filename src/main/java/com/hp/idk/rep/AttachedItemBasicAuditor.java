/*
 * Audit hook that is ready only when fromWebAPI() and isAudit() both return true. It builds
 * history lines by passing 2 and the owning AttachedItem to HistoryLineBuilderForAttachedItem.
 */
package com.hp.idk.rep;

import com.hp.ifc.wf.HistoryLineBuilder;

/*
 | Auditor for attached items created through the WebAPI.
 +=======================================================================*/
class AttachedItemBasicAuditor extends AttachedItem.AttachedItemWebApiAuditor
{
private final AttachedItem	owner;

AttachedItemBasicAuditor (AttachedItem owner1)
{
// owner1.super() binds this inner-class instance to its owning AttachedItem.
owner1.super();
owner = owner1;
}

public HistoryLineBuilder
getBuilder ()
{
return new AttachedItemSetAuditor.HistoryLineBuilderForAttachedItem(2, owner);
}

public boolean
readyToAudit ()
{
return fromWebAPI() && isAudit();
}
}
