/*
 * Checks how a smart link action builds its parameter string from the values of a service call.
 * Three parameter infos are built out of order, the link holds them, and the string is read for a
 * stored call that has values, for a new call that has only a description, and for no entity at
 * all. A session logged on once before the tests supplies the entity homes, and path turns ids
 * into attribute paths.
 */
package com.hp.ifc.rep.actions;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* Console actions on a saved service call: the URL of a smart link from the call's values */
class AppActionInfoTest {

	/**
	 * Ids of the call entity and its attributes; CALLER followed by PERSON_NAME is a two-step path
	 * through the caller to the name.
	 */
	static final long CALL = 563019801L, DESCRIPTION = 556335107L, CALLER = 100055L, PERSON_NAME = 100021L,
			CI = 100062L, CI_NAME = 100081L;

	static AppSession session;

	@BeforeAll
	static void logOn() throws Exception {
		session = InProcessSession.logOn("admin", "admin");
	}

	/**
	 * Maps each id to an AppOID at the same position, so path(CI, CI_NAME) goes from the call to
	 * the item and then to its name.
	 */
	static AppOID[] path(long... ids) {
		AppOID[] result = new AppOID[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = new AppOID(ids[i]);
		return result;
	}

	@Test
	void aSmartLinkTakesTheValuesOfTheCallInItsOrder() {
		// The first constructor argument gives the order, so the CI parameter (1) comes first in
		// the string, then the description (2), then the caller (3), whatever the order of the
		// array.
		AppSmartLinkParameterInfo[] parameters = {
				new AppSmartLinkParameterInfo(3, "&by=", path(CALLER, PERSON_NAME), "&for=%ACCOUNT%"),
				new AppSmartLinkParameterInfo(1, "http://intranet/ci?name=", path(CI, CI_NAME), null),
				new AppSmartLinkParameterInfo(2, "&text=", path(DESCRIPTION), "") };
		AppSmartLinkActionInfo link = new AppSmartLinkActionInfo(7001L, true, CALL, "Open the CI", 0L, parameters, true);
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(path(CI, CI_NAME));
		selection.putValue(CALLER); // the name of the caller is read from the person
		link.setParamEntity(session.getEntityHome(CALL).open(new AppOID(5601L), selection));
		// Spaces in the values are written as %20, and the trailing text %ACCOUNT% becomes the
		// account of the session, admin.
		assertEquals("http://intranet/ci?name=Printer%20P-12&text=Printer%20P-12%20prints%20blank%20pages&by=Oscar%20Operator&for=admin",
				link.getParameterString());

		// a call without CI and caller: only the texts of those parameters
		IAppEntity call = session.getEntityHome(CALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, "No CI yet");
		call.saveEdit();
		// The call has no CI and no caller, so those parameters give only their texts, with
		// nothing after them.
		assertEquals("http://intranet/ci?name=&text=No CI yet&by=&for=admin",
				AppSmartLinkActionInfo.getParameterString(parameters, session.getEntityHome(CALL).open(call.getID(), selection)));
		// With a null entity each parameter shows its path as a bracketed label, and %ACCOUNT%
		// stays as written.
		assertEquals("http://intranet/ci?name=[Configuration item.Name]&text=[Description]&by=[Caller.Name]&for=%ACCOUNT%",
				AppSmartLinkActionInfo.getParameterString(parameters, null));
	}
}
