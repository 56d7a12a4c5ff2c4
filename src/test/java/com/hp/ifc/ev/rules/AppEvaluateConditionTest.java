/*
 * Evaluates rule conditions on stored service calls. is() builds one condition from an attribute
 * path, an operator code and values, all() joins conditions into a compound, and holds() opens the
 * call with the attributes the rule needs and evaluates it. Calls 5601 and 5602 come from stored
 * data, while dateOperators saves its own calls with chosen registration times.
 */
package com.hp.ifc.ev.rules;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.AppRuleConditionInfo;
import com.hp.ifc.rep.rules.IRuleExpression;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* Rule conditions on saved service calls: AND/OR/NOT compounds over references, texts, numbers along a path and dates */
class AppEvaluateConditionTest {

	/**
	 * Attribute ids of the call; CI_NAME is read through CI, and ORDERING through STATUS.
	 */
	static final long CALL = 563019801L, DESCRIPTION = 556335107L, REGISTERED = 100054L, STATUS = 662896684L, ORDERING = 100032L,
			CI = 100062L, CI_NAME = 100081L;

	static AppSession session;

	/**
	 * One admin session, shared by every test and helper.
	 */
	@BeforeAll
	static void logOn() throws Exception {
		session = InProcessSession.logOn("admin", "admin");
	}

	/**
	 * Values become null when none are given; the last argument, a compare-attribute path, is left
	 * null.
	 */
	static AppRuleConditionInfo is(long[] path, int operator, Object... values) {
		AppOID[] attribute = new AppOID[path.length];
		for (int i = 0; i < path.length; i++)
			attribute[i] = new AppOID(path[i]);
		return new AppRuleConditionInfo(attribute, operator, values.length == 0 ? null : values, null);
	}

	/**
	 * 1 is used as AND and 2 as OR, as the rule comment below spells out.
	 */
	static AppRuleConditionCompound all(int operator, IRuleExpression... expressions) {
		AppRuleConditionCompound compound = new AppRuleConditionCompound(operator, false, false);
		compound.setExpressions(expressions);
		return compound;
	}

	/** Opens the saved call with what the rule reads and evaluates the rule on it. */
	static boolean holds(long call, AppRuleConditionCompound rule) {
		IAppEntity item = session.getEntityHome(CALL).open(new AppOID(call), rule.getAttributeSelection());
		return AppEvaluateCondition.evaluate(rule, item, "test rule", true, false);
	}

	/**
	 * A single condition is wrapped in an AND compound of one.
	 */
	static boolean holds(long call, IRuleExpression condition) {
		return holds(call, all(1, condition));
	}

	@Test
	void aRuleOnSavedCalls() {
		// (CI = Printer P-12 AND description contains "blank") OR status ordering > 25
		AppRuleConditionCompound rule = all(2, all(1, is(new long[] { CI }, 0, new AppOID(5701L)), is(new long[] { DESCRIPTION }, 8, "blank")),
				is(new long[] { STATUS, ORDERING }, 2, "25"));
		assertTrue(holds(5601L, rule));
		assertFalse(holds(5602L, rule));
		// The negator turns the compound's true into false for the same call.
		rule.setNegator(true);
		assertFalse(holds(5601L, rule));
	}

	@Test
	void referencesTextsAndNumbers() {
		assertTrue(holds(5601L, is(new long[] { CI }, 1, new AppOID(5702L))));
		// Two values: the condition holds because 5701 matches, though 5702 does not.
		assertTrue(holds(5601L, is(new long[] { CI }, 0, new AppOID(5702L), new AppOID(5701L))));
		assertFalse(holds(5601L, is(new long[] { CI }, 11)));
		assertTrue(holds(5601L, is(new long[] { DESCRIPTION }, 25, "Printer P-12")));
		assertTrue(holds(5601L, is(new long[] { DESCRIPTION }, 9, "jams")));
		assertTrue(holds(5601L, is(new long[] { CI, CI_NAME }, 0, "Printer P-12")));
		assertTrue(holds(5601L, is(new long[] { STATUS, ORDERING }, 6, "10", "20")));
		assertFalse(holds(5601L, is(new long[] { STATUS, ORDERING }, 4, "21")));
		// compared with another attribute of the call: its description starts with the name of its CI
		AppRuleConditionInfo sameName = new AppRuleConditionInfo(new AppOID[] { new AppOID(DESCRIPTION) }, 25, null,
				new AppOID[] { new AppOID(CI), new AppOID(CI_NAME) });
		assertTrue(holds(5601L, sameName));
		assertFalse(holds(5602L, sameName));
	}

