package com.hp.ifc.util;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.util.marshal.IAppIterator;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hashtable (keys are mostly AppOIDs or strings) that persists itself on an
 * IAppDataStream; keys and values are written with AppStreamer.writeValue.
 */
public class AppHashTable extends Hashtable implements IAppPersistable
{
	static final long serialVersionUID = -6043853925113471367L;

	/**
	 * Returns the keys in an array.
	 */
	public synchronized Object[] getKeyList()
	{
		return keySet().toArray();
	}

	/**
	 * Returns the values in an array of the given component type.
	 */
	public synchronized Object[] getValueList(Class type)
	{
		return values().toArray((Object[]) Array.newInstance(type, size()));
	}

	/**
	 * Iterates a snapshot of the entries; key() is the entry's key.
	 */
	public IAppIterator getIterator()
	{
		return new Iterator((Hashtable) clone());
	}

	public synchronized void load(IAppDataStream stream)
	{
		clear();
		for (int count = stream.readInt(); count > 0; count--)
		{
			Object key = AppStreamer.readValue(stream);
			put(key, AppStreamer.readValue(stream));
		}
	}

	public synchronized void save(IAppDataStream stream)
	{
		stream.writeInt(size());
		for (Enumeration keys = keys(); keys.hasMoreElements(); )
		{
			Object key = keys.nextElement();
			AppStreamer.writeValue(stream, key);
			AppStreamer.writeValue(stream, get(key));
		}
	}

	private static final class Iterator implements IAppIterator
	{
		private final Hashtable entries;
		private final Enumeration keys;
		private Object key;
		private boolean end;

		Iterator(Hashtable entries)
		{
			this.entries = entries;
			this.keys = entries.keys();
			advance();
		}

		public boolean atEnd()
		{
			return end;
		}

		public void advance()
		{
			if (keys.hasMoreElements())
				key = keys.nextElement();
			else
			{
				key = null;
				end = true;
			}
		}

		public Object key()
		{
			return key;
		}

		public Object value()
		{
			return (key == null) ? null : entries.get(key);
		}
	}
}
