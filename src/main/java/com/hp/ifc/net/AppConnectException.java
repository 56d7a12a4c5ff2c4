package com.hp.ifc.net;

import com.hp.ifc.rep.AppException;

/**
 * The server cannot be reached, or no longer knows the login of the client.
 */
public class AppConnectException extends AppException
{
	static final long serialVersionUID = 6330263914508472201L;

	public AppConnectException(String message)
	{
		super(message);
	}
}
