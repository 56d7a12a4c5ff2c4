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

	static String getName(int primitiveType, int operator)
	{
		if (!valid(operator))
			return "operator " + operator; //$NON-NLS-1$
		if (primitiveType == 1 && operator >= 2 && operator <= 5)
			return DATE_NAMES[operator - 2];
		return NAMES[operator];
	}
}
