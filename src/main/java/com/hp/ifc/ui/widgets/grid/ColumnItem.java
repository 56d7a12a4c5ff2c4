/*
 * Wraps an SWT widget as a grid column: listener registration and data go straight to the wrapped
 * widget, while subclasses supply index lookup, selection listeners and the sort column and
 * direction.
 */
package com.hp.ifc.ui.widgets.grid;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public abstract class ColumnItem {

    /**
     * Wrapped column widget that each concrete method delegates to; the constructor's style
     * argument is not kept.
     */
    protected Widget parent;

    public ColumnItem(Widget parent, int style) {
        this.parent = parent;
    }
    
    public Widget getColumnWidget() {
        return parent;
    }

    public void addListener(int eventType, Listener listener) {
        parent.addListener(eventType, listener);
    }

    public void removeListener(int eventType, Listener listener) {
        parent.removeListener(eventType, listener);
    }
    
    public void setData(Object data) {
        parent.setData(data);
    }

    public abstract int indexOf(ColumnItem item);
    
    public abstract void addSelectionListener(SelectionListener listener);

    public abstract void removeSelectionListener(SelectionListener listener);
    
    public abstract void setSortColumn(ColumnItem item);

    public abstract ColumnItem getSortColumn();
    
    public abstract void setSortDirection(int direction);
    
    public abstract int getSortDirection();
}
