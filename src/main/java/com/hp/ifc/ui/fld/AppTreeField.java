/*
 * Builds a tree from a query on a hierarchical entity, placing each item under its parent by the
 * parent attribute, and keeps the tree selection in step with the value. populate reads every row
 * into id, text and parent maps, then addNode creates the items recursively, placing each parent
 * before its children. onFormat selects the items whose ids match the value. onValidate turns the
 * selection back into one id or an array of ids. activateList clears the tree and rebuilds it.
 */
package com.hp.ifc.ui.fld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppEntityRef;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A reference field showing the items of a hierarchical entity (folders,
 * categories ...) as a tree built along the parent attribute of the entity.
 * The value is the id of the chosen item; with multi-select it is an array
 * of the ids of the chosen items.
 */
public class AppTreeField extends AppAbstractEntityRefField {

	/**
	 * Number of rows that getPreferedHeight makes room for.
	 */
	private static final int VISIBLE_ROWS = 8;

	private Tree tree;

	private boolean multiSelect = false;

	/**
	 * Set before the query runs, so a failed or empty query is not repeated until activateList
	 * clears it.
	 */
	private boolean initialized = false;

	public AppTreeField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected void postInitialize() {
		super.postInitialize();
		setDataType(AppDataTypes.get(AppEntityRef.class));
	}

	protected Control createField(Composite parent) {
		// The tree always allows several selected items; single selection is enforced in the
		// listener below.
		tree = new Tree(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Without multi-select, a selection of more than one item is cut back to the item
				// just clicked.
				if (!multiSelect && tree.getSelectionCount() > 1)
					tree.setSelection((TreeItem) e.item);
				setChanged(true);
				validate();
			}
		});
		return tree;
	}

	public boolean getMultiSelect() {
		return multiSelect;
	}

	/**
	 * Lets the user choose several items.
	 */
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Fills the tree with the items of the entity.
	 */
	private void populate() {
		if (initialized || getEntityInfo() == null || getDataProvider() == null)
			return;
		initialized = true;
		try {
			AppOID parentID = getEntityInfo().getParentAttributeID();
			AppAttributeSelection as = new AppAttributeSelection();
			as.putValue(getEntityInfo().getPrimaryKeyID());
			as.putValue(getEntityInfo().getDefaultShowAttributeID());
			if (parentID != null)
				as.putValueIfNotExists(parentID);
			IAppEntitySet set = getDataProvider().find(this, as, getWhere());
			AppRecordset rs = (set == null) ? null : set.getRecordset();
			if (rs == null || rs.getBOF())
				return;
			rs.setSort(new int[] {1});
			rs.moveFirst();
			AppField[] fields = rs.getFields();
			List ids = new ArrayList();
			Map texts = new HashMap();
			Map parents = new HashMap();
			while (!rs.getEOF()) {
				AppOID id = new AppOID(fields[0].getLong());
				String text = fields[1].getString();
				ids.add(id);
				texts.put(id, text == null ? "" : AppUtilities.removeMnemonic(text)); //$NON-NLS-1$
				// A parent id of 0 means the item has no parent, and it goes to the top level.
				if (parentID != null && fields.length > 2 && fields[2].getLong() != 0)
					parents.put(id, new AppOID(fields[2].getLong()));
				rs.moveNext();
			}
			// Maps each placed id to its tree item; a key present with a null value means the item
			// is still being placed.
			Map nodes = new HashMap();
			for (int i = 0; i < ids.size(); i++)
				addNode((AppOID) ids.get(i), texts, parents, nodes);
		}
		catch (Throwable t) {
			// Any failure is shown to the user and leaves the tree with whatever items were
			// already built.
			AppMessageBox.showError(t);
		}
	}

	/**
	 * Gets an item's parent placed first and creates the item under it, or at the top level when
	 * the parent is missing from the query, is the item itself, or is part of a loop. Example: A
	 * has parent B and B has parent A. Placing A marks A, then places B; B's parent A is still
	 * marked, so B goes to the top level, and A is then placed under B. Each id gets one item,
	 * however many children refer to it.
	 */
	private TreeItem addNode(AppOID id, Map texts, Map parents, Map nodes) {
		// an item being placed (a loop in the parents) goes to the top level
		if (nodes.containsKey(id))
			return (TreeItem) nodes.get(id);
		TreeItem node;
		AppOID parent = (AppOID) parents.get(id);
		if (parent != null && texts.containsKey(parent) && !Utils.equals(parent, id)) {
			// Marks the item as being placed before the recursion, so a loop in the parents ends
			// instead of recursing forever.
			nodes.put(id, null);
			TreeItem parentNode = addNode(parent, texts, parents, nodes);
			node = parentNode == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentNode, SWT.NONE);
		}
		else
			node = new TreeItem(tree, SWT.NONE);
		node.setText((String) texts.get(id));
		node.setData(id);
		nodes.put(id, node);
		return node;
	}

	public void activateList() {
		tree.removeAll();
		initialized = false;
		// onFormat calls populate again because initialized is now false, then restores the
		// selection.
		onFormat();
	}

	protected boolean onValidate() throws Exception {
		super.onValidate();
		TreeItem[] selection = tree.getSelection();
		if (multiSelect) {
			AppOID[] ids = new AppOID[selection.length];
			for (int i = 0; i < selection.length; i++)
				ids[i] = (AppOID) selection[i].getData();
			// An empty selection becomes null rather than an empty array.
			setValue(ids.length == 0 ? null : ids);
		}
		else
			setValue(selection.length == 0 ? null : selection[0].getData());
		return true;
	}

	protected void onFormat() {
		if (tree == null)
			return;
		populate();
		Object value = getValue();
		// A single value is wrapped into a one-element array, so the same matching works with and
		// without multi-select.
		Object[] ids = (value instanceof Object[]) ? (Object[]) value : new Object[] {getValueAsOID()};
		List selection = new ArrayList();
		collect(tree.getItems(), ids, selection);
		tree.setSelection((TreeItem[]) selection.toArray(new TreeItem[selection.size()]));
	}

	/**
	 * Walks the whole tree depth first and collects every item whose id is among the ids, at any
	 * level.
	 */
	private void collect(TreeItem[] items, Object[] ids, List selection) {
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < ids.length; j++)
				if (Utils.equals(items[i].getData(), ids[j]))
					selection.add(items[i]);
			collect(items[i].getItems(), ids, selection);
		}
	}

	/**
	 * @return the id of the chosen item, the first one with multi-select
	 */
	public AppOID getValueAsOID() {
		Object value = getValue();
		if (value instanceof Object[])
			return ((Object[]) value).length == 0 ? null : (AppOID) ((Object[]) value)[0];
		return super.getValueAsOID();
	}

	public int getPreferedHeight() {
		// Room for eight rows plus the border and scroll bar trim; with an item height of 18, for
		// example, that is 144 pixels plus the trim.
		return tree.getItemHeight() * VISIBLE_ROWS + tree.computeTrim(0, 0, 0, 0).height;
	}
}
