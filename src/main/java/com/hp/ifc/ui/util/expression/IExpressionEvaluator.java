package com.hp.ifc.ui.util.expression;

/**
 * Evaluates one operator of a filter expression.
 */
public interface IExpressionEvaluator {

	/**
	 * @param left the value of the row
	 * @param right the value of the expression
	 * @param context the context of the evaluation
	 * @return true when the condition holds
	 */
	boolean evaluate(Object left, Object right, Object context);
}
