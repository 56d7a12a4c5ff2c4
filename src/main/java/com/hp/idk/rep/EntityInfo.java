package com.hp.idk.rep;

/**
 * The entity class of the entity definitions (the items that stand for the
 * entities of the repository; the id of an item is the id of its entity).
 */
public class EntityInfo extends Entity
{
	public EntityInfo()
	{
	}
}
