package com.hp.itsm.configuration.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppTreeView.TreeViewModelElement;
import com.hp.itsm.configuration.cl.UICiStructureViewInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The CI structure view: every configuration item is a root with its components (the CIs it is the parent of) under it; a selected CI shows its components and the CIs it is related to */
class UICITreeViewTest {

	// the configuration items of the data: the rack R-1 holds the mail server M-1, which is connected to the switch S-3
	static final long RACK = 6415L, MAIL_SERVER = 5702L;

	private Shell shell;

	@BeforeEach
	void logOn() throws Exception {
		// Each test gets a shell of its own and logs on afresh, so no selection carries over
		// between tests.
		shell = new Shell(Display.getDefault());
		AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * The shown texts of the nodes, in order, so assertions compare whole lists.
	 */
	private static List<String> texts(TreeViewModelElement[] nodes) {
		List<String> texts = new ArrayList<>();
		for (TreeViewModelElement node : nodes)
			texts.add(node.getShowText());
		return texts;
	}

	/**
	 * The texts of the top-level items of the first Tree under the view, that is, the root rows as
	 * the user sees them.
	 */
	private static List<String> rootRows(UICITreeView view) {
		List<String> rows = new ArrayList<>();
		for (TreeItem item : AppDataFormTest.child(view, Tree.class, t -> true).getItems())
			rows.add(item.getText());
		return rows;
	}

	@Test
	void aSelectedCiShowsItsComponentsAndRelatedCis() {
		UICITreeView view = new UICITreeView(shell);
		view.setViewInfo(new UICiStructureViewInfo());
		view.load();
		// The full list of root rows is the failure message, so a missing rack shows what was
		// there instead.
		assertTrue(rootRows(view).contains("Rack R-1 / RACK-R1"), rootRows(view).toString()); //$NON-NLS-1$
		// The rack's children come from the model here, before anything is selected.
		assertEquals(List.of("Mail server M-1"), texts(view.getNode(new AppOID(RACK)).getChildren())); //$NON-NLS-1$

		view.moveToID(new AppOID(RACK));
		TreeViewModelElement rack = view.getSelectedElement();
		assertEquals(List.of("Mail server M-1"), texts(rack.getChildren())); //$NON-NLS-1$

		view.moveToID(new AppOID(MAIL_SERVER));
		// The mail server has no components, so its only child is its relation, shown with the
		// kind of relation in front.
		assertEquals(List.of("Connected to: Switch S-3 / SW-S3"), texts(view.getSelectedElement().getChildren())); //$NON-NLS-1$
	}
}
