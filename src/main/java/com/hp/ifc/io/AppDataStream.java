/*
 * Adapts java.io data streams to IAppDataStream: each primitive goes through a buffered
 * DataInputStream or DataOutputStream, and every IOException is rethrown as the unchecked
 * AppStreamException. Strings have two encodings, a UTF-8 byte array after an int length and
 * DataOutput's modified UTF-8, and a reader must use the one the writer used. Typed objects are
 * passed to AppStreamer, which builds its tagged format from the primitive methods here.
 */
package com.hp.ifc.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * IAppDataStream over an InputStream and/or an OutputStream. Output is
 * buffered: call flush to push it to the underlying stream.
 */
public class AppDataStream implements IAppDataStream
{
	private final DataInputStream in;
	private final DataOutputStream out;

	public AppDataStream(InputStream in)
	{
		this(in, null);
	}

	public AppDataStream(OutputStream out)
	{
		this(null, out);
	}

	protected AppDataStream(InputStream in, OutputStream out)
	{
		// Either side may be null; calls for the missing direction are then rejected by input() or
		// output(). Writes stay in the buffer until flush, close or a full buffer.
		this.in = (in == null) ? null : new DataInputStream(new BufferedInputStream(in));
		this.out = (out == null) ? null : new DataOutputStream(new BufferedOutputStream(out));
	}

	private DataInputStream input()
	{
		if (in == null)
			throw new AppStreamException("Stream is not open for reading");
		return in;
	}

	private DataOutputStream output()
	{
		if (out == null)
			throw new AppStreamException("Stream is not open for writing");
		return out;
	}

	/**
	 * The IOException is kept as cause, so an end of data (EOFException) stays visible to callers
	 * that catch only the unchecked exception.
	 */
	private static AppStreamException failed(IOException e)
	{
		return new AppStreamException("Data stream failure: " + e, e);
	}

	public int readInt()
	{
		try
		{
			return input().readInt();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public void writeInt(int value)
	{
		try
		{
			output().writeInt(value);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public long readLong()
	{
		try
		{
			return input().readLong();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public void writeLong(long value)
	{
		try
		{
			output().writeLong(value);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	/**
	 * Reads count longs written by writeLongs.
	 */
	public long[] readLongs(int count)
	{
		// No count is read, so the caller must pass the number written, e.g. 3 after
		// writeLongs(new long[]{1, 2, 3}); any other number shifts every later read.
		long[] values = new long[count];
		for (int i = 0; i < count; i++)
			values[i] = readLong();
		return values;
	}

	/**
	 * Writes the longs without their count.
	 */
	public void writeLongs(long[] values)
	{
		for (int i = 0; i < values.length; i++)
			writeLong(values[i]);
	}

	public boolean readBoolean()
	{
		try
		{
			return input().readBoolean();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public void writeBoolean(boolean value)
	{
		try
		{
			output().writeBoolean(value);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public double readDouble()
	{
		try
		{
			return input().readDouble();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public void writeDouble(double value)
	{
		try
		{
			output().writeDouble(value);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public String readString()
	{
		// A length of -1, written for null, gives null; the length counts UTF-8 bytes, not chars,
		// so "é" is stored as 2 followed by two bytes.
		int length = readInt();
		if (length < 0)
			return null;
		return new String(readBytes(length), StandardCharsets.UTF_8);
	}

	public void writeString(String value)
	{
		if (value == null)
		{
			writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		writeInt(bytes.length);
		writeBytes(bytes);
	}

	public String readUTF()
	{
		try
		{
			return input().readUTF();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public void writeUTF(String value)
	{
		try
		{
			// DataOutput format: a two-byte length, then modified UTF-8; a string whose encoding
			// exceeds 65535 bytes fails here with AppStreamException.
			output().writeUTF(value);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public byte[] readBytes(int length)
	{
		byte[] bytes = new byte[length];
		try
		{
			// readFully waits until all length bytes have arrived; an earlier end of data raises
			// EOFException, which is wrapped.
			input().readFully(bytes);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
		return bytes;
	}

	public void writeBytes(byte[] value)
	{
		try
		{
			output().write(value);
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	public Object readObject()
	{
		return AppStreamer.readValue(this);
	}

	public void writeObject(Object value)
	{
		AppStreamer.writeValue(this, value);
	}

	/**
	 * Pushes buffered output to the underlying stream.
	 */
	public void flush()
	{
		try
		{
			output().flush();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}

	/**
	 * Pushes buffered output and closes the underlying streams.
	 */
	public void close()
	{
		try
		{
			// The output is closed first, so its buffered bytes reach the underlying stream
			// through the flush in close.
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
		catch (IOException e)
		{
			throw failed(e);
		}
	}
}
