package com.hp.ifc.net.mq;

/**
 * A metrics monitor (util.AppServerMetrics) asked one server for the request
 * metrics: every server of the installation connects to the monitor on the
 * host and port it names.
 */
public class AppServerMetricsEvent implements IAppMessage
{
	private final String host;
	private final int port;

	/**
	 * @param host the host of the monitor
	 * @param port the port the monitor listens on
	 */
	public AppServerMetricsEvent(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * Returns the host of the monitor that receives the metrics.
	 */
	public String getServerMetrics()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}
}
