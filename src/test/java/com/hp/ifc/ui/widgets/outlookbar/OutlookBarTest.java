/*
 * Builds a bar with two groups and three items. A popup menu provider records every menu made for
 * an item, and a selection listener records the data of each opened item. Mouse-up events with
 * button 1 are fired on an item label and on a group header as clicks. The checks follow which
 * group is open, through its panel's size or visibility. They also check which item is active, the
 * active label's foreground, and what removing the active item leaves behind.
 */
package com.hp.ifc.ui.widgets.outlookbar;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/* The shortcut bar: groups of shortcuts, one group open at a time; a click on a shortcut opens what it points to */
class OutlookBarTest {

	@Test
	void clickingAnItemSelectsItAndReportsItsData() {
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new FillLayout());
			OutlookBar bar = new OutlookBar(shell, SWT.NONE);
			final List<Menu> itemMenus = new ArrayList<Menu>();
			bar.setPopupMenuProvider(new IPopupMenuProvider() {
				public Menu getMenu() {
					return new Menu(bar);
				}

				public Menu getMenu(OutlookBarGroup group) {
					return new Menu(group.getControl());
				}

				public Menu getMenu(OutlookBarItem item) {
					Menu menu = new Menu(item.getControl());
					// Recording each item menu lets the test check that the bar installs the
					// provider's menu on both the item's control and its label.
					itemMenus.add(menu);
					return menu;
				}
			});
			OutlookBarGroup service = bar.addGroup("Service desk");
			OutlookBarItem calls = service.addItem("Service calls", null, "calls");
			OutlookBarGroup web = bar.addGroup("Web");
			OutlookBarItem site = web.addItem("Home page", null, "http://localhost/");
			web.addItem("Help", null, "help");
			shell.setSize(200, 400);
			shell.layout(true, true);

			assertSame(service, bar.getActiveGroup(), "the first group is open");
			assertTrue(service.panel.getSize().y > 0);
			// Only the open group's panel gets height; the closed group's panel is laid out at
			// zero.
			assertEquals(0, web.panel.getSize().y);
			assertSame(itemMenus.get(0), calls.getControl().getMenu());
			assertSame(itemMenus.get(0), calls.label.getMenu());

			final List<Object> opened = new ArrayList<Object>();
			bar.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					opened.add(e.data);
				}
			});
			Event click = new Event();
			// button 1 is the primary mouse button.
			click.button = 1;
			site.label.notifyListeners(SWT.MouseUp, click);

			// e.data carries the data object passed to addItem for the clicked item.
			assertEquals(List.of("http://localhost/"), opened);
			assertSame(site, bar.getActiveItem());
			assertSame(web, bar.getActiveGroup(), "selecting an item opens its group");
			assertTrue(web.panel.getVisible());
			assertFalse(service.panel.getVisible());
			// The selected item's label is drawn in white.
			assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE), site.label.getForeground());

			// a click on the header of the other group opens it
			service.getControl().notifyListeners(SWT.MouseUp, click);
			// The header click switches the open group back, and the panel heights swap
			// accordingly.
			assertSame(service, bar.getActiveGroup());
			assertTrue(service.panel.getSize().y > 0);
			assertEquals(0, web.panel.getSize().y);

			web.removeItem(site);
			// Removing the active item leaves no active item, and the group's container keeps only
			// the remaining Help item.
			assertNull(bar.getActiveItem());
			assertEquals(1, web.container.getChildren().length);
		} finally {
			shell.dispose();
		}
	}
}
