/*
 * Before each test four configuration items are saved, three in "Lab T" and one in "Lab U", with
 * names in no sorted order. Each test builds a table view info on the configuration item entity,
 * loads an AppTableView in the shell and reads the rows back through widgets. The static rows
 * helper is also used by the data view pane test to read whatever table or tree a pane shows.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFormatInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppColor;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* A table view as a data view pane loads it: the items of the where, in the order of the view's sort key */
class AppTableViewTest {

	static final long CI = AppDataFormTest.CI, NAME = AppDataFormTest.NAME, LOCATION = AppDataFormTest.LOCATION;

	private Shell shell;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		AppSession session = AppDataFormTest.logOnConsole(shell);
		// Beta, Gamma and Alpha are in Lab T and Delta in Lab U; Alpha is saved last, so insertion
		// order differs from both name orders.
		String[][] items = { { "Beta", "Lab T" }, { "Gamma", "Lab T" }, { "Delta", "Lab U" }, { "Alpha", "Lab T" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		for (String[] values : items) {
			AppAttributeSelection selection = new AppAttributeSelection(NAME);
			selection.putValue(LOCATION);
			IAppEntity item = session.getEntityHome(CI).openNew(selection);
			item.setValue(NAME, values[0]);
			item.setValue(LOCATION, values[1]);
			item.saveEdit();
		}
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Walks the controls depth first; a Table or Tree adds its rows as "column 0 / column 1", and
	 * for a Tree only top-level items are read. Any other control that is not a Composite adds
	 * nothing.
	 */
	static List<String> rows(Control control) {
		List<String> rows = new ArrayList<>();
		if (control instanceof Table)
			for (TableItem item : ((Table) control).getItems())
				rows.add(item.getText(0) + " / " + item.getText(1)); //$NON-NLS-1$
		else if (control instanceof Tree)
			for (TreeItem item : ((Tree) control).getItems())
				rows.add(item.getText(0) + " / " + item.getText(1)); //$NON-NLS-1$
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				rows.addAll(rows(child));
		return rows;
	}

	@Test
	void showsTheItemsOfTheWhereInTheViewsOrder() {
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(CI), new AppOID(100091002L), AppUIManager.getSession().getRoleInfo());
		AppFieldInfo name = new AppFieldInfo(new AppOID(NAME));
		info.setFields(new AppFieldInfo[] { name, new AppFieldInfo(new AppOID(LOCATION)) });
		// The test expects this key to give descending name order: Beta, Gamma, Alpha become
		// Gamma, Beta, Alpha.
		info.setSortKeys(new AppOrderInfo[] { new AppOrderInfo(name, -1, 0) });

		AppTableView view = new AppTableView(shell);
		view.setViewInfo(info);
		view.setWhere(new AppWhere(LOCATION, "Lab T")); //$NON-NLS-1$
		view.load();

		// The where keeps the three Lab T items; Delta is left out.
		assertEquals(3, view.getItemCount());
		assertEquals(List.of("Gamma / Lab T", "Beta / Lab T", "Alpha / Lab T"), rows(view)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/* a format condition of the view: the rows whose location is Lab U are shown bold in red, the others plainly */
	@Test
	void rowsMeetingAFormatConditionGetItsFormat() {
		AppTableViewInfo info = new AppTableViewInfo(new AppOID(CI), new AppOID(100091004L), AppUIManager.getSession().getRoleInfo());
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(NAME)), new AppFieldInfo(new AppOID(LOCATION)) });
		AppFormatInfo format = new AppFormatInfo("Lab U", true, false); //$NON-NLS-1$
		// The condition is on LOCATION with the value "Lab U", the value the rows are checked
		// against below.
		format.setConditionInfo(new AppConditionInfo(new AppOID[] { new AppOID(LOCATION) }, 0, "Lab U", null)); //$NON-NLS-1$
		format.setFontBold(true);
		format.setColor(new AppColor(255, 0, 0));
		info.setFmtConditions(new AppFormatInfo[] { format });

		AppTableView view = new AppTableView(shell);
		view.setViewInfo(info);
		// No where is set, so every item loads, Delta in Lab U among them.
		view.load();

		Table table = AppDataFormTest.child(view, Table.class, t -> true);
		int formatted = 0;
		for (TableItem row : table.getItems()) {
			boolean labU = row.getText(1).equals("Lab U"); //$NON-NLS-1$
			formatted += labU ? 1 : 0;
			// A Lab U row must be red and any other row must have the table's own foreground; the
			// row's name is the failure message.
			assertEquals(labU ? new RGB(255, 0, 0) : table.getForeground().getRGB(), row.getForeground(0).getRGB(), row.getText(0));
			// The bold bit of the first font data of column 0 must be set exactly when the row is
			// in Lab U.
			assertEquals(labU, (row.getFont(0).getFontData()[0].getStyle() & SWT.BOLD) != 0, row.getText(0));
		}
		// At least one row formatted and one not, so both branches of the checks above ran.
		assertTrue(formatted > 0 && formatted < table.getItemCount());
	}
}
