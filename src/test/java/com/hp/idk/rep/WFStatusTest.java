/*
 * Checks call statuses. A new WFStatus gets an ordering 10 past the last one. Destroying a status
 * also removes the rules that require attributes in it. A call cannot be saved in a status whose
 * required attribute is empty. Each test logs on as admin and changes stored data that later tests
 * may see.
 */
package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* Statuses (WFStatus, WFKernelCodeOrdered): a new status comes last in the ordering; a deleted status takes its required attributes along; an item is saved in a status only with the attributes it requires */
class WFStatusTest {

	/**
	 * WAITING is a stored status with one requirement rule; NAME and ORDERING are status
	 * attributes.
	 */
	static final long CALL_STATUS = 100041L, NAME = 281478465519712L, ORDERING = 100032L, WAITING = 6001L;
	/**
	 * A requirement rule links a status (STATUS_OF) to a call attribute it makes REQUIRED.
	 */
	static final long ATTRIBUTE_PER_STATUS = 231626L, STATUS_OF = 231631L, REQUIRED = 100105L;
	static final long CALL = 563019801L, STATUS = 662896684L, CALLER = 100055L, IN_PROGRESS = 5502L, CLOSED = 5503L;

	@Test
	void aNewStatusIsOrderedAfterTheOthers() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppEntityHome home = session.getEntityHome(CALL_STATUS);
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(ORDERING);
		IAppEntity solved = home.openNew(selection);
		assertTrue(solved instanceof WFStatus);
		// Worked example: the last stored status Closed has ordering 30, so a new one gets 30 + 10
		// = 40.
		assertEquals(40, solved.getValueAsInt(ORDERING), "10 after Closed (30)");
		solved.setValue(NAME, "Solved");
		solved.saveEdit();

		assertEquals(40, WFStatusHome.getOrdering(session, new AppOID(CALL_STATUS), solved.getID()));
		// An empty AppWhere finds all statuses; the last id is Solved, so the list follows the
		// ordering.
		IAppEntitySet all = home.find(selection, new AppWhere());
		AppOID[] ids = all.getIdList();
		assertEquals("Solved", all.getAttributeValue(ids[ids.length - 1], NAME));
	}

	@Test
	void deletingAStatusDeletesTheAttributesRequiredInIt() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppEntityHome requirements = session.getEntityHome(ATTRIBUTE_PER_STATUS);
		AppWhere ofWaiting = new AppWhere(STATUS_OF, new AppOID(WAITING));
		// The stored data holds one requirement rule for Waiting before the delete.
		assertEquals(1, requirements.count(ofWaiting));

		// destroy removes the status and, as checked below, its requirement rows.
		session.getEntityHome(CALL_STATUS).open(new AppOID(WAITING), new AppAttributeSelection(NAME)).destroy();
		assertEquals(0, session.getEntityHome(CALL_STATUS).count(new AppWhere(NAME, "Waiting")));
		assertEquals(0, requirements.count(ofWaiting));
	}

	@Test
	void anItemInAStatusIsSavedOnlyWithTheAttributesTheStatusRequires() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppEntityHome requirements = session.getEntityHome(ATTRIBUTE_PER_STATUS);
		AppAttributeSelection selection = new AppAttributeSelection(STATUS_OF);
		selection.putValue(REQUIRED);
		// The method reference calls openNew at once; the save of a rule naming neither status nor
		// attribute fails with id 1.
		assertEquals(1L, assertThrows(AppException.class, requirements.openNew(selection)::saveEdit).getId(), "a rule names both");
		IAppEntity rule = requirements.openNew(selection);
		rule.setValue(STATUS_OF, new AppOID(IN_PROGRESS));
		rule.setValue(REQUIRED, new AppOID(CALLER));
		rule.saveEdit();

		IAppEntity call = session.getEntityHome(CALL).open(new AppOID(6405L), new AppAttributeSelection(STATUS));
		call.beginEdit();
		call.setValue(STATUS, new AppOID(IN_PROGRESS));
		// Saving in In progress now fails until the caller is filled.
		assertEquals("Fill in Caller of the service call.", assertThrows(AppException.class, call::saveEdit).getMessage());
		// Switching to Closed in the same edit avoids the rule, so the save succeeds.
		call.setValue(STATUS, new AppOID(CLOSED));
		call.saveEdit();
	}
}
