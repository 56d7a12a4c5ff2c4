/*
 * Checks, through an in-process session logged on as admin, that a new work order's item row
 * unlocks its outage once it is marked affected, fills its planned values when an item is chosen,
 * and keeps only the value actually planned once saved. One nested selection (order, item rows,
 * planned values) is built once and used both to create the order and to reopen it, so the
 * reopened set has the same shape. Edits are handed up from the planned value to the item row to
 * the order before the order is saved.
 */
package com.hp.itsm.servicedesk.cl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* The configuration items a work order changes (WFWorkorderCi): a value per attribute of the item to plan (WFPlannedCIValue), of which the planned ones are saved */
class WFWorkorderCiTest {

	static final long WORK_ORDER = 556859410L, DESCRIPTION = 556335107L, CIS = 1135280141L, CI = 1135280139L,
			OUTAGE_AFFECTED = 281484025135137L, OUTAGE = 281484031819963L, PLANNED_VALUES = 281484194938883L;
	static final long ATTRIBUTE = 281484190089490L, PLANNED = 281484187009030L, CURRENT = 281484260737659L,
			SHOW_ATTRIBUTE = 281484191072258L, SHOW_PLANNED = 281484191072259L, REQUIRED = 281484260737653L;
	/**
	 * CI_NAME, CI_LOCATION and PRINTER refer to data the session already holds; the asserts on
	 * "Floor 2" and on the name being required depend on it.
	 */
	static final long CI_NAME = 100081L, CI_LOCATION = 100082L, PRINTER = 5701L, PLANNED_CI_VALUE = 100155L, WORKORDER_CI = 100156L;

	@Test
	void theValuesPlannedForAConfigurationItemAreSaved() throws Exception {
		AppEntityHome orders = InProcessSession.logOn("admin", "admin").getEntityHome(WORK_ORDER);
		AppAttributeSelection ciSelection = new AppAttributeSelection(CI, new AppAttributeSelection(CI_NAME));
		ciSelection.putValue(OUTAGE_AFFECTED);
		ciSelection.putValue(OUTAGE);
		// The planned values use the selection that WFPlannedCIValue defines itself, not one built
		// by hand.
		ciSelection.putValue(PLANNED_VALUES, WFPlannedCIValue.getAttributeSelection());
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(CIS, ciSelection);
		IAppEntity order = orders.openNew(selection);
		order.setValue(DESCRIPTION, "Move printer P-12");
		IAppEntity ci = order.getValueAsSet(CIS).addNew(ciSelection);
		// OUTAGE is read-only until OUTAGE_AFFECTED is set; the two asserts check that the flag
		// switches it.
		assertTrue(ci.getProperties().isReadOnly(new AppOID(OUTAGE)));
		ci.setValue(OUTAGE_AFFECTED, Boolean.TRUE);
		assertFalse(ci.getProperties().isReadOnly(new AppOID(OUTAGE)), "the outage can be told once it affects the item");

		// choosing the item adds a value to plan per attribute, with the item's current value
		ci.setValue(CI, new AppOID(PRINTER));
		IAppEntitySet values = ci.getValueAsSet(PLANNED_VALUES);
		// The count is kept so that the reopened item can be checked for the same number of
		// values.
		int planned = values.getEntityCount();
		IAppEntity location = null, name = null;
		for (AppOID id : values.getIdList()) {
			IAppEntity value = values.open(id);
			// Values are found by their ATTRIBUTE, not by their place in the set; if one is
			// missing, its variable stays null and the asserts below fail.
			if (new AppOID(CI_LOCATION).equals(value.getValue(ATTRIBUTE)))
				location = value;
			else if (new AppOID(CI_NAME).equals(value.getValue(ATTRIBUTE)))
				name = value;
		}
		assertEquals(Boolean.TRUE, name.getValue(REQUIRED), "the name of an item is required");
		assertEquals("Floor 2", location.getValue(CURRENT));
		assertEquals("Location", location.getValue(SHOW_ATTRIBUTE));
		// Setting PLANNED also fills SHOW_PLANNED, which the next line checks.
		location.setValue(PLANNED, "Floor 3");
		assertEquals("Floor 3", location.getValue(SHOW_PLANNED));
		// The order is saved only after the planned value and then the item row have handed their
		// edits up to their parents.
		location.transferChanges();
		ci.transferChanges();
		order.saveEdit();

		// only the planned value is saved; the item opened again shows the others to plan again
		IAppEntitySet saved = orders.open(order.getID(), selection).getValueAsSet(CIS);
		AppOID savedCi = saved.getIdList()[0];
		AppWhere ofCi = new AppWhere(WORKORDER_CI, savedCi);
		// Counting PLANNED_CI_VALUE records whose WORKORDER_CI is the saved row gives one, the
		// location, although the set held the full count of values before saving.
		assertEquals(1, orders.getSession().getEntityHome(PLANNED_CI_VALUE).count(ofCi));
		IAppEntitySet reopened = saved.open(savedCi).getValueAsSet(PLANNED_VALUES);
		// On reopening, the unplanned values are filled in again, so the count matches, and the
		// location keeps "Floor 3".
		assertEquals(planned, reopened.getEntityCount());
		for (AppOID id : reopened.getIdList())
			if (new AppOID(CI_LOCATION).equals(reopened.getAttributeValue(id, ATTRIBUTE)))
				assertEquals("Floor 3", reopened.getAttributeValue(id, PLANNED));
	}
}
