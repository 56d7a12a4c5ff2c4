package com.hp.ifc.io;

import java.io.File;
import java.io.IOException;

/**
 * File with static path helpers.
 */
public class AppFile extends File
{
	public AppFile(String path)
	{
		super(path);
	}

	/**
	 * Returns the path with a trailing separator.
	 */
	public static String addSeparator(String path)
	{
		if (path.endsWith(separator) || path.endsWith("/"))
			return path;
		return path + separator;
	}

	/**
	 * Creates the folder and any missing parent folders.
	 */
	public static void createDirectories(String path) throws IOException
	{
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
			throw new IOException("Could not create folder " + path);
	}

	public static boolean exists(String path)
	{
		return path != null && new File(path).exists();
	}

	public static boolean isFile(String path)
	{
		return new File(path).isFile();
	}

	public static boolean delete(String path)
	{
		return new File(path).delete();
	}
}
