/*
 * Builds rule data updates the way the server streams them and runs them with AppExecuteDataUpdate
 * on service calls saved in the in-process session of AppEvaluateConditionTest.
 * getAttributeSelection is called first, so the call is opened with every attribute the updates
 * read or write, including those reached through its CI reference; execute then stores the new
 * values, which are checked on fresh openings. In the first test a second opening of the same call
 * saves an edit before execute runs. The third test saves database rules with AppDBRules, creates
 * CIs and reads which rule values the server applied, removing both rules in a finally block.
 */
package com.hp.ifc.ev.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;

import org.junit.jupiter.api.Test;

/* A rule's data update on a saved service call: a value from another attribute, a cleared value, a value of its CI, and a new try after someone else saved the call meanwhile; the server runs the database rules of a new item */
public class AppExecuteDataUpdateTest {

	/**
	 * An update's path lists attribute IDs from the call outward, so { CI, CI_LOCATION } reaches
	 * the location of the call's CI.
	 */
	static final long CALL = 563019801L, DESCRIPTION = 556335107L, CALLER = 100055L, CI = 100062L, CI_ENTITY = 796000260L,
			CI_NAME = 100081L, CI_LOCATION = 100082L;

	@Test
	void aRuleUpdatesASavedCall() throws Exception {
		AppEvaluateConditionTest.logOn();
		AppEntityHome cis = AppEvaluateConditionTest.session.getEntityHome(CI_ENTITY);
		// The CI is saved before the call so its ID exists when the call's CI reference is set.
		IAppEntity plotter = cis.openNew(new AppAttributeSelection(CI_NAME));
		plotter.setValue(CI_NAME, "Plotter X-1");
		plotter.setValue(CI_LOCATION, "Floor 5");
		plotter.saveEdit();
		AppEntityHome calls = AppEvaluateConditionTest.session.getEntityHome(CALL);
		IAppEntity saved = calls.openNew(new AppAttributeSelection(DESCRIPTION));
		saved.setValue(DESCRIPTION, "Plotter smears");
		saved.setValue(CALLER, new AppOID(5401L));
		saved.setValue(CI, plotter.getID());
		saved.saveEdit();

		AppRuleDataUpdatesInfo rule = new AppRuleDataUpdatesInfo();
		// DESCRIPTION takes the CI's name through the path oids(CI, CI_NAME), CALLER takes a
		// function value, and the CI's location gets the literal Floor 6.
		rule.setUpdateDataInfos(new AppRuleUpdateDataInfo[] {
				update(new long[] { DESCRIPTION }, new AppValueContainer(null, oids(CI, CI_NAME), null, false)),
				update(new long[] { CALLER }, new AppValueContainer(null, null, new AppValueContainer.FunctionInfo(21, null), false)),
				update(new long[] { CI, CI_LOCATION }, new AppValueContainer("Floor 6", null, null, false)) });
		// The selection is derived from the rule rather than listed by hand, so the opened call
		// holds the targets and also CI_NAME, which the first update reads through CI.
		AppAttributeSelection selection = AppExecuteDataUpdate.getAttributeSelection(new AppAttributeSelection(), rule, new AppOID(CALL));
		IAppEntity call = calls.open(saved.getID(), selection);

		// This opening saves a change after call was opened, so call is stale when execute runs;
		// the final description shows the rule's value replaced this edit.
		IAppEntity other = calls.open(saved.getID(), selection);
		other.beginEdit();
		other.setValue(DESCRIPTION, "Plotter smears ink");
		other.saveEdit();

		// Nothing is saved on call here; the checks below read the values back from new openings.
		AppExecuteDataUpdate.execute(false, call, rule, 0L, 0L, "plotter rule", true);

		IAppEntity stored = calls.open(saved.getID(), selection);
		// The description now holds the CI's name rather than either typed text.
		assertEquals("Plotter X-1", stored.getValue(DESCRIPTION));
		assertNull(stored.getValue(CALLER));
		// The location update lands on the CI entity itself, so it is read back through the CI
		// home.
		assertEquals("Floor 6", cis.open(plotter.getID(), new AppAttributeSelection(CI_LOCATION)).getValue(CI_LOCATION));
	}

	@Test
	void aRuleStillUpdatesACallWithoutCi() throws Exception {
		AppEvaluateConditionTest.logOn();
		AppEntityHome calls = AppEvaluateConditionTest.session.getEntityHome(CALL);
		IAppEntity saved = calls.openNew(new AppAttributeSelection(DESCRIPTION));
		saved.setValue(DESCRIPTION, "Printer jams");
		saved.setValue(CALLER, new AppOID(5401L));
		saved.saveEdit();

		AppRuleDataUpdatesInfo rule = new AppRuleDataUpdatesInfo();
		// The call has no CI, so the path { CI, CI_LOCATION } leads nowhere; only the description
		// update is checked.
		rule.setUpdateDataInfos(new AppRuleUpdateDataInfo[] {
				update(new long[] { DESCRIPTION }, new AppValueContainer("Checked", null, null, false)),
				update(new long[] { CI, CI_LOCATION }, new AppValueContainer("Floor 6", null, null, false)) });
		AppAttributeSelection selection = AppExecuteDataUpdate.getAttributeSelection(new AppAttributeSelection(), rule, new AppOID(CALL));
		AppExecuteDataUpdate.execute(false, calls.open(saved.getID(), selection), rule, 0L, 0L, "check rule", true);

		assertEquals("Checked", calls.open(saved.getID(), selection).getValue(DESCRIPTION));
	}

