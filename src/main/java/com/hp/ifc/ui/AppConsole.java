package com.hp.ifc.ui;

import com.hp.ifc.rep.AppGeneralSettings;

/**
 * The console's global switches: the form and view caches (switched off by
 * the start options /NOFORMCACHE and /NOVIEWCACHE), the debug information
 * and the administrator console. The cartridges may extend the console
 * (see IAppCartridge.addExtensions).
 */
public class AppConsole implements IAppExtendable
{
	private static boolean formCache = true;
	private static boolean viewCache = true;
	private static boolean debug = false;

	/**
	 * @return <code>true</code> if closed data forms are kept for reuse
	 */
	public static boolean getFormCache()
	{
		return formCache;
	}

	/**
	 * Switches the cache of closed data forms on or off. Set at start,
	 * before the first data form opens.
	 */
	public static void setFormCache(boolean enabled)
	{
		formCache = enabled;
	}

	/**
	 * @return <code>true</code> if the data views keep their items, so that a
	 *         data form can step through the items of the view it was opened from
	 */
	public static boolean getViewCache()
	{
		return viewCache;
	}

	/**
	 * Switches the cache of the data views on or off. Set at start.
	 */
	public static void setViewCache(boolean enabled)
	{
		viewCache = enabled;
	}

	/**
	 * @return <code>true</code> if the console shows its debug information
	 *         (log and directives views, ports, ids)
	 */
	public static boolean getDebug()
	{
		return debug;
	}

	/**
	 * @return <code>true</code> if the administrator console may be shown:
	 *         always to a system administrator, to the other roles unless the
	 *         general setting "disable admin console" is set (the console then
	 *         shows them only what their role may view)
	 */
	public static boolean isAdministratorConsoleEnabled()
	{
		return AppUIManager.getSession().getRoleInfo().isSystemAdministrator()
			|| !AppGeneralSettings.getValueAsBoolean(281485192331692L);
	}
}
