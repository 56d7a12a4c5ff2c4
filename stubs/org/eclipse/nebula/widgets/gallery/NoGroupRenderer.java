/*
 * Stand-in for the group renderer without group headers of the Eclipse Nebula Gallery
 * widget, which is not served from any reachable registry: places the items of all groups
 * as one grid of equal cells. Only the members this source calls.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Lays the items out in a grid of itemWidth x itemHeight cells with at least
 * minMargin between them. The grid fills the visible height when the gallery
 * scrolls horizontally, else the visible width. Drawn vertically, the items run
 * down the columns first, else along the rows. With auto margin the spare room
 * across the scrolling direction is shared out between the cells.
 */
public class NoGroupRenderer
{
	private int itemWidth = 100;
	private int itemHeight = 100;
	private int minMargin = 10;
	private boolean autoMargin;
	private boolean drawVertically;

	public NoGroupRenderer()
	{
	}

	public void setItemWidth(int itemWidth)
	{
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight)
	{
		this.itemHeight = itemHeight;
	}

	public void setMinMargin(int minMargin)
	{
		this.minMargin = minMargin;
	}

	public void setAutoMargin(boolean autoMargin)
	{
		this.autoMargin = autoMargin;
	}

	public void setDrawVertically(boolean drawVertically)
	{
		this.drawVertically = drawVertically;
	}

	/**
	 * Places count items in an area of the given size, scrolled along x when
	 * horizontal, else along y.
	 *
	 * @return the cells (unscrolled) followed by one rectangle holding the total extent
	 */
	Rectangle[] layout(int count, Point area, boolean horizontal)
	{
		int across = horizontal ? area.y : area.x; // room across the scrolling direction
		int cell = horizontal ? itemHeight : itemWidth;
		int perLine = Math.max(1, (across - minMargin) / (cell + minMargin));
		int margin = minMargin;
		if (autoMargin)
			margin = Math.max(minMargin, (across - (perLine * cell)) / (perLine + 1));
		int lines = Math.max(1, (count + perLine - 1) / perLine);
		Rectangle[] cells = new Rectangle[count + 1];
		for (int i = 0; i < count; i++)
		{
			// line: along the scrolling direction; slot: across it
			boolean acrossFirst = drawVertically == horizontal;
			int line = acrossFirst ? i / perLine : i % lines;
			int slot = acrossFirst ? i % perLine : i / lines;
			int col = horizontal ? line : slot;
			int row = horizontal ? slot : line;
			cells[i] = new Rectangle(margin + (col * (itemWidth + margin)), margin + (row * (itemHeight + margin)), itemWidth, itemHeight);
		}
		int cols = horizontal ? lines : perLine;
		int rows = horizontal ? perLine : lines;
		cells[count] = new Rectangle(0, 0, margin + (cols * (itemWidth + margin)), margin + (rows * (itemHeight + margin)));
		return cells;
	}
}
