package com.hp.ifc.ev.rules;

import java.util.Vector;

/**
 * The updates that rules are saving in this process. A rule puts its entry
 * before it saves the entity; the rule handling of that save takes the
 * entry out with remove, and a true result tells it that the save is the
 * rule's own update, on which the rule must not fire again. A rule whose
 * save did not happen removes its entry itself.
 */
public final class AppUpdatedByDBRuleQueue
{
    private static final Vector entries = new Vector();

    private AppUpdatedByDBRuleQueue()
    {
    }

    public static void put(AppUpdatedByDBRuleEntry entry)
    {
        entries.addElement(entry);
    }

    /**
     * Takes out one entry equal to the given one.
     *
     * @return true if there was one
     */
    public static boolean remove(AppUpdatedByDBRuleEntry entry)
    {
        return entries.removeElement(entry);
    }
}
