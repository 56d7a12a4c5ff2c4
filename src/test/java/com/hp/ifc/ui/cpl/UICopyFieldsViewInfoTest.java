/*
 * Checks that a copy field setting saved through the session shows up in the copy fields view, and
 * that a new setting opens in a form with its two fields. Before each test, logOn signs in as
 * admin, builds the UI session and the global data view manager, then saves an attribute record
 * named Description and a setting that points entity 563019801 at that attribute. The test methods
 * read that data back only through the UI, and close disposes the shell afterwards.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.InProcessSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The copy fields node of the admin console, shown as the data view shows a node's view: the copy field settings of the entities; a new one opens in its form */
class UICopyFieldsViewInfoTest {

	/**
	 * COPY_FIELDS is the home of the settings. ENTITY and ATTRIBUTE serve both as the setting's
	 * attribute IDs and as the form's field IDs, and ATTRIBUTE_NAME is the name value of the
	 * record opened from home 104.
	 */
	static final long COPY_FIELDS = 281480777629712L, ENTITY = 100711L, ATTRIBUTE = 100712L, ATTRIBUTE_NAME = 100104L;

	private Shell shell;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		InProcessSession.logOn("admin", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		AppApplAccount account = new AppApplAccount();
		account.setApplAccountName("admin"); //$NON-NLS-1$
		account.setApplPassword("admin"); //$NON-NLS-1$
		AppSession session = AppUIManager.getSession(shell, true, account);
		// The manager is set globally so that listsTheCopyFieldSettings can get its viewer from
		// AppUIManager.getDataViewManager().
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));

		// The attribute is saved first so that attribute.getID() exists before the setting refers
		// to it.
		IAppEntity attribute = session.getEntityHome(104L).openNew(new AppAttributeSelection(ATTRIBUTE_NAME));
		attribute.setValue(ATTRIBUTE_NAME, "Description"); //$NON-NLS-1$
		attribute.saveEdit();
		// The selection names both ENTITY and ATTRIBUTE, the two values set on the setting below.
		AppAttributeSelection selection = new AppAttributeSelection(ENTITY);
		selection.putValue(ATTRIBUTE);
		IAppEntity setting = session.getEntityHome(COPY_FIELDS).openNew(selection);
		setting.setValue(ENTITY, new AppOID(563019801L));
		setting.setValue(ATTRIBUTE, attribute.getID());
		setting.saveEdit();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Walks the control tree depth first. Each Table item anywhere below contributes "column 0 /
	 * column 1", so an item with Service call and Description becomes "Service call /
	 * Description"; other controls that are not composites add nothing.
	 */
	private static List<String> rows(Control control) {
		List<String> rows = new ArrayList<>();
		if (control instanceof Table)
			for (TableItem item : ((Table) control).getItems())
				rows.add(item.getText(0) + " / " + item.getText(1)); //$NON-NLS-1$
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				rows.addAll(rows(child));
		return rows;
	}

	@Test
	void listsTheCopyFieldSettings() {
		UICopyFieldsViewInfo info = new UICopyFieldsViewInfo();
		IAppDataViewer viewer = AppUIManager.getDataViewManager().getDataViewer(info, shell);
		viewer.setViewInfo(info);
		viewer.load();

		List<String> rows = rows(viewer.getControl());
		// Either column order passes, and on failure the message shows every row that was found.
		assertTrue(rows.contains("Service call / Description") || rows.contains("Description / Service call"), rows.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aNewSettingOpensInItsForm() {
		IAppDataWindow window = AppUIManager.createDataWindow(shell, AppObjectModel.getEntityInfo(new AppOID(COPY_FIELDS)));
		try {
			assertTrue(window.openNew());
			assertNotNull(window.getDataField(new AppOID(ENTITY)));
			assertNotNull(window.getDataField(new AppOID(ATTRIBUTE)));
		} finally {
			// The finally block closes the window even when an assertion fails.
			window.close();
		}
	}
}
