/*
 * Holds an entity's attribute values as two AppAttributeValues maps, the original and the current,
 * plus snapshots of the current map keyed by an int index. Edits go into the current map.
 * getDifferences and getNulls scan it against the originals, skipping attributes listed as
 * aggregates. saveCurrent and cancelCurrent store and restore snapshots, and postSave makes
 * current values the new originals.
 */
package com.hp.ifc.wf;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.IAppIterator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AppEntityData {
    private AppAttributeValues currentValues;
    private AppAttributeValues originalValues;

    // Keys are Integers
    private Hashtable values = new Hashtable();

    public AppEntityData() {
        currentValues = new AppAttributeValues();
        originalValues = new AppAttributeValues();
    }

    /**
     * Current and original each receive a separate copy() of AAV rather than the caller's map.
     */
    public AppEntityData(AppAttributeValues AAV) {
        currentValues = AAV.copy();
        originalValues = AAV.copy();
    }

    /**
     * Replaces only the current values; the originals and saved snapshots are untouched.
     */
    public void putCurrent(AppAttributeValues AAV) {
        currentValues = AAV.copy();
    }

    public AppAttributeValues getOriginalValues() {
        return originalValues;
    }

    public AppAttributeValues getCurrentValues() {
        return currentValues;
    }

    /**
     * Computed attributes and aggregate keys are skipped. A value is a difference when it is not
     * the same object as the original (reference comparison). It is also one when it is an
     * unaggregated AppEntity reporting isChanged(). Attributes present only in the originals are
     * not reported.
     */
    public AppAttributeValues getDifferences(Vector aggregates) {
        AppAttributeValues diffs = new AppAttributeValues();
        for (IAppIterator i = ((AppMap) currentValues).begin(); !i.atEnd(); i.advance()) {
            AppOID attrId = (AppOID) i.key();

            if (AppObjectModel.getAttributeInfo(attrId).isComputed() ||
                    aggregates.contains(i.key())) {
                continue;
            }

            Object newValue = i.value();
            Object oldValue = ((AppMap) originalValues).getValue(i.key());

            if (oldValue != newValue ||
                    (newValue instanceof AppEntity &&
                            !((AppEntity) newValue).isAggregated() &&
                            ((AppEntity) newValue).isChanged())) {
                ((AppMap) diffs).setValue(i.key(), newValue);
            }
        }
        return diffs;
    }

    /**
     * Returns current entries that isNull treats as empty, except aggregate keys; computed
     * attributes are not skipped here.
     */
    public AppAttributeValues getNulls(Vector aggregates) {
        AppAttributeValues nulls = new AppAttributeValues();
        for (IAppIterator i = ((AppMap) currentValues).begin(); !i.atEnd(); i.advance()) {
            if (aggregates.contains(i.key())) {
                continue;
            }

            Object newValue = i.value();

            if (AppEntityCheck.isNull(newValue)) {
                ((AppMap) nulls).setValue(i.key(), newValue);
            }
        }
        return nulls;
    }

    public Object getCurrentValue(AppOID attr) {
        return ((AppMap) currentValues).getValue(attr);
    }

    public void putCurrentElement(AppOID attr, Object value) {
        ((AppMap) currentValues).setValue(attr, value);
    }

    public void putOriginalElement(AppOID attr, Object value) {
        ((AppMap) originalValues).setValue(attr, value);
    }

    public Object getOriginalValue(AppOID attr) {
        return ((AppMap) originalValues).getValue(attr);
    }

    /**
     * Restores the current values from the earliest save at or after index,
     * or resets them to the original values if there is no such save.
     */
    public boolean cancelCurrent(int index) {
        // We have to do a linear search through the keyset here.
        // An attempt to remove all the cancelled values from the values
        // hashtable would be rather complex.
        Integer closest = null;
        // Picks the smallest saved index not below index. With saves at 2, 5 and 9,
        // cancelCurrent(4) restores the copy saved at 5 and returns true, while cancelCurrent(10)
        // resets to the originals and returns false.
        for (Enumeration keys = values.keys(); keys.hasMoreElements(); ) {
            Integer k = (Integer) keys.nextElement();
            if (k.intValue() >= index &&
                    (closest == null || k.intValue() < closest.intValue())) {
                closest = k;
            }

        }
        if (closest != null) {
            // A copy is restored so the stored snapshot stays usable for later cancels; snapshots
            // are never removed.
            currentValues = ((AppAttributeValues) values.get(closest)).copy();
            return true;
        } else {
            currentValues = originalValues.copy();
            return false;
        }
    }

    public void saveCurrent(int index) {
        // Saving again at an existing index replaces the earlier snapshot.
        values.put(new Integer(index), currentValues.copy());
    }

    // Copies current to original values.
    public void postSave() {
        originalValues = currentValues.copy();
    }

    /**
     * Copies only one attribute's current value into the originals, leaving the others as they
     * were.
     */
    public void postSave(AppOID id) {
        ((AppMap) originalValues).setValue(id, ((AppMap) currentValues).getValue(id));
    }

    public String toString() {
        StringBuffer b = new StringBuffer();

        b.append("Original values: " + ((AppMap) originalValues).toString());
        b.append(", ");
        b.append("Current values: " + ((AppMap) currentValues).toString());

        return b.toString();
    }
}
