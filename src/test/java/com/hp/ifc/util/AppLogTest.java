/*
 * Log entries pass through AppLog to AppLogWriter. The writer's error count is static across the
 * run, so the test measures an increase from a baseline. The file is then polled, because its text
 * can appear after flush returns.
 */
package com.hp.ifc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* The log hands entries to its AppLogWriter, which writes them to the log file and counts errors */
class AppLogTest {

	@Test
	void logFileGetsEntriesAndErrorsAreCounted(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("client.log");
		// This is a baseline, since other tests may already have logged errors.
		int errors = AppLogWriter.getErrorcount();
		AppLog.setLogFile(file.toString());
		AppLog.log("System", "Servername: sdserver");
		AppLog.log("Rules", new IllegalStateException("rule failed"));
		AppLog.error("writeSection failed");
		AppLog.flush();
		// The entry with an exception and the error() entry add one each (2), while the plain
		// System entry adds none.
		assertEquals(errors + 2, AppLogWriter.getErrorcount());

		String text = "";
		// The file is read up to 100 times at 20 ms intervals (about 2 s) until the last entry
		// appears.
		for (int i = 0; i < 100 && !text.contains("writeSection failed"); i++) {
			Thread.sleep(20);
			text = Files.readString(file);
		}
		assertTrue(text.contains("<System> Servername: sdserver"), text);
		assertTrue(text.contains("<Trace> Rules"), text);
		assertTrue(text.contains("java.lang.IllegalStateException: rule failed"), text);
		assertTrue(text.contains("<Trace> writeSection failed"), text);
	}
}
