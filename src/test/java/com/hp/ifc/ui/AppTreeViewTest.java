/*
 * Checks that a tree view over folders nests each folder under its parent, sorts siblings, and
 * shows only the folders its filter keeps. Set-up logs the console on and saves five folders, each
 * parent before its children. The test loads a filtered, expanded view and flattens the tree into
 * indented lines to compare with the expected shape.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* A tree view of folders: each folder under its parent, the children sorted, only the folders of the view's filter */
class AppTreeViewTest {

	/**
	 * The folder entity and its name and parent attributes, used both to save the folders and to
	 * build the view and its filter.
	 */
	static final long FOLDER = 396748L, NAME = 100011L, PARENT = 100012L;

	private Shell shell;
	private AppSession session;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
		AppOID root = folder("Tree lab", null); //$NON-NLS-1$
		// The inner call runs first, so Tree lab C is saved and has an ID before Tree lab A names
		// it as parent.
		folder("Tree lab A", folder("Tree lab C", root)); //$NON-NLS-1$ //$NON-NLS-2$
		folder("Other desk", root); //$NON-NLS-1$
		// B is saved after C, so B coming first in the result shows the children are sorted rather
		// than kept in save order.
		folder("Tree lab B", root); //$NON-NLS-1$
	}

	private AppOID folder(String name, AppOID parent) throws Exception {
		AppAttributeSelection selection = new AppAttributeSelection(NAME);
		selection.putValue(PARENT);
		IAppEntity item = session.getEntityHome(FOLDER).openNew(selection);
		item.setValue(NAME, name);
		item.setValue(PARENT, parent);
		item.saveEdit();
		return item.getID();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * Walks depth first, adding two spaces of indent per level, so a child line follows its parent
	 * and precedes the parent's next sibling.
	 */
	private static List<String> nodes(TreeItem[] items, String indent) {
		List<String> nodes = new ArrayList<>();
		for (TreeItem item : items) {
			nodes.add(indent + item.getText());
			nodes.addAll(nodes(item.getItems(), indent + "  ")); //$NON-NLS-1$
		}
		return nodes;
	}

	@Test
	void showsTheFilteredFoldersUnderTheirParentsSorted() {
		AppTreeViewInfo info = new AppTreeViewInfo(new AppOID(FOLDER), new AppOID(100091003L), session.getRoleInfo());
		info.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(NAME)) });
		info.setExpandTree(true);
		AppFilterInfo filter = new AppFilterInfo(new AppOID(FOLDER));
		filter.add(new AppConditionInfo(new AppOID[] { new AppOID(NAME) }, 25, "Tree lab", null)); //$NON-NLS-1$
		info.setFilterInfo(filter);

		AppTreeView view = new AppTreeView(shell);
		view.setViewInfo(info);
		assertEquals("", AppDataFormTest.closingBoxes(view::load)); //$NON-NLS-1$
		// Four is every folder shown at every depth, though the tree has one root; Other desk is
		// not among them.
		assertEquals(4, view.getItemCount());
		assertEquals(List.of("Tree lab", "  Tree lab B", "  Tree lab C", "    Tree lab A"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				nodes(view.getTreeViewer().getTree().getItems(), "")); //$NON-NLS-1$
	}
}
