package com.hp.ifc.wf;

/**
 * A setter an entity registers for one attribute (AppEntity.registerSpecificSet):
 * setValue of that attribute calls set(value) instead of storing the value.
 */
public abstract class SpecificSet
{
	protected SpecificSet()
	{
	}

	public abstract void set(Object value);
}
