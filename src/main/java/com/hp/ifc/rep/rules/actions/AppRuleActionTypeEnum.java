package com.hp.ifc.rep.rules.actions;

/**
 * Types of the actions of rules (IAppActionInfo.getType()).
 */
public final class AppRuleActionTypeEnum
{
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

	private AppRuleActionTypeEnum()
	{
	}

	/**
	 * @return the name of the action type, "Unknown" for an unknown type.
	 */
	public static String toString(int type)
	{
		if (type < 0 || type >= NAMES.length || NAMES[type] == null)
			return "Unknown"; //$NON-NLS-1$
		return NAMES[type];
	}
}
