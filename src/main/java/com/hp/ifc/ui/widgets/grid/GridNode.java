package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;

import java.util.List;

/**
 * A node of the grid model: either a row (a leaf holding an element of the
 * model) or a group of rows sharing the label of a category column. The top
 * nodes hang below a root node that has no name.
 */
public class GridNode {

    /**
     * Selects elements of the model.
     */
    public interface IFilter {
        boolean accept(Object element);
    }

    private final GridNode parent;
    private final IColumn column;
    private final String name;
    private Object element;
    private GridNode[] children;
    private int rowIndex = -1;

    /**
     * Creates a row.
     */
    GridNode(GridNode parent, Object element, int rowIndex) {
        this.parent = parent;
        this.column = null;
        this.name = null;
        this.element = element;
        this.rowIndex = rowIndex;
    }

    /**
     * Creates a group (or, with a null column and name, the root).
     * @param element the first element of the group
     */
    GridNode(GridNode parent, IColumn column, String name, Object element) {
        this.parent = parent;
        this.column = column;
        this.name = name;
        this.element = element;
        this.children = new GridNode[0];
    }

    void setChildren(GridNode[] children) {
        this.children = children;
    }

    /**
     * @return the element of a row, the first element of a group
     */
    public Object getElement() {
        return element;
    }

    /**
     * @return the category column of a group, null for a row
     */
    public IColumn getColumn() {
        return column;
    }

    /**
     * @return the label shared by the rows of a group, null for a row and for the root
     */
    public String getName() {
        return name;
    }

    public GridNode getParent() {
        return parent;
    }

    /**
     * @return the nodes of a group, null for a row
     */
    public GridNode[] getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * @return the number of rows in this group and its sub-groups
     */
    public int getNumberOfDescendants() {
        if (children == null)
            return 0;
        int count = 0;
        for (GridNode child : children)
            count += child.hasChildren() ? child.getNumberOfDescendants() : 1;
        return count;
    }

    /**
     * Collects the groups that lie level steps below the given node.
     */
    public static void collect(GridNode node, List<GridNode> nodes, int level) {
        if (!node.hasChildren())
            return;
        if (level == 0) {
            nodes.add(node);
            return;
        }
        for (GridNode child : node.getChildren())
            collect(child, nodes, level - 1);
    }

    /**
     * Finds the rows below the node whose elements the filter accepts.
     * @param depth the number of group levels below the node
     */
    public static void finalAll(GridNode node, List<GridNode> found, int depth, IFilter filter) {
        if (depth == 0 || !node.hasChildren()) {
            if (!node.hasChildren() && filter.accept(node.getElement()))
                found.add(node);
            return;
        }
        for (GridNode child : node.getChildren())
            finalAll(child, found, depth - 1, filter);
    }
}
