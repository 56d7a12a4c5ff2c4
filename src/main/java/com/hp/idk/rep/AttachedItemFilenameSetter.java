/*
 * Passes any value given to set straight to its owner's setFilename.
 */
package com.hp.idk.rep;

import com.hp.ifc.wf.SpecificSet;

class AttachedItemFilenameSetter extends SpecificSet
{
private final AttachedItem	owner;

AttachedItemFilenameSetter (AttachedItem owner1)
{
super();
owner = owner1;
}

public void set (Object value)
{
owner.setFilename(value);
}
}
