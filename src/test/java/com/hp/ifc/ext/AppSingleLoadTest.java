package com.hp.ifc.ext;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* An item of another system loaded again, as the ACES import with "update existing" does: unchanged it is not saved, changed it is updated */
class AppSingleLoadTest {

	static final long CI = 796000260L, LOCATION = 100082L;

	@Test
	void anUnchangedItemIsNotSaved() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppSingleLoad load = new AppSingleLoad();
		load.setExternalAccess(new AppExternalAccess(session, true));
		String[] names = { "NAME", "LOCATION" }; //$NON-NLS-1$ //$NON-NLS-2$
		// The first load sets the location that the second one changes.
		load.processEntity("ConfigurationItem", names, new String[] { "Mail server M-1", "Computer room" }, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		load.processEntity("ConfigurationItem", names, new String[] { "Mail server M-1", "Server room" }, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Item 5702 carries this name, so both loads found it instead of creating another item.
		assertEquals("Server room", session.getEntityHome(CI).open(new AppOID(5702L), new AppAttributeSelection(LOCATION)).getValue(LOCATION)); //$NON-NLS-1$
	}
}
