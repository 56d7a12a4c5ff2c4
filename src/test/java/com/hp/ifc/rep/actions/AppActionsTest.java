package com.hp.ifc.rep.actions;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;

import org.junit.jupiter.api.Test;

/* A smart action saved as a role's action access makes it (New... > Smart action, AppActionAccessField): then one of the actions of its entity, running with the values of an item */
class AppActionsTest {

	static final long SMART_ACTION = 416361L, ENTITY = 416189L, NAME = 100902L, APPLICATION = 101800L, LINK = 101801L;
	static final long CALL = 563019801L, FUNCTIONAL_ID = 749535233L;

	@Test
	void aSavedSmartActionIsOneOfTheActionsOfItsEntity() throws Exception {
		AppSession session = InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(ENTITY);
		selection.putValue(APPLICATION);
		selection.putValue(LINK);
		IAppEntity action = session.getEntityHome(SMART_ACTION).openNew(selection);
		action.setValue(NAME, "Show the call"); //$NON-NLS-1$
		// This reference is the entity the action belongs to, returned by getEntityID.
		action.setValue(ENTITY, new AppOID(CALL));
		action.setValue(APPLICATION, new AppOID(6252L));
		// A bracketed attribute id is replaced by that attribute's value of the item passed to
		// setParamEntity; here it names FUNCTIONAL_ID.
		action.setValue(LINK, "-center Service call [749535233]"); //$NON-NLS-1$
		action.saveEdit();

		// The saved action is found right after saveEdit.
		AppSmartLinkActionInfo made = (AppSmartLinkActionInfo) AppActions.getAction(action.getID());
		assertEquals("Show the call", made.toString()); //$NON-NLS-1$
		assertEquals(new AppOID(CALL), made.getEntityID());
		// The item only needs FUNCTIONAL_ID selected, the one attribute the link names.
		made.setParamEntity(session.getEntityHome(CALL).open(new AppOID(5601L), new AppAttributeSelection(FUNCTIONAL_ID)));
		assertEquals("-center Service call 1", made.getParameterString()); //$NON-NLS-1$
	}
}
