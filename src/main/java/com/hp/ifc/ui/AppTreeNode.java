package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A node of a tree: a tree item with a key, a large icon and data. The tree
 * item holds the node as its data.
 */
public class AppTreeNode {
	private final TreeItem treeItem;

	private final Object key;

	private final Image largeIcon;

	private Object data;

	/**
	 * Creates a top level node.
	 * 
	 * @param parent
	 *            the tree
	 * @param key
	 *            what the node stands for
	 * @param text
	 *            the caption
	 * @param image
	 *            the small icon
	 * @param data
	 *            the data of the node
	 */
	public AppTreeNode(Tree parent, Object key, String text, Image image,
			Object data) {
		this(new TreeItem(parent, SWT.NONE), key, text, image, null, data);
	}

	/**
	 * Creates a child node.
	 */
	public AppTreeNode(AppTreeNode parent, Object key, String text,
			Image image, Object data) {
		this(parent, key, text, image, null, data);
	}

	/**
	 * Creates a child node with a large icon.
	 */
	public AppTreeNode(AppTreeNode parent, Object key, String text,
			Image smallImage, Image largeImage, Object data) {
		this(new TreeItem(parent.getTreeItem(), SWT.NONE), key, text,
				smallImage, largeImage, data);
	}

	private AppTreeNode(TreeItem item, Object key, String text,
			Image smallImage, Image largeImage, Object data) {
		this.treeItem = item;
		this.key = key;
		this.largeIcon = largeImage;
		this.data = data;
		if (text != null) {
			item.setText(text);
		}
		if (smallImage != null) {
			item.setImage(smallImage);
		}
		item.setData(this);
	}

	public TreeItem getTreeItem() {
		return treeItem;
	}

	public Object getKey() {
		return key;
	}

	/**
	 * @return the key of the node, an id
	 */
	public AppOID getID() {
		return (AppOID) key;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Image getLargeIcon() {
		return largeIcon;
	}

	/**
	 * @return the parent node, or null for a top level node
	 */
	public AppTreeNode getParentNode() {
		TreeItem parent = treeItem.getParentItem();
		return parent != null ? (AppTreeNode) parent.getData() : null;
	}

	/**
	 * @return the child nodes
	 */
	public AppTreeNode[] getNodes() {
		TreeItem[] items = treeItem.getItems();
		AppTreeNode[] nodes = new AppTreeNode[items.length];
		for (int i = 0; i < items.length; i++) {
			nodes[i] = (AppTreeNode) items[i].getData();
		}
		return nodes;
	}

	public boolean getChecked() {
		return treeItem.getChecked();
	}

	public void setChecked(boolean checked) {
		treeItem.setChecked(checked);
	}

	/**
	 * Removes this node and all its child nodes from the tree.
	 */
	public void removeAll() {
		treeItem.dispose();
	}
}
