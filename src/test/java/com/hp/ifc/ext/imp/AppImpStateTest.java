/*
 * Feeds 105 errors and one warning into an AppImpState with a single listener and checks the kept
 * errors and the events the listener received. Only the newest 100 errors are kept, read oldest
 * first, each message sends one event, and processEventQue runs once per five events.
 */
package com.hp.ifc.ext.imp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/* The error ring buffer of the import state and the events its listeners get */
class AppImpStateTest {

	@Test
	void errorsWrapAroundOldestFirst() {
		List<Integer> codes = new ArrayList<>();
		int[] refreshes = { 0 };
		IAppImpStateListener listener = new IAppImpStateListener() {
			public void setState(AppImpState state) {
			}

			public void impStateEvent(AppImpStateEvent event) {
				codes.add(event.getCode());
			}

			public void processEventQue() {
				refreshes[0]++;
			}
		};
		AppImpState state = new AppImpState(listener);
		try {
			assertTrue(state.noErrorsIssued());
			for (int i = 1; i <= 105; i++) {
				state.addError("e" + i);
			}
			String[] all = state.getAllErrors();
			// 105 errors in 100 slots: the first five were overwritten, so e6 is the oldest.
			assertEquals(100, all.length);
			assertEquals("e6", all[0]);
			assertEquals("e105", all[99]);
			assertEquals("e105", state.getLastError());
			assertTrue(state.errorsIssued());
			state.addWarning("w1");

			assertEquals(106, codes.size());
			// The first event came from an error and the last from the warning, each with its own
			// code.
			assertEquals(Integer.valueOf(15), codes.get(0));
			assertEquals(Integer.valueOf(14), codes.get(105));
			// the screen is refreshed every 5th event
			assertEquals(21, refreshes[0]);
		} finally {
			// Removed in finally so the listener is dropped even when an assertion fails.
			state.removeListener(listener);
		}
	}
}
