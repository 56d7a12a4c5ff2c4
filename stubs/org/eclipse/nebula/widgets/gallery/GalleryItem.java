/*
 * Stand-in for the item of the Eclipse Nebula Gallery widget, which is not served from any
 * reachable registry: a group (an item of the gallery) or an item of a group. Only the
 * members this source calls.
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Item;

/**
 * A group holds items; an item is drawn by the gallery's item renderer.
 */
public class GalleryItem extends Item
{
	private final Gallery gallery;
	private final GalleryItem parentItem;
	final List<GalleryItem> items = new ArrayList<GalleryItem>();

	/**
	 * Creates a group of the gallery.
	 */
	public GalleryItem(Gallery parent, int style)
	{
		super(parent, style);
		gallery = parent;
		parentItem = null;
		gallery.groups.add(this);
		gallery.changed();
	}

	/**
	 * Creates an item of the group.
	 */
	public GalleryItem(GalleryItem parent, int style)
	{
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.items.add(this);
		gallery.changed();
	}

	protected void checkSubclass()
	{
	}

	/**
	 * @return the index-th item of this group
	 */
	public GalleryItem getItem(int index)
	{
		checkWidget();
		return items.get(index);
	}

	GalleryItem getParentItem()
	{
		return parentItem;
	}

	public void dispose()
	{
		if (isDisposed())
			return;
		for (GalleryItem item : items.toArray(new GalleryItem[items.size()]))
			item.dispose();
		if (parentItem != null)
			parentItem.items.remove(this);
		else
			gallery.groups.remove(this);
		gallery.deselect(this);
		super.dispose();
		gallery.changed();
	}
}
