/*
 * Passes any value given to set straight to its owner's setParentEntityType.
 */
package com.hp.idk.rep;

import com.hp.ifc.wf.SpecificSet;

class AttachedItemParentTypeSetter extends SpecificSet
{
private final AttachedItem	owner;

AttachedItemParentTypeSetter (AttachedItem owner1)
{
super();
owner = owner1;
}

public void set (Object value)
{
owner.setParentEntityType(value);
}
}
