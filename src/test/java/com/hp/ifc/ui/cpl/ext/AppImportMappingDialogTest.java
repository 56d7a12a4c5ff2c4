package com.hp.ifc.ui.cpl.ext;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/* An import mapping of the admin console: its mapped item of laptops keeps the field mapping of the imported MAKE onto the brand, shown again when the item is selected; an external attribute given for a field the item does not offer is mapped onto no other field, a filter given alone to a field mapping is saved, a mapped item without template shows its fields without an error, and a field mapping left as it was gets no value mappings of another */
public class AppImportMappingDialogTest extends DataWindowTestBase {

	// the import mapping (name, file, mapped items), a mapped item (name, template), a field mapping (mapped item, external attribute, key, filter)
	private static final long MAPPING = 381184L, NAME = 381187L, FILE = 381190L, ITEMS = 101900L, ITEM_NAME = 381198L, TEMPLATE = 381332L,
			FIELD = 381221L, FIELD_ITEM = 381235L, EXTERNAL = 381230L, KEY = 381234L, FILTER = 281479438532629L;
	// the configuration item template Laptop and the brand of a configuration item
	private static final long LAPTOP = 6301L, BRAND = 797704214L;

	private AppImportMappingDialog mapping;
	private IAppEntitySet items;

	/**
	 * Saves a new import mapping of the file with a mapped item of the template (none for null) and returns the item.
	 */
	private IAppEntity savedMappedItem(String file, AppOID template) {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(MAPPING)));
		assertTrue(window.openNew((IAppEntitySetControl) null));
		mapping = (AppImportMappingDialog) window;
		IAppEntity entity = mapping.getEntity();
		entity.setValue(NAME, "Laptops"); //$NON-NLS-1$
		entity.setValue(FILE, file);
		items = (IAppEntitySet) entity.getValue(ITEMS);
		AppAttributeSelection selection = new AppAttributeSelection(ITEM_NAME);
		selection.putValue(TEMPLATE);
		IAppEntity item = items.addNew(selection);
		item.setValue(ITEM_NAME, "Laptop"); //$NON-NLS-1$
		item.setValue(TEMPLATE, template);
		item.transferChanges();
		assertTrue(mapping.doSave());
		return item;
	}

	/**
	 * Saves the field mapping of the imported MAKE, the key, onto the brand, as the mapped entity dialog saves it, and returns it.
	 */
	private IAppEntity savedMakeOntoBrand(IAppEntity item) {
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
		dialog.addMappingDetail(field.getID(), new AppOID(BRAND), 1);
		dialog.close();
		return field;
	}

	@Test
	void aFieldMappingIsKeptAndShownForItsMappedItem() {
		IAppEntity item = savedMappedItem("laptops.xml", new AppOID(LAPTOP)); //$NON-NLS-1$
		assertEquals(1, AppUIManager.getEntityHome(MAPPING).count(new AppWhere(FILE, "laptops.xml"))); //$NON-NLS-1$

		savedMakeOntoBrand(item);

		// selecting the mapped item in the table shows its fields, the brand mapped from MAKE
		AppMappedEntityDialog dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
		dialog.create();
		dialog.showAllAttributes();
		String brand = AppObjectModel.getAttributeInfo(new AppOID(BRAND)).getText();
		String mapped = null;
		for (TableItem row : mapping.getFieldMappingTable().getDelegate().getTable().getItems())
			if (brand.equals(row.getText(1)))
				mapped = row.getText(0);
		dialog.close();
		assertEquals("MAKE", mapped); //$NON-NLS-1$
	}

	@Test
	void anExternalAttributeForAFieldTheItemDoesNotOfferIsNotMappedOntoAnotherField() {
		IAppEntity item = savedMappedItem("serials.xml", new AppOID(LAPTOP)); //$NON-NLS-1$
		AppMappedEntityDialog dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
		dialog.create();
		AppListView.ListItem row = new AppListView.ListItem("", null); //$NON-NLS-1$
		row.setSubItem(AppMappedEntityDialog.FIELD_COL, "Description"); //$NON-NLS-1$
		dialog.addToList("", null, null, "SERIAL", false, row, false, null, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(dialog.apply());
		dialog.close();
		assertEquals(0, AppUIManager.getEntityHome(FIELD).count(new AppWhere(EXTERNAL, "SERIAL"))); //$NON-NLS-1$
	}

	@Test
	void aFilterGivenAloneToAFieldMappingIsSaved() {
		IAppEntity item = savedMappedItem("filters.xml", new AppOID(LAPTOP)); //$NON-NLS-1$
		IAppEntity field = savedMakeOntoBrand(item);
		AppMappedEntityDialog dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
		dialog.create();
		dialog.showAllAttributes();
		AppListView.ListItem row = null;
		for (int i = 0; i < mapping.getFieldMappingTable().getDelegate().getElementCount(); i++) {
			AppListView.ListItem each = (AppListView.ListItem) mapping.getFieldMappingTable().getDelegate().getElementAt(i);
			if ("MAKE".equals(each.getText())) //$NON-NLS-1$
				row = each;
		}
		dialog.removeFromList(row);
		dialog.addToList("", null, "Lap*", "MAKE", true, row, false, null, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(dialog.apply());
		dialog.close();
		assertEquals("Lap*", AppUIManager.getEntityHome(FIELD).open(field.getID(), new AppAttributeSelection(FILTER)).getValue(FILTER)); //$NON-NLS-1$
	}

	@Test
	void aMappedItemWithoutTemplateShowsItsFieldsWithoutAnError() {
		String boxes = AppDataFormTest.closingBoxes(() -> {
			IAppEntity item = savedMappedItem("untemplated.xml", null); //$NON-NLS-1$
			AppMappedEntityDialog dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
			dialog.create();
			dialog.showAllAttributes();
			dialog.close();
		});
		assertEquals("", boxes); //$NON-NLS-1$
	}

	@Test
	void aFieldMappingLeftAsItWasHasNoValueMappingsOfAnother() {
		IAppEntity item = savedMappedItem("values.xml", new AppOID(LAPTOP)); //$NON-NLS-1$
		IAppEntity field = savedMakeOntoBrand(item);
		AppMappedEntityDialog dialog = new AppMappedEntityDialog(mapping.getShell(), item.getID(), items, mapping);
		dialog.create();
		AppListView.ListItem row = new AppListView.ListItem("", null); //$NON-NLS-1$
		row.setSubItem(AppMappedEntityDialog.FIELD_COL, "Serial number"); //$NON-NLS-1$
		dialog.addToList("", null, null, "SERIAL", false, row, true, new ValueMapping[] { new ValueMapping() }, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(dialog.getValueMappingByDefinedElementById(field.getID().longValue()));
		dialog.close();
	}
}
