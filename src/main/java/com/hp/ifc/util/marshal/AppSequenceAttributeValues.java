package com.hp.ifc.util.marshal;

import java.util.Vector;

/**
 * Attribute values that must be applied in the order they were set (for
 * instance an imported item whose attributes depend on each other).
 */
public class AppSequenceAttributeValues extends AppAttributeValues
{
	static final long serialVersionUID = 7212400318893566012L;

	public AppSequenceAttributeValues()
	{
	}

	public AppMap getValues()
	{
		return this;
	}

	/**
	 * @return the attribute ids in the order they were set.
	 */
	public synchronized Vector getSequence()
	{
		Vector sequence = new Vector(getSize());
		for (IAppIterator i = begin(); !i.atEnd(); i.advance())
			sequence.addElement(i.key());
		return sequence;
	}
}
