/*
 * Extends the JFace TableViewer into a list whose rows come from an internal model list set as
 * input, with columns described by list IColumn objects. Each column gets a label provider that
 * asks its IColumn for the value, image and format, falling back to the viewer's format provider.
 * Switching between details and large icons hides every column but the first in icon view and
 * resizes the columns through arrangeColumn; a tool bar can drive that switch. Clicking a sortable
 * header toggles ascending and descending order, done by a ViewerComparator over the column
 * values.
 */
package com.hp.ifc.ui.widgets.list;

import com.hp.ifc.ui.widgets.grid.BooleanColumnAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A list view: a table of elements shown either as details (one row per
 * element with all the columns) or as large icons (the first column with its
 * large image). The viewer keeps its own copy of the model.
 */
public class ListViewer extends TableViewer {

    /**
     * How the list shows its elements.
     */
    public enum Type {
        /** large icons with the text of the first column */
        LVS_ICON,
        /** a row per element with every column */
        LVS_REPORT
    }

    /**
     * The list given as the viewer's input; each method here that changes it also refreshes, adds
     * or removes the matching rows.
     */
    private final List<Object> model = new ArrayList<Object>();

    private final List<IColumn> columns = new ArrayList<IColumn>();

    private AbstractFormatProvider formatProvider;

    private Type type = Type.LVS_REPORT;

    /**
     * Index of the column last sorted, -1 before any sort; with sortOrder it decides the direction
     * of the next header click.
     */
    private int sortColumn = -1;

    private IColumn.Order sortOrder = IColumn.Order.NONE;

    public ListViewer(Composite parent, int style) {
        super(parent, style);
        setContentProvider(ArrayContentProvider.getInstance());
        getTable().setHeaderVisible(true);
        // The model list itself is the input, so later changes to it show after a refresh without
        // a new setInput.
        setInput(model);
    }