	@Test
	void theServerRunsTheDatabaseRulesOfANewItem() throws Exception {
		AppEvaluateConditionTest.logOn();
		// Both rules share the Lab condition; the second is disabled before any CI is created.
		AppDBRuleInfo model = rule("Auto model", 797704216L, "Auto-model"); //$NON-NLS-1$ //$NON-NLS-2$
		AppDBRuleInfo brand = rule("Blocked brand", 797704214L, "Blocked"); //$NON-NLS-1$ //$NON-NLS-2$
		brand.setEnabled(false);
		// Saved again so the disabled flag is stored where the server evaluates the rules.
		AppDBRules.saveRule(AppEvaluateConditionTest.session, brand);
		try {
			IAppEntity lab = newCi("Lab"), office = newCi("Office"); //$NON-NLS-1$ //$NON-NLS-2$
			AppAttributeSelection read = new AppAttributeSelection(797704216L);
			read.putValue(797704214L);
			AppEntityHome cis = AppEvaluateConditionTest.session.getEntityHome(CI_ENTITY);
			// The Lab item got the enabled rule's text.
			assertEquals("Auto-model", cis.open(lab.getID(), read).getValue(797704216L)); //$NON-NLS-1$
			// The disabled rule set nothing, although its condition also holds.
			assertNull(cis.open(lab.getID(), read).getValue(797704214L));
			// The Office item fails the location condition, so neither rule applies.
			assertNull(cis.open(office.getID(), read).getValue(797704216L));
		} finally {
			AppDBRules.removeRule(AppEvaluateConditionTest.session, model);
			AppDBRules.removeRule(AppEvaluateConditionTest.session, brand);
		}
	}

	/** A rule on new CIs at the Lab that sets the attribute to the text, saved. */
	private static AppDBRuleInfo rule(String name, long attribute, String text) {
		AppDBRuleInfo rule = new AppDBRuleInfo();
		rule.setName(name);
		rule.setEntityID(new AppOID(CI_ENTITY));
		// The rule has one data update action and an empty array of action references.
		rule.addEventType(0);
		rule.setExpression(AppEvaluateConditionTest.all(1, AppEvaluateConditionTest.is(new long[] { CI_LOCATION }, 0, "Lab"))); //$NON-NLS-1$
		AppRuleDataUpdatesInfo update = new AppRuleDataUpdatesInfo();
		update.setUpdateDataInfos(new AppRuleUpdateDataInfo[] { update(new long[] { attribute }, new AppValueContainer(text, null, null, false)) });
		rule.setActions(new IAppActionInfo[] { update });
		rule.setActionRefs(new AppRuleActionRefInfo[0]);
		// The rule is saved here and returned so the caller can remove it.
		AppDBRules.saveRule(AppEvaluateConditionTest.session, rule);
		return rule;
	}

	/**
	 * Saves a new CI named after its location, so the database rules run when it is created.
	 */
	private static IAppEntity newCi(String location) {
		IAppEntity ci = AppEvaluateConditionTest.session.getEntityHome(CI_ENTITY).openNew(new AppAttributeSelection(CI_NAME));
		ci.setValue(CI_NAME, "Scope at " + location); //$NON-NLS-1$
		ci.setValue(CI_LOCATION, location);
		ci.saveEdit();
		return ci;
	}

	/**
	 * Wraps each ID in an AppOID in the same order; no IDs give an empty array.
	 */
	static AppOID[] oids(long... ids) {
		AppOID[] result = new AppOID[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = new AppOID(ids[i]);
		return result;
	}

	/** An update of a rule as the server sends it. */
	public static AppRuleUpdateDataInfo update(long[] attribute, AppValueContainer value) {
		// Writes the fields in the order AppRuleUpdateDataInfo.load reads them, then loads a new
		// info from those bytes, so the info is built through the same path as one received from
		// the server.
		AppMemoryStream out = new AppMemoryStream();
		// The first OID is the last attribute of the path, e.g. CI_LOCATION for { CI, CI_LOCATION
		// }.
		AppStreamer.writeOID(out, new AppOID(attribute[attribute.length - 1]));
		out.writeInt(1);
		AppStreamer.writeValue(out, oids(attribute));
		AppStreamer.writeValue(out, value);
		// Two null OIDs, two zero longs and a zero int fill the fields load reads after the value.
		AppStreamer.writeOID(out, null);
		AppStreamer.writeOID(out, null);
		out.writeLong(0L);
		out.writeLong(0L);
		out.writeInt(0);
		AppRuleUpdateDataInfo info = new AppRuleUpdateDataInfo();
		// A new stream over the written bytes makes load start at the first field.
		info.load(new AppMemoryStream(out.toByteArray()));
		return info;
	}
}
