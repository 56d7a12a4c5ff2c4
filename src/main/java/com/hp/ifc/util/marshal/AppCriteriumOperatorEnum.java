package com.hp.ifc.util.marshal;

/**
 * The operators of criteria: 0 equal, 1 not equal, 2 greater, 3 less,
 * 4 greater or equal, 5 less or equal, 6 between, 7 not between, 8 contains,
 * 9 does not contain, 10 is the current person or account, 11 is empty,
 * 12 is not empty, 13 not equal or empty, 14 to 24 relative date ranges
 * (yesterday, today, tomorrow, the last and next seven days, last, this and
 * next week, last, this and next month), 25 starts with, 26 like,
 * 29 anything, 31 to 33 the last 24, 12 and 6 months, 34 older and 35 newer
 * than a relative date.
 */
public final class AppCriteriumOperatorEnum
{
	private static final String[] NAMES = {
		"=", "<>", ">", "<", ">=", "<=", "between", "not between", "contains", "does not contain", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"is current user", "is empty", "is not empty", "not equal or empty", "yesterday", "today", "tomorrow", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		"last 7 days", "next 7 days", "last week", "this week", "next week", "last month", "this month", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		"next month", "starts with", "like", null, null, "anything", null, "last 24 months", "last 12 months", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		"last 6 months", "older than", "newer than" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	private static final String[] DATE_NAMES = { "after", "before", "on or after", "on or before" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The operators for values of each primitive type: number, date, text, boolean, reference, item set. */
	private static final int[][] OPERATORS = {
		{ 0, 1, 2, 3, 4, 5, 6, 7, 11, 12, 13 },
		{ 0, 1, 2, 3, 4, 5, 6, 7, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 31, 32, 33, 34, 35 },
		{ 0, 1, 8, 9, 25, 26, 11, 12, 13 },
		{ 0, 1, 11, 12 },
		{ 0, 1, 10, 11, 12, 13 },
		{ 11, 12 }
	};

	private AppCriteriumOperatorEnum()
	{
	}

	public static boolean valid(int operator)
	{
		return operator >= 0 && operator < NAMES.length && NAMES[operator] != null;
	}

	/**
	 * @return whether the operator is the negative form of another one:
	 *         1 of 0, 7 of 6, 9 of 8, 12 of 11. AppCriterium sets its
	 *         negator for them, so a query evaluates the positive form and
	 *         negates the result.
	 */
	public static boolean isNegator(int operator)
	{
		return operator == 1 || operator == 7 || operator == 9 || operator == 12;
	}

	/**
	 * @return the operator for values of the primitive type.
	 */
	public static AppCriteriumOperator getOperator(int primitiveType, int operator)
	{
		return new AppCriteriumOperator(primitiveType, operator);
	}

	/**
	 * @return the operators for values of the primitive type.
	 */
	public static AppCriteriumOperator[] getOperators(int primitiveType)
	{
		int[] codes = (primitiveType >= 0 && primitiveType < OPERATORS.length) ? OPERATORS[primitiveType] : OPERATORS[0];
		AppCriteriumOperator[] operators = new AppCriteriumOperator[codes.length];
		for (int i = 0; i < codes.length; i++)
			operators[i] = getOperator(primitiveType, codes[i]);
		return operators;
	}

	/**
	 * @return the operators of a field of the standard search page: a range
	 *         (between, from, until) for numbers, dates and ordered codes, contains
	 *         for text, equal otherwise.
	 */
	public static int[] getStandardOperators(int primitiveType, boolean orderedCode)
	{
		if (primitiveType == 0 || primitiveType == 1 || (primitiveType == 4 && orderedCode))
			return new int[] { 6, 4, 5 };
		if (primitiveType == 2)
			return new int[] { 8 };
		return new int[] { 0 };
	}

	/**
	 * @return whether the simple condition pane offers the operator: all but
	 *         like and anything.
	 */
	public static boolean isCompatible(int operator)
	{
		return valid(operator) && operator != 26 && operator != 29;
	}

	/**
	 * @return whether the operator needs values: all but the current user,
	 *         empty, not empty, anything and the relative date ranges.
	 */
	public static boolean isRequired(int operator)
	{
		return !(operator == 10 || operator == 11 || operator == 12 || operator == 29 || (operator >= 14 && operator <= 24)
				|| (operator >= 31 && operator <= 33));
	}

	/**
	 * @return the label of the operator: none, the operators read by their name.
	 */
	public static long getDefaultLabel(int operator)
	{
		return 0L;
	}

	static String getName(int primitiveType, int operator)
	{
		if (!valid(operator))
			return "operator " + operator; //$NON-NLS-1$
		if (primitiveType == 1 && operator >= 2 && operator <= 5)
			return DATE_NAMES[operator - 2];
		return NAMES[operator];
	}
}
