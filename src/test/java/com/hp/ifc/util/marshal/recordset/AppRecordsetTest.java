/*
 * Builds small recordsets with an id column and a name column, then checks how the cursor moves,
 * reads values, sorts, deletes, clones and streams. names() walks the cursor from first to
 * end-of-file, so it moves the cursor as a side effect.
 */
package com.hp.ifc.util.marshal.recordset;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.rep.AppException;

import org.junit.jupiter.api.Test;

/* The cursor of a query result: navigation, sorting, deleting, copies and transfer */
class AppRecordsetTest {

	// fields: C0 id (numeric, as the server sends ids), C1 name
	private static AppRecordset recordset(Object[][] rows) {
		AppFieldFactory factory = AppFieldFactory.getInstance();
		AppRecordset rs = new AppRecordset();
		// Fields have to be set before open, and open has to come before addNew.
		rs.setFields(new AppField[] {factory.createField(4, "C0", 20), factory.createField(7, "C1", 50)});
		rs.open();
		for (int i = 0; i < rows.length; i++) {
			// addNew makes the new record current, and the setValue calls below write into it.
			rs.addNew();
			rs.getField(0).setValue(rows[i][0]);
			rs.getField(1).setValue(rows[i][1]);
		}
		return rs;
	}

	private static String names(AppRecordset rs) {
		StringBuilder sb = new StringBuilder();
		for (rs.moveFirst(); !rs.getEOF(); rs.moveNext())
			sb.append(rs.getField(1).getString()).append(' ');
		return sb.toString().trim();
	}

	@Test
	void emptyRecordsetIsAtEndAndFieldsNeedARecord() {
		AppRecordset rs = recordset(new Object[0][]);
		assertTrue(rs.getEOF());
		assertEquals(0, rs.getRecordCount());
		// An empty recordset has no current record, so reading a field throws.
		assertThrows(AppException.class, () -> rs.getField(0).getLong());
	}

	@Test
	void recordsAreVisitedInOrderAndSorted() {
		AppRecordset rs = recordset(new Object[][] {{Double.valueOf(30), "carol"}, {null, "Bob"}, {Long.valueOf(10), "alice"}});
		assertEquals(3, rs.getRecordCount());
		assertEquals("carol Bob alice", names(rs));
		rs.moveFirst();
		assertEquals(30L, rs.getField(0).getLong());
		rs.moveNext();
		assertNull(rs.getField(0).getValue());
		// A null numeric value reads as 0 through getLong.
		assertEquals(0L, rs.getField(0).getLong());

		rs.setSort(new int[] {0});
		// Sorting by C0 puts the null (Bob) first, then 10 and 30.
		assertEquals("Bob alice carol", names(rs));
		rs.setSort(new int[] {1});
		// Name sorting ignores case. In plain char order "Bob" would come before "alice".
		assertEquals("alice Bob carol", names(rs));
	}

	@Test
	void deleteRemovesTheCurrentRecord() {
		AppRecordset rs = recordset(new Object[][] {{Long.valueOf(1), "a"}, {Long.valueOf(2), "b"}, {Long.valueOf(3), "c"}});
		rs.moveFirst();
		rs.moveNext();
		// Deleting the second record makes the next one, "c", current.
		rs.delete();
		assertEquals("c", rs.getField(1).getString());
		assertEquals(2, rs.getRecordCount());
		assertEquals("a c", names(rs));
	}

	@Test
	void cloneAndTransferKeepValuesApart() {
		AppRecordset rs = recordset(new Object[][] {{Long.valueOf(1), "a"}, {Long.valueOf(2), "b"}});
		AppRecordset copy = (AppRecordset) rs.clone();
		copy.moveFirst();
		copy.getField(1).setValue("changed");
		assertEquals("a b", names(rs));
		assertEquals("changed b", names(copy));

		AppMemoryStream out = new AppMemoryStream();
		AppStreamer.writeValue(out, rs);
		AppRecordset read = (AppRecordset) AppStreamer.readValue(new AppMemoryStream(out.toByteArray()));
		// The stream keeps field types, field names, record order and values.
		assertEquals(4, read.getField(0).getType());
		assertEquals("C1", read.getField(1).getName());
		assertEquals("a b", names(read));
		read.moveFirst();
		assertEquals(1L, read.getField(0).getLong());
	}
}
