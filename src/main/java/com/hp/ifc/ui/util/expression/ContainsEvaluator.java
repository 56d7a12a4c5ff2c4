/*
 * Singleton test of whether the left string contains the right one, ignoring case, with null
 * treated as containing only null.
 */
package com.hp.ifc.ui.util.expression;

public class ContainsEvaluator implements IExpressionEvaluator {

	public static final ContainsEvaluator INSTANCE = new ContainsEvaluator();

	private ContainsEvaluator() {
		// hide contructor
	}

	@Override
	public boolean evaluate(Object left, Object right, Object context) {

		if (left == null) {
			return right == null;
		} else if (left != null && right == null) {
			return false;
		}

		// Both sides are lower-cased, so "Report" contains "PORT"; a non-string left gives false.
		if (left instanceof String) {
			return ((String) left).toLowerCase().contains(
					((String) right).toLowerCase());
		} else {
			return false;
		}
	}
}
