package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

/**
 * The general settings of the installation. A setting is a record of the
 * settings entity (155814) whose id is the setting id; its value is kept as
 * text in the attribute 155826. The values are loaded on first use (see
 * AppObjectModel for the server method) and again after the cache manager
 * reports a new version of the settings.
 */
public final class AppGeneralSettings
{
	private static final long ENTITY = 155814L;

	private static final long VALUE = 155826L;

	private static AppHashTable values;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(ENTITY))
					setValues(null);
			}
		});
	}

	private AppGeneralSettings()
	{
	}

	/**
	 * Sets the values (AppOID to String); null loads them again on next use.
	 */
	public static synchronized void setValues(AppHashTable table)
	{
		values = table;
	}

	/**
	 * Loads the values if they are not loaded; with refresh, loads them again.
	 */
	public static synchronized void initialize(boolean refresh)
	{
		if (refresh || values == null)
		{
			values = (AppHashTable) AppRepository.refresh(ENTITY, "generalsettings.rep", "com.hp.ifc.bus.AppSrvRepository", "loadGeneralSettings", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (values == null)
				values = new AppHashTable();
		}
	}

	private static synchronized String getValue(long id)
	{
		initialize(false);
		Object value = values.get(AppOIDPool.getOID(id));
		if (value == null)
			return null;
		String text = value.toString().trim();
		return text.length() == 0 ? null : text;
	}

	/**
	 * @return the value as text, or null if the setting has none.
	 */
	public static String getValueAsString(long id)
	{
		return getValue(id);
	}

	/**
	 * @return true for "1" and "true" (any case).
	 */
	public static boolean getValueAsBoolean(long id)
	{
		String value = getValue(id);
		return value != null && (value.equals("1") || value.equalsIgnoreCase("true")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the id the setting holds, or null if it holds none.
	 */
	public static AppOID getValueAsOID(long id)
	{
		String value = getValue(id);
		try
		{
			return (value == null) ? null : AppOIDPool.getOID(Long.parseLong(value));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static long getValueAsLong(long id)
	{
		String value = getValue(id);
		try
		{
			return (value == null) ? 0 : Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			return (long) getValueAsDouble(id);
		}
	}

	public static int getValueAsInt(long id)
	{
		return (int) getValueAsDouble(id);
	}

	/**
	 * @return the numeric value; 0 if the setting has none.
	 */
	public static double getValueAsDouble(long id)
	{
		String value = getValue(id);
		try
		{
			return (value == null) ? 0 : Double.parseDouble(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Saves a yes/no setting as "1" or "0" (see getValueAsBoolean).
	 */
	public static void saveBooleanSetting(AppSession session, long id, boolean value)
	{
		saveStringSetting(session, id, value ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void saveLongSetting(AppSession session, long id, long value)
	{
		saveStringSetting(session, id, Long.toString(value));
	}

	public static void saveDoubleSetting(AppSession session, long id, double value)
	{
		saveStringSetting(session, id, Double.toString(value));
	}

	/**
	 * Saves the id (null: no id) as the value of the setting (see getValueAsOID).
	 */
	public static void saveAppOIDSetting(AppSession session, long id, AppOID value)
	{
		saveStringSetting(session, id, value == null ? "" : Long.toString(value.toLong().longValue())); //$NON-NLS-1$
	}

	/**
	 * Saves the value of the setting through the settings entity; a setting that keeps its value is not saved.
	 */
	public static void saveStringSetting(AppSession session, long id, String value)
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValue(VALUE);
		IAppEntity setting = session.getEntityHome(AppOIDPool.getOID(ENTITY)).open(AppOIDPool.getOID(id), selection);
		setting.beginEdit();
		setting.setValue(VALUE, value, false);
		if (setting.isChanged())
			setting.saveEdit();
		synchronized (AppGeneralSettings.class)
		{
			if (values != null)
				values.put(AppOIDPool.getOID(id), value == null ? "" : value); //$NON-NLS-1$
		}
	}
}
