package com.hp.ifc.ui.widgets.outlookbar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * A group of an {@link OutlookBar}: a header button and, shown while the group
 * is active, a scrolling panel with the items.
 */
public class OutlookBarGroup {

	/** the header */
	protected CLabel control;

	/** the scrolling panel */
	protected ScrolledComposite panel;

	/** the composite in the panel that holds the items */
	protected Composite container;

	private final OutlookBar parent;

	private final List<OutlookBarItem> items = new ArrayList<>();

	public OutlookBarGroup(OutlookBar parent, String text) {
		this.parent = parent;
		control = new CLabel(parent, SWT.CENTER | SWT.SHADOW_OUT);
		setText(text);
		panel = new ScrolledComposite(parent, SWT.V_SCROLL);
		panel.setExpandHorizontal(true);
		panel.setExpandVertical(true);
		panel.setBackground(parent.getBackground());
		panel.setVisible(false);
		container = new Composite(panel, SWT.NONE);
		container.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		container.setLayout(layout);
		panel.setContent(container);
	}

	public OutlookBar getParent() {
		return parent;
	}

	/**
	 * @return the header of the group
	 */
	public CLabel getControl() {
		return control;
	}

	/* kept here too: the shortcut view saves the groups when its controls are gone */
	private String text;

	private Object data;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		control.setText(text);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
		control.setData(data);
	}

	/**
	 * Appends an item.
	 * @param data the data of the item, given to the selection listeners of the bar
	 */
	public OutlookBarItem addItem(String text, Image image, Object data) {
		OutlookBarItem item = new OutlookBarItem(this, text, image);
		item.setData(data);
		items.add(item);
		IPopupMenuProvider provider = parent.getPopupMenuProvider();
		if (provider != null) {
			Menu menu = provider.getMenu(item);
			if (menu != null)
				item.setMenu(menu);
		}
		updateContainer();
		return item;
	}

	public void removeItem(OutlookBarItem item) {
		if (parent.getActiveItem() == item)
			parent.setActiveItem(null);
		items.remove(item);
		item.getControl().dispose();
		updateContainer();
	}

	/**
	 * Lays the items out again after a change.
	 */
	void updateContainer() {
		Point size = container.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		panel.setMinSize(size);
		container.layout(true, true);
	}

	public void dispose() {
		control.dispose();
		panel.dispose();
	}
}
