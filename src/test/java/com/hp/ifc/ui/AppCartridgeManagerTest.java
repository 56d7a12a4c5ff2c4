package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.itsm.common.ui.UICadm;

import org.junit.jupiter.api.Test;

/* A cartridge class that cannot be loaded is left out; the others are still created */
class AppCartridgeManagerTest {

	@Test
	void aCartridgeThatCannotBeLoadedIsSkipped() {
		// A class that cannot be found and a class that is not a cartridge are both left out, and
		// only UICadm is created.
		IAppCartridge[] cartridges = AppCartridgeManager.loadCartridges(new String[] {
			"com.hp.itsm.common.ui.UIMissing", "java.lang.Object", "com.hp.itsm.common.ui.UICadm" });
		assertEquals(1, cartridges.length);
		assertInstanceOf(UICadm.class, cartridges[0]);
	}
}
