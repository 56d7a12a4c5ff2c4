package com.hp.ifc.rep;

import java.io.File;

/**
 * The settings files of this installation: the user settings (the user's
 * accounts and options; its folder is the user's data folder) and the
 * server settings in the install (root) folder. A start argument
 * /settings=file (or -settings=file) names the settings file to use.
 */
public class AppSettings
{
	private static final String USER_SETTINGS_FILE = "user_settings.xml"; //$NON-NLS-1$

	private static final String SERVER_SETTINGS_FILE = "server_settings.xml"; //$NON-NLS-1$

	/** The user settings; set by initializeUser. */
	public static AppSettingsGroup USER_SETTINGS;

	/** The server settings; set by initializeServer. */
	public static AppSettingsGroup SERVER_SETTINGS;

	private static String userSettingsFile;

	private static String userFolder;

	protected AppSettings()
	{
	}

	/**
	 * Names the user settings file; its folder becomes the user folder.
	 */
	public static synchronized void setUserSettingsFile(String fileName)
	{
		userSettingsFile = new File(fileName).getAbsolutePath();
		userFolder = addSeparator(new File(userSettingsFile).getParent());
	}

	/**
	 * @return the application accounts of the user: a subgroup per account,
	 *         the property "default" names the default one.
	 */
	public static synchronized AppSettingsGroup getCUAccounts()
	{
		return USER_SETTINGS.createSubGroup("Accounts"); //$NON-NLS-1$
	}

	/**
	 * @return the absolute path of the settings file of the user, or null before initializeUser.
	 */
	public static synchronized String getUserSettingsFile()
	{
		return userSettingsFile;
	}

	/**
	 * @return the install folder (the working folder), ending with a separator.
	 */
	public static String getRootFolder()
	{
		return addSeparator(new File(System.getProperty("user.dir")).getAbsolutePath()); //$NON-NLS-1$
	}

	/**
	 * @return the data folder of the user (of the server for a server
	 *         process), ending with a separator, or null while no user
	 *         settings file is known.
	 */
	public static synchronized String getUserFolder()
	{
		return userFolder;
	}

	/**
	 * Reads the user settings: the file of the /settings argument, else the
	 * one set before, else user_settings.xml in the root folder.
	 */
	public static synchronized void initializeUser(String[] args)
	{
		String fileName = getSettingsArgument(args);
		if (fileName != null)
			setUserSettingsFile(fileName);
		else if (userSettingsFile == null)
			setUserSettingsFile(getRootFolder() + USER_SETTINGS_FILE);
		USER_SETTINGS = new AppSettingsGroupRoot(userSettingsFile);
	}

	/**
	 * Reads the server settings: the file of the /settings argument, else
	 * server_settings.xml in the root folder. Without user settings the
	 * root folder is the data folder.
	 */
	public static synchronized void initializeServer(String[] args)
	{
		readServerSettings(args);
		if (userFolder == null)
			userFolder = getRootFolder();
	}

	/**
	 * A tool started by the client works with the user settings
	 * the client passes with /settings.
	 */
	public static void initializeAgent(String[] args)
	{
		initializeUser(args);
	}

	/**
	 * @return the server settings, read from the default file if they were
	 *         not initialized.
	 */
	public static synchronized AppSettingsGroup getServerSettings()
	{
		if (SERVER_SETTINGS == null)
			readServerSettings(null);
		return SERVER_SETTINGS;
	}

	private static void readServerSettings(String[] args)
	{
		String fileName = getSettingsArgument(args);
		if (fileName == null)
			fileName = getRootFolder() + SERVER_SETTINGS_FILE;
		SERVER_SETTINGS = new AppSettingsGroupRoot(new File(fileName).getAbsolutePath());
	}

	private static String getSettingsArgument(String[] args)
	{
		if (args == null)
			return null;
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (arg != null && arg.length() > 10 && arg.substring(1, 10).equalsIgnoreCase("settings=") //$NON-NLS-1$
					&& (arg.charAt(0) == '/' || arg.charAt(0) == '-'))
			{
				String fileName = arg.substring(10).trim();
				if (fileName.length() > 1 && fileName.startsWith("\"") && fileName.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
					fileName = fileName.substring(1, fileName.length() - 1);
				return fileName;
			}
		}
		return null;
	}

	private static String addSeparator(String folder)
	{
		return folder.endsWith(File.separator) ? folder : folder + File.separator;
	}
}
