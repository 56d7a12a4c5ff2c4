package com.hp.ifc.ui.widgets.layout;

import org.eclipse.swt.SWT;

/**
 * Layout data of a control in a {@link RowLayout}.
 */
public class RowData {

    /** the control is stretched across the row */
    public static final int FILL = 0;
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;

    /** fixed width across the layout direction, or SWT.DEFAULT */
    public int width = SWT.DEFAULT;

    /** fixed size in the layout direction, or SWT.DEFAULT */
    public int height = SWT.DEFAULT;

    /** the control shares the space left over by the others */
    public boolean expandable;

    /** FILL, or LEFT, CENTER, RIGHT (top, middle, bottom in a horizontal layout) */
    public int alignment = FILL;

    /** the control is not laid out */
    public boolean exclude;

    public RowData() {
    }

    public RowData(boolean expandable) {
        this.expandable = expandable;
    }

    public RowData(int alignment) {
        this.alignment = alignment;
    }

    public RowData(int width, int height, int alignment) {
        this.width = width;
        this.height = height;
        this.alignment = alignment;
    }
}