	@Test
	void aConditionEnteredWithoutCompareAttributeComparesWithItsValue() {
		// An empty compare path still gives a condition that compares with its value "blank".
		AppRuleConditionInfo entered = AppRuleConditionInfo.toRuleConditionInfo(is(new long[] { DESCRIPTION }, 8, "blank"), new AppOID[0]);
		assertTrue(entered.toString(session).endsWith("blank")); //$NON-NLS-1$
		assertTrue(holds(5601L, entered));
		assertFalse(holds(5602L, entered));
	}

	@Test
	void isEmptyAndIsNotEmptyAsTheConditionDialogMakesThemWithoutValue() {
		// call 6405 has no configuration item, so no name of it
		AppOID[] ciName = { new AppOID(CI), new AppOID(CI_NAME) };
		// No values and no compare path, as a dialog would build them; call 6405 has no CI, so the
		// name along the path is empty.
		AppRuleConditionInfo empty = AppRuleConditionInfo.toRuleConditionInfo(new AppConditionInfo(ciName, 11, null, null), null);
		AppRuleConditionInfo filled = AppRuleConditionInfo.toRuleConditionInfo(new AppConditionInfo(ciName, 12, null, null), null);
		assertTrue(holds(6405L, empty));
		assertFalse(holds(5601L, empty));
		assertTrue(holds(5601L, filled));
		assertFalse(holds(6405L, filled));
	}

	@Test
	void dateOperators() {
		AppCalendar now = AppTimeZone.getCurrentUTC();
		// Saves two calls, one registered now and one 10 days earlier.
		long today = saveCall(now.toDouble());
		AppCalendar tenDaysAgo = now.clone();
		tenDaysAgo.addDays(-10);
		long old = saveCall(tenDaysAgo.toDouble());
		long[] registered = { REGISTERED };

		assertTrue(holds(today, is(registered, 15)));
		assertFalse(holds(old, is(registered, 15)));
		assertFalse(holds(today, is(registered, 14)));
		assertTrue(holds(old, is(registered, 34, Double.valueOf(7))));
		assertFalse(holds(today, is(registered, 34, Double.valueOf(7))));
		assertTrue(holds(today, is(registered, 35, Double.valueOf(7))));
		assertTrue(holds(today, is(registered, 2, Double.valueOf(tenDaysAgo.toDouble()))));
		// the same day at another time is equal, not unequal
		AppCalendar sameDay = tenDaysAgo.getDate();
		// Worked example: at 09:30 the minutes are 570 < 720, so 23 hours are added and the time
		// is 23:00; at 15:00 (900), one minute is added and the time is 00:01. Either way the time
		// differs while the day stays the same.
		sameDay.addMinutes(tenDaysAgo.getHour() * 60 + tenDaysAgo.getMinute() < 720 ? 23 * 60 : 1);
		assertTrue(holds(old, is(registered, 0, Double.valueOf(sameDay.toDouble()))));
		assertFalse(holds(old, is(registered, 1, Double.valueOf(sameDay.toDouble()))));
		// The today call is on another day, so unequal holds.
		assertTrue(holds(today, is(registered, 1, Double.valueOf(sameDay.toDouble()))));
	}

	/**
	 * REGISTERED is set even though the selection opens only DESCRIPTION.
	 */
	private static long saveCall(double registered) {
		IAppEntity call = session.getEntityHome(CALL).openNew(new com.hp.ifc.util.marshal.AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, "Registered at " + registered);
		call.setValue(REGISTERED, Double.valueOf(registered));
		call.saveEdit();
		// The id is returned as a long, ready to be passed back to holds.
		return call.getID().longValue();
	}
}
