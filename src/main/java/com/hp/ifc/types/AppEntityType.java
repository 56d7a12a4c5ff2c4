package com.hp.ifc.types;

/**
 * The kind of an item (system type 157308): the id of the entity the item
 * is an item of, which the items of an abstract entity's sets are told
 * apart by (AppEntityInfo.getItemTypeAttributeID, AppMultiEntitySet).
 */
public class AppEntityType extends AppEntityRef
{
	protected AppEntityType()
	{
	}

	public int getSystemType()
	{
		return 157308;
	}
}
