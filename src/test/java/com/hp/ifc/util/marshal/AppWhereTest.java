/*
 * Builds where clauses the way a home would and evaluates them with matches against attribute
 * values, including nested values. Criteria are given operator codes directly through op. One
 * where is sent through AppStreamer inside a query, and the copy is expected to give the same
 * results as the original.
 */
package com.hp.ifc.util.marshal;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;

import org.junit.jupiter.api.Test;

/* A where, as the home builds it, evaluated against the values of an item */
class AppWhereTest {

	private static final long NAME = 10L, COUNT = 11L, DUE = 12L, FOLDER = 13L, OWNER = 14L, PERSON = 15L;

	/**
	 * Owner is nested attribute values holding PERSON, so criteria can reach it through a path or
	 * a sub-where.
	 */
	private static AppAttributeValues item(String name, long count, AppCalendar due, long folder, long person) {
		AppAttributeValues owner = new AppAttributeValues();
		owner.setValue(PERSON, new AppOID(person));
		AppAttributeValues values = new AppAttributeValues();
		values.setValue(NAME, name);
		values.setValue(COUNT, Long.valueOf(count));
		values.setValue(DUE, due);
		values.setValue(FOLDER, new AppOID(folder));
		values.setValue(OWNER, owner);
		return values;
	}

	private static AppCriterium op(long attribute, int operator, Object value) {
		AppCriterium c = new AppCriterium(attribute, value);
		c.setCriteriumOperator(operator);
		return c;
	}

	@Test
	void operatorsDatesAndIds() {
		AppAttributeValues printer = item("Printer jam", 3, new AppCalendar(2024, 5, 10, 12, 0, 0), 100, 7);
		// A where made from an attribute and a string matches regardless of case: "printer JAM"
		// matches "Printer jam".
		assertTrue(new AppWhere(NAME, "printer JAM").matches(printer));
		assertTrue(one(op(NAME, 8, "*jam*")).matches(printer));
		assertFalse(one(op(NAME, 9, "*jam*")).matches(printer));
		assertTrue(one(op(NAME, 25, "Print*")).matches(printer));
		// A stored Long 3 is compared against an Integer 2 here.
		assertTrue(one(op(COUNT, 2, Integer.valueOf(2))).matches(printer));
		assertFalse(one(op(COUNT, 1, Long.valueOf(3))).matches(printer));
		// The same code with a null value fails on count (0, not null) and passes on due (null).
		assertFalse(one(op(COUNT, 11, null)).matches(item("x", 0, null, 1, 1)));
		assertTrue(one(op(DUE, 11, null)).matches(item("x", 0, null, 1, 1)));
		// dates are compared as OLE dates, a calendar against a Double range
		double may1 = new AppCalendar(2024, 5, 1, 0, 0, 0).toDouble();
		double may31 = new AppCalendar(2024, 5, 31, 0, 0, 0).toDouble();
		// A criterium with a path and two values is a range. Here 10 May lies between 1 May and 31
		// May.
		assertTrue(one(new AppCriterium(new AppOID[] { new AppOID(DUE) }, Double.valueOf(may1), Double.valueOf(may31))).matches(printer));
		assertFalse(one(op(DUE, 3, Double.valueOf(may1))).matches(printer));
		// ids: IN a list, and through the chain owner.person
		assertTrue(new AppWhere(FOLDER, new AppOID[] { new AppOID(99), new AppOID(100) }).matches(printer));
		assertFalse(new AppWhere(FOLDER, new AppOID[] { new AppOID(99) }).matches(printer));
		assertTrue(one(new AppCriterium(new AppOID[] { new AppOID(OWNER), new AppOID(PERSON) }, new AppOID(7))).matches(printer));
		AppWhere owned = new AppWhere();
		// A where stored under OWNER is evaluated against OWNER's nested values. Person 7 is not
		// 8, so it fails.
		owned.putValue(new AppOID(OWNER), new AppWhere(PERSON, new AppOID(8)));
		assertFalse(owned.matches(printer));
	}

	@Test
	void andBindsCloserThanOrAndSurvivesTheStream() {
		AppAttributeValues printer = item("Printer jam", 3, null, 100, 7);
		// name = 'none' AND count = 3 OR folder = 100  ->  (false AND true) OR true
		AppWhere where = new AppWhere(NAME, "none");
		where.putValue(1, new AppCriterium(COUNT, Long.valueOf(3)));
		where.putValue(2, new AppCriterium(FOLDER, new AppOID(100)));
		assertTrue(where.matches(printer));
		// count = 3 AND (name = 'none' OR folder = 101)
		AppWhere or = new AppWhere(NAME, "none");
		or.putValue(2, new AppCriterium(FOLDER, new AppOID(101)));
		AppWhere both = new AppWhere(COUNT, Long.valueOf(3));
		// The merged where stays one entry (size 2 afterwards) instead of adding its criteria
		// flat. That is why it acts as a bracket: count = 3 is true, but both sides of the OR are
		// false.
		both.merge(or);
		assertFalse(both.matches(printer));
		assertEquals(2, both.getSize());

		AppQuery query = new AppQuery();
		query.setSelectQuery(new AppOID(1), new AppAttributeSelection(NAME), where);
		AppMemoryStream stream = new AppMemoryStream();
		AppStreamer.writeValue(stream, query);
		AppQuery copy = (AppQuery) AppStreamer.readValue(new AppMemoryStream(stream.toByteArray()));
		assertEquals(AppQuery.SELECT, copy.getAction());
		assertEquals(3, copy.getWhere().getSize());
		assertTrue(copy.getWhere().matches(printer));
		// The first criterium now holds, and the AND branch makes it match even with folder 5.
		assertTrue(copy.getWhere().matches(item("none", 3, null, 5, 7)));
		// With count 4 the AND branch fails, and folder 5 is not 100, so there is no match.
		assertFalse(copy.getWhere().matches(item("none", 4, null, 5, 7)));
	}

	private static AppWhere one(AppCriterium c) {
		AppWhere where = new AppWhere();
		where.putValue(1, c);
		return where;
	}
}
