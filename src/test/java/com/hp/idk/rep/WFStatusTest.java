package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* Statuses (WFStatus, WFKernelCodeOrdered): a new status comes last in the ordering; a deleted status takes its required attributes along */
class WFStatusTest {

	static final long CALL_STATUS = 100041L, NAME = 281478465519712L, ORDERING = 100032L, WAITING = 6001L;
	static final long ATTRIBUTE_PER_STATUS = 231626L, STATUS_OF = 231631L;

	@Test
	void aNewStatusIsOrderedAfterTheOthers() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppEntityHome home = session.getEntityHome(CALL_STATUS);
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(ORDERING);
		IAppEntity solved = home.openNew(selection);
		assertTrue(solved instanceof WFStatus);
		assertEquals(40, solved.getValueAsInt(ORDERING), "10 after Closed (30)");
		solved.setValue(NAME, "Solved");
		solved.saveEdit();

		assertEquals(40, WFStatusHome.getOrdering(session, new AppOID(CALL_STATUS), solved.getID()));
		IAppEntitySet all = home.find(selection, new AppWhere());
		AppOID[] ids = all.getIdList();
		assertEquals("Solved", all.getAttributeValue(ids[ids.length - 1], NAME));
	}

	@Test
	void deletingAStatusDeletesTheAttributesRequiredInIt() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppEntityHome requirements = session.getEntityHome(ATTRIBUTE_PER_STATUS);
		AppWhere ofWaiting = new AppWhere(STATUS_OF, new AppOID(WAITING));
		assertEquals(1, requirements.count(ofWaiting));

		session.getEntityHome(CALL_STATUS).open(new AppOID(WAITING), new AppAttributeSelection(NAME)).destroy();
		assertEquals(0, session.getEntityHome(CALL_STATUS).count(new AppWhere(NAME, "Waiting")));
		assertEquals(0, requirements.count(ofWaiting));
	}
}
