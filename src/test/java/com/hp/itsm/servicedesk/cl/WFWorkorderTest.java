/*
 * Runs the CMDB update of a saved work order from start to finish in an in-process admin session.
 * The item helper creates two items, and plan adds one item row to the order and sets one field on
 * one of its planned values: a new location for the scanner and CLEAR on the router's name. The
 * update then runs on the order reopened with only its description selected. The asserts compare
 * the items afterwards and read the set of items that failed.
 */
package com.hp.itsm.servicedesk.cl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* The CMDB update of a work order: the planned values go into its configuration items, and an item that cannot take them is listed with its message */
class WFWorkorderTest {

	static final long WORK_ORDER = 556859410L, DESCRIPTION = 556335107L, CIS = 1135280141L, CI = 1135280139L, PLANNED_VALUES = 281484194938883L;
	static final long ATTRIBUTE = 281484190089490L, PLANNED = 281484187009030L, CLEAR = 281484260737654L;
	static final long CI_ENTITY = 796000260L, CI_NAME = 100081L, CI_LOCATION = 100082L;

	@Test
	void theUpdateWritesThePlannedValuesIntoTheItems() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin");
		AppEntityHome items = session.getEntityHome(CI_ENTITY);
		AppOID scanner = item(items, "Scanner S-3", "Floor 4");
		AppOID router = item(items, "Router R-7", "Basement");

		AppEntityHome orders = session.getEntityHome(WORK_ORDER);
		AppAttributeSelection ciSelection = new AppAttributeSelection(CI);
		ciSelection.putValue(PLANNED_VALUES, WFPlannedCIValue.getAttributeSelection());
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(CIS, ciSelection);
		IAppEntity order = orders.openNew(selection);
		order.setValue(DESCRIPTION, "Move the scanner, rename the router");
		plan(order, ciSelection, scanner, CI_LOCATION, PLANNED, "Floor 5");
		// The router's name is planned with CLEAR instead of a PLANNED value; because the name is
		// required, the update has to refuse this item.
		plan(order, ciSelection, router, CI_NAME, CLEAR, Boolean.TRUE);
		order.saveEdit();

		// Only DESCRIPTION is selected here, so hasPlannedCiValues and the update run on an order
		// opened without its item rows.
		WFWorkorder saved = (WFWorkorder) orders.open(order.getID(), new AppAttributeSelection(DESCRIPTION));
		assertTrue(saved.hasPlannedCiValues());
		// The returned set lists the items that could not be updated: the scanner succeeds and the
		// router fails, so it holds one id, the router's.
		IAppEntitySet failed = saved.executeCMDBUpdate();

		assertEquals("Floor 5", items.open(scanner, new AppAttributeSelection(CI_LOCATION)).getValue(CI_LOCATION));
		assertEquals("Router R-7", items.open(router, new AppAttributeSelection(CI_NAME)).getValue(CI_NAME), "a name is required");
		assertNotNull(failed);
		assertEquals(1, failed.getEntityCount());
		assertEquals(router, failed.getIdList()[0]);
		// A new order that has not been saved has no planned values, so the flag is false.
		assertFalse(((WFWorkorder) orders.openNew(selection)).hasPlannedCiValues());
	}

	/**
	 * Creates and saves an item with the given name and location, and returns the id it received
	 * on save.
	 */
	private static AppOID item(AppEntityHome items, String name, String location) {
		IAppEntity item = items.openNew(new AppAttributeSelection(CI_NAME));
		item.setValue(CI_NAME, name);
		item.setValue(CI_LOCATION, location);
		item.saveEdit();
		return item.getID();
	}

	/** Adds the item to the order with one value planned for its attribute. */
	private static void plan(IAppEntity order, AppAttributeSelection ciSelection, AppOID item, long attribute, long field, Object value) {
		IAppEntity ci = order.getValueAsSet(CIS).addNew(ciSelection);
		// Setting CI fills the planned-value set, and the loop edits only the value whose
		// ATTRIBUTE matches.
		ci.setValue(CI, item);
		IAppEntitySet values = ci.getValueAsSet(PLANNED_VALUES);
		for (AppOID id : values.getIdList()) {
			IAppEntity planned = values.open(id);
			if (new AppOID(attribute).equals(planned.getValue(ATTRIBUTE))) {
				planned.setValue(field, value);
				// Each edited value is handed to its row, and the row to the order once the loop
				// ends; the caller saves after that.
				planned.transferChanges();
			}
		}
		ci.transferChanges();
	}
}
