package com.hp.ifc.ui.cpl.ald;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppDataViewPane;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/* New template in the admin console's list of the templates of work orders: it fills work orders, lists a row per field, shows a value given in its row, is refused without a name and is saved with the value */
class AppTemplateValuesFormTest extends DataWindowTestBase {

	static final long TEMPLATE = 81687L, NAME = 81694L, ENTITY = 81692L, VALUES = 81795L, FIELD = 81771L, VALUE = 81776L;
	static final long WORK_ORDER = 556859410L, DESCRIPTION = 556335107L;

	@Test
	void aNewTemplateFillsItsEntityAndKeepsTheValueGiven() {
		// The templates are filtered to those of the work orders. A new template takes the work
		// order entity from this filter, as the next lines check.
		IAppEntitySetControl templates = (IAppEntitySetControl) new AppDataViewPane(shell).setView(
				AppUIManager.getDataViewManager().getDefaultView(AppObjectModel.getEntityInfo(new AppOID(TEMPLATE))), null,
				new FilteredView(TEMPLATE, ENTITY, WORK_ORDER));
		// window belongs to DataWindowTestBase.
		window = templates.getDataWindow(null, true);
		assertTrue(window.openNew(templates));
		IAppEntity template = window.getEntity();
		assertEquals(new AppOID(WORK_ORDER), template.getSubOID(ENTITY));

		// the description of the work order gets a value in its row
		AppTemplateValuesField values = (AppTemplateValuesField) window.getDataField(new AppOID(VALUES));
		// A new template's values can be edited.
		assertFalse(values.getReadonly());
		IAppEntitySet set = (IAppEntitySet) values.getValue();
		IAppEntity description = null;
		// The set has a row per field. The description row is found by its field. If there is
		// none, description stays null and beginEdit below fails.
		for (AppOID id : set.getIdList()) {
			if (new AppOID(DESCRIPTION).equals(set.getAttributeValue(id, FIELD)))
				description = set.open(id);
		}
		description.beginEdit();
		description.setValue(VALUE, "Replace the drum"); //$NON-NLS-1$
		// The change is passed to the set, so the tree row can show it.
		description.transferChanges();
		TreeItem row = null;
		for (TreeItem item : AppDataFormTest.child(values, Tree.class, t -> true).getItems()) {
			// If several rows are captioned Description, the last one is taken.
			if (item.getText(0).equals("Description")) //$NON-NLS-1$
				row = item;
		}
		assertEquals("Replace the drum", row.getText(1)); //$NON-NLS-1$

		// Saving without a name must fail and say why.
		String boxes = AppDataFormTest.closingBoxes(() -> assertFalse(((AppDataForm) window).doSave()));
		assertTrue(boxes.contains("Fill in Name of the template."), boxes); //$NON-NLS-1$

		template.setValue(NAME, "Replace the drum"); //$NON-NLS-1$
		assertTrue(((AppDataForm) window).doSave());
		AppTemplateValueInfo[] kept = AppTemplates.getTemplate(template.getID()).getValues();
		// Only the field given a value is stored, though the set held a row for every field.
		assertEquals(1, kept.length);
		assertEquals(new AppOID(DESCRIPTION), kept[0].getAttributeID());
	}
}
