/*
 * Two sessions, an admin's and an operator's, open the same service call, and the shared usage
 * registry tracks both through registration, updates and unregistration. Only the admin's entity
 * has a listener, which writes the counts into state. Each assertion on state therefore follows a
 * call made with the admin's entity.
 */
package com.hp.ifc.util;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/* The forms of two users on one service call show who views it, who changes it and that the other one saved it */
class AppEntityUsageManagerTest {

	static final long CALL = 563019801L, DESCRIPTION = 556335107L;
	static final AppOID ADMIN = new AppOID(5101L), OPERATOR = new AppOID(5102L), HELP_DESK_CALL = new AppOID(5601L);

	/**
	 * Written by the admin's listener as {viewing, editing, saved ? 1 : 0}. It is a field because
	 * the lambda cannot assign a local variable.
	 */
	long[] state;

	@Test
	void twoUsersOfOneCall() throws Exception {
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		// Two log-ons give two distinct entity objects for item 5601, so the registry sees two
		// users of one call.
		IAppEntity adminsCall = InProcessSession.logOn("admin", "admin").getEntityHome(CALL).open(HELP_DESK_CALL, selection);
		IAppEntity operatorsCall = InProcessSession.logOn("operator", "operator").getEntityHome(CALL).open(HELP_DESK_CALL, selection);

		AppEntityUsageManager.registerUsage(adminsCall, null, (viewing, editing, saved) -> state = new long[] { viewing, editing, saved ? 1 : 0 });
		// The listener is called during registration itself: the admin is the one viewer.
		assertArrayEquals(new long[] { 1, 0, 0 }, state);
		AppEntityUsageManager.registerUsage(operatorsCall, null, null);
		AppEntityUsageManager.updateUsage(operatorsCall, null, true, false);

		// With (true, false), the admin's entity yields only the operator and the operator's own
		// entity yields nobody. With (false, true), the admin's entity counts both users.
		assertEquals(Arrays.asList(OPERATOR), Arrays.asList(AppEntityUsageManager.getAllUsingUsers(adminsCall, true, false)));
		assertEquals(0, AppEntityUsageManager.getAllUsingUsers(operatorsCall, true, false).length);
		assertEquals(2, AppEntityUsageManager.getAllUsingUsers(adminsCall, false, true).length);
		AppEntityUsageManager.updateUsage(adminsCall, null, false, false);
		assertArrayEquals(new long[] { 1, 1, 0 }, state);

		// the operator saves: the admin's form learns it on its next update
		AppEntityUsageManager.updateUsage(operatorsCall, null, false, true);
		AppEntityUsageManager.updateUsage(adminsCall, null, false, false);
		// The operator's save clears its editing mark, so the counts are two viewers, none
		// editing, saved set.
		assertArrayEquals(new long[] { 2, 0, 1 }, state);

		AppEntityUsageManager.unregisterUsage(operatorsCall);
		AppEntityUsageManager.unregisterUsage(adminsCall);
		assertEquals(0, AppEntityUsageManager.getAllUsingUsers(adminsCall, false, true).length);
	}
}
