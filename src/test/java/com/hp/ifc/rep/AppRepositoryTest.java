/*
 * Tests how AppRepository.refresh caches what a loader method returns, keyed to the server version
 * of an entity. A counter in the loader shows each time the cache misses. The trace runs: a stale
 * mark raises the version by one, a newer server version replaces it, and purging the cache forces
 * a load.
 */
package com.hp.ifc.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;

import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/* Repository parts come from the cache while their server version is current */
class AppRepositoryTest {

	private static final long ENTITY = 81687L;

	static int calls;

	/**
	 * Called by reflection through its class and method name; each call bumps calls, and the
	 * number is part of the returned text.
	 */
	public static AppHashTable loadTemplates(Object account) {
		calls++;
		AppHashTable templates = new AppHashTable();
		templates.put(new AppOID(1), "template of " + account + " #" + calls);
		return templates;
	}

	private static Object refresh(Object account) {
		return AppRepository.refresh(ENTITY, "templates.rep", AppRepositoryTest.class.getName(), "loadTemplates", new Object[] {account});
	}

	@Test
	void cachedCopyIsUsedWhileItsVersionIsCurrent(@TempDir Path dir) {
		// Points the user settings into the temp directory before the cache is used.
		AppSettings.setUserSettingsFile(dir.resolve("user_settings.xml").toString());
		Hashtable versions = new Hashtable();
		versions.put(new AppOID(ENTITY), Integer.valueOf(3));
		AppCacheManager.setServerVersionsImmediate(versions);
		Vector updates = new Vector();
		AppCacheManager.addListener((id, version) -> updates.addElement(id + "=" + version));
		calls = 0;

		Object first = refresh("alice");
		assertEquals(first, refresh("alice"));
		// The second refresh with the same argument comes from the cache, so the loader ran once.
		assertEquals(1, calls);
		refresh("bob");
		assertEquals(2, calls);
		assertTrue(updates.isEmpty());

		// a save of this client makes the copy stale
		AppCacheManager.setAsUnFresh(ENTITY);
		assertEquals(Integer.valueOf(4), AppCacheManager.getServerVersion(ENTITY));
		assertEquals(ENTITY + "=4", updates.lastElement());
		// Version 3 is raised to 4 and the listener is told. The next load is the third call,
		// since "bob" was the second.
		assertEquals("template of alice #3", ((AppHashTable) refresh("alice")).get(new AppOID(1)));

		// the server reports a newer version at the next login
		versions.put(new AppOID(ENTITY), Integer.valueOf(9));
		AppCacheManager.setServerVersionsImmediate(versions);
		assertEquals(ENTITY + "=9", updates.lastElement());
		refresh("alice");
		// Version 9 makes the cached copy stale again, so this refresh is the fourth load.
		assertEquals(4, calls);

		AppCacheManager.purgeCache();
		refresh("alice");
		assertEquals(5, calls);
		// A loader class that cannot be found ends in an AppException.
		assertThrows(AppException.class, () -> AppRepository.refresh(ENTITY, "x.rep", "no.such.Server", "load", null));
	}
}
