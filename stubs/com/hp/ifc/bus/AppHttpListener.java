/*
 * Stands in for the HTTP listener of the Service Desk application server, which is not part of
 * this source: it serves the HTTP event post (com.hp.ifc.ev.AppHttpEvPost) on the port of the
 * server setting http/port.
 */
package com.hp.ifc.bus;

import com.hp.ifc.ev.AppHttpEvPost;
import com.hp.ifc.net.http.IAppHttpServlet;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.util.AppLog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/**
 * A POST to /servicedesk/evpost hands its body to the event post; the answer
 * is its text (200), or the message of the error the post raised (500).
 */
public final class AppHttpListener
{
	/** The path of the event post. */
	public static final String EVENT_POST = "/servicedesk/evpost"; //$NON-NLS-1$

	private static int requests;

	private AppHttpListener()
	{
	}

	/**
	 * Starts the listener on the port of the server setting http/port; a
	 * port in use is logged.
	 *
	 * @return the port, or 0 when nothing listens
	 */
	public static int start()
	{
		int port = AppSettings.getServerSettings().getSubGroup("http").getPropertyAsInt("port", 0); //$NON-NLS-1$ //$NON-NLS-2$
		if (port <= 0)
			return 0;
		HttpServer server;
		try
		{
			server = HttpServer.create(new InetSocketAddress(port), 0);
		}
		catch (IOException e)
		{
			AppLog.log("Server", "No HTTP event post: port " + port + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			System.out.println("No HTTP event post: port " + port + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return 0;
		}
		final IAppHttpServlet eventPost = new AppHttpEvPost();
		server.createContext(EVENT_POST, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				int status = 200;
				String answer;
				if (!exchange.getRequestMethod().equalsIgnoreCase("POST")) //$NON-NLS-1$
				{
					status = 405;
					answer = "POST the tag=value lines of the event"; //$NON-NLS-1$
				}
				else
				{
					InputStream in = exchange.getRequestBody();
					try
					{
						answer = eventPost.serve(String.valueOf(nextRequest()), in);
					}
					catch (RuntimeException e)
					{
						AppLog.log("HttpEvPost", e); //$NON-NLS-1$
						status = 500;
						answer = e.getMessage() == null ? e.toString() : e.getMessage();
					}
					in.close();
				}
				byte[] body = (answer == null ? "" : answer).getBytes("UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		AppLog.log("Server", "HTTP event post on port " + port + EVENT_POST); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("HTTP event post on port " + port + EVENT_POST); //$NON-NLS-1$
		return port;
	}

	private static synchronized int nextRequest()
	{
		return ++requests;
	}
}
