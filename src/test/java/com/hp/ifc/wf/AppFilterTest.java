/*
 * Four records with ids 1 to 4 are filtered through an AppFilter on column C0. The filter's id
 * list is handed to the recordset each time it changes, since setFilter takes a snapshot of it and
 * later filter edits are not seen. Removing an id or passing null shows the records again.
 */
package com.hp.ifc.wf;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import org.junit.jupiter.api.Test;

/* An entity set hides the ids of its filter from its recordset */
class AppFilterTest {

	@Test
	void filteredIdsAreHiddenUntilTheFilterIsRemoved() {
		AppRecordset rs = new AppRecordset();
		// Ids are stored as Doubles, as the server sends them, yet the filter below hides them by
		// AppOID.
		rs.setFields(new AppField[] {AppFieldFactory.getInstance().createField(4, "C0", 20)});
		rs.open();
		for (long id = 1; id <= 4; id++) {
			rs.addNew();
			rs.getField(0).setValue(Double.valueOf(id));
		}
		AppFilter filter = new AppFilter("C0");
		// A filter with no ids returns null.
		assertNull(filter.getFilter());
		filter.addFilter(new AppOID(2));
		filter.addFilter(new AppOID(4));

		rs.setFilter(filter.getFilter());
		assertEquals(2, rs.getRecordCount());
		rs.moveFirst();
		// Navigation skips the hidden records: 1, then 3.
		assertEquals(1L, rs.getField(0).getLong());
		rs.moveNext();
		assertEquals(3L, rs.getField(0).getLong());

		filter.removeFilter(new AppOID(4));
		// Once 4 is removed only 2 stays hidden, and the recordset sees the change only because
		// setFilter is called again.
		rs.setFilter(filter.getFilter());
		assertEquals(3, rs.getRecordCount());
		rs.setFilter(null);
		assertEquals(4, rs.getRecordCount());
	}
}
