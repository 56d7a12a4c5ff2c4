/*
 * Singleton greater-than test in which booleans order false below true and other comparable values
 * go through the inherited compare helper.
 */
package com.hp.ifc.ui.util.expression;

public class GtEvaluator extends ComparableEvaluator implements
		IExpressionEvaluator {

	public static final GtEvaluator INSTANCE = new GtEvaluator();

	private GtEvaluator() {
		// hide contructor
	}

	@Override
	public boolean evaluate(Object left, Object right, Object context) {
		// special case the java.lang.Boolean
		if (left instanceof Boolean && right instanceof Boolean) {
			// false < true
			return ((Boolean) left).booleanValue()
					&& !((Boolean) right).booleanValue();
		} else if (left instanceof Comparable && right instanceof Comparable) {
			// Reached only when both sides are Comparable; any other pair, including a null on
			// either side, yields false.
			return compare((Comparable) left, (Comparable) right) > 0;
		} else {
			return false;
		}
	}
}
