package com.hp.ifc.types;

import java.io.Serializable;

/**
 * A file received with a mail: its name in the mail, the local file holding
 * it and its MIME type.
 */
public class AppAttachment implements Serializable
{
	private final String name;
	private final String path;
	private final String mimeType;

	/**
	 * @param name     the name of the file as the mail gives it
	 * @param path     the local file the content was written to
	 * @param mimeType the content type of the part, as "type/subtype"
	 */
	public AppAttachment(String name, String path, String mimeType)
	{
		this.name = name;
		this.path = path;
		this.mimeType = mimeType;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}
}
