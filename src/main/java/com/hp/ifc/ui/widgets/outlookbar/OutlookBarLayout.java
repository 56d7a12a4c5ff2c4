/*
 * Places an OutlookBar's widgets: every group header gets its preferred height at full width, the
 * active group's panel takes all the height that remains, and every other panel is set to zero
 * height. It reads the bar's group list and active group directly.
 */
package com.hp.ifc.ui.widgets.outlookbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of an {@link OutlookBar}: the headers of the groups up to the active
 * one at the top, the panel of the active group below them, and the headers
 * of the other groups at the bottom.
 */
public class OutlookBarLayout extends Layout {

	private final OutlookBar bar;

	public OutlookBarLayout(OutlookBar bar) {
		this.bar = bar;
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = 0, height = 0;
		for (OutlookBarGroup group : bar.groups) {
			Point size = group.control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			width = Math.max(width, size.x);
			height += size.y;
		}
		// The preferred height is the sum of the headers plus the active group's content height; a
		// width or height hint replaces the computed value.
		if (bar.activeGroup != null) {
			Point size = bar.activeGroup.container.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			width = Math.max(width, size.x);
			height += size.y;
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int[] heights = new int[bar.groups.size()];
		int headers = 0;
		for (int i = 0; i < heights.length; i++) {
			heights[i] = bar.groups.get(i).control.computeSize(area.width, SWT.DEFAULT, flushCache).y;
			headers += heights[i];
		}
		// indexOf gives -1 when no group is active, so no panel gets height and all headers stack
		// at the top.
		int active = bar.groups.indexOf(bar.activeGroup);
		// Example: client area 300 high with three 24-pixel headers leaves 228 for the panel;
		// headers taller than the area give 0, not a negative height.
		int panelHeight = Math.max(0, area.height - headers);
		int y = area.y;
		for (int i = 0; i < heights.length; i++) {
			OutlookBarGroup group = bar.groups.get(i);
			group.control.setBounds(area.x, y, area.width, heights[i]);
			y += heights[i];
			if (i == active) {
				group.panel.setBounds(area.x, y, area.width, panelHeight);
				y += panelHeight;
			} else {
				group.panel.setBounds(area.x, y, area.width, 0);
			}
		}
	}
}
