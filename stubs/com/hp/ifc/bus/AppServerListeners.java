/*
 * Stands in for the part of the Service Desk application server, which is not part of this
 * source, that starts the server-side handlers of this source besides ITP: the inbound
 * mail listener (AppSmtpRequestHandler) and the request metrics for the monitor
 * com.hp.ifc.util.AppServerMetrics (AppResponseTimer).
 */
package com.hp.ifc.bus;

import com.hp.ifc.net.smtp.AppSmtpRequestHandler;
import com.hp.ifc.net.tcp.AppEndPoint;
import com.hp.ifc.net.tcp.AppTcpThreadPool;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.util.AppLog;

import java.io.IOException;

/**
 * The ports are server settings: SMTP/port (default 25) and metrics/port
 * (default 6001, the monitor's default); 0 starts nothing.
 */
public final class AppServerListeners
{
	private AppServerListeners()
	{
	}

	/**
	 * Listens for inbound mail; a port in use is logged.
	 *
	 * @return the listener, or null
	 */
	public static AppEndPoint startSmtp()
	{
		AppSmtpRequestHandler handler = new AppSmtpRequestHandler();
		int port = AppSettings.getServerSettings().getSubGroup(handler.getProtocol()).getPropertyAsInt("port", handler.getDefaultPort()); //$NON-NLS-1$
		if (port <= 0)
			return null;
		try
		{
			AppEndPoint endPoint = new AppEndPoint(new ThreadGroup("ServiceDesk Mail"), handler, port, true, true); //$NON-NLS-1$
			endPoint.start();
			System.out.println("Inbound mail (SMTP) on port " + endPoint.getPort()); //$NON-NLS-1$
			return endPoint;
		}
		catch (IOException e)
		{
			AppLog.log("SMTP", "No inbound mail: port " + port + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			System.out.println("No inbound mail: port " + port + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/**
	 * Sends the request metrics of the worker threads to the monitors that
	 * ask for them on the metrics port.
	 */
	public static void startMetrics()
	{
		int port = AppSettings.getServerSettings().getSubGroup("metrics").getPropertyAsInt("port", 6001); //$NON-NLS-1$ //$NON-NLS-2$
		if (port <= 0)
			return;
		AppTcpThreadPool.startResponseTimer(port);
		System.out.println("Request metrics on port " + port); //$NON-NLS-1$
	}
}
