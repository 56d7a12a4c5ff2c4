/*
 * Passes any value given to set straight to its owner's setVersion.
 */
package com.hp.idk.rep;

import com.hp.ifc.wf.SpecificSet;

class AttachedItemVersionSetter extends SpecificSet
{
private final AttachedItem	owner;

AttachedItemVersionSetter (AttachedItem owner1)
{
super();
owner = owner1;
}

public void set (Object value)
{
owner.setVersion(value);
}
}
