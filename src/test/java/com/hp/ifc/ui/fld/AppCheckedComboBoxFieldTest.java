package com.hp.ifc.ui.fld;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/* A checked combo box filled with items of its own: the items the user checks in its list are the field's value */
class AppCheckedComboBoxFieldTest extends DataWindowTestBase {

	@Test
	void anItemAddedAndCheckedIsTheFieldsValue() {
		AppCheckedComboBoxField field = new AppCheckedComboBoxField(AppUIManager.getSession(), shell, SWT.NONE);
		field.addItem("High"); //$NON-NLS-1$
		field.addItem("Low"); //$NON-NLS-1$
		Tree list = AppDataFormTest.child(shell.getShells()[0], Tree.class, t -> true);
		Event check = new Event();
		check.item = list.getItem(1);
		check.detail = SWT.CHECK;
		list.getItem(1).setChecked(true);
		assertEquals("", AppDataFormTest.closingBoxes(() -> list.notifyListeners(SWT.Selection, check))); //$NON-NLS-1$
		assertArrayEquals(new Object[] { "Low" }, (Object[]) field.getValue()); //$NON-NLS-1$
	}
}
