package com.hp.ifc.util.marshal;

import com.hp.ifc.io.AppStreamException;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;

import java.io.IOException;

/**
 * Base of the containers that travel between client and server. A subclass
 * writes its content in marshal() and reads it back in unmarshal(); load and
 * save of IAppPersistable delegate to them, so AppStreamer recreates the
 * container by class name.
 */
public abstract class AppMarshal implements IAppPersistable, Cloneable
{
	protected AppMarshal()
	{
	}

	public abstract void marshal(IAppDataStream s) throws IOException;

	public abstract void unmarshal(IAppDataStream s) throws IOException, ClassNotFoundException;

	public void load(IAppDataStream s)
	{
		try
		{
			unmarshal(s);
		}
		catch (IOException e)
		{
			throw new AppStreamException("Cannot read " + getClass().getName() + ": " + e.getMessage(), e);
		}
		catch (ClassNotFoundException e)
		{
			throw new AppStreamException("Cannot read " + getClass().getName() + ": " + e.getMessage(), e);
		}
	}

	public void save(IAppDataStream s)
	{
		try
		{
			marshal(s);
		}
		catch (IOException e)
		{
			throw new AppStreamException("Cannot write " + getClass().getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Shallow copy; subclasses copy their own collections.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.getMessage());
		}
	}

	/**
	 * Reads one typed value (see AppStreamer.readValue).
	 */
	public static Object readValue(IAppDataStream s)
	{
		return AppStreamer.readValue(s);
	}

	/**
	 * Writes one typed value (see AppStreamer.writeValue).
	 */
	public static void writeValue(IAppDataStream s, Object value)
	{
		AppStreamer.writeValue(s, value);
	}
}
