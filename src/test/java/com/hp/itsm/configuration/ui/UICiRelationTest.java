package com.hp.itsm.configuration.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.configuration.cl.WFCiComponents;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/* The grids of a CI's form: its parent CIs and components (UICiComponent) and the CIs it is related to (UICiRelation), whose relation form shows the related CI; admin adds an existing CI as a component */
class UICiRelationTest extends DataWindowTestBase {

	// the mail server of the data: held by the rack R-1, connected to the switch S-3; the parent CIs and components of a CI
	static final long CI = 796000260L, MAIL_SERVER = 5702L, PRINTER = 5701L, RACK = 6415L, SWITCH = 6416L, PARENTS = 801767442L, COMPONENTS = 801767444L;

	// a parent-component row: its parent and its component; a relation: the related CI, and the relation
	static final long PARENT = 801767440L, COMPONENT = 801767438L, RELATED_CI = 1137770506L, RELATION = 1137770499L;

	/* the CIs the rows of the grid refer to by the attribute */
	private static List<AppOID> related(AppGridPaneField grid, long attribute) {
		List<AppOID> ids = new ArrayList<>();
		// The grid's value is the entity set of its rows.
		IAppEntitySet rows = (IAppEntitySet) grid.getValue();
		for (AppOID row : rows.getIdList()) {
			Object ci = rows.open(row).getValue(attribute);
			// The attribute may hold the opened entity or only its ID. Both become the ID so the
			// lists compare with equals.
			ids.add(ci instanceof IAppEntity ? ((IAppEntity) ci).getID() : (AppOID) ci);
		}
		return ids;
	}

	@Test
	void theFormOfACiShowsItsParentsComponentsAndRelations() {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(CI));
		assertTrue(window.open(new AppOID(MAIL_SERVER), false));
		Shell form = ((AppDataForm) window).getShell();

		// Both component grids are UICiComponent. Only the attribute each one shows tells the
		// parents from the components.
		UICiComponent parents = AppDataFormTest.child(form, UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == PARENTS);
		UICiComponent components = AppDataFormTest.child(form, UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == COMPONENTS);
		// The form holds a single relation grid, so the first one found is taken.
		UICiRelation relations = AppDataFormTest.child(form, UICiRelation.class, f -> true);
		assertEquals(List.of(new AppOID(RACK)), related(parents, PARENT));
		assertEquals(List.of(), related(components, COMPONENT));
		assertEquals(List.of(new AppOID(SWITCH)), related(relations, RELATED_CI));

		// a new relation's form shows the CI chosen in it by its name
		IAppDataWindow relation = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(RELATION)));
		// The new relation is opened within the relation grid's table view.
		assertTrue(relation.openNew(relations.getTableView()));
		relation.getEntity().setValue(RELATED_CI, new AppOID(RACK));
		// The related-CI field shows the CI's name in its visible Text, not the ID that was set.
		assertEquals("Rack R-1", AppDataFormTest.child((Control) relation.getDataField(new AppOID(RELATED_CI)), Text.class, t -> t.getVisible()).getText()); //$NON-NLS-1$
		relation.close();
	}

	@Test
	void adminAddsAnExistingCiAsAComponentSavedWithTheCi() {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(CI));
		assertTrue(window.open(new AppOID(MAIL_SERVER), false));
		Shell form = ((AppDataForm) window).getShell();
		UICiComponent parents = AppDataFormTest.child(form, UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == PARENTS);
		UICiComponent components = AppDataFormTest.child(form, UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == COMPONENTS);
		// The first parent row, the rack, reads Hardware in column 5.
		assertEquals("Hardware", parents.getTableView().getFieldValueAsString(0, 5)); //$NON-NLS-1$
		assertTrue(AppDataFormTest.child(components, Button.class, b -> b.getText().equals("Add existing")).getEnabled()); //$NON-NLS-1$

		// the CIs offered: the printer, which is no unique CI, is one
		AppWhere offered = new AppWhere(3, 1);
		WFCiComponents.getWhereCiChild(offered, new AppOID(MAIL_SERVER), null);
		// The where is narrowed to the printer, so a count of 1 means the printer is among the CIs
		// offered.
		offered.putValue(1, new AppCriterium(21L, new AppOID(PRINTER)));
		assertEquals(1, AppUIManager.getEntityHome(CI).count(offered));
		IAppEntitySet rows = (IAppEntitySet) components.getValue();
		IAppEntity row = rows.addNew(rows.getAttributeSelection());
		row.setValue(COMPONENT, new AppOID(PRINTER));
		// The row's values are carried into the set before the form saves.
		row.transferChanges();
		assertTrue(((AppDataForm) window).doSave());
		window.close();

		// A new window reads the components back from the store, not from the form that saved
		// them.
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(CI));
		assertTrue(window.open(new AppOID(MAIL_SERVER), false));
		components = AppDataFormTest.child(((AppDataForm) window).getShell(), UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == COMPONENTS);
		assertEquals(List.of(new AppOID(PRINTER)), related(components, COMPONENT));
		// the mail server is refused as a component of its own component
		AppWhere ofPrinter = new AppWhere(3, 1);
		WFCiComponents.getWhereCiChild(ofPrinter, new AppOID(PRINTER), null);
		IAppEntity printer = AppUIManager.getEntityHome(CI).open(new AppOID(PRINTER), new AppAttributeSelection(21L));
		// The check runs on the where built for the printer, with the mail server offered in the
		// COMPONENTS attribute.
		assertThrows(AppException.class, () -> WFCiComponents.checkParent(ofPrinter, new AppOID(PRINTER), printer, new AppOID[] { new AppOID(MAIL_SERVER) }, COMPONENTS));

		// deleted again, as the data has it
		rows = (IAppEntitySet) components.getValue();
		// The row is removed and saved so later tests find the components as the data had them.
		assertTrue(AppDataForm.removeEntity(rows, rows.getIdList()[0]));
		assertTrue(((AppDataForm) window).doSave());
	}
}
