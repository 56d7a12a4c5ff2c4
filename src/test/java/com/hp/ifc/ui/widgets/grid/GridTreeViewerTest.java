/*
 * Builds a GridTreeViewer over three array rows with five columns, recreated before each test:
 * text, a Double amount, a Date, a checkable boolean and a category. One test sorts through
 * setColumnSorting and setSortColumns and by firing header selections. It reads the order through
 * traverse and the tree's sort indicator. Another checks cell text formatted by column type,
 * check-box images, a per-row background from the format provider, and the copied selection when
 * columns are hidden. The third groups the rows by category under labeled group nodes and checks
 * row indices, selection and collapsing.
 */
package com.hp.ifc.ui.widgets.grid;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.widgets.IColumn;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* A data view's grid as the table and tree views build it: columns of text, amounts, dates and check boxes, sorted by code and by the user's header clicks, formatted row by row and grouped by a column */
class GridTreeViewerTest {

	private static final Date MONDAY = new Date(1700000000000L);
	/**
	 * TUESDAY is 86,400,000 ms, one day, after MONDAY, so a date sort puts email and laptop before
	 * printer.
	 */
	private static final Date TUESDAY = new Date(1700086400000L);

	private final Object[] printer = { "printer", Double.valueOf(250.5), TUESDAY, Boolean.TRUE, "Hardware" };
	private final Object[] email = { "Email", Double.valueOf(1200), MONDAY, Boolean.FALSE, "Software" };
	/**
	 * Only email's name starts with a capital, which lets the sort checks tell case-insensitive
	 * order from case-sensitive order.
	 */
	private final Object[] laptop = { "laptop", Double.valueOf(9.75), MONDAY, Boolean.TRUE, "Hardware" };

	private Shell shell;
	private GridTreeViewer viewer;
	private Column name, amount, date, done, category;

	/* a column reading one value of the row, as AppGridView's columns read a record */
	private static class Column extends AbstractColumn {
		private final int index;

		Column(String header, int index) {
			this.index = index;
			setColumnHeaderText(header);
		}

		public Object getValue(Object row) {
			return ((Object[]) row)[index];
		}
	}

