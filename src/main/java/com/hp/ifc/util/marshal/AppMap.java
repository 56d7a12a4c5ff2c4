/*
 * Holds the map's entries in a LinkedHashMap, and every public method holds the object's lock
 * while it uses the map. marshal writes the entry count and then each key and value, and unmarshal
 * reads them back in the same order into a new map. The iterator walks a copy of the keys taken
 * when begin() is called, and looks up each value through getValue.
 */
package com.hp.ifc.util.marshal;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Marshalable map from keys (normally AppOIDs) to values. Null values are
 * kept; the iterator returns the entries in the order they were first set.
 */
public class AppMap extends AppMarshal implements IAppPersistable
{
	static final long serialVersionUID = 2905738916374012533L;

	/**
	 * Setting a key that is already present keeps its first position, so the order never changes
	 * after an entry is first added.
	 */
	private LinkedHashMap map;

	public AppMap()
	{
		map = new LinkedHashMap();
	}

	public synchronized Object getValue(Object key)
	{
		return map.get(key);
	}

	public synchronized void setValue(Object key, Object value)
	{
		map.put(key, value);
	}

	public synchronized boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	public synchronized int getSize()
	{
		return map.size();
	}

	/**
	 * Iterates over a snapshot of the keys; value() reads the current value,
	 * so values may be replaced while iterating.
	 */
	public synchronized IAppIterator begin()
	{
		return new MapIterator(map.keySet().toArray());
	}

	public synchronized Object clone()
	{
		AppMap ret = (AppMap) super.clone();
		// super.clone() copies only the reference, so without this line the clone and the original
		// would share one map.
		ret.map = (LinkedHashMap) map.clone();
		return ret;
	}

	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer("{"); //$NON-NLS-1$
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			sb.append(entry.getKey()).append('=').append(entry.getValue());
			if (i.hasNext())
				sb.append(", "); //$NON-NLS-1$
		}
		return sb.append('}').toString();
	}

	public synchronized void marshal(IAppDataStream s) throws IOException
	{
		// The count comes first so unmarshal knows how many key and value pairs to read.
		s.writeInt(map.size());
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			writeValue(s, entry.getKey());
			writeValue(s, entry.getValue());
		}
	}

	public synchronized void unmarshal(IAppDataStream s) throws IOException, ClassNotFoundException
	{
		int size = s.readInt();
		// The count is checked before the map is replaced, so a negative count leaves the current
		// content in place.
		if (size < 0)
			throw new IOException("Invalid element count: " + size); //$NON-NLS-1$
		map = new LinkedHashMap();
		for (int i = 0; i < size; i++)
		{
			Object key = readValue(s);
			map.put(key, readValue(s));
		}
	}

	private final class MapIterator implements IAppIterator
	{
		private final Object[] keys;
		private int index;

		MapIterator(Object[] keys)
		{
			this.keys = keys;
		}

		public boolean atEnd()
		{
			return index >= keys.length;
		}

		public void advance()
		{
			// Calling advance at the end does nothing, and key() and value() then return null.
			if (index < keys.length)
				index++;
		}

		public Object key()
		{
			return atEnd() ? null : keys[index];
		}

		public Object value()
		{
			// The value is read when asked for, so if unmarshal has replaced the map since
			// begin(), a key can return null.
			return atEnd() ? null : getValue(keys[index]);
		}
	}
}
