/*
 * Loads the admin console's data views table for the service call entity and then for the person
 * entity, and compares its Name column with the expected view names. The column helper is shared
 * with AppCustomCodeViewInfoTest.
 */
package com.hp.ifc.ui.cpl;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataFormTest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/* The data views page of the admin console lists the views of its entity by name */
class AppDataViewViewInfoTest {

	static final long DATA_VIEW = 281478530138201L, ENTITY = 281478530138208L, SERVICE_CALL = 563019801L, PERSON = 555155484L;

	// the texts of the column of the rows
	static List<String> column(Control control, String title) {
		// Walks the control tree depth first. Every table column whose header equals the title
		// contributes its rows' texts, so a title that matches nothing gives an empty list, and
		// two matching tables give their rows one after the other.
		List<String> texts = new ArrayList<>();
		if (control instanceof Table) {
			Table table = (Table) control;
			for (int c = 0; c < table.getColumnCount(); c++)
				if (table.getColumn(c).getText().equals(title))
					for (TableItem item : table.getItems())
						texts.add(item.getText(c));
		}
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts.addAll(column(child, title));
		return texts;
	}

	@Test
	void listTheViewsOfTheEntity() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);
			AppDataViewViewInfo.DataViewTableView views = new AppDataViewViewInfo.DataViewTableView(shell);
			views.setViewInfo(new AppDataViewViewInfo(DATA_VIEW, ENTITY, new AppOID(SERVICE_CALL)));
			views.load();
			assertEquals(List.of("Service call cards", "Service calls", "Service calls per caller", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"Service calls per configuration item", "Work orders of a service call"), column(views, "Name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// The same view is given new view info and reloaded, and the second check sees only
			// the person's view, so load replaces the earlier rows.
			views.setViewInfo(new AppDataViewViewInfo(DATA_VIEW, ENTITY, new AppOID(PERSON)));
			views.load();
			assertEquals(List.of("Persons"), column(views, "Name")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			shell.dispose();
		}
	}
}
