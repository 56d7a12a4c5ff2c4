/*
 * Singleton case-insensitive negation of the contains test, in which null is taken to contain only
 * null.
 */
package com.hp.ifc.ui.util.expression;

public class NotContainsEvaluator implements IExpressionEvaluator {

	public static final NotContainsEvaluator INSTANCE = new NotContainsEvaluator();

	private NotContainsEvaluator() {
		// hide contructor
	}

	@Override
	public boolean evaluate(Object left, Object right, Object context) {
		if (left == null) {
			return right != null;
		} else if (left != null && right == null) {
			return true;
		}

		// A non-string left yields false here just as in the contains test, so the two evaluators
		// are not exact opposites.
		if (left instanceof String) {
			return !((String) left).toLowerCase().contains(
					((String) right).toLowerCase());
		} else {
			return false;
		}
	}
}
