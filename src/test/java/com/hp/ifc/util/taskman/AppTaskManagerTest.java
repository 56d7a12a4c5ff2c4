/*
 * Fetches a task manager by name and runs one task through it. A second, scheduled task is
 * cancelled before it is due, and the test then waits past its due time to show it never ran. The
 * stats text is expected to show no tasks still scheduled.
 */
package com.hp.ifc.util.taskman;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/* A named task manager runs a task in its thread pool; a cancelled scheduled task never runs */
class AppTaskManagerTest {

	@Test
	void runsAndCancelsTasks() throws Exception {
		AppTaskManager manager = AppTaskManager.getTaskManager("Test Task Manager");
		// Asking for the same name again returns the same instance.
		assertSame(manager, AppTaskManager.getTaskManager("Test Task Manager"));

		CountDownLatch ran = new CountDownLatch(1);
		manager.schedule(ran::countDown);
		assertTrue(ran.await(2, TimeUnit.SECONDS));

		CountDownLatch cancelled = new CountDownLatch(1);
		final long when = System.currentTimeMillis() + 300;
		// schedule returns an id, which cancel and remove take. The task is due 300 ms from now.
		int id = manager.schedule(new IAppScheduledTask() {
			public long getWhen() {
				return when;
			}

			public void run() {
				cancelled.countDown();
			}
		});
		manager.cancel(id);
		assertNull(manager.remove(id));
		// The 600 ms wait runs past the due time, so the latch stays at 1 only if the task never
		// ran.
		assertFalse(cancelled.await(600, TimeUnit.MILLISECONDS));
		assertTrue(manager.getStats().contains("Amount of currently scheduled tasks: 0"));
	}
}
