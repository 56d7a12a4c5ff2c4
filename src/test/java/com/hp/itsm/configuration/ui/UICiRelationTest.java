package com.hp.itsm.configuration.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The grids of a CI's form: its parent CIs and components (UICiComponent) and the CIs it is related to (UICiRelation) */
class UICiRelationTest {

	// the mail server of the data: held by the rack R-1, connected to the switch S-3; the parent CIs and components of a CI
	static final long CI = 796000260L, MAIL_SERVER = 5702L, RACK = 6415L, SWITCH = 6416L, PARENTS = 801767442L, COMPONENTS = 801767444L;

	// a parent-component row: its parent and its component; a relation: the related CI
	static final long PARENT = 801767440L, COMPONENT = 801767438L, RELATED_CI = 1137770506L;

	private Shell shell;
	private IAppDataWindow window;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		if (window != null)
			window.close();
		shell.dispose();
	}

	/* the CIs the rows of the grid refer to by the attribute */
	private static List<AppOID> related(AppGridPaneField grid, long attribute) {
		List<AppOID> ids = new ArrayList<>();
		IAppEntitySet rows = (IAppEntitySet) grid.getValue();
		for (AppOID row : rows.getIdList()) {
			Object ci = rows.open(row).getValue(attribute);
			ids.add(ci instanceof IAppEntity ? ((IAppEntity) ci).getID() : (AppOID) ci);
		}
		return ids;
	}

	@Test
	void theFormOfACiShowsItsParentsComponentsAndRelations() {
		window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(CI));
		assertTrue(window.open(new AppOID(MAIL_SERVER), false));
		Shell form = ((AppDataForm) window).getShell();

		UICiComponent parents = AppDataFormTest.child(form, UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == PARENTS);
		UICiComponent components = AppDataFormTest.child(form, UICiComponent.class, f -> f.getAttributeInfo().getID().longValue() == COMPONENTS);
		UICiRelation relations = AppDataFormTest.child(form, UICiRelation.class, f -> true);
		assertEquals(List.of(new AppOID(RACK)), related(parents, PARENT));
		assertEquals(List.of(), related(components, COMPONENT));
		assertEquals(List.of(new AppOID(SWITCH)), related(relations, RELATED_CI));
	}
}
