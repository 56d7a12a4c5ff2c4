/*
 * Stand-in for the item of the Eclipse Nebula PShelf widget, which is not served from any
 * reachable registry: a header (text, image) and a body composite. Only the members this
 * source calls.
 */
package org.eclipse.nebula.widgets.pshelf;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

/**
 * An item of a PShelf; its body is shown while the item is open.
 */
public class PShelfItem extends Item
{
	private final PShelf parent;
	private final Composite body;

	public PShelfItem(PShelf parent, int style)
	{
		super(parent, style);
		this.parent = parent;
		body = new Composite(parent, SWT.NONE);
		parent.createItem(this);
	}

	protected void checkSubclass()
	{
	}

	/**
	 * @return the composite that holds the item's controls
	 */
	public Composite getBody()
	{
		checkWidget();
		return body;
	}

	public void setText(String text)
	{
		super.setText(text);
		parent.redraw();
	}

	public void setImage(Image image)
	{
		super.setImage(image);
		parent.layout();
		parent.redraw();
	}

	public void dispose()
	{
		if (isDisposed())
			return;
		parent.destroyItem(this);
		body.dispose();
		super.dispose();
	}
}
