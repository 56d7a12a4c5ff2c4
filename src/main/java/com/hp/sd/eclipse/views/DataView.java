package com.hp.sd.eclipse.views;

import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppDataViewPane;
import com.hp.ifc.ui.AppIconViewPane;
import com.hp.ifc.ui.AppTreeNode;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FilteredView;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntityProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.IEntityInfoView;
import com.hp.ifc.ui.IExpandableDataView;
import com.hp.ifc.ui.ISortableViewInfo;
import com.hp.ifc.ui.cpl.AdminConsoleTreeBuilder;
import com.hp.ifc.ui.cpl.AppCustomCodeViewInfo;
import com.hp.ifc.ui.cpl.AppSortedTableViewInfo;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.IAppEntity;
import com.hp.sd.eclipse.Activator;
import com.hp.sd.eclipse.EntitySelection;
import com.hp.sd.eclipse.actions.AppSelectionControl;
import com.hp.sd.eclipse.actions.ViewCurrentViewAction;
import com.hp.sd.eclipse.actions.support.MethodInvocationAction;
import com.hp.sd.eclipse.internal.StatusLineContributionItem;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * DataView. IFC data views.
 *
 * @see com.hp.ifc.rep.views.IAppViewInfo
 */
public class DataView extends SelectionProviderViewPartSupport implements ISelectionChangedListener, IPartListener, IAppExtendable {

    public static final String ID = "com.hp.sd.eclipse.views.data"; //$NON-NLS-1$

    public static final String ID_STATUS = ID + ".status"; //$NON-NLS-1$

    public static final int STATUS_WIDTH = 200;

    private ISelectionListener selectionListener;

    private StackLayout stackLayout = new StackLayout();

    private AppIconViewPane iconPane;

    private AppDataViewPane dataPane;

    private StatusLineContributionItem statusItem;

    /**
     * Cache for viewer status texts.
     */
    private Map<Object, String> statusTextCache = new HashMap<Object, String>();

    private IAppDataViewer dataViewer;

    private IAppEntitySetControl entitySetControl;

    private IStatusLineManager statusLine;

    private AppSelectionControl selectionCtrl;

    private SelectionAdapter selectionCtrlListener;

    private Action cutAction;

    private Action copyAction;

    private Action pasteAction;

    private Action selectAllAction;

    private Action deleteAction;

    private Action refreshAction;

    private Action updateAllAction;

    private Action moveUpAction;

    private Action moveDownAction;

    private Action collapseAllAction;

    private Action expandAllAction;

