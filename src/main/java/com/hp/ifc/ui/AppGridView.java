/*
 * Shows the records of an entity set as rows and columns, either in a tree viewer and a table
 * viewer stacked on one composite, or in a single card viewer. The flow starts in setEntitySet. It
 * registers this view as the set's listener and builds the columns from the set's attribute
 * selection once, in preLoadAutoFormat and formatColumn, which also fills the code-value cache.
 * Then buildGridRecordSet and copyValue copy every recordset row into a GridRecordSet list, and
 * refreshData hands that list to the active control. Columns must exist before rows are built,
 * because copyValue reads each column's data type to decide how to convert a field. Change events
 * from the entity set are marshalled to the UI thread and then add, remove, update or rebuild rows
 * in the shared list.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppOrderInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDate;
import com.hp.ifc.types.AppDateTime;
import com.hp.ifc.types.AppGender;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppTime;
import com.hp.ifc.ui.cmd.ReportStyleAction;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IGridControl;
import com.hp.ifc.ui.widgets.card.CardViewer;
import com.hp.ifc.ui.widgets.card.ICardColumn;
import com.hp.ifc.ui.widgets.grid.AbstractColumn;
import com.hp.ifc.ui.widgets.grid.GridTableViewer;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppCodes;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * <p>
 * Base class for a view with columns and rows (like a table).
 * </p>
 **/
