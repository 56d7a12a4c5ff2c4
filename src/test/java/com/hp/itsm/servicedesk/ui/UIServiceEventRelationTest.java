package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.DataWindowTestBase;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/* The related items of a service call on their page of its form: a relation to an incident shows its type, the kind of item and the incident's id, description and status; its row is drawn when the call opens and Modify opens the incident */
class UIServiceEventRelationTest extends DataWindowTestBase {

	// the service call form and a call; incidents, their description, id and status Open; a relation: its type, incident; the relation type Caused by
	static final long CALL_FORM = 5922L, CALL = 5602L, CALL_3 = 6405L, INCIDENT = 717488173L, DESCRIPTION = 556335107L, ID = 749535233L, STATUS = 717488241L,
			OPEN = 5050L, TYPE = 923336769L, RELATION_INCIDENT = 936837135L, CAUSED_BY = 5450L;

	/**
	 * a saved incident with the description and status the relation's row shows; both are in the
	 * selection so that they can be set
	 */
	private static IAppEntity newIncident() {
		AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
		selection.putValue(STATUS);
		IAppEntity incident = AppUIManager.getSession().getEntityHome(INCIDENT).openNew(selection);
		incident.setValue(DESCRIPTION, "Mail server down"); //$NON-NLS-1$
		incident.setValue(STATUS, new AppOID(OPEN));
		incident.saveEdit();
		return incident;
	}

	/* handles the events of half a second, as a shown form does */
	private void idle() {
		// readAndDispatch returns at once when no event is waiting, so the loop runs for the whole
		// half second
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
			shell.getDisplay().readAndDispatch();
	}

	/* opens the call's form on the page of its related items */
	private UIServiceEventRelation openRelatedItems(long call) {
		// opened with the service call form's layout, not the default form of its entity
		UIServiceEventRelation grid = open(AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(CALL_FORM)), null), call, UIServiceEventRelation.class);
		// lets the form lay itself out before its page is chosen
		idle();
		// the grid keeps the tab item of its page in its data under "parentItem"
		TabItem page = (TabItem) grid.getData("parentItem"); //$NON-NLS-1$
		// setSelection sends no Selection event, so it is sent by hand, as a click on the tab
		// sends it
		page.getParent().setSelection(page);
		page.getParent().notifyListeners(SWT.Selection, new Event());
		return grid;
	}

	@Test
	void aRelationIsDrawnWhenTheCallOpensAndModifyOpensTheIncident() {
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			IAppEntity incident = newIncident();
			window = AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(CALL_FORM)), null);
			assertTrue(window.open(new AppOID(CALL_3), false));
			IAppEntitySet relations = (IAppEntitySet) window.getEntity().getValue(923336732L);
			// a new relation with the attributes its set was read with
			IAppEntity relation = relations.addNew(relations.getAttributeSelection());
			relation.setValue(TYPE, new AppOID(CAUSED_BY));
			relation.setValue(RELATION_INCIDENT, incident.getID());
			relation.transferChanges();
			window.getEntity().saveEdit();
			// closed so the relation is drawn by a newly opened form, not by this one
			window.close();

			UIServiceEventRelation grid = openRelatedItems(CALL_3);
			// the page was just chosen: its tree's rows are laid out once its events are handled
			idle();
			Tree rows = AppDataFormTest.child(grid, Tree.class, t -> t.isVisible());
			// a first cell wider than 1 pixel is drawn; its bounds are the message when it is not
			assertTrue(rows.getItem(0).getBounds(0).width > 1, rows.getItem(0).getBounds(0).toString());

			AppDataFormTest.child(grid, Button.class, b -> b.getText().equals("Modify")).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
			IAppDataWindow opened = null;
			// the form Modify opened is the one shell whose window is not the call's form
			for (Shell form : shell.getDisplay().getShells())
				if (form.getData() instanceof IAppDataWindow && form.getData() != window)
					opened = (IAppDataWindow) form.getData();
			assertEquals(incident.getID(), opened.getEntity().getID());
			// closed so that it is not left open on the display
			opened.close();
		}));
	}

	@Test
	void aRelationToAnIncidentShowsItsTypeAndTheIncident() {
		assertEquals("", AppDataFormTest.closingBoxes(() -> { //$NON-NLS-1$
			AppSession session = AppUIManager.getSession();
			AppAttributeSelection selection = new AppAttributeSelection(DESCRIPTION);
			selection.putValue(ID);
			selection.putValue(STATUS);
			IAppEntity incident = session.getEntityHome(INCIDENT).openNew(selection);
			incident.setValue(DESCRIPTION, "Mail server down"); //$NON-NLS-1$
			incident.setValue(STATUS, new AppOID(OPEN));
			incident.saveEdit();

			UIServiceEventRelation grid = open(AppUIManager.createDataWindow(shell, AppForms.getFormInfo(new AppOID(CALL_FORM)), null), CALL, UIServiceEventRelation.class);
			// a read-only grid could not take the new relation
			assertFalse(grid.getReadonly());
			TabItem page = (TabItem) grid.getData("parentItem"); //$NON-NLS-1$
			assertEquals("Related items", page.getText()); //$NON-NLS-1$
			page.getParent().setSelection(page);
			page.getParent().notifyListeners(SWT.Selection, new Event());
			// the relation is added to the call's set directly; the rows below show that the grid
			// follows the set
			IAppEntitySet relations = (IAppEntitySet) window.getEntity().getValue(923336732L);
			IAppEntity relation = relations.addNew(relations.getAttributeSelection());
			relation.setValue(TYPE, new AppOID(CAUSED_BY));
			relation.setValue(RELATION_INCIDENT, incident.getID());
			relation.transferChanges();

			// the fields of a row in order: relation type, kind of item, id, description, status
			List<GridRecordSet> rows = grid.getTableView().getRecordSet();
			assertEquals(1, rows.size());
			GridRecordSet.GridField[] fields = rows.get(0).getFields();
			assertEquals("Caused by", fields[0].getData()); //$NON-NLS-1$
			assertEquals("Incident", fields[1].getData()); //$NON-NLS-1$
			// the id is given on save, so it is read from the incident, not written here
			assertEquals(incident.getValue(ID), fields[2].getData());
			assertEquals("Mail server down", fields[3].getData()); //$NON-NLS-1$
			assertEquals("Open", fields[4].getData()); //$NON-NLS-1$

			// saved with the call and refreshed: still one row with its type
			window.getEntity().saveEdit();
			// saving must not add a second row, and neither may the refresh that reads the call
			// again
			assertEquals(1, grid.getTableView().getRecordSet().size());
			((AppDataForm) window).doRefresh();
			rows = grid.getTableView().getRecordSet();
			assertEquals(1, rows.size());
			assertEquals("Caused by", rows.get(0).getFields()[0].getData()); //$NON-NLS-1$
		}));
	}
}
