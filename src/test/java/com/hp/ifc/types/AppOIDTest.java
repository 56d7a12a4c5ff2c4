package com.hp.ifc.types;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.util.AppOIDPool;

import org.junit.jupiter.api.Test;

/* AppOID compared with plain longs, with ids and null-safely; pooled ids are shared */
class AppOIDTest {

	@Test
	void equalsLongAndObject() {
		AppOID cacheID = AppOIDPool.getOID(104L);
		assertTrue(cacheID.equals(104L));
		assertTrue(cacheID.equals(104));
		assertTrue(cacheID.equals((Object) new AppOID("104")));
		assertSame(cacheID, AppOIDPool.getOID(104L));
		assertTrue(AppOID.equals(null, null));
		assertFalse(AppOID.equals(cacheID, null));
	}
}
