package com.hp.ifc.net.itp;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.net.tcp.AppEndPoint;
import com.hp.ifc.net.tcp.AppTcpConnection;
import com.hp.ifc.net.tcp.AppTcpThread;
import com.hp.ifc.net.tcp.AppTcpThreadPool;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppORB;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/* A call through a proxy and AppItpClient runs on the server's in-process implementation; results and exceptions come back */
class AppItpClientTest {

	/** The server's implementation: it records the connection each call came in on. */
	static class Dispatch implements IAppSrvDispatch {
		final Vector connections = new Vector();

		public Object invoke(String className, String methodName, Object[] args) {
			throw new UnsupportedOperationException();
		}

		public Object invokeStatic(String className, String methodName, Object[] args) {
			connections.addElement(((AppTcpThread) Thread.currentThread()).getTcpConnection());
			if (args.length == 0)
				throw new AppException("no arguments for " + className + "." + methodName);
			return className + "." + methodName + "(" + ((long[]) args[0]).length + ")";
		}
	}

	@Test
	void callsComeBackOverOnePooledConnection() throws Exception {
		Dispatch server = new Dispatch();
		AppEndPoint endPoint = new AppEndPoint(new ThreadGroup("test"), new AppItpRequestHandler(), 0, true, true);
		endPoint.start();
		new AppTcpThreadPool(1);
		AppORB.setImplementation(IAppSrvDispatch.class, server);
		AppORB.setDefaultServerAddress("127.0.0.1:" + endPoint.getPort());
		IAppSrvDispatch dispatch = (IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class);
		try {
			assertTrue(dispatch instanceof AppSrvDispatchProxy);
			assertEquals("Repo.load(3)", dispatch.invokeStatic("Repo", "load", new Object[] {new long[] {1, 2, 3}}));

			AppException thrown = assertThrows(AppException.class, () -> dispatch.invokeStatic("Repo", "load", new Object[0]));
			assertEquals("no arguments for Repo.load", thrown.getMessage());

			assertEquals("Repo.save(0)", dispatch.invokeStatic("Repo", "save", new Object[] {new long[0]}));
			assertEquals(3, server.connections.size());
			AppTcpConnection first = (AppTcpConnection) server.connections.firstElement();
			assertSame(first, server.connections.elementAt(1));
			assertSame(first, server.connections.elementAt(2));
		}
		finally {
			AppORB.disconnect(dispatch);
			AppORB.setDefaultServerURL(null);
			AppORB.setImplementation(IAppSrvDispatch.class, null);
			endPoint.stop();
		}
	}
}
