package com.hp.ifc.io;

/**
 * Unchecked failure of an AppDataStream: the underlying stream broke or a
 * value could not be (de)serialized.
 */
public class AppStreamException extends RuntimeException
{
	public AppStreamException(String message)
	{
		super(message);
	}

	public AppStreamException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