    /**
     * Appends a column.
     */
    public void addColumn(final IColumn column) {
        // Taken before the column is added, the index equals the column's position in columns and
        // in the table; the listener and label provider below pass it to the IColumn.
        final int index = columns.size();
        columns.add(column);
        TableColumn tableColumn = new TableColumn(getTable(), column.getAlignment());
        tableColumn.setText(column.getColumnHeaderText() != null ? column.getColumnHeaderText() : "");
        tableColumn.setToolTipText(column.getDescription());
        tableColumn.setMoveable(true);
        if (column.isSortable()) {
            tableColumn.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // A click on the column already sorted ascending turns it descending; any
                    // other click sorts ascending, so a third click returns to ascending.
                    setColumnSorting(index, sortColumn == index && sortOrder == IColumn.Order.ASC
                            ? IColumn.Order.DESC : IColumn.Order.ASC);
                }
            });
        }
        TableViewerColumn viewerColumn = new TableViewerColumn(this, tableColumn);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element) {
                Object value = column.getValue(element, index);
                // A checkable column shows a Boolean only as the check image, so its text is
                // empty.
                if (value == null || (value instanceof Boolean && column.isCheckable()))
                    return "";
                return value.toString();
            }

            public Image getImage(Object element) {
                Object value = column.getValue(element, index);
                if (value instanceof Boolean && column.isCheckable())
                    return BooleanColumnAdapter.getCheckImage(getTable().getDisplay(), ((Boolean) value).booleanValue());
                // Other values take the column's own image at 32 pixels in icon view and 16 in
                // details.
                return column.getImage(element, index, type == Type.LVS_ICON ? 32 : 16);
            }

            public Font getFont(Object element) {
                AbstractFormatProvider provider = getFormatProvider(column);
                return provider != null ? provider.getFont(element) : null;
            }

            public Color getForeground(Object element) {
                AbstractFormatProvider provider = getFormatProvider(column);
                return provider != null ? provider.getForeground(element) : null;
            }

            public Color getBackground(Object element) {
                AbstractFormatProvider provider = getFormatProvider(column);
                return provider != null ? provider.getBackground(element) : null;
            }
        });
        arrangeColumn(index);
    }

    private AbstractFormatProvider getFormatProvider(IColumn column) {
        // A column's own provider wins; only when it returns null does the viewer provider apply,
        // and if that is null too the table defaults remain.
        return column.getFormatProvider() != null ? column.getFormatProvider() : formatProvider;
    }

    /**
     * Sets the widths of a column for the current type.
     */
    private void arrangeColumn(int index) {
        IColumn column = columns.get(index);
        TableColumn tableColumn = getTable().getColumn(index);
        // In icon view only the first column shows; a column that is not shown gets width 0 and
        // cannot be resized.
        boolean shown = column.isVisible() && (type == Type.LVS_REPORT || index == 0);
        tableColumn.setResizable(shown && column.isResizable());
        // Icon view packs the first column to its content; details use the column's width, or 100
        // when it gives none above zero.
        if (!shown)
            tableColumn.setWidth(0);
        else if (type == Type.LVS_ICON)
            tableColumn.pack();
        else
            tableColumn.setWidth(column.getWidth() > 0 ? column.getWidth() : 100);
    }

    /**
     * @param formatProvider the fonts and colours of the elements, for the
     *        columns without their own
     */
    public void setFormatProvider(AbstractFormatProvider formatProvider) {
        this.formatProvider = formatProvider;
        // The refresh makes the label providers read fonts and colours from the new provider.
        refresh();
    }

    /**
     * Shows the elements as large icons or as details.
     */
    public void setType(Type type) {
        this.type = type;
        // Headers show only in details.
        getTable().setHeaderVisible(type == Type.LVS_REPORT);
        refresh();
        // Columns are arranged after the refresh, so a packed first column measures rows drawn
        // with the new image size.
        for (int i = 0; i < columns.size(); i++)
            arrangeColumn(i);
    }

    /**
     * Creates a tool bar with a button for each type of the list.
     */
    public ToolBar createToolBar(Composite parent) {
        return createToolBar(parent, SWT.FLAT | SWT.RIGHT);
    }

    /**
     * Creates a tool bar with a button for each type of the list.
     * @param style the style of the tool bar
     */
    public ToolBar createToolBar(Composite parent, int style) {
        ToolBar toolBar = new ToolBar(parent, style);
        // These images are created here, so the tool bar's dispose listener frees them with it.
        final List<Image> images = new ArrayList<Image>();
        for (final Type t : Type.values()) {
            ToolItem item = new ToolItem(toolBar, SWT.RADIO);
            Image image = createTypeImage(toolBar.getDisplay(), t);
            images.add(image);
            item.setImage(image);
            item.setToolTipText(t == Type.LVS_ICON ? "Large icons" : "Details");
            // The radio button of the current type starts selected.
            item.setSelection(t == type);
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // A radio group also notifies the button being deselected; checking
                    // getSelection switches only on the newly selected one.
                    if (((ToolItem) e.widget).getSelection())
                        setType(t);
                }
            });
        }
        toolBar.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                for (Image image : images)
                    image.dispose();
            }
        });
        return toolBar;
    }

    /**
     * Draws a 16 by 16 button image: four 6 by 6 squares for icon view, or for details four lines,
     * each a 2 by 2 dot and a 10-pixel bar, at y 2, 6, 10 and 14.
     */
    private static Image createTypeImage(Display display, Type type) {
        Image image = new Image(display, 16, 16);
        GC gc = new GC(image);
        gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        gc.fillRectangle(0, 0, 16, 16);
        gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        if (type == Type.LVS_ICON) {
            gc.fillRectangle(1, 1, 6, 6);
            gc.fillRectangle(9, 1, 6, 6);
            gc.fillRectangle(1, 9, 6, 6);
            gc.fillRectangle(9, 9, 6, 6);
        } else {
            for (int y = 2; y < 16; y += 4) {
                gc.fillRectangle(1, y, 2, 2);
                gc.fillRectangle(5, y, 10, 2);
            }
        }
        gc.dispose();
        return image;
    }

    /**
     * Shows a copy of the list.
     */
    public void setModel(List<?> elements) {
        model.clear();
        // The elements are copied in, so later changes to the given list do not reach the viewer.
        model.addAll(elements);
        refresh();
    }

    /**
     * @return the elements in the order they are shown
     */
    public List<Object> getModel() {
        List<Object> shown = new ArrayList<Object>();
        // Reads the table rows, so the result follows the current sort order.
        for (int i = 0; i < getTable().getItemCount(); i++)
            shown.add(getElementAt(i));
        return shown;
    }

    public void clearModel() {
        model.clear();
        refresh();
    }

    public void addElement(Object element) {
        model.add(element);
        // Adds only the new row instead of refreshing everything; with a comparator set, JFace
        // places it in sorted position.
        add(element);
    }

    /**
     * Inserts an element at a position of the model.
     */
    public void addElement(Object element, int index) {
        // Inserting at a position needs a full refresh to show the row there; an index outside 0
        // to size makes the list throw IndexOutOfBoundsException.
        model.add(index, element);
        refresh();
    }

    public void removeElement(Object element) {
        // List.remove(Object) drops only the first equal element of the model.
        model.remove(element);
        remove(element);
    }

    /**
     * @return the number of elements of the model
     */
    public int getElementCount() {
        return model.size();
    }

    /**
     * @return the number of rows shown
     */
    public int getItemCount() {
        return getTable().getItemCount();
    }

    public int[] getSelectedIndex() {
        return getTable().getSelectionIndices();
    }

    /**
     * Selects the rows and notifies the selection listeners.
     */
    public void setSelectedIndex(int[] indices) {
        List<Object> elements = new ArrayList<Object>();
        // Indices outside the shown rows are skipped instead of failing.
        for (int index : indices)
            if (index >= 0 && index < getTable().getItemCount())
                elements.add(getElementAt(index));
        // The second argument reveals the selected rows by scrolling to them.
        setSelection(new StructuredSelection(elements), true);
    }

    /**
     * Selects the elements and notifies the selection listeners.
     */
    public void setSelected(Object[] elements) {
        setSelection(new StructuredSelection(elements), true);
    }

    /**
     * Shows the changed values of the elements.
     */
    public void updateSelected(Object[] elements) {
        // A null property array makes JFace update every label of the given elements.
        update(elements, null);
    }

    /**
     * Sorts the rows by a column.
     */
    public void setColumnSorting(final int index, final IColumn.Order order) {
        Table table = getTable();
        sortColumn = index;
        sortOrder = order;
        // NONE clears the header marker and the comparator, so rows return to model order.
        if (order == IColumn.Order.NONE) {
            table.setSortColumn(null);
            table.setSortDirection(SWT.NONE);
            setComparator(null);
            return;
        }
        table.setSortColumn(table.getColumn(index));
        table.setSortDirection(order == IColumn.Order.ASC ? SWT.UP : SWT.DOWN);
        final IColumn column = columns.get(index);
        setComparator(new ViewerComparator() {
            @SuppressWarnings("unchecked")
            public int compare(Viewer viewer, Object e1, Object e2) {
                Object v1 = column.getValue(e1, index);
                Object v2 = column.getValue(e2, index);
                int rc;
                // Nulls sort before any value when ascending and after it when descending.
                if (v1 == null || v2 == null)
                    rc = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
                else if (v1 instanceof Number && v2 instanceof Number)
                    rc = Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
                else if (v1 instanceof Comparable && !(v1 instanceof String) && v1.getClass().isInstance(v2))
                    rc = ((Comparable<Object>) v1).compareTo(v2);
                else
                    rc = v1.toString().compareToIgnoreCase(v2.toString());
                // ASC multiplies by 1 and DESC by -1, which reverses the whole order.
                return order.getValue() * rc;
            }
        });
    }

    /**
     * Sizes a column to its contents.
     */
    public void setColumnAutoFit(int index) {
        TableColumn column = getTable().getColumn(index);
        // pack sizes the column to its header and cells, and the column is then made resizable
        // even where arrangeColumn or its IColumn disabled that.
        column.pack();
        column.setResizable(true);
    }
}
