package com.hp.ifc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/* An entry not read within the delay is dropped and told to turn weak; a read entry stays */
class AppWeakReferencesTest {

	@Test
	void unreadEntryExpires() throws Exception {
		CountDownLatch turnedWeak = new CountDownLatch(1);
		AppWeakReferences refs = new AppWeakReferences(300, 50);
		try {
			// The cast makes the method reference an IAppCanTurnWeak; telling it to turn weak
			// counts down the latch.
			refs.setValue("idle", (IAppCanTurnWeak) turnedWeak::countDown);
			refs.setValue("used", "value");
			long end = System.currentTimeMillis() + 1000;
			// used is read every 20 ms for a full second, so it never goes unread; idle is never
			// read.
			while (System.currentTimeMillis() < end) {
				assertEquals("value", refs.getValue("used"));
				Thread.sleep(20);
			}
			assertTrue(turnedWeak.await(1, TimeUnit.SECONDS));
			assertNull(refs.getValue("idle"));
			// Only used remains.
			assertEquals(1, refs.getSize());
		}
		finally {
			refs.close();
		}
	}
}
