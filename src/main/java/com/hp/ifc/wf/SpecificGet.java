package com.hp.ifc.wf;

/**
 * A getter an entity registers for one attribute (AppEntity.registerSpecificGet):
 * getValue of that attribute returns get() instead of the stored value.
 */
public abstract class SpecificGet
{
	protected SpecificGet()
	{
	}

	public abstract Object get();
}
