/*
 * Lays out the vertical perspective's workbench page. The editor area is hidden, and two view
 * folders sit on either side of it: a navigation folder on the left and a data folder on the
 * right. Views added with addView open at once, while placeholders only reserve a slot so those
 * views land in that folder when shown later. Most of the views are locked in place, and the
 * perspective and all eight views are registered as shortcuts.
 */
package com.hp.sd.eclipse.perspectives;

import com.hp.sd.eclipse.views.AdminConsoleView;
import com.hp.sd.eclipse.views.DirectivesView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class VerticalPerspective implements IPerspectiveFactory {
   public static final String ID = "com.hp.sd.eclipse.perspectives.vertical"; //$NON-NLS-1$

   @Override
   public void createInitialLayout(IPageLayout layout) {
      String editorArea = layout.getEditorArea();

      // Hiding the editor area does not remove it as a layout anchor, and both folders below are
      // still placed relative to it.
      layout.setEditorAreaVisible(false);

      // The shortcut view is the only one open in this folder at startup. The three placeholders
      // reserve room here so those views open in this folder when they are first shown.
      IFolderLayout leftFolder = layout.createFolder("navArea", IPageLayout.LEFT, 0.20f, editorArea); //$NON-NLS-1$
      leftFolder.addView("com.hp.sd.eclipse.views.shortcut"); //$NON-NLS-1$
      leftFolder.addPlaceholder(AdminConsoleView.ID);
      leftFolder.addPlaceholder("com.hp.sd.eclipse.views.navigator"); //$NON-NLS-1$
      leftFolder.addPlaceholder("com.hp.sd.eclipse.views.designer"); //$NON-NLS-1$
      // Only three of the left folder's four views are locked, so the designer view can still be
      // dragged elsewhere.
      layout.getViewLayout(AdminConsoleView.ID).setMoveable(false);
      layout.getViewLayout("com.hp.sd.eclipse.views.navigator").setMoveable(false); //$NON-NLS-1$
      layout.getViewLayout("com.hp.sd.eclipse.views.shortcut").setMoveable(false); //$NON-NLS-1$

      // The right folder opens with the data view, and the browser, log and directives views are
      // reserved here.
      IFolderLayout rightFolder = layout.createFolder("dataArea", IPageLayout.RIGHT, 0.80f, editorArea); //$NON-NLS-1$
      rightFolder.addView("com.hp.sd.eclipse.views.data"); //$NON-NLS-1$
      rightFolder.addPlaceholder("com.hp.sd.eclipse.views.browser"); //$NON-NLS-1$
      rightFolder.addPlaceholder("com.hp.sd.eclipse.views.log"); //$NON-NLS-1$
      rightFolder.addPlaceholder(DirectivesView.ID);
      IViewLayout viewLayout = layout.getViewLayout("com.hp.sd.eclipse.views.data"); //$NON-NLS-1$
      // The data view is the only view the user can neither close nor move.
      viewLayout.setCloseable(false);
      viewLayout.setMoveable(false);
      layout.getViewLayout("com.hp.sd.eclipse.views.browser").setMoveable(false); //$NON-NLS-1$
      layout.getViewLayout("com.hp.sd.eclipse.views.log").setMoveable(false); //$NON-NLS-1$
      layout.getViewLayout(DirectivesView.ID).setMoveable(false);

      layout.addPerspectiveShortcut(ID);

      // Every view ID used in the two folders is also offered as a show-view shortcut.
      layout.addShowViewShortcut(AdminConsoleView.ID);
      layout.addShowViewShortcut("com.hp.sd.eclipse.views.shortcut"); //$NON-NLS-1$
      layout.addShowViewShortcut("com.hp.sd.eclipse.views.data"); //$NON-NLS-1$
      layout.addShowViewShortcut("com.hp.sd.eclipse.views.navigator"); //$NON-NLS-1$
      layout.addShowViewShortcut("com.hp.sd.eclipse.views.designer"); //$NON-NLS-1$
      layout.addShowViewShortcut("com.hp.sd.eclipse.views.browser"); //$NON-NLS-1$
      layout.addShowViewShortcut("com.hp.sd.eclipse.views.log"); //$NON-NLS-1$
      layout.addShowViewShortcut(DirectivesView.ID);
   }
}
