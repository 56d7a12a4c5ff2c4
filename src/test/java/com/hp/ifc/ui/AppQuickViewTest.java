package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* The quick view text of a configuration item */
class AppQuickViewTest {

	@Test
	void theQuickViewOfNoItemIsEmpty() throws Exception {
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", AppQuickView.loadData(AppObjectModel.getEntityInfo(new AppOID(AppDataFormTest.CI)), null, null)); //$NON-NLS-1$
	}
}
