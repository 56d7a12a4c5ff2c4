/*
 * Singleton less-than test mirroring the greater-than evaluator: booleans order false below true,
 * other comparable values use the inherited compare helper.
 */
package com.hp.ifc.ui.util.expression;

public class LtEvaluator extends ComparableEvaluator implements
		IExpressionEvaluator {
	public static final LtEvaluator INSTANCE = new LtEvaluator();

	private LtEvaluator() {
		// hide constructor
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean evaluate(Object left, Object right, Object context) {
		// special case case the java.lang.Boolean
		if (left instanceof Boolean && right instanceof Boolean) {
			// false < true
			return !((Boolean) left).booleanValue()
					&& ((Boolean) right).booleanValue();
		} else if (left instanceof Comparable && right instanceof Comparable) {
			// Reached for non-boolean comparable pairs, and also for a mixed pair such as a
			// Boolean with an Integer; null on either side falls to false.
			return compare((Comparable) left, (Comparable) right) < 0;
		} else {
			return false;
		}
	}
}
