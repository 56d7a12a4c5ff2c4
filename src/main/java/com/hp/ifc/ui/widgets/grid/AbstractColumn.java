package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.AbstractColumnSettings;
import com.hp.ifc.ui.widgets.IColumn;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.swt.graphics.Image;

/**
 * Base of the grid columns. A subclass gives the value of the column for an
 * element; the label is the formatted value and rows sort by the value.
 */
public abstract class AbstractColumn extends AbstractColumnSettings implements IColumn {

    private String columnHeaderText = "";
    private Class<?> type;
    private Alignment alignment = Alignment.LEFT;
    private Order order = Order.NONE;

    /**
     * @param element an element of the model
     * @return the value of this column for the element
     */
    public abstract Object getValue(Object element);

    /**
     * Formats the value: dates and numbers as the type of the column says,
     * anything else by its string.
     */
    public String getLabel(Object element) {
        Object value = getValue(element);
        if (value == null)
            return "";
        if (value instanceof Date && Date.class.equals(type))
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format((Date) value);
        if (value instanceof Number && Double.class.equals(type))
            return NumberFormat.getInstance().format(value);
        return String.valueOf(value);
    }

    public Image getImage(Object element) {
        return null;
    }

    /**
     * Compares the values: numbers by value, strings ignoring case, other
     * comparable values of one class naturally, anything else by the labels.
     * Empty values come first.
     */
    @SuppressWarnings("unchecked")
    public int compare(Object element1, Object element2) {
        Object v1 = getValue(element1);
        Object v2 = getValue(element2);
        if (v1 == null || v2 == null)
            return v1 == v2 ? 0 : (v1 == null ? -1 : 1);
        if (v1 instanceof Number && v2 instanceof Number)
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        if (v1 instanceof String && v2 instanceof String)
            return ((String) v1).compareToIgnoreCase((String) v2);
        if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
            return ((Comparable<Object>) v1).compareTo(v2);
        return getLabel(element1).compareToIgnoreCase(getLabel(element2));
    }

    public String getColumnHeaderText() {
        return columnHeaderText;
    }

    public void setColumnHeaderText(String text) {
        columnHeaderText = text;
    }

    public Image getColumnHeaderImage() {
        return null;
    }

    /**
     * @param type the class of the values (Date.class, Double.class ...)
     */
    public void setType(Class<?> type) {
        this.type = type;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    /**
     * @return the order the user last sorted this column in
     */
    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Grid columns use the format provider of the viewer.
     */
    public Object getFormatProvider() {
        return null;
    }
}
