/*
 * Stacks the composite's children along one axis, vertical unless type is SWT.HORIZONTAL, skipping
 * those whose RowData sets exclude. Sizes are handled in a rotated frame where x is across and y
 * is along the layout direction, so one code path serves both orientations. computeSize adds up
 * the children's along sizes plus spacing and takes the widest across size; layout gives each
 * non-expandable child its preferred along size, splits what remains among the expandable ones,
 * then places each child with its alignment offset.
 */
package com.hp.ifc.ui.widgets.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays the children out one below the other (or, SWT.HORIZONTAL, side by
 * side). Each child is stretched across unless its {@link RowData} aligns it;
 * the expandable children share the space the others leave.
 */
public class RowLayout extends Layout {

    /** SWT.VERTICAL or SWT.HORIZONTAL */
    public int type = SWT.VERTICAL;

    /**
     * Gap between neighbouring children along the layout direction; none is added before the first
     * child or after the last.
     */
    public int spacing;
    /**
     * marginWidth and marginHeight apply on both sides, while the four side margins each add to
     * one side only.
     */
    public int marginWidth;
    public int marginHeight;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;

    public RowLayout() {
    }

    public RowLayout(int type) {
        this.type = type;
    }

    private static RowData getData(Control child) {
        Object data = child.getLayoutData();
        // A child without RowData gets the defaults: fill across, preferred size, not expandable,
        // not excluded.
        return data instanceof RowData ? (RowData) data : new RowData();
    }

    private List<Control> getChildren(Composite composite) {
        List<Control> children = new ArrayList<Control>();
        for (Control child : composite.getChildren())
            if (!getData(child).exclude)
                children.add(child);
        return children;
    }

    /**
     * @param across the size across the layout direction, or SWT.DEFAULT
     * @return the size of the child, x across and y along the layout direction
     */
    private Point childSize(Control child, int across, boolean flush) {
        RowData data = getData(child);
        boolean vertical = type != SWT.HORIZONTAL;
        // The across hint is the fixed width if set, else the available across size for a FILL
        // child, else SWT.DEFAULT so an aligned child reports its preferred size.
        int hint = data.width != SWT.DEFAULT ? data.width : (data.alignment == RowData.FILL ? across : SWT.DEFAULT);
        Point size = vertical ? child.computeSize(hint, data.height, flush) : child.computeSize(data.height, hint, flush);
        // In a horizontal layout computeSize returns width along and height across, so the two are
        // swapped to keep x across and y along.
        if (!vertical)
            size = new Point(size.y, size.x);
        // Fixed sizes from RowData override whatever the control computed.
        if (data.width != SWT.DEFAULT)
            size.x = data.width;
        if (data.height != SWT.DEFAULT)
            size.y = data.height;
        return size;
    }

    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        boolean vertical = type != SWT.HORIZONTAL;
        int marginsX = 2 * marginWidth + marginLeft + marginRight;
        int marginsY = 2 * marginHeight + marginTop + marginBottom;
        int hint = vertical ? wHint : hHint;
        // The margins across the direction come off the hint, never below zero; a wHint of 200
        // with marginWidth 5 and no side margins leaves 190 across in a vertical layout.
        int across = hint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hint - (vertical ? marginsX : marginsY));
        int maxAcross = 0, along = 0;
        List<Control> children = getChildren(composite);
        for (Control child : children) {
            Point size = childSize(child, across, flushCache);
            maxAcross = Math.max(maxAcross, size.x);
            along += size.y;
        }
        // Three children with spacing 4 add 8; zero or one child adds nothing.
        along += Math.max(0, children.size() - 1) * spacing;
        Point result = vertical ? new Point(maxAcross + marginsX, along + marginsY)
                : new Point(along + marginsX, maxAcross + marginsY);
        // A given hint replaces the computed size in that dimension.
        if (wHint != SWT.DEFAULT)
            result.x = wHint;
        if (hHint != SWT.DEFAULT)
            result.y = hHint;
        return result;
    }

    protected void layout(Composite composite, boolean flushCache) {
        boolean vertical = type != SWT.HORIZONTAL;
        Rectangle area = composite.getClientArea();
        int x = area.x + marginWidth + marginLeft;
        int y = area.y + marginHeight + marginTop;
        int width = Math.max(0, area.width - 2 * marginWidth - marginLeft - marginRight);
        int height = Math.max(0, area.height - 2 * marginHeight - marginTop - marginBottom);
        int across = vertical ? width : height;
        int along = vertical ? height : width;

        List<Control> children = getChildren(composite);
        Point[] sizes = new Point[children.size()];
        // fixed starts with the spacing and gathers the along sizes of the non-expandable
        // children; the rest, never negative, is shared by the expandable ones.
        int fixed = Math.max(0, children.size() - 1) * spacing;
        int expandables = 0;
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = childSize(children.get(i), across, flushCache);
            if (getData(children.get(i)).expandable)
                expandables++;
            else
                fixed += sizes[i].y;
        }
        int left = Math.max(0, along - fixed);

        int position = vertical ? y : x;
        for (int i = 0; i < sizes.length; i++) {
            Control child = children.get(i);
            RowData data = getData(child);
            int size = sizes[i].y;
            if (data.expandable) {
                // Each expandable child takes its share of what is still left: 100 left over three
                // of them gives 33, 33 and 34, so the last absorbs the remainder.
                size = left / expandables;
                left -= size;
                expandables--;
            }
            // A FILL child without a fixed width spans the whole across size; any other child
            // keeps its preferred across size, capped at the space available.
            int childAcross = data.alignment == RowData.FILL && data.width == SWT.DEFAULT ? across : Math.min(sizes[i].x, across);
            int offset = 0;
            // CENTER splits the free space evenly, rounding down, RIGHT puts all of it before the
            // child, and LEFT or a fixed-width FILL keeps offset 0.
            if (data.alignment == RowData.CENTER)
                offset = (across - childAcross) / 2;
            else if (data.alignment == RowData.RIGHT)
                offset = across - childAcross;
            if (vertical)
                child.setBounds(x + offset, position, childAcross, size);
            else
                child.setBounds(position, y + offset, size, childAcross);
            position += size + spacing;
        }
    }
}
