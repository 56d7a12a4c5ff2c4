package com.hp.ifc.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File with static path helpers.
 */
public class AppFile extends File
{
	// the stream opened by getReader or getWriter
	private transient IAppDataStream stream;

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

	/**
	 * @return the name of the file of the path, without its folder.
	 */
	public static String getName(String path)
	{
		return new File(path).getName();
	}

	/**
	 * Copies a file, replacing the target file if it exists.
	 */
	public static void copyOver(String source, String target) throws IOException
	{
		Files.copy(Paths.get(source), Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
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

	/**
	 * Returns a file to write with getWriter; its folder is created.
	 */
	public static AppFile create(String path) throws IOException
	{
		AppFile file = new AppFile(path);
		if (file.getParent() != null)
			createDirectories(file.getParent());
		return file;
	}

	/**
	 * Returns a file to read with getReader.
	 */
	public static AppFile openRead(String path)
	{
		return new AppFile(path);
	}

	/**
	 * Opens a data stream that writes the file from its start.
	 */
	public IAppDataStream getWriter() throws IOException
	{
		stream = new AppDataStream(new FileOutputStream(this));
		return stream;
	}

	/**
	 * Opens a data stream that reads the file.
	 */
	public IAppDataStream getReader() throws IOException
	{
		stream = new AppDataStream(new FileInputStream(this));
		return stream;
	}

	/**
	 * Closes the stream opened by getReader or getWriter, if any.
	 */
	public void close()
	{
		if (stream != null)
			stream.close();
		stream = null;
	}
}
