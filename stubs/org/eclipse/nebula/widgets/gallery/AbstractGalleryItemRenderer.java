/*
 * Stand-in for the item renderer base of the Eclipse Nebula Gallery widget, which is not
 * served from any reachable registry: the gallery calls draw for each item it shows. Only
 * the members this source calls and overrides.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;

/**
 * Draws one item of a Gallery in the cell the group renderer gave it.
 */
public abstract class AbstractGalleryItemRenderer
{
	/**
	 * Whether the item being drawn is selected; set by the gallery before each draw.
	 */
	protected boolean selected;

	/**
	 * Draws the item in the cell (x, y, width, height).
	 *
	 * @param index the index of the item in its group
	 */
	public abstract void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height);

	/**
	 * Frees the renderer's resources; called when the gallery is disposed.
	 */
	public abstract void dispose();
}
