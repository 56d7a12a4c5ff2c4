package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.IAppIterator;

import java.util.Date;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A time zone of the repository (entity 2690908176): its short name (the
 * Java time zone id), long name, standard offset in hours and whether it
 * uses daylight saving time. The class keeps the table of all of them (see
 * AppObjectModel for the server method) and knows the primary time zone
 * and the custom server time zone of the general settings.
 */
public final class AppTimeZoneInfo extends AppAbstractInfo
{
	private static final long ENTITY = 2690908176L;

	private static final long PRIMARY_TIME_ZONE = 2735931395L;

	private static final long CUSTOM_SERVER_TIME_ZONE = 281476946395247L;

	private static final long CUSTOMIZE_SERVER_TIME_ZONE = 281476946395248L;

	private static final int VERSION = 1;

	private static AppHashTable infos;

	private static Hashtable byName;

	private static Hashtable timeZones;

	private String shortName;
	private String longName;
	private double offset;
	private boolean dstUsable;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(ENTITY))
					setInfos(null);
			}
		});
	}

	public AppTimeZoneInfo()
	{
	}

	public String getShortName()
	{
		return shortName;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public String getLongName()
	{
		return longName;
	}

	public void setLongName(String longName)
	{
		this.longName = longName;
	}

	/**
	 * @return the standard offset from UTC in hours.
	 */
	public double getOffset()
	{
		return offset;
	}

	public void setOffset(double offset)
	{
		this.offset = offset;
	}

	public boolean getDstUsable()
	{
		return dstUsable;
	}

	public void setDstUsable(boolean dstUsable)
	{
		this.dstUsable = dstUsable;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		shortName = AppStreamer.readString(stream);
		longName = AppStreamer.readString(stream);
		offset = stream.readDouble();
		dstUsable = stream.readBoolean();
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeString(stream, shortName);
		AppStreamer.writeString(stream, longName);
		stream.writeDouble(offset);
		stream.writeBoolean(dstUsable);
	}

	public String toString()
	{
		return AppTimeZone.getTimeZoneInfoAsString(this);
	}

	/**
	 * Sets the table of the time zones (AppOID to AppTimeZoneInfo); null
	 * loads it again on next use.
	 */
	public static synchronized void setInfos(AppHashTable table)
	{
		infos = table;
		byName = null;
		timeZones = null;
	}

	private static synchronized AppHashTable getInfos()
	{
		if (infos == null)
		{
			AppHashTable table = (AppHashTable) AppRepository.refresh(ENTITY, "timezones.rep", "com.hp.ifc.bus.AppSrvRepository", "loadTimeZones", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			setInfos(table == null ? new AppHashTable() : table);
		}
		if (byName == null)
		{
			byName = new Hashtable();
			timeZones = new Hashtable();
			for (IAppIterator i = infos.getIterator(); !i.atEnd(); i.advance())
			{
				AppTimeZoneInfo info = (AppTimeZoneInfo) i.value();
				if (info.getShortName() == null)
					continue;
				byName.put(info.getShortName(), info);
				timeZones.put(info.getShortName(), info.toTimeZone());
			}
		}
		return infos;
	}

	/**
	 * The Java time zone of the id when Java knows it, else a zone with the
	 * standard offset of this info.
	 */
	private TimeZone toTimeZone()
	{
		TimeZone zone = TimeZone.getTimeZone(shortName);
		if (zone.getID().equals(shortName))
			return zone;
		return new SimpleTimeZone((int) Math.round(offset * 3600000.0), shortName);
	}

	public static AppTimeZoneInfo getTimeZoneInfo(AppOID id)
	{
		return (id == null) ? null : (AppTimeZoneInfo) getInfos().get(id);
	}

	/**
	 * @return the time zone info of the short name, or null.
	 */
	public static synchronized AppTimeZoneInfo getHashTZInfo(String shortName)
	{
		getInfos();
		return (shortName == null) ? null : (AppTimeZoneInfo) byName.get(shortName);
	}

	/**
	 * @return the time zone of the short name, or null if the repository
	 *         does not define it.
	 */
	public static synchronized TimeZone getHashTZ(String shortName)
	{
		getInfos();
		return (shortName == null) ? null : (TimeZone) timeZones.get(shortName);
	}

	/**
	 * @return the time zone of a repository time zone name, or null.
	 */
	public static TimeZone getCustomTimeZone(String shortName)
	{
		return getHashTZ(shortName);
	}

	/**
	 * @return the primary time zone of the general settings, or null.
	 */
	public static AppTimeZoneInfo getPrimaryTimeZone()
	{
		return getTimeZoneInfo(AppGeneralSettings.getValueAsOID(PRIMARY_TIME_ZONE));
	}

	/**
	 * @return whether the server runs in the custom server time zone.
	 */
	public static boolean getCustomizeServerTimeZone()
	{
		return AppGeneralSettings.getValueAsBoolean(CUSTOMIZE_SERVER_TIME_ZONE);
	}

	/**
	 * @return the custom server time zone of the general settings, or null.
	 */
	public static AppTimeZoneInfo getCustomServerTimeZoneInfo()
	{
		return getTimeZoneInfo(AppGeneralSettings.getValueAsOID(CUSTOM_SERVER_TIME_ZONE));
	}

	/**
	 * @return the offset of the zone at the date as "+hh:mm" or "-hh:mm".
	 */
	public static String getOffsetAsString(TimeZone zone, Date date)
	{
		int minutes = zone.getOffset(date.getTime()) / 60000;
		char sign = minutes < 0 ? '-' : '+';
		minutes = Math.abs(minutes);
		int hours = minutes / 60;
		minutes = minutes % 60;
		return sign + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * Reads the time zones and the time zone settings again and applies the
	 * custom server time zone (called on the server after a change of them).
	 */
	public static void initialize()
	{
		refreshByClient();
		AppTimeZoneInfo server = getCustomizeServerTimeZone() ? getCustomServerTimeZoneInfo() : null;
		AppTimeZone.setCurrentCustomServerTimeZone(server == null ? "" : server.getShortName()); //$NON-NLS-1$
	}

	/**
	 * Drops the time zones and the general settings, so they are read again
	 * on next use (after a client changed them).
	 */
	public static void refreshByClient()
	{
		setInfos(null);
		AppGeneralSettings.setValues(null);
	}
}
