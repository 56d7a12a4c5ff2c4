/*
 * Shows an explorer screen. A navigation pane on the left holds a tree, table, card or
 * manager-supplied viewer in a StackLayout. On the right, a vertical sash holds one base view
 * above zero or more read-only leaf views. Selecting a navigation item calls queryBase, which
 * builds a where clause that ties the navigation attribute path to the selected id and reloads the
 * base view. After each base query or base selection change, onSelectBaseGrid reloads every leaf
 * filtered on the base view's selected id. Most item, selection and clipboard operations are
 * passed on to the base view when it implements the matching interface, and toXML writes
 * navigation records with their base-view children as nested XML for printing. Nested dialogs edit
 * the explorer configuration and its leaves, and nested table and card subclasses route new items
 * and paste through the navigation selection; setViewInfo must be called before load for anything
 * to appear.
 */
package com.hp.ifc.ui;

import com.hp.ifc.io.AppXmlWriter;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppExplorerViewLeaf;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.list.ListViewer;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements both the data-viewer and the entity-set-control contracts, so callers can treat the
 * explorer like a single grid; it also registers itself as the selection listener of each
 * navigation viewer, so navigation clicks arrive in selectionChanged.
 */
public class AppExplorerView extends AppAbstractView
    implements
        IAppDataViewer,
        IAppEntitySetListener,
        IAppEntitySetControl,
        IAppChooserViewer,
        IAppPrintable,
        IAppXMLPrintable,
        IAppExportable,
        ISelectionChangedListener {
  /**
   * Row-layout container that stacks the title bar above the navigation pane and sits in the left
   * half of the horizontal sash.
   */
  protected final Composite oNavigationPaneContainer;
  /**
   * Uses navigationLayout, so only the viewer assigned to topControl is visible; the other
   * navigation viewers stay as hidden children until they are disposed or shown again.
   */
  protected final Composite oNavigationPane;
  /**
   * Its text and image are set at the end of load from the title computed there and the navigation
   * entity's 16 pixel image.
   */
  protected final AppTitleBar oNavigationPaneTitle;
  /**
   * The navigation viewer that is currently active; it is null before the first load, and
   * showNavTreeView and showNavOther reset it to null while they rebuild, before load or
   * showNavOther assign the new viewer.
   */
  protected IAppEntitySetControl oNavigationControl;
  /**
   * Viewer built by the data view manager for navigation view types that are not card, tree or
   * table; showNavOther disposes the old control before replacing it.
   */
  private IAppDataViewer oNavOtherView;
  /**
   * Null until the first showNavTreeView call; each later call disposes the existing tree and
   * creates a new one, so references held elsewhere go stale.
   */
  private AppTreeView oNavTreeView;
  /**
   * Created once in the constructor and reused whenever a navigation view of type 1 is chosen.
   */
  private AppTableView oNavTableView;
  /**
   * Created once in the constructor; its selection adapter queries the base view directly instead
   * of going through selectionChanged.
   */
  private AppCardView oNavCardView;
  /**
   * Holds the base composite first and then one composite per leaf; load disposes every non-Sash
   * child before rebuilding, so nothing survives from the previous configuration.
   */
  private final SashForm oGridsPane;
  /**
   * Null when the view info has no base view id or createView failed; most delegating methods test
   * it with instanceof, which also covers the null case.
   */
  protected IAppDataViewer oBaseView;
  /**
   * Kept parallel to leafGridLeafs: the viewer at index i belongs to the leaf at index i, and both
   * lists are cleared and appended together in load so onSelectBaseGrid can pair them by index.
   */
  private final List<IAppDataViewer> leafGrids = new ArrayList<IAppDataViewer>();
  /**
   * Supplies, for each leaf viewer, the relation-to-parent attribute that onSelectBaseGrid filters
   * on.
   */
  private final List<AppExplorerViewLeaf> leafGridLeafs = new ArrayList<AppExplorerViewLeaf>();
  protected AppExplorerViewInfo oExpViewInfo;
  /**
   * The navigation id used by the last base query; queryBase overwrites it on every call,
   * including calls with null.
   */
  private AppOID oSelectedId;
  /**
   * Set to false by moveToID while it moves the navigation control, so selection events fired
   * meanwhile do not overwrite oSelectedId; it is set back to true once the explicit base query is
   * done.
   */
  private boolean bQueryBase = true;
  /**
   * True only while queryBase runs, which makes onSelectBaseGrid ignore the selection events the
   * base view fires during its own load; queryBase clears it in finally and then reloads the
   * leaves once itself.
   */
  private boolean bQueryNavigation = false;
  /**
   * Base file name of the print style sheet; createPrintInfo appends ".xsl" and prefixes the
   * explorer style sheet folder.
   */
  private String currentStyleSheet = "Explorer";
  /**
   * Read by createView, so setSearchView only affects base and leaf views that are created by a
   * later load.
   */
  private boolean searchView = false;
  private IAppDataViewManager dataviewManager = AppUIManager.getDataViewManager();
  protected Listener ehStatusTextChanged;
  /**
   * Remembered so that load can attach it to every newly created base view; only one listener is
   * kept, and a later addDoubleClick replaces it.
   */
  private IDoubleClickListener doubleClickListener;
  /**
   * Remembered so that load can attach the same key listeners to each recreated base view, because
   * the old base control is disposed with its listeners.
   */
  private ListenerList keyListeners = new ListenerList();
  /**
   * Shared by oNavigationPane; changing topControl decides which navigation viewer is shown and
   * what getNavigationControl returns.
   */
  private StackLayout navigationLayout = new StackLayout();

  /**
   * Creates a new AppExplorerView.
   *
   * @param parent The parent of this composite.
   */
  public AppExplorerView(Composite parent) {
    // The horizontal sash form gets the navigation container as its first child and the grids pane
    // as its second, which is the order the 2:8 weights below refer to.
    super(parent);
    SashForm form = new SashForm(this, SWT.HORIZONTAL);

    oNavigationPaneContainer = new Composite(form, SWT.NONE);
    RowLayout navigationPaneLayout = new RowLayout();
    oNavigationPaneContainer.setLayout(navigationPaneLayout);

    oNavigationPaneTitle = new AppTitleBar(oNavigationPaneContainer, SWT.RIGHT, false);

    oNavigationPane = new Composite(oNavigationPaneContainer, SWT.NONE);
    oNavigationPane.setLayoutData(new RowData(true));
    oNavigationPane.setLayout(navigationLayout);
    oNavTableView = new AppTableView(oNavigationPane);
    // The table view is the top control until load chooses another viewer, so an unloaded explorer
    // shows an empty navigation table.
    navigationLayout.topControl = oNavTableView;
    // Registering this explorer means a navigation table click goes through selectionChanged and
    // then queryBase.
    oNavTableView.addSelectionChangedListener(this);

    // A single listener instance is shared so that load can attach it to each new base view; it
    // refreshes the status text of the explorer.
    ehStatusTextChanged = new Listener() {
      public void handleEvent(Event event) {
        updateStatus();
      }
    };

    oNavCardView = new AppCardView(oNavigationPane);
    // Queries with the field oSelectedId, which is updated from the navigation selection only when
    // bQueryBase is true, a base view exists and the id changed; otherwise the previous id is
    // queried again, and a null id or id 0 skips the query entirely.
    oNavCardView.addOnSelectedIdChanged(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        AppOID selectedID = oNavigationControl.getSelectedID();
        if (bQueryBase && oBaseView != null && !AppUtilities.equals(selectedID, oSelectedId)) {
          oSelectedId = selectedID;
        }
        if (oSelectedId != null && oSelectedId.longValue() != 0) {
          queryBase(oSelectedId);
        }
      }
    });
    // Created after the navigation container so that it becomes the second sash child;
    // SashForm.setWeights requires exactly one weight per child, so two weights must match these
    // two panes.
    oGridsPane = new SashForm(form, SWT.VERTICAL);
    form.setWeights(new int[] {2, 8});
    // Goes through the override below; since oBaseView is still null here, only the inherited flag
    // is set, and createView later copies it into each chooser viewer.
    setMultiSelect(true);
  }
  
  /**
   * Returns whichever viewer the stack layout currently shows, which load and the showNav helpers
   * keep in step with oNavigationControl.
   */
  public Control getNavigationControl() {
    return navigationLayout.topControl;
  }

  /**
   * Method customize
   *
   */
  public final void customize() {
    // Opens the customizer only when the data view manager allows customizing this view; a dialog
    // result of 0 stores the edited info, rebuilds all panes through load and then registers the
    // changed view for the user.
    if (dataviewManager.customizeViewAllowed(getViewInfo())) {
      AppDataViewCustomizer customizer = new AppDataViewCustomizer(getShell());
      customizer.setViewInfo(oExpViewInfo);
      if (customizer.show() == 0) {
        setViewInfo(customizer.getViewInfo());
        load();
        viewChanged();
      }
    }
  }

  /**
   * Method clearAll
   *
   */
  public void clearAll() {
  }

  /**
   * Returns the view info
   *
   * @return the view info
   */
  public IAppViewInfo getViewInfo() {
    return oExpViewInfo;
  }

  /**
   * Builds the navigation, base and leaf views and loads them.
   *
   */
  public void load() {
    // Without view info or a navigation attribute nothing is rebuilt, so the panes from any
    // earlier load stay as they were.
    if ( oExpViewInfo == null || null == oExpViewInfo.getNavigationAttribute() ) {
      return;
    }
    
    if (oExpViewInfo != null) {
      try {
        // The title uses the navigation entity's text when the navigation attribute has system
        // type 372965381L and the attribute's own text in every other case.
        AppAttributeInfo navigationAttributeInfo = oExpViewInfo.getNavigationAttributeInfo();
        // set Title for Editor
        String title =
            navigationAttributeInfo.getSystemType() == 372965381L
            ? oExpViewInfo.getNavigationEntityInfo().getText()
            : navigationAttributeInfo.getText();

        //change the view of the left grid
        if (oExpViewInfo.isTree() || navigationAttributeInfo != null
            && navigationAttributeInfo.getSystemType() == 157308L) {
          // Because && binds tighter than ||, the tree branch is taken when the view info asks for
          // a tree, or when the attribute is non-null and has system type 157308L.
          showNavTreeView();

          AppEntityInfo navEntity = null;
          // For system type 372965378L the tree shows the explorer's own entity; for the other
          // types it shows the navigation entity.
          if (navigationAttributeInfo.getSystemType() == 372965378L) {
            navEntity = oExpViewInfo.getEntityInfo();
          }
          else {
            navEntity = oExpViewInfo.getNavigationEntityInfo();
          }

          // The tree info uses the navigation entity id for both its entity arguments and the
          // session's role info.
          AppTreeViewInfo treeInfo = new AppTreeViewInfo(navEntity.getID(), navEntity.getID(), AppUIManager.getSession().getRoleInfo());

          //Self Relation
          if (navigationAttributeInfo.getSystemType() == 157308L) {
            // Collects the explorer entity plus every reachable child entity, keeps only the
            // non-abstract ones and limits the tree to them; for example, with A having an
            // abstract child B and a concrete grandchild C, ids becomes [A, B, C] and the where
            // clause gets [A, C] when A is concrete.
            List ids = new ArrayList();
            ids.add(oExpViewInfo.getEntityInfo().getID());

            getChildsRecursive(ids, oExpViewInfo.getEntityInfo());
            List concreteIDs = new ArrayList();
            for (int i = 0; i < ids.size(); i++) {
              AppOID childID = (AppOID) ids.get(i);
              if (!AppObjectModel.getEntityInfo(childID).isAbstract()) {
                concreteIDs.add(childID);
              }
            }
            AppOID[] concreteArray = (AppOID[]) concreteIDs.toArray(new AppOID[concreteIDs.size()]);
            AppWhere where = new AppWhere(21L, concreteArray);
            oNavTreeView.setWhere(where);
          } else if (getWhere() != null &&
              getViewInfo().getEntityInfo().getID().equals(navEntity.getID())) {
            // The explorer's own where clause is reused only when the explorer entity and the
            // navigation entity are the same; in any other case the tree is left unfiltered.
            oNavTreeView.setWhere(getWhere());
          }
          else {
             oNavTreeView.setWhere(null);
          }

          // The top node flag is set on the tree info as well as on the tree itself in
          // showNavTreeView.
          treeInfo.setIncludeTopNode(true);
          oNavTreeView.setViewInfo(treeInfo);

          // Assigned only after the tree has its where clause and view info, so any later use sees
          // a configured control.
          oNavigationControl = oNavTreeView;
        } else {
          // Navigation views are looked up by id; when the manager returns null, no navigation
          // viewer is set up in this branch.
          IAppViewInfo view = dataviewManager.getView(oExpViewInfo.getNavigationViewID());
          if (view != null) {
            IAppDataViewer navViewer = null;
            // View type 2 uses the card view, 6 a freshly built tree, 1 the table view, and any
            // other type a viewer supplied by the data view manager.
            if (view.getType() == 2) {
              navigationLayout.topControl = oNavCardView;
              navViewer = oNavCardView;
            } else if (view.getType() == 6) {
              showNavTreeView();
              navViewer = oNavTreeView;
            } else if (view.getType() == 1) {
              navigationLayout.topControl = oNavTableView;
              navViewer = oNavTableView;
            } else {
               showNavOther(view);
               navViewer = oNavOtherView;
            }

            // As in the tree branch, the explorer's where clause is passed on only when the
            // explorer entity is also the navigation entity.
            if (getWhere() != null &&
                getViewInfo().getEntityInfo().getID().equals(oExpViewInfo.getNavigationEntityInfo().getID())) {
              navViewer.setWhere(getWhere());
            } else {
              navViewer.setWhere(null);
            }
            // The view info is set after the where clause and is fetched again from the manager
            // instead of reusing the local view variable.
            navViewer.setViewInfo(dataviewManager.getView(oExpViewInfo.getNavigationViewID()));
            // Every navigation viewer must also implement IAppEntitySetControl; otherwise the cast
            // throws and the catch below reports the error.
            oNavigationControl = (IAppEntitySetControl) navViewer;
          }
        }

        // remove all previous views from the grids pane
        Control[] children = oGridsPane.getChildren();
        // Only user composites are disposed; the Sash dividers are skipped because SashForm
        // creates and manages those itself.
        for (int i = 0; i < children.length; i++) {
          if (! (children[i] instanceof Sash)) {
            children[i].dispose();
          }
        }
        // References are cleared before anything is rebuilt, so a failure later in load leaves no
        // pointers to disposed controls.
        oBaseView = null;
        leafGrids.clear();
        leafGridLeafs.clear();

        // create base view
        if (oExpViewInfo.getBaseViewID() != null) {
          // FillLayout makes the base viewer fill its sash slot.
          Composite baseComposite = new Composite(oGridsPane, SWT.NONE);
          baseComposite.setLayout(new FillLayout());

          // createView returns null for unknown views or on errors, in which case no listeners are
          // attached and no leaf views are built.
          oBaseView = createView(baseComposite, oExpViewInfo.getBaseViewID());

          if (oBaseView != null) {
            // Status text changes in the base view are forwarded through the shared listener to
            // this explorer's status.
            oBaseView.addOnStatusTextChanged(ehStatusTextChanged);
            if ( doubleClickListener != null && oBaseView instanceof IAppChooserViewer) {
              ((IAppChooserViewer)oBaseView).addDoubleClick(doubleClickListener);
            }
            // Re-attaches the key listeners registered through addKeyListener, because the
            // previous base control and its listeners were disposed above.
            for ( Object listener : keyListeners.getListeners() ) {
              if ( listener instanceof KeyListener ) {
                ((Control)oBaseView).addKeyListener( (KeyListener) listener );
              }
            }
            // Each change of the base selection reloads the leaf views, except while queryBase is
            // running.
            if (oBaseView instanceof IAppEntitySetControl) {
              ((IAppEntitySetControl) oBaseView).addSelectionChangedListener(
                  new ISelectionChangedListener () {
                      public void selectionChanged ( SelectionChangedEvent event ) {
                        //Update the leaf containers whenever the baseview selected items change
                        onSelectBaseGrid();
                      }
                  });
            }
            // The base view info is set only after the listeners are attached, so events raised
            // while it is applied already reach them.
            oBaseView.setViewInfo(dataviewManager.getView(oExpViewInfo.getBaseViewID()));

            // create leaf views
            leafGrids.clear();
            if (oExpViewInfo.getLeafs() != null) {
              // A leaf is skipped when it is null, has no table view id, its view is unknown to
              // the manager, or the session does not allow viewing the view's entity.
              for (int i = 0; i < oExpViewInfo.getLeafs().length; i++) {
                AppExplorerViewLeaf leaf = oExpViewInfo.getLeafs()[i];
                if (leaf == null || leaf.getTableViewID() == null ||
                    dataviewManager.getView(leaf.getTableViewID()) == null ||
                    !AppUIManager.getSession().getEntityHome(dataviewManager.getView(leaf.
                                                        getTableViewID()).getEntityInfo().
                                                        getID()).viewAllowed()) {
                  continue;
                }

                IAppViewInfo view = dataviewManager.getView(leaf.getTableViewID());

                // Each leaf gets its own composite with a GridLayout: a title bar on top and the
                // leaf viewer filling the rest.
                Composite leafComposite = new Composite(oGridsPane, SWT.NONE);
                GridLayout layout = new GridLayout();
                layout.marginWidth = 1;
                layout.marginHeight = 1;
                leafComposite.setLayout(layout);

                AppTitleBar bar = new AppTitleBar(leafComposite, SWT.LEFT, false);
                bar.setText(leaf.getAttributeInfo().getText());
                // The title bar shows the leaf attribute's text and the 16 pixel image of the
                // entity the attribute points to.
                bar.setImage(AppUIManager.getImageProvider().getImage( leaf.
                    getAttributeInfo().getEntityToInfo(), 16));

                GridData barData = new GridData(GridData.FILL_HORIZONTAL);
                // Fixes the bar height to its preferred height, so the FILL_HORIZONTAL bar does
                // not take space the viewer needs.
                barData.heightHint = bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
                bar.setLayoutData(barData);

                IAppDataViewer viewer = createView(leafComposite, leaf.getTableViewID());
                // Leaf viewers are always read-only, whatever read-only state createView gave
                // them.
                viewer.setReadOnly(true);

                ((Composite) viewer).setLayoutData(new GridData(GridData.FILL_BOTH));
                // Viewer and leaf are appended together so their indices stay paired for
                // onSelectBaseGrid.
                leafGrids.add(viewer);
                leafGridLeafs.add(leaf);
                // set viewInfo last
                viewer.setViewInfo(view);

              }
            }
          }
          // Lays out the explorer recursively so the newly created composites get sizes.
          oGridsPane.getParent().layout(true, true);
        }
        // The navigation viewer is loaded before moveFirst so there are rows to select; the first
        // selected id then drives the initial base and leaf queries.
        if (oNavigationControl != null) {
          ( (IAppDataViewer)oNavigationControl).load();
          oNavigationControl.moveFirst();
          queryBase(oNavigationControl.getSelectedID());
          oNavigationPaneTitle.setText(title);
          oNavigationPaneTitle.setImage(AppUIManager.
                                        getImageProvider().getImage(
              oExpViewInfo.
              getNavigationEntityInfo(), 16));

        }

      } catch (Throwable e) {
        // Any failure, including runtime errors, is shown in a message box and not rethrown, so
        // load may leave a partly rebuilt explorer.
        AppMessageBox.showError(e);
      }
    }
  }

  /**
   * Disposes the previous tree and builds a new one each time, re-registering this explorer as its
   * selection listener and making it the top control; oNavigationControl stays null until the
   * caller assigns it.
   */
  private void showNavTreeView() {
    oNavigationControl = null;
    if (oNavTreeView != null) {
      oNavTreeView.dispose();
    }
    oNavTreeView = new AppTreeView(oNavigationPane);
    oNavTreeView.setIncludeTopNode(true);
    oNavTreeView.addSelectionChangedListener(this);
    // disable the tree's default drag and drop
    oNavTreeView.addDragSourceListener(new DragSourceAdapter() {
      @Override
      public void dragSetData(DragSourceEvent event) {
      };
    });
    oNavTreeView.addDropTargetListener(new DropTargetAdapter() {
      @Override
      public void drop(DropTargetEvent event) {
      };
    });
    navigationLayout.topControl = oNavTreeView;
  }
  
  /**
   * Replaces the manager-supplied navigation viewer: the previous control is disposed, the new
   * viewer's control must implement IAppEntitySetControl, and it becomes both the navigation
   * control and the visible top control.
   */
  private void showNavOther(IAppViewInfo info) {
    oNavigationControl = null;
    if (oNavOtherView != null) {
      oNavOtherView.getControl().dispose();
    }
    oNavOtherView = dataviewManager.getDataViewer(info, oNavigationPane);    
    oNavigationControl = (IAppEntitySetControl) oNavOtherView.getControl();
    oNavigationControl.addSelectionChangedListener(this);
    navigationLayout.topControl = oNavigationControl.getControl();
  }

  /**
   * Walks the entity hierarchy depth first and appends child ids in pre-order; a child is
   * included, and its subtree visited, only when the session may view it or it is abstract, so
   * viewable entities below an abstract one are still found, while a subtree under a non-viewable
   * concrete entity is skipped.
   */
  private static void getChildsRecursive(List<AppOID> list, AppEntityInfo info) {
    AppEntityInfo[] children = info.getChildren();
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        AppOID id = children[i].getID();
        if (AppUIManager.getSession().getEntityHome(id).viewAllowed() ||
            AppObjectModel.getEntityInfo(id).isAbstract()) {
          list.add(id);
          getChildsRecursive(list, children[i]);
        }
      }
    }
  }

  /**
   * Method queryBase
   *
   * @param oid
   */
  protected void queryBase(AppOID oid) {
    // Uses requireID false, so a null id still runs a base query.
    queryBase(oid, false);
  }
  
  /**
   * Queries the base view for the given navigation id.
   *
   * @param oSelectedId the selected navigation id
   * @param requireID   skip the query when no id is given
   */
  protected void queryBase(AppOID oSelectedId, boolean requireID) {
    // The field and flag are set before the early return; finally still runs in that case, closing
    // the wait cursor and reloading the leaves.
    try {
      this.oSelectedId = oSelectedId;
      bQueryNavigation = true;
      AppCursor.openWaitCursor(this);
      if ( requireID && null == oSelectedId ) {
        return;
      }
      
      // The criterion is stored under key 1 in both branches below; for system types other than
      // 372965378L it uses the navigation attribute path unchanged.
      AppWhere where = new AppWhere();
      
      // For system type 372965378L the path is extended by the first navigation-entity attribute
      // of type 372965377L that points back to the explorer entity; if none matches, the last path
      // element stays null.
      if (oExpViewInfo.getNavigationAttributeInfo().getSystemType() ==
            372965378L) {
  
        // find the attribute of the navigation entity that points back to this view's entity
        AppEntityInfo navigationEntityInfo = oExpViewInfo.getNavigationEntityInfo();
        AppOID relationID = null;
        for ( int i = 0; i < navigationEntityInfo.getAttributes().length; i++ ) {
          AppAttributeInfo attribute = navigationEntityInfo.getAttributes()[i];

          if ( 372965377L ==
                  attribute.getSystemType()
             && attribute.getEntityToInfo().getID().longValue() == oExpViewInfo.getEntityInfo().getID().longValue() ) {
            relationID = attribute.getID();
            break;
          }
        }
        
        // create selection navigation path
        AppOID[] navigationPath = new AppOID[oExpViewInfo.getNavigationAttribute().length+1];
        for ( int i = 0; i < oExpViewInfo.getNavigationAttribute().length; i++ ) {
          navigationPath[i] = oExpViewInfo.getNavigationAttribute()[i];
        }
        // Example: a navigation attribute path [a1] and a matching back-pointing attribute r give
        // the path [a1, r], compared against the selected navigation id.
        navigationPath[navigationPath.length-1] = relationID; 
        
        where.putValue(
            1,
            new AppCriterium(
                navigationPath,
                oSelectedId) );
        
      } else {
        where.putValue(1,
                        new AppCriterium(oExpViewInfo.
                                         getNavigationAttribute(),
                                         oSelectedId));
      }
  
        // Merges the explorer's own where clause into the navigation criterion, so both restrict
        // the base query.
        if(null!=getWhere()){
            where.merge( getWhere() );
        }
        // The entity-set listener moves to the base view's set after the load, so entitySetEvent
        // keeps hearing about the set that is currently shown and not about one that load may have
        // replaced.
        if (oBaseView != null) {
            //Here we need to remove the old listener, and add the new one
            IAppEntitySet oldSet = oBaseView.getEntitySet();
            if (oldSet != null) {
              oldSet.removeEntitySetListener(this);
            }
            // The explorer's attribute filter is pushed down to the base view only when the base
            // view is an entity-set control and a filter attribute is set.
            if ( oBaseView instanceof IAppEntitySetControl &&
               getFilteredAttributeID() != null   ) {
              ((IAppEntitySetControl)oBaseView).setFilter(getFilteredAttributeID(), getFilteredAttributeValue());
            }
            oBaseView.setWhere(where);
            oBaseView.load();
            IAppEntitySet newSet = oBaseView.getEntitySet();
            if (newSet != null) {
              newSet.addEntitySetListener(this);
            }
        }
    } catch (Throwable e) {
      AppMessageBox.showError(e);

    } finally {
      AppCursor.closeWaitCursor(this);
        // The flag is cleared before onSelectBaseGrid so the leaves are reloaded exactly once,
        // against the base selection that results from the new query.
        bQueryNavigation = false;
      //Ensure that the leaf recordsets are queried, too.
      onSelectBaseGrid();
    }
  }

  /**
   * Reloads every leaf for the base view's current selection, except while queryBase is running or
   * when the base view is not an entity-set control.
   */
  private void onSelectBaseGrid(){
    try {
      AppCursor.openWaitCursor(this);
      if(!bQueryNavigation &&
         oBaseView!=null &&
         leafGrids!=null &&
          oBaseView instanceof IAppEntitySetControl){

       AppOID selectedID = ((IAppEntitySetControl)oBaseView).getSelectedID();

       // Without a base selection the leaves are queried with parent id -1 instead of null, so
       // each leaf still gets a definite where clause.
       AppOID parentID = selectedID==null?new AppOID(-1L):selectedID;
        int size = leafGrids.size();

        for(int i = 0; i < size; i++){
          IAppDataViewer viewer = leafGrids.get(i);
          AppOID relationToParent = leafGridLeafs.get(i).getAttributeInfo().getRelationToParent();
          // Example: base selection 4711 gives each leaf the where clause (its relation-to-parent
          // attribute, 4711) before it reloads.
          viewer.setWhere(new AppWhere(relationToParent.longValue(),parentID));
          viewer.load();
        }
      }
    } catch (Throwable e) {
      // The error is reported and the method returns; finally still closes the wait cursor opened
      // above.
      AppMessageBox.showError(e);
      return;
    } finally {
      AppCursor.closeWaitCursor(this);
    }
  }

  /**
   * Adds a the double-click handling to this view
   *
   * @param doubleClickListener
   */
  public void addDoubleClick( IDoubleClickListener doubleClickListener ) {
      // Stored for base views that load creates later and attached right away to the current base
      // view when it is a chooser viewer.
      this.doubleClickListener = doubleClickListener;
      if ( oBaseView instanceof IAppChooserViewer ) {
          ((IAppChooserViewer)oBaseView).addDoubleClick(doubleClickListener);
      }
  }

  @Override
  public void addKeyListener(KeyListener listener) {
    // Does not call the inherited method, so the listener is registered only on the base view (now
    // and after each load), not on this composite itself.
    keyListeners.add(listener);
    if ( oBaseView instanceof Control ) {
      ((Control)oBaseView).addKeyListener( listener );
    }
  }

  @Override
  public void removeKeyListener(KeyListener listener) {
    // Removes the listener from the stored list and from the current base view only.
    keyListeners.remove(listener);
    if ( oBaseView instanceof Control ) {
      ((Control)oBaseView).removeKeyListener(listener);
    }
  }

  /**
   * Notifies view-change listeners and then registers the edited view info with the data view
   * manager as a user view.
   */
  private void viewChanged(){
      fireViewChange();
      dataviewManager.registerUserView(oExpViewInfo);
  }

  /**
   * Method refresh
   *
   */
  @Override
  public void refresh() {

    // Returns early without a navigation attribute, as load does.
    if ( null == oExpViewInfo.getNavigationAttribute() ) {
      return;
    }
      // The navigation selection is remembered before the refresh so it can be selected again
      // afterwards; the base query then uses whatever id the navigation control ends up on, which
      // differs when the old id is gone.
      AppOID selectedID = oNavigationControl != null ? oNavigationControl.getSelectedID() : null;


    super.refresh();
    if (oNavigationControl != null) {
      oNavigationControl.refresh();
    }
    if(oNavigationControl instanceof AppTreeView){
    }
    if (oNavigationControl != null) {
      oNavigationControl.moveToID(selectedID);
      queryBase(oNavigationControl.getSelectedID());
    }
  }

  /**
   * Method reload
   *
   */
  public void reload() {
    // A reload rebuilds all panes from the current view info through load, so every leaf and base
    // view is recreated.
    load();
  }

  /**
   * Method setViewInfo
   *
   * @param info
   */
  public void setViewInfo(IAppViewInfo info) {
    // Only stores the info and applies its filter; nothing is shown until load runs. Non-explorer
    // infos throw a RuntimeException and null clears the stored info.
    if (info instanceof AppExplorerViewInfo) {
      oExpViewInfo = (AppExplorerViewInfo) info;

      if ( info.getFilteredAttributeID() != null ) {
        setFilter(info.getFilteredAttributeID(), info.getFilteredAttributeValue());
      }

    } else if (info != null) {

      throw new RuntimeException("ViewInfo type not supported by this viewer");

    } else {

      oExpViewInfo = null;

    }
  }

  // helper methods

  private IAppDataViewer createView(Composite parent,
                                    AppOID viewID) {
    // Returns null when the view id is unknown, when the manager yields no viewer, or when any
    // step throws; errors are shown in a message box before returning.
    try {
      IAppViewInfo view = dataviewManager.getView(viewID);
      if (view == null) {
        return null;
    }
      // In search mode the view info is cloned first, so setSearchView is applied to the copy and
      // not to the instance the manager returned.
      if (searchView){
        view = (IAppViewInfo)view.clone();
        view.setSearchView();
      }

    IAppDataViewer viewer = null;
    // View type 1 becomes an ExplorerTableView and type 2 an ExplorerCardView, so their newItem
    // and editPaste go through this explorer; all other types come from the data view manager.
    if (view.getType() == 1) {
        viewer = new ExplorerTableView(parent);
        // hide the group-by box of table views inside the explorer
        ((AppTableViewInfo)view).setShowGroupByBox(false);
      } else if (view.getType() == 2) {
        viewer = new ExplorerCardView(parent);
      } else {
        viewer = dataviewManager.getDataViewer(view,parent);
      viewer.setReadOnly(getReadOnly());
    }
    if (viewer == null) {
        return null;
      }
      // Chooser viewers take over the explorer's search mode and multi-select setting at creation
      // time.
      if (viewer instanceof IAppChooserViewer) {
        if (searchView) {
          ((IAppChooserViewer)viewer).setSearchView();
        }
        ((IAppChooserViewer)viewer).setMultiSelect(getMultiSelect());
      }
    // Every created viewer gets the explorer's read-only state; load overrides it for leaf
    // viewers.
    viewer.setReadOnly(getReadOnly());
    return viewer;

    } catch (Throwable e) {
      AppMessageBox.showError(e);
      return null;
    }
  }

  /**
   * Method entitySetEvent
   *
   * @param set
   * @param event
   * @param data
   */
  public void entitySetEvent(IAppEntitySet set, int event, Object data) {
    // Events are forwarded to the navigation control only when navigation and base show the same
    // entity, so base-set changes can be mirrored in the navigation list.
    if (oNavigationControl != null && oBaseView != null &&
        oNavigationControl.getEntityInfo().getID().equals(oBaseView.getEntityInfo().
        getID())) {
      oNavigationControl.entitySetEvent(set, event, data);
    }
  }

  /**
   * Method addItemSelectionListener
   *
   * @param listener
   */
  public void addItemSelectionListener(ISelectionChangedListener listener) {
    // Registers on the current base view only; the listener is not stored, so a base view created
    // by a later load does not receive it.
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).addSelectionChangedListener(listener);
    }
  }

  /**
   * Method clear
   *
   */
  public void clear() {
    // Clearing applies to chooser base views; other base views are left untouched.
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).clear();
    }
  }

  /**
   * Method editPaste
   *
   */
  public void editPaste() {
    // Prefers the chooser interface and falls back to the entity-set control interface; with
    // neither, nothing happens.
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).editPaste();
    } else if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).editPaste();

    }
  }

  /**
   * Method editCopy
   *
   */
  public void editCopy() {
    // Same dispatch order as editPaste: chooser first, then entity-set control.
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).editCopy();
    } else if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).editCopy();
    }
  }

  /**
   * Method getSelectedDataObject
   *
   * @return DataObject
   */
  public DataObject getSelectedDataObject() {
    // Returns the base view's selected object, or null when there is no entity-set control base
    // view.
    if(oBaseView instanceof IAppEntitySetControl){
      return ((IAppEntitySetControl)oBaseView).getSelectedDataObject();
    }
    return null;
  }
  
  /**
   * Returns 0 when the base view is not a chooser viewer, without starting a search.
   */
  public int findAsync( Object findValue, Control control, Control parent, IAppViewInfo viewInfo, AppEntityHome home ) {
      if ( oBaseView instanceof IAppChooserViewer ) {
          return ((IAppChooserViewer)oBaseView).findAsync(findValue, control, parent, viewInfo, home);
      }
      return 0;
  }

  /**
   * Accepts a dropped AppDataObject only when the first navigation attribute does not have system
   * type 372965378L and the object's entity set shows the explorer's entity rather than the
   * navigation entity; otherwise returns null.
   */
  protected AppDataObject checkForDrag(DropTargetEvent event) {
    Object data = event.data;
    AppOID[] navigationAttribute = oExpViewInfo.getNavigationAttribute();
    if (data instanceof AppDataObject && navigationAttribute != null && navigationAttribute.length > 0 &&
        AppObjectModel.getAttributeInfo(navigationAttribute[0]).getSystemType() != 372965378L) {
      AppDataObject object = (AppDataObject) data;
      IAppEntitySet entitySet = object.getEntitySet();
      if (entitySet != null && getEntityInfo() != null &&
          entitySet.getEntityInfo().getID().equals(getEntityInfo().getID()) &&
          !entitySet.getEntityInfo().getID().equals(oExpViewInfo.
          getNavigationEntityInfo().getID())) {
        return object;
      }
    }
    return null;
  }

  /**
   * Returns the entity set
   *
   * @return entity set
   */
  public IAppEntitySet getEntitySet() {
    // Null when no base view exists; otherwise whatever set the base view currently holds.
    return oBaseView == null ? null : oBaseView.getEntitySet();
  }

  /**
   * Method getSelectedID
   *
   * @return AppOID
   */
  public AppOID getSelectedID() {
    // Selection queries read the base view, not the navigation control; getSelectedNavigationID
    // below reads the navigation side.
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getSelectedID();
    }
    return null;
  }

  /**
   * Returns the selected entity id of the navigation control
   *
   * @return oid
   */
  public AppOID getSelectedNavigationID() {
    if (oNavigationControl != null) {
      return oNavigationControl.getSelectedID();
    }
    return null;
  }

  /**
   * Returns an array of selected entity id's
   *
   * @return oid
   */
  public AppOID[] getSelectedItems() {
    // Returns an empty array rather than null when the base view cannot report a selection.
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getSelectedItems();
    }
    return new AppOID[0];
  }

  /**
   * Method getItemCount
   *
   * @return int
   */
  public int getItemCount() {
    // Counts entities in the base view's set, and 0 when there is no set.
    if (getEntitySet() != null) {
      return getEntitySet().getEntityCount();

    }
    return 0;
  }

  /**
   * Queries the base view for the item selected in the navigation control.
   */

  public void selectionChanged( SelectionChangedEvent event ) {
    // The event is not used, which lets moveTo pass null; the base is queried on every call, even
    // when the id has not changed.
    AppOID selectedID = oNavigationControl.getSelectedID();

    if ( bQueryBase && oBaseView != null && !AppUtilities.equals(selectedID,oSelectedId) ) {
      oSelectedId = selectedID;
    }

    queryBase(oSelectedId);
  }

  /**
   * Method moveFirst
   *
   */
  public void moveFirst() {
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).moveFirst();
    }
  }

  /**
   * Method moveLast
   *
   */
  public void moveLast() {
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).moveLast();
    }
  }

  /**
   * Method moveNext
   *
   */
  public void moveNext() {
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).moveNext();
    }
  }

  /**
   * Method movePrevious
   *
   */
  public void movePrevious() {
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).movePrevious();
    }
  }

  /**
   * Moves the visible navigation control to the item matching the text and then queries the base
   * view for the new selection.
   */
  public void moveTo(String text) {
      Control navigationControl = getNavigationControl();
      if ( navigationControl instanceof IAppEntitySetControl ) {
          ((IAppEntitySetControl)navigationControl).moveTo(text);
          selectionChanged( null );
      }
  }

  /**
   * Method moveToID
   *
   * @param oid
   */
  public void moveToID(AppOID oid) {
    // Loads the record of the explorer entity with this id, reading only the navigation attribute
    // path, to find which navigation item it belongs to; nothing happens unless exactly one record
    // is returned.
    if (oid != null && getEntityInfo() != null) {

      // load the touples of the entityset and find the OID for the navigation
      AppEntityHome entityHome = AppUIManager.getSession().getEntityHome(
          getEntityInfo().getID());

      AppAttributeSelection selection = new AppAttributeSelection();
      selection.putValue(oExpViewInfo.getNavigationAttribute());

      AppRecordset recordset = entityHome.load(selection, new AppWhere(
          21L, oid));
      if (recordset.getRecordCount() == 1) {
        //The oid might be null if no item is reachable through the navigation.
        // Example: Incident "x" has no link to Person. 
        // Without this check the selection change listener will receive a nullpointer.
        AppOID navigationID = 
          (recordset.getField(0).getLong() > 0) ? 
        	new AppOID(recordset.getField(0).getLong()) : null;
        // While the flag is false, selection events from moving the navigation control keep the
        // old oSelectedId, and the explicit queryBase below sets the new id.
        bQueryBase = false;
        if (oNavigationControl != null)
        {
            oNavigationControl.moveToID(navigationID);

            queryBase(navigationID);
            bQueryBase = true;

            // Only after the base view has been reloaded for the navigation item can the requested
            // id be selected in it.
            if (oBaseView instanceof IAppEntitySetControl)
            {
                ( (IAppEntitySetControl) oBaseView).moveToID(oid);
            }
        }
      }
    }
  }

  /**
   * Method openItems
   *
   */
  public void openItems(int mode) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).openItems(2);
    }
  }


  /**
   * Returns false when the entity is missing or abstract or when the base view is not an
   * entity-set control, so the caller falls back to the default new-item handling; in every other
   * case it opens the data window and returns true.
   */
  private boolean newEntity(){
    if(getViewInfo().getEntityInfo()==null || getViewInfo().getEntityInfo().isAbstract()){
      return false;
    }
    if(oBaseView instanceof IAppEntitySetControl){
      AppEntityInfo oldNewEntityInfo = oBaseView!=null?oBaseView.getEntityInfo():null;
      IAppDataWindow window = AppUIManager.createDataWindow(this, getViewInfo().getEntityInfo());

      // A base view that shows the same entity as the navigation control is treated as detached,
      // and the navigation control then becomes the parent control of the new item.
      boolean isDetachedDataView = oBaseView!=null && oldNewEntityInfo !=null && oldNewEntityInfo.getID().equals(oNavigationControl.getEntityInfo().getID());
      //treat base that is a detached dataview as a navigation
      IAppEntitySetControl navigation = isDetachedDataView?oNavigationControl:(IAppEntitySetControl) oBaseView;
      // The last element of the navigation path is the attribute checked for a master-detail link;
      // for example, path [a1, r] gives r.
      AppOID filteredAttribute = oExpViewInfo.getNavigationAttribute()[oExpViewInfo.getNavigationAttribute().length - 1];
      boolean isMasterDetail = false;
      boolean openNew = false;
      // Master-detail holds when the parent control's entity has that attribute; the new item is
      // then opened with it preset to the selected navigation id, and the explorer filter is
      // passed on as well.
      if(navigation!=null && navigation.getEntityInfo() !=null && Arrays.asList(navigation.getEntityInfo().getAttributeIds()).contains(filteredAttribute)){
        isMasterDetail = true;
      }
      if(isMasterDetail){ //master-detail
        openNew = window.openNew(navigation,
                                    oExpViewInfo.getNavigationAttribute()[oExpViewInfo.getNavigationAttribute().length - 1],
                                    oNavigationControl.getSelectedID(),getFilteredAttributeID(),getFilteredAttributeValue());
      }else if(getFilteredAttributeID()!=null){
        openNew = window.openNew(navigation, getFilteredAttributeID(),getFilteredAttributeValue(),null, null);
      }else{
        openNew = window.openNew(navigation);
      }
      // The window is shown only when openNew succeeds; otherwise it is closed right away.
      if(openNew){
          window.show();
      }else{
        window.close();
      }
      return true;
    }else{
      return false;
    }

  }

  /**
   * Method removeItemSelectionListener
   *
   * @param listener
   */
  public void removeItemSelectionListener(ISelectionChangedListener listener) {
    // Removes the listener from the current base view only, matching addItemSelectionListener.
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).removeSelectionChangedListener(listener);
    }
  }

  /**
   * Method setSearchView
   *
   */
  public void setSearchView() {
    // Must be called before load, because createView reads the flag only when views are created.
    searchView = true;
  }

  /**
   * Method setSelectedItems
   *
   * @param oids
   */
  public void setSelectedItems(AppOID[] oids) {
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).setSelectedItems(oids);
    }
  }

  /**
   * Method setMultiSelect
   *
   * @param multiple
   */
  @Override
  public void setMultiSelect(boolean multiple) {
    // The inherited setting is kept so that createView can apply it to base views created later,
    // and the current chooser base view is updated immediately.
    super.setMultiSelect(multiple);
    if (oBaseView instanceof IAppChooserViewer) {
      ( (IAppChooserViewer) oBaseView).setMultiSelect(multiple);
    }
  }

  /**
   * Method createPrintInfo
   *
   * @return AppPrintInfo
   */
  public AppPrintInfo createPrintInfo() {
    // Example: the default sheet "Explorer" resolves to the system style sheet folder, then
    // "explorer" and a file separator, then "Explorer.xsl"; the header shows the view info's text.
    AppPrintInfo info = new AppPrintInfo();
    info.setStyleSheet(getStyleSheetFolder()+getCurrentStyleSheet()+".xsl");
    info.getHeader().setCenterText(getViewInfo().toString());

    return info;
  }

  /**
   * Method getCurrentStyleSheet
   *
   * @return String
   */
  public String getCurrentStyleSheet() {
    return currentStyleSheet;
  }

  /**
   * Method setCurrentStyleSheet
   *
   * @param sheet
   */
  public void setCurrentStyleSheet(String sheet) {
    currentStyleSheet = sheet;
  }

  /**
   * Method getStyleSheetFolder
   *
   * @return String
   */
  public String getStyleSheetFolder() {
    // Folder is the system style sheet folder plus the explorer subfolder and a trailing
    // separator, so a sheet file name can be appended directly.
    return AppSystem.getStyleSheetFolder() +
        "explorer" + AppSystem.FILE_SEPARATOR;

  }

  /**
   * Method toXML
   *
   * @param stream
   * @param info
   *
   * @throws java.io.IOException
   */
  public void toXML(OutputStream stream, AppPrintInfo info) throws IOException {

    // Writes OpenView with an info element carrying header, right header, footer and an empty
    // headerStyle attribute, followed by a data element holding the navigation records and their
    // base-view children.
    AppXmlWriter writer = new AppXmlWriter(stream);

    // write header data
    writer.startElement("OpenView");
    writer.startElement("info");
    writer.attribute("header", info.getHeader().getCenterText());
    writer.attribute("headerright", info.getHeader().getRightText());
    writer.attribute("footer", info.getFooter().getCenterText());
    writer.startAttribute("headerStyle");
    writer.endAttribute();
    writer.endElement("info");

    writer.startElement("data");

    AppOID navigationViewID = oExpViewInfo.getNavigationViewID();
    AppOID baseViewID = oExpViewInfo.getBaseViewID();

    // The base view info becomes the child level of the master-detail output; it may be null when
    // the base view is unknown.
    IAppViewInfo view = AppUIManager.getDataViewManager().getView(baseViewID);

    if (navigationViewID != null) {
      IAppViewInfo navView = AppUIManager.getDataViewManager().getView(navigationViewID);
      if (navView != null) {

          // The general setting read with this id chooses between writing children only for the
          // selected navigation item and writing them for every navigation record.
          if ( AppGeneralSettings.getValueAsBoolean(281478300958801L) ) {
            toXMLMasterDetailOnlyPrintSelected(writer, navView, view, new AppWhere(), oExpViewInfo.getNavigationAttribute(), false);
          } else {
            toXMLMasterDetail(writer, navView, view, new AppWhere(), oExpViewInfo.getNavigationAttribute());
          }
      }

    } else if (oExpViewInfo.getNavigationEntityInfo() != null) {

      // Without a navigation view id, a tree info built from the navigation entity serves as the
      // master level.
      AppEntityInfo navigationEntityInfo = oExpViewInfo.getNavigationEntityInfo();
      AppTreeViewInfo treeInfo = new AppTreeViewInfo(navigationEntityInfo.getID(),
          navigationEntityInfo.getID(), AppUIManager.getSession().getRoleInfo());

      boolean includeAllViaWhere = AppGeneralSettings.getValueAsBoolean(281478300958801L);
      // for entity 102 the where clause of the navigation tree is reused
      AppWhere where = null;
      // The navigation tree's where clause is reused only for entity id 102 and only when that
      // tree exists and has one; all other cases start from an empty where clause.
      if(
              navigationEntityInfo.getID().toLong() == 102L &&
              oNavTreeView != null && oNavTreeView.getWhere() != null) {
          where = oNavTreeView.getWhere();
      }else{
          where = new AppWhere();
      }
      if(includeAllViaWhere){
        toXMLMasterDetailOnlyPrintSelected(writer, treeInfo, view, where, oExpViewInfo.getNavigationAttribute(), false);
      }else{
        toXMLMasterDetail(writer, treeInfo, view, where, oExpViewInfo.getNavigationAttribute());
      }
    }

    writer.endElement("data");
    writer.endElement("OpenView");

    writer.flush();
    writer.close();
  }
  
  /**
   * Delegates to the two-argument toXML; the style sheet name is not used.
   */
  public void toXML(OutputStream out, AppPrintInfo info, String styleSheetName) throws IOException {
      toXML(out, info);
  }

  /**
   * Writes one entity element per record of info's entity and nests child records only under the
   * record whose key equals the selected navigation id; the recursive call passes null as
   * childInfo, so nesting stops after one level.
   */
  private void toXMLMasterDetailOnlyPrintSelected(AppXmlWriter writer,IAppViewInfo info, IAppViewInfo childInfo,
                                   AppWhere where, AppOID[] oids, boolean filterSelection) throws IOException {

      AppAttributeSelection selection = info.toAttributeSelection().getAppAttributeSelectionExcludingEntitySet();

      AppOID[] attributes = selection.getAttributesArray();
      AppOID[][] paths = selection.getAttribsSet();
      String[] captions = AppUIManager.getSession().getDictionary().translateAttributeSelection(selection);
      AppEntityHome home = AppUIManager.getEntityHome(info.getEntityInfo().getID());
      AppOID selectedNavigationID = getSelectedNavigationID();
      // Only the top-level call merges the view's own filter into the where clause; the recursive
      // call passes true because its where clause already carries the base view filter.
      if(!filterSelection) {
          if (null != info.getFilterInfo()) {
              where.merge(info.getFilterInfo().getWhere(AppUIManager.getSession()));
          }
       }

      AppRecordset recordset = home.load(selection, where);

      AppFieldInfo[] fields = info.getFields();

      if (recordset != null && recordset.getRecordCount() > 0) {

        recordset.moveFirst();

        AppOrderInfo[] orderInfos = info.getSortKeys();

        // Sort keys are mapped through the attribute selection to recordset field names and joined
        // with commas; for example two keys on NAME and DATE columns give "NAME,DATE".
        if ( orderInfos != null && orderInfos.length > 0 ) {
          String sortFields = "";
          for ( int i = 0; i < orderInfos.length; i++ ) {
            int indexPosition = selection.indexOf(orderInfos[i].getFieldInfo().getAttribute());
            if ( i > 0 ) {
              sortFields += ",";
            }
            sortFields += recordset.getField(indexPosition).getName();
          }
          if ( sortFields.length() > 0 ) {
            recordset.setSort(sortFields);
          }
        }

        while (!recordset.getEOF()) {
        writer.startElement("entity");
        writer.attribute("caption", "entity" + info.getEntityInfo().getText());

        writer.startElement("group");

        for (int i = 0; i < attributes.length; i++) {

        AppAttributeInfo attributeInfo =
                                         AppObjectModel.getAttributeInfo(
            attributes[i]);

        if (attributeInfo != null) {

          Object value = recordset.getField(i).getValue();

          String valueText = attributeInfo.valueToString(
                             AppUIManager.getSession(),
                             attributeInfo.toObject(
              AppUIManager.getSession(), value));

          // The first column sets the group caption: its value text when the selection has exactly
          // 3 attributes, otherwise the entity's text.
          if (i == 0) {
            if(selection.getSize() == 3 ) {
              writer.attribute("caption", valueText);
            }
            else {
              writer.attribute("caption", info.getEntityInfo().getText());
            }
          }

          // Column indexes are 1-based; an index of 2 maps to fields[1], and 0 or an index past
          // the end leaves fieldInfo null so no field element is written.
          int index = info.getColumnIndexForAttribute(paths[i]);
          AppFieldInfo fieldInfo = null;
          if ( index > 0 && fields.length >= index ) {
            fieldInfo = fields[index-1];
          }
          // Field elements are written only for selections with more than 3 attributes and only
          // for fields visible to the session's role; the literal text "null" is left out of the
          // element body.
          if(selection.getSize()> 3 && fieldInfo!=null && fieldInfo.getVisible(AppUIManager.getSession().getRoleInfo(),info.getEntityInfo())){
            writer.startElement("field");
            writer.attribute("key",
                             attributeInfo.getID());
            writer.attribute("type",
                             attributeInfo.getAttributeTypeName());
            writer.attribute("caption", captions[i]);
            if (valueText != null && !valueText.equals("null")) {
              writer.write(valueText);
            }

            writer.endElement("field");
          }

          // A single-step path to the primary key identifies the record id that the child rows are
          // matched against.
          if (paths[i].length == 1 &&
              paths[i][0].equals(info.getEntityInfo().getPrimaryKeyID())) {
            AppOID oid = new AppOID(recordset.getField(i).getLong());

            //only show the items which are selected
            if(oid.equals(selectedNavigationID)){
                // Child records are selected by the criterion path oids equal to this record's id,
                // with the base view's filter added unless the grid view ignores its filter.
                writer.startElement("table");
                writer.attribute("caption", "caption");

                if (childInfo != null) {
                  where = new AppWhere();
                  where.putValue(1,
                                             new AppCriterium(oids, oid));
                  //apply the base view filter unless it is ignored
                    if(oBaseView instanceof AppGridView && oBaseView.getViewInfo().getFilterInfo() != null
                      && !((AppGridView)oBaseView).getIgnoreFilter())
                  {
                    where.merge( oBaseView.getViewInfo().getFilterInfo().getWhere( AppUIManager.getSession() ) );
                  }

                  toXMLMasterDetailOnlyPrintSelected(writer, childInfo, null, where, null, true);
                }
                writer.endElement("table");
              }
          }
        }
      }

      writer.endElement("group");
      writer.endElement("entity");

      recordset.moveNext();
      }
      }
  }


  /**
   * Same record layout as the selected-only variant, but writes a table element under every
   * record's primary key and applies no view filters; it recurses once with null childInfo, which
   * writes only empty tables under the child rows.
   */
  private static void toXMLMasterDetail(AppXmlWriter writer,IAppViewInfo info, IAppViewInfo childInfo,
                                   AppWhere where, AppOID[] oids) throws IOException {

    AppAttributeSelection selection = info.toAttributeSelection().getAppAttributeSelectionExcludingEntitySet();

    AppOID[] attributes = selection.getAttributesArray();
    AppOID[][] paths = selection.getAttribsSet();
    String[] captions = AppUIManager.getSession().getDictionary().translateAttributeSelection(selection);
    AppRecordset recordset =
        AppUIManager.getEntityHome(info.getEntityInfo().getID()).load(
        selection, where);

    AppFieldInfo[] fields = info.getFields();

    if (recordset != null && recordset.getRecordCount() > 0) {

      recordset.moveFirst();

      AppOrderInfo[] orderInfos = info.getSortKeys();

      if ( orderInfos != null && orderInfos.length > 0 ) {
        String sortFields = "";
        for ( int i = 0; i < orderInfos.length; i++ ) {
          int indexPosition = selection.indexOf(orderInfos[i].getFieldInfo().getAttribute());
          if ( i > 0 ) {
            sortFields += ",";
          }
          sortFields += recordset.getField(indexPosition).getName();
        }
        if ( sortFields.length() > 0 ) {
          recordset.setSort(sortFields);
        }
      }

      while (!recordset.getEOF()) {
        writer.startElement("entity");
        writer.attribute("caption", "entity" + info.getEntityInfo().getText());

        writer.startElement("group");

        for (int i = 0; i < attributes.length; i++) {

          AppAttributeInfo attributeInfo =
              AppObjectModel.getAttributeInfo(
              attributes[i]);

        if (attributeInfo != null) {

          Object value = recordset.getField(i).getValue();

          String valueText = attributeInfo.valueToString(
                             AppUIManager.getSession(),
                             attributeInfo.toObject(
              AppUIManager.getSession(), value));

          if (i == 0) {
            if(selection.getSize() == 3 ) {
              writer.attribute("caption", valueText);
            }
            else {
              writer.attribute("caption", info.getEntityInfo().getText());
            }
          }

          int index = info.getColumnIndexForAttribute(paths[i]);
          AppFieldInfo fieldInfo = null;
          if ( index > 0 && fields.length >= index ) {
            fieldInfo = fields[index-1];
          }
          if(selection.getSize()> 3 && fieldInfo!=null && fieldInfo.getVisible(AppUIManager.getSession().getRoleInfo(),info.getEntityInfo())){
            writer.startElement("field");
            writer.attribute("key",
                             attributeInfo.getID());
            writer.attribute("type",
                             attributeInfo.getAttributeTypeName());
            writer.attribute("caption", captions[i]);
            if (valueText != null && !valueText.equals("null")) {
              writer.write(valueText);
            }

            writer.endElement("field");
          }

          if (paths[i].length == 1 &&
              paths[i][0].equals(info.getEntityInfo().getPrimaryKeyID())) {

              AppOID oid = new AppOID(recordset.getField(i).getLong());

              writer.startElement("table");
              writer.attribute("caption", "caption");

              // The incoming where clause is replaced, so child records are limited only by the
              // navigation path criterion and the parent id.
              if (childInfo != null) {
                where = new AppWhere();
                where.putValue(1,
                                           new AppCriterium(oids, oid));


                toXMLMasterDetail(writer, childInfo, null, where, null);
              }
              writer.endElement("table");
              }
          }
        }

      writer.endElement("group");
      writer.endElement("entity");

      recordset.moveNext();
      }
    }
  }

  /**
   * Method print
   *
   * @param printDialog
   */
  public void print(boolean printDialog) {
    // Printing is handed to AppPrintUtilities with this explorer as the printable source.
    AppPrintUtilities.print(this, printDialog);
  }

  /**
   * Method preview
   *
   */
  public void preview () {
    AppPrintUtilities.preview( this );
  }

  /**
   * Method getEnablePrintPreview
   *
   * @return boolean
   */
  public boolean getEnablePrintPreview() {
    // Preview is always enabled, whatever the base view supports.
    return true;
  }

  /**
   * Method addSelectionChangedListener
   *
   * @param listener
   */
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).addSelectionChangedListener(listener);
    }
  }

  /**
   * Method copyItem
   *
   */
  public void copyItem() {
    // Copying is handled by ViewUtils with this explorer as the viewer.
    ViewUtils.copyItem(this);
  }

  /**
   * Method getDataWindow
   *
   * @param oid
   * @param readOnly
   *
   * @return IAppDataWindow
   */
  public IAppDataWindow getDataWindow(AppOID oid, boolean readOnly) {
    // Returns null when the base view cannot supply data windows.
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getDataWindow(oid, readOnly);
    }
    return null;
  }

  /**
   * Method getEntityInfo
   *
   * @param id
   *
   * @return AppEntityInfo
   */
  public AppEntityInfo getEntityInfo(AppOID id) {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getEntityInfo();
    }
    return null;
  }

  /**
   * Returns the entity info
   *
   * @return entity info for the current entity
   */
  @Override
  public AppEntityInfo getEntityInfo() {
      // Prefers the entity of the loaded base view and falls back to the view info's entity when
      // there is no base view or it has no entity.
      AppEntityInfo entityInfo = null;
      if ( oBaseView != null ) {
        entityInfo = oBaseView.getEntityInfo();
      }
      if ( entityInfo == null ) {
        entityInfo = getViewInfo().getEntityInfo();
      }
      return entityInfo;
  }

  /**
   * Method getFirstID
   *
   * @return AppOID
   */
  public AppOID getFirstID() {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getFirstID();
    }
    return null;
  }


  /**
   * Method getItems
   *
   * @param index
   *
   * @return AppOID[]
   */
  public AppOID[] getItems(int index) {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getItems(index);
    }
    return null;
  }

  /**
   * Method getLastID
   *
   * @return AppOID
   */
  public AppOID getLastID() {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getLastID();
    }
    return null;
  }

  /**
   * Method getNextID
   *
   * @return AppOID
   */
  public AppOID getNextID() {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getNextID();
    }
    return null;
  }

  /**
   * Method getOnlyTransferChangesWhenSave
   *
   * @return boolean
   */
  public boolean getOnlyTransferChangesWhenSave() {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getOnlyTransferChangesWhenSave();
    }
    return false;
  }

  /**
   * Method getPreviousID
   *
   * @return AppOID
   */
  public AppOID getPreviousID() {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getPreviousID();
    }
    return null;
  }

  /**
   * Method getShowContextMenu
   *
   * @return boolean
   */
  public boolean getShowContextMenu() {
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getShowContextMenu();
    }
    return false;
  }

  /**
   * Method isReadOnly
   *
   * @return boolean
   */
  public boolean isReadOnly() {
    // Reports the base view's read-only state, and false when there is no entity-set control base
    // view.
    if (oBaseView instanceof IAppEntitySetControl) {
      return ( (IAppEntitySetControl) oBaseView).getReadOnly();
    }
    return false;
  }

  /**
   * Method moveDown
   *
   */
  public void moveDown() {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).moveDown();
    }
  }

  /**
   * Method moveUp
   *
   */
  public void moveUp() {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).moveUp();
    }
  }

  /**
   * Method newItem
   *
   */
  public void newItem() {
    // Entity-set control base views handle new items themselves; the explorer table and card views
    // try newEntity first. Other base views get a data window opened without a parent control.
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).newItem();
    } else if (oBaseView != null && oBaseView.getEntityInfo() != null) {
      IAppDataWindow window = AppUIManager.createDataWindow(getShell(),
          oBaseView.getEntityInfo());
      if (window != null) {
        if ( window.openNew((IAppEntitySetControl)null) ) {
          window.show();
        } else {
          window.close();
        }
      }
    }

  }

  /**
   * Method openMultipleUpdate
   *
   * @param mode
   */
  public void openMultipleUpdate(int mode) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).openMultipleUpdate(mode);
    }
  }

  /**
   * Method removeItems
   *
   * @param mode
   */
  public void removeItems(int mode) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).removeItems(mode);
    }
  }

  /**
   * Method removeSelectionChangedListener
   *
   * @param listener
   */
  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).removeSelectionChangedListener(listener);
    }
  }

  /**
   * Method selectAll
   *
   */
  public void selectAll() {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).selectAll();
    }
  }

  /**
   * Method setEntitySet
   *
   * @param set
   */
  public void setEntitySet(IAppEntitySet set) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).setEntitySet(set);
    }
  }

  /**
   * Method setOnlyTransferChangesWhenSave
   *
   * @param flag
   */
  public void setOnlyTransferChangesWhenSave(boolean flag) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).setOnlyTransferChangesWhenSave(flag);
    }
  }

  /**
   * Method setShowContextMenu
   *
   * @param flag
   */
  public void setShowContextMenu(boolean flag) {
    if (oBaseView instanceof IAppEntitySetControl) {
      ( (IAppEntitySetControl) oBaseView).setShowContextMenu(flag);
    }
  }

  public void export(File file, AppExportFileTypeInfo typeInfo,AppProgressBox progressBox) {
      // Exports the base view when it supports export, otherwise the navigation control; when
      // neither does, nothing is written.
      if(oBaseView instanceof IAppExportable){
          ((IAppExportable)oBaseView).export(file, typeInfo, progressBox);
      }else if (oNavigationControl instanceof IAppExportable){
          ((IAppExportable)oNavigationControl).export(file, typeInfo, progressBox);
      }
  }

  /**
   * Returns the base data viewer
   * @return data viewer
   */
  public IAppDataViewer getBaseView(){
    // May return null before load or when the base view could not be created.
    return oBaseView;
  }

  // ---------------------------------------------------------------

  /**
   * Displays dialog box for editing explorer view
   */
  public static class ExplorerViewDialog
      extends AppDialog implements IAppViewCustomizer {

    /**
     * Starts disabled; navigationFieldSelectedIndexChanged enables it when the chosen field is not
     * of system type 157308L.
     */
    private Group gbShowAs;
    private Button rbShowAsTree;
    private Button rbShowAsTable;
    /**
     * Holds the navigation view choice, which is read only in table mode and only when the OK
     * button is pressed.
     */
    private AppViewListField cbNavigationView;
    private AppViewListField cbBaseTableView;
    private ComboViewer cbNavigationField;
    private AppSeparator sepLeafs;
    private AppListView lvLeafs;
    private Button bAddLeaf;
    private Button bRemoveLeaf;
    private Button bMoveUpLeaf;
    private Button bMoveDownLeaf;
    private AppExplorerViewInfo oExpViewInfo;
    /**
     * Must be set before the dialog area is created, because createDialogArea copies it into the
     * view list fields.
     */
    private boolean sysMode = false;
    /**
     * Kept parallel to the rows of lvLeafs: entry i is the leaf shown in row i, which the move and
     * remove handlers rely on.
     */
    private java.util.List<AppExplorerViewLeaf> lLeafs;

    /**
     * Creates a new ExplorerViewDialog.
     * 
     * @param shell The parent shell.
     */    
    public ExplorerViewDialog(Shell shell) {
      // Uses the caption with id 1000077 as the window title and help context 30.
      super(shell);
      lLeafs = new ArrayList<AppExplorerViewLeaf>();
      setResizable();
      setText(AppUIManager.getCaptionText(1000077L, false));
      setHelpContextID(30);
    }

    public void dispose() {
    }

    /**
     * Method getViewInfo
     *
     * @return
     */
    public IAppViewInfo getViewInfo() {
      return oExpViewInfo;
    }

    /**
     * Method setSysMode
     *
     * @param sysMode
     */
    public void setSysMode(boolean sysMode) {
      // Only stores the flag; list fields that already exist keep the value they were given.
      if (this.sysMode != sysMode) {
        this.sysMode = sysMode;
      }
    }

    /**
     * Method setViewInfo
     *
     * @param info
     */
    public void setViewInfo(IAppViewInfo info) {
      // Must be an AppExplorerViewInfo, otherwise the cast throws; it must be set before the
      // dialog opens because init reads it, and okPressed writes the edits back into the same
      // object.
      oExpViewInfo = (AppExplorerViewInfo) info;
    }

    /**
     * Method showDialog
     *
     * @return
     */
    public int showDialog() {
      return super.open();
    }

    /**
     * Method createDialogArea
     *
     * @param parent
     * @return
     */
    @Override
    protected Control createDialogArea(Composite parent) {
      // Creates all widgets, attaches their FormData, then runs init to fill them from the view
      // info; the list view switches to report mode last.
      Composite dlgArea = (Composite) super.createDialogArea(parent);

      FormLayout mainLayout = new FormLayout();
      dlgArea.setLayout(mainLayout);
      mainLayout.marginLeft = 10;
      mainLayout.marginRight = 10;
      mainLayout.marginTop = 10;
      mainLayout.marginBottom = 10;

      AppSeparator sepNavigation = new AppSeparator( AppUIManager.getSession(),dlgArea, 16388);
      sepNavigation.setLabelText(281479235502085L);

      gbShowAs = new Group(dlgArea, SWT.NONE);
      gbShowAs.setText(AppUIManager.getLabelText(423463L));
      gbShowAs.setEnabled(false);

      cbNavigationField = new ComboViewer(dlgArea, SWT.READ_ONLY | SWT.BORDER);
      cbNavigationField.addSelectionChangedListener(new ISelectionChangedListener(){
        public void selectionChanged(SelectionChangedEvent event) {
          navigationFieldSelectedIndexChanged();
        }
      });

      rbShowAsTree = AppButton.createButton(gbShowAs, 423457L, SWT.RADIO );
      rbShowAsTree.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          showAsCheckedChanged();
        }
      });
      rbShowAsTree.setEnabled(false);

      rbShowAsTable = AppButton.createButton(gbShowAs, 2244L, SWT.RADIO, ":");
      rbShowAsTable.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          showAsCheckedChanged();
        }
      });
      rbShowAsTable.setEnabled(false);

      // The view list is a child of the show-as group so it sits beside the table radio button.
      cbNavigationView = new AppViewListField( AppUIManager.getSession(), gbShowAs, Integer.MIN_VALUE );
      cbNavigationView.setLabelText("");
      ( (Combo) cbNavigationView.getDelegate()).addSelectionListener(
          new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          navigationViewSelectedIndexChanged();
        }
      });
      cbNavigationView.setSysMode(sysMode);
      cbNavigationView.setViewTypes(true, false);

      AppSeparator sepBase = new AppSeparator( AppUIManager.getSession(),dlgArea, 16388);
      sepBase.setLabelText(281479235502084L);

      cbBaseTableView = new AppViewListField( AppUIManager.getSession(),dlgArea, Integer.MIN_VALUE);
      cbNavigationView.setLabelText("");
      ( (Combo) cbBaseTableView.getDelegate()).addSelectionListener(
          new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          baseTableViewSelectedIndexChanged();
        }
      });
      cbBaseTableView.setViewTypes(false, true);

      cbBaseTableView.setSysMode(sysMode);

      sepLeafs = new AppSeparator( AppUIManager.getSession(),dlgArea, 16388);
      sepLeafs.setLabelText(281479235502083L);

      lvLeafs = new AppListView(dlgArea);

      lvLeafs.addColumn(AppUIManager.getLabelText(2464153907L));
      lvLeafs.addColumn(AppUIManager.getLabelText(2244L));
      lvLeafs.getDelegate().addSelectionChangedListener(
          new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
              updateControls();
            }
          });

      bAddLeaf = AppButton.createButton(dlgArea, 1000036L, SWT.PUSH,
                                     "...");
      bAddLeaf.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          addLeafClick();
        }
      });


      bRemoveLeaf = AppButton.createButton(dlgArea,
                                        1000037L);
      bRemoveLeaf.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          removeLeafClick();
        }
      });

      bMoveUpLeaf = AppButton.createButton(dlgArea,
                                        1000032L);
      bMoveUpLeaf.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          moveUpLeafClick();
        }
      });

      bMoveDownLeaf = AppButton.createButton(dlgArea,
                                          1000033L);
      bMoveDownLeaf.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          moveDownLeafClick();
        }
      });

      FormData data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      sepNavigation.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(sepNavigation, 5);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      cbNavigationField.getCombo().setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(cbNavigationField.getCombo(), 5);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      gbShowAs.setLayoutData(data);

      FormLayout gbLayout = new FormLayout();
      gbLayout.marginWidth = 5;
      gbLayout.marginHeight = 5;
      gbShowAs.setLayout(gbLayout);

      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 0);
      rbShowAsTree.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(rbShowAsTree, 5);
      data.left = new FormAttachment(0, 0);
      rbShowAsTable.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(rbShowAsTree, 5);
      data.left = new FormAttachment(rbShowAsTable, 15);
      data.right = new FormAttachment(100, 0);
      cbNavigationView.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(gbShowAs, 5);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      sepBase.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(sepBase, 5);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      cbBaseTableView.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(cbBaseTableView, 5);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);
      sepLeafs.setLayoutData(data);

      // One common width for the four leaf buttons, at least 75 as passed to SWTUtils, so the
      // button column lines up.
      int width = SWTUtils.getMaximumWidth( 75, new Control[]{bAddLeaf, bRemoveLeaf, bMoveUpLeaf, bMoveDownLeaf} );

      data = new FormData();
      data.top = new FormAttachment(sepLeafs, 5);
      data.right = new FormAttachment(100, 0);
      data.width = width;
      bAddLeaf.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(bAddLeaf, 3);
      data.right = new FormAttachment(100, 0);
      data.width = width;
      bRemoveLeaf.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(bRemoveLeaf, 3);
      data.right = new FormAttachment(100, 0);
      data.width = width;
      // Move down is placed above move up in the button column.
      bMoveDownLeaf.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(bMoveDownLeaf, 3);
      data.right = new FormAttachment(100, 0);
      data.width = width;
      bMoveUpLeaf.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(sepLeafs, 3);
      data.left = new FormAttachment(0, 0);
      data.bottom = new FormAttachment(100, 0);
      // The leaf list fills the space left of the button column, 5 pixels from it, down to the
      // bottom of the dialog.
      data.right = new FormAttachment(bAddLeaf, -5);
      lvLeafs.getDelegate().getTable().setLayoutData(data);

      // init needs every widget created above, because its handlers update the radio buttons,
      // combos and leaf buttons.
      init();

      lvLeafs.getDelegate().setType(ListViewer.Type.LVS_REPORT);

      return dlgArea;
    }

    /**
     * The navigation view list is enabled and refreshed only in table mode; the OK button state is
     * recomputed in both modes.
     */
    private void showAsCheckedChanged(){
      boolean isShowAsTable = rbShowAsTable.getSelection();

      cbNavigationView.setEnabled(isShowAsTable);
      if ( isShowAsTable ) {
        updateNavigationViewList();
      }

      updateControls();

    }

    /**
     * The navigation entity is the target entity of the chosen field, or the explorer's own entity
     * when the field has no target.
     */
    private void updateNavigationViewList(){
        if ( rbShowAsTable.getSelection() ) {
          StructuredSelection structuredSelection = (StructuredSelection)cbNavigationField.getSelection();
          AppFieldInfo navigationAttribute = (AppFieldInfo)structuredSelection.getFirstElement();
          if ( navigationAttribute != null ) {
    	      AppAttributeInfo attribute = navigationAttribute.getAttributeInfo();
    	      AppEntityInfo navigationEntity = attribute.getEntityToInfo() != null
    	          ? attribute.getEntityToInfo()
    	          : oExpViewInfo.getEntityInfo();

    	      boolean fillList = true;

              //Prevent from resetting the old selection when the entity type of the newly
              //selected navigation field does not match entity type of the navigation field
              if(((Combo)cbNavigationView.getDelegate()).getItemCount() > 0){
                  // Example: if the combo already holds views and the selected view shows entity X
                  // while the new field targets entity Y, the list is not refilled and the current
                  // selection stays.
                  AppOID o = (AppOID)cbNavigationView.getValue();
                  IAppViewInfo currentSelectedNavigationView = o!=null?AppUIManager.getDataViewManager().getView(o):null;
                  if(currentSelectedNavigationView!=null && (!Utils.equals(navigationEntity.getID(), currentSelectedNavigationView.getEntityInfo().getID()))){
                      fillList = false;
                  }
              }

              if(fillList){
                cbNavigationView.setEntityInfo(navigationEntity);
                cbNavigationView.setValue(oExpViewInfo.getNavigationViewID());
              }
          }
        }
    }

    /**
     * Leaves are allowed only for base views of type 1, 2 or 6; for any other or missing base view
     * the leaf list and lLeafs are emptied and the leaf buttons disabled.
     */
    private void baseTableViewSelectedIndexChanged(){
      Object value = cbBaseTableView.getValue();
      IAppViewInfo viewInfo = value instanceof AppOID ? AppUIManager.getDataViewManager().getView((AppOID)value):null;
      boolean isDetailView = viewInfo!=null && (viewInfo.getType() == 1 || viewInfo.getType() == 2 || viewInfo.getType() == 6);
      sepLeafs.setEnabled(isDetailView);
      lvLeafs.getDelegate().getTable().setEnabled( isDetailView );
      bAddLeaf.setEnabled( isDetailView );
      if(isDetailView){
        updateControls();
      }else{
        lvLeafs.getDelegate().clearModel();
        lLeafs.clear();
        bRemoveLeaf.setEnabled( false );
        bMoveUpLeaf.setEnabled( false );
        bMoveDownLeaf.setEnabled( false );
      }
    }

    /**
     * Fills the controls in a fixed order: navigation fields, show-as mode and its view list, base
     * view, leaves, and finally the enable state of the leaf area, which depends on the base view
     * chosen before it.
     */
    private void init() {
      cbNavigationField.setSorter(new ViewerSorter());
      fillNavigationField(cbNavigationField,oExpViewInfo); 

      if (oExpViewInfo.isTree()) {
        rbShowAsTree.setSelection(true);
        rbShowAsTable.setSelection(false);

      }
      else {
        rbShowAsTable.setSelection(true);
        rbShowAsTree.setSelection(false);
      }
      showAsCheckedChanged();

      cbBaseTableView.setEntityInfo(oExpViewInfo.getEntityInfo());
      cbBaseTableView.setValue(oExpViewInfo.getBaseViewID());

      AppExplorerViewLeaf[] leafs = oExpViewInfo.getLeafs();
      if (leafs != null) {
        for (int i = 0; i < leafs.length; i++) {
          addLeaf(leafs[i]);
        }
      }

      baseTableViewSelectedIndexChanged();
    }
    /**
     * Method createButtonsForButtonBar
     *
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
      // updateControls is called again here because getButton(0) returns null until the button bar
      // exists, so earlier calls could not set the OK button.
      super.createButtonsForButtonBar(parent);
      updateControls();
    }

    /**
     * Choosing a navigation field clears the view list and resets the mode to tree; fields of
     * system type 157308L disable both radio buttons and the group, so tree mode is the only
     * choice for them.
     */
    private void navigationFieldSelectedIndexChanged(){
      ( (Combo) cbNavigationView.getDelegate()).removeAll();
      rbShowAsTree.setSelection(true);
      rbShowAsTable.setSelection(false);

      StructuredSelection structuredSelection = (StructuredSelection)cbNavigationField.getSelection();
      AppFieldInfo navigationAttribute = (AppFieldInfo)structuredSelection.getFirstElement();


      boolean isTreeViewOnly = navigationAttribute != null && navigationAttribute.getAttributeInfo().getSystemType() == 157308L;
      rbShowAsTable.setEnabled( !isTreeViewOnly );
      rbShowAsTree.setEnabled( !isTreeViewOnly );
      gbShowAs.setEnabled( !isTreeViewOnly );

      showAsCheckedChanged();
    }

    private void navigationViewSelectedIndexChanged(){
      updateControls();
    }

    /**
     * A showConfirm result of 3 removes the row from both the list view and lLeafs at the same
     * index; for example removing row 2 of 3 leaves 2 rows and selects row 1.
     */
    private void removeLeafClick() {
      int index = getSelectedLeafIndex();
      if (index > -1) {
        AppListView.ListItem item = (AppListView.ListItem) lvLeafs.getDelegate().
            getElementAt(index);
        if ( AppMessageBox.showConfirm(
                item.getText(), 4781375489L, new Object[] {AppMessageBox.Type.YESNO})
                   == 3 ) {

            lvLeafs.getDelegate().removeElement(item);
            lLeafs.remove(index);

            int count = lvLeafs.getDelegate().getTable().getItemCount();
            if (count > 0) {
              //get position for inform list about new Selection
              if (index >= count) {
                  index--;
              }
              if (index >= 0) {
                  //select another Item and inform list
                  lvLeafs.getDelegate().setSelectedIndex(new int[] { index });
              }
            }
            updateControls();
        }
      }
    }

    /**
     * Relies on updateControls enabling the button only when the selected index is above 0, so
     * index - 1 is always a valid row.
     */
    private void moveUpLeafClick() {
      int index = getSelectedLeafIndex();
      if ( index  != -1 ) {
        AppExplorerViewLeaf leaf1 = lLeafs.get(index);
        AppExplorerViewLeaf leaf2 = lLeafs.get(index - 1);
        lLeafs.set(index, leaf2);
        lLeafs.set(index - 1, leaf1);

        // The list view is rebuilt from lLeafs so the rows follow the swapped order; the moved row
        // is then reselected at its new position.
        updateLeafs();

        lvLeafs.getDelegate().getTable().select(index - 1);

        updateControls();
      }
    }

    /**
     * The button is enabled only when the selected index is below the last row, so index + 1 is
     * always a valid row.
     */
    private void moveDownLeafClick() {
      int index = getSelectedLeafIndex();
      if ( index != -1 ) {
        AppExplorerViewLeaf leaf1 = lLeafs.get(index);
        AppExplorerViewLeaf leaf2 = lLeafs.get(index + 1);
        lLeafs.set(index, leaf2);
        lLeafs.set(index + 1, leaf1);

        updateLeafs();
        lvLeafs.getDelegate().getTable().select(index + 1);

        updateControls();
      }
    }

    /**
     * A dialog result of 0 appends the leaf created by the leaf dialog to both lLeafs and the list
     * view.
     */
    private void addLeafClick() {

      ExplorerLeafDialog cld = new ExplorerLeafDialog(getShell(), oExpViewInfo, sysMode);
      if (cld.show() == 0) {

        addLeaf(cld.getLeaf());
        updateControls();

      }

    }

    /**
     * Clears the model and lLeafs and re-adds every leaf in order, because addLeaf appends to
     * both.
     */
    private void updateLeafs() {
      AppExplorerViewLeaf[] leafs = new AppExplorerViewLeaf[lLeafs.size()];
      lLeafs.toArray(leafs);

      lLeafs.clear();
      lvLeafs.getDelegate().clearModel();

      for (int i = 0; leafs != null && i < leafs.length; i++) {
        addLeaf(leafs[i]);
      }
    }

    /**
     * The row shows the leaf attribute's text, and the view's text as a sub item only when the
     * view is found.
     */
    private void addLeaf(AppExplorerViewLeaf leaf) {

      lLeafs.add(leaf);

      AppListView.ListItem item = new AppListView.ListItem(leaf.getAttributeInfo().getText(), null);
      String entityName = leaf.getAttributeInfo().getText();
      IAppViewInfo view = AppUIManager.getDataViewManager().
          getView(leaf.getTableViewID());

      item.setText(entityName);
      if (view != null) { // the view may not be found
        item.setSubItems(new Object[] {view.toString()});
      }
      lvLeafs.getDelegate().addElement(item);
    }

    /**
     * Remove is enabled whenever rows exist, even with no row selected, in which case
     * removeLeafClick does nothing; OK needs a navigation field selection and, in table mode, also
     * a navigation view selection.
     */
    private void updateControls() {
      int index = getSelectedLeafIndex();
      boolean hasItems = lvLeafs.getDelegate().getTable().getItemCount() > 0;

      bRemoveLeaf.setEnabled( hasItems );
      bMoveUpLeaf.setEnabled( index > 0 );
      bMoveDownLeaf.setEnabled( hasItems && index >= 0 &&
                              index < lvLeafs.getDelegate().getTable().getItemCount() - 1);

      boolean baseTableValid = true;

      boolean valid = baseTableValid;
      if(rbShowAsTable.getSelection()){
        valid = valid & ((Combo)cbNavigationView.getDelegate()).getSelectionIndex() >= 0;
      }
      valid &= cbNavigationField.getCombo().getSelectionIndex() >= 0;

      if (getButton(0) != null) {
        getButton(0).setEnabled(valid);
      }
    }

    /**
     * Returns the first selected row index, or -1 when nothing is selected.
     */
    private int getSelectedLeafIndex() {

      if ( lvLeafs.getDelegate().getSelectedIndex().length == 0 ) {
        return -1;
      }

      return lvLeafs.getDelegate().getSelectedIndex()[0];
    }

    /**
     * Method okPressed
     *
     */
    @Override
    protected void okPressed() {
        // Writes the dialog state into the shared view info; tree mode clears the navigation view
        // id, and table mode stores the chosen one.
        AppFieldInfo navigationAttr = null;
        StructuredSelection firstElement =  (StructuredSelection) cbNavigationField.getSelection();
        if(firstElement!=null){
                navigationAttr = (AppFieldInfo) firstElement.getFirstElement();
        }
        oExpViewInfo.setNavigationAttribute( navigationAttr == null ? null : navigationAttr.getAttribute());
        boolean isTreeViewInfo = rbShowAsTree.getSelection();

        oExpViewInfo.setTree( isTreeViewInfo );
        if ( isTreeViewInfo ) {
            //for the tree navigation viewer we should not have a view id
            oExpViewInfo.setNavigationView(null);
        } else {
            //for the table navigation viewer we should set the view id. which is stored in the list field
            AppOID id = (AppOID) cbNavigationView.getValue();
            oExpViewInfo.setNavigationView(id);
        }

      // With a base view chosen, leaves are stored with ordering numbers 0 to n-1 taken from their
      // list positions; without one, both the base view and the leaves are cleared.
      Object value = cbBaseTableView.getSelectedItem();
      if (value instanceof AppOID) {
        oExpViewInfo.setBaseViewInfo((AppOID) value);

        AppExplorerViewLeaf[] leafs = new AppExplorerViewLeaf[lLeafs.size()];
        lLeafs.toArray(leafs);
        for (int i = 0; i < leafs.length; i++) {
          leafs[i].setOrdering(i);
        }
        oExpViewInfo.setLeafs(leafs);

      } else {
         oExpViewInfo.setBaseViewInfo(null);
         oExpViewInfo.setLeafs(null);
      }
      super.okPressed();
    }

    /**
     * Builds the navigation field choices from the explorer entity's attributes: direct
     * single-step fields, two-step paths through an attribute's target entity, and three-step
     * paths through a dependent second step; system type 372965381L attributes are added directly.
     * Then it selects the entry equal to the current navigation attribute.
     */
    private void fillNavigationField(ComboViewer combo, AppExplorerViewInfo info){
        AppEntityInfo entityInfo = oExpViewInfo.getEntityInfo();
        AppAttributeInfo[] infos = entityInfo.getAttributes();

        for ( int i = 0; i < infos.length; i++ ) {
          long type = infos[i].getSystemType();
          // Precedence makes this (157308L and abstract entity) or parent attribute or type
          // 372965377L or 372965378L.
          if (type == 157308L
                && entityInfo.isAbstract()
                || infos[i].getID().equals(entityInfo.getParentAttributeID())
                || type == 372965377L
                || type == 372965378L) {

            if (type == 372965377L ||
                type == 372965378L) {
                AppAttributeInfo[] toInfos = infos[i].getEntityToInfo().
                    getAttributes();
                if (toInfos != null) {
                    for (int j = 0; j < toInfos.length; j++) {
                      // A two-step path is added when the target's attribute has type 372965377L,
                      // is shown in the field selector and is not dependent.
                      if (toInfos[j].getSystemType() == 372965377L
                          && toInfos[j].isShowInFieldSelector()
                          && !toInfos[j].isDependent()) {

                          combo.add(
                          new AppFieldInfo(new AppOID[] {infos[i].getID(), toInfos[j].getID()}));
                      }

                      else if (toInfos[j].getSystemType() == 372965378L
                               && toInfos[j].isShowInFieldSelector()
                               && toInfos[j].isDependent()
                               && !toInfos[j].getEntityToInfo().isUsedInDesigner()
                               && toInfos[j].getEntityToInfo().getUsedByAPI()
                               && !toInfos[j].getEntityToInfo().isCode()
                               && !toInfos[j].getID().equals(toInfos[j].getEntityInfo().getHistoryLineAttributeID())
                               && !(infos[i].getEntityToInfo().getID().longValue() == 81687L)) {

                        // A three-step path is added for each attribute of type 372965377L shown
                        // in the field selector whose target entity is a master, and only when the
                        // first attribute is dependent.
                        AppAttributeInfo[] toInfos2 = toInfos[j].getEntityToInfo().getAttributes();
                        if (toInfos2 != null) {
                          for (int k = 0; k < toInfos2.length; k++) {

                            if (toInfos2[k].getSystemType() == 372965377L &&
                                toInfos2[k].isShowInFieldSelector() &&
                                toInfos2[k].getEntityToInfo().isMaster() &&
                                infos[i].isDependent()) {
    
                                AppFieldInfo fi = new AppFieldInfo(new AppOID[] {
                                    infos[i].getID(), toInfos[j].getID(),
                                    toInfos2[k].getID()});
                                combo.add(fi);
                            }
                          }
                        }
                      }
                    }
                }
            }

            // The single-step field itself is offered only when it is not dependent and is shown
            // in the field selector.
            if (!infos[i].isDependent() && infos[i].isShowInFieldSelector()) {
              combo.add(new AppFieldInfo(new AppOID[] { infos[i].getID()}));
            }
          } else if (type == 372965381L) {
            combo.add(new AppFieldInfo(new AppOID[] { infos[i].getID()}));
          }
        }
        // Preselects the first entry whose attribute path equals the stored navigation attribute;
        // with no match nothing is selected and OK stays disabled.
        int count = combo.getCombo().getItemCount();
        for (int i = 0; i < count; i++) {
          AppFieldInfo info2 = (AppFieldInfo)combo.getElementAt(i);
          if (AppUtilities.equals(info2.getAttribute(), oExpViewInfo.getNavigationAttribute())) {
            combo.setSelection(new StructuredSelection(info2));
            break;
          }
        }
      }
      
    }

  /**
   * Displays dialog box for adding leaves
   */
  private static class ExplorerLeafDialog
      extends AppDialog {

    /**
     * The explorer view info whose entity supplies the leaf fields; the dialog only reads it.
     */
    private final AppExplorerViewInfo oExpViewInfo;
    private ComboViewer cbField;
    private AppViewListField cbView;
    private Label viewLabel;
    private final boolean bSystemMode;
    /**
     * Null until OK is pressed with both a field and a view selected.
     */
    private AppExplorerViewLeaf oLeaf;

    /**
     * Method ExplorerLeafDialog
     *
     */
    public ExplorerLeafDialog(Shell parent, AppExplorerViewInfo expViewInfo, boolean bSysMode) {
      // Uses the caption with id 1000036 as title and help context 30, like the explorer dialog.
      super(parent);
      setResizable();
      bSystemMode = bSysMode;
      setHelpContextID(30);
      oExpViewInfo = expViewInfo;
      setText(AppUIManager.getCaptionText(1000036L, false));
    }

    /**
     * Method init
     *
     */
    private void init() {
      // Only attributes of system type 372965378L that are shown in the field selector can become
      // leaves.
      AppAttributeInfo[] infos = oExpViewInfo.getEntityInfo().
          getAttributes();

      for (int i = 0; i < infos.length; i++) {
        long type = infos[i].getSystemType();
        if (type == 372965378L &&
            infos[i].isShowInFieldSelector()) {
          cbField.add( infos[i] );
        }
      }
    }

    /**
     * Method createDialogArea
     *
     * @param parent
     * @return
     */
    @Override
    protected Control createDialogArea(Composite parent) {

      Composite dlg = (Composite) super.createDialogArea(parent);
      RowLayout layout = new RowLayout();
      layout.marginWidth = 10;
      layout.marginHeight = 10;
      layout.spacing = 5;
      dlg.setLayout(layout);

      Label lbField = new Label(dlg, SWT.LEFT);
      lbField.setText(AppUIManager.getLabelText(2464153907L));

      cbField = new ComboViewer(dlg, SWT.READ_ONLY | SWT.BORDER);
      cbField.getCombo().setVisibleItemCount(10);
      cbField.addSelectionChangedListener(new ISelectionChangedListener(){
          public void selectionChanged(SelectionChangedEvent event) {
            fieldSelectedIndexChanged();
          }
      });
      // Elements are AppAttributeInfo objects, so the combo shows each attribute's text.
      cbField.setLabelProvider(new LabelProvider(){
          @Override
        public String getText(Object element) {
              return ((AppAttributeInfo) element).getText();
          }
      });

      viewLabel = new Label(dlg, SWT.LEFT);
      viewLabel.setText(AppUIManager.getLabelText(2244L));
      viewLabel.setEnabled(false);

      // The view list starts disabled and gets its entity only after a field is chosen.
      cbView = new AppViewListField( AppUIManager.getSession(),dlg, Integer.MIN_VALUE | SWT.READ_ONLY,
                                 bSystemMode);

      cbView.addChangeListener(new ChangeListener() {
        public void valueChanged(ChangeEvent event) {
          updateControls();
        }
      });
      cbView.setViewTypes(false, true);
      cbView.setEnabled(false);
      RowData data = new RowData(true);
      cbView.setLayoutData(data);

      init();

      return dlg;
    }

    /**
     * Method getLeaf
     *
     * @return
     */
    public AppExplorerViewLeaf getLeaf() {
      return oLeaf;
    }

    /**
     * Method fieldSelectedIndexChanged
     */
    private void fieldSelectedIndexChanged(){
      // A new field switches the view list to the field's target entity and clears the chosen
      // view, so a view of another entity cannot stay selected.
      StructuredSelection structuredSelection = (StructuredSelection)cbField.getSelection();
      AppAttributeInfo attributeInfo = (AppAttributeInfo)structuredSelection.getFirstElement();
      if (attributeInfo != null) {
        cbView.setEntityInfo(attributeInfo.getEntityToInfo());
        cbView.setValue(null);
        cbView.setEnabled(true);
        viewLabel.setEnabled(true);
      }
      updateControls();
    }

    private void updateControls() {
      // OK needs both a field and a view selection.
      boolean isEnabled = cbField.getCombo().getSelectionIndex() >= 0 &&
          ( (Combo) cbView.getDelegate()).getSelectionIndex() >= 0;

      getButton(0).setEnabled(isEnabled);
    }

    /**
     * Method okPressed
     *
     */
    @Override
    protected void okPressed() {

      // The view id is read from the combo's data stored under the selected index as a string; a
      // leaf is created only when both a field and a view id are present.
      AppAttributeInfo fieldInfo = null;
      StructuredSelection firstElement =  (StructuredSelection) cbField.getSelection();
      if(firstElement!=null){
          fieldInfo =  (AppAttributeInfo) firstElement.getFirstElement();
      }

      Combo combo = (Combo) cbView.getDelegate();
      int index = combo.getSelectionIndex();

      Object viewID = null;
      if ( index >= 0 ) {
        viewID = combo.getData(String.valueOf(index));
      }

      if ( fieldInfo != null && viewID != null ) {
          oLeaf = new AppExplorerViewLeaf(fieldInfo.getID(), (AppOID) viewID);
      }

      super.okPressed();
    }

  }

  /**
   * Customizer information structure for the <code>ExplorerView</code>.
   */
  public static class CustomizerInfo extends com.hp.ifc.ui.IAppViewCustomizer.CustomizerInfo {
      
      /**
       * Creates a new ExplorerView CustomizerInfo.
       */
      public CustomizerInfo() {
          super();
      }
      
      /**
       * Gets the default view customizer class.
       * 
       * @param viewType Type of view.
       * 
       * @return Default view customizer class.
       */
      @Override
      public Class getCustomizer(int viewType) {
          // Only view type 6 has a customizer here, the explorer dialog; all other types return
          // null.
          switch ( viewType ) {
              case 6:
                  return ExplorerViewDialog.class;
              default:
                  return null;
          }
      }
  }

  /**
   * Inner rather than static so it can call newEntity and read oExpViewInfo and oNavigationControl
   * of the enclosing explorer.
   */
  class ExplorerCardView extends AppCardView{

    ExplorerCardView(Composite parent){
      super(parent);
    }

    @Override
    public void newItem() {
      // Falls back to the card view's own new-item handling only when newEntity did not handle it.
      if(!newEntity()){
        super.newItem();
      }
    }

    @Override
    public void editPaste(){
      // Navigation paths of at most two steps are passed to ViewUtils together with the selected
      // navigation id; longer or missing paths use the plain paste.
      if(oExpViewInfo.getNavigationAttribute()!=null && oExpViewInfo.getNavigationAttribute().length<=2){

        ViewUtils.editPaste(this,oExpViewInfo.getNavigationAttribute(),oNavigationControl.getSelectedID());
      }else{
        ViewUtils.editPaste((IAppDataViewer)this);
      }
    }
  }

  /**
   * Table counterpart of ExplorerCardView with the same new-item and paste routing.
   */
  class ExplorerTableView extends AppTableView{

    ExplorerTableView(Composite parent){
      super(parent);
    }

    @Override
    public void newItem() {
      // Same order as the card view: newEntity first, then the table view's own handling.
      if(!newEntity()){
        super.newItem();
      }
    }

    @Override
    public void editPaste(){
      // The same path-length rule as the card view decides between linked and plain paste.
      if(oExpViewInfo.getNavigationAttribute()!=null && oExpViewInfo.getNavigationAttribute().length<=2){
        ViewUtils.editPaste(this,oExpViewInfo.getNavigationAttribute(),oNavigationControl.getSelectedID());
      }else{
        ViewUtils.editPaste((IAppDataViewer)this);
      }
    }

  }

}
