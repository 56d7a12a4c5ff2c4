/*
 * Shows a flat array of row objects as a grid whose rows can be grouped into collapsible category
 * nodes by chosen columns, built on a JFace TreeViewer. Callers first add IColumn definitions.
 * Each becomes an SWT TreeColumn with a label provider and, when sortable, a column sorter.
 * setModel then builds a GridNode tree from the elements and the current category columns and sets
 * it as the viewer input. Column widths can be stretched to fill the tree on resize; the
 * inColumnResize flag and a tree data key keep programmatic width changes from re-triggering that
 * layout. Row indexes used by the selection methods count leaf items only, in depth-first order.
 */
package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Grid viewer whose leaves wrap the caller's row objects and whose inner nodes are category
 * groups; the input is always a GridNode array, which getInput casts rely on.
 */
public class GridTreeViewer extends TreeViewer implements IGridViewer
{
    /**
     * Set on the Tree while arrange changes a width, so the resize event that change raises on a
     * column is ignored by both control listeners.
     */
    private static final String GRID_COLUMN_INEVENT_KEY = "grid.column.inevent";
    /**
     * Marks a TreeColumn, via setColumnAutoFit, as the column arrange prefers to stretch over the
     * rightmost resizable one.
     */
    private static final String GRID_COLUMN_AUTOFIT_KEY = "grid.column.autofit";
    /**
     * Each TreeColumn stores the IColumn it shows (the checkable adapter when one was made) under
     * this key.
     */
    private static final String GRID_COLUMN_KEY = "grid.column";

    /** if column auto resize  */
    private boolean columnAutoResize;

    /** in event of column resizing? */
    private boolean inColumnResize;

    /** Control Listener */
    private ControlAdapter controlListener;

    /** Column resize listener */
    private ControlAdapter controlColumnListener;

    /** Mouse(or double click) listener */
    private List<IDoubleClickListener> mouseListeners;

    /**
     * The array last given to setModel, or null before that and after clearModel; getRowCount and
     * setColumnAutoFit read it, not the tree items.
     */
    protected Object[] elements;

    protected IGridFormatProvider formatProvider;

    /**
     * Columns exactly as callers passed them, index-aligned with columns; getColumnAt,
     * getColumnCount and the string export read this list.
     */
    protected List<IColumn> userColumns;

    /**
     * Same columns as userColumns, but checkable ones are replaced by their BooleanColumnAdapter;
     * sorter and category indices are resolved against this list.
     */
    protected List<IColumn> columns;

    /**
     * SWT columns in creation order; they are never disposed here, so after clearColumns this list
     * can be longer than columns and its extra entries sit hidden until reused.
     */
    protected List<TreeColumn> treeColumns;

    /**
     * Indices into columns passed to GridNodeBuilder as grouping levels; its length is also the
     * depth given to GridNode.finalAll when searching for rows.
     */
    protected int[] categoryColumns;

    /**
     * Parallel to orders: sortColumns[i] is sorted in direction orders[i].
     */
    protected int[] sortColumns;

    protected IColumn.Order[] orders;

    /**
     * One sorter per adapter column, created for sortable columns in addColumn and for any other
     * column named in setSortColumns.
     */
    protected Map<IColumn, GridTreeViewerColumnSorter> sorterMap;

    /**
     * Adapter column to the TreeColumn showing it; keys are the entries of columns, not of
     * userColumns.
     */
    protected Map<IColumn, TreeColumn> columnMap;

    /** view listeners */
    private ListenerList viewColResizeListeners;
    /**
     * Notified when a sorter raises an event, through the listener added in addColumn or
     * setSortColumns.
     */
    private ListenerList viewColSelectionListeners;


    /**
     * CTOR: all params the same as the Tree
     *
     * @param parent parent
     */
    public GridTreeViewer(Composite parent)
    {
        // Defaults to multiple selection.
        this(parent, true);
    }

