package com.hp.ifc.ui.util.expression;

/**
 * Base of the evaluators that order their operands.
 */
public abstract class ComparableEvaluator implements IExpressionEvaluator {

	/**
	 * Compares two values. Numbers of different classes (an Integer and a
	 * Double, say) are compared by their value.
	 * 
	 * @return a negative number, zero or a positive number as left is less
	 *         than, equal to or greater than right
	 */
	@SuppressWarnings("unchecked")
	protected int compare(Comparable left, Comparable right) {
		if (left instanceof Number && right instanceof Number
				&& left.getClass() != right.getClass()) {
			return Double.compare(((Number) left).doubleValue(),
					((Number) right).doubleValue());
		}
		return left.compareTo(right);
	}
}
