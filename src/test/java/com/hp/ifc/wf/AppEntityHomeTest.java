package com.hp.ifc.wf;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/* The server stand-in refuses a save over a newer one; a find of a user only returns the items of the folders of the user's role */
class AppEntityHomeTest {

	static final long CALL = AppWorkflowManagerTest.CALL, DESCRIPTION = AppWorkflowManagerTest.DESCRIPTION;

	@Test
	void aStaleSaveIsRefusedOnItsLockSequence() throws Exception {
		AppEntityHome home = AppWorkflowManagerTest.logOn("admin", "admin", null).getEntityHome(CALL);
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		IAppEntity call = home.openNew(selection);
		call.setValue(DESCRIPTION, "Monitor is dark");
		call.saveEdit();

		// Two separate opens of the same call, each editing the description independently.
		IAppEntity first = home.open(call.getID(), selection);
		IAppEntity second = home.open(call.getID(), selection);
		first.beginEdit();
		first.setValue(DESCRIPTION, "Monitor is dark, cable loose");
		first.saveEdit();
		second.beginEdit();
		second.setValue(DESCRIPTION, "Monitor is broken");
		AppException refused = assertThrows(AppException.class, second::saveEdit);
		assertEquals(18L, refused.getId());
		assertTrue(refused.getMessage().startsWith("The service call was changed or deleted by someone else"));
		assertEquals("Monitor is dark, cable loose", home.open(call.getID(), selection).getValueAsString(DESCRIPTION));
		// Deletes the call this test created.
		home.open(call.getID(), selection).destroy();
	}

	@Test
	void aFindReturnsTheItemsInTheFoldersOfTheRole() throws Exception {
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		// An empty where selects every call the session may see.
		List operator = Arrays.asList(AppWorkflowManagerTest.logOn("operator", "operator", null).getEntityHome(CALL)
				.find(selection, new AppWhere()).getIdList());
		List admin = Arrays.asList(AppWorkflowManagerTest.logOn("admin", "admin", null).getEntityHome(CALL)
				.find(selection, new AppWhere()).getIdList());
		// 5601 is in the help desk folder of the operator's role, 5602 in the second line folder
		assertTrue(operator.contains(new AppOID(5601L)));
		assertFalse(operator.contains(new AppOID(5602L)));
		assertTrue(admin.containsAll(Arrays.asList(new AppOID(5601L), new AppOID(5602L))));
	}
}
