package com.hp.sd.eclipse.http;

import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppWindow;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.rscman.AppResourceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The console's embedded web server. The web application serves
 * /servicedesk/dataform, where sd_dataform posts the data form to open in
 * the running console (formName, formArguments). It listens on the local
 * port of the user setting Local.HttpPort (default 30303) and writes the port
 * in use to Local.HttpPort.Current while it runs, and the token a request
 * must carry (token) to Local.HttpPort.Token.
 */
public class WebappManager {

	private static final String CTX = "Webapp"; //$NON-NLS-1$

	private static final String HTTP_PORT = "Local.HttpPort"; //$NON-NLS-1$

	private static final String HTTP_PORT_CURRENT = "Local.HttpPort.Current"; //$NON-NLS-1$

	private static final String HTTP_PORT_TOKEN = "Local.HttpPort.Token"; //$NON-NLS-1$

	private static String token;

	private static final Hashtable servers = new Hashtable();

	/**
	 * Starts the web server of the web application.
	 * @param webapp the name of the web application
	 * @throws IOException when the port cannot be bound
	 */
	public static synchronized void start(String webapp) throws IOException {
		AppResourceManager userResources = AppUIManager.getUserResources();
		int port = userResources.getProperty(HTTP_PORT, 30303);
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/servicedesk/dataform", new DataFormHandler()); //$NON-NLS-1$
		server.start();
		servers.put(webapp, server);

		userResources.setProperty(HTTP_PORT_CURRENT, Integer.valueOf(server
				.getAddress().getPort()));
		token = new BigInteger(128, new SecureRandom()).toString(16);
		userResources.setProperty(HTTP_PORT_TOKEN, token);
		userResources.save();
		AppLog.log(CTX, webapp + " started on port " //$NON-NLS-1$
				+ server.getAddress().getPort());
	}

	/**
	 * Stops the web server of the web application.
	 * @param webapp the name of the web application
	 */
	public static synchronized void stop(String webapp) {
		HttpServer server = (HttpServer) servers.remove(webapp);
		if (server == null) {
			return;
		}
		server.stop(0);

		AppResourceManager userResources = AppUIManager.getUserResources();
		userResources.setProperty(HTTP_PORT_CURRENT, null);
		userResources.setProperty(HTTP_PORT_TOKEN, null);
		userResources.save();
		AppLog.log(CTX, webapp + " stopped"); //$NON-NLS-1$
	}

	/**
	 * Takes the data form request of sd_dataform: a form post of formName
	 * and formArguments (the criteria and options, each in quotes), with the
	 * token of the web server.
	 */
	private static class DataFormHandler implements HttpHandler {

		public void handle(HttpExchange exchange) throws IOException {
			try {
				if (!"POST".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
					exchange.sendResponseHeaders(405, -1);
					return;
				}
				Hashtable parameters = readParameters(exchange
						.getRequestBody());
				if (!token.equals(parameters.get("token"))) { //$NON-NLS-1$
					exchange.sendResponseHeaders(403, -1);
					return;
				}
				String formName = (String) parameters.get("formName"); //$NON-NLS-1$
				String formArguments = (String) parameters
						.get("formArguments"); //$NON-NLS-1$
				if (formName == null || formName.length() == 0) {
					exchange.sendResponseHeaders(400, -1);
					return;
				}
				AppLog.log(CTX, "Data form " + formName + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ (formArguments != null ? formArguments : "")); //$NON-NLS-1$
				openForm(formName, formArguments);
				exchange.sendResponseHeaders(200, -1);
			} finally {
				exchange.close();
			}
		}

		/**
		 * Opens and shows the form with its arguments in the running console, on the display thread;
		 * its parent is the console's active shell, or its first one while another
		 * program (the one that runs sd_dataform) has the focus.
		 */
		private void openForm(final String formName, final String formArguments) {
			final Display display = Display.getDefault();
			display.syncExec(new Runnable() {
				public void run() {
					Shell parent = display.getActiveShell();
					IAppWindow window = AppDataForm.openForm(parent != null ? parent : display.getShells()[0], formName, formArguments);
					if (window != null && !window.getVisible()) {
						window.show();
					}
				}
			});
		}

		private Hashtable readParameters(InputStream in) throws IOException {
			String body = new String(in.readAllBytes(), "ISO-8859-1"); //$NON-NLS-1$
			Hashtable parameters = new Hashtable();
			StringTokenizer pairs = new StringTokenizer(body, "&"); //$NON-NLS-1$
			while (pairs.hasMoreTokens()) {
				String pair = pairs.nextToken();
				int eq = pair.indexOf('=');
				if (eq > 0) {
					parameters.put(URLDecoder.decode(pair.substring(0, eq),
							"UTF-8"), //$NON-NLS-1$
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8")); //$NON-NLS-1$
				}
			}
			return parameters;
		}
	}
}
