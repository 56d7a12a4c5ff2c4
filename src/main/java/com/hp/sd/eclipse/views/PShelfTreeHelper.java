/*
 * Saves and restores, per palette shelf item, which tree nodes are expanded and which node is
 * selected, for items whose body holds a Tree or an AppFilteredTree. The constructor reads the
 * serialized lists from a memento, loadUIState replays them onto a shelf, and saveUIState rebuilds
 * them from the shelf and writes them back with the label of the open item. Expansion is kept as
 * child indices in depth-first order, with -1 closing a level, and selection as the labels on the
 * path from a root node to the selected node. Entries are matched to shelf items by position, so
 * the shelf must be rebuilt in the same item order. Replaying removes entries from the stored
 * lists, so one loaded state is applied only once.
 */
package com.hp.sd.eclipse.views;

import com.hp.ifc.ui.AppFilteredTree;
import com.hp.ifc.util.AppUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IMemento;

/**
 * Manages state for a PShelf containing FilteredTrees.
 * Saves expand and selection state.
 */
public class PShelfTreeHelper {
    private static final String SELECTION_KEY = "selection";
    private static final String EXPANDEDITEM_KEY = "items";
    private static final String ACTIVE_ITEM_KEY = "activeItem";
    private String currentItem;
    /**
     * One label path per shelf item, root label first; an empty path means nothing was selected.
     */
    private List<List<String>> selectedItems = new ArrayList<List<String>>();
    /**
     * One index list per shelf item; for example, an expanded first root with an expanded first
     * child, plus an expanded third root, is stored as [0, 0, -1, -1, 2, -1].
     */
    private List<List<Integer>> expandedItems = new ArrayList<List<Integer>>();

    public PShelfTreeHelper(IMemento memento) {
        // Without a memento the helper starts with no active item and empty lists.
        if (memento == null) {
            return;
        }
        currentItem = memento.getString(ACTIVE_ITEM_KEY);

        String str = memento.getString(EXPANDEDITEM_KEY);
        if (str != null && str.trim().length() != 0) {
            try {
                // Any failure while deserializing, including a wrong type, is swallowed and leaves
                // the list empty, so a bad memento only loses the saved tree state.
                expandedItems = (List<List<Integer>>) AppUtilities.serializedStringToObject(str);
            } catch (Throwable t) {
            }
        }

        str = memento.getString(SELECTION_KEY);
        if (str != null && str.trim().length() != 0) {
            try {
                selectedItems = (List<List<String>>) AppUtilities.serializedStringToObject(str);
            } catch (Throwable t) {
            }
        }
    }

    public String getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(String item) {
        this.currentItem = item;
    }

    /**
     * Restores the UI state from the saved memento state.
     */
    void loadUIState(PShelf shelf) {
        // load expanded items
        for (int i = 0; i < expandedItems.size() && i < shelf.getItems().length; i++) {
            List<Integer> expanded = expandedItems.get(i);
            setExpand(shelf.getItems()[i], expanded);
        }

        // set selection
        for (int i = 0; i < selectedItems.size() && i < shelf.getItems().length; i++) {
            List<String> sel = selectedItems.get(i);
            setSelection(shelf.getItems()[i], sel);
        }
    }

    /**
     * Saves tree expand and selection state.
     */
    void saveUIState(PShelf shelf, IMemento memento) {
        // save current active item
        memento.putString(ACTIVE_ITEM_KEY, shelf.getSelection().getText());
        // Both lists are rebuilt from scratch, one entry per shelf item, even for an item with
        // nothing expanded or selected, which keeps the positions aligned.
        expandedItems.clear();
        selectedItems.clear();

        // save expanded items and selection
        for (PShelfItem theItem : shelf.getItems()) {
            List<Integer> expandedItem = getExpand(theItem);
            List<String> selectedItem = getSelection(theItem);
            expandedItems.add(expandedItem);
            selectedItems.add(selectedItem);
        }
        // store the expanded items
        try {
            // A serialization failure is swallowed and leaves that key unwritten, so the next load
            // falls back to an empty list.
            memento.putString(EXPANDEDITEM_KEY, AppUtilities.objectToSerializedString(expandedItems));
        } catch (Throwable t) {
        }

        // store the selected items
        try {
            memento.putString(SELECTION_KEY, AppUtilities.objectToSerializedString(selectedItems));
        } catch (Throwable t) {
        }
    }

    private void setSelection(PShelfItem pShelfItem, List<String> selectionOfItem) {
        setSelection(getShelfItemTree(pShelfItem), selectionOfItem);
    }

    private void setSelection(Tree tree, List<String> pathToTreeItem) {
        TreeItem[] treeItems = tree.getItems();
        if (treeItems == null || treeItems.length == 0) {
            return;
        }
        // Each label taken off the front of the path is matched against the root nodes; the
        // recursive call keeps consuming the path from the matching node downwards.
        while (!pathToTreeItem.isEmpty()) {
            String itemText = pathToTreeItem.remove(0);
            for (TreeItem treeItem : treeItems) {
                if (treeItem.getText().equals(itemText)) {
                    setSelection(treeItem, pathToTreeItem);
                    break;
                }
            }
        }
    }

