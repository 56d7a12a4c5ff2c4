package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the nodes of a grid: the rows, grouped by the labels of the category
 * columns in the order the groups first occur.
 */
public class GridNodeBuilder {

    private final List<IColumn> columns;
    private final int[] categoryColumns;

    /**
     * @param columns the columns of the viewer
     * @param categoryColumns the indices of the columns to group by, outermost first
     */
    public GridNodeBuilder(List<IColumn> columns, int[] categoryColumns) {
        this.columns = columns;
        this.categoryColumns = categoryColumns;
    }

    /**
     * @return the top nodes for the elements
     */
    public GridNode[] build(Object[] elements) {
        GridNode root = new GridNode(null, null, null, null);
        List<Integer> rows = new ArrayList<Integer>();
        for (int i = 0; i < elements.length; i++)
            rows.add(Integer.valueOf(i));
        root.setChildren(build(root, elements, rows, 0));
        return root.getChildren();
    }

    private GridNode[] build(GridNode parent, Object[] elements, List<Integer> rows, int level) {
        List<GridNode> nodes = new ArrayList<GridNode>();
        if (level == categoryColumns.length) {
            for (Integer row : rows)
                nodes.add(new GridNode(parent, elements[row.intValue()], row.intValue()));
        } else {
            IColumn column = columns.get(categoryColumns[level]);
            Map<String, List<Integer>> groups = new LinkedHashMap<String, List<Integer>>();
            for (Integer row : rows) {
                String label = column.getLabel(elements[row.intValue()]);
                if (label == null)
                    label = "";
                List<Integer> group = groups.get(label);
                if (group == null) {
                    group = new ArrayList<Integer>();
                    groups.put(label, group);
                }
                group.add(row);
            }
            for (Map.Entry<String, List<Integer>> group : groups.entrySet()) {
                GridNode node = new GridNode(parent, column, group.getKey(), elements[group.getValue().get(0).intValue()]);
                node.setChildren(build(node, elements, group.getValue(), level + 1));
                nodes.add(node);
            }
        }
        return nodes.toArray(new GridNode[nodes.size()]);
    }
}
