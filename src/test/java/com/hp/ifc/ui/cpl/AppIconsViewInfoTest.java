package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.AppUIManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/* The icon page and the audit policy page of the admin console list the entities by their captions, each page the entities it is for */
class AppIconsViewInfoTest {

	// the captions of the rows
	static List<String> names(Control control) {
		// Collects the rows of every table found under the control, depth first, in the order the
		// tables are met.
		List<String> names = new ArrayList<>();
		if (control instanceof Table) {
			Table table = (Table) control;
			// If several columns carry caption 20, the last one wins. If none does, this stays -1.
			int name = -1;
			for (int c = 0; c < table.getColumnCount(); c++)
				if (table.getColumn(c).getText().equals(AppUIManager.getCaptionText(20L, false)))
					name = c;
			for (TableItem item : table.getItems())
				names.add(item.getText(name));
		}
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				names.addAll(names(child));
		return names;
	}

	@Test
	void listTheEntitiesByTheirCaptions() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);

			// the icons of the master entities
			AppIconsViewInfo.ItemTableView icons = new AppIconsViewInfo.ItemTableView(shell);
			icons.setViewInfo(new AppIconsViewInfo());
			icons.load();
			// assertEquals on lists also checks the order, so the rows must come sorted like this.
			List<String> masters = List.of("Change", "Check list question", "Configuration item", "Incident", "Occasional outage", "Periodic outage", "Person", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"Predecessor", "Problem", "Related item", "Service", "Service call", "Service call e-mail", "Service level", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"Work order", "Work order configuration item"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(masters, names(icons));

			// the audit policies: not of the authorizable entities without history lines (work orders)
			UIAuditPoliciesViewInfo.ItemTableView policies = new UIAuditPoliciesViewInfo.ItemTableView(shell);
			policies.setViewInfo(new UIAuditPoliciesViewInfo());
			policies.load();
			// The list is copied because List.of is immutable. remove() drops only the entry equal
			// to "Work order", so "Work order configuration item" stays.
			List<String> audited = new ArrayList<>(masters);
			audited.remove("Work order"); //$NON-NLS-1$
			assertEquals(audited, names(policies));
		} finally {
			shell.dispose();
		}
	}
}
