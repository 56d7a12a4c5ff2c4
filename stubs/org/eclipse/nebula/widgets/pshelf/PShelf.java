/*
 * Stand-in for the Eclipse Nebula PShelf widget, which is not served from any reachable
 * registry: a shelf of items, each with a header and a body, one item open at a time.
 * Only the members this source calls.
 */
package org.eclipse.nebula.widgets.pshelf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

/**
 * Stacks the item headers: those before the open item at the top, those after
 * it at the bottom, and the open item's body fills the space between. A click
 * on a header opens that item and sends SWT.Selection with the item.
 */
public class PShelf extends Composite
{
	private final List<PShelfItem> items = new ArrayList<PShelfItem>();
	private PShelfItem selection;
	private PShelfItem hover;
	private PaletteShelfRenderer renderer = new PaletteShelfRenderer();
	private int headerHeight; // as last laid out

	public PShelf(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new ShelfLayout());
		Listener listener = new Listener()
		{
			public void handleEvent(Event e)
			{
				switch (e.type)
				{
					case SWT.Paint:
						for (PShelfItem item : items)
							renderer.paint(e.gc, item, getHeaderBounds(item), item == selection, item == hover);
						break;
					case SWT.MouseMove:
					case SWT.MouseExit:
						PShelfItem over = e.type == SWT.MouseMove ? getItem(e.x, e.y) : null;
						if (over != hover)
						{
							hover = over;
							redraw();
						}
						break;
					case SWT.MouseUp:
						PShelfItem item = getItem(e.x, e.y);
						if (item != null && e.button == 1)
						{
							setSelection(item);
							Event event = new Event();
							event.item = item;
							notifyListeners(SWT.Selection, event);
						}
						break;
					case SWT.Dispose:
						for (PShelfItem i : getItems())
							i.dispose();
						break;
				}
			}
		};
		for (int type : new int[] {SWT.Paint, SWT.MouseMove, SWT.MouseExit, SWT.MouseUp, SWT.Dispose})
			addListener(type, listener);
	}

	public void setRenderer(PaletteShelfRenderer renderer)
	{
		checkWidget();
		this.renderer = renderer;
		layout();
		redraw();
	}

	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public PShelfItem[] getItems()
	{
		checkWidget();
		return items.toArray(new PShelfItem[items.size()]);
	}

	/**
	 * @return the open item, null only when the shelf has no items
	 */
	public PShelfItem getSelection()
	{
		checkWidget();
		return selection;
	}

	/**
	 * Opens the item; sends no event.
	 */
	public void setSelection(PShelfItem item)
	{
		checkWidget();
		if (item == selection || !items.contains(item))
			return;
		// The shelf switches to the new item at once in this stub, unlike Nebula's PShelf, which
		// animates the opening of the item.
		selection = item;
		layout();
		redraw();
	}

	void createItem(PShelfItem item)
	{
		items.add(item);
		if (selection == null)
			selection = item;
		layout();
		redraw();
	}

	void destroyItem(PShelfItem item)
	{
		int index = items.indexOf(item);
		items.remove(item);
		if (hover == item)
			hover = null;
		if (selection == item)
			selection = items.isEmpty() ? null : items.get(Math.max(0, index - 1));
		if (!isDisposed())
		{
			layout();
			redraw();
		}
	}

	private int computeHeaderHeight()
	{
		GC gc = new GC(this);
		headerHeight = 0;
		for (PShelfItem item : items)
			headerHeight = Math.max(headerHeight, renderer.computeHeight(gc, item));
		gc.dispose();
		return headerHeight;
	}

	private Rectangle getHeaderBounds(PShelfItem item)
	{
		Rectangle area = getClientArea();
		int index = items.indexOf(item);
		int after = items.size() - 1 - index;
		if (selection != null && index > items.indexOf(selection))
			return new Rectangle(area.x, Math.max(area.y + (index * headerHeight), area.y + area.height - ((after + 1) * headerHeight)), area.width, headerHeight);
		return new Rectangle(area.x, area.y + (index * headerHeight), area.width, headerHeight);
	}

	private PShelfItem getItem(int x, int y)
	{
		for (PShelfItem item : items)
			if (getHeaderBounds(item).contains(x, y))
				return item;
		return null;
	}

	/**
	 * Places the open item's body below its header, above the headers after it.
	 */
	private class ShelfLayout extends Layout
	{
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
		{
			Point size = new Point(0, computeHeaderHeight() * items.size());
			for (PShelfItem item : items)
			{
				Point body = item.getBody().computeSize(wHint, SWT.DEFAULT, flushCache);
				size.x = Math.max(size.x, body.x);
				if (item == selection)
					size.y += body.y;
			}
			return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
		}

		protected void layout(Composite composite, boolean flushCache)
		{
			Rectangle area = getClientArea();
			int height = computeHeaderHeight();
			for (PShelfItem item : items)
			{
				if (item == selection)
				{
					int top = getHeaderBounds(item).y + height;
					int bottom = area.y + area.height - ((items.size() - 1 - items.indexOf(item)) * height);
					item.getBody().setBounds(area.x, top, area.width, Math.max(0, bottom - top));
				}
				item.getBody().setVisible(item == selection);
			}
		}
	}
}
