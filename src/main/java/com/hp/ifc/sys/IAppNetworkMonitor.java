package com.hp.ifc.sys;

/**
 * Collects network statistics of the server calls.
 */
public interface IAppNetworkMonitor
{
	/**
	 * Counts one request sent to the server.
	 */
	void incRoundtrips();

	/**
	 * @param bytes           the size of the reply after unpacking
	 * @param compressedBytes the size received
	 */
	void addBytesReceived(int bytes, int compressedBytes);
}
