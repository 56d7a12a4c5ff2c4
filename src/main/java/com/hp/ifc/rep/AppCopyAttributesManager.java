package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

/**
 * Which attributes are copied when an item is copied into a new one. The
 * copy field settings (entity 281480777629712) give, per entity, the
 * attributes to copy; they are loaded on first use with
 * AppSrvRepository.loadCopyFieldSettings() (AppHashTable of entity AppOID
 * to AppOID[]). Without a setting every attribute that holds data of its
 * own is copied: not the id, lock sequence, functional id, item type,
 * computed values or item sets.
 */
public final class AppCopyAttributesManager
{
	private static final long CACHE_ID = 281480777629712L;

	private static AppHashTable settings;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(CACHE_ID))
					setSettings(null);
			}
		});
	}

	private AppCopyAttributesManager()
	{
	}

	/**
	 * Sets the settings (entity AppOID to AppOID[]); null loads them again on next use.
	 */
	public static synchronized void setSettings(AppHashTable table)
	{
		settings = table;
	}

	private static synchronized AppOID[] getSetting(AppOID entityID)
	{
		if (settings == null)
		{
			settings = (AppHashTable) AppRepository.refresh(CACHE_ID, "copyfields.rep", "com.hp.ifc.bus.AppSrvRepository", "loadCopyFieldSettings", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (settings == null)
				settings = new AppHashTable();
		}
		return (AppOID[]) settings.get(entityID);
	}

	/**
	 * @return whether the attribute is copied with items of the entity.
	 */
	public static boolean copyAttribute(AppOID entityID, AppOID attributeID)
	{
		AppOID[] attributes = getSetting(entityID);
		if (attributes != null)
		{
			for (int i = 0; i < attributes.length; i++)
			{
				if (attributes[i].equals(attributeID))
					return true;
			}
			return false;
		}
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(attributeID);
		if (info == null || info.isComputed())
			return false;
		long type = info.getSystemType();
		return type != 372965381L && type != 372965379L && type != 372965382L && type != 157308L && type != 372965378L;
	}

	/**
	 * @return the attribute of the target entity that takes the value of the
	 *         source attribute: the same attribute when the target has it,
	 *         else its attribute of the same name and type; null if none.
	 */
	public static AppOID getDestinationAttribute(AppEntityInfo target, AppAttributeInfo source)
	{
		AppAttributeInfo[] attributes = target.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getID().equals(source.getID()))
				return attributes[i].getID();
		}
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getName().equalsIgnoreCase(source.getName()) && attributes[i].getSystemType() == source.getSystemType()
					&& AppOID.equals(attributes[i].getAttributeTypeInfo().getID(), source.getAttributeTypeInfo().getID()))
				return attributes[i].getID();
		}
		return null;
	}
}
