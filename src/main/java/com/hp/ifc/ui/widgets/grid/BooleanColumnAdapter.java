/*
 * Wraps a grid column so that Boolean values appear as a check box image with an empty label,
 * while every other value keeps the wrapped column's label and image. The check images are drawn
 * once per display and cached in the display's data under two keys, so every user of getCheckImage
 * on one display shares the same two images. Sorting, header, size, visibility and format all come
 * from the wrapped column; only checkability is fixed to true.
 */
package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a checkable column: a Boolean value is drawn as a check box, other
 * values as the column itself shows them.
 */
public class BooleanColumnAdapter implements IColumn {

    private static final String CHECKED_KEY = "grid.column.checked";
    private static final String UNCHECKED_KEY = "grid.column.unchecked";

    protected final IColumn column;

    public BooleanColumnAdapter(IColumn column) {
        this.column = column;
    }

    /**
     * @return the Boolean value of the element, or null when the column does
     *         not hold one
     */
    protected Boolean getBooleanValue(Object element) {
        // Only an AbstractColumn exposes its raw value here; any other column never yields a
        // Boolean, so it keeps its own label and image.
        if (column instanceof AbstractColumn) {
            Object value = ((AbstractColumn) column).getValue(element);
            if (value instanceof Boolean)
                return (Boolean) value;
        }
        return null;
    }

    public String getLabel(Object element) {
        // The empty label leaves the cell to the check image that getImage returns for the same
        // element.
        return getBooleanValue(element) != null ? "" : column.getLabel(element);
    }

    public Image getImage(Object element) {
        Boolean value = getBooleanValue(element);
        if (value == null)
            return column.getImage(element);
        return getCheckImage(Display.getCurrent(), value.booleanValue());
    }

    /**
     * Returns the check box image of the display; it is drawn once and
     * disposed with the display.
     */
    public static Image getCheckImage(final Display display, boolean checked) {
        String key = checked ? CHECKED_KEY : UNCHECKED_KEY;
        Image image = (Image) display.getData(key);
        if (image == null) {
            // A 13 by 13 image filled with the list background, with a shadow-coloured border from
            // (0,0) to (12,12) inclusive and, when checked, a two-pixel mark through (3,6), (5,9)
            // and (10,3).
            image = new Image(display, 13, 13);
            GC gc = new GC(image);
            gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            gc.fillRectangle(0, 0, 13, 13);
            gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            gc.drawRectangle(0, 0, 12, 12);
            if (checked) {
                gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
                gc.setLineWidth(2);
                gc.drawPolyline(new int[] { 3, 6, 5, 9, 10, 3 });
            }
            gc.dispose();
            // Storing the image under its key makes later calls for the same state reuse it; the
            // disposeExec hook frees it when the display is disposed, so callers must not dispose
            // it themselves.
            display.setData(key, image);
            final Image disposable = image;
            display.disposeExec(new Runnable() {
                public void run() {
                    disposable.dispose();
                }
            });
        }
        return image;
    }

    public int compare(Object element1, Object element2) {
        return column.compare(element1, element2);
    }

    public String getColumnHeaderText() {
        return column.getColumnHeaderText();
    }

    public Image getColumnHeaderImage() {
        return column.getColumnHeaderImage();
    }

    public String getDescription() {
        return column.getDescription();
    }

    public Alignment getAlignment() {
        return column.getAlignment();
    }

    public int getWidth() {
        return column.getWidth();
    }

    public boolean isVisible() {
        return column.isVisible();
    }

    /**
     * Always true, whatever the wrapped column says, since this adapter exists to draw check
     * boxes.
     */
    public boolean isCheckable() {
        return true;
    }

    public boolean isResizable() {
        return column.isResizable();
    }

    public boolean isSortable() {
        return column.isSortable();
    }

    public Object getFormatProvider() {
        return column.getFormatProvider();
    }
}
