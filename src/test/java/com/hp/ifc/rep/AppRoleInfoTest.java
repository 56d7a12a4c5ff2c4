/*
 * Builds a small object model of four entities and sets the folder entitlement setting. A role is
 * then given two item folder grants. The test checks what the role allows and how it narrows a
 * query. The model and settings are static, so reset clears them after each test.
 */
package com.hp.ifc.rep;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/* A role allows and refuses by its item folder access, and narrows queries to its folders */
class AppRoleInfoTest {

	/**
	 * REF and KEY are attribute type ids. The others are entity and attribute ids of the test
	 * model, and F1 and F2 are folder ids.
	 */
	private static final long REF = 1L, KEY = 2L, FOLDERS = 396748L, GENERIC = 281478465716315L, CALLS = 5000L, CHANGES = 5001L;
	private static final long FOLDER_ATTR = 5010L, F1 = 901L, F2 = 902L;

	private static AppOID oid(long id) {
		return new AppOID(id);
	}

	private static AppEntityInfo entity(long id) {
		return new AppEntityInfo(oid(id), "E" + id, oid(0), false, 0, oid(AppEntityInfo.APPLICATION_MODULE), null, null, null,
				oid(id), oid(0), null, false, oid(0), oid(0), false, false, false, oid(0), true, null, null, null, false);
	}

	private static AppAttributeInfo attribute(long id, AppEntityInfo owner, long type, long entityTo) {
		return new AppAttributeInfo(oid(id), owner, "A" + id, oid(type), false, null, oid(id), null, null, false, false,
				false, false, true, 0, false, null, null, 0.0, 0, entityTo, false, false, 0L);
	}

	/**
	 * The types are registered first with no entities, then again with the entities built. Each
	 * entity gets a key attribute with id one above its own, and only CALLS also gets the folder
	 * attribute that references FOLDERS.
	 */
	private static void model() {
		AppHashTable types = new AppHashTable();
		types.put(oid(REF), new AppAttributeTypeInfo(REF, "ref", "com.hp.ifc.types.AppEntityRef", 0, 0, 0, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		types.put(oid(KEY), new AppAttributeTypeInfo(KEY, "key", "com.hp.ifc.types.AppOID", 0, 0, 0, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		AppObjectModel.setTables(null, types, new AppHashTable(), new AppHashTable());
		AppHashTable entities = new AppHashTable();
		long[] ids = { FOLDERS, GENERIC, CALLS, CHANGES }; // the role asks for the generic entity
		for (int i = 0; i < ids.length; i++) {
			AppEntityInfo info = entity(ids[i]);
			AppAttributeInfo key = attribute(ids[i] + 1, info, KEY, 0);
			info.setAttributes(ids[i] == CALLS ? new AppAttributeInfo[] { key, attribute(FOLDER_ATTR, info, REF, FOLDERS) }
					: new AppAttributeInfo[] { key });
			entities.put(info.getID(), info);
		}
		AppObjectModel.setTables(entities, types, new AppHashTable(), new AppHashTable());
		AppHashTable settings = new AppHashTable();
		settings.put(oid(281480611561473L), "1"); // folder entitlement //$NON-NLS-1$
		AppGeneralSettings.setValues(settings);
	}

	@AfterEach
	void reset() {
		AppObjectModel.setTables(null, null, null, null);
		AppGeneralSettings.setValues(null);
	}

	@Test
	void accessByItemFolderAndQueryNarrowedToTheViewFolders() {
		model();
		AppRoleInfo role = new AppRoleInfo(oid(77));
		// A grant with no folder applies to the entity in any folder; this one allows insert only.
		AppItemFolderAccess anyFolder = new AppItemFolderAccess(oid(1));
		anyFolder.entityID = oid(CALLS);
		anyFolder.setInsertAllowed(true);
		// A grant bound to folder F1 that allows view only.
		AppItemFolderAccess inF1 = new AppItemFolderAccess(oid(2));
		inF1.entityID = oid(CALLS);
		inF1.folderID = oid(F1);
		inF1.setViewAllowed(true);
		role.setItemFolderAccess(anyFolder);
		role.setItemFolderAccess(inF1);

		AppSession session = new AppSession(new AppApplAccount(), 77, false);
		session.setRoleInfo(role);
		AppRecordset folders = new AppRecordset();
		// Two numeric fields per row; the single row holds F1 and 0 as the folder data passed to
		// initialize.
		folders.setFields(new AppField[] { AppFieldFactory.getInstance().createField(4, "C0", 20), //$NON-NLS-1$
				AppFieldFactory.getInstance().createField(4, "C1", 20) }); //$NON-NLS-1$
		folders.open();
		folders.addNew();
		folders.getField(0).setValue(Double.valueOf(F1));
		folders.getField(1).setValue(Double.valueOf(0));
		role.initialize(session, folders);

		AppEntityInfo calls = AppObjectModel.getEntityInfo(CALLS);
		AppEntityInfo changes = AppObjectModel.getEntityInfo(CHANGES);
		// View comes from the F1 grant and insert from the any-folder grant. Neither allows
		// modify, and CHANGES has no grant, so every check on it fails.
		assertTrue(role.viewAllowed(calls));
		assertTrue(role.insertAllowed(calls));
		assertFalse(role.modifyAllowed(calls));
		assertFalse(role.viewAllowed(changes));
		assertFalse(role.insertAllowed(changes));
		assertFalse(role.modifyAllowed(changes));

		AppQuery query = new AppQuery();
		query.setSelectQuery(oid(CALLS), new AppAttributeSelection(CALLS + 1), null);
		role.changeQueryForAuthorization(session, query);
		// After narrowing, a call in F1 matches the where clause and a call in F2 does not.
		assertTrue(query.getWhere().matches(call(F1)));
		assertFalse(query.getWhere().matches(call(F2)));
	}

	/**
	 * Builds values holding only the folder attribute, which is all the narrowed clause looks at.
	 */
	private static AppAttributeValues call(long folder) {
		AppAttributeValues values = new AppAttributeValues();
		values.setValue(FOLDER_ATTR, oid(folder));
		return values;
	}
}
