package com.hp.ifc.rep.rules.dbrules;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.wf.AppSession;

/**
 * A database rule: a rule the server runs when items of its entity are
 * saved (event types 0 insert, 1 update, 2 delete).
 */
public class AppDBRuleInfo extends AppAbstractRuleInfo
{
	private static final String[] EVENTS = { "Insert", "Update", "Delete" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public AppDBRuleInfo()
	{
	}

	/**
	 * @return the names of the event types 0 (insert), 1 (update) and 2 (delete)
	 */
	public static String[] getEventTypeNames()
	{
		// Returns a copy, so a caller changing the array leaves EVENTS unchanged.
		return EVENTS.clone();
	}

	/**
	 * @return the names of the event types, separated by commas.
	 */
	public String getEventTypesAsString(AppSession session)
	{
		StringBuffer text = new StringBuffer();
		// A null list of event types gives an empty string.
		for (int i = 0; eventTypes != null && i < eventTypes.size(); i++)
		{
			int type = ((Integer) eventTypes.elementAt(i)).intValue();
			if (text.length() > 0)
				text.append(", "); //$NON-NLS-1$
			// A type outside 0 to 2 is shown as its number, e.g. 7 gives "7".
			text.append(type >= 0 && type < EVENTS.length ? EVENTS[type] : String.valueOf(type));
		}
		return text.toString();
	}

	/**
	 * @return the events of the rule and, after "If", its conditions, as a UI rule shows them
	 */
	public String getConditionsString(AppSession session)
	{
		String conditions = super.getConditionsString(session);
		if (conditions == null || conditions.length() == 0)
			return getEventTypesAsString(session);
		// Events first, then a line break, the label and the conditions. Without conditions only
		// the events are returned.
		return getEventTypesAsString(session) + "\r\n" + AppDictionary.getInstance().getLabelText(281479615610881L) + " " + conditions; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
