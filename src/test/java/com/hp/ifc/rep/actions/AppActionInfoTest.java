package com.hp.ifc.rep.actions;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* Console actions on a saved service call: the URL of a smart link from the call's values, the items of an overview from its where */
class AppActionInfoTest {

	static final long CALL = 563019801L, WORK_ORDER = 556859410L, DESCRIPTION = 556335107L, CALLER = 100055L, PERSON_NAME = 100021L,
			CI = 100062L, CI_NAME = 100081L, SERVICE_CALL = 101301L;

	static AppSession session;

	@BeforeAll
	static void logOn() throws Exception {
		session = InProcessSession.logOn("admin", "admin");
	}

	static AppOID[] path(long... ids) {
		AppOID[] result = new AppOID[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = new AppOID(ids[i]);
		return result;
	}

	@Test
	void aSmartLinkTakesTheValuesOfTheCallInItsOrder() {
		AppSmartLinkParameterInfo[] parameters = {
				new AppSmartLinkParameterInfo(3, "&by=", path(CALLER, PERSON_NAME), "&for=%ACCOUNT%"),
				new AppSmartLinkParameterInfo(1, "http://intranet/ci?name=", path(CI, CI_NAME), null),
				new AppSmartLinkParameterInfo(2, "&text=", path(DESCRIPTION), "") };
		AppSmartLinkActionInfo link = new AppSmartLinkActionInfo(7001L, true, CALL, "Open the CI", 0L, parameters, true);
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(path(CI, CI_NAME));
		selection.putValue(CALLER); // the name of the caller is read from the person
		link.setParamEntity(session.getEntityHome(CALL).open(new AppOID(5601L), selection));
		assertEquals("http://intranet/ci?name=Printer%20P-12&text=Printer%20P-12%20prints%20blank%20pages&by=Oscar%20Operator&for=admin",
				link.getParameterString());

		// a call without CI and caller: only the texts of those parameters
		IAppEntity call = session.getEntityHome(CALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, "No CI yet");
		call.saveEdit();
		assertEquals("http://intranet/ci?name=&text=No CI yet&by=&for=admin",
				AppSmartLinkActionInfo.getParameterString(parameters, session.getEntityHome(CALL).open(call.getID(), selection)));
		assertEquals("http://intranet/ci?name=[Configuration item.Name]&text=[Description]&by=[Caller.Name]&for=%ACCOUNT%",
				AppSmartLinkActionInfo.getParameterString(parameters, null));
	}

	@Test
	void anOverviewShowsTheWorkOrdersOfCallsAboutTheSameCI() {
		AppEntityHome workOrders = session.getEntityHome(WORK_ORDER);
		AppOID[] made = new AppOID[2], calls = new AppOID[2];
		for (int i = 0; i < 2; i++) {
			// a call on the CI of call 5601, and one on that of 5602
			AppAttributeSelection callSelection = new AppAttributeSelection(DESCRIPTION);
			callSelection.putValue(CI);
			IAppEntity call = session.getEntityHome(CALL).openNew(callSelection);
			call.setValue(DESCRIPTION, "Check the CI " + (5701 + i));
			call.setValue(CI, new AppOID(5701L + i));
			call.saveEdit();
			calls[i] = call.getID();
			IAppEntity workOrder = workOrders.openNew(new AppAttributeSelection(DESCRIPTION));
			workOrder.setValue(DESCRIPTION, "Check the CI of call " + calls[i]);
			workOrder.setValue(SERVICE_CALL, calls[i]);
			workOrder.saveEdit();
			made[i] = workOrder.getID();
		}
		AppOverviewActionInfo overview = new AppOverviewActionInfo(7002L, true, CALL, "Work orders on the CI", 0L, true,
				new AppOverviewConditionInfo[] { new AppOverviewConditionInfo(path(CI), 0, path(SERVICE_CALL, CI)) });
		// the call is open without its CI: the where opens it again to read the CI
		overview.setParamEntity(session.getEntityHome(CALL).open(calls[0], new AppAttributeSelection(DESCRIPTION)));
		List found = Arrays.asList(workOrders.find(new AppAttributeSelection(DESCRIPTION), overview.getWhere()).getIdList());
		assertTrue(found.contains(made[0]));
		assertFalse(found.contains(made[1]));
	}
}
