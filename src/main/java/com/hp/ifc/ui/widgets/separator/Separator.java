/*
 * Paints a separator line with an optional text on a Canvas. The constructor fixes alignment and
 * etching from the style bits. computeSize measures the text. The paint listener draws the text
 * and then one or two line segments around it.
 */
package com.hp.ifc.ui.widgets.separator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A horizontal separator line with an optional text before it (SWT.LEFT),
 * after it (SWT.RIGHT) or in its middle (SWT.CENTER). SWT.SHADOW_IN etches the
 * line; the text is drawn in the foreground colour.
 */
public class Separator extends Canvas {

    private static final int GAP = 5;

    private final int alignment;
    private final boolean etched;
    private String text = "";

    public Separator(Composite parent, int style) {
        super(parent, SWT.NONE);
        // SWT.DEFAULT is -1, which has every bit set; mapping it to NONE gives left alignment and
        // an etched line.
        if (style == SWT.DEFAULT)
            style = SWT.NONE;
        // CENTER wins over RIGHT, and LEFT is used when neither is set.
        alignment = (style & SWT.CENTER) != 0 ? SWT.CENTER : (style & SWT.RIGHT) != 0 ? SWT.RIGHT : SWT.LEFT;
        // The line is etched unless SHADOW_OUT is given without SHADOW_IN.
        etched = (style & SWT.SHADOW_IN) != 0 || (style & SWT.SHADOW_OUT) == 0;
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paint(e.gc);
            }
        });
    }

    public void setText(String text) {
        checkWidget();
        // Null becomes the empty string, so the length checks in computeSize and paint need no
        // null test.
        this.text = text == null ? "" : text;
        redraw();
    }

    public Point computeSize(int wHint, int hHint, boolean changed) {
        checkWidget();
        // A GC holds a native resource, so it is disposed right after measuring.
        GC gc = new GC(this);
        // A space is measured when there is no text so the height still follows the font.
        Point extent = gc.textExtent(text.length() == 0 ? " " : text);
        gc.dispose();
        // Example: text 50 pixels wide gives 50 + 10 + 20 = 80; with no text the width is 20.
        int width = text.length() == 0 ? 20 : extent.x + 2 * GAP + 20;
        return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? Math.max(extent.y, 4) : hHint);
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        int lineStart = 0, lineEnd = area.width;
        if (text.length() > 0) {
            Point extent = gc.textExtent(text);
            int x;
            // Example for CENTER: area 200 wide and text 60 wide give x = 70, a line from 0 to 65
            // and another from 135 to 200.
            if (alignment == SWT.CENTER)
                x = (area.width - extent.x) / 2;
            else if (alignment == SWT.RIGHT)
                x = area.width - extent.x;
            else
                x = 0;
            gc.setForeground(getForeground());
            gc.drawText(text, x, (area.height - extent.y) / 2, true);
            if (alignment == SWT.LEFT) {
                lineStart = x + extent.x + GAP;
            } else if (alignment == SWT.RIGHT) {
                lineEnd = x - GAP;
            } else {
                // a line on each side of the text
                drawLine(gc, 0, x - GAP, area.height);
                lineStart = x + extent.x + GAP;
            }
        }
        drawLine(gc, lineStart, lineEnd, area.height);
    }

    private void drawLine(GC gc, int from, int to, int height) {
        // Skips the segment when the text leaves no room for it, for instance when the text is
        // wider than the area.
        if (to <= from)
            return;
        // Example: height 16 puts the shadow line at y = 7 and the highlight line at 8.
        int y = height / 2 - 1;
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        gc.drawLine(from, y, to, y);
        if (etched) {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
            gc.drawLine(from, y + 1, to, y + 1);
        }
    }
}
