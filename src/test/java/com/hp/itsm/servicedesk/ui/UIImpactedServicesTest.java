package com.hp.itsm.servicedesk.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.itsm.impact.cl.WFImpactedService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* The impacted services of an outage, as the Actions menu of a service and of a service call shows them */
class UIImpactedServicesTest {

	// the services of the data: Network and Storage underpin Intranet; the service call 6405 is about E-mail
	static final long NETWORK = 6112L, CATERING = 6114L, CALL = 6405L, SERVICECALL = 563019801L, SERVICE = 281478535249927L;

	private Shell shell;
	private AppSession session;
	private UIImpactedServices dialog;

	@BeforeEach
	void logOn() throws Exception {
		shell = new Shell(Display.getDefault());
		session = AppDataFormTest.logOnConsole(shell);
	}

	@AfterEach
	void close() {
		// dialog is null when a test fails before show
		if (dialog != null)
			dialog.close();
		// each test makes its own shell, so none is left on the shared display
		shell.dispose();
	}

	/* the dialog the action opens for the item: the tree of impacted services, expanded, and the list of them */
	private List<String> show(UIImpactedServicesActionInfo action, IAppEntity item) {
		WFImpactedService[] trees = WFImpactedService.getImpactedServices(session, action.getServices(item));
		dialog = new UIImpactedServices(shell, UIImpactedServicesActionInfo.getRecordset(session, trees), trees);
		// the dialog's tree and list are the only ones on its shell, so the first of each is taken
		Tree tree = AppDataFormTest.child(dialog.getShell(), Tree.class, t -> true);
		List<String> shown = new ArrayList<>();
		for (TreeItem root : tree.getItems()) {
			// Expand is sent to each root, as a click on it sends it, before its children are read
			Event expand = new Event();
			expand.item = root;
			tree.notifyListeners(SWT.Expand, expand);
			shown.add(root.getText());
			for (TreeItem impacted : root.getItems())
				shown.add(root.getText() + " > " + impacted.getText()); //$NON-NLS-1$
		}
		// one row per impacted service: column 0 numbers the rows and column 2 names the service,
		// as in "2 Intranet"
		Table list = AppDataFormTest.child(dialog.getShell(), Table.class, t -> true);
		assertTrue(list.getClientArea().height >= 4 * list.getItemHeight()); // its rows are shown
		for (TableItem row : list.getItems())
			shown.add(row.getText(0) + " " + row.getText(2)); //$NON-NLS-1$
		return shown;
	}

	@Test
	void anOutageImpactsTheServiceAndThoseItUnderpins() {
		IAppEntity network = session.getEntityHome(281478419251378L).open(new AppOID(NETWORK), new AppAttributeSelection(100161L));
		assertEquals(List.of("Network", "Network > Intranet", "1 Network", "2 Intranet"), show(new UIImpactedServicesActionInfo(), network)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// with their service level agreements: service level, support hours, deadline, receiving organization
		Table list = AppDataFormTest.child(dialog.getShell(), Table.class, t -> true);
		assertEquals("Network SLA", list.getItem(0).getText(3)); //$NON-NLS-1$
		assertEquals(List.of("Intranet SLA", "Office hours", "Mon-Fri 08:00-18:00", "Sales"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				List.of(list.getItem(1).getText(3), list.getItem(1).getText(4), list.getItem(1).getText(5), list.getItem(1).getText(7)));
		assertTrue(list.getItem(1).getText(6).contains("2027")); //$NON-NLS-1$
		// the next show replaces the field dialog, and close() would only close the last one, so
		// this one is closed here
		dialog.close();

		IAppEntity catering = session.getEntityHome(281478419251378L).open(new AppOID(CATERING), new AppAttributeSelection(100161L));
		// Catering underpins no service: its root has no children and the list has its one row
		assertEquals(List.of("Catering", "1 Catering"), show(new UIImpactedServicesActionInfo(), catering)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aServiceCallShowsTheOutageOfItsService() {
		// opened as a view opens it, without the service
		IAppEntity call = session.getEntityHome(SERVICECALL).open(new AppOID(CALL), new AppAttributeSelection(556335107L));
		// E-mail is found although the service was not among the attributes the call was opened
		// with
		assertEquals(List.of("E-mail", "1 E-mail"), show(new UIServiceCallImpactedServicesActionInfo(), call)); //$NON-NLS-1$ //$NON-NLS-2$

		// a call whose service Network is typed and saved
		AppAttributeSelection fields = new AppAttributeSelection(556335107L);
		// the service is in the new call's selection so that it can be set
		fields.putValue(SERVICE);
		IAppEntity typed = session.getEntityHome(SERVICECALL).openNew(fields);
		typed.setValue(556335107L, "Intranet is down"); //$NON-NLS-1$
		typed.setValue(new AppOID(SERVICE), new AppOID(NETWORK));
		// saved so the reopened call below reads its service from the stored data
		typed.saveEdit();
		// the E-mail dialog is closed before show replaces it
		dialog.close();
		// reopened with the description only, as a view opens it, like the first call
		IAppEntity saved = session.getEntityHome(SERVICECALL).open(typed.getID(), new AppAttributeSelection(556335107L));
		assertEquals(List.of("Network", "Network > Intranet", "1 Network", "2 Intranet"), show(new UIServiceCallImpactedServicesActionInfo(), saved)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
