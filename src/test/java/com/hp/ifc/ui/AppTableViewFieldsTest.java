package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The columns of a table view the user changes with View > Current view > Customize view > Fields */
class AppTableViewFieldsTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	private Shell shell;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/* a field added to a shown view is a column in the table's area: the width the table stretches its last column to is no width of the view's */
	@Test
	void aFieldAddedIsAColumnInTheTablesArea() throws Exception {
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(CI), new AppOID(5049L), AppUIManager.getSession().getRoleInfo());
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(NAME)) });
		shell.setLayout(new FillLayout());
		shell.setSize(800, 400);
		shell.open();
		AppTableView view = new AppTableView(shell);
		view.setViewInfo(info);
		view.load();
		shell.layout(true, true);
		// Runs events until none are pending, so layout and resizing are done before the columns
		// are measured.
		while (Display.getDefault().readAndDispatch()) {
		}

		// The change is made on a clone, so the info the view shows is not edited in place.
		AppTableViewInfo changed = (AppTableViewInfo) view.getViewInfo().clone();
		changed.setFields(new AppFieldInfo[] { changed.getFields()[0], new AppFieldInfo(new AppOID(LOCATION)) });
		view.setViewInfo(null);
		view.setViewInfo(changed);
		view.reload();
		while (Display.getDefault().readAndDispatch()) {
		}

		Table table = AppDataFormTest.child(view, Table.class, t -> true);
		int x = 0;
		// Widths are added in display order up to column 1, the added LOCATION field; it must
		// start at least 20 pixels inside the client area, so a NAME column stretched across the
		// 800-pixel shell fails.
		for (int index : table.getColumnOrder()) {
			TableColumn column = table.getColumn(index);
			if (index == 1) {
				assertTrue(x + 20 < table.getClientArea().width, "the added column starts at " + x); //$NON-NLS-1$
				return;
			}
			x += column.getWidth();
		}
		// Reached only if the table has no column with index 1.
		fail("no column for the added field"); //$NON-NLS-1$
	}
}
