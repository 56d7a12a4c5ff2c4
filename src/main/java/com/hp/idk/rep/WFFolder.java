package com.hp.idk.rep;

/**
 * Entity class of the item folders (entity 396748): the folders items and
 * templates are kept in, each within its parent folder.
 */
public class WFFolder extends Entity
{
	public WFFolder()
	{
	}
}
