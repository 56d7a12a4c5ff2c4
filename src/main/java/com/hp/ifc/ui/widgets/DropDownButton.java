/*
 * Push button wrapped in a composite that, when pressed, pops up a menu just below itself. The
 * menu is either a ready Menu set through setDropDownMenu or, while none is set, one requested
 * from an IMenuCreator on each press. The inner SWT Button shows a shared open image and holds the
 * text, tooltip and enabled state. Disposing the composite also disposes the creator and the set
 * menu.
 */
package com.hp.ifc.ui.widgets;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class DropDownButton extends Composite {
	/**
	 * Loaded once from widget_open.gif beside this class and shared by every instance, so dispose
	 * leaves it alone.
	 */
	private static final Image OPEN_IMAGE = ImageDescriptor.createFromFile(
			DropDownButton.class, "widget_open.gif").createImage();
	private static int DRAW_FLAGS = SWT.DRAW_MNEMONIC | SWT.DRAW_TAB
			| SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT;
	private static final int GAP = 4;

	private Button delegate;
	private Image buttonImage;
	private String text;

	private Menu dropDownMenu;

	private IMenuCreator menuCreator;

	public DropDownButton(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		// The caller's style bits go to both the composite and the inner button, and SWT.RIGHT
		// also decides where the menu opens.
		delegate = new Button(this, SWT.PUSH | style);
		delegate.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Menu dropDown;
				// A set menu wins; the creator is asked on each press only while no menu is set.
				if (dropDownMenu == null && menuCreator != null) {
					dropDown = menuCreator.getMenu(DropDownButton.this);
				} else {
					dropDown = dropDownMenu;
				}
				if (dropDown != null) {
					dropDown.setVisible(true);
					// With SWT.RIGHT the menu opens at the button's bottom-right corner, otherwise
					// at its bottom-left; height minus one places it one pixel above the lower
					// edge.
					if ((style & SWT.RIGHT) != 0) {
						dropDown.setLocation(delegate.toDisplay(new Point(
								delegate.getSize().x, delegate.getSize().y - 1)));
					} else {
						dropDown.setLocation(delegate.toDisplay(new Point(0,
								delegate.getSize().y - 1)));
					}
				}
			}
		});
		delegate.setImage(OPEN_IMAGE);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The creator and the set menu are released with this widget; the isDisposed checks skip
		// resources already gone.
		if (menuCreator != null) {
			menuCreator.dispose();
		}
		if (buttonImage != null && !buttonImage.isDisposed()) {
			buttonImage.dispose();
		}
		if (dropDownMenu != null && !dropDownMenu.isDisposed()) {
			dropDownMenu.dispose();
		}
	}

	public Button getDelegate() {
		return delegate;
	}

	public Image getImage() {
		return delegate.getImage();
	}

	/**
	 * Returns the text last passed to setText rather than reading it back from the button.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		delegate.setText(text);
	}

	/**
	 * Sizes an image plus label: a 16x16 image and a 40x15 label give width 16+40+GAP = 60 and
	 * height max(16,15) = 16; with no label the height is at least the font height.
	 */
	private Point getTotalSize(Image image, String label) {
		Point size = new Point(0, 0);
		if (image != null) {
			Rectangle r = image.getBounds();
			size.x += r.width;
			size.y += r.height;
		}

		GC gc = new GC(this);

		if (label != null && label.length() > 0) {
			Point extent = gc.textExtent(label, DRAW_FLAGS);
			size.x += extent.x;
			size.y = Math.max(size.y, extent.y);
			if (image != null) {
				size.x += GAP;
			}
		} else {
			FontMetrics fm = gc.getFontMetrics();
			size.y = Math.max(size.y, fm.getHeight());
		}
		gc.dispose();
		return size;
	}

	public boolean getEnabled() {
		return delegate.getEnabled();
	}

	public void setEnabled(boolean enable) {
		this.delegate.setEnabled(enable);
	}

	public void setToolTipText(String string) {
		delegate.setToolTipText(string);
	}

	public void setMenu(Menu menu) {
		setDropDownMenu(menu);
	}

	/**
	 * The previous menu is disposed, so a replaced Menu cannot be reused; passing null clears it
	 * and lets the creator supply menus again.
	 */
	public void setDropDownMenu(Menu menu) {
		if (dropDownMenu != null) {
			dropDownMenu.dispose();
		}
		dropDownMenu = menu;
	}

	public void setDropDownMenu(IMenuCreator creator) {
		this.menuCreator = creator;
	}
}
