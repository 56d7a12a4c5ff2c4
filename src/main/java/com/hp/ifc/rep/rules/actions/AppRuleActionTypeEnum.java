package com.hp.ifc.rep.rules.actions;

/**
 * Types of the actions of rules (IAppActionInfo.getType()).
 */
public final class AppRuleActionTypeEnum
{
	/**
	 * The index is the type number. The null entries at 0 and 4 are numbers without a type, and
	 * toString gives "Unknown" for them.
	 */
	private static final String[] NAMES = {
		null,
		"Overview action", //$NON-NLS-1$
		"Smart action", //$NON-NLS-1$
		"External data update", //$NON-NLS-1$
		null,
		"System action", //$NON-NLS-1$
		"Run command line", //$NON-NLS-1$
		"Data update", //$NON-NLS-1$
		"Limit field values", //$NON-NLS-1$
		"Send e-mail", //$NON-NLS-1$
		"User notification", //$NON-NLS-1$
		"Limit field values by relations", //$NON-NLS-1$
		"Dynamic forms by relations" //$NON-NLS-1$
	};

	/** The action types a UI rule can run (AppUIRuleManager). */
	private static final int[] UI_RULE_TYPES = { 1, 2, 5, 3, 6, 7, 8, 10, 11, 12 };

	private AppRuleActionTypeEnum()
	{
	}

	/**
	 * @return the name of the action type, "Unknown" for an unknown type.
	 */
	public static String toString(int type)
	{
		// Types outside the table or without a name give "Unknown" instead of throwing.
		if (type < 0 || type >= NAMES.length || NAMES[type] == null)
			return "Unknown"; //$NON-NLS-1$
		return NAMES[type];
	}

	/**
	 * @return the action types of UI rules.
	 */
	public static int[] getAllUIRuleActionTypes()
	{
		// A copy is returned, so callers cannot change the shared table. Type 9 is not in it, and
		// the types keep the listed order (5 before 3).
		return UI_RULE_TYPES.clone();
	}

	/**
	 * @return the names of the action types of UI rules, in the order of getAllUIRuleActionTypes.
	 */
	public static String[] getAllUIRuleActionTypeNames()
	{
		String[] names = new String[UI_RULE_TYPES.length];
		for (int i = 0; i < names.length; i++)
			names[i] = toString(UI_RULE_TYPES[i]);
		return names;
	}
}
