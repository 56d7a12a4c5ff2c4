package com.hp.ifc.util.marshal;

import com.hp.ifc.util.AppOIDPool;

/**
 * The values of an entity by attribute id. A value of a related entity may
 * itself be an AppAttributeValues.
 */
public class AppAttributeValues extends AppMap
{
	static final long serialVersionUID = -6716183946107342117L;

	public AppAttributeValues()
	{
	}

	public void setValue(long attributeId, Object value)
	{
		setValue(AppOIDPool.getOID(attributeId), value);
	}

	/**
	 * Sets all values of the given values, replacing the ones present.
	 */
	public synchronized void merge(AppAttributeValues values)
	{
		for (IAppIterator i = values.begin(); !i.atEnd(); i.advance())
			setValue(i.key(), i.value());
	}

	/**
	 * A copy that can be changed without touching this one: nested
	 * AppAttributeValues are copied too, other values are shared.
	 */
	public synchronized AppAttributeValues copy()
	{
		AppAttributeValues ret = (AppAttributeValues) clone();
		for (IAppIterator i = ret.begin(); !i.atEnd(); i.advance())
		{
			if (i.value() instanceof AppAttributeValues)
				ret.setValue(i.key(), ((AppAttributeValues) i.value()).copy());
		}
		return ret;
	}
}
