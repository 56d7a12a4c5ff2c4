package com.hp.ifc.sys;

/**
 * The hotfixes installed on top of the release; this build has none.
 */
public final class AppHotfixInfo
{
	private static final AppHotfixInfo global = new AppHotfixInfo(new String[0]);

	private final String[] hotfixes;

	private AppHotfixInfo(String[] hotfixes)
	{
		this.hotfixes = hotfixes;
	}

	public static AppHotfixInfo global()
	{
		return global;
	}

	/**
	 * @return the installed hotfixes for the log ("Hotfixes: ..."), empty if there are none.
	 */
	public String getInfo()
	{
		if (hotfixes.length == 0)
			return ""; //$NON-NLS-1$
		StringBuffer sb = new StringBuffer("Hotfixes:"); //$NON-NLS-1$
		for (int i = 0; i < hotfixes.length; i++)
			sb.append(' ').append(hotfixes[i]);
		return sb.toString();
	}
}
