/*
 * Tests the server's request metrics. The first test starts a response timer and an ITP endpoint,
 * asks AppServerMetrics to monitor them, makes two pings, and interrupts the timer so that it
 * reports at once. It then reads the report from the captured System.out. The second test
 * consolidates two request pools twice.
 */
package com.hp.ifc.net.tcp;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.bus.ps.IAppServerSession;
import com.hp.ifc.net.AppURL;
import com.hp.ifc.net.itp.AppItpRequestHandler;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.util.AppServerMetrics;
import com.hp.ifc.wf.InProcessSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/* The metrics monitor asks the server for its request metrics and receives the ITP calls the server's threads served; consolidating the threads' requests leaves each thread's own as they were */
class AppResponseTimerTest {

	@Test
	void theMonitorReceivesTheCallsServed() throws Exception {
		InProcessSession.logOn("admin", "admin");
		new AppTcpThreadPool(1);
		// The timer listens on 30926, which is the second port that showStatistics is given.
		Thread timer = AppTcpThreadPool.startResponseTimer(30926);
		AppEndPoint itp = new AppEndPoint(new ThreadGroup("itp"), new AppItpRequestHandler(), 30927, false, true);
		itp.start();

		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The report goes to System.out, so output is captured here and restored in finally even
		// when a step fails.
		System.setOut(new PrintStream(printed, true));
		try {
			new AppServerMetrics().showStatistics("127.0.0.1", 30929, 30926);
			Thread.sleep(1000); // the server connects back to the monitor
			IAppServerSession session = (IAppServerSession) AppORB.proxyOf(IAppServerSession.class, new AppURL("127.0.0.1", itp.getPort()));
			session.ping();
			session.ping();
			timer.interrupt(); // report now, not after the minute
			// Polls for up to 10 seconds, 100 tries of 100 ms, until the report's distribution
			// section appears.
			for (int i = 0; i < 100 && !printed.toString().contains("Distribution"); i++)
				Thread.sleep(100);
		}
		finally {
			System.setOut(console);
			itp.stop();
		}
		String report = printed.toString();
		// The two pings are counted together as "2*" under their interface and method.
		assertTrue(report.contains("2*com.hp.ifc.bus.ps.IAppServerSession.ping"), report);
		assertTrue(report.contains("Average thread load = "), report);
	}

	@Test
	void consolidatingAgainCountsEachCallOnce() {
		AppRequestPool first = new AppRequestPool(), second = new AppRequestPool();
		first.addRequest(call(5));
		second.addRequest(call(7));
		AppRequestPool.consolidate(new AppRequestPool[] {first, second});
		// If consolidating added into the pools, the second pass would count 4 requests and first
		// would hold 2.
		AppRequestPool all = AppRequestPool.consolidate(new AppRequestPool[] {first, second});
		assertEquals(1, first.getNumberOfRequests());
		assertEquals(2, all.getNumberOfRequests());
		// The average of the request times 5 and 7 is 6.0.
		assertEquals(6.0, all.getRequestMetrics()[0].getAverageResponseTime());
	}

	/**
	 * Builds a ping request entry with the given request time.
	 */
	private static AppRequestLogEntry call(long time) {
		AppRequestLogEntry entry = new AppRequestLogEntry("com.hp.ifc.bus.ps.IAppServerSession", "ping", null);
		entry.setRequestTime(time);
		return entry;
	}
}
