/*
 * Calls each evaluator's shared INSTANCE directly with a row value, an operand and null as the
 * third argument, and checks the results kind by kind. The cases show four things. Contains
 * matches only strings. Numbers of different classes compare by numeric value. Dates and booleans
 * are ordered. And a null on either side gives fixed answers instead of an error.
 */
package com.hp.ifc.ui.util.expression;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/* The advanced find's operators on the values a row can hold: strings, numbers of any class, dates, booleans and empty values */
class ExpressionEvaluatorsTest {

	@Test
	void theOperatorsCompareEachKindOfValue() {
		// strings: contains ignores case, order is the natural one
		assertTrue(ContainsEvaluator.INSTANCE.evaluate("Printer out of paper", "PAPER", null));
		assertFalse(NotContainsEvaluator.INSTANCE.evaluate("Printer out of paper", "paper", null));
		assertTrue(NotContainsEvaluator.INSTANCE.evaluate("Printer", "toner", null));
		assertTrue(GtEvaluator.INSTANCE.evaluate("beta", "alpha", null));
		assertTrue(LtEvaluator.INSTANCE.evaluate("alpha", "beta", null));
		// Equality of strings is case-sensitive: alpha and Alpha count as different, although
		// contains ignores case.
		assertTrue(NotEqualEvaluator.INSTANCE.evaluate("alpha", "Alpha", null));
		// As text, 12 contains 1, yet the result is false, so a number is not turned into a string
		// for contains.
		assertFalse(ContainsEvaluator.INSTANCE.evaluate(Integer.valueOf(12), "1", null), "contains is for strings only");

		// numbers: compared by value, whatever their classes
		assertTrue(GtEvaluator.INSTANCE.evaluate(Integer.valueOf(3), Double.valueOf(2.5), null));
		assertTrue(LtEvaluator.INSTANCE.evaluate(Long.valueOf(2), Integer.valueOf(3), null));
		assertFalse(NotEqualEvaluator.INSTANCE.evaluate(Integer.valueOf(7), Long.valueOf(7), null));
		// BigDecimal 7.0 and Double 7 must count as equal. A BigDecimal.equals-style check would
		// tell them apart by scale.
		assertFalse(NotEqualEvaluator.INSTANCE.evaluate(new BigDecimal("7.0"), Double.valueOf(7), null));
		assertTrue(NotEqualEvaluator.INSTANCE.evaluate(Integer.valueOf(7), Double.valueOf(7.5), null));
		assertFalse(GtEvaluator.INSTANCE.evaluate(Integer.valueOf(7), Long.valueOf(7), null));

		// dates
		Date earlier = new Date(1000000000000L);
		// later is 60,000 ms, one minute, after earlier.
		Date later = new Date(1000000060000L);
		assertTrue(GtEvaluator.INSTANCE.evaluate(later, earlier, null));
		assertTrue(LtEvaluator.INSTANCE.evaluate(earlier, later, null));
		assertFalse(LtEvaluator.INSTANCE.evaluate(later, later, null));
		// Two distinct Date objects with the same time are equal, so dates compare by time and not
		// by identity.
		assertFalse(NotEqualEvaluator.INSTANCE.evaluate(later, new Date(later.getTime()), null));

		// booleans: false < true
		assertTrue(GtEvaluator.INSTANCE.evaluate(Boolean.TRUE, Boolean.FALSE, null));
		assertTrue(LtEvaluator.INSTANCE.evaluate(Boolean.FALSE, Boolean.TRUE, null));

		// empty values
		assertTrue(ContainsEvaluator.INSTANCE.evaluate(null, null, null));
		assertFalse(ContainsEvaluator.INSTANCE.evaluate("text", null, null));
		assertTrue(NotEqualEvaluator.INSTANCE.evaluate(null, "x", null));
		assertFalse(NotEqualEvaluator.INSTANCE.evaluate(null, null, null));
		// A null row value against a number gives false for greater-than rather than throwing.
		assertFalse(GtEvaluator.INSTANCE.evaluate(null, Integer.valueOf(1), null));
	}
}
