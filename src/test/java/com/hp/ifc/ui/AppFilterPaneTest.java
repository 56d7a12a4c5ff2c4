/*
 * Tests that a filter survives saving: a criterium set on one filter pane is saved as
 * AppFilterInfo, loaded into a second pane, and checked there.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFilterInfo;

import org.junit.jupiter.api.Test;

/* The filter of configuration items: a filter made on the standard page comes back on it as it was */
class AppFilterPaneTest extends DataWindowTestBase {

	/**
	 * ID is the attribute of the criterium field that the test finds and sets.
	 */
	static final long CI = AppDataFormTest.CI, ID = 281480675000324L;

	private AppFilterPane pane() {
		AppFilterPane pane = new AppFilterPane(shell);
		pane.setEntityInfo(AppObjectModel.getEntityInfo(CI));
		return pane;
	}

	@Test
	void aFilterUpToAnIdComesBackWithItsBound() {
		AppFilterPane made = pane();
		// The field of attribute ID gets no lower bound and 7 as its upper bound.
		AppDataFormTest.child(made, AppCriteriumField.class, f -> f.getAttribute()[0].longValue() == ID).setValues(new Object[] { null, 7L });
		AppFilterInfo saved = made.getFilterInfo();
		AppFilterPane opened = pane();
		// closingBoxes closes any message box that opens and returns the boxes' text, so an empty
		// string means no message was shown.
		assertEquals("", AppDataFormTest.closingBoxes(() -> opened.setFilterInfo(saved))); //$NON-NLS-1$
		assertArrayEquals(new Object[] { null, 7L }, AppDataFormTest.child(opened, AppCriteriumField.class, f -> f.getAttribute()[0].longValue() == ID).getValues());
	}
}