	@BeforeEach
	void createGrid() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		viewer = new GridTreeViewer(shell);
		name = new Column("Name", 0);
		amount = new Column("Amount", 1);
		// With the type set, ascending amounts give 9.75, 250.5, 1200 (laptop, printer, email). As
		// text, 1200 would come first.
		amount.setType(Double.class);
		date = new Column("Date", 2);
		date.setType(Date.class);
		done = new Column("Done", 3);
		// A checkable column shows an image for each row instead of text, as the formatting test
		// checks.
		done.setCheckable(true);
		category = new Column("Category", 4);
		viewer.addColumns(name, amount, date, done, category);
		viewer.setModel(Arrays.asList(printer, email, laptop));
		shell.setSize(600, 300);
		shell.layout();
	}

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void columnsSortByTheirValues() {
		viewer.setColumnSorting(1, IColumn.Order.ASC);
		assertEquals(Arrays.asList(laptop, printer, email), viewer.traverse(), "amounts sort as numbers");
		viewer.setColumnSorting(1, IColumn.Order.DESC);
		assertEquals(Arrays.asList(email, printer, laptop), viewer.traverse());
		assertEquals(IColumn.Order.DESC, viewer.getColumnSorting(1));

		// The date comes first and the name breaks ties. Email and laptop share MONDAY and order
		// by name ignoring case, and printer on TUESDAY comes last.
		viewer.setSortColumns(new int[] { 2, 0 }, new IColumn.Order[] { IColumn.Order.ASC, IColumn.Order.ASC });
		assertEquals(Arrays.asList(email, laptop, printer), viewer.traverse(), "by date, then by name ignoring case");

		// the user clicks the name header: ascending first, then descending
		Tree tree = viewer.getTree();
		List<Object> clicked = new ArrayList<Object>();
		// Each header click adds e.data to the list; the last check expects the clicked column
		// object there, once for each click.
		viewer.addColSelectionListener(e -> clicked.add(e.data));
		// By name ascending the order is Email, laptop, printer, the same as the date-then-name
		// order above, so name.getOrder() is what shows the click took effect.
		tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList(email, laptop, printer), viewer.traverse());
		assertEquals(IColumn.Order.ASC, name.getOrder());
		tree.getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(Arrays.asList(printer, laptop, email), viewer.traverse());
		assertEquals(IColumn.Order.DESC, name.getOrder());
		assertSame(tree.getColumn(0), tree.getSortColumn());
		// The descending sort shows in the tree header as SWT.DOWN on the clicked column.
		assertEquals(SWT.DOWN, tree.getSortDirection());
		assertEquals(Arrays.asList(name, name), clicked);
	}

	@Test
	void cellsAreFormattedByTheColumnsAndTheFormatProvider() {
		final Color odd = shell.getDisplay().getSystemColor(SWT.COLOR_YELLOW);
		viewer.setColumnSorting(0, IColumn.Order.ASC);
		viewer.setFormatProvider(new AbstractFormatProvider() {
			public Color getBackground(Object element, int rowIndex) {
				// rowIndex is the position after sorting. With the name sort, the yellow row is
				// laptop at index 1, not email, which is second in the model.
				return rowIndex % 2 == 1 ? odd : null;
			}
		});

		TreeItem[] rows = viewer.getTree().getItems();
		assertEquals("Email", rows[0].getText(0));
		// Expected texts come from the default locale's number format and short date-time format,
		// so the checks hold in any locale.
		assertEquals(NumberFormat.getInstance().format(1200.0), rows[0].getText(1));
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(MONDAY), rows[0].getText(2));
		assertEquals("", rows[0].getText(3), "a check box column shows no text");
		assertNotNull(rows[0].getImage(3));
		// Email is unchecked while laptop and printer are checked, so rows 1 and 2 share one image
		// and row 0 has the other.
		assertNotSame(rows[0].getImage(3), rows[1].getImage(3), "checked and unchecked differ");
		assertSame(rows[1].getImage(3), rows[2].getImage(3));
		assertNotEquals(odd, rows[0].getBackground(1));
		assertEquals(odd, rows[1].getBackground(1), "the second row after sorting is odd");
		assertNotEquals(odd, rows[2].getBackground(1));

		// With columns 2 to 4 hidden, the copy holds only name and amount, each followed by a tab.
		assertArrayEquals(new String[] { "laptop\t" + NumberFormat.getInstance().format(9.75) + "\t" }, selectAndCopy(viewer, laptop, 2));
	}

	/* the selected rows as the grid copies them to the clipboard, with only the first columns visible */
	private static String[] selectAndCopy(GridTreeViewer viewer, Object row, int visibleColumns) {
		// Hiding runs from index visibleColumns to the last column, so the first visibleColumns
		// columns stay in the copy.
		for (int i = visibleColumns; i < viewer.getColumnCount(); i++)
			((AbstractColumn) viewer.getColumnAt(i)).setVisible(false);
		viewer.setSelected(row);
		return viewer.getSelectedAsString("\t");
	}

	@Test
	void rowsAreGroupedByACategoryColumn() {
		viewer.setFormatProvider(new AbstractFormatProvider() {
			public String formatGroupLabel(String label, int childCount) {
				return label + " - " + childCount;
			}
		});
		// One category column, index 4, ascending, so Hardware comes before Software.
		viewer.setCategoryColumns(new int[] { 4 }, new IColumn.Order[] { IColumn.Order.ASC });
		viewer.expandAll();

		TreeItem[] groups = viewer.getTree().getItems();
		// Two distinct categories give two top-level items, each labeled by formatGroupLabel with
		// its child count.
		assertEquals(2, groups.length);
		assertEquals("Hardware - 2", groups[0].getText(0));
		assertEquals("Software - 1", groups[1].getText(0));
		assertEquals("", groups[0].getText(1), "a group shows its label in the first column only");
		// traverse lists data rows only, without group nodes, group by group. No sort is set, so
		// printer stays before laptop within Hardware, as in the model.
		assertEquals(Arrays.asList(printer, laptop, email), viewer.traverse());

		// The cast makes email a single varargs element; without it, the Object[] row would be
		// spread into its five cells.
		viewer.setSelected((Object) email);
		assertArrayEquals(new Object[] { email }, viewer.getSelected());
		// Row indices count data rows only, without group nodes: printer 0, laptop 1, email 2.
		assertArrayEquals(new int[] { 2 }, viewer.getSelectedIndex());
		assertSame(laptop, viewer.getElementAtRow(1));

		viewer.collapseToLevel(0);
		assertFalse(groups[0].getExpanded());
		// Once the groups are collapsed, traverse yields nothing, so it lists only rows that are
		// visible in the tree.
		assertTrue(viewer.traverse().isEmpty(), "the rows of collapsed groups are not shown");
	}
}
