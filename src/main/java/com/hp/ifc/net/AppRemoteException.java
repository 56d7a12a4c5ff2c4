package com.hp.ifc.net;

/**
 * A remote call failed on the server side (an unknown class, or a failure
 * the server returned instead of a result).
 */
public class AppRemoteException extends RuntimeException
{
	static final long serialVersionUID = 3418552718303046281L;

	public AppRemoteException(Throwable cause)
	{
		super(cause == null ? null : cause.toString(), cause);
	}
}
