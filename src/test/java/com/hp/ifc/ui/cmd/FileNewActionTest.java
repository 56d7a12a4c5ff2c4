package com.hp.ifc.ui.cmd;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.ui.AppDataFormTest;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.sd.eclipse.views.DataView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* File > New while the data view shows no items yet: the menu lists the kinds of items, not the parts of other items */
class FileNewActionTest {

	@Test
	void theNewMenuListsTheKindsOfItemsBeforeAnyDataIsShown() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			AppDataFormTest.logOnConsole(shell);
			MenuManager file = new MenuManager();
			// The data view has loaded nothing yet, so its provider has no entity to offer parts
			// of.
			new FileNewAction((IAppEntityInfoProvider) new DataView().getAdapter(IAppEntityInfoProvider.class), file);
			// The menu is created on the shell so that the submenu has widgets.
			file.createContextMenu(shell);
			MenuManager newMenu = (MenuManager) file.getItems()[0];
			// update(true) builds the submenu's widgets; without it there would be no Menu to
			// notify.
			file.update(true);
			// The New menu fills its items on SWT.Show, as when the user opens it.
			newMenu.getMenu().notifyListeners(SWT.Show, null);
			List<String> kinds = new ArrayList<String>();
			// Separators and other non-action items are skipped.
			for (IContributionItem item : newMenu.getItems())
				if (item instanceof ActionContributionItem)
					kinds.add(((ActionContributionItem) item).getAction().getText());
			assertTrue(kinds.contains("Configuration item"), kinds.toString()); //$NON-NLS-1$
			assertFalse(kinds.contains("Outage"), kinds.toString()); // the outage of a work order //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}
}
