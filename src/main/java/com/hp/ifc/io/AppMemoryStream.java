package com.hp.ifc.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * AppDataStream over a byte array: new AppMemoryStream() collects what is
 * written (toByteArray), new AppMemoryStream(bytes) reads the given bytes.
 */
public class AppMemoryStream extends AppDataStream
{
	private final ByteArrayOutputStream buffer;

	public AppMemoryStream()
	{
		this(null, new ByteArrayOutputStream());
	}

	public AppMemoryStream(byte[] data)
	{
		this(new ByteArrayInputStream(data), new ByteArrayOutputStream());
	}

	private AppMemoryStream(ByteArrayInputStream in, ByteArrayOutputStream buffer)
	{
		super(in, buffer);
		this.buffer = buffer;
	}

	/**
	 * Returns the bytes written to this stream so far.
	 */
	public byte[] toByteArray()
	{
		flush();
		return buffer.toByteArray();
	}
}