public class AppGridView extends AppAbstractView implements IAppEntitySetListener, IAppXMLPrintable, IAppExportable,
        IAppEntitySetControl, IAppTimeZoneListener {

    /**
     * Row separator used when selected rows are turned into clipboard or drag text; it falls back
     * to "\n" when the system property is missing.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");
    /**
     * Called by the mouse double-click handlers of both grid viewers, always with a null event, so
     * any listener passed to addDoubleClick must accept null. The card viewer's own double-click
     * handler opens items directly and does not read this field.
     */
    private IDoubleClickListener dcListener;

    /**
     * When true, load and reload leave out the view info's filter and use only the view's own
     * where clause.
     */
    private boolean bIgnoreFilter = false;
    /**
     * Gates preLoadAutoFormat. setEntitySet clears it after the first column build, so later
     * entity sets reuse the existing columns. refresh, and refreshData with no entity set, set it
     * back to true to force a new column build.
     */
    private boolean bPreAutoFormat = true;
    /**
     * When true, refreshData applies the ordering-column sorting and re-arranges columns after
     * every model update.
     */
    private boolean bPostAutoFormat = true;
    private boolean bPreFormatted = false;
    private boolean bShowContextMenu = true;
    /**
     * Passed on to each data window created by getDataWindow. It also adds flag 65536 to the
     * invocation info when the shell's current form is an AppDataForm.
     */
    private boolean bOnlyTransferChangesWhenSave = false;
    private boolean bOpenOnEnterKey = true;
    private boolean bDeleteOnKeyDelete = true;
    /**
     * Read by external delete logic. trueEntitySetEvent forces it to true for the length of a
     * removal and then restores the caller's value.
     */
    private boolean allowDelete;

    private boolean bEnableDoubleClick = true;
    private boolean bSortOnHeaderClick = true;

    private int defaultGroupMode; // Default group mode when loading a viewinfo

    /**
     * Re-entrancy guard for refresh. A nested call made while a refresh is running skips the
     * rebuild instead of recursing.
     */
    private boolean isRefreshing = false;
    /**
     * Fixed at construction. In card mode gtreeViewer and gtableViewer stay null, which is why
     * every method that touches them checks this flag first.
     */
    private boolean isCardStyle = false;
    /**
     * Attribute whose column formatColumn always hides. It matches against the first OID of a
     * field's attribute path.
     */
    private AppOID suppressAttribute;

    /**
     * The control that currently shows data. In grid mode it starts as the tree viewer and is also
     * the StackLayout's top control. clean() sets it to null.
     */
    protected IGridControl gCtrl;

    /**
     * Both viewers are built in grid mode, and listeners, menus, drag sources and drop targets are
     * attached to each of them, so whichever one is on top behaves the same.
     */
    protected IGridViewer gtreeViewer;
    protected IGridViewer gtableViewer;

    protected IAppEntitySet oEntitySet;
    protected IAppViewInfo info;
    /**
     * Column indexes of ordering attributes, filled by preLoadAutoFormat and sorted ascending by
     * postLoadAutoFormat.
     */
    protected int[] sSortedColumns;
    /**
     * One GridRecordSet per recordset row, in recordset order. It is replaced wholesale by
     * buildGridRecordSet, changed in place by addNew, removeRow and getRow, and passed to gCtrl as
     * its model in refreshData.
     */
    protected List<GridRecordSet> gridRecordset; // raw from entityset
	/**
	 * Code entries keyed by their OID. formatColumn fills the map for every code-valued column,
	 * and copyValue looks entries up when converting field values. It is shared by all columns and
	 * emptied whenever the columns are rebuilt.
	 */
	private Map<AppOID, GridRecordSet.CodeValue> codeValueList = new HashMap<AppOID, GridRecordSet.CodeValue>();
    /**
     * Static, so every grid view shares one print style sheet name; calling setCurrentStyleSheet
     * on one view changes it for all of them.
     */
    private static String currentStyleSheet = "table";

    /**
     * Divisor from a stored field width to a column width, for example 280 / 14 = 20. Integer
     * division drops any remainder, so 290 also gives 20.
     */
    public static final int colWidthMappingFactor = 14;

    /**
     * When false, GridViewColumn.getColumnIndex looks up the recordset index again on every call
     * instead of reusing the first lookup.
     */
    private boolean cacheColumnIndex = true;

    /**
     * Multi-select grid (tree/table) view with default settings.
     */
    public AppGridView(Composite parent) {
        this(parent, true);
    }

    public AppGridView(Composite parent, boolean multiselect) {
        this(parent, multiselect, false);
    }

    /**
     * The viewers must be created before the calls to addKeyListener, createContextMenu,
     * setMultiSelect and addDragSource further down, because the overridden methods route straight
     * to gCtrl or to the two viewers. colResizeListener and colSelectionListener are field
     * initializers, so they already exist when this body registers them.
     */
    public AppGridView(Composite parent, boolean multiselect, boolean isCardStyle) {
        super(parent, SWT.NONE);

        this.isCardStyle = isCardStyle;

        if (isCardStyle) {
            gCtrl = new CardViewer(this, multiselect);

            gCtrl.getControl().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (bEnableDoubleClick) {
                        Shell shell = getShell();
                        try {
                            AppCursor.openWaitCursor(shell);
                            // Selection style 2, which getItems resolves to all selected IDs in
                            // multi-select mode and otherwise to the single selected ID.
                            openItems(2);
                        } finally {
                            // Closed in finally so the wait cursor is restored even if opening the
                            // items throws.
                            AppCursor.closeWaitCursor(shell);
                        }
                    }
                }
            });

        } else {

            // Default double-click action in grid mode, gated by bEnableDoubleClick like the card
            // handler. addDoubleClick can replace it.
            dcListener = new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent event) {
                    if (bEnableDoubleClick) {
                        Shell shell = getShell();
                        try {
                            AppCursor.openWaitCursor(shell);
                            // Open items
                            openItems(2);
                        } finally {
                            AppCursor.closeWaitCursor(shell);
                        }
                    }
                }
            };

            // Stack layout on this control
            // stack two controls: tree and table
            this.setLayout(new StackLayout());

            // Each viewer's mouse double-click handler forwards to dcListener only when something
            // is selected, so double-clicking empty space does nothing.
            gtreeViewer = new GridTreeViewer(this, multiselect);
            gtreeViewer.getControl().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (dcListener != null && gCtrl.getSelected().length != 0) {
                        dcListener.doubleClick(null);
                    }
                }
            });
            gtableViewer = new GridTableViewer(this, multiselect);
            gtableViewer.getControl().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (dcListener != null && gCtrl.getSelected().length != 0) {
                        dcListener.doubleClick(null);
                    }
                }
            });

            // The tree viewer starts as the active control and the visible top of the StackLayout.
            gCtrl = gtreeViewer;

            // register listener for column resizing to set column's width
            gtreeViewer.addColResizeListener(colResizeListener);
            // Both viewers share the same two listeners, which forward to the overridable hooks
            // onColResize and columnHeaderSelection.
            gtreeViewer.addColSelectionListener(colSelectionListener);

            gtableViewer.addColResizeListener(colResizeListener);
            gtableViewer.addColSelectionListener(colSelectionListener);

            ((StackLayout) this.getLayout()).topControl = gCtrl.getControl();
            // Re-lays out the composite so the StackLayout shows the new top control.
            layout();
        }

        // Goes through the overridden addKeyListener, so the handler lands on the inner viewer
        // controls rather than on this composite. Enter opens the selection and Delete removes it,
        // each only while its flag is on and under a wait cursor.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent event) {
                if (event.character == SWT.CR && bOpenOnEnterKey) {
                    Shell shell = getShell();
                    try {
                        AppCursor.openWaitCursor(shell);
                        openItems(2);
                    } finally {
                        AppCursor.closeWaitCursor(shell);
                    }

                } else if (event.character == SWT.DEL && bDeleteOnKeyDelete) {
                    Shell shell = getShell();
                    try {
                        AppCursor.openWaitCursor(shell);
                        removeItems(2);
                    } finally {
                        AppCursor.closeWaitCursor(shell);
                    }
                }
            }
        });

        // context menu
        MenuManager mm = createContextMenu();
        // createContextMenu can be overridden to return null, in which case no menu is attached.
        // In grid mode the menu is attached to both viewers.
        if (mm != null) {
            if(this.isCardStyle)
                gCtrl.getControl().setMenu(mm.createContextMenu(this));
            else {
                gtableViewer.getControl().setMenu(mm.createContextMenu(this));
                gtreeViewer.getControl().setMenu(mm.createContextMenu(this));
            }
        }

        // Must run after the viewers exist, because the override pushes the mode into them.
        setMultiSelect(multiselect);

        // Removes the listener when the primary widget is disposed.
        addDisposeListener(new DisposeListener() {
            // Detaches from the entity set on dispose, so the set stops sending events to a
            // disposed widget.
            public void widgetDisposed(DisposeEvent e) {
                if (oEntitySet != null) {
                    oEntitySet.removeEntitySetListener(AppGridView.this);
                }
            }
        });

        // Drag sources are registered per control, so each grid viewer needs its own.
        if(!isCardStyle) {
            addDragSource(gtableViewer.getControl());
            addDragSource(gtreeViewer.getControl());
        }
        else {
            addDragSource(gCtrl.getControl());
        }
    }

    public boolean getCacheColumnIndex() {
        return cacheColumnIndex;
    }

    public void setCacheColumnIndex(boolean cacheColumnIndex) {
        this.cacheColumnIndex = cacheColumnIndex;
    }

    /**
     * When a drop asks for data, the drag listener builds an AppDataObject from the selected IDs
     * (style 2). It also attaches tab-separated text with a header line, so both object-aware
     * targets and text consumers can use the drag. If getItems returns null, no data is set.
     */
    private void addDragSource(Control control) {
        DragSource gtableDragSource = new DragSource(control, DND.DROP_MOVE | DND.DROP_COPY);
        gtableDragSource.setTransfer(new Transfer[] { AppDataObjectTransfer.getInstance() });
        gtableDragSource.addDragListener(new DragSourceAdapter() {
            public void dragSetData(DragSourceEvent e) {
                AppOID[] sel = getItems(2);
                if (sel != null) {
                    AppDataObject data = new AppDataObject(getEntitySet(), sel);
                    data.setData(getClipString(true, "\t", LINE_SEPARATOR));
                    e.data = data;
                }
            }
        });
    }

    /**
     * Returns whichever control is active at the time of the call.
     */
    public Control getDropTargetControl() {
        return gCtrl.getControl();
    }

    /**
     * Accepts move and copy drops carrying AppDataObjectTransfer data, which is the same transfer
     * type the drag sources offer.
     */
    private void addDropListener(Control control, DropTargetListener listener) {
        DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[] { AppDataObjectTransfer.getInstance() });
        target.addDropListener(listener);
    }

    /**
     * In grid mode the listener is added to both viewers, so drops work whichever viewer is on
     * top.
     */
    public void addDropListener(DropTargetListener listener) {
        if(!isCardStyle) {
            addDropListener(gtableViewer.getControl(), listener);
            addDropListener(gtreeViewer.getControl(), listener);
        }
        else {
            addDropListener(gCtrl.getControl(), listener);
        }
    }

    /**
     * Routes key listeners to the inner controls. This also covers the Enter/Delete handler the
     * constructor adds.
     */
    @Override
    public void addKeyListener(KeyListener keyListener) {
        if(!this.isCardStyle) {
            gtableViewer.getControl().addKeyListener(keyListener);
            gtreeViewer.getControl().addKeyListener(keyListener);
        }
        else {
            gCtrl.getControl().addKeyListener(keyListener);
        }
    }

    @Override
    public void removeKeyListener(KeyListener keyListener) {
        // Card mode checks gCtrl for null because clean() clears it, while the viewer fields stay
        // set.
        if(!this.isCardStyle) {
            gtableViewer.getControl().removeKeyListener(keyListener);
            gtreeViewer.getControl().removeKeyListener(keyListener);
        }
        else {
            if(gCtrl != null)
                gCtrl.getControl().removeKeyListener(keyListener);
        }
    }

    /**
     * Empty hook called for column resize events from either viewer; subclasses override it.
     */
    protected void onColResize(Event e) {
    }

    /**
     * Empty hook called when a column header is selected in either viewer.
     */
    protected void columnHeaderSelection(Event e) {
    }

    /**
     * Stores the mode in the superclass, then applies it to every existing viewer so the stacked
     * viewers stay consistent.
     */
    public void setMultiSelect(boolean multiSelect) {
        super.setMultiSelect(multiSelect);
        if(!this.isCardStyle) {
            gtableViewer.setMultiSelect(multiSelect);
            gtreeViewer.setMultiSelect(multiSelect);
        }
        else {
            gCtrl.setMultiSelect(multiSelect);
        }
    }

    /**
     * Redraw stays off for the whole swap and is turned back on in finally, even when loading
     * fails. Columns are built before the rows because buildGridRecordSet sizes each record from
     * the current user columns.
     */
    public final void setEntitySet(IAppEntitySet newEnt) {
        try {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(false);
            }
            AppCursor.openWaitCursor(this);
            // Remove listener from old entity set
            if (oEntitySet != null) {
                // Unregisters from the old set first, so its later events cannot touch rows built
                // from the new set.
                oEntitySet.removeEntitySetListener(this);
            }

            oEntitySet = newEnt;

            if (oEntitySet != null) {

                // Add listener to new entity set
                oEntitySet.addEntitySetListener(this);

                // Builds columns only the first time. Later calls keep the existing columns unless
                // setPreAutoFormat(true) is called first, as refresh does.
                if (bPreAutoFormat) {
                    preLoadAutoFormat();
                    bPreAutoFormat = false;
                }

                // Copies every recordset row into a new list. refreshData then shows it and keeps
                // the prior selection when that ID is still present.
                gridRecordset = buildGridRecordSet(oEntitySet.getRecordset());
                refreshData();
                // and go to first row
                moveFirst();
            }
        } finally {
            AppCursor.closeWaitCursor(this);
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(true);
            }
        }
    }

    // should be called just at initialization
    protected void preLoadAutoFormat() {
        // Drops the old model, columns and code cache, then creates one column per attribute path
        // in the entity set's selection, in selection order, so column i matches recordset field
        // i. An exception stops the loop and is only logged, which can leave fewer columns than
        // fields.
        if (bPreAutoFormat) {
            try {
                if (gCtrl != null) {
                    gCtrl.getControl().setRedraw(false);
                }
                clearPreLoadAutoFormat();

                AppAttributeSelection as = oEntitySet.getAttributeSelection();
                String s[] = AppUIManager.getSession().getDictionary().translateAttributeSelection(as);
                AppOID oidSet[][] = as.getAttribsSet();
                AppIntList il = new AppIntList(s.length, 5);
                for (int i = 0; i < s.length; i++) {
                    AppFieldInfo fi = new AppFieldInfo(oidSet[i]);
                    // Uses the attribute at the head of the path to decide whether the column is
                    // an ordering column.
                    AppAttributeInfo ai = AppObjectModel.getAttributeInfo(oidSet[i][0]);
                    if (ai.isOrderingAttribute()) {
                        il.add(i);
                    }
                    // Hides a path whose head has system type 372965377L and whose last OID is the
                    // ordering attribute of the head's target entity.
                    if (ai.getSystemType() == 372965377L
                            && Utils.equals(ai.getEntityToInfo().getOrderingAttributeID(),
                                    oidSet[i][oidSet[i].length - 1])) {
                        fi.setVisible(false);
                    }
                    // Passes s[i], the dictionary caption for the path, so the column header
                    // follows the translated attribute selection.
                    IColumn column = formatColumn(s[i], oEntitySet.getEntityInfo(), fi, as);
                    gCtrl.addColumns(column);
                }
                // Indexes follow column order; they are used by postLoadAutoFormat after data is
                // loaded.
                sSortedColumns = il.toIntArray();
            } catch (Exception ex) {
                AppLog.log(ex);
            } finally {
                if (gCtrl != null) {
                    gCtrl.getControl().setRedraw(true);
                }
            }
        }
    }

    // should be called after load data into model
    protected void postLoadAutoFormat() {
        // Sorts every ordering column ascending, then re-arranges the columns.
        if (sSortedColumns != null) {
            for (int i = 0; i < sSortedColumns.length; i++) {
                ((IGridViewer) gCtrl).setColumnSorting(sSortedColumns[i], IColumn.Order.ASC);
            }
        }
        // Arrange runs inside the same setInColumnResize(false)/(true) bracket that formatColumn
        // uses around setWidth.
        getGridViewer().setInColumnResize(false);
        getGridViewer().arrange();
        getGridViewer().setInColumnResize(true);
    }

    /**
     * Builds the shared context menu: create, open, style submenu, preview, print, multi-update
     * and delete. Enablement is not fixed here; it is recomputed from the current selection each
     * time the menu opens.
     */
    protected MenuManager createContextMenu() {
        // ContextMenu
        MenuManager mm_context = new MenuManager();

        // create Actions
        final IAction actCreate = DataViewerActionFactory.createNewAction(this);
        // Final locals, so the menu listener below can relabel and enable these actions.
        mm_context.add(actCreate);

        mm_context.add(new Separator());

        final IAction actOpen = DataViewerActionFactory.createOpenAction(this);
        mm_context.add(actOpen);

        mm_context.add(new Separator());

        // Create print actions
        IAction actPrint = DataViewerActionFactory.createPrintAction(this);
        IAction actPreview = DataViewerActionFactory.createPrintPreviewAction(this);

        ReportStyleAction actStyle = new ReportStyleAction(this);
        MenuManager mmStyle = new MenuManager(actStyle.getText());
        actStyle.attach(mmStyle);
        // The style submenu is filled by ReportStyleAction.attach, not by adding the action
        // itself.
        mm_context.add(mmStyle);

        mm_context.add(actPreview);
        mm_context.add(actPrint);

        mm_context.add(new Separator());

        final IAction actMultiUpdate = DataViewerActionFactory.createMultiUpdateAction(this);
        mm_context.add(actMultiUpdate);

        mm_context.add(new Separator());

        final IAction actDel = DataViewerActionFactory.createDeleteAction(this);
        mm_context.add(actDel);

        // Update the actions each time the menu is shown
        mm_context.addMenuListener(new IMenuListener() {
            // Recomputes labels and enablement on every opening, because selection, read-only
            // state and permissions can change between openings.
            public void menuAboutToShow(IMenuManager manager) {
                boolean bMulti = getSelectionCount() > 1;
                boolean bEnabledOpen = false;
                boolean bEnabledDel = false;
                boolean bEnabledEditAll = false;
                boolean bMultiselect = getMultiSelect();
                boolean bEnabledCreate;
                AppOID id = getSelectedID();

                if (getEntityInfo() != null) {
                    AppEntityInfo entInfo = getEntityInfo(getSelectedID());
                    AppEntityHome entHom = AppUIManager.getSession().getEntityHome(getEntityInfo().getID());
                    // Create is allowed when the view is not read-only, the entity home allows
                    // inserts, and either no row is selected or the selected row's entity is not
                    // abstract.
                    bEnabledCreate = (!getReadOnly())
                            && (entInfo == null || (entInfo != null && !entInfo.isAbstract())) && //
                            (entHom.insertAllowed());

                    // IEntityInfoView views add their own insert check and supply their own label
                    // and image. They also disable multi-update by treating the view as
                    // single-select.
                    if (AppGridView.this instanceof IEntityInfoView) {
                        final IEntityInfoView vw = (IEntityInfoView) AppGridView.this;
                        // ViewInfo group only - bMultiselect=false;
                        bEnabledCreate = bEnabledCreate && vw.insertAllowed();
                        bMultiselect = false;
                        actCreate.setText(AppUIManager.getLabelText(2246L) + " " + vw.getText());
                        actCreate.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(//
                                vw.getImage(), 16));
                    } else if (entInfo != null) {
                        actCreate.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(entInfo, 16));
                        actCreate.setText(AppUIManager.getLabelText(2246L) + " " + entInfo.getText());
                    } else {
                        actCreate.setImageDescriptor(AppUIManager.getImageProvider().getImageDescriptor(
                                getEntityInfo(), 16));
                        actCreate.setText(AppUIManager.getLabelText(2246L) + " "
                                + getEntityInfo().getText());
                    }
                    // Open needs a selection and view permission on the home. Delete and
                    // multi-update check the properties of the first selected ID only.
                    bEnabledOpen = (id != null && entHom.viewAllowed());
                    bEnabledDel = !getReadOnly() && getEntitySet() != null && id != null
                            && getEntitySet().getProperties(id).deleteAllowed();
                    bEnabledEditAll = !getReadOnly() && getEntitySet() != null && id != null
                            && getEntitySet().getProperties(id).modifyAllowed();
                } else {
                    // With no entity info, create stays off. Open, delete and multi-update also
                    // stay off because their flags keep their false defaults.
                    bEnabledCreate = false;
                }
                // The open action's label switches between its multi-item and single-item texts
                // depending on how many rows are selected.
                actOpen.setText(bMulti ? AppUIManager.getLabelText(1000766L)
                        : AppUIManager.getLabelText(1000076L));
                actCreate.setEnabled(bEnabledCreate);
                actDel.setEnabled(bEnabledDel);
                actOpen.setEnabled(bEnabledOpen);
                // Multi-update needs multi-select, more than one selected row, modify rights on
                // the first one, and the role's update-all right.
                actMultiUpdate.setEnabled(bMultiselect && bMulti && bEnabledEditAll
                        && AppUIManager.getSession().getRoleInfo().updateAllAllowed());
            }
        });
        return mm_context;
    }

    /**
     * Builds one column. Later setType calls override earlier ones: the date classes first, then
     * primitive type 0 sets Double, a visible primitive type 1 sets Date, and an ordered code sets
     * Integer.TYPE. Errors are logged and shown, and the method returns whatever column was built
     * so far, which is null if the failure came before the column was created.
     */
    protected IColumn formatColumn(String caption, AppEntityInfo ei, AppFieldInfo fi, AppAttributeSelection as) {
        GridViewColumn ui_column = null;

        try {
            AppAttributeInfo tai = fi.getAttributeInfo();

            boolean orderedCodeText = AppCodes.isOrderedCodeText(fi);

            // For ordered code text fields, the system type and code entity come from the
            // alternative attribute info; the rest of the column still uses tai.
            AppAttributeInfo tAiOrderedCodeText = (orderedCodeText) ? fi.getAttributeInfoOrderedCodeText() : tai;
            long tsystemType = (orderedCodeText) ? tAiOrderedCodeText.getSystemType() : tai.getSystemType();

            Class tcls = tai.getTypeClass();
            int tmlen = fi.getDisplayFormat(AppUIManager.getSession());
            String tcap = AppUtilities.toCaptionWithoutAmpersand(caption == null ? tai.getText() : caption);

            ui_column = new GridViewColumn(tcap);

            // Card mode discards the first column object and uses a CardViewColumn with the same
            // caption.
            if (isCardStyle) {
                ui_column = new CardViewColumn(tcap);
            }

            if (tcls.equals(AppTime.class)) {
                ui_column.setType(Date.class);
            } else if (tcls.equals(AppDate.class)) {
                ui_column.setType(Date.class);
            } else if (tcls.equals(AppDateTime.class)) {
                ui_column.setType(Date.class);
            }

            if (tai.getPrimitiveType() == 0) {
                ui_column.setType(Double.class);
            } else if (tai.getPrimitiveType() == 2) {
                // Primitive type 2 columns count as icon columns only when the attribute name is
                // "icon", compared case-insensitively. copyValue then loads an icon from the
                // string value.
                ui_column.setIconColumn(tai.getName().equalsIgnoreCase("icon"));
            }

            // Disable sorting if assigned
            ui_column.setSortable(getSortOnHeaderClick());

            // Suppression needs a non-empty attribute path whose first OID equals
            // suppressAttribute.
            boolean bSuppressAttribute = getSuppressAttribute() != null && fi.getAttribute() != null
                    && fi.getAttribute().length > 0 && getSuppressAttribute().equals(fi.getAttribute()[0]);

            // A column is visible only if it is not suppressed, the field is visible for the
            // session's role and this entity, and the attribute itself is visible.
            boolean bVisible = bSuppressAttribute ? false : fi.getVisible(AppUIManager.getSession()
                    .getRoleInfo(), ei)
                    && tai.getVisible();

            // The SHOWIDINGRID directive can force hidden columns to show, but width, description
            // and time-zone handling are still applied only to truly visible columns.
            ui_column.setVisible(bVisible || AppCompilerDirectives.SHOWIDINGRID);
            if (bVisible) {
				// A stored width is scaled by colWidthMappingFactor (for example 420 becomes 30);
				// without one the column auto-fits.
				if (fi.getWidth() > 0) {
					// is an integer type doesn't need to round
					getGridViewer().setInColumnResize(false);
					ui_column.setWidth(fi.getWidth() / colWidthMappingFactor);
					getGridViewer().setInColumnResize(true);
				} else {
					ui_column.setAutoFit(true);
				}
                // formatColumn column
                ui_column.setDescription(AppUIManager.getLabelText(//
                        1000049L) + ": " + tcap);

                if (tai.getPrimitiveType() == 1) {
                    // Registers for time-zone changes so timeZoneChanged can reload the data.
                    // clean() removes the registration.
                    AppTimeZone.addListener(this);
                    ui_column.setType(Date.class);
                }
            }

            ui_column.setAlignment(IColumn.Alignment.valueOf(SWTUtils.toSWTAlignment(//
                    fi.getAlignment())));

            // Display format 3001 hides the column even when it counts as visible, and 1004 makes
            // it a checkbox column.
            if (tmlen == 3001) {
                ui_column.setVisible(false);
            } else if (tmlen == 1004) {
                ui_column.setCheckable(true);
            }

            ui_column.setColumnDataType(new GridRecordSet.ColumnDataType(ei, fi, as));

            // For code-valued columns, reads every row of the code entity with an empty where
            // clause and caches the entries. Fields are read by position in putValue order: key,
            // text, icon, and ordering only for ordered codes.
            if (tsystemType == 372965377L) {
                // codevalues
                AppAttributeInfo ai = orderedCodeText ? tAiOrderedCodeText : tai;
                AppEntityInfo eo = ai.getEntityToInfo();
                if (eo.isCode()) {
                    AppAttributeSelection codeas = new AppAttributeSelection();
                    codeas.putValue(eo.getPrimaryKeyID());
                    codeas.putValue(eo.getDefaultShowAttributeID());
                    codeas.putValue(eo.getIconAttributeID());
                    if (AppCodes.isOrderedCode(tai)) {
                        codeas.putValue(eo.getOrderingAttributeID());
                        ui_column.setType(Integer.TYPE);
                    }
                    AppRecordset codeRS = AppUIManager.getSession().getEntityHome(eo.getID()).load(codeas, //
                            new AppWhere());
                    AppField af[] = codeRS.getFields();
                    AppField fOid = af[0], fCodeText = af[1], fIcon = af[2], fSorting = (AppCodes.isOrderedCode(tai)) ? af[3]
                            : null;
                    // Icons are loaded only when the preference to show pictures is on; otherwise
                    // entries carry a null image.
                    boolean b = ViewUtils.getShowPicturesInViews();
                    if (codeRS.getRecordCount() > 0) {
                        codeRS.moveFirst();
                        while (!codeRS.getEOF()) {
                            // Rows with null or empty text are not cached, so copyValue shows an
                            // empty CodeValue for those IDs.
                            if (fCodeText.getString() != null && fCodeText.getString().length() > 0) {
                                Image img = null;
                                if (b) {
                                    img = AppUIManager.getImageProvider().getIcon(//
                                            fIcon.getString());
                                }
                                GridRecordSet.CodeValue cv = new GridRecordSet.CodeValue(new AppOID(fOid.getLong()),
                                        fCodeText.getString(),
                                        img);
                                if (fSorting != null) {
                                    cv.ordering = fSorting.getInt();
                                }
                                // Keyed by code OID in the one map shared by all columns. A
                                // repeated ID replaces the earlier entry.
                                codeValueList.put(cv.id, cv);
                            }
                            codeRS.moveNext();
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            AppLog.log(e);
            AppMessageBox.showError(e);
        }
        return ui_column;
    }

    /**
     * Replaces the current double-click action instead of adding to it.
     */
    public void addDoubleClick(IDoubleClickListener listener) {
        dcListener = listener;
    }

    /**
     * IEntityInfoView views skip clipboard copy; paste below is skipped the same way.
     */
    public void editCopy() {
        // Copy out current row data
        if(!(this instanceof IEntityInfoView)) {
            ViewUtils.editCopy(this);
        }
    }

    public void editPaste() {
        if(!(this instanceof IEntityInfoView)) {
            ViewUtils.editPaste(this);
        }
    }

    /**
     * row indexes gridRecordset (recordset order) while column indexes the control's columns.
     * Hidden or missing columns give an empty string.
     */
    public String getFieldValueAsString(int row, int column) {
        GridRecordSet gsr = this.getRecordSet().get(row);
        IColumn col = this.gCtrl.getColumnAt(column);

        if (col != null && col.isVisible()) {
            return col.getLabel(gsr);
        }
        return "";
    }

    /**
     * Adds the text form before the object form, so the text comes first among the added data.
     */
    public DataObject getSelectedDataObject() {
        DataObject data = null;
        AppOID[] sel = getItems(2);
        if (sel != null) {
            data = new DataObject();
            data.addData(getClipString(true, "\t", LINE_SEPARATOR));
            data.addData(new AppDataObject(getEntitySet(), sel));
        }
        return data;
    }

    /**
     * Every visible header is followed by the delimiter, so the header line ends with one. For
     * example, columns "Name" and "City" give "Name\tCity\t" plus the line break. Each selected
     * row, as formatted by the control, then follows on its own line.
     */
    private String getClipString(boolean includeLabels, String delimiter, String linebreak) {
        StringBuilder sb = new StringBuilder();
        int size = gCtrl.getColumnCount();

        if (includeLabels) {
            for (int i = 0; i < size; i++) {
                IColumn column = this.gCtrl.getColumnAt(i);
                if (column.isVisible()) {
                    sb.append(column.getColumnHeaderText()).append(delimiter);
                }
            }
            sb.append(linebreak);
        }
        String[] values = this.gCtrl.getSelectedAsString(delimiter);
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]).append(linebreak);
        }
        return sb.toString();
    }

    /**
     * Also empties the code-value cache, so formatColumn reloads it.
     */
    protected void clearPreLoadAutoFormat() {
        if (gCtrl != null) {
            gCtrl.clearModel();
            gCtrl.clearColumns();
        }

        if (codeValueList != null) {
            codeValueList.clear();
        }
    }

    protected void alignColumn(TreeColumn column, int align) {
        if (column != null) {
            column.setAlignment(align);
        }
    }

    public void clearAll() {
    }

    public IAppViewInfo getViewInfo() {
        return info;
    }

    /**
     * Needs a view info, whose entity must have a home; otherwise only the status and filter steps
     * below run. The view's own where clause is merged first, then the filter unless ignored. The
     * result replaces the entity set through setEntitySet.
     */
    public void load() {
        try {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(false);
            }
            IAppViewInfo viewInfo = getViewInfo();
            AppEntityHome entityHome = AppUIManager.getSession().getEntityHome(viewInfo.getEntityInfo().getID());
            if (entityHome != null) {
                AppAttributeSelection as = viewInfo.toAttributeSelection();
                AppWhere where = new AppWhere();
                if (getWhere() != null) {
                    where.merge(getWhere());
                }
                if(viewInfo.getFilterInfo() != null && !getIgnoreFilter())
                    where.merge(viewInfo.getFilterInfo().getWhere(AppUIManager.getSession()));
                setEntitySet(entityHome.find(as, where));
            }
            updateStatus();
            if (viewInfo.getFilterInfo() == null) {
                // Leaves an empty filter on the view info, so later reload and refresh calls find
                // one to use.
                viewInfo.setFilterInfo(new AppFilterInfo(getEntityInfo().getID()));
            }
        } finally {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(true);
            }
        }
    }

    /**
     * Unlike load, keeps the current entity set and asks it to refresh with the view's selection
     * and merged where. The resulting set events then update the rows.
     */
    public void reload() {
        try {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(false);
            }
            AppCursor.openWaitCursor(this);
            if (info != null) {
                AppWhere where = new AppWhere();
                if(info.getFilterInfo() != null && !getIgnoreFilter())
                    where.merge(info.getFilterInfo().getWhere(AppUIManager.getSession()));
                if(getWhere() != null)
                    where.merge(getWhere());
                getEntitySet().refresh(info.toAttributeSelection(), where);
            }
        } finally {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(true);
            }
            AppCursor.closeWaitCursor(this);
        }
    }

    public void setViewInfo(IAppViewInfo info) {
    }

    /**
     * With no selection, returns the set's declared entity. For a multi-selection in an abstract
     * set, the rows' concrete entities are compared: if any two differ, the abstract entity is
     * returned; otherwise, the concrete entity of the first selected row.
     */
    public AppEntityInfo getEntityInfo() {
        if (oEntitySet != null) {
            if (getSelectedID() != null) {
                AppOID[] ids = getItems(2);
                // Walks the selected IDs and returns early at the first change of concrete entity,
                // for example IDs with entities 7, 7, 9 return the set's entity when it reaches 9.
                if (ids != null && ids.length > 1 && oEntitySet.getEntityInfo().isAbstract()) {
                    long lastID = 0L;
                    for (int i = 0; i < ids.length; i++) {
                        // Inconsistent entityinfo's
                        if (lastID != 0L && oEntitySet.getEntity(ids[i]).longValue() != lastID)
                            return oEntitySet.getEntityInfo();
                        lastID = oEntitySet.getEntity(ids[i]).longValue();
                    }
                }
                return AppObjectModel.getEntityInfo(oEntitySet.getEntity(getSelectedID()));
            } else {
                // Return abstract entity, since none selected
                return oEntitySet.getEntityInfo();
            }
        } else {
            if (getViewInfo() != null) {
                return getViewInfo().getEntityInfo();
            }
        }
        return null;
    }

    /**
     * A null id asks the set for its entity with no argument; a missing set gives null.
     */
    public AppEntityInfo getEntityInfo(AppOID id) {
        return ((oEntitySet != null) ? (id != null) ? AppObjectModel.getEntityInfo(oEntitySet.getEntity(id))
                : AppObjectModel.getEntityInfo(oEntitySet.getEntity()) : null);
    }

    public void setRowColorOdd(Color color) {
    }

    public void setRowColorEven(Color color) {
    }

    public final IAppEntitySet getEntitySet() {
        return oEntitySet;
    }

    /**
     * Counts array slots, including null slots for selected elements that aren't GridRecordSet.
     */
    public final int getSelectionCount() {
        return getSelectedItems().length;
    }

    public final void setPreAutoFormat(boolean b) {
        bPreAutoFormat = b;
    }

    public boolean getPreAutoFormat() {
        return bPreAutoFormat;
    }

    public boolean getPostAutoFormat() {
        return this.bPostAutoFormat;
    }

    public void getGroups() {
    }

    public void setDefaultGroupMode(int mode) {
        defaultGroupMode = mode;
    }

    public final void setDeleteOnKeyDelete(boolean b) {
        bDeleteOnKeyDelete = b;
    }

    public final boolean getDeleteOnKeyDelete() {
        return bDeleteOnKeyDelete;
    }

    public int getDefaultGroupMode() {
        return defaultGroupMode;
    }

    public void copyItem() {
        ViewUtils.copyItem(this);
    }

    /**
     * Reads display row 0 of the control, which can differ from the first element of gridRecordset
     * once the control sorts.
     */
    public AppOID getFirstID() {
        Object obj = this.gCtrl.getElementAtRow(0);
        if (obj instanceof GridRecordSet) {
            return ((GridRecordSet) obj).oid;
        }
        return null;
    }

    public AppOID getLastID() {
        Object obj = this.gCtrl.getElementAtRow(gCtrl.getRowCount() - 1);
        if (obj instanceof GridRecordSet) {
            return ((GridRecordSet) obj).oid;
        }
        return null;
    }

    /**
     * Works only with exactly one selected row. It returns the next display row's ID only if that
     * row has the same concrete entity as the current one, so stepping stops at a row of another
     * entity type.
     */
    public AppOID getNextID() {
        int[] selection = this.gCtrl.getSelectedIndex();
        if (selection.length == 1) {
            int index = selection[0];
            // Check if entityid's of both current field and new fields is
            // identical
            IAppEntitySet es = getEntitySet();
            AppOID idCurrent = es.getEntity(getSelectedID());
            AppOID idNext = null;

            Object obj = this.gCtrl.getElementAtRow(index + 1);
            if (obj instanceof GridRecordSet) {
                idNext = ((GridRecordSet) obj).oid;

                if (Utils.equals(idCurrent, es.getEntity(idNext))) {
                    return idNext;
                }
            }
        }
        return null;
    }

    /**
     * Mirror of getNextID for the row above, with the same single-selection and same-entity
     * checks.
     */
    public AppOID getPreviousID() {
        int[] selection = this.gCtrl.getSelectedIndex();
        if (selection.length == 1) {
            int index = selection[0];
            // Check if entityid's of both current field and new fields is
            // identical
            IAppEntitySet es = getEntitySet();

            AppOID idCurrent = es.getEntity(getSelectedID());
            AppOID idPrevious = null;
            Object obj = this.gCtrl.getElementAtRow(index - 1);
            if (obj instanceof GridRecordSet) {
                idPrevious = ((GridRecordSet) obj).oid;
                if (Utils.equals(idCurrent, es.getEntity(idPrevious))) {
                    return idPrevious;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first selected ID, or null when nothing is selected.
     */
    public AppOID getSelectedID() {
        AppOID[] oids = getSelectedItems();
        if (oids.length > 0)
            return oids[0];
        return null;
    }

    /**
     * Elements that aren't GridRecordSet leave null slots, so callers may see nulls in the
     * returned array.
     */
    public AppOID[] getSelectedItems() {
        Object[] objs = gCtrl.getSelected();

        AppOID[] os = new AppOID[objs.length];
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof GridRecordSet)
                os[i] = ((GridRecordSet) objs[i]).oid;
        }
        return os;
    }

    public List<GridRecordSet> getRecordSet() {
        return this.gridRecordset;
    }

    public IGridViewer getGridViewer() {
        return (IGridViewer) this.gCtrl;
    }

    public void moveFirst() {
        moveToID(getFirstID());
    }

    public void moveLast() {
        moveToID(getLastID());
    }

    public void moveNext() {
        moveToID(getNextID());
    }

    public void movePrevious() {
        moveToID(getPreviousID());
    }

    /**
     * Searches the first column that has a sort order, or column 0 when none is sorted.
     */
    public void moveTo(String pSelValue) {
        // default moveTo use first sorted column
        int iColumnIdx = 0;
        int columnCount = gCtrl.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (((IGridViewer) gCtrl).getColumnSorting(i) != IColumn.Order.NONE) {
                iColumnIdx = i;
                break;
            }
        }
        moveTo(iColumnIdx, pSelValue);
    }

    /**
     * Case-insensitive prefix match over gridRecordset in recordset order; the first hit is
     * selected. For example, "sm" selects the first row whose value starts with "SM". Null values
     * compare as the text "null".
     */
    public void moveTo(int columnIndex, String pSelValue) {
        if (pSelValue != null && gridRecordset != null) {
            pSelValue = pSelValue.toUpperCase();
            for (GridRecordSet record : gridRecordset) {
                String value = String.valueOf(record.getValue(columnIndex)).toUpperCase();
                if (value.startsWith(pSelValue)) {
                    gCtrl.setSelected(record);
                    break;
                }
            }
        }
    }

    /**
     * Incremental search on the first sort key of the view info. Empty input, a missing view info
     * or no sort keys do nothing. With no selection it scans all rows; otherwise it chooses a
     * direction from how the input compares with the selected row's value.
     */
    public void moveToString(String pSelValueString) {

        if (pSelValueString == null || pSelValueString.equals("")) {
            return;
        }
        if (getViewInfo() == null) {
            return;
        }

        AppOrderInfo[] oi = getViewInfo().getSortKeys();
        if (oi == null || oi.length == 0)
            return;

        AppFieldInfo fi = getViewInfo().getSortKeys()[0].getFieldInfo();
        AppOID[] fid = fi.getAttribute();
        int sortOrder = getViewInfo().getSortKeys()[0].getSortOrder();
        // Index of the sort key's attribute path in the entity set's attribute selection, or -1
        // when the set lacks it.
        short index = this.getColumnIndexForAttribute(fid);

        // Rows in the order the control's traverse returns them; scan ranges below index into this
        // list.
        List objs = gCtrl.traverse();
        if (objs == null) {
            return;
        }
        pSelValueString = pSelValueString.toUpperCase();
        int[] selectedIndex = this.gCtrl.getSelectedIndex();
        if (selectedIndex.length == 0) {
            moveToString(pSelValueString, index, objs, 0, objs.size());
            return;
        }
        int currentIndex = selectedIndex[0];
        int size = objs.size();

        Object obj = objs.get(currentIndex);

        if (obj instanceof GridRecordSet) {
            Object currentObj = ((GridRecordSet) obj).getValue(index);
            String currentValue;
            String testValue = null;
            if (currentObj instanceof GridRecordSet.CodeValue) {
                currentValue = ((GridRecordSet.CodeValue) currentObj).codeText.toUpperCase();
            } else {
                currentValue = String.valueOf(currentObj).toUpperCase();
            }

            // Cuts the current value to the input's length so the comparison is a prefix
            // comparison. For example, input "BR" against "BROWN" compares "BR" with "BR".
            if (pSelValueString.length() > currentValue.length())
                testValue = currentValue;
            else
                // Cut the current value to the length of the searched string
                testValue = currentValue.substring(0, pSelValueString.length());

            int upResult = pSelValueString.toUpperCase().compareTo(testValue.toUpperCase());
            // When the prefix is at or past the current row in the sort direction, it searches
            // forward from the next row and then wraps from the top. Example: ascending order,
            // current value "BROWN", input "C" compares greater, so the rows after BROWN are tried
            // first. Otherwise it searches from the top up to the current row, then after it.
            if ((sortOrder > 0 && upResult >= 0) || (sortOrder < 0 && upResult <= 0)) {
                // Try to move to the next element
                if (!moveToString(pSelValueString, index, objs, currentIndex + 1, size)) {
                    // Now try to move to the specified value on the previous
                    // element
                    moveToString(pSelValueString, index, objs, 0, currentIndex);
                }
            } else {
                // Try to move to previous element
                if (!moveToString(pSelValueString, index, objs, 0, currentIndex)) {
                    // Now try to move to the specified value on the next
                    // element
                    moveToString(pSelValueString, index, objs, currentIndex + 1, size);
                }
            }
        }
    }

    /**
     * Scans objs[startIndex, endIndex) for the first value, or code text, starting with the
     * upper-cased input. It selects that row, refreshes the control and reports whether anything
     * matched.
     */
    private boolean moveToString(String pSelValueString, short index, List<Object> objs, int startIndex, int endIndex) {
        boolean bSuccess = false;
        for (int i = startIndex; i < endIndex; i++) {
            Object obj = objs.get(i);
            if (obj instanceof GridRecordSet) {
                GridRecordSet record = (GridRecordSet) obj;
                Object objValue = record.getValue(index);
                String currentValue = null;
                if (objValue instanceof GridRecordSet.CodeValue) {
                    currentValue = ((GridRecordSet.CodeValue) objValue).codeText.toUpperCase();
                } else {
                    currentValue = String.valueOf(objValue).toUpperCase();
                }

                if (currentValue.startsWith(pSelValueString)) {
                    gCtrl.setSelected(record);
                    bSuccess = true;
                    gCtrl.refresh();
                    break;
                }
            }
        }
        return bSuccess;
    }

    /**
     * Matches by AppOID equality in recordset order; a null id or no rows does nothing.
     */
    public void moveToID(AppOID pSelValue) {

        if (pSelValue != null && gridRecordset != null) {

            for (GridRecordSet record : gridRecordset) {
                if (pSelValue.equals(record.oid)) {
                    gCtrl.setSelected(record);
                    break;
                }
            }
        }
    }

    /**
     * Linear scan by OID equality over the current row list.
     */
    public boolean isExistedRecord(AppOID recordId) {
        for (GridRecordSet record : gridRecordset) {
            if (record.oid.equals(recordId))
                return true;
        }
        return false;
    }

    /**
     * Moves the item relative to its neighbour through ViewUtils, then refreshes the control so
     * its sorting shows the new order.
     */
    public void moveUp() {
        ViewUtils.move(this, getPreviousID());
        refreshSort();
    }

    public void moveDown() {
        ViewUtils.move(this, getNextID());
        refreshSort();
    }

    protected void onBeforeRefresh() {
        // Default implementation does nothing...
    }

    public void refreshSort() {
        ((IGridViewer) gCtrl).refresh();
    }

    /**
     * Full rebuild: columns are rebuilt, then the entity set is refreshed with the view's
     * selection, filter and own where clause. The set's change events then rebuild the rows. The
     * selection is restored by ID afterwards.
     */
    public synchronized void refresh() {
        if (gCtrl != null) {
            gCtrl.getControl().setRedraw(false);
        }
        AppOID id = getSelectedID();
        onBeforeRefresh();
        if (!isRefreshing) {
            isRefreshing = true;
            try {
                AppCursor.openWaitCursor(this);
                setPreAutoFormat(true);
                preLoadAutoFormat();
                if (oEntitySet != null) {
                    try {
                        // Any exception while building the filtered refresh, including the cast to
                        // IAppDataViewer failing, falls back to a plain refresh of the set.
                        IAppViewInfo vw = ((IAppDataViewer) this).getViewInfo();
                        if (vw != null) {
                            AppFilterInfo filter = vw.getFilterInfo();
                            if (filter != null) {
                                // The view's own where clause is merged into the filter's where
                                // only when the filter produces one.
                                AppWhere tWhere = filter.getWhere(AppUIManager.getSession());
                                if (tWhere != null)
                                    tWhere.merge(getWhere());
                                oEntitySet.refresh(vw.toAttributeSelection(), tWhere);
                            } else {
                                oEntitySet.refresh();
                            }
                        } else {
                            oEntitySet.refresh();
                        }
                    } catch (Exception e) {
                        oEntitySet.refresh();
                    }
                }
                if (id != null) {
                    moveToID(id);
                }
            } catch (Exception e) {
                AppDebug.printStackTrace(e);
            } finally {
                if (gCtrl != null) {
                    gCtrl.getControl().setRedraw(true);
                }
                AppCursor.closeWaitCursor(this);
                isRefreshing = false;
            }
        }
    }

    // just reload view with current entityset data,
    // without columns information for entity update.
    public void refreshData() {
        // With no entity set, only the columns are rebuilt. Otherwise the current list becomes the
        // model, post-formatting runs if enabled, and the prior selection is re-applied by ID when
        // that row still exists.
        try {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(false);
            }
            if (oEntitySet == null) {
                setPreAutoFormat(true);
                preLoadAutoFormat();
            } else {
                AppOID id = getSelectedID();
                gCtrl.setModel(gridRecordset);
                if (bPostAutoFormat) {
                    postLoadAutoFormat();
                }
                if (id != null) {
                    moveToID(id);
                }
            }
        } finally {
            if (gCtrl != null) {
                gCtrl.getControl().setRedraw(true);
            }
        }
    }

    /**
     * Matches IDs to rows by long value. Unmatched IDs are skipped, and the found rows are
     * selected together in the order of ids.
     */
    public void setSelectedItems(AppOID[] ids) {
        if (ids != null && gridRecordset != null) {

            List<Object> ls = new ArrayList<Object>();
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < gridRecordset.size(); j++) {
                    if (gridRecordset.get(j).oid.longValue() == ids[i].longValue()) {
                        ls.add(gridRecordset.get(j));
                        break;
                    }
                }
            }
            gCtrl.setSelected(ls.toArray());
        }
    }

    /**
     * For a new item the window gets no ID, but its entity type still comes from idRef's row, so a
     * caller can create an item of the same entity as a selected row.
     */
    public IAppDataWindow getDataWindow(AppOID idRef, boolean newItem) {
        AppOID id = newItem ? null : idRef;
        int invocationInfo = 0;

        AppAbstractForm form = (AppAbstractForm) getShell().getData("sd.form.current");
        if (form instanceof AppDataForm && bOnlyTransferChangesWhenSave) {
            invocationInfo |= 65536;
        }

        AppEntityInfo ei = getRowEntityInfo(idRef);
        IAppDataWindow window = AppUIManager.createDataWindow(this, ei, id, invocationInfo);
        if (window != null) {
            window.setOnlyTransferChangesWhenSave(bOnlyTransferChangesWhenSave);
        }
        return window;
    }

    private AppEntityInfo getRowEntityInfo(AppOID row) {
        if (oEntitySet == null) {
            return null;
        }
        return AppObjectModel.getEntityInfo(oEntitySet.getEntity(row));
    }

    /**
     * Finds the selected row by a scan over gridRecordset and reads its value at columnIndex; no
     * rows or no match gives null.
     */
    public Object getSelectedValue(int columnIndex) {
        // get the value of column field for row selected.
        if (gridRecordset != null && gridRecordset.size() > 0) {

            int row = -1;
            for (int i = 0; i < gridRecordset.size(); i++) {
                if (gridRecordset.get(i).oid.equals(getSelectedID())) {
                    row = i;
                    break;
                }
            }
            if (row != -1)
                return gridRecordset.get(row).getValue(columnIndex);
            else
                return null;
        }
        return null;
    }

    public void newItem() {
        ViewUtils.newItem(this);
    }

    public void openItems(final int selStyle) {
        ViewUtils.openItems(this, selStyle);
    }

    public void removeItems(int selStyle) {
        ViewUtils.removeItems(this, selStyle, true);
    }

    public boolean getOnlyTransferChangesWhenSave() {
        return bOnlyTransferChangesWhenSave;
    }

    public boolean getShowContextMenu() {
        return bShowContextMenu;
    }

    public void openMultipleUpdate(int selStyle) {
        ViewUtils.openMultipleUpdate(this, selStyle);
    }

    /**
     * Style 2 in multi-select mode returns every selected ID. Without multi-select it falls
     * through to style 1, which gives the selected ID or an empty array. Style 3 returns every ID
     * in the entity set. An invalid style throws, and a missing set gives an empty array.
     */
    public final AppOID[] getItems(int selStyle) {
        // check valid
        if (!AppSelectionStyleEnum.valid(selStyle)) {
            throw new RuntimeException("invalid selStyle :" + selStyle);
        }

        if (oEntitySet != null) {
            AppOID[] values = null;

            switch (selStyle) {
            case 2:
                if (getMultiSelect()) {
                    values = getSelectedItems();
                    break;
                }
            case 1: {
                // fall through
                AppOID id = getSelectedID();
                values = (id != null) ? new AppOID[] { id } : new AppOID[0];
                break;
            }
            case 3:
                values = getEntitySet().getIdList();
                break;
            }
            return values;
        }
        return new AppOID[0];
    }

    public void setDoubleClick(boolean value) {
        bEnableDoubleClick = value;
    }

    public boolean getDoubleClick() {
        return bEnableDoubleClick;
    }

    public final void setSortOnHeaderClick(boolean b) {
        bSortOnHeaderClick = b;
    }

    public boolean getSortOnHeaderClick() {
        return bSortOnHeaderClick;
    }

    public void setOnlyTransferChangesWhenSave(boolean bValue) {
        bOnlyTransferChangesWhenSave = bValue;
    }

    /**
     * Only acts on a real change. Turning the menu on builds a fresh MenuManager for each viewer;
     * turning it off disposes each attached menu that is still alive.
     */
    public void setShowContextMenu(boolean bValue) {
        if (bShowContextMenu != bValue) {
            bShowContextMenu = bValue;
            if (bShowContextMenu) {
                if(!this.isCardStyle) {
                    gtableViewer.getControl().setMenu(createContextMenu().createContextMenu(this));
                    gtreeViewer.getControl().setMenu(createContextMenu().createContextMenu(this));
                }
                else {
                    gCtrl.getControl().setMenu(createContextMenu().createContextMenu(this));
                }
            } else {
                Menu mnuCtxt = null;
                if(!this.isCardStyle) {
                    mnuCtxt = gtableViewer.getControl().getMenu();
                    if (mnuCtxt != null && !mnuCtxt.isDisposed()) {
                        mnuCtxt.dispose();
                    }

                    mnuCtxt = gtreeViewer.getControl().getMenu();
                    if (mnuCtxt != null && !mnuCtxt.isDisposed()) {
                        mnuCtxt.dispose();
                    }
                }
                else {
                    mnuCtxt = gCtrl.getControl().getMenu();
                    if (mnuCtxt != null && !mnuCtxt.isDisposed()) {
                        mnuCtxt.dispose();
                    }
                }
            }
        }
    }

    public void setOpenOnKeyEnter(boolean bValue) {
        bOpenOnEnterKey = bValue;
    }

    /**
     * col is 1-based: col 1 returns the first attribute path of the selection. Out-of-range or no
     * set gives null.
     */
    public final AppOID[] getAttribute(int col) {
        IAppEntitySet set = getEntitySet();
        if (set != null) {
            AppOID[][] oi = set.getAttributeSelection().getAttribsSet();
            if (oi != null && oi.length > col - 1) {
                return oi[col - 1];
            }
        }
        return null;
    }

    /**
     * Describes the last OID of the path, the attribute actually shown at the end of a reference
     * chain.
     */
    public final AppAttributeInfo getAttributeInfo(int col) {
        AppOID[] oi = getAttribute(col);
        if (oi != null && oi.length > 0) {
            AppOID attribid = oi[oi.length - 1];
            if (attribid != null) {
                return AppObjectModel.getAttributeInfo(attribid);
            }
        }
        return null;
    }

    /**
     * Position among the control's user columns whose field path equals field, or -1. Every user
     * column must be a GridViewColumn for the cast to hold.
     */
    public final short getIColumnIndexForAttribute(AppOID[] field) {
        IColumn[] userColumns = gCtrl.getUserColumns();
        for (short i = 0; i < userColumns.length; i++) {
            if (AppUtilities.equals(((GridViewColumn) userColumns[i]).getColumnDataType().fi.getAttribute(), field))
                return i;
        }
        return (short) -1;
    }

    /**
     * Position of field in the entity set's attribute selection, which is also its recordset field
     * index; -1 when absent or no set.
     */
    public final short getColumnIndexForAttribute(AppOID[] field) {
        IAppEntitySet set = getEntitySet();
        if (set != null) {
            int col = set.getAttributeSelection().indexOf(field);
            return (col < 0) ? (short) -1 : (short) col;
        }
        return -1;
    }

    /**
     * Rebuilds the model from the current rows with no new data load, for columns registered in
     * formatColumn.
     */
    public void timeZoneChanged() {
        refreshData();
    }

    public void selectAll() {
        this.gCtrl.selectAll();
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if(!this.isCardStyle) {
            gtableViewer.addSelectionChangedListener(listener);
            gtreeViewer.addSelectionChangedListener(listener);
        }
        else {
            gCtrl.addSelectionChangedListener(listener);
        }
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if(!this.isCardStyle) {
            gtableViewer.removeSelectionChangedListener(listener);
            gtreeViewer.removeSelectionChangedListener(listener);
        }
        else {
            if(gCtrl != null)
                gCtrl.removeSelectionChangedListener(listener);
        }
    }

    public boolean getAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    /**
     * syncExec blocks the notifying thread until the UI thread has applied the change and updated
     * the status, so the set sees the grid already updated when this returns.
     */
    public void entitySetEvent(final IAppEntitySet source, final int eventReason, final Object object) {
        // Performs required transformation / thread availability + listeners
        // logic...
        getDisplay().syncExec(new Runnable() {
            public void run() {
                trueEntitySetEvent(source, new Integer(eventReason), object);
                updateStatus();
            }
        });
    }

    /**
     * Handles four event reasons: 1 appends the new row, 2 removes it, 4 updates it in place or
     * appends it if missing, and 64 rebuilds every row. Any error is shown to the user rather than
     * thrown back to the entity set.
     */
    public void trueEntitySetEvent(IAppEntitySet source, Integer eventReason, Object pObject) {

        int changeType = eventReason.intValue();

        // Sentinels -1 for no object and -2 for no selection, so a missing object never equals a
        // missing selection.
        long changeId = (pObject == null) ? -1 : ((AppOID) pObject).longValue();
        long selectedId = (getSelectedID() == null) ? -2 : getSelectedID().longValue();

        try {
            switch (changeType) {
            case 1:
                // Adds the row read from the recordset, shows it and selects it. addNew adds
                // nothing if the ID isn't in the recordset.
                if (changeId > -1) {
                    addNew(changeId);
                    refreshData();
                    moveToID(new AppOID(changeId));
                }
                break;
            case 2:
                // Moves the selection to the changed row unless it is already the only selected
                // row. The row is removed only if the selection actually landed on it.
                if (changeId != selectedId || getSelectionCount() > 1) {
                    moveToID(new AppOID(changeId));
                }
                selectedId = (getSelectedID() == null) ? -2 : getSelectedID().longValue();
                if (changeId == selectedId) {
                    boolean allowDelete = getAllowDelete();
                    // Forces allowDelete on for the removal and then restores the caller's value.
                    setAllowDelete(true);
                    removeRow(changeId);
                    refreshData();
                    setAllowDelete(allowDelete);
                } else {
                    refreshData();
                }
                break;
            case 4:
                // For a row not currently selected, tries to select it first. If it still isn't
                // selected and isn't in the list, it is appended instead of updated.
                if (changeId != selectedId) {
                    moveToID(new AppOID(changeId));
                    selectedId = (getSelectedID() == null) ? -2 : getSelectedID().longValue();
                    // the before selected row deleted
                    if (changeId != selectedId && !isExistedRecord(new AppOID(changeId))) {
                        addNew(changeId);
                        refreshData();
                        break;
                    }
                }
                long currentId = (getSelectedID() == null) ? -2 : getSelectedID().longValue();
                if (changeId == currentId) {
                    // Re-reads the selected row's values from the recordset through getRow. The
                    // control is fully refreshed only when updateSelected reports true.
                    if (currentId > 0 && ((IGridViewer) gCtrl).updateSelected(getRow(currentId))) {
                        refreshData();
                    }
                } else {
                    refreshData();
                }
                break;
            // Rebuilds every row from the set's recordset, keeping the existing columns.
            case 64:
                gridRecordset = buildGridRecordSet(oEntitySet.getRecordset());
                refreshData();
                break;
            }
        }
        catch (Throwable e) {
            AppMessageBox.showError(e);
        }
    }

    /**
     * Creates one record per recordset row, sized to the current user columns; an empty recordset
     * gives an empty list. Record IDs are set in copyValue when it reaches the primary key column.
     * The recordset cursor is left past the last row.
     */
    protected List<GridRecordSet> buildGridRecordSet(AppRecordset rs) {
        List<GridRecordSet> list = new ArrayList<GridRecordSet>();
        if (rs.getRecordCount() > 0) {
            rs.moveFirst();
            AppField[] fields = rs.getFields();
            int recordCount = rs.getRecordCount();
            int colCount = gCtrl.getUserColumns().length;
            for (int i = 0; i < recordCount; i++) {
                GridRecordSet record = new GridRecordSet(colCount);
                for (int j = 0; j < colCount; j++) {
                    copyValue(record, fields, j);
                }
                list.add(record);
                rs.moveNext();
            }
        }
        return list;
    }

    /**
     * Finds the row by ID, then refreshes its values in place from the matching recordset row.
     * This moves the recordset cursor, and an unknown ID returns null.
     */
    protected GridRecordSet getRow(long selectedId) {
        GridRecordSet gsr = null;
        for (int i = 0; i < gridRecordset.size(); i++) {
            if (gridRecordset.get(i).oid.longValue() == selectedId) {
                gsr = gridRecordset.get(i);
                break;
            }
        }
        if (gsr != null) {
            AppOID oid = new AppOID(selectedId);
            int colCount = gCtrl.getColumnCount();
            AppField[] fields = moveToSDrs(oid);
            for (int i = 0; i < colCount; i++) {
                copyValue(gsr, fields, i);
            }
        }
        return gsr;
    }

    /**
     * Reads the recordset row with this ID and appends a new record at the end of the list; if the
     * ID is not in the recordset, nothing is added.
     */
    protected void addNew(long changeOid) {
        int colCount = gCtrl.getColumnCount();
        AppField[] fields = moveToSDrs(new AppOID(changeOid));
        if (fields == null) {
            return;
        }

        GridRecordSet record = new GridRecordSet(colCount);
        record.setOid(new AppOID(changeOid));
        for (int i = 0; i < colCount; i++) {
            copyValue(record, fields, i);
        }
        gridRecordset.add(record);
    }

    /**
     * Converts the recordset field that matches column index into the record's display value and
     * optional image. The field is found through the column's attribute path, not by the column's
     * position. Columns with no data type, or whose path is not in the selection, are left empty.
     */
    protected void copyValue(GridRecordSet record, AppField[] fields, int index) {
        GridViewColumn column = (GridViewColumn) gCtrl.getColumnAt(index);

        if (column.getColumnDataType() != null) {
            AppFieldInfo fi = column.getColumnDataType().getFieldInfo();
            AppEntityInfo ei = column.getColumnDataType().getEntityInfo();
            int iColumnIndex = column.getColumnIndex();
            // Guards against attributes missing from the current selection (-1) and against
            // indexes past the field array.
            if (iColumnIndex != -1 && fields != null && iColumnIndex < fields.length) {
                AppField field = fields[iColumnIndex];
                AppAttributeInfo tai = fi.getAttributeInfo();

                boolean orderedCodeText = AppCodes.isOrderedCodeText(fi);

                AppAttributeInfo tAiOrderedCodeText = (orderedCodeText) ? fi.getAttributeInfoOrderedCodeText() : tai;
                long tsystemType = (orderedCodeText) ? tAiOrderedCodeText.getSystemType() : tai.getSystemType();

                int type = field.getType();
                int attType = tai.getPrimitiveType();
                switch (type) {
                case 1: {
                    if (field.isNull()) {
                        record.setField(null, null, index);
                    } else {
                        record.setField(null, Boolean.valueOf(field.getBoolean()), index);
                    }
                    break;
                }
                // Type 2 becomes a Float for primitive type 0, otherwise an Integer.
                case 2:
                    if (attType == 0) {
                        record.setField(null, new Float(field.getFloat()), index);
                    } else {
                        record.setField(null, new Integer(field.getInt()), index);
                    }
                    break;
                case 3:
                    record.setField(null, new Long(field.getLong()), index);
                    break;
                case 4: {
                    double value = field.getDouble();
                    // For system type 157308L the number is an entity ID. It is looked up among
                    // the children of the path's previous target entity, or of ei for one-step
                    // paths, and shown with that entity's image and text. No match leaves the
                    // field unset.
                    if (tsystemType == 157308L) {
                        AppOID[] oids = fi.getAttribute();
                        AppEntityInfo[] arrData = ((oids.length > 1) ? AppObjectModel.getAttributeInfo(
                                oids[oids.length - 2]).getEntityToInfo() : ei).getChildrenRecursive(true);
                        for (int i = 0; i < arrData.length; i++) {
                            if (arrData[i].getID().longValue() == (long) value) {
                                record.setField(AppUIManager.getImageProvider().getImage(arrData[i], 16),
                                        arrData[i].getText(), index);
                                break;
                            }
                        }
                    } else if (tsystemType == 372965377L) {
                        // Code IDs are resolved through the cache built in formatColumn. An ID
                        // missing from the cache gets an empty CodeValue, so the cell shows no
                        // text.
                        AppAttributeInfo ai = (orderedCodeText) ? tAiOrderedCodeText : tai;
                        if (ai.getEntityToInfo().isCode()) {
							GridRecordSet.CodeValue cv = codeValueList.get(new AppOID((long) value));
                            if (cv != null) {
                                record.setField(cv.icon, cv, index);
                            } else {
                                record.setField(null, new GridRecordSet.CodeValue(null, null, null), index);
                            }
                        } else {
                            // A reference to a non-code entity stores the raw OID as the field
                            // value.
                            record.setField(new AppOID((long) value), index);
                        }
                    } else if (tsystemType == 372965381L
                            && (iColumnIndex == oEntitySet.getPrimaryKeyColumnNr())) {
                        // set ID
                        record.setOid(new AppOID((long) value));
                        // For system type 372965381L, when the column is the set's primary key
                        // column, the value becomes the record's ID. This is how
                        // buildGridRecordSet's records get IDs.
                        record.setField(new Double(value), index);
                    } else {
                        // Primitive type 3 is shown as a Boolean: 1.0 gives TRUE, any other
                        // non-null value gives FALSE, and null stays null.
                        if (attType == 3) {
                            record.setField(null, (value == 1.0) ? Boolean.TRUE
                                    : (!field.isNull()) ? Boolean.FALSE : null, index);
                        } else {
                            record.setField(null, (!field.isNull()) ? new Double(value) : null, index);
                        }
                    }
                    break;
                }
                // Type 5 becomes a Double for primitive type 0, otherwise a Float; both are read
                // with getFloat.
                case 5:
                    if (attType == 0) {
                        record.setField(null, new Double(field.getFloat()), index);
                    } else {
                        record.setField(null, new Float(field.getFloat()), index);
                    }
                    break;
                case 6:
                    record.setField(null, field.getDate(), index);
                    break;
                // String fields of primitive type 2 keep their text and, in icon columns, an icon
                // loaded from that text. Code-valued strings are parsed as long code IDs, and
                // non-numeric text throws NumberFormatException out of this method.
                case 7:
                case 10: {
                    if (attType == 2) {
                        record.setField(column.isIconColumn() ? AppUIManager.getImageProvider().getIcon(
                                field.getString()) : null, field.getString(), index);
                    } else {
						if (tsystemType == 372965377L) {
							String value = field.getString();
							if (value != null && value.trim().length() > 0) {
								AppAttributeInfo ai = (orderedCodeText) ? tAiOrderedCodeText : tai;
								if (ai.getEntityToInfo().isCode()) {
									GridRecordSet.CodeValue cv = codeValueList.get(new AppOID(Long.parseLong(value)));
									if (cv != null) {
										record.setField(cv.icon, cv, index);
									} else {
										record.setField(null, new GridRecordSet.CodeValue(null, null, null), index);
									}
								}
							} else {
								record.setField(null, null, index);
							}
						}
					}
                    break;
                }
                case 8:
                    record.setField(null, field.getMemo(), index);
                    break;
                case 9:
                    // do nothing, empty handle
                    break;
                // Any field type not handled above stops row building with a RuntimeException.
                default:
                    throw new RuntimeException("not supported data type: " + type);
                }
            }
        }
    }

    /**
     * Removes the first row whose ID matches. With no match, remove(null) leaves the list
     * unchanged.
     */
    protected void removeRow(long pChildID) {
        GridRecordSet record = null;
        for (int i = 0; i < gridRecordset.size(); i++) {
            if (gridRecordset.get(i).oid.longValue() == pChildID) {
                record = gridRecordset.get(i);
                break;
            }
        }
        gridRecordset.remove(record);
    }

    /**
     * Moves the recordset cursor to the row whose primary key equals the ID and returns the
     * recordset's field array, whose values follow the cursor, as buildGridRecordSet relies on.
     * The caller must read them before the cursor moves again. Returns null if the ID is absent.
     */
    public AppField[] moveToSDrs(AppOID pSelValue) {
        int columnIndex = this.oEntitySet.getPrimaryKeyColumnNr();
        AppField pk = this.oEntitySet.getRecordset().getField(columnIndex);

        AppRecordset rs = oEntitySet.getRecordset();
        AppField[] fields = rs.getFields();

        if (rs.getRecordCount() > 0) {
            rs.moveFirst();
            while (!rs.getEOF()) {
                long id = pk.getLong();
                if (id == pSelValue.longValue()) {
                    return fields;
                }
                rs.moveNext();
            }
        }
        return null;
    }

    public final boolean getIgnoreFilter() {
        return bIgnoreFilter;
    }

    /**
     * Sets whether the view is to ignore its own filter info when reloading.
     * 
     * @param b
     *            For reload operations, the view will ignore its own filter info if set to <code>true</code>,
     *            otherwise use the filter saved in view.
     * @default <tt>false</tt>
     */
    public final void setIgnoreFilter(boolean b) {
        bIgnoreFilter = b;
    }

    /**
     * @return Returns the suppressAttribute.
     */
    public final AppOID getSuppressAttribute() {
        return suppressAttribute;
    }

    /**
     * @param suppressAttribute
     *            The suppressAttribute to set.
     */
    public final void setSuppressAttribute(AppOID suppressAttribute) {
        this.suppressAttribute = suppressAttribute;
    }

    /**
     * Builds the path as folder plus name plus ".xsl"; with the default name "table" that is
     * <style sheet folder>table/table.xsl. The header shows the view info's text, or else the
     * entity's text.
     */
    public com.hp.ifc.ui.print.AppPrintInfo createPrintInfo() {
        AppPrintInfo info = new AppPrintInfo();

        String stylesheet = getCurrentStyleSheet();
        info.setStyleSheet((stylesheet == null) ? null : getStyleSheetFolder() + stylesheet + ".xsl");

        String strText = (getViewInfo() != null) ? getViewInfo().toString()
                : (getEntityInfo() != null) ? (getEntityInfo().getText()) : "";
        info.getHeader().setCenterText(strText);

        return info;
    }

    public String getCurrentStyleSheet() {
        return currentStyleSheet;
    }

    public void setCurrentStyleSheet(String styleSheetName) {
        AppGridView.currentStyleSheet = styleSheetName;
    }

    public String getStyleSheetFolder() {

        // Every style sheet name is looked up inside the "table" subfolder of the system style
        // sheet folder.
        return com.hp.ifc.sys.AppSystem.getStyleSheetFolder() + "table" + com.hp.ifc.sys.AppSystem.FILE_SEPARATOR;
    }

    public void toXML(OutputStream stream, AppPrintInfo printInfo) throws IOException {
        ViewUtils.toXML(this, stream, printInfo);
    }

    public void toXML(OutputStream stream, AppPrintInfo printInfo, String styleName) throws IOException {
        ViewUtils.toXML(this, stream, printInfo);
    }

    public void print(boolean showPrinterDialog) {
        ViewUtils.print(this, showPrinterDialog);
    }

    public void preview() {
        ViewUtils.printPreview(this);
    }

    public boolean getEnablePrintPreview() {
        return true;
    }

    public void export(File file, AppExportFileTypeInfo options, AppProgressBox progressBox) {
        ViewUtils.export(this, file, options, progressBox);
    }

    /**
     * Unregisters from time-zone and column events and drops the cached rows, codes and
     * references. Methods that use gCtrl cannot run after this.
     */
    public void clean() {
        super.clean();
        AppTimeZone.removeListener(this);

        if(gtableViewer != null) {
            gtableViewer.removeColResizeListener(colResizeListener);
            gtableViewer.removeColSelectionListener(colSelectionListener);
        }
        if(gtreeViewer != null) {
            gtreeViewer.removeColResizeListener(colResizeListener);
            gtreeViewer.removeColSelectionListener(colSelectionListener);
        }

        codeValueList.clear();
        if (gridRecordset != null)
            gridRecordset.clear();
        oEntitySet = null;
        info = null;
        gCtrl = null;
        sSortedColumns = null;
    }

    /**
     * Field initializers run before the constructor body, so both listeners already exist when the
     * constructor registers them with the viewers.
     */
    private Listener colResizeListener = new Listener() {
        public void handleEvent(Event e) {
            onColResize(e);
        }
    };

    private Listener colSelectionListener = new Listener() {
        public void handleEvent(Event e) {
            columnHeaderSelection(e);
        }
    };

    /**
     * Column used in the card style view.
     */
    private class CardViewColumn extends GridViewColumn implements ICardColumn {

        public CardViewColumn(String caption) {
            super(caption);
        }

        /**
         * The element must be a CardRecordSet; the card viewer supplies those rather than plain
         * GridRecordSet rows.
         */
        public String getCardCaptionLabel(Object element) {
             CardRecordSet ls = (CardRecordSet) element;
            return ls.getCaptionValue();
        }

        public Image getCardCaptionImage(Object element) {
            CardRecordSet ls = (CardRecordSet) element;
            return ls.getCaptionIcon();
        }
    }

    /**
     * Column for the grid viewers that reads its cell from a GridRecordSet. It keeps two lazily
     * found indexes: iColIndex is the position among user columns and indexes
     * GridRecordSet.fields, and colIndex is the recordset field index that copyValue uses.
     */
    public class GridViewColumn extends AbstractColumn {
        private String columnCaption;
        /**
         * -100 means not yet looked up; -1 means the lookup found no match.
         */
        private int iColIndex = -100;
        private int colIndex = -100;
        private GridRecordSet.ColumnDataType dataType;
        private boolean autoFit = false;
        private boolean icon;

        @Override
        public String getColumnHeaderText() {
            return columnCaption;
        }

        public GridViewColumn(String columnCaption) {
            this.columnCaption = columnCaption;
        }

        public boolean isIconColumn() {
            return icon;
        }

        public void setIconColumn(boolean icon) {
            this.icon = icon;
        }

        public boolean isAutoFit() {
            return autoFit;
        }

        public void setAutoFit(boolean b) {
            autoFit = b;
        }

        public void setColumnDataType(GridRecordSet.ColumnDataType dataType) {
            this.dataType = dataType;
        }

        public GridRecordSet.ColumnDataType getColumnDataType() {
            return dataType;
        }

        /**
         * Display format 1 suppresses cell images, except in IEntityInfoView views.
         */
        public Image getImage(Object element) {
            if (dataType != null) {
                if (this.dataType.fi.getDisplayFormat(AppUIManager.getSession()) == 1
                        && !(AppGridView.this instanceof IEntityInfoView)) {
                    return null;
                }
                GridRecordSet.GridField field = getField((GridRecordSet) element);
                if (field != null) {
                    return field.image;
                }
            }
            return null;
        }

        /**
         * An index of -1 or past the record's fields gives null, which callers treat as an empty
         * cell.
         */
        public GridRecordSet.GridField getField(GridRecordSet gsr) {
            int iColumnIndex = this.getIColumnIndex();
            if (iColumnIndex < gsr.fields.length && iColumnIndex >= 0)
                return gsr.fields[iColumnIndex];
            return null;
        }

        /**
         * Return the column index based on the default fields in GridRecordSet
         * 
         * @return the column index based on the default fields in GridRecordSet
         */
        public int getIColumnIndex() {
            // Looked up once and kept. Because the value is never reset, it does not follow later
            // column changes.
            if (this.iColIndex == -100)
                this.iColIndex = AppGridView.this.getIColumnIndexForAttribute(this.dataType.fi.getAttribute());
            return this.iColIndex;
        }

        /**
         * Return the regular column index - in fact the column index based on the default fields in
         * AppRecordset.
         * 
         * @return the column index in AppRecordset
         */
        public int getColumnIndex() {
            // Look the index up again each time when caching is disabled
			if (this.colIndex == -100 || !AppGridView.this.cacheColumnIndex) {
                // Reused after the first lookup unless caching is off, in which case every call
                // searches the attribute selection again.
                this.colIndex = AppGridView.this.getColumnIndexForAttribute(this.dataType.fi.getAttribute());
            }
            return this.colIndex;
        }

        /**
         * True when this column's attribute ID appears anywhere in the attribute path of any group
         * key of the view info.
         */
        private boolean isColumnGrouped() {
            if (AppGridView.this.info != null && dataType != null) {
                AppOrderInfo[] oi = AppGridView.this.info.getGroups();
                if (oi == null) {
                    return false;
                } else {
                    AppOID column = dataType.fi.getAttributeInfo().getID();
                    if (column == null) {
                        return false;
                    }
                    for (AppOrderInfo o : oi) {
                        AppOID[] groupCol = o.getFieldInfo().getAttribute();
                        if (groupCol != null) {
                            for (AppOID g : groupCol) {
                                if (column.equals(g))
                                    return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Formats the cell once and caches the text in field.label, so later calls return the same
         * text. Display format 2001 gives null on every call without caching. Checkbox booleans
         * (format 1004) show empty text unless the column is grouped. Gender doubles are converted
         * through the AppOID data type before formatting. Code values show their code text.
         */
        public String getLabel(Object element) {
            if (dataType != null) {
                GridRecordSet.GridField field = getField((GridRecordSet) element);
                if (field != null) {
                    if (field.label == null) {
                        if (field.data != null) {
                            AppAttributeInfo ai = dataType.fi.getAttributeInfo();
                            int displayFormat = dataType.fi.getDisplayFormat(AppUIManager.getSession());
                            if (displayFormat == 2001) {
                                return null;
                            }
                            if (field.data instanceof Boolean) {
                                if (displayFormat != 1004 || isColumnGrouped()) {
                                    field.label = ai.format(AppUIManager.getSession(), (field.data),
                                            displayFormat);
                                } else {
                                    field.label = "";
                                }
                            } else if (field.data instanceof Date) {
                                Date data = (Date) field.data;
                                field.label = ai.format(AppUIManager.getSession(), new AppCalendar(data),
                                        displayFormat);
                            } else if (ai.getAttributeTypeInfo().getTypeClass().equals(AppGender.class)
                                    && field.data instanceof Double) {
                                // The stored double value is converted before formatting
                                Object alternative = ((AppOID) AppDataTypes.get(AppOID.class)).toObject(
                                        AppUIManager.getSession(), ai, field.data);
                                field.label = ai.format(AppUIManager.getSession(), alternative, displayFormat);
                            } else if (field.data instanceof String &&
                                      ai.getSystemType() != 372965380L) {
                                field.label = (String) field.data;
                            } else if (field.data instanceof GridRecordSet.CodeValue) {
                                field.label = ((GridRecordSet.CodeValue) field.data).codeText;
                            } else {
                                field.label = ai.format(AppUIManager.getSession(), field.data, displayFormat);
                            }
                        } else {
                            field.label = "";
                        }
                    }
                    if (field.label != null) {
                        return field.label;
                    }
                }
            }
            // Reached only when there is no data type, no field, or formatting produced null.
            return super.getLabel(element);
        }

        public void setColumnCaption(String caption) {
            columnCaption = caption;
        }

        /**
         * For code values, returns the ordering number when there is one and the code text
         * otherwise; other fields return their raw data, and a missing field returns an empty
         * string.
         */
        public Object getValue(Object element) {
            GridRecordSet.GridField field = getField((GridRecordSet) element);
            if (field != null) {
                if (field.data instanceof GridRecordSet.CodeValue) {
                    Integer ordering = ((GridRecordSet.CodeValue) field.data).ordering;
                    if (ordering != null) {
                        return ((GridRecordSet.CodeValue) field.data).ordering;
                    }
                    return ((GridRecordSet.CodeValue) field.data).codeText;
                }
                return field.data;
            }
            return "";
        }

        /**
         * ID of the field info behind this column, or null when the column has no data type.
         */
        public AppOID getFieldID() {
            if (dataType != null && dataType.getFieldInfo() != null) {
                return dataType.getFieldInfo().getID();
            }
            return null;
        }

    }
}