    private void setSelection(TreeItem treeItem, List<String> pathToTreeItem) {
        TreeItem[] treeItems = treeItem.getItems();
        // A node is selected once the path is used up or it has no children; selecting goes
        // through the node's owning Tree.
        if (treeItems != null && treeItems.length != 0 && !pathToTreeItem.isEmpty()) {
            while (!pathToTreeItem.isEmpty()) {
                String itemText = pathToTreeItem.remove(0);
                for (TreeItem item : treeItems) {
                    if (item.getText().equals(itemText)) {
                        setSelection(item, pathToTreeItem);
                        break;
                    }
                }
            }
        } else {
            treeItem.getParent().setSelection(treeItem);
        }
    }

    private void setExpand(PShelfItem pShelfItem, List<Integer> expand) {
        setExpand(getShelfItemTree(pShelfItem), expand);
    }

    private void setExpand(Tree tree, List<Integer> pathToTreeItemsToExpand) {
        TreeItem[] treeItems = tree.getItems();
        if (treeItems == null || treeItems.length == 0) {
            return;
        }
        while (!pathToTreeItemsToExpand.isEmpty()) {
            int itemIndex = pathToTreeItemsToExpand.remove(0);
            // -1 closes the current level and an index past the last child ends the walk, so a
            // saved index that no longer exists stops expansion instead of failing.
            if (itemIndex == -1 || itemIndex >= treeItems.length) {
                break;
            }
            TreeItem treeItem = treeItems[itemIndex];
            // Each node is expanded before its children so that the path into the subtree is open.
            treeItem.setExpanded(true);
            setExpand(treeItem, pathToTreeItemsToExpand);
        }
    }

    private void setExpand(TreeItem treeItem, List<Integer> pathToTreeItemsToExpand) {
        TreeItem[] treeItems = treeItem.getItems();
        if (treeItems == null || treeItems.length == 0) {
            return;
        }
        while (!pathToTreeItemsToExpand.isEmpty()) {
            int itemIndex = pathToTreeItemsToExpand.remove(0);
            if (itemIndex == -1 || itemIndex >= treeItems.length) {
                break;
            }
            TreeItem item = treeItems[itemIndex];
            item.setExpanded(true);
            setExpand(item, pathToTreeItemsToExpand);
        }
    }

    private List<String> getSelection(PShelfItem pShelfItem) {
        return getSelection(getShelfItemTree(pShelfItem), new ArrayList<String>());
    }

    private List<String> getSelection(Tree tree, List<String> pathToTreeItem) {
        // Only the first selected node is recorded, even if several are selected.
        TreeItem[] selectedItems = tree.getSelection();
        if (selectedItems == null || selectedItems.length == 0) {
            return pathToTreeItem;
        }
        return getSelection(selectedItems[0], pathToTreeItem);
    }

    private List<String> getSelection(TreeItem treeItem, List<String> pathToTreeItem) {
        if (treeItem == null) {
            return pathToTreeItem;
        }
        // Climbs from the node to the root, adding each label at the front, so the list ends up
        // ordered root to leaf, for example [Root, Child, Leaf].
        pathToTreeItem.add(0, treeItem.getText());
        return getSelection(treeItem.getParentItem(), pathToTreeItem);
    }

    private List<Integer> getExpand(PShelfItem pShelfItem) {
        return getExpand(getShelfItemTree(pShelfItem), new ArrayList<Integer>());
    }

    private List<Integer> getExpand(Tree tree, List<Integer> pathToTreeItemsToExpand) {
        TreeItem[] treeItems = tree.getItems();
        if (treeItems == null || treeItems.length == 0) {
            return pathToTreeItemsToExpand;
        }
        for (int i = 0; i < treeItems.length; i++) {
            if (treeItems[i].getExpanded()) {
                // The index is written before the subtree and -1 after it, so the flat list can be
                // read back without a separate depth field.
                pathToTreeItemsToExpand.add(i);
                getExpand(treeItems[i], pathToTreeItemsToExpand);
                pathToTreeItemsToExpand.add(-1);
            }
        }
        return pathToTreeItemsToExpand;
    }

    private List<Integer> getExpand(TreeItem treeItem, List<Integer> pathToTreeItemsToExpand) {
        TreeItem[] items = treeItem.getItems();
        if (items == null || items.length == 0) {
            return pathToTreeItemsToExpand;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].getExpanded()) {
                pathToTreeItemsToExpand.add(i);
                getExpand(items[i], pathToTreeItemsToExpand);
                pathToTreeItemsToExpand.add(-1);
            }
        }
        return pathToTreeItemsToExpand;
    }

    private Tree getShelfItemTree(PShelfItem pShelfItem) {
        Tree tree = null;
        // The tree is expected as the first child of the shelf item's body; for any other control
        // no tree is found and null is returned.
        Control c = pShelfItem.getBody().getChildren()[0];
        if (c instanceof Tree) {
            tree = (Tree) c;
        } else
            if (c instanceof AppFilteredTree) {
                tree = ((AppFilteredTree) c).getTree();
            } else {
                return null;
            }
        return tree;
    }
}
