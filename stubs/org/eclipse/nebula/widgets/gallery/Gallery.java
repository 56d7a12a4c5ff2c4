/*
 * Stand-in for the Eclipse Nebula Gallery widget, which is not served from any reachable
 * registry: items laid out by a group renderer and drawn by an item renderer on a
 * scrolled canvas, selected by mouse. Only the members this source calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scrolls horizontally with SWT.H_SCROLL, else vertically. A click selects the
 * item under the mouse (Ctrl adds or removes it, Shift extends the selection
 * when multi) and sends SWT.Selection; a double click sends
 * SWT.DefaultSelection.
 */
public class Gallery extends Canvas
{
	final List<GalleryItem> groups = new ArrayList<GalleryItem>();
	private final List<GalleryItem> selection = new ArrayList<GalleryItem>();
	private final boolean horizontal;
	private boolean multi;
	private NoGroupRenderer groupRenderer = new NoGroupRenderer();
	private AbstractGalleryItemRenderer itemRenderer;
	private List<GalleryItem> shown = new ArrayList<GalleryItem>(); // items in layout order
	private Rectangle[] cells = new Rectangle[] {new Rectangle(0, 0, 0, 0)};
	private int offset; // scrolled pixels
	private GalleryItem anchor; // where a Shift click extends from

	public Gallery(Composite parent, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		horizontal = (style & SWT.H_SCROLL) != 0;
		multi = (style & SWT.MULTI) != 0;
		Listener listener = new Listener()
		{
			public void handleEvent(Event e)
			{
				switch (e.type)
				{
					case SWT.Paint:
						paint(e.gc);
						break;
					case SWT.Resize:
						updateLayout();
						break;
					case SWT.MouseDown:
						if (e.button == 1)
							click(getItem(e.x, e.y), e.stateMask);
						break;
					case SWT.MouseDoubleClick:
						GalleryItem item = getItem(e.x, e.y);
						if (item != null)
							sendEvent(SWT.DefaultSelection, item);
						break;
					case SWT.MouseVerticalWheel:
						scrollTo(offset - (e.count * 20));
						e.doit = false;
						break;
					case SWT.Selection:
						scrollTo(getScrollBar().getSelection());
						break;
					case SWT.Dispose:
						for (GalleryItem group : groups.toArray(new GalleryItem[groups.size()]))
							group.dispose();
						if (itemRenderer != null)
							itemRenderer.dispose();
						break;
				}
			}
		};
		for (int type : new int[] {SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.MouseDoubleClick, SWT.MouseVerticalWheel, SWT.Dispose})
			addListener(type, listener);
		if (getScrollBar() != null)
			getScrollBar().addListener(SWT.Selection, listener);
	}

	public void setGroupRenderer(NoGroupRenderer renderer)
	{
		checkWidget();
		groupRenderer = renderer;
		updateLayout();
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer)
	{
		checkWidget();
		itemRenderer = renderer;
		redraw();
	}

