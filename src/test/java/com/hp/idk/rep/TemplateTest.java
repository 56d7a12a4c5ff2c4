package com.hp.idk.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* Templates (Template, TemplateValues): a template offers a value per field of its entity, keeps the filled ones, has a unique name, is linked to the roles of its maker and fills new items */
class TemplateTest {

	static final long TEMPLATE = 81687L, NAME = 81694L, ENTITY = 81692L, FOLDER = 633318810911259L, VALUES = 81795L;
	static final long FIELD = 81771L, VALUE = 81776L, SHOWN_FIELD = 281478770589697L, SHOWN_VALUE = 281478770589700L;
	static final long CALL = 563019801L, DESCRIPTION = 556335107L, HELP_DESK = 5302L, TEMPLATE_ROLE = 2858156056L,
			ROLE_TEMPLATE = 2858156061L;
	static final long CI = 796000260L, CI_NAME = 100081L, CI_LOCATION = 100082L, LAPTOP = 6301L;

	private static IAppEntity newTemplate(AppSession session, String name) {
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(ENTITY);
		selection.putValue(FOLDER);
		selection.putValue(VALUES, TemplateValues.getAttributeSelection());
		IAppEntity template = session.getEntityHome(TEMPLATE).openNew(selection);
		template.setValue(NAME, name);
		return template;
	}

	@Test
	void aTemplateKeepsItsFilledValuesAndFillsNewItems() throws Exception {
		AppSession session = InProcessSession.logOn("operator", "operator");
		IAppEntity template = newTemplate(session, "Printer call");
		// The two-argument setValue refuses the entity; only the call below, with false, sets it.
		assertEquals(337313793L, assertThrows(AppException.class, () -> template.setValue(ENTITY, new AppOID(CALL))).getId());
		template.setValue(ENTITY, new AppOID(CALL), false); // the console sets it for the new template
		template.setValue(FOLDER, new AppOID(HELP_DESK));

		// choosing the entity offers a value per field; the description is filled
		IAppEntitySet values = template.getValueAsSet(VALUES);
		// Choosing the entity fills in the offered values at once, more than three of them.
		assertTrue(values.getEntityCount() > 3);
		IAppEntity description = null;
		for (AppOID id : values.getIdList()) {
			// The last match wins; if none matches, description stays null and the next line
			// throws NullPointerException.
			if (new AppOID(DESCRIPTION).equals(values.getAttributeValue(id, FIELD)))
				description = values.open(id);
		}
		assertEquals("Description", description.getValue(SHOWN_FIELD));
		description.setValue(VALUE, "Printer does not print");
		assertEquals("Printer does not print", description.getValue(SHOWN_VALUE));
		// The value's change is handed to the template before the template is saved.
		description.transferChanges();
		template.saveEdit();

		// only the filled value is kept; the template is linked to the role of the operator
		AppTemplateValueInfo[] kept = AppTemplates.getTemplate(template.getID()).getValues();
		assertEquals(1, kept.length);
		assertEquals(new AppOID(DESCRIPTION), kept[0].getAttributeID());
		// Exactly one link, for the one role of the operator.
		assertEquals(1, session.getEntityHome(TEMPLATE_ROLE).count(new AppWhere(ROLE_TEMPLATE, template.getID())));

		// a new service call made with the template
		AppEntityHome calls = session.getEntityHome(CALL);
		IAppEntity call = calls.openNew(new AppAttributeSelection(DESCRIPTION));
		// The values are put into the unsaved call, not saved with it.
		AppTemplates.setTemplateValues(call, template.getID());
		assertEquals("Printer does not print", call.getValue(DESCRIPTION));

		// another template may not have the same name
		AppException same = assertThrows(AppException.class, () -> newTemplate(session, "Printer call"));
		assertEquals(71368L, same.getId());
	}

	@Test
	void aNewConfigurationItemOpenedWithATemplateHasItsValues() throws Exception {
		AppAttributeSelection selection = new AppAttributeSelection(CI_NAME);
		selection.putValue(CI_LOCATION);
		// Opening a new item with an id fills it from that template.
		IAppEntity laptop = InProcessSession.logOn("admin", "admin").getEntityHome(CI).openNew(new AppOID(LAPTOP), selection);
		assertEquals("Laptop", laptop.getValue(CI_NAME));
		assertEquals("Store room", laptop.getValue(CI_LOCATION));
	}
}
