/*
 * Checks that a shelf's open item and its trees' expanded and selected items survive a save and
 * reload through an XML memento. The test changes one shelf's state and saves it with a helper
 * that has no memento. It writes the memento to XML and reads it back, builds a second shelf from
 * a helper holding the read memento, then loads the state into that shelf. createShelf opens the
 * named item while it builds, so the helper's current item is read before loadUIState runs.
 */
package com.hp.sd.eclipse.views;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.AppFilteredTree;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.nebula.widgets.pshelf.PaletteShelfRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

/* The admin console's shelf of filtered trees: the open shelf item, the expanded and the selected tree items are kept in the view's memento and come back when the view opens again */
class PShelfTreeHelperTest {

	@Test
	void theOpenShelfItemAndTheTreeStateComeBack() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			PShelf shelf = createShelf(shell, new PShelfTreeHelper(null));
			assertSame(shelf.getItems()[0], shelf.getSelection(), "the first item is open at first");
			shelf.setSelection(shelf.getItems()[1]);
			Tree pages = tree(shelf.getItems()[1]);
			pages.getItem(1).setExpanded(true);
			// In the second shelf item, node 1 is "Templates" and its child 1 is "Order", so
			// "Templates" is expanded and "Order" selected.
			pages.setSelection(pages.getItem(1).getItem(1));

			// the workbench keeps the view's memento as XML
			XMLMemento memento = XMLMemento.createWriteRoot("adminConsole");
			new PShelfTreeHelper(null).saveUIState(shelf, memento);
			StringWriter xml = new StringWriter();
			// Writing to a string and parsing it again means the state must survive XML, not just
			// an in-memory memento.
			memento.save(xml);
			IMemento read = XMLMemento.createReadRoot(new StringReader(xml.toString()));

			PShelfTreeHelper viewState = new PShelfTreeHelper(read);
			assertEquals("Service pages", viewState.getCurrentItem());
			PShelf restored = createShelf(shell, viewState);
			viewState.loadUIState(restored);

			assertSame(restored.getItems()[1], restored.getSelection());
			Tree restoredPages = tree(restored.getItems()[1]);
			assertFalse(restoredPages.getItem(0).getExpanded());
			assertTrue(restoredPages.getItem(1).getExpanded());
			assertArrayEquals(new TreeItem[] {restoredPages.getItem(1).getItem(1)}, restoredPages.getSelection());
			// The first tree had nothing selected, so loading one tree's state must leave the
			// other tree's selection alone.
			assertEquals(0, tree(restored.getItems()[0]).getSelectionCount());
		} finally {
			// Disposing the shell also disposes both shelves it holds.
			shell.dispose();
		}
	}

	/* a shelf as AdminConsoleView builds it: an item per tree, the item named by the view state opened */
	private static PShelf createShelf(Shell shell, PShelfTreeHelper viewState) {
		PShelf shelf = new PShelf(shell, SWT.CLOSE);
		shelf.setRenderer(new PaletteShelfRenderer());
		String[][] trees = { {"Service Desk", "Calls", "Open", "Closed", "Views", "All", "Mine"},
				{"Service pages", "Pages", "Home", "Search", "Templates", "Call", "Order"} };
		for (String[] t : trees) {
			PShelfItem item = new PShelfItem(shelf, SWT.NONE);
			item.setText(t[0]);
			item.getBody().setLayout(new FillLayout());
			if (item.getText().equals(viewState.getCurrentItem()))
				shelf.setSelection(item);
			Tree tree = new AppFilteredTree(item.getBody(), SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL).getTree();
			// After the item name, each group of three strings is a node and its two children;
			// seven strings give i = 1 and i = 4, which makes two nodes.
			for (int i = 1; i < t.length; i += 3) {
				TreeItem node = new TreeItem(tree, SWT.NONE);
				node.setText(t[i]);
				new TreeItem(node, SWT.NONE).setText(t[i + 1]);
				new TreeItem(node, SWT.NONE).setText(t[i + 2]);
			}
		}
		return shelf;
	}

	private static Tree tree(PShelfItem item) {
		// This relies on createShelf having made the AppFilteredTree the body's first child.
		return ((AppFilteredTree) item.getBody().getChildren()[0]).getTree();
	}
}