    private ViewState viewState;



    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        viewState = new ViewState(memento);
    }

    /**
     *
     * @see SelectionProviderViewPartSupport#saveState(org.eclipse.ui.IMemento)
     */
    @Override
    public void saveState(IMemento memento) {
        super.saveState(memento);
        if (memento != null) {
            viewState.save(memento);
        }
    }

    @Override
    public void dispose() {
        getSite().getWorkbenchWindow().getPartService().removePartListener(this);
        for (int i = 0; i < VIEW_IDS.length; i++) {
            getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(VIEW_IDS[i], selectionListener);
        }
        selectionCtrl.removeSelectionListener(selectionCtrlListener);
        super.dispose();
    }

    @Override
    public void createPartControl(Composite parent) {

        // Prime the title.
        setPartName(AppUIManager.getLabelProvider().getLabelText(1000008L));
        setTitleImage(AppUIManager.getImageProvider().getImage("Data", 16)); //$NON-NLS-1$

        // Stack the panes on top of each other.
        parent.setLayout(stackLayout);

        // Account for the status line.
        statusLine = getViewSite().getActionBars().getStatusLineManager();

        // Create the panes
        iconPane = new AppIconViewPane(parent);
        dataPane = new AppDataViewPane(parent, AppUIManager.getDataViewManager());

        // Assign the status messaging listener.
        Listener statusTextListener =
        new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.data instanceof String) {
                    String data = (String)event.data;
                    statusTextCache.put(event.widget, data);
                    setStatusTextFor(event.widget);
                }
            }
        };
        iconPane.setOnStatusTextChanged(statusTextListener);
        dataPane.setOnStatusTextChanged(statusTextListener);

        // Initially display the data viewer.
        stackLayout.topControl = dataPane;

        // Search status line for the status line contribution item.
        statusItem = (StatusLineContributionItem)getViewSite().getActionBars().getStatusLineManager().find(ID_STATUS);

        // Assign a listener for other view events.
        selectionListener =
        new ISelectionListener() {
            @Override
            public void selectionChanged(IWorkbenchPart part, ISelection selection) {
                if (part != DataView.this) {
                    if ((selection instanceof StructuredSelection) && !selection.isEmpty()) {
                        Object obj = ((StructuredSelection)selection).getFirstElement();
                        if (obj instanceof AppEntityInfo) {
                            AppEntityInfo entityInfo = (AppEntityInfo)obj;

                            // View selected entity.
                            // Set the entity to unfresh if it is cached. This allows it to be viewed in the latest
                            // state.


                            if (entityInfo.isCached()) {
                                AppCacheManager.setAsUnFresh(entityInfo.getID().longValue());
                            }
                            // check if the code is already loaded and if not, load it
                            if (entityInfo.isCode() && !entityInfo.isOrdered()) {
                                AppUIManager.getDataViewManager().getDefaultView(entityInfo);
                            }

                            IAppViewInfo view =
                                (entityInfo.getParentAttributeID() != null && entityInfo.isCode()) ? new AppTreeViewInfo(entityInfo.getID(),
                                                                                                                        entityInfo.getID(),
                                                                                                                        AppUIManager.getSession().getRoleInfo()) :
                                (entityInfo.getOrderingAttributeID() != null && entityInfo.isCode()) ? new AppSortedTableViewInfo(entityInfo) :
                                AppUIManager.getDataViewManager().getDefaultView(entityInfo);

                                // Add the view to the repository
                                AppViews.addView(view);

                                // Register the view with the data view manager only after it has been added to the
                                // repository.
                                AppUIManager.getDataViewManager().registerSystemView(view);

                                view = AppUIManager.getDataViewManager().getActiveView((AppEntityInfo)obj);
                                if (lastSelection == view) {
                                    return;
                                }
                                lastSelection = view;

                                setActiveDataViewInfo(view, null);
                        } else {
                            if (lastSelection == obj) {
                                return;
                            }
                            lastSelection = obj;
                            if (obj instanceof FilteredView) {

                                // View selected filter with selected entity
                                FilteredView filter = (FilteredView)obj;
                                // create the default view info, if necessary
                                // get the id's of the entity & attribute
                                AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(filter.getEntityInfo());
                                IAppViewInfo view = AppUIManager.getDataViewManager().getActiveView(entityInfo);
                                if (view == null) {
                                    view = AppUIManager.getDataViewManager().getDefaultView(entityInfo);
                                }
                                setActiveDataViewInfo(view, filter);

                            } else if (obj instanceof IAppViewInfo) {

                                // View selected view info
                                setActiveDataViewInfo((IAppViewInfo)obj, null);

                            } else if (obj instanceof AppOID) {

                                // get the entity associated with the OID and use the active view
                                IAppViewInfo view = AppUIManager.getDataViewManager().getActiveView((AppOID)obj);
                                setActiveDataViewInfo(view, null);

                            } else if (obj instanceof AppIconViewPane.IconViewData) {

                                // View selected component
                                setActiveIconViewInfo((AppIconViewPane.IconViewData)obj);

                            }
                        }
                        parent.layout(true);
                    }
                }
            }
        };

        // Assign the selection listener.
        getSite().setSelectionProvider(this);
        getSite().getWorkbenchWindow().getPartService().addPartListener(this);
        for (int i = 0; i < VIEW_IDS.length; i++) {
            getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(VIEW_IDS[i], selectionListener);
        }

        // Create the action invoker instances.
        makeActions();

        // Hook the context menu, this builds the menu on-demand based on state.
        hookContextMenu();

        // Contribute to the view action bar.
        contributeToActionBars();

        // Assign global actions.
        IActionBars actionBars = getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
        actionBars.setGlobalActionHandler("com.hp.sd.eclipse.edit.updateMultiple", updateAllAction); //$NON-NLS-1$
        actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
        actionBars.setGlobalActionHandler("com.hp.sd.eclipse.view.expand", expandAllAction); //$NON-NLS-1$
        actionBars.setGlobalActionHandler("com.hp.sd.eclipse.view.collapse", collapseAllAction); //$NON-NLS-1$

        // Assign selection listener to combo
        selectionCtrl = AppSelectionControl.getInstance(getSite().getPage().getWorkbenchWindow());
        selectionCtrl.getControl().setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000312L));
        selectionCtrlListener =
        new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Sets viewinfo as active data view
                IAppViewInfo viewInfo = (IAppViewInfo)selectionCtrl.getSelectedData();
                lastSelection = viewInfo;
                setActiveDataViewInfo(viewInfo, (FilteredView)selectionCtrl.getControl().getData());
                // Activates view so that all selection events are processed
                setFocus();
            }
        };
        selectionCtrl.addSelectionListener(selectionCtrlListener);

        // Initialize the data view with the previous state of the workbench.
        if ((viewState.viewInfo != null) && (viewState.viewInfo.getEntityInfo() != null) && AdminConsoleTreeBuilder.viewAllowed(viewState.viewInfo)) {
            lastSelection = viewState.viewInfo;
            setActiveDataViewInfo(viewState.viewInfo, viewState.filteredView);
        }
        updateActionHandler(null);
    }

    /*
     * Private internals
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(
        new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                DataView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(dataPane);
        dataPane.setMenu(menu);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        // create a menu item to enable the user to view the current view.
        ViewCurrentViewAction viewCurrentViewAction = new ViewCurrentViewAction(getSite().getWorkbenchWindow());
        MenuManager manager2 = new MenuManager(viewCurrentViewAction.getText());
        viewCurrentViewAction.attach(manager2);

        // add the menu that enables one to view the table definition
        manager.add(manager2);
        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    private void fillContextMenu(IMenuManager manager) {
        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(refreshAction);
        manager.add(new Separator());
        manager.add(expandAllAction);
        manager.add(collapseAllAction);
        manager.add(new Separator());
        manager.add(moveUpAction);
        manager.add(moveDownAction);
        manager.add(new Separator("additions")); //$NON-NLS-1$
    }

    private void makeActions() {
        // define each action.
        cutAction = new MethodInvocationAction(this, "cut"); //$NON-NLS-1$
        copyAction = new MethodInvocationAction(this, "copy"); //$NON-NLS-1$
        pasteAction = new MethodInvocationAction(this, "paste"); //$NON-NLS-1$
        selectAllAction = new MethodInvocationAction(this, "selectAll"); //$NON-NLS-1$
        deleteAction = new MethodInvocationAction(this, "delete"); //$NON-NLS-1$

        collapseAllAction = new MethodInvocationAction(this, "collapseAll"); //$NON-NLS-1$
        collapseAllAction.setText(AppUIManager.getLabelProvider().getLabelText(1000334L));
        collapseAllAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000336L));
        collapseAllAction.setImageDescriptor(Activator.getImageDescriptor("/icons/collapseall.gif")); //$NON-NLS-1$

        expandAllAction = new MethodInvocationAction(this, "expandAll"); //$NON-NLS-1$
        expandAllAction.setText(AppUIManager.getLabelProvider().getLabelText(1000337L));
        expandAllAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000339L));
        expandAllAction.setImageDescriptor(Activator.getImageDescriptor("/icons/expandall.gif")); //$NON-NLS-1$

        refreshAction = new MethodInvocationAction(this, "refresh"); //$NON-NLS-1$
        refreshAction.setText(AppUIManager.getLabelProvider().getLabelText(1000325L));
        refreshAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000327L));
        refreshAction.setImageDescriptor(Activator.getImageDescriptor("/icons/refresh.gif")); //$NON-NLS-1$

        updateAllAction = new MethodInvocationAction(this, "updateAll"); //$NON-NLS-1$
        updateAllAction.setText(AppUIManager.getLabelProvider().getLabelText(1000340L));
        updateAllAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(1000342L));

        moveUpAction = new MethodInvocationAction(this, "moveUp"); //$NON-NLS-1$
        moveUpAction.setText(AppUIManager.getLabelProvider().getLabelText(281478626279426L));
        moveUpAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(281478626279426L));
        moveUpAction.setImageDescriptor(Activator.getImageDescriptor("icons/prev_nav.gif")); //$NON-NLS-1$

        moveDownAction = new MethodInvocationAction(this, "moveDown"); //$NON-NLS-1$
        moveDownAction.setText(AppUIManager.getLabelProvider().getLabelText(281478626279427L));
        moveDownAction.setToolTipText(AppUIManager.getLabelProvider().getLabelText(281478626279427L));
        moveDownAction.setImageDescriptor(Activator.getImageDescriptor("icons/next_nav.gif")); //$NON-NLS-1$
    }

    @Override
    public void setFocus() {
        dataPane.setFocus();
    }

    private void setStatusTextFor(Object sourceControl) {
        final String text = statusTextCache.get(sourceControl);
        if (statusItem == null) {
            statusItem = (StatusLineContributionItem)getViewSite().getActionBars().getStatusLineManager().find(ID_STATUS);
        }
        if (statusItem != null) {
            statusItem.setText((text == null) ? "" : text); //$NON-NLS-1$
        } else {
            // a view restored at start is made before the status line is filled
            final Object source = sourceControl;
            getSite().getShell().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (statusItem == null && !dataPane.isDisposed()) {
                        statusItem = (StatusLineContributionItem)getViewSite().getActionBars().getStatusLineManager().find(ID_STATUS);
                        if (statusItem != null) {
                            String cached = statusTextCache.get(source);
                            statusItem.setText((cached == null) ? "" : cached); //$NON-NLS-1$
                        }
                    }
                }
            });
        }
        statusLine.setMessage(""); //$NON-NLS-1$
    }

    /**
     * Sets the active view to the argument as an icon view.
     *
     * @param values
     */
    public void setActiveIconViewInfo(AppIconViewPane.IconViewData values) {
        // Select the icon viewer.
        stackLayout.topControl = iconPane;

        // assign the view.
        iconPane.setView(values);
        setStatusTextFor(iconPane);

        // Update the part name.
        AppTreeNode node = values.getNode();
        setPartName(node.getTreeItem().getText());
        setTitleImage(node.getTreeItem().getImage());

        // This view is not associated with an entity or attribute.
        selectionCtrl.setContents(new String[0], new Object[0], true, -1, false);
        selectionCtrl.setData(null);

        // set the action handlers to operate on nothing.
        fireSelectionChangeEvent();
        updateActionHandler(null);
    }

    /**
     * Sets the active view to the argument as a data view.
     *
     * @param viewInfo
     * @param filteredView
     */
    public void setActiveDataViewInfo(final IAppViewInfo viewInfo, final FilteredView filteredView) {
        stackLayout.topControl = dataPane;
        viewState.setView(viewInfo, filteredView);

        // Disconnect the selection listener if an existing entity set
        // controller has been previously assigned (and is not gone yet).
        if (entitySetControl != null && !entitySetControl.getControl().isDisposed()) {
            entitySetControl.removeSelectionChangedListener(this);
        }

        if (dataViewer != null && !dataViewer.getControl().isDisposed()) {
            IAppCartridge cartridge = AppCartridgeManager.getCartridge(dataViewer.getEntityInfo());
            if (cartridge != null) {
                cartridge.removeExtensions(this);
            }
        }

        // let the user know we're busy
        statusLine.setMessage(AppUIManager.getLabelProvider().getLabelText(4781375501L));

        BusyIndicator.showWhile(dataPane.getDisplay(),
        new Runnable() {
            @Override
            public void run() {
                // Assign the viewer to view the indicated data entity.
                dataViewer = dataPane.setView(viewInfo, null, filteredView);
                setStatusTextFor(dataViewer);
                if (dataViewer != null) {
                    IAppCartridge cartridge = AppCartridgeManager.getCartridge(dataViewer.getEntityInfo());
                    if (cartridge != null) {
                        cartridge.addExtensions(DataView.this);
                    }
                }

                // Assign the entity set control if appropriate.
                if (dataViewer instanceof IAppEntitySetControl) {
                    entitySetControl = (IAppEntitySetControl)dataViewer;
                    entitySetControl.addSelectionChangedListener(DataView.this);
                } else {
                    entitySetControl = null;
                }

                // Execute selection handling algorithms.
                updateActionHandler(null);

                // Title bar
                updateTitle(viewInfo, filteredView);

                // Forward the selection to stakeholders.
                fireSelectionChangeEvent();
            }
        });

        // Assign available views for the indicated entity information.
        fillViewInfos(viewInfo, filteredView);
    }

    /*
     * (Non-javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Forward the selection to stakeholders.
        fireSelectionChangeEvent();

        // Execute selection handling algorithms.
        updateActionHandler(null);
    }

    /**
     * Forward the selection to stakeholders.
     */
    void fireSelectionChangeEvent() {

        if (stackLayout.topControl == dataPane) {

            if (dataViewer != null) {
                // forward the selection to stakeholders.
                AppOID[] selectedIds;
                AppEntityInfo[] selectedEntities;

                if (entitySetControl != null) {
                    selectedIds = entitySetControl.getSelectedItems();
                    selectedEntities = new AppEntityInfo[selectedIds.length];
                    for (int i = 0; i < selectedIds.length; ++i) {
                        selectedEntities[i] = entitySetControl.getEntityInfo(selectedIds[i]);
                    }
                } else {
                    selectedIds = new AppOID[0];
                    selectedEntities = new AppEntityInfo[selectedIds.length];
                }

                EntitySelection entitySelection = new EntitySelection(dataPane, dataViewer, entitySetControl, selectedEntities, selectedIds);
                super.setSelection(new StructuredSelection(entitySelection));

            } else {
                super.setSelection(new StructuredSelection());
            }

        } else {

            super.setSelection(new StructuredSelection());

        }
    }

    /**
     * Updates the actions enablement state based on the indicated entity set
     * control.
     */
    private void updateActionHandler(AppOID[] selectedIDs) {

        refreshAction.setEnabled(stackLayout.topControl == dataPane);

        if ((stackLayout.topControl == dataPane) && (dataViewer instanceof IExpandableDataView)) {
            IExpandableDataView treeViewer = (IExpandableDataView)dataViewer;
            expandAllAction.setEnabled(treeViewer.hasGroups());
            collapseAllAction.setEnabled(treeViewer.hasGroups());

        } else {

            expandAllAction.setEnabled(false);
            collapseAllAction.setEnabled(false);

        }

        if ((stackLayout.topControl == dataPane) && (entitySetControl != null) && !(dataViewer instanceof IEntityInfoView)) {

            AppOID[] values = selectedIDs;
            if (values == null) {
                values = entitySetControl.getSelectedItems();
            }

            cutAction.setEnabled(values.length != 0);
            copyAction.setEnabled(true);
            pasteAction.setEnabled(true);
            deleteAction.setEnabled((values.length != 0) && (entitySetControl.getEntitySet().getProperties(values[0]).deleteAllowed()));

            final boolean writeAll = !dataViewer.getReadOnly() && (values.length != 0)
            && AppUIManager.getSession().getRoleInfo().updateAllAllowed() && (dataViewer.getEntitySet() != null);

            updateAllAction.setEnabled(writeAll && (values.length > 1));

            selectAllAction.setEnabled(true);

            final boolean canMove = dataViewer.getViewInfo() instanceof ISortableViewInfo;
            moveUpAction.setEnabled(canMove && (entitySetControl.getPreviousID() != null));
            moveDownAction.setEnabled(canMove && (entitySetControl.getNextID() != null));

        } else if (stackLayout.topControl == dataPane &&
                    entitySetControl != null &&
                    isCustomCodeView(dataViewer)) {


            AppOID[] values = selectedIDs;
            if (values == null) {
                values = entitySetControl.getSelectedItems();
            }

            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            pasteAction.setEnabled(false);
            deleteAction.setEnabled((values.length != 0) && (entitySetControl.getEntitySet().getProperties(values[0]).deleteAllowed()));

            selectAllAction.setEnabled(true);
            updateAllAction.setEnabled(false);

            moveUpAction.setEnabled(false);
            moveDownAction.setEnabled(false);

        } else {

            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            pasteAction.setEnabled(false);
            deleteAction.setEnabled(false);
            selectAllAction.setEnabled(false);
            updateAllAction.setEnabled(false);

            moveUpAction.setEnabled(false);
            moveDownAction.setEnabled(false);

        }
        cutAction.setEnabled(false);
    }

    private void updateTitle(IAppViewInfo viewInfo, FilteredView filteredView) {
        AppEntityInfo entityInfo = viewInfo.getEntityInfo();

        StringBuilder builder = new StringBuilder();

        // Change the title bar to match the newly selected view.
        final IEntityInfoView infoView = (dataViewer instanceof IEntityInfoView) ? (IEntityInfoView)dataViewer : null;
        if (infoView != null) {
            setTitleImage(AppUIManager.getImageProvider().getImage(infoView.getImage(), 16));
            builder.append(infoView.getText());
        } else {
            setTitleImage(AppUIManager.getImageProvider().getImage(entityInfo, 16));
            builder.append(entityInfo.getText());
        }
        builder.append(" - ").append(viewInfo.toString()); //$NON-NLS-1$

        if (filteredView != null && filteredView.getFilteredValue() != null) {

            // create the title bar name as the name of the entity & attribute/value
            final AppEntityInfo ei2 = AppObjectModel.getEntityInfo(filteredView.getFilteredValue());
            if (ei2 != null) {
                builder.append(" - ").append(ei2.getText()); //$NON-NLS-1$
            }
        }

        // convert to a string and assign it to the view
        setPartName(builder.toString());
    }

    /*
     * Available commands
     */
    private void copy() {
        entitySetControl.editCopy();
    }

    private void cut() {
    }

    private void paste() {
        entitySetControl.editPaste();
    }

    private void selectAll() {
        entitySetControl.selectAll();
        selectionChanged(null);
    }

    private void collapseAll() {
        ((IExpandableDataView)dataViewer).collapse();
    }

    private void expandAll() {
        ((IExpandableDataView)dataViewer).expand();
    }

    private void updateAll() {
        if (entitySetControl != null) {
            entitySetControl.openMultipleUpdate(2);
        }
    }

    private void delete() {
        ((IAppEntitySetControl)dataPane.getCurrentDataViewer()).removeItems(2);
    }

    private void refresh() {
        dataPane.reload();
    }

    private void moveUp() {
        ((IAppEntitySetControl)dataPane.getCurrentDataViewer()).moveUp();
    }

    private void moveDown() {
        ((IAppEntitySetControl)dataPane.getCurrentDataViewer()).moveDown();
    }

    /*
     * Selector support
     */
    private void fillViewInfos(IAppViewInfo selectedView, FilteredView filteredView) {

        // check if there is a selected view
        // the caller is allowed to pass null, but only if there is a selected control
        if (selectedView == null && entitySetControl == null) {
            return;
        }

        // if we are viewing an icon set control then we need to remove the available views fields
        if (stackLayout.topControl != dataPane) {
            return;
        }

        IAppViewInfo[] views;
        if (isCustomCodeNode(selectedView)) {
            views = AppUIManager.getDataViewManager().getAllCustomCodeViews();
            // set the active view for custom code to the 'all custom code view'
            AppUIManager.getDataViewManager().setActiveView(
            AppOIDPool.getOID(633318814646814L),
            selectedView);
        } else {
            // get the id's of the entity and attribute
            AppEntityInfo ei = selectedView.getEntityInfo();
            if (ei == null) {
                ei = entitySetControl.getEntityInfo();
            }
            // get the associated views list for this entity
            views = AppUIManager.getDataViewManager().getViews(ei);

            // update the active view
            AppUIManager.getDataViewManager().setActiveView(selectedView);
        }

        final boolean showViewCombo = (!(dataViewer instanceof IEntityInfoView) || isCustomCodeNode(selectedView)) && (views.length > 0);
        if (showViewCombo && (views.length > 0)) {
            String[] viewNames = new String[views.length];
            int selectedViewIndex = -1;
            for (int i = 0; i < views.length; ++i) {
                viewNames[i] = views[i].toStringEx();
                if (views[i].equals(selectedView)) {
                    selectedViewIndex = i;
                }
            }
            if (selectedViewIndex == -1 && views.length > 0) {
                selectedViewIndex = 0;
            }

            selectionCtrl.setContents(viewNames, views, true, selectedViewIndex, showViewCombo);
        } else {
            selectionCtrl.setContents(new String[0], new IAppViewInfo[0], true, -1, showViewCombo);
        }

        selectionCtrl.getControl().setData(filteredView);

        // Assign the currently selected viewer for stakeholders.
        selectionCtrl.setData(dataViewer);
    }


    private static boolean isCustomCodeNode(IAppViewInfo node) {
        return (node instanceof AppCustomCodeViewInfo);
    }

    private static boolean isCustomCodeView(IAppDataViewer dv) {
        return dv != null ?
                isCustomCodeNode(dv.getViewInfo()) :
                false;
    }

    private transient Object lastSelection;

    private static final String[] VIEW_IDS =
    new String[]{
        "com.hp.sd.eclipse.views.shortcut", //$NON-NLS-1$
        "com.hp.sd.eclipse.views.navigator", //$NON-NLS-1$
        "com.hp.sd.eclipse.views.adminConsole", //$NON-NLS-1$
        "com.hp.sd.eclipse.views.designer" //$NON-NLS-1$
    };

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class adapter) {
        if (adapter.equals(IAppEntityInfoProvider.class)) {
            if (stackLayout.topControl != dataPane) {
                return null;
            }
            return new IAppEntityInfoProvider() {
                @Override
                public IAppEntity getEntity() {
                    if (entitySetControl != null) {
                        AppOID[] oids = entitySetControl.getSelectedItems();
                        if (oids.length == 1) {
                            return entitySetControl.getEntitySet() != null ? entitySetControl.getEntitySet().open(oids[0]) : null;
                        }
                    }
                    return null;
                }

                @Override
                public AppEntityInfo getEntityInfo() {
                    return entitySetControl != null ? entitySetControl.getEntityInfo() : null;
                }

                @Override
                public IAppEntitySetControl getEntitySetControl() {
                    return entitySetControl;
                }
            };
        }

        if (adapter.equals(IAppEntityProvider.class)) {
            if (stackLayout.topControl != dataPane) {
                return null;
            }
            return new IAppEntityProvider() {
                @Override
                public IAppEntity getEntity() {
                    if (entitySetControl != null) {
                        AppOID[] oids = entitySetControl.getSelectedItems();
                        if (oids.length == 1) {
                            return entitySetControl.getEntitySet() != null ? entitySetControl.getEntitySet().open(oids[0]) : null;
                        }
                    }
                    return null;
                }

                @Override
                public Object getParamParentControl() {
                    return dataViewer;
                }
            };
        }

        return super.getAdapter(adapter);
    }

    /**
     * ViewState.
     */
    private static class ViewState {
        static final String VIEW_INFO_ID_KEY = "viewInfo"; // IMemento key for //$NON-NLS-1$
                                                           // view.

        static final String VIEW_INFO_CLASS_KEY = "viewClass"; // IMemento key //$NON-NLS-1$
                                                               // for view class.

        static final String FILTERED_VIEW_KEY = "filteredView"; // IMemento key //$NON-NLS-1$
                                                                // for filtered view.

        IAppViewInfo viewInfo;

        FilteredView filteredView;

        /**
         * Constructor.
         *
         * <p>
         * If argument memento is null, object is initialized with a null data
         * view and null filtered view .
         * </p>
         *
         * @param memento
         */
        ViewState(IMemento memento) {
            if (memento == null) {
                // View created when there is no previous workbench state.
                return;
            }

            Long lViewID = readStringAsLong(memento, VIEW_INFO_ID_KEY);
            String sViewClass = memento.getString(VIEW_INFO_CLASS_KEY);

            // Prefer to retrieve the view using the stored ID.
            if (lViewID != null) {
                viewInfo = AppUIManager.getDataViewManager().getView(new AppOID(lViewID.longValue()));
                // A view built by default carries the ID of its entity.
                AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(lViewID.longValue());
                if (viewInfo == null && entityInfo != null) {
                    viewInfo = AppUIManager.getDataViewManager().getDefaultView(entityInfo);
                }
            }

            // The view was not found in the repository.
            // If the view belongs to a plugin, it may not be in the repository.
            // If the view is associated with a plugin cartridge the class name
            // will be present.
            if (viewInfo == null && sViewClass != null) {
                try {
                    // Create using the default constructor.
                    viewInfo = (IAppViewInfo)Class.forName(sViewClass).newInstance();
                } catch (Exception e) {
                    // Unable to map to the selected view,
                    // Viewer should remain blank.
                }
            }

            // Read in the appropriate filtered view selection container.
            final String sFilteredView = memento.getString(FILTERED_VIEW_KEY);
            if (sFilteredView != null && sFilteredView.trim().length() != 0) {
                try {
                    filteredView = (FilteredView)AppUtilities.serializedStringToObject(sFilteredView);
                } catch (Throwable t) {
                    // Unable to recreate the selection object.
                }
            }
        }

        void setView(IAppViewInfo viewInfo, FilteredView filteredView) {
            this.viewInfo = viewInfo;
            this.filteredView = filteredView;
        }

        /**
         * Saves the state's interesting states to the memento.
         *
         * @param memento
         */
        void save(IMemento memento) {
            if (viewInfo != null) {
                memento.putString(VIEW_INFO_ID_KEY, Long.toString(viewInfo.getID().longValue()));
                memento.putString(VIEW_INFO_CLASS_KEY, viewInfo.getClass().getName());
            } else {
                memento.putString(VIEW_INFO_ID_KEY, ""); //$NON-NLS-1$
                memento.putString(VIEW_INFO_CLASS_KEY, ""); //$NON-NLS-1$
            }
            if (filteredView != null) {
                try {
                    memento.putString(FILTERED_VIEW_KEY, AppUtilities.objectToSerializedString(filteredView));
                } catch (Throwable t) {
                    // Unable to save selection object.
                }
            } else {
                memento.putString(FILTERED_VIEW_KEY, ""); //$NON-NLS-1$
            }
        }

        private Long readStringAsLong(IMemento memento, String key) {
            try {
                return Long.parseLong(memento.getString(key));
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        fireSelectionChangeEvent();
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
