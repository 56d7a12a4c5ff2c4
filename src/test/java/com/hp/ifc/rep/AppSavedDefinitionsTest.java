package com.hp.ifc.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* A UI rule and a system view saved through a session are read back by their registries after the cache update, with the view of the data file */
class AppSavedDefinitionsTest {

	static final long CI = 796000260L, LOCATION = 100082L, VIEWS = 476381185L, UI_RULES = 281481206431748L, DATA_VIEW = 5931L;

	@Test
	void aSavedUIRuleAndViewAreLoadedAfterTheCacheUpdate() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppAbstractViewInfo view = (AppAbstractViewInfo) AppViews.create(AppViewTypeEnum.TABLE, AppObjectModel.getEntityInfo(CI), session.getRoleInfo());
		view.setName("Locations");
		view.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(LOCATION)) });
		// Saving writes to the server; the registries keep their copies until the version changes.
		AppViews.getSingleton().saveInfo(session, view);
		AppUIRuleInfo rule = new AppUIRuleInfo("Locate the item", new AppOID(CI), new AppRuleConditionCompound(), null, null, null, false, 1, 0);
		AppUIRules.saveRule(session, rule);

		// the console drops its registries on the new versions and reads them from the server
		AppCacheManager.setAsUnFresh(VIEWS);
		AppCacheManager.setAsUnFresh(UI_RULES);
		// After both versions change, the lookup reads from the server. So it returns a new
		// object, not the one saved.
		IAppViewInfo loaded = AppViews.getView(view.getID());
		assertNotSame(view, loaded);
		assertEquals("Locations", loaded.toString());
		assertEquals(new AppOID(LOCATION), ((AppAbstractViewInfo) loaded).getFields()[0].getID());
		// The reload keeps the data file's view alongside the saved one.
		assertEquals("Configuration items", AppViews.getView(new AppOID(DATA_VIEW)).toString());
		AppUIRuleInfo loadedRule = AppUIRules.getRule(rule.getID());
		assertNotSame(rule, loadedRule);
		assertEquals("Locate the item", loadedRule.getName());
		// The reloaded rule is listed for its entity and action 0.
		assertTrue(java.util.Arrays.asList(AppUIRules.getInfosForEntityAndAction(new AppOID(CI), 0, null, null)).contains(loadedRule));

		// a removed view and rule are gone after the next cache update too
		AppViews.getSingleton().removeInfo(session, loaded);
		AppUIRules.removeRule(session, loadedRule);
		AppCacheManager.setAsUnFresh(VIEWS);
		AppCacheManager.setAsUnFresh(UI_RULES);
		assertNull(AppViews.getView(view.getID()));
		assertNull(AppUIRules.getRule(rule.getID()));
	}
}
