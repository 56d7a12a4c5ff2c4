package com.hp.ifc.types;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * The data types by class: one instance of each, made on first use.
 */
public final class AppDataTypes
{
	private static final Hashtable types = new Hashtable();

	private AppDataTypes()
	{
	}

	/**
	 * @param className the name of the data type class
	 */
	public static IAppDataType get(String className)
	{
		try
		{
			return get(Class.forName(className));
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("Unknown data type " + className); //$NON-NLS-1$
		}
	}

	public static synchronized IAppDataType get(Class typeClass)
	{
		IAppDataType type = (IAppDataType) types.get(typeClass);
		if (type == null)
		{
			if (typeClass == AppOID.class)
				type = new AppOIDType();
			else
			{
				try
				{
					Constructor constructor = typeClass.getDeclaredConstructor();
					constructor.setAccessible(true);
					type = (IAppDataType) constructor.newInstance();
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException("Cannot create data type " + typeClass.getName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			types.put(typeClass, type);
		}
		return type;
	}
}