    public GridTreeViewer(Composite parent, boolean isMultipleSelect) {
        // Selection mode comes from the flag; full-row selection, border and both scroll bars are
        // always on.
        super(
            parent,
            (isMultipleSelect ? SWT.MULTI : SWT.SINGLE)
            | SWT.BORDER
            | SWT.H_SCROLL | SWT.V_SCROLL
            | SWT.FULL_SELECTION
        );

        columns = new ArrayList<IColumn>();
        userColumns = new ArrayList<IColumn>();
        treeColumns = new ArrayList<TreeColumn>();
        categoryColumns = new int[0];
        sortColumns = new int[0];
        orders = new IColumn.Order[0];
        sorterMap = new HashMap<IColumn, GridTreeViewerColumnSorter>();
        columnMap = new HashMap<IColumn, TreeColumn>();
        viewColSelectionListeners = new ListenerList();
        viewColResizeListeners = new ListenerList();
        // True means resize events are acted on; each method that sets a width programmatically
        // clears it around the call so arrange and the resize listeners stay quiet.
        inColumnResize = true;
        columnAutoResize = false;
        mouseListeners = new ArrayList<IDoubleClickListener>();

        // default content provider
        super.setContentProvider(new GridViewerContentProvider());

        final Tree tree = getTree();

        // The header and grid lines are shown by default; setHeaderVisible and setGridLine change
        // them later.
        tree.setLayout(new TableLayout());
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        // when double-clicked, expand or collapse the subtree; leaves notify the listeners
        super.addDoubleClickListener(new IDoubleClickListener() {
            // A group row toggles its expansion through super, and a leaf row forwards the event
            // to the listeners kept in mouseListeners, so those listeners never see group
            // double-clicks.
            public void doubleClick(DoubleClickEvent event) {
                IStructuredSelection sel = (IStructuredSelection) event.getSelection();
                if (sel.isEmpty())
                    return;

                // The cast holds because every element of the input is a GridNode built by
                // GridNodeBuilder.
                GridNode node = (GridNode) sel.getFirstElement();
                if (node.hasChildren()) {
                    // same as + or -
                    GridTreeViewer.super.setExpandedState(node, !GridTreeViewer.super.getExpandedState(node));
                } else {
                    // Listeners registered through the overridden addDoubleClickListener live only
                    // in this list, not in JFace's own list.
                    for (Iterator iterator = mouseListeners.iterator(); iterator
                            .hasNext();) {
                        IDoubleClickListener listener = (IDoubleClickListener) iterator
                                .next();
                        listener.doubleClick(event);
                    }
                }
            }
        });

        // when viewer resized, re-arrange the columns
        controlListener = new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                // Tree resizes re-lay the columns unless arrange itself is running or the flag is
                // cleared.
                if (inColumnResize && (tree.getData(GRID_COLUMN_INEVENT_KEY) == null || e.widget == tree)) {
                    arrange();
                }
            }
        };
        // layout column widths
        controlColumnListener = new ControlAdapter()
        {
            // Attached only to visible columns, in addColumn; a width change the user makes
            // re-lays the columns and is then reported to the resize listeners.
            public void controlResized(ControlEvent e)
            {
                if (tree.getData(GRID_COLUMN_INEVENT_KEY) == null || e.widget == tree) {
                    if (inColumnResize) {
                        arrange();
                        // The stretched last column's width was set by the tree, not the user, so
                        // it is not reported.
                        if (isStretchedLastColumn(e.widget))
                            return;

                        // fire resize event
                        Event event = new Event();
                        // event.data carries the TreeColumn that was resized.
                        event.data = e.getSource();
                        fireColResizeListeners(event);
                    }
                }
            }
        };
        // Only the tree gets this listener; each column gets controlColumnListener when it is
        // added.
        tree.addControlListener(controlListener);
    }

    /**
     * Change multi select option
     * @param multiSelect isMultiSelect
     */
    public void setMultiSelect(boolean multiSelect) {
        // no way to modify style bits, use reflection?
        try {
            // Reaches the private style field of Widget by reflection; if anything fails, the
            // exception is swallowed and the style stays as it was.
            Field style = Widget.class.getDeclaredField("style");
            style.setAccessible(true);
            int oldStyle = style.getInt(getTree());
            // Both selection bits are cleared before one is set, so e.g. MULTI becomes SINGLE
            // rather than MULTI|SINGLE.
            oldStyle &= ~(SWT.SINGLE | SWT.MULTI);
            oldStyle |= multiSelect ? SWT.MULTI : SWT.SINGLE;
            style.setInt(getTree(), oldStyle);
        } catch (Throwable e) {
        }
    }

    /**
     * Set in column resize
     * @param inColumnResize in column resize?
     */
    public void setInColumnResize(boolean inColumnResize) {
        this.inColumnResize = inColumnResize;
    }

    /**
     * Set column auto resize; the default is false
     * @param columnAutoResize auto resize or not
     */
    public void setColumnAutoResize(boolean columnAutoResize) {
        // arrange returns at once while this is false, so no column is ever stretched.
        this.columnAutoResize = columnAutoResize;
    }

    /**
     * Lay out the columns
     * If setColumnAutoResize is true (false by default) and autofit column exists, then
     * the autofit column will be resized; in case auto-fit column does not exists,
     * the last resizable column will be resized; in case no resizable column
     * exists (all fixed), nothing is done
     */
    public void arrange()
    {
        // The whole layout is opt-in; see setColumnAutoResize.
        if (!columnAutoResize)
            return;

        try {
            // Saved so each programmatic width change can restore the caller's setting afterwards.
            boolean originalInResize = inColumnResize;
            // Redraw is turned back on in the finally block, also on the early returns below.
            this.getControl().setRedraw(false);

            Tree tree = getTree();

            if (tree.getColumnCount() == 0)
                return;

            Rectangle bounds = tree.getBounds();
            int totalSize = bounds.width;

            // setup column widths even for invisible
            int tWidth = 0;
            TreeColumn currentItem = null;
            int lastAutoFitColumn = -1;
            int[] columnOrder = tree.getColumnOrder();
            // Walks the columns in visual order from right to left, so the first resizable hits
            // are the rightmost; tWidth sums every width plus one grid line each, hidden
            // zero-width columns included.
            for (int i = columnOrder.length - 1; i >= 0; i--) {
                TreeColumn item = tree.getColumn(columnOrder[i]);

                tWidth += item.getWidth() + tree.getGridLineWidth();
                if (item.getResizable()) {
                    // Hidden columns are non-resizable, so neither choice can fall on one.
                    if (currentItem == null && item.getData(GRID_COLUMN_AUTOFIT_KEY) != null)
                        currentItem = item;
                    // Stores the model index of the rightmost resizable column, the fallback when
                    // no column is marked autofit.
                    if (lastAutoFitColumn == -1)
                        lastAutoFitColumn = columnOrder[i];
                }
            }
            // if no autofit, i.e., auto-lay column was not set, then the last resizable column
            // will be fit
            if (currentItem == null) {
                if (lastAutoFitColumn == -1)
                    return;
                currentItem = tree.getColumn(lastAutoFitColumn);
            }

            // turn off column synchronization;
            tree.setData(GRID_COLUMN_INEVENT_KEY, Boolean.TRUE);
            // Tree 500 wide, widths 100+150+200 with 1-pixel lines gives tWidth 453, so a 200
            // column grows to 247; with tWidth 600 it shrinks to 100 because 600-200 < 500; with
            // 700 nothing changes, as the column would reach zero.
            if (tWidth < totalSize) {
                // Stops the setWidth below from recursing into arrange through
                // controlColumnListener.
                inColumnResize = false;
                currentItem.setWidth(totalSize - tWidth + currentItem.getWidth());
                inColumnResize = originalInResize;
            } else if (tWidth - currentItem.getWidth() < totalSize)
            {
                inColumnResize = false;
                currentItem.setWidth(totalSize - tWidth + currentItem.getWidth());
                inColumnResize = originalInResize;
            }
            // Cleared only on this path; the early returns happen before the key is set.
            tree.setData(GRID_COLUMN_INEVENT_KEY, null);
        } finally {
            this.getControl().setRedraw(true);
        }
    }

    /**
     * Overridden so listeners go to mouseListeners and are fired only for leaf rows.
     */
    public void addDoubleClickListener(IDoubleClickListener listener) {
        mouseListeners.add(listener);
    }

    public void removeDoubleClickListener(IDoubleClickListener listener) {
        mouseListeners.remove(listener);
    }

    /**
     * Unsupported
     */
    public void setContentProvider(IContentProvider contentProvider) {
    }

    /**
     * Retrieve the swt table column for the specified column index
     * @param tree
     * @param column
     * @return
     */
    private TreeColumn getTreeColumn(Tree tree, IColumn column)
    {
        // Called before the new column is appended to columns, so columns.size() is the new
        // column's index; a TreeColumn left from clearColumns at that position is reused,
        // otherwise one is created and appended.
        if (treeColumns.size() > columns.size()) {
            return treeColumns.get(columns.size());
        }
        else {
            TreeColumn treeColumn = new TreeColumn(tree, column.getAlignment().getValue());
            treeColumns.add(treeColumn);
            return treeColumn;
        }
    }

    /**
     * Append a column to the table
     * @param column column
     */
    private void addColumn(final Tree tree, IColumn column) {
        // Checkable columns are wrapped; the wrapper is what the TreeColumn, columns, columnMap
        // and sorter see, while userColumns keeps the caller's object.
        final IColumn columnAdapter;
        if (column.isCheckable())
            columnAdapter = new BooleanColumnAdapter(column);
        else
            columnAdapter = column;

        // Must precede columns.add below, as getTreeColumn uses the current size as the position.
        final TreeColumn tColumn = getTreeColumn(tree, columnAdapter);
        tColumn.setData(GRID_COLUMN_KEY, columnAdapter);
        userColumns.add(column);
        columns.add(columnAdapter);
        columnMap.put(columnAdapter, tColumn);
        tColumn.setText(columnAdapter.getColumnHeaderText());
        tColumn.setToolTipText(columnAdapter.getDescription());
        tColumn.setAlignment(columnAdapter.getAlignment().getValue());
        tColumn.setImage(columnAdapter.getColumnHeaderImage());
        tColumn.setResizable(columnAdapter.isResizable());
        // Users may drag columns, which changes getColumnOrder and so which column shows the group
        // labels.
        tColumn.setMoveable(true);

        // Visible columns get at least 25 pixels, e.g. a requested 10 becomes 25; hidden ones get
        // 0, lose resizing and get no resize listener.
        int width = columnAdapter.getWidth();
        if (column.isVisible()) {
            // minimum 25
            if (width < 25)
                width = 25;
            tColumn.addControlListener(controlColumnListener);
        }
        else {
            width = 0;
            tColumn.setResizable(false);
        }
        // Suppresses arrange and resize notification for this initial width.
        inColumnResize = false;
        tColumn.setWidth(width);
        inColumnResize = true;

        // The sorter's events are passed on to the column selection listeners.
        if (column.isSortable()) {
            GridTreeViewerColumnSorter sorter = new GridTreeViewerColumnSorter(this, tColumn, columnAdapter);
            sorter.addListener(new Listener() {
                public void handleEvent(Event event) {
                    fireColSelectionListeners(event);
                }
            });
            sorterMap.put(columnAdapter, sorter);
        }

        TreeViewerColumn tViewerColumn = new TreeViewerColumn(this, tColumn);
        GridViewerColumnFormatProvider provider = new GridViewerColumnFormatProvider(this, column) {
            public String getText(Object element) {
                GridNode node = (GridNode) element;
                if (node.hasChildren()) {
                    // Group rows show their name only in the column currently shown first;
                    // getColumnOrder()[0] is that column's model index, so dragging column 2 to
                    // the left edge moves the group names there.
                    if (tree.getColumnOrder()[0] == tree.indexOf(tColumn)) {
                        String name = node.getName();
                        if (formatProvider != null) {
                            // The format provider may decorate the group name, e.g. with the
                            // number of descendants it is given.
                            name = formatProvider.formatGroupLabel(name, node.getNumberOfDescendants());
                        }
                        return name;
                    }
                    else {
                        return "";
                    }
                } else
                    return columnAdapter.getLabel(node.getElement());
            }
            public Image getImage(Object element) {
                GridNode node = (GridNode) element;
                if (node.hasChildren())
                    if (tree.getColumnOrder()[0] == tree.indexOf(tColumn)) {
                        // A group's image comes from the node's own grouping column, not from this
                        // column.
                        return node.getColumn().getImage(node.getElement());
                    }
                    else
                        return null;
                else
                    return columnAdapter.isVisible() ? columnAdapter.getImage(node.getElement()) : null;
            }
        };
        tViewerColumn.setLabelProvider(provider);
    }

    /**
     * Check column
     * @param indices
     */
    private void checkColumn(int... indices) {
        // With 3 columns, index 3 or -1 throws; an empty argument list passes.
        for (int index : indices)
            if (index < 0 || index >= columns.size())
                throw new IllegalArgumentException("Column index out of bound: " + index);
    }

    /**
     * Locate the SWT tree item (leaf) by its row number
     * @param index row number
     * @return SWT tree item
     */
    private TreeItem locate(Tree tree, int index)
    {
        TreeItem[] items = tree.getItems();
        // A one-element array serves as a counter shared by the recursive calls; it counts down at
        // each leaf.
        int[] r = new int[] { index };
        if (items.length == 0)
            return null;
        // Roots are searched in order, and the first match ends the search.
        for (TreeItem item : items) {
            TreeItem result = locate(item, r);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Locate the SWT tree item (leaf) by its row number
     * @param index row number
     * @return SWT tree item
     */
    private TreeItem locate(TreeItem item, int[] r) {
        TreeItem[] items = item.getItems();
        if (items.length != 0) {
            // check the child items
            for (TreeItem i : items) {
                TreeItem result = locate(i, r);
                if (result != null)
                    return result;
            }
        }
        else {
            // Post-decrement compares the old value: with groups A(a1,a2) and B(b1), index 2
            // reaches b1 with the counter at 0.
            if (r[0]-- == 0)
                return item;
        }
        return null;
    }

    private int locate(Tree tree, TreeItem leaf) {
        // Only leaves have a row number; a group item gives -1.
        if (leaf.getItemCount() != 0)
            return -1;
        // Starts at -1 and rises at each leaf visited, so the first leaf reports 0.
        int[] r = new int[] { -1 };
        TreeItem[] items = tree.getItems();
        if (items.length == 0)
            return -1;
        for (TreeItem item : items) {
            if (locate(item, leaf, r))
                return r[0];
        }
        return r[0];
    }

    private boolean locate(TreeItem item, TreeItem leaf, int[] r) {
        TreeItem[] items = item.getItems();
        if (items.length != 0) {
            // check the child items
            for (TreeItem i : items) {
                if (locate(i, leaf, r))
                    return true;
            }
        }
        else {
            // Counts this leaf before comparing, so the returned value is its zero-based position.
            r[0]++;
            if (item == leaf)
                return true;
        }
        return false;
    }

    public IColumn[] getUserColumns()
    {
        // Returns a new array; the other getters below hand out the viewer's own objects.
        return userColumns.toArray(new IColumn[userColumns.size()]);
    }

    public IColumn.Order[] getOrders()
    {
        return orders;
    }

    public List<IColumn> getColumns()
    {
        return columns;
    }

    public Map<IColumn,GridTreeViewerColumnSorter> getSortMap()
    {
        return sorterMap;
    }

    /**
     * Get column count
     * @return column count
     */
    public int getColumnCount() {
        // Equals columns.size(), as both lists are appended and cleared together.
        return userColumns.size();
    }

    /**
     * Get column at index
     * @param index column index
     * @return IGridColumn
     */
    public IColumn getColumnAt(int index) {
        return userColumns.get(index);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})
     */
    public void addColumns(IColumn... columns) {
        for (IColumn column : columns) {
            addColumn(getTree(), column);
        }
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})
     */
    public void clearColumns() {
        // Category and sort state go first because their indices refer to the columns being
        // removed.
        clearCategoryColumns();
        clearSortColumns();

        columns.clear();
        userColumns.clear();
        // Keeps the width changes below from triggering arrange or resize notification.
        inColumnResize = false;
        for (GridTreeViewerColumnSorter sorter : sorterMap.values())
            sorter.clear();
        sorterMap.clear();
        columnMap.clear();
        getTree().setSortColumn(null);
        // Removes sorting from the viewer and the sort indicator from the header.
        setComparator(null);

        // TreeColumns are hidden, not disposed, and stay in treeColumns for reuse by
        // getTreeColumn.
        for (TreeColumn column : treeColumns) {
            column.removeControlListener(controlColumnListener);
            column.setWidth(0);
            column.setResizable(false);
        }
        inColumnResize = true;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setCategoryColumns(int[] categoryColumns, IColumn.Order[] orders) {
        // Both arrays must have the same length and every index must be valid; the array is stored
        // as given, without copying.
        if (categoryColumns.length != orders.length)
            throw new IllegalArgumentException("Size mismatch");

        checkColumn(categoryColumns);
        this.categoryColumns = categoryColumns;
        for (int i = 0; i < categoryColumns.length; i++)
            setColumnSorting(categoryColumns[i], orders[i]);
        // Grouping is built only by setModel, so the current model is rebuilt to apply the new
        // categories.
        if (elements != null)
            setModel(elements);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setSortColumns(int[] sortColumns, IColumn.Order[] orders) {
        if (sortColumns.length != orders.length)
            throw new IllegalArgumentException("Size mismatch");

        checkColumn(sortColumns);
        this.sortColumns = sortColumns;
        this.orders = orders;
        // Columns that were not sortable get a sorter here, found through columnMap by their
        // adapter.
        for (int i = 0; i < sortColumns.length; ++i) {
            IColumn column = columns.get(sortColumns[i]);
            GridTreeViewerColumnSorter sorter = sorterMap.get(column);
            if (sorter == null) {
                TreeColumn tColumn = columnMap.get(column);
                sorter = new GridTreeViewerColumnSorter(this, tColumn, column);
                sorter.addListener(new Listener() {
                    public void handleEvent(Event event) {
                        fireColSelectionListeners(event);
                    }
                });
                sorterMap.put(column, sorter);
            }
        }

        // Only the first sort column is applied to the viewer; the rest are only stored.
        if (sortColumns.length > 0)
            setColumnSorting(sortColumns[0], orders[0]);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void clearCategoryColumns() {
        categoryColumns = new int[] { };
    }

    /**
     * @return whether the column is the last one shown: the tree stretches it
     *         over the rest of its width (GTK), a width the user did not set.
     */
    private boolean isStretchedLastColumn(Widget column) {
        Tree tree = getTree();
        TreeColumn last = null;
        // Scans in visual order and keeps the last column with a positive width, skipping hidden
        // ones.
        for (int index : tree.getColumnOrder()) {
            if (tree.getColumn(index).getWidth() > 0)
                last = tree.getColumn(index);
        }
        return column == last;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void clearSortColumns() {
        // Nothing to reset when already empty.
        if (sortColumns.length == 0)
            return;
        sortColumns = new int[0];
        orders = new IColumn.Order[0];
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public int[] getCategoryColumns()
    {
        return categoryColumns;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public int[] getSortColumns() {
        return sortColumns;
    }

    public void clearModel()
    {
        elements = null;
        // An empty GridNode array keeps the input's type, which the getInput casts elsewhere
        // expect.
        setInput(new GridNode[0]);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public IColumn.Order[] getCategoryOrders() {
        // Builds a new array each call from the sorters' current directions; a category column
        // without a sorter reports NONE.
        IColumn.Order[] orders = new IColumn.Order[categoryColumns.length];
        for (int i = 0; i < categoryColumns.length; i++)
            orders[i] = getColumnSorting(categoryColumns[i]);
        return orders;
    }

    public void collapseToLevel(int level)
    {
        // Level 0 collapses everything; otherwise each node GridNode.collect gathers for the level
        // is collapsed through all its levels (-1 is AbstractTreeViewer.ALL_LEVELS).
        if (level == 0)
            collapseAll();
        else {
            GridNode[] inputs = (GridNode[]) getInput();
            if (inputs == null)
                return;
            List<GridNode> nodes = new ArrayList<GridNode>();
            for (int i = 0; i < inputs.length; i++)
                GridNode.collect(inputs[i], nodes, level);
            for (int i = 0; i < nodes.size(); i++)
                collapseToLevel(nodes.get(i), -1);
        }
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public IGridFormatProvider getFormatProvider() {
        return formatProvider;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setFormatProvider(IGridFormatProvider provider)
    {
        formatProvider = provider;
        // Refreshes so labels pick up the new provider; with no model there is nothing to redraw.
        if (elements != null)
            super.refresh();
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setColumnAlignment(int index, IColumn.Alignment alignment)
    {
        checkColumn(index);

        // Indices are checked against columns but applied to treeColumns; both stay
        // position-aligned because getTreeColumn reuses by position.
        treeColumns.get(index).setAlignment(alignment.getValue());
    }

    public IColumn.Alignment getColumnAlignment(int index)
    {
        checkColumn(index);

        return IColumn.Alignment.valueOf(treeColumns.get(index).getAlignment());
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setColumnWidth(int index, int width)
    {
        // Cleared first so the setWidth below does not trigger arrange or resize notification.
        inColumnResize = false;
        if (width < 0)
            throw new IllegalArgumentException("Negative column width");
        checkColumn(index);

        treeColumns.get(index).setWidth(width);
        inColumnResize = true;
    }

    public void setColumnInvisible(int index) {
        // Same hidden state addColumn gives invisible columns, except any resize listener stays
        // attached.
        inColumnResize = false;
        checkColumn(index);
        treeColumns.get(index).setWidth(0);
        treeColumns.get(index).setResizable(false);
        inColumnResize = true;
    }

    public void setHeaderVisible(boolean visible)
    {
        getTree().setHeaderVisible(visible);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setColumnCaption(int index, String caption) {
        checkColumn(index);

        // Behaves the same as setColumnHeaderText.
        treeColumns.get(index).setText(caption);
    }

    public void setColumnHeaderText(int index, String caption) {
        checkColumn(index);

        treeColumns.get(index).setText(caption);
    }

    public int getColumnWidth(int index) {
        checkColumn(index);

        return treeColumns.get(index).getWidth();
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setColumnSorting(int index, IColumn.Order order) {
        // A column with no sorter is left unsorted without error.
        checkColumn(index);
        GridTreeViewerColumnSorter sorter = sorterMap.get(columns.get(index));
        if (sorter != null)
            sorter.setSorter(sorter, order);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public IColumn.Order getColumnSorting(int index) {
        checkColumn(index);
        GridTreeViewerColumnSorter sorter = sorterMap.get(columns.get(index));
        // NONE when the column has no sorter.
        return sorter != null ? sorter.direction : IColumn.Order.NONE;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setColumnAutoFit(int index) {
        // Marks the column as arrange's preferred stretch target and makes it resizable.
        inColumnResize = false;
        checkColumn(index);
        TreeColumn column = treeColumns.get(index);
        column.setResizable(true);
        column.setData(GRID_COLUMN_AUTOFIT_KEY, Boolean.TRUE);
        // With no rows, or for the first column, SWT's pack computes the width.
        if (elements == null || elements.length == 0 || index == 0) {
            column.pack();
        }
        else {
            Font oldFont = getTree().getFont();
            GC gc = new GC(getTree());
            IColumn col = userColumns.get(index);
            // Starts from the header text plus 16 pixels; each non-empty label adds its text
            // width, any image width plus 2, and 10 padding, and the largest wins: header 60 gives
            // 76, a label of 80 with a 16-pixel image gives 108.
            int newWidth = gc.textExtent(col.getColumnHeaderText()).x + 16;
            for (int i = 0; i < elements.length; i++) {
                Object element = elements[i];
                String str = col.getLabel(element);
                Image image = col.getImage(element);
                if (str != null && str.length() != 0) {
                    if (formatProvider != null) {
                        // Each row is measured in the font the format provider gives it, or the
                        // tree's font when it gives none.
                        Font font = formatProvider.getFont(element, i);
                        if (font == null)
                            font = oldFont;
                        gc.setFont(font);
                    }
                    int w = gc.textExtent(str).x;
                    if (image != null)
                        w += image.getImageData().width + 2;
                    w += 10;
                    if (w > newWidth)
                        newWidth = w;
                }
            }
            // The GC is disposed before the width is applied.
            gc.dispose();
            column.setWidth(newWidth);
        }
        inColumnResize = true;
    }

    public int[] getColumnOrders() {
        // Model indices in visual order, as SWT reports them.
        return getTree().getColumnOrder();
    }

    public void setColumnOrders(int... order) {
        getTree().setColumnOrder(order);
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setModel(List<?> ls) {
        // Equivalent to setModel on the list's array.
        setModel(ls.toArray());
    }

    public Object getElementAtRow(int index) {
        // The index counts leaf rows only, as locate does.
        TreeItem item = locate(getTree(), index);
        if (item != null) {
            GridNode node = (GridNode) item.getData();
            if (node != null)
                return node.getElement();
        }
        return null;
    }

    public int getRowCount() {
        // Counts model elements, not leaves currently shown.
        return elements == null ? 0 : elements.length;
    }

    public Object[] getModel()
    {
        return elements;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setModel(Object[] elements) {
        // Columns and category columns must be set beforehand, since the node tree is built from
        // them here.
        this.elements = elements;
        setInput(new GridNodeBuilder(columns, categoryColumns).build(elements));
        sizeAgain(getTree());
    }

    /**
     * GTK sizes the cells of the first rows of a shown tree, and those of a tree or table on a page
     * hidden when its form opens, only when the grid's size changes: once its rows are set, the grid
     * is sized again (GridTableViewer too).
     */
    static void sizeAgain(final Control grid) {
        // asyncExec runs after the current event processing; growing the height by one and
        // restoring it raises two resize events, and the disposed check covers a grid closed in
        // between.
        grid.getDisplay().asyncExec(new Runnable() {
            public void run() {
                if (!grid.isDisposed()) {
                    Rectangle bounds = grid.getBounds();
                    grid.setSize(bounds.width, bounds.height + 1);
                    grid.setSize(bounds.width, bounds.height);
                }
            }
        });
    }

    public void selectAll() {
        getTree().selectAll();
    }

    /**
     * Indices that match no leaf are skipped; if none match, the current selection is kept.
     */
    public void setSelectedIndex(int... index) {
        List<TreeItem> selectedItems = new ArrayList<TreeItem>();
        for (int i : index) {
            TreeItem item = locate(getTree(), i);
            if (item != null)
                selectedItems.add(item);
        }
        if (selectedItems.size() != 0)
            getTree().setSelection(selectedItems.toArray(new TreeItem[selectedItems.size()]));
    }

    public int[] getSelectedIndex() {
        // Group rows in the selection yield -1.
        TreeItem[] selections = getTree().getSelection();
        int[] ret = new int[selections.length];
        for (int i = 0; i < selections.length; i++)
            ret[i] = locate(getTree(), selections[i]);
        return ret;
    }

    /**
     * @param elements
     */
    public void setSelected(Object... elements) {
        // Matches are gathered by GridNode.finalAll under each root, accepting an element that is
        // identical or equal to any requested one.
        GridNode[] nodes = (GridNode[]) getInput();
        if (nodes == null || nodes.length == 0)
            return;
        List<GridNode> finded = new ArrayList<GridNode>();
        for (GridNode node : nodes) {
            GridNode.finalAll(node, finded, categoryColumns.length, new GridNode.IFilter() {
                public boolean accept(Object node) {
                    for (Object o : elements) {
                        if (o == node)
                            return true;
                        if (node.equals(o))
                            return true;
                    }
                    return false;
                }});
            // Stops searching further roots once as many matches as requested elements are found.
            if (finded.size() == elements.length)
                break;
        }
        StructuredSelection selection = new StructuredSelection(finded.toArray());
        // Redraw is off while selecting and restored in the finally block.
        this.getControl().setRedraw(false);
        try {
            super.setSelection(selection);
        } finally {
            this.getControl().setRedraw(true);
        }
    }

    /**
     * Finds the matching nodes like setSelected, but across all roots.
     */
    public boolean updateSelected(Object... elements) {
        GridNode[] nodes = (GridNode[]) getInput();
        if (nodes == null || nodes.length == 0)
            return false;
        List<GridNode> finded = new ArrayList<GridNode>();
        for (GridNode node : nodes)
            GridNode.finalAll(node, finded, categoryColumns.length, new GridNode.IFilter() {
                public boolean accept(Object node) {
                    for (Object o : elements) {
                        if (o == node)
                            return true;
                        if (node.equals(o))
                            return true;
                    }
                    return false;
                }});

        GridNode[] updated = finded.toArray(new GridNode[finded.size()]);
        // When an element's group label changed, nothing is refreshed and true is returned so the
        // caller can rebuild the model; otherwise each node is refreshed in place.
        boolean needHandleGroupChange = checkGroupBy(updated);
        if (!needHandleGroupChange) {
            for (GridNode node : updated)
                super.refresh(node);
        }
        return needHandleGroupChange;
    }

    private boolean checkGroupBy(GridNode[] nodes) {
        for (GridNode node : nodes) {
            // Compares the name of the node's parent group with the label its grouping column now
            // gives the element: grouped under "Open", now labelled "Closed", returns true.
            GridNode parent = node.getParent();
            // A parent without a name is taken as the root, and the check ends with false at once.
            if (parent.getName() == null) // ROOT
                return false;
            if (parent.getName() != null) {
                String newName = parent.getColumn().getLabel(node.getElement());
                if (!parent.getName().equals(newName))
                    return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * ({@link IGridViewer})}
     */
    public void setGridLine(boolean visible) {
        getTree().setLinesVisible(visible);
    }

    public void setColumnHeaderFont(Font font) {
    }

    /**
     * Get the elements of the selected leaf rows.
     * @return selected elements
     */
    public Object[] getSelected() {
        // Group rows and nodes without an element are left out.
        Object[] objects = ((IStructuredSelection) super.getSelection()).toArray();
        List<Object> selected = new ArrayList<Object>();
        for (Object o : objects) {
            GridNode node = (GridNode) o;
            if (node.hasChildren() || node.getElement() == null)
                continue;
            else
                selected.add(node.getElement());
        }
        return selected.toArray();
    }

    /**
     * Get selected rows. The column values will be moved into a row by row structure with
     * the field separator following each column; The row value will only include the visible
     * columns.
     * @param fieldSep field separator
     * @return rows
     */
    public String[] getSelectedAsString(String fieldSep) {
        // Leaf rows become the labels of the visible user columns, each followed by the separator,
        // so labels a and b with "," give "a,b,".
        Object[] objs = ((IStructuredSelection) super.getSelection()).toArray();
        List<String> selected = new ArrayList<String>();
        for (Object obj : objs) {
            GridNode node = (GridNode) obj;
            if (!node.hasChildren() && node.getElement() != null) {
                StringBuilder buffer = new StringBuilder();
                for (int j = 0; j < this.getColumnCount(); ++j) {
                    IColumn column = this.getColumnAt(j);
                    if (column.isVisible()) {
                        buffer.append(column.getLabel(node.getElement()))
                              .append(fieldSep);
                    }
                }
                selected.add(buffer.toString());
            }
            else {
                String ret;
                // Group rows give their (formatted) name instead of column values.
                if (formatProvider != null)
                    ret = formatProvider.formatGroupLabel(node.getName(), node.getNumberOfDescendants());
                else
                    ret = node.getName();
                // Adds one tab for each step up while the node has a parent and a grandparent, so
                // nested groups come out indented.
                while (node.getParent() != null && node.getParent().getParent() != null) {
                    ret = "\t" + ret;
                    node = node.getParent();
                }
                selected.add(ret);
            }
        }
        return selected.toArray(new String[selected.size()]);
    }

    /**
     * Collects the elements of leaves shown on screen, in display order.
     */
    public List<Object> traverse() {
        TreeItem[] items = getTree().getItems();
        List<Object> objects = new ArrayList<Object>();
        traverse(items, objects);
        return objects;
    }

    private void traverse(TreeItem[] items, List<Object> objects) {
        for (TreeItem item : items) {
            // Expanded groups are descended; collapsed groups are skipped with all their rows.
            if (item.getItemCount() > 0 && item.getExpanded())
                traverse(item.getItems(), objects);
            else if (item.getItemCount() == 0) {
                GridNode node = (GridNode) item.getData();
                objects.add(node.getElement());
            }
        }
    }

    // Column resize and selection listeners

    /**
     * Add column resize listener
     * @param listener listener
     */
    public void addColResizeListener(Listener listener) {
        viewColResizeListeners.add(listener);
    }

    /**
     * Remove column resize listener
     * @param listener listener
     */
    public void removeColResizeListener(Listener listener) {
        viewColResizeListeners.remove(listener);
    }

    /**
     * Add the column selection listener
     * @param listener
     */
    public void addColSelectionListener(Listener listener) {
        viewColSelectionListeners.add(listener);
    }

    /**
     * Remove the column selection listener
     * @param listener
     */
    public void removeColSelectionListener(Listener listener) {
        viewColSelectionListeners.remove(listener);
    }

    /**
     * Fire the column resize listeners
     */
    private void fireColResizeListeners(Event event) {
        // getListeners returns an array copy, so a listener may remove itself while the event is
        // being fired.
        Object[] listeners = viewColResizeListeners.getListeners();
        for (Object listener : listeners)
            ((Listener) listener).handleEvent(event);
    }

    /**
     * Fire the column selection listeners
     */
    private void fireColSelectionListeners(Event event) {
        Object[] listeners = viewColSelectionListeners.getListeners();
        for (Object listener : listeners)
            ((Listener) listener).handleEvent(event);
    }

    public Object getColumnItem(IColumn col) {
        // Keys are adapter columns from columns, so pass entries from getColumns.
        return columnMap.get(col);
    }

    public int getColumnWidth(IColumn col) {
        // Throws NullPointerException for a column with no mapping.
        return columnMap.get(col).getWidth();
    }

    /**
     * Returns the live map, so caller changes affect the viewer.
     */
    public Map getColumnMap() {
        return columnMap;
    }
}
