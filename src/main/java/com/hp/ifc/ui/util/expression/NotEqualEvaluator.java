/*
 * Singleton inequality test: two numbers go through the inherited compare helper, any other values
 * through equals.
 */
package com.hp.ifc.ui.util.expression;

public class NotEqualEvaluator extends ComparableEvaluator implements
		IExpressionEvaluator {

	public static final NotEqualEvaluator INSTANCE = new NotEqualEvaluator();

	private NotEqualEvaluator() {
		// hide contructor
	}

	@Override
	public boolean evaluate(Object left, Object right, Object context) {
		if (left == null) {
			if (right != null) {
				return true;
			}
		} else if (left instanceof Number && right instanceof Number) {
			return compare((Comparable) left, (Comparable) right) != 0;
		} else
			return !left.equals(right);
		// Reached only when both sides are null, which counts as equal.
		return false;
	}
}
