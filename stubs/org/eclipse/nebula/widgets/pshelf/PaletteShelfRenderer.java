/*
 * Stand-in for the palette renderer of the Eclipse Nebula PShelf widget, which is not served
 * from any reachable registry: draws the item headers as shaded palette bars. Only the
 * members this source calls.
 */
package org.eclipse.nebula.widgets.pshelf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Draws a header as a bar shaded from top to bottom, the image and then the
 * text; the open item in the selection colours, the item under the mouse lighter.
 */
public class PaletteShelfRenderer
{
	private static final int MARGIN = 4;

	public PaletteShelfRenderer()
	{
	}

	int computeHeight(GC gc, PShelfItem item)
	{
		int height = gc.getFontMetrics().getHeight();
		if (item.getImage() != null)
			height = Math.max(height, item.getImage().getBounds().height);
		return height + (2 * MARGIN);
	}

	void paint(GC gc, PShelfItem item, Rectangle bounds, boolean selected, boolean hover)
	{
		Display display = item.getDisplay();
		Color top = display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : hover ? SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW : SWT.COLOR_WIDGET_BACKGROUND);
		Color bottom = display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_LIGHT_SHADOW);
		gc.setForeground(top);
		gc.setBackground(bottom);
		gc.fillGradientRectangle(bounds.x, bounds.y, bounds.width, bounds.height, true);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width, bounds.y + bounds.height - 1);

		int x = bounds.x + MARGIN;
		Image image = item.getImage();
		if (image != null)
		{
			Rectangle size = image.getBounds();
			gc.drawImage(image, x, bounds.y + ((bounds.height - size.height) / 2));
			x += size.width + MARGIN;
		}
		String text = item.getText();
		Point extent = gc.textExtent(text);
		gc.setForeground(display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND));
		gc.drawText(text, x, bounds.y + ((bounds.height - extent.y) / 2), true);
	}
}
