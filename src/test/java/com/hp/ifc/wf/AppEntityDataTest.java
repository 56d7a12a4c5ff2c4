/*
 * Installs a small object model with one call entity whose attributes have OID, reference and date
 * types, one of them computed. A query row is then turned into attribute values. AppEntityData
 * holds those values as originals and tracks edits, nested transfers, cancels and saves against
 * them. The model is global static state, so it is cleared after each test.
 */
package com.hp.ifc.wf;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppAttributeTypeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* The values an entity loads from a query result, and the changes it saves */
class AppEntityDataTest {

	/**
	 * Attribute type ids: one is mapped to AppOID, one to AppEntityRef, and one to AppDateTime.
	 */
	private static final long KEY = 1L, REF = 2L, DATE = 3L;
	/**
	 * STATUS refers to STATUSES, and OVERDUE is the computed attribute.
	 */
	private static final long CALL = 7000L, ID = 7001L, DEADLINE = 7002L, STATUS = 7003L, OVERDUE = 7004L, STATUSES = 7100L;

	private static AppOID oid(long id) {
		return new AppOID(id);
	}

	/**
	 * All other constructor arguments are fixed, so only the id, owner, type, computed flag and
	 * target entity vary.
	 */
	private static AppAttributeInfo attribute(long id, AppEntityInfo owner, long type, boolean computed, long entityTo) {
		return new AppAttributeInfo(oid(id), owner, "A" + id, oid(type), computed, null, oid(id), null, null, false, false, //$NON-NLS-1$
				false, false, true, 0, false, null, null, 0.0, 0, entityTo, false, false, 0L);
	}

	private static void model() {
		AppHashTable types = new AppHashTable();
		types.put(oid(KEY), new AppAttributeTypeInfo(KEY, "key", "com.hp.ifc.types.AppOID", 0, 0, 0, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		types.put(oid(REF), new AppAttributeTypeInfo(REF, "ref", "com.hp.ifc.types.AppEntityRef", 0, 0, 0, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		types.put(oid(DATE), new AppAttributeTypeInfo(DATE, "date", "com.hp.ifc.types.AppDateTime", 0, 0, 0, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		// The type table is installed before the call entity and its attributes are built. The
		// entity table is then added with the same types.
		AppObjectModel.setTables(null, types, new AppHashTable(), new AppHashTable());
		AppHashTable entities = new AppHashTable();
		AppEntityInfo call = new AppEntityInfo(oid(CALL), "Call", oid(0), false, 0, oid(AppEntityInfo.APPLICATION_MODULE), //$NON-NLS-1$
				null, null, null, oid(CALL), oid(0), null, false, oid(0), oid(0), false, false, false, oid(0), true, null,
				null, null, false);
		call.setAttributes(new AppAttributeInfo[] { attribute(ID, call, KEY, false, 0), attribute(DEADLINE, call, DATE, false, 0),
				attribute(STATUS, call, REF, false, STATUSES), attribute(OVERDUE, call, DATE, true, 0) });
		entities.put(call.getID(), call);
		AppObjectModel.setTables(entities, types, new AppHashTable(), new AppHashTable());
	}

	@AfterEach
	void reset() {
		// Clears the global model so other tests do not see this test's call entity.
		AppObjectModel.setTables(null, null, null, null);
	}

	@Test
	void changedValuesAreTheDifferencesSaved() {
		model();
		// the row of the call as the server returns it, ids as numbers
		AppAttributeSelection selection = new AppAttributeSelection(ID);
		selection.putValue(DEADLINE);
		selection.putValue(STATUS);
		selection.putValue(OVERDUE);
		AppRecordset rs = selection.constructRecordset();
		rs.addNew();
		rs.getField(0).setValue(Long.valueOf(42));
		rs.getField(1).setValue(Double.valueOf(45000.5));
		// OVERDUE, field 3, is left empty, just as a computed value absent from the row would be.
		rs.getField(2).setValue(Long.valueOf(8));
		rs.moveFirst();
		AppAttributeValues values = AppQueryResultUtil.toAttributeValues(rs, selection);
		// The numeric ids 42 and 8 come back as AppOIDs because of their attribute types.
		assertEquals(oid(42), values.getValue(oid(ID)));
		assertEquals(oid(8), values.getValue(oid(STATUS)));

		AppEntityData data = new AppEntityData(values);
		Vector excluded = new Vector();
		assertEquals(0, data.getDifferences(excluded).getSize());

		// edit: new deadline and status, a computed value; the status is left out as a set would be
		Double deadline = Double.valueOf(45001.5);
		data.putCurrentElement(oid(DEADLINE), deadline);
		data.putCurrentElement(oid(STATUS), oid(9));
		data.putCurrentElement(oid(OVERDUE), Double.valueOf(1));
		excluded.addElement(oid(STATUS));
		AppAttributeValues differences = data.getDifferences(excluded);
		// Only the deadline counts: STATUS is excluded by the vector, and OVERDUE is computed.
		assertEquals(1, differences.getSize());
		// The difference is the very object that was put, not a copy.
		assertSame(deadline, differences.getValue(oid(DEADLINE)));
		assertEquals(oid(8), data.getOriginalValue(oid(STATUS)));

		// transfer at level 0, change again, cancel: back to the transferred values, then to the loaded ones
		data.saveCurrent(0);
		data.putCurrentElement(oid(DEADLINE), Double.valueOf(45002.5));
		// Cancel at level 0 returns to the values transferred by saveCurrent(0).
		assertTrue(data.cancelCurrent(0));
		assertSame(deadline, data.getCurrentValue(oid(DEADLINE)));
		assertFalse(data.cancelCurrent(1));
		// After cancelCurrent(1), the deadline is back to the value loaded from the row.
		assertEquals(Double.valueOf(45000.5), data.getCurrentValue(oid(DEADLINE)));

		// after the save the saved values are the original ones
		data.putCurrentElement(oid(DEADLINE), deadline);
		data.postSave();
		// postSave makes the saved values the new originals, so nothing differs.
		assertEquals(0, data.getDifferences(new Vector()).getSize());
	}
}
