/*
 * Drives a data view pane in an open 900 by 600 shell, after the console has logged on and a data
 * view manager for its session has been installed. Each status text the pane reports is kept in
 * status, so a test can read the item count after setting a view. Most tests go through show,
 * which sets a view while closing any message box, and requires that no box opened and that the
 * pane's title is the view's toString. The widget helpers child, texts and rows are shared with
 * the form and table view tests.
 */
package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppViewInfoCategoryEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.wf.AppSession;
import com.hp.sd.eclipse.components.AppDataViewManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The data views of the repository as the data view shows them: each kind in its own viewer, the items counted in the status line; the view of an abstract entity lists the items of its kinds */
class AppDataViewPaneTest {

	/**
	 * Entity and item ids the tests look up; CALL and CI are counted through the session,
	 * CONFIGURATION is passed to getActiveView, and FIRST_CALL is chosen in the Gantt view's
	 * combo.
	 */
	static final long CALL = 563019801L, FIRST_CALL = 5601L, CONFIGURATION = 281482637017104L, CI = 796000260L;

	private Shell shell;
	private AppSession session;
	private AppDataViewPane pane;
	/**
	 * Set by the listener from logOn; show resets it to null, so a status left over from an
	 * earlier view cannot pass a later check.
	 */
	private String status;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(900, 600);
		session = AppDataFormTest.logOnConsole(shell);
		// Installed before the pane is built; the Configuration test reaches the same manager
		// again through AppUIManager.getDataViewManager().
		AppUIManager.setDataViewManager(new AppDataViewManagerImpl(session));
		pane = new AppDataViewPane(shell);
		pane.setOnStatusTextChanged(e -> status = (String) e.data);
		shell.open();
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/**
	 * The one-element array carries the viewer out of the lambda, since a lambda cannot assign a
	 * local. Any box text fails the assertion, and view.toStringEx() names the view in the failure
	 * message.
	 */
	private IAppDataViewer show(long viewID) {
		IAppViewInfo view = AppViews.getView(new AppOID(viewID));
		IAppDataViewer[] viewer = new IAppDataViewer[1];
		status = null;
		assertEquals("", AppDataFormTest.closingBoxes(() -> viewer[0] = pane.setView(view, null)), view.toStringEx()); //$NON-NLS-1$
		assertEquals(view.toString(), pane.getText());
		return viewer[0];
	}

