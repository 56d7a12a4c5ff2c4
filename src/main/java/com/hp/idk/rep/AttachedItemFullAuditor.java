package com.hp.idk.rep;

import com.hp.ifc.wf.HistoryLineBuilder;

/*
 | Auditor for attached items created through the WebAPI; it is only ready
 | once both checked values are present.
 +=======================================================================*/
class AttachedItemFullAuditor extends AttachedItem.AttachedItemWebApiAuditor
{
private final AttachedItem	owner;

AttachedItemFullAuditor (AttachedItem owner1)
{
owner1.super();
owner = owner1;
}

public HistoryLineBuilder
getBuilder ()
{
return new AttachedItemSetAuditor.HistoryLineBuilderForAttachedItem(1, owner);
}

public boolean
readyToAudit ()
{
// Not ready while either value is null, so nothing is audited until both are set.
return fromWebAPI() &&
		null != owner.getValue(281479588020351L) &&
		null != owner.getValue(906297349L) &&
		isAudit();
}
}
