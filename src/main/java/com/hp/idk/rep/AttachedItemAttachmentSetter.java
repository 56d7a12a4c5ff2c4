/*
 * Passes any value given to set straight to its owner's setAttachment.
 */
package com.hp.idk.rep;

import com.hp.ifc.wf.SpecificSet;

class AttachedItemAttachmentSetter extends SpecificSet
{
private final AttachedItem	owner;

AttachedItemAttachmentSetter (AttachedItem owner1)
{
super();
owner = owner1;
}

public void set (Object value)
{
owner.setAttachment(value);
}
}
