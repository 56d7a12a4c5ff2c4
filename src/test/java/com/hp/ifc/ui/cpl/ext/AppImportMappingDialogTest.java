package com.hp.ifc.ui.cpl.ext;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/* An import mapping of the admin console: its mapped item of laptops keeps the field mapping of the imported MAKE onto the brand, shown again when the item is selected */
public class AppImportMappingDialogTest extends DataWindowTestBase {

	// the import mapping (name, file, mapped items), a mapped item (name, template), a field mapping (mapped item, external attribute)
	private static final long MAPPING = 381184L, NAME = 381187L, FILE = 381190L, ITEMS = 101900L, ITEM_NAME = 381198L, TEMPLATE = 381332L,
			FIELD = 381221L, FIELD_ITEM = 381235L, EXTERNAL = 381230L, KEY = 381234L;
	// the configuration item template Laptop and the brand of a configuration item
	private static final long LAPTOP = 6301L, BRAND = 797704214L;

	@Test
	void aFieldMappingIsKeptAndShownForItsMappedItem() {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(MAPPING)));
		// a new mapping, opened from no list of mappings
		assertTrue(window.openNew((IAppEntitySetControl) null));
		AppImportMappingDialog mapping = (AppImportMappingDialog) window;
		IAppEntity entity = mapping.getEntity();
		entity.setValue(NAME, "Laptops"); //$NON-NLS-1$
		entity.setValue(FILE, "laptops.xml"); //$NON-NLS-1$
		IAppEntitySet items = (IAppEntitySet) entity.getValue(ITEMS);
		AppAttributeSelection selection = new AppAttributeSelection(ITEM_NAME);
		// the template must be in the selection for the new item to take a value for it
		selection.putValue(TEMPLATE);
		IAppEntity item = items.addNew(selection);
		item.setValue(ITEM_NAME, "Laptop"); //$NON-NLS-1$
		item.setValue(TEMPLATE, new AppOID(LAPTOP));
		// passes the item's changes on before the mapping is saved
		item.transferChanges();
		assertTrue(mapping.doSave());
		// exactly one mapping with this file name, so it was saved once
		assertEquals(1, AppUIManager.getEntityHome(MAPPING).count(new AppWhere(FILE, "laptops.xml"))); //$NON-NLS-1$

		// the field mapping and the internal attribute it maps onto, as the mapped entity dialog saves them
		AppMappedEntityDialog dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
		dialog.create();
		AppAttributeSelection fieldSelection = new AppAttributeSelection(FIELD_ITEM);
		fieldSelection.putValue(EXTERNAL);
		fieldSelection.putValue(KEY);
		IAppEntity field = AppUIManager.getEntityHome(FIELD).openNew(fieldSelection);
		field.setValue(FIELD_ITEM, item.getID());
		field.setValue(EXTERNAL, "MAKE"); //$NON-NLS-1$
		field.setValue(KEY, Boolean.TRUE);
		field.saveEdit();
		// maps the external MAKE onto the brand of a configuration item
		dialog.addMappingDetail(field.getID(), new AppOID(BRAND), 1);
		dialog.close();

		// selecting the mapped item in the table shows its fields, the brand mapped from MAKE
		dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
		dialog.create();
		dialog.showAllAttributes();
		// the table shows the internal attribute by its caption in column 1 and the external name
		// in column 0
		String brand = AppObjectModel.getAttributeInfo(new AppOID(BRAND)).getText();
		// stays null if no row shows the brand, and the assertion below then fails
		String mapped = null;
		for (TableItem row : mapping.getFieldMappingTable().getDelegate().getTable().getItems())
			if (brand.equals(row.getText(1)))
				mapped = row.getText(0);
		// closed before the assertion, so a failure leaves no dialog open
		dialog.close();
		assertEquals("MAKE", mapped); //$NON-NLS-1$
	}
}
