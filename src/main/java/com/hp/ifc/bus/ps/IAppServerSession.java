package com.hp.ifc.bus.ps;

import com.hp.ifc.bus.common.AppLoginArguments;
import com.hp.ifc.bus.common.AppLoginResult;

/**
 * The session service of the application server: where a client finds a
 * server and logs on.
 */
public interface IAppServerSession
{
	/**
	 * Returns when the server can be reached; a failed connection throws.
	 */
	void ping();

	/**
	 * @param interactive true for a client with a user
	 * @return the servers a client may use, as "host[:port]"
	 */
	String[] getServers(boolean interactive);

	/**
	 * Checks the account and opens a session for it on the server.
	 */
	AppLoginResult login(AppLoginArguments arguments);

	/**
	 * @return true if the server wants the user to log on with account and
	 *         password (no single sign-on)
	 */
	boolean explicitLoginNeeded();
}
