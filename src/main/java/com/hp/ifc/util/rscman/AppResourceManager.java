package com.hp.ifc.util.rscman;

import com.hp.ifc.io.AppFile;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Persistent store of named properties kept in a file (as written by
 * AppUtilities.saveObject). There is one manager per file.
 */
public final class AppResourceManager
{
	private static final Hashtable managers = new Hashtable();

	private final String fileName;
	private final Hashtable properties;

	private AppResourceManager(String fileName)
	{
		this(fileName, load(fileName));
	}

	private AppResourceManager(String fileName, Hashtable properties)
	{
		this.fileName = fileName;
		this.properties = properties;
	}

	private static Hashtable load(String fileName)
	{
		if (AppFile.exists(fileName))
		{
			try
			{
				return (Hashtable) AppUtilities.loadObject(fileName);
			}
			catch (Throwable t)
			{
				AppLog.log("Resources", "Could not read " + fileName + ", starting empty: " + t);
			}
		}
		return new Hashtable();
	}

	/**
	 * Returns the manager of the file, reading the file on first use.
	 */
	public static AppResourceManager get(String fileName)
	{
		synchronized (managers)
		{
			AppResourceManager manager = (AppResourceManager) managers.get(fileName);
			if (manager == null)
			{
				manager = new AppResourceManager(fileName);
				managers.put(fileName, manager);
			}
			return manager;
		}
	}

	/**
	 * Returns a new, empty manager of the file.
	 * @param replace whether it becomes the manager in use for the file (get)
	 */
	public static AppResourceManager create(String fileName, boolean replace)
	{
		AppResourceManager manager = new AppResourceManager(fileName, new Hashtable());
		if (replace)
		{
			synchronized (managers)
			{
				managers.put(fileName, manager);
			}
		}
		return manager;
	}

	/**
	 * Returns a manager that reads the file now, apart from the manager in use
	 * for it (a file imported or exported once).
	 */
	public static AppResourceManager getFresh(String fileName)
	{
		return new AppResourceManager(fileName);
	}

	/**
	 * Writes every manager in use back to its file.
	 */
	public static void saveAll()
	{
		synchronized (managers)
		{
			for (Enumeration e = managers.elements(); e.hasMoreElements(); )
				((AppResourceManager) e.nextElement()).save();
		}
	}

	/**
	 * @return the value of the property, null if it is not set
	 */
	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	/**
	 * @return the value of the property, the default value if it is not set
	 */
	public Object getProperty(String name, Object defaultValue)
	{
		Object value = properties.get(name);
		return value != null ? value : defaultValue;
	}

	public boolean getProperty(String name, boolean defaultValue)
	{
		Object value = properties.get(name);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : defaultValue;
	}

	public int getProperty(String name, int defaultValue)
	{
		Object value = properties.get(name);
		return value instanceof Number ? ((Number) value).intValue() : defaultValue;
	}

	/**
	 * @return the names of the properties set
	 */
	public String[] getNames()
	{
		synchronized (properties)
		{
			String[] names = new String[properties.size()];
			int n = 0;
			for (Enumeration e = properties.keys(); e.hasMoreElements(); )
				names[n++] = (String) e.nextElement();
			return names;
		}
	}

	/**
	 * @return the values of the properties set
	 */
	public Object[] getProperties()
	{
		return properties.values().toArray();
	}

	/**
	 * Sets the property (null removes it); the file is written by save or saveAll.
	 */
	public void setProperty(String name, Object value)
	{
		if (value == null)
			properties.remove(name);
		else
			properties.put(name, value);
	}

	/**
	 * Writes the properties to the file.
	 */
	public void save()
	{
		try
		{
			AppUtilities.saveObject(properties, fileName);
		}
		catch (IOException e)
		{
			AppLog.log("Resources", "Could not write " + fileName + ": " + e);
		}
	}
}
