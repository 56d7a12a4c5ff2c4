package com.hp.ifc.rep.rules.uirules;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.types.AppOID;

/**
 * The form events on which UI rules run: 0 a field changed, 1 the form
 * opened (older rules), 2 the form opened for a new item, 3 for an existing
 * item, 4 the item is about to be saved.
 */
public final class AppUIRuleEventTypeEnum
{
	private static final int FIELD_CHANGED = 0;

	private static final String[] NAMES = {
		"After a field changed", //$NON-NLS-1$
		"After opening", //$NON-NLS-1$
		"After opening a new", //$NON-NLS-1$
		"After opening an existing", //$NON-NLS-1$
		"Before saving" //$NON-NLS-1$
	};

	/** The events a new rule can choose (1 is only kept for older rules). */
	private static final int[] CHOOSABLE = { 0, 2, 3, 4 };

	private AppUIRuleEventTypeEnum()
	{
	}

	/**
	 * @return the name of the event, "Unknown" for an unknown event.
	 */
	public static String toString(int eventType)
	{
		// Covers negative numbers and any number from NAMES.length (5) up.
		if (eventType < 0 || eventType >= NAMES.length)
			return "Unknown"; //$NON-NLS-1$
		return NAMES[eventType];
	}

	/**
	 * @return the name of the event for items of the entity, e.g. "Before saving Incident".
	 */
	public static String toString(int eventType, AppOID entityId)
	{
		// Only the field-changed event is named without the entity.
		if (eventType == FIELD_CHANGED)
			return toString(eventType);
		return toString(eventType) + " " + AppDictionary.getInstance().getEntityText(entityId); //$NON-NLS-1$
	}

	/**
	 * @return the events a rule can run on.
	 */
	public static int[] getEventTypes()
	{
		// Returns a copy, so callers cannot change CHOOSABLE.
		return CHOOSABLE.clone();
	}

	/**
	 * @return the names of the events for items of the entity, in the order of getEventTypes.
	 */
	public static String[] getEventTypeNames(AppOID entityId)
	{
		// names[i] belongs to CHOOSABLE[i], so both arrays share their order. E.g. index 1 is
		// event 2, "After opening a new".
		String[] names = new String[CHOOSABLE.length];
		for (int i = 0; i < names.length; i++)
			names[i] = toString(CHOOSABLE[i], entityId);
		return names;
	}
}
