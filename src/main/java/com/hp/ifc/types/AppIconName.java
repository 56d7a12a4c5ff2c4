package com.hp.ifc.types;

/**
 * The icon of an item (system type 372965385): the name of the image the
 * console shows beside the item and its code text (the icon attribute of
 * the entity, AppEntityInfo.getIconAttributeID).
 */
public class AppIconName extends AppName
{
	protected AppIconName()
	{
	}

	public int getSystemType()
	{
		return 372965385;
	}
}
