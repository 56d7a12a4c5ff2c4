package com.hp.ifc.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A list whose items have check boxes, each item with a text and a data
 * object. Checking an item selects it. With check-on-click (the default) a
 * click on an item toggles its check box as well; both come to the selection
 * listeners as check events ({@link #isCheckEvent(SelectionEvent)}).
 */
public class CheckableList extends Composite {

	private final Tree tree;

	private boolean checkOnClick = true;

	/**
	 * @param style SWT.BORDER, SWT.SINGLE or SWT.MULTI, the scroll bars,
	 *        SWT.NO_FOCUS
	 */
	public CheckableList(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		tree = new Tree(this, SWT.CHECK
				| (style & (SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_FOCUS)));
		tree.addListener(SWT.Selection, new Listener() {
			// a click on a check box also selects its item: that selection is no click on the item
			private TreeItem checked;
			private int checkTime;

			public void handleEvent(Event e) {
				if (!(e.item instanceof TreeItem))
					return;
				TreeItem item = (TreeItem) e.item;
				if (e.detail == SWT.CHECK) {
					tree.setSelection(item);
					checked = item;
					checkTime = e.time;
				} else if (checkOnClick && !(item == checked && e.time == checkTime)) {
					item.setChecked(!item.getChecked());
					e.detail = SWT.CHECK;
				}
			}
		});
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		tree.setEnabled(enabled);
	}

	/**
	 * @return the tree that shows the items
	 */
	public Tree getTree() {
		return tree;
	}

	/**
	 * @param checkOnClick true when a click on an item toggles its check box
	 */
	public void setCheckOnClick(boolean checkOnClick) {
		this.checkOnClick = checkOnClick;
	}

	/**
	 * @return true when the selection event changed a check box
	 */
	public boolean isCheckEvent(SelectionEvent e) {
		return e.detail == SWT.CHECK;
	}

	public void addSelectionListener(SelectionListener listener) {
		tree.addSelectionListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		tree.addMouseListener(listener);
	}

	public void setRedraw(boolean redraw) {
		super.setRedraw(redraw);
		tree.setRedraw(redraw);
	}

	private TreeItem newItem(String text, int index) {
		TreeItem item = index < 0 ? new TreeItem(tree, SWT.NONE) : new TreeItem(tree, SWT.NONE, index);
		item.setText(text);
		return item;
	}

	/**
	 * Inserts an unchecked item.
	 * @return the index of the item
	 */
	public int add(String text, int index) {
		newItem(text, index);
		return index;
	}

	/**
	 * Appends an item.
	 * @return the index of the item
	 */
	public int add(String text, boolean checked) {
		newItem(text, -1).setChecked(checked);
		return tree.getItemCount() - 1;
	}

	/**
	 * Appends an unchecked item with its data.
	 * @return the index of the item
	 */
	public int add(String text, Object data) {
		return add(text, data, false);
	}

	/**
	 * Appends an item with its data.
	 * @return the index of the item
	 */
	public int add(String text, Object data, boolean checked) {
		TreeItem item = newItem(text, -1);
		item.setData(data);
		item.setChecked(checked);
		return tree.getItemCount() - 1;
	}

	public void remove(int index) {
		tree.getItem(index).dispose();
	}

	public void removeAll() {
		tree.removeAll();
	}

	/**
	 * Removes all items.
	 */
	public void clear() {
		tree.removeAll();
	}

	public int getItemCount() {
		return tree.getItemCount();
	}

	public String getItem(int index) {
		return tree.getItem(index).getText();
	}

	public void setItem(int index, String text) {
		tree.getItem(index).setText(text);
	}

	public void setItem(int index, String text, Object data) {
		TreeItem item = tree.getItem(index);
		item.setText(text);
		item.setData(data);
	}

	public void setItemText(int index, String text) {
		setItem(index, text);
	}

	public void setItemImage(int index, Image image) {
		tree.getItem(index).setImage(image);
	}

	public Object getItemData(int index) {
		return tree.getItem(index).getData();
	}

	public void setItemData(int index, Object data) {
		tree.getItem(index).setData(data);
	}

	/**
	 * @return the data of all items, in order
	 */
	public Object[] getItemDatas() {
		TreeItem[] items = tree.getItems();
		Object[] datas = new Object[items.length];
		for (int i = 0; i < items.length; i++)
			datas[i] = items[i].getData();
		return datas;
	}

	/**
	 * @return the index of the first item with the text, or -1
	 */
	public int indexOf(String text) {
		TreeItem[] items = tree.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].getText().equals(text))
				return i;
		return -1;
	}

	public void check(int index, boolean checked) {
		tree.getItem(index).setChecked(checked);
	}

	public boolean isChecked(int index) {
		return tree.getItem(index).getChecked();
	}

	public int[] getCheckedIndices() {
		TreeItem[] items = tree.getItems();
		int count = 0;
		for (TreeItem item : items)
			if (item.getChecked())
				count++;
		int[] indices = new int[count];
		count = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i].getChecked())
				indices[count++] = i;
		return indices;
	}

	/**
	 * Selects the item and scrolls it into view.
	 */
	public void select(int index) {
		TreeItem item = tree.getItem(index);
		tree.setSelection(item);
		tree.showItem(item);
	}

	public void deselectAll() {
		tree.deselectAll();
	}

	/**
	 * @return the index of the first selected item, or -1
	 */
	public int getSelectionIndex() {
		TreeItem[] selection = tree.getSelection();
		return selection.length == 0 ? -1 : tree.indexOf(selection[0]);
	}

	public int getSelectionCount() {
		return tree.getSelectionCount();
	}
}
