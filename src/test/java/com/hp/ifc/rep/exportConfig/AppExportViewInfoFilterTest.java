/*
 * Builds the filter view of an export of service calls and checks which attribute ids it offers as
 * references. It then stores a selection that wants the history-line entity, saves the view to a
 * memory stream and loads it into a new instance. The loaded view must tell which associations are
 * wanted and keep the entity it filters.
 */
package com.hp.ifc.rep.exportConfig;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.io.AppMemoryStream;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppList;
import com.hp.ifc.wf.InProcessSession;


import org.junit.jupiter.api.Test;

/* The filter view of an export of service calls: the references its filter may use, and the user's choice of associated items */
class AppExportViewInfoFilterTest {

	/**
	 * Ids of the call entity, some of its attributes and two of its associations.
	 */
	static final long CALL = 563019801L, HISTORY_LINE = 100095L, DESCRIPTION = 556335107L, CALLER = 100055L, CI = 100062L,
			HISTORY = 100334L, EMAILS = 633318790267038L;

	@Test
	void theFilterOffersTheReferencesAndKeepsTheChosenAssociations() throws Exception {
		InProcessSession.logOn("admin", "admin");

		AppExportViewInfoFilter view = new AppExportViewInfoFilter(new AppOID(9001L), false, new AppOID[] { new AppOID(CALL) });
		AppList references = view.getAllRelatedEntityRefAttributeIds();
		// The second argument names the id that failed.
		for (long offered : new long[] { CALLER, CI, HISTORY })
			assertTrue(references.containsItem(new AppOID(offered)), String.valueOf(offered));
		// The plain attribute DESCRIPTION and the ids 21 and 29 must not be offered.
		for (long notOffered : new long[] { 21L, 29L, DESCRIPTION })
			assertFalse(references.containsItem(new AppOID(notOffered)), String.valueOf(notOffered));

		// the user wants the history lines exported with the calls, not the e-mails
		AppExportViewInfoFilterSelectionData choice = (AppExportViewInfoFilterSelectionData) view.getSelectionData();
		// Keeps the filter info of the current selection and replaces only the list of wanted
		// associated items, which here holds only the history-line entity.
		view.setSelectionData(new AppExportViewInfoFilterSelectionData(choice.getFilterInfo(), null, null,
				new AppList(new Object[] { new AppOID(HISTORY_LINE) })));
		AppMemoryStream stream = new AppMemoryStream();
		view.save(stream);
		AppExportViewInfoFilter loaded = new AppExportViewInfoFilter();
		// The view is read from a byte-array copy of what was saved, so the assertions test the
		// round trip and not the object held in memory.
		loaded.load(new AppMemoryStream(stream.toByteArray()));
		assertTrue(loaded.isAssociatedEntityWanted(AppObjectModel.getAttributeInfo(HISTORY), AppObjectModel.getEntityInfo(CALL)));
		// The e-mails association is not wanted, because only the history-line entity was chosen.
		assertFalse(loaded.isAssociatedEntityWanted(AppObjectModel.getAttributeInfo(EMAILS), AppObjectModel.getEntityInfo(CALL)));
		assertEquals(AppObjectModel.getEntityInfo(CALL), loaded.getEntityInfo());
	}
}
