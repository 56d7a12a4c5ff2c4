package com.hp.ifc.ev.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.rep.rules.actions.AppRuleLimitedRangesInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

import org.junit.jupiter.api.Test;

/* A UI rule limits the configuration items a service call offers to the ones of the rule, and takes the limit back */
class AppExecuteLimitFieldValueTest {

	static final long CALL = 563019801L, CI = 100062L, CI_ENTITY = 796000260L, CI_NAME = 100081L;

	@Test
	void aRuleLimitsTheItemsOfAField() throws Exception {
		AppEvaluateConditionTest.logOn();
		AppEntityHome cis = AppEvaluateConditionTest.session.getEntityHome(CI_ENTITY);
		// Two new CIs form the allowed set; at least one other must exist, or the limit would
		// change nothing.
		AppOID[] allowed = { item(cis, "Laptop L-1"), item(cis, "Laptop L-2") };
		int all = cis.count(new AppWhere());
		assertTrue(all > 2);

		// the action as the server sends it with the rule
		AppMemoryStream out = new AppMemoryStream();
		AppStreamer.writeValue(out, new AppRuleLimitedRangesInfo(new AppOID(CI), allowed));
		// A round trip through the streamer, so the action is tested in the form the server
		// delivers.
		AppRuleLimitedRangesInfo action = (AppRuleLimitedRangesInfo) AppStreamer.readValue(new AppMemoryStream(out.toByteArray()));

		IAppEntity call = AppEvaluateConditionTest.session.getEntityHome(CALL).openNew(new AppAttributeSelection(CI));
		// The action works on the call set here, a new, unsaved one.
		action.setParamEntity(call);
		AppExecuteLimitFieldValue.execute(false, action, "laptops only");
		// Counted with the where the call's field builds, so the count shows the limit.
		assertEquals(2, cis.count(offered(call)));

		// Taking the limit back must offer every CI again.
		AppExecuteLimitFieldValue.undoExecute(action, "laptops only");
		assertEquals(all, cis.count(offered(call)));
	}

	/** The where of the items the field of the call offers. */
	private static AppWhere offered(IAppEntity call) {
		AppWhere where = new AppWhere();
		((AppEntity) call).getListWhere(new AppOID(CI), where);
		return where;
	}

	private static AppOID item(AppEntityHome cis, String name) {
		IAppEntity item = cis.openNew(new AppAttributeSelection(CI_NAME));
		item.setValue(CI_NAME, name);
		item.saveEdit();
		return item.getID();
	}
}
