package com.hp.ifc.net;

import java.io.IOException;

/**
 * The connection to the server failed while sending or receiving.
 */
public class AppConnectIOException extends IOException
{
	static final long serialVersionUID = -1427336528730985615L;

	public AppConnectIOException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
