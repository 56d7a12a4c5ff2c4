/*
 * Shows the admin console as a Nebula PShelf with one item per console section, each holding a
 * filtered tree built by AdminConsoleTreeBuilder. The second item exists only for system
 * administrators or roles allowed to view a given entity. Selecting or double-clicking a node
 * turns its key and data into a selection object and publishes it through this view's selection
 * provider, usually after bringing the data view forward. Each shelf item stores a Runnable that
 * rebuilds its tree, plus the tree itself under CONTROL_KEY. The viewState helper is created in
 * init, so init must run before createPartControl.
 */
package com.hp.sd.eclipse.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppFilteredTree;
import com.hp.ifc.ui.AppIconViewPane;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.cpl.AdminConsoleTreeBuilder;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.sd.eclipse.internal.InternalMemento;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.nebula.widgets.pshelf.PaletteShelfRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class AdminConsoleView extends SelectionProviderViewPartSupport implements IPartListener {
   public static final String ID = "com.hp.sd.eclipse.views.adminConsole"; //$NON-NLS-1$

   /**
    * Created in createAdminConsolePage. setFocus, refresh, the global actions and partActivated
    * all assume it exists.
    */
   private PShelf shelf;
   /**
    * Double-click handler passed inside IconViewData when a node has no key. It expects the event
    * widget to be a TreeItem, not a Tree.
    */
   private MouseListener iconViewListener;
   /**
    * Built in init from the restore memento, which the workbench passes as null when no state was
    * saved. Page creation reads getCurrentItem from it to choose the open shelf item.
    */
   private PShelfTreeHelper viewState;

   /**
    * Key for the per-item data slot holding the item's Tree. The item's default data slot holds
    * the rebuild Runnable.
    */
   private static final String CONTROL_KEY = "control"; //$NON-NLS-1$

   @Override
   public void saveState(IMemento memento) {
      super.saveState(memento);
      // The shelf state is written into the same memento, after the superclass's state.
      viewState.saveUIState(shelf, memento);
   }

   @Override
   public void init(IViewSite site, IMemento memento) throws PartInitException {
      super.init(site, memento);
      viewState = new PShelfTreeHelper(memento);
   }

   @Override
   public void createPartControl(Composite parent) {
      setPartName(AppUIManager.getLabelProvider().getLabelText(281478584532993L));
      setTitleImage(AppUIManager.getImageProvider().getImage("ConsoleConfiguration", 16)); //$NON-NLS-1$
      // Registering this view as the site's selection provider lets the selections set in
      // fireSelectionChangeEvent reach the workbench.
      getSite().setSelectionProvider(this);

      IActionBars bars = getViewSite().getActionBars();
      // Refresh, expand and collapse are registered as this view's global action handlers, so they
      // act only while it is the active part.
      bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(),
                                  new Action() {
                                     @Override
                                     public void run() {
                                        refresh();
                                     }
                                  });

      bars.setGlobalActionHandler("com.hp.sd.eclipse.view.expand", //$NON-NLS-1$
                                  new Action() {
                                     @Override
                                     public void run() {
                                        PShelfItem item = shelf.getSelection();
                                        if (item != null)
                                           expandOrCollapse(item, true);
                                     }
                                  });
      bars.setGlobalActionHandler("com.hp.sd.eclipse.view.collapse", //$NON-NLS-1$
                                  new Action() {
                                     @Override
                                     public void run() {
                                        PShelfItem item = shelf.getSelection();
                                        if (item != null)
                                           expandOrCollapse(item, false);
                                     }
                                  });

      createAdminConsolePage(parent);
      // Listening to the whole window's parts lets partActivated re-publish the current selection
      // when this view regains focus. dispose removes the listener.
      getSite().getWorkbenchWindow().getPartService().addPartListener(this);
   }

   private void expandOrCollapse(PShelfItem item, boolean b) {
      // The tree comes from the CONTROL_KEY slot, and the state is applied to each top-level item
      // and, recursively, to every descendant.
      Tree tree = (Tree)item.getData(CONTROL_KEY);
      if (tree != null) {
         for (TreeItem i : tree.getItems())
            expandOrCollapse(i, b);
      }
   }

   private void expandOrCollapse(TreeItem item, boolean b) {
      // Children are set before the item itself, depth first, so nested items end in the same
      // state as the parent.
      for (TreeItem ti : item.getItems())
         expandOrCollapse(ti, b);
      item.setExpanded(b);
   }
   
   private void refresh() {
      InternalMemento memento = new InternalMemento();
      // Shelf state is handed to the helper before the selected tree is cleared and rebuilt.
      // loadUIState is called afterwards so it can be reapplied to the new items.
      viewState.saveUIState(shelf, memento);

      // Only the selected shelf item is rebuilt, by running its stored Runnable under a busy
      // cursor. The other tree is left as it is.
      PShelfItem item = shelf.getSelection();
      if (item != null) {
         Object data = item.getData();
         if (data != null) {
            // Each shelf item's default data is the rebuild Runnable set in
            // createAdminConsolePage, so the cast holds.
            Runnable r = (Runnable)data;
            BusyIndicator.showWhile(getSite().getShell().getDisplay(), r);
         }
      }
      viewState.loadUIState(shelf);
   }

   @Override
   public void dispose() {
      getSite().getWorkbenchWindow().getPartService().removePartListener(this);
      super.dispose();
   }

   private Control createAdminConsolePage(Composite parent)
   {
      // A double-click toggles a node that has children. Leaf nodes are handled only by the
      // selection listener.
      MouseAdapter mouseDoubleClickListener = new MouseAdapter() {
         @Override
         public void mouseDoubleClick(MouseEvent e) {
            TreeItem[] items = ((Tree)e.widget).getSelection();
            if (items.length == 1 && items[0].getItemCount() != 0)
               items[0].setExpanded(!items[0].getExpanded());
         }
      };

      // Used for entries shown in the icon view pane rather than for the trees. It expands the
      // item, selects it in its own tree and publishes it, but only when the item carries a node.
      iconViewListener = new MouseAdapter() {
         @Override
         public void mouseDoubleClick(MouseEvent e) {
            TreeItem item = (TreeItem)e.widget;
            if (item.getData() != null) {
               item.setExpanded(true);
               item.getParent().setSelection(item);
               showInView(item);
            }
         }
      };

      // A single selected item that carries a node is published and the data view is brought
      // forward. Items with null data are ignored.
      SelectionAdapter selectionListener = new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            TreeItem[] items = ((Tree)e.widget).getSelection();
            if ((items.length == 1) && (items[0].getData() != null))
               showInView(items[0]);
         }
      };

      shelf = new PShelf(parent, SWT.CLOSE);
      shelf.setRenderer(new PaletteShelfRenderer());
      // Switching shelf items is handled like activating the view, so the newly shown tree's
      // selection is published without opening the data view.
      shelf.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            partActivated(AdminConsoleView.this);
         }
      });

      PShelfItem item = null;

      item = new PShelfItem (shelf, SWT.NONE);
      item.setImage(AppUIManager.getImageProvider().getImage("ConsoleConfiguration", 16));
      item.setText(AppSystem.getVersionInfo().getProductName());
      item.getBody().setLayout(new FillLayout ());
      // The remembered current item is matched by display text, so a changed label or product name
      // loses the saved choice.
      if (item.getText().equals(viewState.getCurrentItem()))
         shelf.setSelection(item);

      Tree sdTree = new AppFilteredTree(item.getBody(), SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL).getTree();
      Runnable r = new Runnable() {
         @Override
         public void run() {
            sdTree.removeAll();
            AdminConsoleTreeBuilder.buildServiceDeskTree(sdTree);
         }};
      // The tree is filled once now. The same Runnable is stored on the item so refresh can clear
      // and rebuild it later.
      r.run();
      sdTree.addSelectionListener(selectionListener);
      sdTree.addMouseListener(mouseDoubleClickListener);
      item.setData(r);
      item.setData(CONTROL_KEY, sdTree);

      AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();
      // Without administrator rights or view permission on this entity, the shelf has only the
      // first item.
      if (roleInfo.isSystemAdministrator()
          || roleInfo.viewAllowed(AppObjectModel.getEntityInfo(281481481158664L))) {
         item = new PShelfItem (shelf, SWT.NONE);
         item.setImage(AppUIManager.getImageProvider().getImage("WebApiApplication", 16));
         item.setText(AppUIManager.getLabelProvider().getLabelText(281481355985084L));
         item.getBody().setLayout(new FillLayout ());
         if (item.getText().equals(viewState.getCurrentItem()))
            shelf.setSelection(item);

         Tree spTree = new AppFilteredTree(item.getBody(), SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL).getTree();
         // r is reassigned here; the first item already holds its own reference to the earlier
         // Runnable.
         r = new Runnable() {
            @Override
            public void run() {
               spTree.removeAll();
               AdminConsoleTreeBuilder.buildServicePagesTree(spTree);
            }};
         r.run();
         spTree.addSelectionListener(selectionListener);
         spTree.addMouseListener(mouseDoubleClickListener);
         item.setData(r);
         item.setData(CONTROL_KEY, spTree);
      }

      // State is restored only after both items exist, so the helper can reach either section.
      viewState.loadUIState(shelf);
      return shelf;
   }

   private void showInView(TreeItem item) {
      showInView(item, true);
   }

   private void showInView(TreeItem item, boolean show) {
      // Every caller has already checked that the item's data is non-null; that data is cast to
      // the builder's AppTreeNode.
      AppTreeNode node = (AppTreeNode)item.getData();

      // The selection object depends on the key type. An entity with an AppWhere becomes a
      // FilteredView of the entity ID and condition, while a plain entity is sent as is. A view
      // info becomes the active data view, and then the node's OID, if present, or the view info
      // is sent. A FilteredView key is sent unchanged, and a null key becomes IconViewData
      // carrying iconViewListener. Any other key type publishes nothing.
      if (node.getKey() instanceof AppEntityInfo) {
         AppEntityInfo entityInfo = (AppEntityInfo)node.getKey();
         if (node.getData() instanceof AppWhere)
            fireSelectionChangeEvent(new FilteredView(entityInfo.getID().longValue(),
                                                      (AppWhere)node.getData()),
                                     show);
         else fireSelectionChangeEvent(entityInfo, show);
      }
      else if (node.getKey() instanceof IAppViewInfo) {
         IAppViewInfo viewInfo = (IAppViewInfo)node.getKey();
         // The active data view is set before the selection is fired.
         AppUIManager.getDataViewManager().setActiveView(viewInfo);

         if (node.getData() instanceof AppOID)
            fireSelectionChangeEvent((AppOID)node.getData(), show);
         else fireSelectionChangeEvent(viewInfo, show);
      }
      else if (node.getKey() instanceof FilteredView)
         fireSelectionChangeEvent((FilteredView)node.getKey(), show);
      else if (node.getKey() == null)
         fireSelectionChangeEvent(new AppIconViewPane.IconViewData(node, iconViewListener), show);
   }

   @Override
   public void setFocus() {
      shelf.setFocus();
   }

   // Other Local Implementations

   void fireSelectionChangeEvent(Object object) {
      fireSelectionChangeEvent(object, true);
   }
   
   void fireSelectionChangeEvent(Object object, boolean show) {
      // With show false, as from partActivated, the selection is re-published without forcing the
      // data view open.
      if (show)
         showView("com.hp.sd.eclipse.views.data"); //$NON-NLS-1$
      try {
         // The finally block closes the wait cursor even if a selection listener throws.
         AppCursor.openWaitCursor(getSite().getShell());
         super.setSelection(new StructuredSelection(new Object[] {object}));
      }
      finally {
         AppCursor.closeWaitCursor(getSite().getShell());
      }
   }

   // IPartListener implementations

   @Override
   public void partActivated(IWorkbenchPart part) {
      // Events for other parts are ignored.
      if (part != this)   return;

      // Each time this view gains focus, the data view manager is switched into admin console
      // mode.
      AppUIManager.getDataViewManager().setAdminConsole(true);

      PShelfItem item = shelf.getSelection();
      // Items without a rebuild Runnable are skipped. The tree's single selected node is re-sent
      // with show false, so focus stays in this view.
      if ((item != null) && (item.getData() != null)) {
         Tree tree = (Tree)item.getData(CONTROL_KEY);
         TreeItem[] items = tree.getSelection();
         if ((items.length == 1) && (items[0].getData() != null))
            showInView(items[0], false);
      }
   }

   @Override
   public void partBroughtToTop(IWorkbenchPart part) {
   }

   @Override
   public void partClosed(IWorkbenchPart part) {
   }

   @Override
   public void partDeactivated(IWorkbenchPart part) {
   }

   @Override
   public void partOpened(IWorkbenchPart part) {
   }
}
