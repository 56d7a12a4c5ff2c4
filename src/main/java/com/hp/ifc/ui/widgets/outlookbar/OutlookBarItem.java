/*
 * Builds one item inside its group's scrolling container: a composite holding an icon label above
 * a gray text label. A single mouse listener on all three widgets turns a left-button release
 * anywhere on the item into a selection, which makes it the bar's active item and fires the bar's
 * selection event. The item's data lives on the composite, and changes to text or image ask the
 * group to recompute its scroll size.
 */
package com.hp.ifc.ui.widgets.outlookbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

/**
 * An item of an {@link OutlookBarGroup}: a large icon above its text. A click
 * makes it the active item of the bar and notifies the bar's selection
 * listeners with the item's data as the event data.
 */
public class OutlookBarItem {

	/** the composite holding the icon and the text */
	protected Composite control;

	protected Label icon;

	/** the text */
	protected Label label;

	private final OutlookBarGroup parent;

	OutlookBarItem(OutlookBarGroup parent, String text, Image image) {
		this.parent = parent;
		// The group creates its container before any item exists, so items are built through the
		// group, never before it.
		control = new Composite(parent.container, SWT.NONE);
		control.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		control.setBackground(parent.container.getBackground());
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = layout.marginWidth = 2;
		control.setLayout(layout);
		icon = new Label(control, SWT.CENTER);
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		icon.setBackground(control.getBackground());
		icon.setImage(image);
		label = new Label(control, SWT.CENTER);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
		label.setBackground(control.getBackground());
		// Display.getCurrent() is null off the UI thread, so items must be created on the UI
		// thread.
		label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		label.setText(text);

		// SWT mouse events do not pass from a child to its parent, so the same listener is added
		// to the composite and both labels.
		MouseAdapter click = new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Only button 1 selects, so a right click that opens the popup menu leaves the
				// active item unchanged.
				if (e.button == 1)
					select();
			}
		};
		control.addMouseListener(click);
		icon.addMouseListener(click);
		label.addMouseListener(click);
	}

	/**
	 * Makes this the active item and notifies the bar's listeners.
	 */
	private void select() {
		OutlookBar bar = parent.getParent();
		bar.setActiveItem(this);
		Event event = new Event();
		event.widget = bar;
		event.display = bar.getDisplay();
		// The event's item is the composite, not this object; listeners read the item's data from
		// event.data.
		event.item = control;
		event.data = getData();
		bar.fireSelectionChanged(new SelectionEvent(event), this);
	}

	/**
	 * Each widget has its own menu, so the one menu the group's provider supplies is set on all
	 * three.
	 */
	void setMenu(Menu menu) {
		control.setMenu(menu);
		icon.setMenu(menu);
		label.setMenu(menu);
	}

	public OutlookBarGroup getParent() {
		return parent;
	}

	public Composite getControl() {
		return control;
	}

	public String getText() {
		return label.getText();
	}

	/**
	 * updateContainer recomputes the container's preferred size, so the panel's scroll range
	 * follows a longer or shorter text.
	 */
	public void setText(String text) {
		label.setText(text);
		parent.updateContainer();
	}

	public void setImage(Image image) {
		icon.setImage(image);
		parent.updateContainer();
	}

	/**
	 * Stored on the composite, so this is the same object addItem passed in.
	 */
	public Object getData() {
		return control.getData();
	}

	public void setData(Object data) {
		control.setData(data);
	}

	public Object getData(String key) {
		return control.getData(key);
	}

	public void setData(String key, Object value) {
		control.setData(key, value);
	}
}
