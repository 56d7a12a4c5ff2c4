/*
 * Starts an ITP end point on a free port, points the ORB's default server at it and calls static
 * methods through an IAppSrvDispatch proxy. connection runs on the server's thread and returns the
 * identity hash of its TCP connection, so equal results from two calls show they used one
 * connection, even with a failed call between them. The finally block disconnects the proxy,
 * clears the server URL and stops the end point.
 */
package com.hp.ifc.net.itp;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.net.tcp.AppEndPoint;
import com.hp.ifc.net.tcp.AppTcpThread;
import com.hp.ifc.net.tcp.AppTcpThreadPool;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppORB;

import org.junit.jupiter.api.Test;

/* A call through a proxy and AppItpClient runs on the server's in-process dispatcher; results and exceptions come back */
public class AppItpClientTest {

	/** Called on the server: the connection the call came in on. */
	public static Integer connection() {
		// The cast only holds on the AppTcpThread that serves the call; identityHashCode tells
		// connection objects apart regardless of equals.
		return Integer.valueOf(System.identityHashCode(((AppTcpThread) Thread.currentThread()).getTcpConnection()));
	}

	@Test
	void callsComeBackOverOnePooledConnection() throws Exception {
		// The end point is given port 0 and its port is read back with getPort for the server
		// address.
		AppEndPoint endPoint = new AppEndPoint(new ThreadGroup("test"), new AppItpRequestHandler(), 0, true, true);
		endPoint.start();
		new AppTcpThreadPool(1);
		AppORB.setDefaultServerAddress("127.0.0.1:" + endPoint.getPort());
		IAppSrvDispatch dispatch = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
		try {
			assertTrue(dispatch instanceof AppSrvDispatchProxy);
			Object first = dispatch.invokeStatic(AppItpClientTest.class.getName(), "connection", new Object[0]);

			// A call of an unknown class comes back on the client as an AppException with the
			// class and method in its message.
			AppException thrown = assertThrows(AppException.class, () -> dispatch.invokeStatic("Repo", "load", new Object[0]));
			assertTrue(thrown.getMessage().startsWith("Cannot call Repo.load"));

			assertEquals(first, dispatch.invokeStatic(AppItpClientTest.class.getName(), "connection", new Object[0]));
		}
		finally {
			AppORB.disconnect(dispatch);
			AppORB.setDefaultServerURL(null);
			endPoint.stop();
		}
	}
}
