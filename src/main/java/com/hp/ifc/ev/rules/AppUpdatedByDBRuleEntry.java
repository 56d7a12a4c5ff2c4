package com.hp.ifc.ev.rules;

/**
 * An update made by a rule, as it waits in the AppUpdatedByDBRuleQueue:
 * the attribute (or rule) id and the entity id it was made for. Two
 * entries with the same ids are equal.
 */
public final class AppUpdatedByDBRuleEntry
{
    private final long attributeId;
    private final long entityId;

    public AppUpdatedByDBRuleEntry(long attributeId, long entityId)
    {
        this.attributeId = attributeId;
        this.entityId = entityId;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof AppUpdatedByDBRuleEntry) && ((AppUpdatedByDBRuleEntry) obj).attributeId == attributeId
            && ((AppUpdatedByDBRuleEntry) obj).entityId == entityId;
    }

    public int hashCode()
    {
        return (int) (attributeId ^ (attributeId >>> 32)) * 31 + (int) (entityId ^ (entityId >>> 32));
    }
}
