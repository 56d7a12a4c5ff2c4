package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The create actions on the form of a service call: a work order of the call, and an incident related to it, each with the call's description */
class UICreateActionsTest {

	// a service call, its description and work orders; a work order and the call it belongs to; an incident; a relation between service events
	static final long SERVICECALL = 563019801L, DESCRIPTION = 556335107L, WORKORDERS = 695926812L, WORKORDER = 556859410L, WORKORDER_CALL = 101301L,
			INCIDENT = 717488173L, RELATION = 923336728L, RELATION_CALL = 936837133L, RELATION_INCIDENT = 936837135L;

	private Shell shell;
	private AppSession session;
	private IAppEntity call;
	private IAppDataWindow window;

	/**
	 * A minimal form showing the given attributes. Its name is just "Form" plus the id.
	 */
	private static AppFormInfo form(long id, long entity, long... attributes) {
		AppOID[] fields = new AppOID[attributes.length];
		for (int i = 0; i < attributes.length; i++)
			fields[i] = new AppOID(attributes[i]);
		return new AppFormInfo(new AppOID(id), "Form " + id, new AppOID(entity), fields); //$NON-NLS-1$
	}

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		AppHashTable forms = new AppHashTable();
		AppFormInfo callForm = form(100091301L, SERVICECALL, DESCRIPTION, WORKORDERS);
		// There is a form for the call, the work order, the incident and the relation, so every
		// form an action opens finds one.
		for (AppFormInfo f : new AppFormInfo[] { callForm, form(100091302L, WORKORDER, DESCRIPTION),
				form(100091303L, INCIDENT, DESCRIPTION), form(100091304L, RELATION, RELATION_CALL, RELATION_INCIDENT) })
			forms.put(f.getID(), f);
		AppForms.setForms(forms);

		// The call is saved first, so the actions refer to a stored call.
		call = session.getEntityHome(SERVICECALL).openNew(new AppAttributeSelection(DESCRIPTION));
		call.setValue(DESCRIPTION, "Scanner jams"); //$NON-NLS-1$
		call.saveEdit();
		window = AppUIManager.createDataWindow(shell, callForm, call.getID());
		assertTrue(window.open(call.getID(), false));
		window.show();
	}

	@AfterEach
	void close() {
		// Forms left open by an action are disposed before the test's shell.
		for (Shell s : Display.getDefault().getShells())
			if (s != shell && !s.isDisposed())
				s.dispose();
		AppForms.setForms(null);
		shell.dispose();
	}

	/* runs the action from the form of the call and returns the form it opened */
	private AppDataForm run(IAppActionInfo action) {
		// The action works on the call's entity and opens its forms from the call's window.
		action.setParamEntity(window.getEntity());
		action.setParamParentControl(window);
		// Every message box shown during the action is closed and its text returned. An empty
		// string means none appeared.
		String boxes = AppDataFormTest.closingBoxes(() -> action.getCommand().execute(action));
		assertEquals("", boxes); //$NON-NLS-1$
		// Whichever of the work order or incident forms the action opened.
		return openForm(WORKORDER, INCIDENT);
	}

	/* the open form of an item of one of the entities, other than the call's */
	private AppDataForm openForm(long... entities) {
		for (Shell s : Display.getDefault().getShells())
			if (s.getData("sd.form.current") instanceof AppDataForm && s.getData("sd.form.current") != window) { //$NON-NLS-1$ //$NON-NLS-2$
				AppDataForm f = (AppDataForm) s.getData("sd.form.current"); //$NON-NLS-1$
				for (long entity : entities)
					if (f.getEntityInfo().getID().longValue() == entity)
						return f;
			}
		// Null when no open form is of one of the entities.
		return null;
	}

	@Test
	void aWorkOrderOfTheCallIsSavedWithTheCall() {
		AppDataForm workOrder = run(new UICreateWorkorderActionInfo());
		assertNotNull(workOrder, "no work order form"); //$NON-NLS-1$
		assertEquals("Scanner jams", workOrder.getEntity().getValue(DESCRIPTION)); //$NON-NLS-1$
		assertTrue(workOrder.save());
		// The call is saved after the work order, and only then is the work order counted in the
		// store.
		assertTrue(((AppDataForm) window).save());

		AppWhere where = new AppWhere(WORKORDER_CALL, call.getID());
		// Work orders are counted by the call they belong to.
		assertEquals(1, session.getEntityHome(WORKORDER).load(new AppAttributeSelection(DESCRIPTION), where).getRecordCount());
	}

	@Test
	void anIncidentIsRelatedToTheCall() {
		AppDataForm incident = run(new UICreateIncidentActionInfo());
		assertNotNull(incident, "no incident form"); //$NON-NLS-1$
		assertEquals("Scanner jams", incident.getEntity().getValue(DESCRIPTION)); //$NON-NLS-1$
		assertTrue(incident.save());
		incident.close();
		// the relation is shown for the user to save
		AppDataForm relation = openForm(RELATION);
		assertNotNull(relation, "no relation form"); //$NON-NLS-1$
		assertTrue(relation.save());
		relation.close();

		AppWhere where = new AppWhere(RELATION_CALL, call.getID());
		// Exactly one relation is stored for the call.
		assertEquals(1, session.getEntityHome(RELATION).load(new AppAttributeSelection(RELATION_INCIDENT), where).getRecordCount());
	}
}
