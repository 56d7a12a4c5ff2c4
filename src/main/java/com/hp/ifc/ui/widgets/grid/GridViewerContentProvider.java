package com.hp.ifc.ui.widgets.grid;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the grid tree viewer; its input is the array of the top
 * grid nodes.
 */
public class GridViewerContentProvider implements ITreeContentProvider {

    public Object[] getElements(Object inputElement) {
        return (GridNode[]) inputElement;
    }

    public Object[] getChildren(Object parentElement) {
        GridNode[] children = ((GridNode) parentElement).getChildren();
        return children != null ? children : new GridNode[0];
    }

    public Object getParent(Object element) {
        GridNode parent = ((GridNode) element).getParent();
        // the root is not shown
        return parent != null && parent.getParent() != null ? parent : null;
    }

    public boolean hasChildren(Object element) {
        return ((GridNode) element).hasChildren();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
