package com.hp.ifc.rep.templates;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.idk.rep.TemplateValues;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* The templates loaded for an account: those its role is linked to (the operator), all of them for the system administrator */
class AppTemplatesTest {

	static final long TEMPLATE = 81687L, NAME = 81694L, ENTITY = 81692L, FOLDER = 633318810911259L, VALUES = 81795L, CALL = 563019801L, HELP_DESK = 5302L, CATEGORY = 553451521L;

	/* a template saved by the account of the session, which links it to the account's roles (not to the system administrator) */
	private static AppOID saveTemplate(AppSession session, String name) {
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(ENTITY);
		selection.putValue(FOLDER);
		// The template's values are selected with their own attribute selection.
		selection.putValue(VALUES, TemplateValues.getAttributeSelection());
		IAppEntity template = session.getEntityHome(TEMPLATE).openNew(selection);
		template.setValue(NAME, name);
		template.setValue(ENTITY, new AppOID(CALL), false);
		template.setValue(FOLDER, new AppOID(HELP_DESK));
		template.saveEdit();
		return template.getID();
	}

	private static boolean loaded(AppSession session, AppOID template) {
		// The templates are reloaded for the session's role before each lookup.
		AppTemplates.getSingleton().refreshData(session);
		return AppTemplates.getTemplate(template) != null;
	}

	@Test
	void anAccountLoadsOnlyTheTemplatesOfItsRole() throws Exception {
		AppSession admin = InProcessSession.logOn("admin", "admin");
		AppOID adminsTemplate = saveTemplate(admin, "Network call");
		AppSession operator = InProcessSession.logOn("operator", "operator");
		AppOID operatorsTemplate = saveTemplate(operator, "Printer jam call");

		// The operator loads its own template.
		assertTrue(loaded(operator, operatorsTemplate));
		assertEquals(0, operator.getEntityHome(CATEGORY).count(new AppWhere())); // the template chooser's categories
		// The administrator's template is not linked to the operator's role.
		assertFalse(loaded(operator, adminsTemplate));
		// The system administrator loads all templates, whoever saved them.
		assertTrue(loaded(admin, adminsTemplate));
		assertTrue(loaded(admin, operatorsTemplate));
	}
}
