/*
 * Shows a resizable dialog with a tree of impacted services on the left and a table of the rows of
 * an affected-services recordset on the right. The constructor stores the recordset and the tree
 * roots, then calls create(), which builds both views and their listeners. afterShow fills the
 * tree and turns each recordset row into a ListItem, grouping the items by service ID in
 * rowHighlightMap. Selecting a tree node looks its ID up in that map and redraws the matching rows
 * bold on cyan through currentHighlightedRows, which the format provider reads. Double-clicking a
 * tree node, or a linked table cell, opens a data window through invokeForm.
 */
package com.hp.itsm.servicedesk.ui;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppListView;
import com.hp.ifc.ui.AppListView.ListItem;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTitleBar;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.widgets.list.AbstractFormatProvider;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.itsm.impact.cl.WFImpactedService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class UIImpactedServices extends AppDialog {
    /**
     * Indexes of the recordset fields that are shown in the table. Columns 0 to 7 are visible and
     * get a tooltip each.
     */
    public static final int LEVEL_COLUMN = 0;
    public static final int STEPS_COLUMN = 1;
    public static final int SERVICE_NAME_COLUMN = 2;
    public static final int SLA_NAME_COLUMN = 3;
    public static final int SERVICE_LEVEL_COLUMN = 4;
    public static final int SUPPORT_HOURS_COLUMN = 5;
    public static final int DEADLINE_COLUMN = 6;
    public static final int RECEIVING_ORG_COLUMN = 7;

    /**
     * These ID fields become hidden columns. A ListItem keeps field n at sub-item n - 1, so every
     * read of them subtracts one.
     */
    public static final int SERVICE_ID_COLUMN = 8;
    public static final int SLA_ID_COLUMN = 9;
    public static final int SERVICELEVEL_ID_COLUMN = 10;
    public static final int SUPPORT_HOURS_ID_COLUMN = 11;
    public static final int RECEIVING_ORG_ID_COLUMN = 12;

    /**
     * These columns get the format provider, so they are drawn in blue like links. They are the
     * same five columns that colToIDMap makes double-clickable.
     */
    private static final List<Integer> FORMATTED_COLUMNS;
    private static final Font BOLD_FONT;
    private static final Font LINK_FONT;

    private static String[] headerToolTips;
    private static final Map<Integer, Integer> colToIDMap;
    private static final Map<Integer, AppOID> oidToDWOIDMap;

    static {
        FORMATTED_COLUMNS = new ArrayList<Integer>();
        FORMATTED_COLUMNS.add(SERVICE_NAME_COLUMN);
        FORMATTED_COLUMNS.add(SLA_NAME_COLUMN);
        FORMATTED_COLUMNS.add(SERVICE_LEVEL_COLUMN);
        FORMATTED_COLUMNS.add(SUPPORT_HOURS_COLUMN);
        FORMATTED_COLUMNS.add(RECEIVING_ORG_COLUMN);

        // Display.getCurrent() returns a display only on a UI thread, so this class must first be
        // loaded on one or this initializer fails.
        Font systemFont = Display.getCurrent().getSystemFont();
        FontData systemFontData = systemFont.getFontData()[0];
        int style = systemFontData.getStyle();
        // OR-ing in SWT.BOLD adds bold and keeps any other style bits of the system font.
        style |= SWT.BOLD;
        systemFontData.setStyle(style);
        //systemFontData.data.lfUnderline = (byte)1;
        BOLD_FONT = new Font(systemFont.getDevice(), systemFontData);
        // LINK_FONT uses the system font data unchanged, so a link cell that is not highlighted
        // differs from other cells only by its blue colour.
        Font systemFont2 = Display.getCurrent().getSystemFont();
        FontData systemFontData2 = systemFont2.getFontData()[0];
        //systemFontData2.data.lfUnderline = (byte)1;
        LINK_FONT = new Font(systemFont2.getDevice(), systemFontData2);

        // There are eight tooltips, one for each visible column 0 to 7. createDialogArea hides
        // every field whose index is at or past the length of this array.
        headerToolTips = new String[]{
            AppUIManager.getLabelText(633318697861197L),
            AppUIManager.getLabelText(633318697861199L),
            AppUIManager.getLabelText(633318697861201L),
            AppUIManager.getLabelText(633318697861203L),
            AppUIManager.getLabelText(633318697861205L),
            AppUIManager.getLabelText(633318697861207L),
            AppUIManager.getLabelText(633318697861209L),
            AppUIManager.getLabelText(633318697861211L)	};

        // colToIDMap leads from a clicked name column to the column that holds that object's ID.
        // oidToDWOIDMap leads from that ID column to the data window used to open the object.
        colToIDMap = new HashMap<Integer,Integer>();
        oidToDWOIDMap = new HashMap<Integer,AppOID>();
        colToIDMap.put(SERVICE_NAME_COLUMN, SERVICE_ID_COLUMN);
        colToIDMap.put(SLA_NAME_COLUMN, SLA_ID_COLUMN);
        colToIDMap.put(SERVICE_LEVEL_COLUMN, SERVICELEVEL_ID_COLUMN);
        colToIDMap.put(SUPPORT_HOURS_COLUMN, SERVICELEVEL_ID_COLUMN);
        colToIDMap.put(RECEIVING_ORG_COLUMN, RECEIVING_ORG_ID_COLUMN);

        oidToDWOIDMap.put(SERVICE_ID_COLUMN, new AppOID(281478419251378L));
        oidToDWOIDMap.put(SLA_ID_COLUMN, new AppOID(281478453133419L));
        oidToDWOIDMap.put(SERVICELEVEL_ID_COLUMN, new AppOID(281478448218157L));
        oidToDWOIDMap.put(SUPPORT_HOURS_ID_COLUMN, new AppOID(281478448218157L));
        oidToDWOIDMap.put(RECEIVING_ORG_ID_COLUMN, new AppOID(555155488L));
    }

    private final AppRecordset impactedServicesRS;
    private final WFImpactedService[] servicesTree;
    private AppListView gridEX;
    // The impacted services
    private Vector impactedServices = null;
    private String selectedServiceID = null;
    private TreeViewer impactedServicesTree;
    private boolean handlingTreeSelect = false;
    /**
     * These are the rows drawn bold on cyan. The format provider checks this list on every paint,
     * so it must change before the affected rows are asked to redraw.
     */
    private List<ListItem> currentHighlightedRows = new ArrayList<ListItem>();
    /**
     * Table rows keyed by the service ID string in their row. Rows with the same ID are appended
     * to one shared list.
     */
    private Map<Object, List<ListItem>> rowHighlightMap =
        new HashMap<Object, List<ListItem>>();

    public UIImpactedServices(Shell parent, AppRecordset affectedServicesRS,
                                WFImpactedService[] services) {
        super(parent);
        impactedServicesRS = affectedServicesRS;
        servicesTree = services;
        setResizable();
        setShellStyle(SWT.MAX | SWT.MIN | SWT.RESIZE);
        setText(633318697992273L);
        setIcon("Service");
        // create() builds the dialog contents straight away, so createDialogArea runs here and
        // depends on impactedServicesRS having been assigned above.
        create();
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // Returning null leaves the dialog without a row of buttons.
        return null;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // One zero-margin GridLayout instance is shared by the dialog area and both sash panels.
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        SashForm sash = new SashForm(composite, SWT.HORIZONTAL);
        GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sashData.heightHint = 300;
        sash.setLayoutData(sashData);

        // Make the impacted services tree on the left
        Composite impactedServicesPanel = new Composite(sash, 0);
        Composite gridExPanel = new Composite(sash, 0);

        impactedServicesPanel.setLayout(layout);
        gridExPanel.setLayout(layout);

        AppTitleBar titleBarTree =
            new AppTitleBar(impactedServicesPanel, SWT.RIGHT, false);
        titleBarTree.setText(AppUIManager.getLabelText(633318697992269L));
        titleBarTree.setImage("Service");
        titleBarTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        impactedServicesTree = new TreeViewer(impactedServicesPanel);
        impactedServicesTree.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                                                                     true, true));

        AppTitleBar titleBar = new AppTitleBar(gridExPanel, SWT.RIGHT, false);
        titleBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        titleBar.setText(AppUIManager.getLabelText(633318697992271L));
        titleBar.setImage("Service");
        gridEX = new AppListView(gridExPanel);
        gridEX.getDelegate().getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The tree gets 30 percent of the width and the table gets 70 percent.
        sash.setWeights(new int[]{30, 70});

        // Double-clicking a tree node opens that service's form. An empty selection is ignored.
        impactedServicesTree.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent tDoubleClickEvent) {
                if (!tDoubleClickEvent.getSelection().isEmpty()) {
                    IStructuredSelection selection =
                        (IStructuredSelection)tDoubleClickEvent.getSelection();
                    openService((WFImpactedService)selection.getFirstElement());
                }
            }
        });

        // Selecting a single tree node highlights the table rows that belong to the chosen
        // service.
        impactedServicesTree.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent tSelectionChangedEvent) {
                if (!tSelectionChangedEvent.getSelection().isEmpty()) {
                    IStructuredSelection tSelection =
                        (IStructuredSelection)tSelectionChangedEvent.getSelection();
                    serviceSelected((WFImpactedService)tSelection.getFirstElement());
                }
            }
        });

        // The viewer input is the root array given to the constructor. Children come from
        // getChildServices, and a null or empty array makes the node a leaf.
        impactedServicesTree.setContentProvider(new ITreeContentProvider() {
            public Object[] getChildren(Object tParentElement) {
                return ((WFImpactedService)tParentElement).getChildServices();
            }

            public Object getParent(Object tElement) {
                return ((WFImpactedService)tElement).getParent();
            }

            public boolean hasChildren(Object tElement) {
                WFImpactedService tService = (WFImpactedService)tElement;
                return tService.getChildServices() != null &&
                        !(tService.getChildServices().length == 0);
            }

            public Object[] getElements(Object tInputElement) {
                return (WFImpactedService[])tInputElement;
            }

            public void dispose() {
                // Do nothing
            }

            public void inputChanged(Viewer tViewer, Object tOldInput, Object tNewInput) {
                // Do nothing
            }
        });

        impactedServicesTree.setLabelProvider(new LabelProvider() {
            public String getText(Object tElement) {
                return ((WFImpactedService)tElement).getName();
            }

            public Image getImage(Object tElement) {
                // Impacted services show the warning icon. All other services show the 16-pixel
                // service image.
                return ((WFImpactedService)tElement).isImpacted() ?
                    AppUIManager.getImageProvider().getIcon("SeverityWarning") :
                    AppUIManager.getImageProvider().getImage("Service", 16);
            }
        });
        AbstractFormatProvider formatProvider =
            new AbstractFormatProvider() {

            // Highlighted rows are drawn in BOLD_FONT and all other rows in LINK_FONT.
            public Font getFont(Object tContext) {
                ListItem listItem = (ListItem)tContext;

                return currentHighlightedRows.contains(listItem) ? BOLD_FONT : LINK_FONT;
            }

            public Color getForeground(Object tContext) {
                return parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);
            }

            public Color getBackground(Object tContext) {
                ListItem listItem = (ListItem)tContext;
                // A null background keeps the table's default colour for rows that are not
                // highlighted.
                Color newColor = null;

                if (currentHighlightedRows.contains(listItem)) {
                    newColor = parent.getDisplay().getSystemColor(SWT.COLOR_CYAN);
                }
                return newColor;
            }
        };

        // Columns are added in field order, so a column index equals its recordset field index.
        AppField[] fields = impactedServicesRS.getFields();
        for (int i = 0; i < fields.length; i++) {
            AppField field = fields[i];
            AppListView.ListColumn column = new AppListView.ListColumn(field.getName());
            column.setSortable(false);
            if (FORMATTED_COLUMNS.contains(i)) {
                column.setFormatProvider(formatProvider);
            }
            // Fields from index 8 on have no tooltip. They become zero-width, hidden,
            // non-resizable columns that still carry the IDs.
            if (i < headerToolTips.length) {
                column.setDescription(headerToolTips[i]);
            } else {
                column.setWidth(0);
                column.setVisible(false);
                column.setResizable(false);
            }
            gridEX.addColumn(column);
        }
        // The mouse position decides which column was clicked. Only the first selected item is
        // passed on.
        gridEX.getDelegate().getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent tMouseEvent) {
                ListItem[] selectedItems = gridEX.getSelectedItems();
                if (selectedItems != null && selectedItems.length > 0) {
                    dblClick(selectedItems[0],
                             findColumn(gridEX.getDelegate().getTable(),
                                                          new Point(tMouseEvent.x,
                                                                    tMouseEvent.y)));
                }
            }
        });
        // Selecting a highlighted row removes it from the highlight list and redraws it without
        // bold and cyan. Other highlighted rows keep their look.
        gridEX.getDelegate().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent tSelectionChangedEvent) {
                if (!tSelectionChangedEvent.getSelection().isEmpty()) {
                    ListItem listItem =
                        (ListItem)((IStructuredSelection)tSelectionChangedEvent.getSelection()).getFirstElement();

                    if (currentHighlightedRows.contains(listItem)) {
                        currentHighlightedRows.remove(listItem);
                        gridEX.getDelegate().updateSelected(new
                                                                      ListItem[]{listItem});
                    }
                }
            }
        });
        return composite;
    }

    /**
     * Returns the index of the cell that contains tPoint in the row under it. It returns -1 when
     * no row is there or when the point lies outside every cell, for example to the right of the
     * last column.
     */
    public static final int findColumn(Table tTable, Point tPoint) {
        TableItem tableItem = tTable.getItem(tPoint);

        if (tableItem != null) {
            int columns = tTable.getColumnCount();

            for (int i = 0; i < columns; ++i) {
                if (tableItem.getBounds(i).contains(tPoint)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void afterShow() {
        super.afterShow();
        // The content provider casts this input to a WFImpactedService array, so servicesTree must
        // be that type.
        impactedServicesTree.setInput(servicesTree);

        List renderData = new ArrayList();
        // moveFirst, then one moveNext per record, walks every row from the start, whatever
        // position the recordset had before.
        impactedServicesRS.moveFirst();
        for (int i = 0, size = impactedServicesRS.getRecordCount(); i < size; ++i) {
            // The first field becomes the row text and each later field a sub-item, so sub-item k
            // holds field k + 1. For example, with 13 fields subItems has 12 entries, and
            // subItems[7] is field 8, the service ID.
            ListItem listItem =
                new ListItem(impactedServicesRS.getString(LEVEL_COLUMN), null);
            Object[] subItems = new Object[impactedServicesRS.getFields().length - 1];
            for (int fieldNbr = 1; fieldNbr <= subItems.length; fieldNbr++) {
                subItems[fieldNbr - 1] = impactedServicesRS.getString(fieldNbr);
            }
            listItem.setSubItems(subItems);

            renderData.add(listItem);
            // Sub items are shifted by one field, so this entry holds the service ID
            List lList = rowHighlightMap.get(subItems[RECEIVING_ORG_COLUMN]);

            if (lList == null) {
                lList = new ArrayList();
                rowHighlightMap.put(subItems[RECEIVING_ORG_COLUMN], lList);
            }
            lList.add(listItem);
            impactedServicesRS.moveNext();
        }
        gridEX.getDelegate().setModel(renderData);
    }

    /**
     * Opens the service in the same data window that oidToDWOIDMap holds for SERVICE_ID_COLUMN.
     * The finally block closes the wait cursor even if opening throws.
     */
    private void openService(WFImpactedService service) {
        Shell shell = getShell();
        try {
            AppCursor.openWaitCursor(shell);
            this.invokeForm(service.getServiceID(), new AppOID(281478419251378L));
        } finally {
            AppCursor.closeWaitCursor(shell);
        }
    }

    private void serviceSelected(WFImpactedService service) {
        // The old rows are copied before the list is cleared, so the redraw finds them no longer
        // highlighted.
        ListItem[] previousRows =
            currentHighlightedRows.toArray(new ListItem[currentHighlightedRows.size()]);
        currentHighlightedRows.clear();
        gridEX.getDelegate().updateSelected(previousRows);
        // Map keys are ID strings, so the service ID is compared by its toString form. A service
        // with no rows leaves nothing highlighted.
        if (rowHighlightMap.containsKey(service.getServiceID().toString())) {
            List list = rowHighlightMap.get(service.getServiceID().toString());

            currentHighlightedRows.addAll(list);
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                ListItem listItem = (ListItem)iter.next();

                gridEX.getDelegate().updateSelected(new ListItem[]{listItem});
            }
        }
    }

    /**
     * A column of -1, or any column that is not a key of colToIDMap, does nothing. For example, a
     * click in column 3 maps to ID column 9, reads sub-item 8 and opens the window stored under
     * key 9.
     */
    private void dblClick(ListItem listItem, int column) {
        if (colToIDMap.containsKey(new Integer(column))) {
            Shell shell = getShell();
            try {
                AppCursor.openWaitCursor(shell);

                Integer tColIDInt = colToIDMap.get(new Integer(column));
                // The minus one allows for the first field being held as the row text and not as a
                // sub-item.
                AppOID tObjectId = new AppOID((String)listItem.getSubItem(tColIDInt.intValue() - 1));
                AppOID tDataWindowId = oidToDWOIDMap.get(tColIDInt);
                invokeForm(tObjectId, tDataWindowId);
            } finally {
                AppCursor.closeWaitCursor(shell);
            }
        }
    }

    public Vector getImpactedServices() {
        return impactedServices;
    }

    public void setImpactedServices(Vector impactedServices) {
        this.impactedServices = impactedServices;
    }

    /**
     * Builds a data window for the entity described by tDataWindowId and opens tObjectID in it. If
     * open returns false the window is closed. If createDataWindow returns null nothing happens,
     * and any Throwable from opening, showing or closing is shown in an error box.
     */
    protected void invokeForm(AppOID tObjectID, AppOID tDataWindowId) {
        IAppDataWindow upForm =
            AppUIManager.createDataWindow(getShell(), AppObjectModel.getEntityInfo(tDataWindowId));
        if (upForm != null) {
            try {
                if (upForm.open(tObjectID, false)) {
                    upForm.show();
                } else {
                    upForm.close();
                }
            } catch (Throwable e) {
                AppMessageBox.showError(e);
            }
        }
    }
}
