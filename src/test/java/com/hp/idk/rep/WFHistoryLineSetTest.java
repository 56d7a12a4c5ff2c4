/*
 * Checks that the history set of a service call is a WFHistoryLineSet and that it records saved
 * changes. A new call is saved, then edited again, and its history lines are reopened and compared
 * by their SUBJECT text. The second test checks that a line stores its creation time.
 */
package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/* The history of a service call (WFHistoryLineSet): a saved change of an audited attribute adds a line telling it */
class WFHistoryLineSetTest {

	/**
	 * NAME of the status is read through STATUS with 281478465519712L, the same id WFStatusTest
	 * names NAME.
	 */
	static final long CALL = 563019801L, DESCRIPTION = 556335107L, STATUS = 662896684L, CALLER = 100055L, HISTORY = 100334L,
			SUBJECT = 571146243L, CREATED = 100091L, IN_PROGRESS = 5502L, CLOSED = 5503L, ANN = 5401L;

	/**
	 * Collects the SUBJECT of each history line in id-list order; duplicate subjects are kept.
	 */
	private static Vector subjects(IAppEntitySet lines) {
		Vector subjects = new Vector();
		for (AppOID id : lines.getIdList())
			subjects.addElement(lines.getAttributeValue(id, SUBJECT));
		return subjects;
	}

	@Test
	void aSavedChangeOfAnAuditedAttributeIsInTheHistory() throws Exception {
		AppEntityHome calls = InProcessSession.logOn("admin", "admin").getEntityHome(CALL);
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(STATUS, new AppAttributeSelection(281478465519712L));
		selection.putValue(CALLER);
		selection.putValue(HISTORY, new AppAttributeSelection(SUBJECT));
		IAppEntity call = calls.openNew(selection);
		// The history set of a call is expected to be a WFHistoryLineSet.
		assertTrue(call.getValueAsSet(HISTORY) instanceof WFHistoryLineSet);
		call.setValue(DESCRIPTION, "Printer P-14 prints blank pages");
		call.setValue(STATUS, new AppOID(IN_PROGRESS));
		call.saveEdit();
		// Two lines after the first save: one for the description and one for the status.
		assertEquals(2, calls.open(call.getID(), selection).getValueAsSet(HISTORY).getEntityCount());

		call = calls.open(call.getID(), selection);
		call.beginEdit();
		call.setValue(DESCRIPTION, "Printer P-14 prints no pages");
		// The first description set in this edit never reaches the history; only the value saved
		// on the next save is compared with the old one.
		call.setValue(DESCRIPTION, "Printer P-14 prints grey pages");
		call.setValue(STATUS, new AppOID(CLOSED));
		call.setValue(CALLER, new AppOID(ANN));
		call.saveEdit();

		Vector subjects = subjects(calls.open(call.getID(), selection).getValueAsSet(HISTORY));
		assertTrue(subjects.contains("Description set to Printer P-14 prints blank pages."), subjects.toString());
		assertTrue(subjects.contains("Description changed from Printer P-14 prints blank pages to Printer P-14 prints grey pages."), subjects.toString());
		assertTrue(subjects.contains("Status changed from In progress to Closed."), subjects.toString());
		// 1 set + 1 description change + 1 status change + the first save's status line = 4, so
		// the caller change adds no line.
		assertEquals(4, subjects.size(), "the caller is not audited");
	}

	/* the History page's Created column: a line holds the time it was made */
	@Test
	void aLineOfTheHistoryHoldsWhenItWasMade() throws Exception {
		AppEntityHome calls = InProcessSession.logOn("admin", "admin").getEntityHome(CALL);
		AppAttributeSelection lines = new AppAttributeSelection(SUBJECT);
		lines.putValue(CREATED);
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(HISTORY, lines);
		IAppEntity call = calls.openNew(selection);
		// Taken before the save, so a line made during the save has a CREATED value not less than
		// this.
		double before = AppTimeZone.getCurrentUTC().toDouble();
		call.setValue(DESCRIPTION, "Printer P-15 jams"); //$NON-NLS-1$
		call.saveEdit();

		IAppEntitySet history = calls.open(call.getID(), selection).getValueAsSet(HISTORY);
		// Only the description is set here, so there is a single line.
		assertEquals(1, history.getEntityCount());
		Object created = history.getAttributeValue(history.getIdList()[0], CREATED);
		assertTrue(created instanceof Number && ((Number) created).doubleValue() >= before, String.valueOf(created));
	}
}
