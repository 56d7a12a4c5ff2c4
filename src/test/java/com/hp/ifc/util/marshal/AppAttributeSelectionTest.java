/*
 * Builds attribute selections, including nested ones, and attribute values. Each test checks how a
 * selection's sub-selections are numbered, flattened into field paths and recordset fields, merged
 * and condensed. It also checks that a vector holding these objects comes back from AppStreamer
 * equal in its string form.
 */
package com.hp.ifc.util.marshal;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import org.junit.jupiter.api.Test;

/* Selections, values and vectors as the entity layer builds them and the server receives them */
class AppAttributeSelectionTest {

	private static AppOID oid(long id) {
		return new AppOID(id);
	}

	// {21, 100{200, 300{400}}, 500}: the recordset has the fields 21, 200, 400, 500 in this order
	private static AppAttributeSelection nested() {
		AppAttributeSelection sel = new AppAttributeSelection(21L);
		AppAttributeSelection sub = new AppAttributeSelection(200L);
		sub.putValue(300L, new AppAttributeSelection(400L));
		sel.putValue(100L, sub);
		sel.putValue(500L);
		return sel;
	}

	@Test
	void vectorWithSelectionAndValuesTravelsThroughDataStream() {
		// The related values hold a nested map under attribute 100. Attribute 500 is given a null
		// value, to check that keys with null values survive the stream.
		AppAttributeValues related = new AppAttributeValues();
		related.setValue(200L, "Printer");
		AppAttributeValues values = new AppAttributeValues();
		values.setValue(21L, oid(7));
		values.setValue(100L, related);
		values.setValue(500L, null);
		AppVector v = new AppVector();
		v.putValue("Hello Earth");
		v.putValue(Integer.valueOf(123456789));
		v.putValue(new AppVector("Vector in vector"));
		v.putValue(nested());
		v.putValue(values);

		AppMemoryStream out = new AppMemoryStream();
		AppStreamer.writeValue(out, v);
		AppVector t = (AppVector) AppStreamer.readValue(new AppMemoryStream(out.toByteArray()));

		assertEquals(v.toString(), t.toString());
		AppAttributeSelection sel = (AppAttributeSelection) t.getValue(3);
		// Index 1 is the entry for 100, so its sub-selection reports 100 as its parent.
		assertEquals(oid(100), sel.getSubSelection(1).getParentId());
		assertEquals(4, sel.getTotalSize());
		AppAttributeValues read = (AppAttributeValues) t.getValue(4);
		// Nested attribute values are read back as an AppMap keyed by AppOID.
		assertEquals("Printer", ((AppMap) read.getValue(oid(100))).getValue(oid(200)));
		assertTrue(read.containsKey(oid(500)));
	}

	@Test
	void subSelectionsAreFlattenedInFieldOrder() {
		AppAttributeSelection sel = nested();
		assertEquals(4, sel.getTotalSize());
		// With a single id, indexOf counts top-level entries (21, 100, 500), so 500 is at 2.
		assertEquals(2, sel.indexOf(oid(500)));
		// With a path, indexOf counts flattened fields (21, 200, 400, 500), so 500 is at 3.
		assertEquals(3, sel.indexOf(new AppOID[] {oid(500)}));
		assertEquals(2, sel.indexOf(new AppOID[] {oid(100), oid(300), oid(400)}));
		// 100 alone names a relation that has a sub-selection, not a field, so it gives -1.
		assertEquals(-1, sel.indexOf(new AppOID[] {oid(100)}));
		// A path must start at the top level, so {300, 400} is not found.
		assertEquals(-1, sel.indexOf(new AppOID[] {oid(300), oid(400)}));
		AppOID[][] paths = sel.getAttribsSet();
		assertEquals(4, paths.length);
		assertArrayEquals(new AppOID[] {oid(100), oid(300), oid(400)}, paths[2]);
		AppRecordset rs = sel.constructRecordset();
		assertEquals(4, rs.getFields().length);
		// A field's name joins its path ids with dots.
		assertEquals("100.300.400", rs.getField(2).getName());
	}

	@Test
	void pathsMergeIntoExistingSubSelections() {
		AppAttributeSelection sel = nested();
		// The path is merged into the existing sub-selections for 100 and 300, adding one field
		// (600). The existing top-level 21 is left as it was.
		sel.putValueIfNotExists(new AppOID[] {oid(100), oid(300), oid(600)});
		sel.putValueIfNotExists(oid(21));
		assertEquals(3, sel.getSize());
		assertEquals(5, sel.getTotalSize());
		assertNull(sel.doubleAttributes());

		// a sub-selection takes the place of the plain relation attribute
		sel.putValueIfNotExists(oid(21), new AppAttributeSelection(22L));
		assertEquals(0, sel.indexOf(oid(21)));
		assertTrue(sel.containsSubSelection(0));

		AppAttributeSelection twice = nested();
		twice.putValue(500L);
		twice.putValue(100L, new AppAttributeSelection(900L));
		// Both 500 and 100 were added twice, and doubleAttributes reports 100.
		assertEquals(oid(100), twice.doubleAttributes());
		AppAttributeSelection condensed = twice.condense();
		assertNull(condensed.doubleAttributes());
		assertTrue(condensed.hasSubSet(twice));
		assertTrue(condensed.hasSubSet(nested()));
		// condensed includes 900 from the second sub-selection of 100, which nested lacks.
		assertFalse(nested().hasSubSet(condensed));

		// a clone is deep and a merge copies the sub-selections
		AppAttributeSelection original = nested();
		AppAttributeSelection copy = (AppAttributeSelection) original.clone();
		copy.getSubSelection(1).putValue(998L);
		new AppAttributeSelection().merge(original).getSubSelection(1).putValue(999L);
		assertEquals(4, original.getTotalSize());
		// The copy gained 998. The 999 went into the merged selection's sub-selection, and
		// original still totals 4.
		assertEquals(5, copy.getTotalSize());
	}
}
