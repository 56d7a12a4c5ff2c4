/*
 * Tests the table view field: selecting a different entity in its entity combo fills the view list
 * with that entity's views and makes the first of them the field's value.
 */
package com.hp.ifc.ui.cpl.ald;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.fld.AppComboBoxField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.junit.jupiter.api.Test;

/* The field of a table view: choosing another entity lists its views and chooses the first of them */
class TableviewFieldTest extends DataWindowTestBase {

	static final long SERVICE_CALL = 563019801L, CI = 796000260L;

	@Test
	void choosingAnotherEntityChoosesItsFirstView() {
		TableviewField field = new TableviewField(AppUIManager.getSession(), shell, SWT.NONE);
		// The entity combo is the combo box field that is not the view list.
		AppComboBoxField entity = AppDataFormTest.child(field, AppComboBoxField.class, c -> !(c instanceof AppViewListField));
		// select returns -1 when the entity is not offered. Service call is selected before CI, so
		// the CI selection is a real change of entity.
		assertNotEquals(-1, entity.select(new AppOID(SERVICE_CALL)));
		assertNotEquals(-1, entity.select(new AppOID(CI)));
		Combo views = (Combo) AppDataFormTest.child(field, AppViewListField.class, c -> true).getDelegate();
		// The view list keeps each view under its position, so data "0" holds the first view,
		// which must also be the field's value.
		assertNotNull(views.getData("0")); //$NON-NLS-1$
		assertEquals(views.getData("0"), field.getValue()); //$NON-NLS-1$
	}
}
