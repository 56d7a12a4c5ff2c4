/*
 * Extends a JFace TableViewer over a virtual SWT table to show a model array in columns described
 * by IColumn objects. addColumns builds or reuses SWT table columns, label providers and sorters,
 * and setModel wraps the model into GridNode rows that the inner content provider hands to the
 * table. Table and column resize events go through arrange, which, when auto-resize is on,
 * stretches or shrinks one resizable column so the columns fill the table width. The
 * inColumnResize flag and a table data key keep the widths this class sets itself from re-entering
 * arrange or reaching the column resize listeners.
 */
package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IColumn.Order;
import com.hp.ifc.ui.widgets.util.WidgetUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class GridTableViewer extends TableViewer implements IGridViewer {

    /**
     * Set on the table only while arrange changes a column width, so the resize listeners can tell
     * those events apart from other resizes.
     */
    private static final String GRID_COLUMN_INEVENT_KEY = "grid.column.inevent";
    /**
     * Column data flag set by setColumnAutoFit; arrange prefers the rightmost resizable column
     * carrying it as the one to stretch.
     */
    private static final String GRID_COLUMN_AUTOFIT_KEY = "grid.column.autofit";
    /**
     * Column data key holding the IColumn shown in that table column, which for a checkable column
     * is its adapter.
     */
    private static final String GRID_COLUMN_KEY = "grid.column";

    /**
     * Raw model objects from the last setModel; null means no model, and its length is the row
     * count reported by getRowCount.
     */
    protected Object[] elements;
    protected IGridFormatProvider formatProvider;

    /**
     * Columns as the caller passed them, in add order; getColumnAt and getColumnCount index into
     * this list.
     */
    protected List<IColumn> userColumns = new ArrayList<IColumn>();
    /**
     * Same order as userColumns, but a checkable column is replaced by its BooleanColumnAdapter;
     * sorterMap, columnMap and checkColumn all work from this list.
     */
    protected List<IColumn> columns = new ArrayList<IColumn>();

    /**
     * SWT columns in creation order; none is ever disposed, so after clearColumns this can hold
     * more entries than columns and later adds reuse them. Index-based setters look up columns
     * here by that position.
     */
    protected List<TableColumn> tableColumns = new ArrayList<TableColumn>();

    /**
     * Parallel arrays: sortColumns[i] is an index into columns and orders[i] its direction, as
     * stored by setSortColumns.
     */
    protected int[] sortColumns = new int[0];
    protected Order[] orders = new Order[0];

    /**
     * Both maps are keyed by the entry in columns, not the user column; sorterMap only has entries
     * for sortable columns or ones passed to setSortColumns.
     */
    protected Map<IColumn, GridTableViewerColumnSorter> sorterMap = new HashMap<IColumn, GridTableViewerColumnSorter>();
    protected Map<IColumn, TableColumn> columnMap = new HashMap<IColumn, TableColumn>();

    private ControlAdapter controlListener;
    private ControlAdapter controlColumnListener;
    private ListenerList viewColResizeListeners = new ListenerList();
    private ListenerList viewColSelectionListeners = new ListenerList();

    /**
     * While false, both resize listeners skip arrange and the column listener does not notify;
     * code that sets widths itself clears it around the change and then restores it.
     */
    private boolean inColumnResize = true;
    /**
     * Gate for arrange, which returns at once while this is false, the default.
     */
    private boolean columnAutoResize = false;
    
    public GridTableViewer(Composite parent) {
        this(parent, true);
    }

    /**
     * Selection mode comes from multiSelect, and the GridNode provider is installed through
     * super.setContentProvider. The table listener rearranges columns when the table is resized;
     * the per-column listener is attached in addColumn, to visible columns only.
     */
    public GridTableViewer(Composite parent, boolean multiSelect) {
        // forcing virtual list
        super(parent, (multiSelect? SWT.MULTI: SWT.SINGLE)|SWT.VIRTUAL|SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL|SWT.H_SCROLL);
        GridTableViewContentProvider provider = new GridTableViewContentProvider(this);
        super.setContentProvider(provider);
        final Table table = getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Reacts to resizes of the table itself; the in-event check only skips events whose widget
        // is not the table.
        controlListener = new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                if (inColumnResize) {
                    if (table.getData(GRID_COLUMN_INEVENT_KEY) != null && e.widget != table) {
                        return;
                    }
                    arrange();
                }
            }
        };
        // Runs when a visible column is resized: events raised while arrange is setting a width
        // are dropped, then columns are rearranged and resize listeners get an Event whose data is
        // the resized column, unless it is the last column with positive width in display order.
        controlColumnListener = new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                if (table.getData(GRID_COLUMN_INEVENT_KEY) != null && e.widget != table) {
                    return;
                }
                if (inColumnResize) {
                    arrange();
                    if (isStretchedLastColumn(e.widget))
                        return;
                    Event evt = new Event();
                    evt.data = e.getSource();
                    fireColResizeListeners(evt);
                }
            }
        };
        table.addControlListener(controlListener);
    }

    /**
     * Calls are dropped, keeping the GridNode provider installed by the constructor.
     */
    @Override
    public void setContentProvider(IContentProvider contentProvider) {
    }

    /**
     * Column redraw is suspended for the whole batch and resumed in finally even if one add
     * throws.
     */
    public void addColumns(IColumn... columns) {
        try {
            setTableColumnRedraw(false);
            for (IColumn column : columns) {
                addColumn(getTable(), column);
            }
        } finally {
            setTableColumnRedraw(true);
        }
    }

    /**
     * Wraps a checkable column in BooleanColumnAdapter, then registers it: userColumns gets c,
     * while columns and both maps get the adapter. Visible columns get at least 25 pixels, so a
     * width of 10 becomes 25, plus the resize listener; hidden ones get width 0, no resizing and
     * no listener.
     */
    private void addColumn(final Table table, final IColumn c) {
        final IColumn column;
        if (c.isCheckable()) {
            column = new BooleanColumnAdapter(c);
        } else {
            column = c;
        }
        // Must run before columns.add, since getTableColumn uses the current size of columns as
        // the index of a reusable SWT column.
        TableColumn tableColumn = getTableColumn(table, column);
        tableColumn.setData(GRID_COLUMN_KEY, column);
        userColumns.add(c);
        this.columns.add(column);
        columnMap.put(column, tableColumn);
        tableColumn.setText(column.getColumnHeaderText());
        tableColumn.setToolTipText(column.getDescription());
        tableColumn.setAlignment(column.getAlignment().getValue());
        tableColumn.setImage(column.getColumnHeaderImage());
        tableColumn.setResizable(column.isResizable());
        tableColumn.setMoveable(true);
        int width = column.getWidth();
        if (c.isVisible()) {
            if (width < 25)
                width = 25;
            tableColumn.addControlListener(controlColumnListener);
        } else {
            width = 0;
            tableColumn.setResizable(false);
        }
        // Cleared so the listener just attached neither arranges nor notifies for this initial
        // width.
        inColumnResize = false;
        tableColumn.setWidth(width);
        inColumnResize = true;
        // Sort clicks reported by the sorter are forwarded to the column selection listeners.
        if (c.isSortable()) {
            GridTableViewerColumnSorter sorter = new GridTableViewerColumnSorter(this, tableColumn, column);
            sorter.addListener(new Listener() {
                @Override
                public void handleEvent(Event event) {
                    fireColSelectionListeners(event);
                }
            });
            sorterMap.put(column, sorter);
        }
        TableViewerColumn tvColumn = new TableViewerColumn(this, tableColumn);
        // Text and images come from the adapter column, while the format provider base is given
        // the user column.
        tvColumn.setLabelProvider(new GridViewerColumnFormatProvider(this, c) {
            @Override
            public String getText(Object element) {
                GridNode node = (GridNode) element;
                return column.getLabel(node.getElement());
            }

            @Override
            public Image getImage(Object element) {
                GridNode node = (GridNode) element;
                // For a node with children, only the column currently displayed first gets an
                // image, and it comes from the node's own column rather than this one; the other
                // columns show none.
                if (node.hasChildren()) {
                    if (table.getColumnOrder()[0] == table.indexOf(tableColumn)) {
                        return node.getColumn().getImage(node.getElement());
                    } else {
                        return null;
                    }
                }
                // Hidden columns never show an image for plain rows.
                return column.isVisible() ? column.getImage(node.getElement()) : null;
            }
        });
    }

    /**
     * Reuses the SWT column at position columns.size() when one is left over from before a
     * clearColumns; with three SWT columns and an empty column list, the first is returned.
     * Otherwise a new one is created and appended.
     */
    private TableColumn getTableColumn(Table table, IColumn column) {
        // please note tableColumns never be disposed
        if (tableColumns.size() > columns.size()) {
            return tableColumns.get(columns.size());
        }
        TableColumn tableColumn = new TableColumn(getTable(), column.getAlignment().getValue());
        tableColumns.add(tableColumn);
        return tableColumn;
    }

    /**
     * Drops all column and sort state but keeps the SWT columns, hiding each with width 0, no
     * resizing and no resize listener so addColumn can reuse them in order. inColumnResize is off
     * meanwhile so those width changes do not trigger arrange.
     */
    public void clearColumns() {
        try {
            setTableColumnRedraw(false);
            clearSortColumns();
            columns.clear();
            userColumns.clear();
            inColumnResize = false;
            for (GridTableViewerColumnSorter sorter : sorterMap.values()) {
                sorter.clear();
            }
            sorterMap.clear();
            columnMap.clear();
            getTable().setSortColumn(null);
            setComparator(null);
            for (TableColumn tblColumn : tableColumns) {
                tblColumn.removeControlListener(controlColumnListener);
                tblColumn.setWidth(0);
                tblColumn.setResizable(false);
            }
            inColumnResize = true;
        } finally {
            setTableColumnRedraw(true);
        }
    }

    // 加了counter控制
    int trCounter = 0;

    /**
     * Nestable suspend and resume: false increments trCounter, and only the call starting from 0
     * sends message 0x000B with 0 to the native table; true decrements, and only the call reaching
     * 0 sends it with 1, then toggles SWT redraw off and on. The sequence false, false, true, true
     * sends only on the first and last call, so each false needs a matching true.
     */
    private void setTableColumnRedraw(boolean redraw) {
        if (redraw) {
            boolean disable = --trCounter == 0;
            if (disable) {
                OS.DefWindowProc(getTable().handle, 0x000B, 1, 0);
                getControl().setRedraw(false);
                getControl().setRedraw(true);
            }
        } else {
            boolean enable = trCounter++ == 0;
            if (enable) {
                OS.DefWindowProc(getTable().handle, 0x000B, 0, 0);
            }
        }
    }

    public void setColumnAutoResize(boolean autoFit) {
        this.columnAutoResize = autoFit;
    }

    public void setInColumnResize(boolean resize) {
        this.inColumnResize = resize;
    }

    public void setGridLine(boolean newVisibility) {
        getTable().setLinesVisible(newVisibility);
    }

    /**
     * Resets the row count to 0 and gives the content provider an empty node array.
     */
    public void clearModel() {
        elements = null;
        setInput(new GridNode[0]);
    }

    /**
     * The index is into userColumns, so a checkable column comes back as it was passed in, not as
     * its adapter.
     */
    public IColumn getColumnAt(int index) {
        return userColumns.get(index);
    }

    public int getColumnCount() {
        return userColumns.size();
    }

    public IColumn[] getUserColumns() {
        return userColumns.toArray(new IColumn[userColumns.size()]);
    }

    /**
     * Returns the live list, so callers that change it change the viewer's column state.
     */
    public List<IColumn> getColumns() {
        return columns;
    }

    public int[] getSortColumns() {
        return sortColumns;
    }

    public Map<IColumn, GridTableViewerColumnSorter> getSortMap() {
        return this.sorterMap;
    }

    public Order[] getOrders() {
        return orders;
    }

    /**
     * Rows are bounded by the model length, not the table's item count; returns null outside that
     * range or when the item carries no GridNode.
     */
    public Object getElementAtRow(int row) {
        if (row < 0 || row >= getRowCount())
            return null;
        TableItem item = getTable().getItem(row);
        if (item == null)
            return null;
        item.getText();// 触发getElements()...getElement(), 下面立即可见
        return getLazyElement(item);
    }

    /**
     * Unwraps the GridNode stored as item data; a null item, or one without a node, gives null.
     */
    private Object getLazyElement(TableItem item) {
        if (item != null) {
            GridNode node = (GridNode) item.getData();
            if (node != null)
                return node.getElement();
        }
        return null;
    }

    public int getRowCount() {
        return elements == null ? 0 : elements.length;
    }

    /**
     * The viewer's selection holds GridNode wrappers; each is unwrapped to its model object,
     * keeping selection order.
     */
    public Object[] getSelected() {
        Object[] result = ((IStructuredSelection) super.getSelection()).toArray();
        List<Object> elements = new ArrayList<Object>();
        for (Object temp : result) {
            elements.add(((GridNode) temp).getElement());
        }
        return elements.toArray();
    }

    /**
     * Builds one string per selected row from the labels of visible user columns in add order, not
     * display order, each followed by the delimiter; labels a and b with a comma give "a,b,".
     */
    public String[] getSelectedAsString(String delimiter) {
        Object[] result = ((IStructuredSelection) super.getSelection()).toArray();
        List<String> results = new ArrayList<String>();
        for (Object node : result) {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < getColumnCount(); i++) {
                IColumn column = getColumnAt(i);
                if (!column.isVisible()) {
                    continue;
                }
                String value = column.getLabel(((GridNode) node).getElement());
                buffer.append(value).append(delimiter);
            }
            results.add(buffer.toString());
        }
        return results.toArray(new String[results.size()]);
    }

    /**
     * Indexes are the table row positions of the selected items.
     */
    public int[] getSelectedIndex() {
        Table table = getTable();
        TableItem[] selectionItems = table.getSelection();
        int[] indexes = new int[selectionItems.length];
        for (int i = 0; i < selectionItems.length; i++) {
            indexes[i] = table.indexOf(selectionItems[i]);
        }
        return indexes;
    }

    /**
     * Refreshes rows whose element is identical or equal to any given value, scanning the input in
     * order and stopping once as many matches as values are found. Returns false only when there
     * is no input, even if nothing matched. equals is called on each node's element, so elements
     * must be non-null.
     */
    public boolean updateSelected(Object... values) {
        GridNode[] input = (GridNode[]) getInput();
        if (input == null || input.length == 0) {
            return false;
        }
        List<GridNode> nodes = new ArrayList<GridNode>();
        for (GridNode node : input) {
            for (Object value : values) {
                Object element = node.getElement();
                if (element == value || element.equals(value)) {
                    nodes.add(node);
                }
            }
            if (nodes.size() == values.length) {
                break;
            }
        }
        GridNode[] toRefresh = nodes.toArray(new GridNode[nodes.size()]);
        for (GridNode node : toRefresh) {
            super.refresh(node);
        }
        return true;
    }

    public void selectAll() {
        getTable().selectAll();
    }

    /**
     * Takes an array snapshot of the list, so later changes to the list are not seen.
     */
    public void setModel(List<?> model) {
        setModel(model.toArray());
    }

    /**
     * The model must be non-null. Nodes are built from columns with an empty int array, and the
     * item count is set explicitly because the table is virtual.
     */
    public void setModel(Object[] model) {
        this.elements = model;
        setInput(new GridNodeBuilder(columns, new int[0]).build(model));
        getTable().setItemCount(model.length);
        GridTreeViewer.sizeAgain(getTable());
    }

    /**
     * Flips the SWT style bits through reflection on the private style field of Widget, so a MULTI
     * table with multi false loses MULTI and gains SINGLE. It then passes the native
     * single-selection flag to WidgetUtil in the argument chosen by multi. Any failure is
     * swallowed, leaving the mode as far as it got.
     */
    public void setMultiSelect(boolean multi) {
        try {
            Field field = Widget.class.getDeclaredField("style");
            field.setAccessible(true);
            int style = field.getInt(getTable());
            // unmask SWT.SINGLE|SWT.MULTI
            style = style & (~(SWT.SINGLE | SWT.MULTI));
            style = style | (multi ? SWT.MULTI : SWT.SINGLE);
            field.setInt(getTable(), style);
            WidgetUtil.modifyWindowStyle(getTable().handle, !multi ? OS.LVS_SINGLESEL : 0, multi ? OS.LVS_SINGLESEL : 0);
        } catch (Throwable e) {
        }
    }

    /**
     * Matches input nodes by identity or equals, as updateSelected does, and selects them with
     * redraw off so the table repaints once; nothing happens without input.
     */
    public void setSelected(Object... selected) {
        GridNode[] input = ((GridNode[]) getInput());
        if (input == null || input.length == 0) {
            return;
        }
        List<GridNode> nodes = new ArrayList<GridNode>();
        for (GridNode node : input) {
            for (Object value : selected) {
                Object element = node.getElement();
                if (element == value || element.equals(value)) {
                    nodes.add(node);
                }
            }
            if (nodes.size() == elements.length) {
                break;
            }
        }
        StructuredSelection selection = new StructuredSelection(nodes.toArray());
        Control control = getControl();
        control.setRedraw(false);
        try {
            super.setSelection(selection);
        } finally {
            control.setRedraw(true);
        }
    }

    /**
     * The index refers to the SWT column in creation order and is checked against the size of
     * columns; a negative width throws before any width change.
     */
    public void setColumnWidth(int index, int width) {
        inColumnResize = false;
        if (width < 0) {
            throw new IllegalArgumentException("Negative column width");
        }
        checkColumn(index);
        tableColumns.get(index).setWidth(width);
        inColumnResize = true;
    }

    /**
     * Hides the column with width 0 and locks resizing; its resize listener stays attached.
     */
    public void setColumnInvisible(int index) {
        inColumnResize = false;
        checkColumn(index);
        tableColumns.get(index).setWidth(0);
        tableColumns.get(index).setResizable(false);
        inColumnResize = true;
    }

    public void setHeaderVisible(boolean visible) {
        getTable().setHeaderVisible(visible);
    }

    /**
     * Columns without a sorter report Order.NONE.
     */
    public Order getColumnSorting(int columnIndex) {
        checkColumn(columnIndex);
        GridTableViewerColumnSorter sorter = sorterMap.get(columns.get(columnIndex));
        return sorter != null ? sorter.direction : Order.NONE;
    }

    public void setColumnCaption(int index, String caption) {
        checkColumn(index);
        tableColumns.get(index).setText(caption);
    }

    public IGridFormatProvider getFormatProvider() {
        return formatProvider;
    }

    /**
     * Refreshes at once only when a model is set.
     */
    public void setFormatProvider(IGridFormatProvider formatProvider) {
        this.formatProvider = formatProvider;
        if (elements != null) {
            super.refresh();
        }
    }

    /**
     * All indexes are checked before any state changes, and a sorter is created for columns not
     * marked sortable so sorting can still be applied to them. Only the first pair is applied:
     * indexes [2, 0] with two orders store both but sort column 2 by the first order. Empty arrays
     * store empty state and sort nothing.
     */
    public void setSortColumns(int[] columnIndexs, Order[] orders) {
        if (columnIndexs.length != orders.length) {
            throw new IllegalArgumentException("Size mismatch");
        }
        checkColumn(columnIndexs);
        this.sortColumns = columnIndexs;
        this.orders = orders;
        for (int i = 0; i < columnIndexs.length; i++) {
            IColumn column = columns.get(columnIndexs[i]);
            GridTableViewerColumnSorter sorter = sorterMap.get(column);
            if (sorter == null) {
                TableColumn tableColumn = columnMap.get(column);
                // just setup sorter
                sorter = new GridTableViewerColumnSorter(this, tableColumn, column);
                sorter.addListener(new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        fireColSelectionListeners(event);
                    }
                });
                sorterMap.put(column, sorter);
            }
        }
        if (columnIndexs.length > 0) {
            // now continue sorting...
            setColumnSorting(columnIndexs[0], orders[0]);
        }
    }

    /**
     * Does nothing for a column without a sorter; the index must be valid in columns.
     */
    public void setColumnSorting(int columnIndex, Order order) {
        checkColumn(columnIndex);
        GridTableViewerColumnSorter sorter = sorterMap.get(columns.get(columnIndex));
        if (sorter != null) {
            sorter.setSorter(sorter, order);
        }
    }

    private void checkColumn(int... columnIndexs) {
        for (int columnIndex : columnIndexs) {
            if (columnIndex < 0 || columnIndex >= columns.size()) {
                throw new IllegalArgumentException("Column index out of bound: " + columnIndex);
            }
        }
    }

    /**
     * Walks every table item in row order and returns its model object, or null where an item has
     * no GridNode.
     */
    public List<Object> traverse() {
        TableItem[] items = getTable().getItems();
        List<Object> result = new ArrayList<Object>();
        for (TableItem item : items) {
            item.getText();// pin invoking of ContentProvider.getElement(int)
            result.add(getLazyElement(item));
        }
        return result;
    }

    public void arrange() {
        if (!columnAutoResize)
            return;
        try {
            // Saved so the flag is put back after each width change below, whatever it was on
            // entry.
            boolean inColumnResize = this.inColumnResize;
            getControl().setRedraw(false);
            final Table table = getTable();
            // This return still reaches finally, so redraw is turned back on.
            if (table.getColumnCount() == 0)
                return;
            TableColumn lastResizeable = null;
            int lastResiableIndex = -1;

            int areaWidth = table.getBounds().width;
            int colWidth = 0;
            int[] columnOrders = table.getColumnOrder();
            for (int i = columnOrders.length - 1; i >= 0; i--) {
                TableColumn column = table.getColumn(columnOrders[i]);
                colWidth += column.getWidth() + table.getGridLineWidth();
                if (column.getResizable()) {
                    if (lastResizeable == null && column.getData(GRID_COLUMN_AUTOFIT_KEY) != null) {
                        lastResizeable = column;
                    }
                    if (lastResiableIndex == -1) {
                        lastResiableIndex = columnOrders[i];
                    }
                }
            }
            if (lastResizeable == null) {// 如果没有自动扩展的
                if (lastResiableIndex == -1) {
                    // 如果也没有可变大小的列
                    return;
                }
                lastResizeable = table.getColumn(lastResiableIndex);
            }

            // Marks the width change as coming from arrange, so the column listener drops the
            // event it raises.
            table.setData(GRID_COLUMN_INEVENT_KEY, Boolean.TRUE);
            if (colWidth < areaWidth) {
                this.inColumnResize = false;
                lastResizeable.setWidth((areaWidth - colWidth) + lastResizeable.getWidth());
                this.inColumnResize = inColumnResize;
            } else if (colWidth - lastResizeable.getWidth() < areaWidth) {
                this.inColumnResize = false;
                lastResizeable.setWidth((areaWidth - colWidth) + lastResizeable.getWidth());
                this.inColumnResize = inColumnResize;
            }
            table.setData(GRID_COLUMN_INEVENT_KEY, null);
        } finally {
            getControl().setRedraw(true);
        }
    }

    /**
     * @return whether the column is the last one shown: the table stretches it
     *         over the rest of its width (GTK), a width the user did not set.
     */
    private boolean isStretchedLastColumn(Widget column) {
        Table table = getTable();
        TableColumn last = null;
        // Zero-width columns count as hidden, so the result is the last column in display order
        // with positive width.
        for (int index : table.getColumnOrder()) {
            if (table.getColumn(index).getWidth() > 0)
                last = table.getColumn(index);
        }
        return column == last;
    }

    /**
     * Resets only the stored index and order arrays; when they are already empty it returns
     * without reallocating.
     */
    public void clearSortColumns() {
        if (sortColumns.length == 0)
            return;
        sortColumns = new int[0];
        orders = new Order[0];
    }

    /**
     * Flags the column auto-fit and resizable so arrange prefers it, then sizes it: with no model,
     * or for column 0, it uses pack. Otherwise the width is the header text plus 16, raised to any
     * row's label width plus image width + 2 plus 10; a 40-pixel header gives 56, a 60-pixel label
     * with a 16-pixel image gives 88, so 88 wins. Rows with an empty label are not measured.
     */
    public void setColumnAutoFit(int columnIndex) {
        try {
            setTableColumnRedraw(false);
            inColumnResize = false;
            checkColumn(columnIndex);
            TableColumn column = tableColumns.get(columnIndex);
            column.setResizable(true);
            column.setData(GRID_COLUMN_AUTOFIT_KEY, Boolean.TRUE);
            if (elements == null || elements.length == 0 || columnIndex == 0) {
                column.pack();
                inColumnResize = true;
                return;
            }

            Font font = getTable().getFont();
            GC gc = new GC(getTable());
            IColumn targetColumn = userColumns.get(columnIndex);
            int newWidth = gc.textExtent(targetColumn.getColumnHeaderText()).x + 16;
            for (int i = 0; i < elements.length; i++) {
                Object element = elements[i];
                String text = targetColumn.getLabel(element);
                Image image = targetColumn.getImage(element);
                if (text != null && text.length() != 0) {
                    // Row fonts from the format provider apply to the measurement, with the model
                    // index i passed as the row.
                    if (formatProvider != null) {
                        Font format = formatProvider.getFont(element, i);
                        gc.setFont(format != null ? format : font);
                    }
                    int width = gc.textExtent(text).x;
                    if (image != null) {
                        width += image.getImageData().width + 2;
                    }
                    width += 10;
                    if (width > newWidth) {
                        newWidth = width;
                    }
                }
            }
            gc.dispose();
            column.setWidth(newWidth);
            inColumnResize = true;
        } finally {
            setTableColumnRedraw(true);
        }
    }

    /**
     * Returns the SWT column; the key is the entry from getColumns, which for a checkable column
     * is its adapter.
     */
    public Object getColumnItem(IColumn column) {
        return columnMap.get(column);
    }

    public int getColumnWidth(IColumn gridColumn) {
        return columnMap.get(gridColumn).getWidth();
    }

    public void addColResizeListener(Listener listener) {
        viewColResizeListeners.add(listener);
    }

    public void removeColResizeListener(Listener listener) {
        viewColResizeListeners.remove(listener);
    }

    public void addColSelectionListener(Listener listener) {
        viewColSelectionListeners.add(listener);
    }

    public void removeColSelectionListener(Listener listener) {
        viewColSelectionListeners.remove(listener);
    }

    /**
     * Iterates the array from getListeners, so a listener may add or remove listeners while an
     * event is dispatched.
     */
    private void fireColResizeListeners(Event event) {
        Object[] listeners = viewColResizeListeners.getListeners();
        for (Object listener : listeners) {
            ((Listener) listener).handleEvent(event);
        }
    }

    private void fireColSelectionListeners(Event event) {
        Object[] listeners = viewColSelectionListeners.getListeners();
        for (Object listener : listeners) {
            ((Listener) listener).handleEvent(event);
        }
    }

    /**
     * Holds the GridNode array from the last setInput and returns it for any input element; its
     * elements field shadows the viewer's raw model array.
     */
    private class GridTableViewContentProvider implements IStructuredContentProvider {

        private TableViewer viewer;
        private GridNode[] elements;

        public GridTableViewContentProvider(TableViewer viewer) {
            this.viewer = viewer;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            elements = (GridNode[]) newInput;
        }

        /**
         * Replaces the item at index with its node; index must lie inside the current node array.
         */
        public void updateElement(int index) {
            viewer.replace(elements[index], index);
        }

        public Object[] getElements(Object inputElement) {
            return elements;
        }

    }

}
