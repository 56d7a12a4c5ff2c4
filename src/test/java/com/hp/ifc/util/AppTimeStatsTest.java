/*
 * Time statistics are recorded, marshalled the way a server sends them, and unmarshalled into a
 * client that has its own entry for the same name. The merged result is marshalled once more and
 * read field by field to check the count and the total.
 */
package com.hp.ifc.util;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;

import org.junit.jupiter.api.Test;

/* Client and server time statistics marshalled through a memory stream and merged */
class AppTimeStatsTest {

	@Test
	void marshalledStatisticsAreMerged() throws Exception {
		// TIMEDEBUG is a static flag shared by every test, so its old value is kept and restored
		// in finally.
		boolean timeDebug = AppCompilerDirectives.TIMEDEBUG;
		AppCompilerDirectives.TIMEDEBUG = true;
		try {
			AppTimeStats.clear();
			AppTimeStats.addTime("ITSMWF open", 100);
			AppTimeStats.addTime("ITSMWF open", 0, 50);
			AppMemoryStream server = new AppMemoryStream();
			AppTimeStats.marshal(server);

			// the client has its own measure of the same transaction
			AppTimeStats.addTime("ITSMWF open", 30);
			AppTimeStats.unmarshal(new AppMemoryStream(server.toByteArray()));

			AppMemoryStream merged = new AppMemoryStream();
			AppTimeStats.marshal(merged);
			AppMemoryStream in = new AppMemoryStream(merged.toByteArray());
			assertEquals(1, in.readInt());
			assertEquals("ITSMWF open", in.readUTF());
			long value = in.readLong();
			// The upper 32 bits hold the count of entries: two from the server and one from the
			// client, making 3.
			assertEquals(3, value >>> 32);
			// The lower 32 bits hold the total: 100 + 50 + 30 = 180.
			assertEquals(180, value & 0xFFFFFFFFL);
		}
		finally {
			AppCompilerDirectives.TIMEDEBUG = timeDebug;
		}
	}
}