	@Test
	void eachKindOfViewShowsInItsViewerAndTheListsCountTheCalls() {
		String[] viewers = { "AppTableView", "AppCardView", "AppExplorerView", "AppChartView", "AppProjectView", "AppTreeView" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		long[] views = { 5932L, 6010L, 6011L, 6012L, 6013L, 6014L };
		// viewers[i] is the viewer class expected for views[i]; both arrays hold six entries.
		for (int i = 0; i < views.length; i++)
			assertEquals(viewers[i], show(views[i]).getClass().getSimpleName());

		// count(null) counts all calls, with no where; the trailing space keeps a count of 42 from
		// matching a status that starts "420".
		String calls = session.getEntityHome(CALL).count(null) + " "; //$NON-NLS-1$
		show(5932L);
		assertTrue(status.startsWith(calls), status);
		show(6010L);
		assertTrue(status.startsWith(calls), status);
		// a viewer shown before is gone from the pane
		assertEquals(1, ((org.eclipse.swt.widgets.Composite) pane.getChildren()[1]).getChildren().length);
	}

	/* the admin console's Configuration: the view of the abstract entity lists the configuration items, each of its kind, by
	 * name; the view open at exit is found again by its id at the next start */
	@Test
	void theViewOfAnAbstractEntityListsTheItemsOfItsKinds() {
		// No view is built here; the manager returns the view it holds as active for
		// CONFIGURATION.
		IAppViewInfo view = AppUIManager.getDataViewManager().getActiveView(new AppOID(CONFIGURATION));
		assertEquals("", AppDataFormTest.closingBoxes(() -> pane.setView(view, null))); //$NON-NLS-1$
		assertTrue(status.startsWith(session.getEntityHome(CI).count(null) + " "), status); //$NON-NLS-1$
		String rows = AppTableViewTest.rows(pane).toString();
		// The test creates no items, so this row comes from data already in the repository.
		assertTrue(rows.contains("Printer P-12 / "), rows); //$NON-NLS-1$
		// A second manager on the same session must also find the view by its id.
		assertNotNull(new AppDataViewManagerImpl(session).getView(view.getID()));
	}

	@Test
	void theGanttViewShowsTheWorkOrdersOfTheChosenCall() {
		// 6013 is the view the first test expects to show in an AppProjectView.
		IAppDataViewer viewer = show(6013L);
		AppComboBoxField calls = AppDataFormTest.child(viewer.getControl(), AppComboBoxField.class, c -> true);
		assertTrue(calls.getItems().length >= 2);
		calls.setValue(new AppOID(FIRST_CALL));
		List<String> rows = new ArrayList<>();
		// getItems returns only top-level rows; column 2 of each is the text compared below.
		for (TreeItem row : AppDataFormTest.child(viewer.getControl(), Tree.class, t -> true).getItems())
			rows.add(row.getText(2));
		assertEquals(List.of("Replace the drum of printer P-12", "Test printer P-12 after repair"), rows); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* View > Current View > Customize View > Sort By: the calls by description, descending; the empty choices below add no sort key */
	@Test
	void theCallsOfAViewSortedByTheSortDialogComeInThatOrder() throws Exception {
		// The dialog works on a clone, not on the instance AppViews returns.
		IAppViewInfo view = (IAppViewInfo) AppViews.getView(new AppOID(5932L)).clone();
		AppDataViewCustomizer.SortByDialog dialog = (AppDataViewCustomizer.SortByDialog) ViewUtils.getCustomizer(view, AppViewInfoCategoryEnum.SORT, shell);
		dialog.setViewInfo(view);
		// Keeps showDialog from blocking the test thread until the dialog is closed.
		dialog.setBlockOnOpen(false);
		dialog.showDialog();
		Combo field = AppDataFormTest.child(dialog.getShell(), Combo.class, c -> true);
		field.select(Arrays.asList(field.getItems()).indexOf("Description")); //$NON-NLS-1$
		// In SWT, select() sends no Selection event, so the dialog's listener is notified by hand.
		field.notifyListeners(SWT.Selection, new Event());
		AppDataFormTest.child(dialog.getShell(), Button.class, b -> b.getText().equals("Ascending")).setSelection(false); //$NON-NLS-1$
		// setSelection on a radio button neither notifies nor clears the other buttons, so both
		// are set.
		AppDataFormTest.child(dialog.getShell(), Button.class, b -> b.getText().equals("Descending")).setSelection(true); //$NON-NLS-1$
		AppDataFormTest.child(dialog.getShell(), Button.class, b -> b.getText().equals("OK")).notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$

		AppOrderInfo[] keys = dialog.getViewInfo().getSortKeys();
		assertEquals(1, keys.length);
		assertEquals("Description (descending)", ViewUtils.toString(keys)); //$NON-NLS-1$
		pane.setView(dialog.getViewInfo(), null);
		List<String> descriptions = new ArrayList<>();
		// Each row reads "first column / second column"; the text after the first " / " is the
		// description, so "C-7 / Toner low" gives "Toner low".
		for (String row : AppTableViewTest.rows(pane))
			descriptions.add(row.substring(row.indexOf(" / ") + 3)); //$NON-NLS-1$
		List<String> sorted = new ArrayList<>(descriptions);
		// Reversed String order: for example "b" before "a", and "a" before "B", since capitals
		// sort lower.
		sorted.sort(Comparator.reverseOrder());
		// At least three rows, so the order check compares more than a single pair.
		assertTrue(descriptions.size() >= 3);
		assertEquals(sorted, descriptions);
	}

	@Test
	void aTableViewOffersTheCustomizersOfItsFieldsSortFilterAndFormats() {
		IAppViewInfo view = AppViews.getView(new AppOID(5932L));
		for (int category : new int[] { AppViewInfoCategoryEnum.FIELDS, AppViewInfoCategoryEnum.SORT, AppViewInfoCategoryEnum.GROUP,
				AppViewInfoCategoryEnum.FILTER, AppViewInfoCategoryEnum.AUTOFORMAT, AppViewInfoCategoryEnum.FIELD_FORMAT })
			assertNotNull(ViewUtils.getCustomizer(view, category, shell), "category " + category); //$NON-NLS-1$
		AppDataViewCustomizer customizer = new AppDataViewCustomizer(shell);
		customizer.setViewInfo(view);
		// create() builds the customizer's widgets without opening it, so their labels can be read
		// and the customizer closed again.
		customizer.create();
		String texts = AppDataFormTest.texts(customizer.getShell());
		assertFalse(texts.contains("["), texts); //$NON-NLS-1$
		customizer.close();
	}
}
