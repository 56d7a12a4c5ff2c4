/*
 * Drives a GridTableViewer with three array rows and two columns, fires selection events on column
 * headers as header clicks, and reads the shown order back with traverse. The first click on a
 * column sorts ascending, a second click on the same column sorts descending, and a click on
 * another column sorts by that one. A format provider returns a bold font for the row whose
 * priority is 1. The test checks that font on the table item, then checks row lookup, selection by
 * element, and the selection copied as tab-joined text.
 */
package com.hp.ifc.ui.widgets.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.widgets.IColumn;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/* The ungrouped data view's grid, a virtual table: rows sorted by header clicks, fonts from the format provider, rows read back in the order shown */
class GridTableViewerTest {

	/* a column showing one field of a call */
	private static class Column extends AbstractColumn {
		private final int index;

		Column(String header, int index) {
			this.index = index;
			setColumnHeaderText(header);
		}

		public Object getValue(Object call) {
			// Each row is an Object[]; index picks the cell this column shows.
			return ((Object[]) call)[index];
		}
	}

	@Test
	void headerClicksSortTheRowsAndTheFormatProviderSetsTheirFonts() {
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new FillLayout());
			GridTableViewer viewer = new GridTableViewer(shell);
			Object[] c1 = { "Printer jam", Integer.valueOf(3) };
			Object[] c2 = { "disk full", Integer.valueOf(1) };
			Object[] c3 = { "Mail down", Integer.valueOf(2) };
			viewer.addColumns(new Column("Description", 0), new Column("Priority", 1));
			viewer.setModel(Arrays.asList(c1, c2, c3));
			final Font bold = new Font(shell.getDisplay(), "Sans", 10, SWT.BOLD);
			viewer.setFormatProvider(new AbstractFormatProvider() {
				public Font getFont(Object call, int rowIndex) {
					// Returning null leaves every other row in the table's default font.
					return ((Object[]) call)[1].equals(Integer.valueOf(1)) ? bold : null;
				}
			});
			shell.setSize(400, 200);
			shell.layout();

			Table table = viewer.getTable();
			table.getColumn(1).notifyListeners(SWT.Selection, new Event());
			assertEquals(Arrays.asList(c2, c3, c1), viewer.traverse(), "priorities ascending");
			table.getColumn(1).notifyListeners(SWT.Selection, new Event());
			assertEquals(Arrays.asList(c1, c3, c2), viewer.traverse(), "then descending");
			assertEquals(IColumn.Order.DESC, viewer.getColumnSorting(1));
			table.getColumn(0).notifyListeners(SWT.Selection, new Event());
			// Ignoring case gives disk, Mail, Printer; a case-sensitive order would put disk full
			// last.
			assertEquals(Arrays.asList(c2, c3, c1), viewer.traverse(), "descriptions ignoring case");

			assertEquals("disk full", table.getItem(0).getText(0));
			assertEquals("1", table.getItem(0).getText(1));
			// disk full has priority 1, so after this sort row 0 is the bold one.
			assertEquals(bold, table.getItem(0).getFont(0));
			assertNotEquals(bold, table.getItem(1).getFont(0));
			assertSame(c3, viewer.getElementAtRow(1));

			viewer.setSelected(c3, c1);
			// Indices follow the current sorted order, where c3 and c1 sit at rows 1 and 2.
			assertArrayEquals(new int[] { 1, 2 }, viewer.getSelectedIndex());
			// Each selected row becomes its cells joined by the separator, with a separator after
			// the last cell too.
			assertArrayEquals(new String[] { "Mail down\t2\t", "Printer jam\t3\t" }, viewer.getSelectedAsString("\t"));
			// The test created this font, so it disposes of it before the shell goes.
			bold.dispose();
		} finally {
			shell.dispose();
		}
	}
}