	/**
	 * Lays the items out again and redraws them, after the caller changed the items or
	 * their renderers.
	 *
	 * @param itemCount the number of items the gallery now holds
	 */
	public void refresh(int itemCount)
	{
		checkWidget();
		updateLayout();
	}

	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		checkWidget();
		removeTypedListener(SWT.Selection, listener);
		removeTypedListener(SWT.DefaultSelection, listener);
	}

	/**
	 * @return the selected items, in the order of the gallery
	 */
	public GalleryItem[] getSelection()
	{
		checkWidget();
		List<GalleryItem> result = new ArrayList<GalleryItem>();
		for (GalleryItem item : shown)
			if (selection.contains(item))
				result.add(item);
		return result.toArray(new GalleryItem[result.size()]);
	}

	/**
	 * Selects the items (only the first unless multi); sends no event.
	 */
	public void setSelection(GalleryItem[] items)
	{
		checkWidget();
		selection.clear();
		for (GalleryItem item : items)
			if (multi || selection.isEmpty())
				selection.add(item);
		anchor = items.length > 0 ? items[0] : null;
		redraw();
	}

	public void selectAll()
	{
		checkWidget();
		if (!multi)
			return;
		selection.clear();
		selection.addAll(shown);
		redraw();
	}

	/**
	 * @return the index of the item in its group, or of the group in the gallery; -1 if not there
	 */
	public int indexOf(GalleryItem item)
	{
		checkWidget();
		return item.getParentItem() != null ? item.getParentItem().items.indexOf(item) : groups.indexOf(item);
	}

	void changed()
	{
		if (!isDisposed())
			updateLayout();
	}

	void deselect(GalleryItem item)
	{
		selection.remove(item);
		if (anchor == item)
			anchor = null;
	}

	private ScrollBar getScrollBar()
	{
		return horizontal ? getHorizontalBar() : getVerticalBar();
	}

	private void updateLayout()
	{
		shown = new ArrayList<GalleryItem>();
		for (GalleryItem group : groups)
			shown.addAll(group.items);
		Rectangle area = getClientArea();
		cells = groupRenderer.layout(shown.size(), new Point(area.width, area.height), horizontal);
		Rectangle extent = cells[cells.length - 1];
		ScrollBar bar = getScrollBar();
		int visible = horizontal ? area.width : area.height;
		if (bar != null)
		{
			bar.setValues(offset, 0, Math.max(1, horizontal ? extent.width : extent.height), Math.max(1, visible), 20, Math.max(1, visible));
			bar.setVisible((horizontal ? extent.width : extent.height) > visible);
		}
		scrollTo(offset);
	}

	private void scrollTo(int position)
	{
		Rectangle extent = cells[cells.length - 1];
		Rectangle area = getClientArea();
		offset = Math.max(0, Math.min(position, horizontal ? extent.width - area.width : extent.height - area.height));
		if (getScrollBar() != null)
			getScrollBar().setSelection(offset);
		redraw();
	}

	private Rectangle getCell(int index)
	{
		Rectangle cell = cells[index];
		return new Rectangle(cell.x - (horizontal ? offset : 0), cell.y - (horizontal ? 0 : offset), cell.width, cell.height);
	}

	private GalleryItem getItem(int x, int y)
	{
		for (int i = 0; i < shown.size(); i++)
			if (getCell(i).contains(x, y))
				return shown.get(i);
		return null;
	}

	private void paint(GC gc)
	{
		if (itemRenderer == null)
			return;
		Rectangle area = getClientArea();
		for (int i = 0; i < shown.size(); i++)
		{
			Rectangle cell = getCell(i);
			GalleryItem item = shown.get(i);
			if (!cell.intersects(area) || item.isDisposed())
				continue;
			itemRenderer.selected = selection.contains(item);
			itemRenderer.draw(gc, item, indexOf(item), cell.x, cell.y, cell.width, cell.height);
		}
	}

	private void click(GalleryItem item, int stateMask)
	{
		setFocus();
		if (multi && item != null && (stateMask & SWT.MOD2) != 0 && anchor != null && shown.contains(anchor))
		{
			int from = shown.indexOf(anchor);
			int to = shown.indexOf(item);
			if ((stateMask & SWT.MOD1) == 0)
				selection.clear();
			for (int i = Math.min(from, to); i <= Math.max(from, to); i++)
				if (!selection.contains(shown.get(i)))
					selection.add(shown.get(i));
		}
		else if (multi && item != null && (stateMask & SWT.MOD1) != 0)
		{
			if (!selection.remove(item))
				selection.add(item);
			anchor = item;
		}
		else
		{
			if (item == null && selection.isEmpty())
				return;
			selection.clear();
			if (item != null)
				selection.add(item);
			anchor = item;
		}
		redraw();
		sendEvent(SWT.Selection, item);
	}

	private void sendEvent(int type, GalleryItem item)
	{
		Event event = new Event();
		event.item = item;
		notifyListeners(type, event);
	}
}
