/*
 * Sorts a tree viewer by one column when its header is clicked, and keeps the tree's sort
 * indicator in step. Each instance is bound to one TreeColumn and its grid IColumn. A click clears
 * the viewer's sort columns, toggles or starts the direction, installs this comparator through
 * setSorter, and notifies listeners with the IColumn as event data. compare sorts leaf rows by
 * this column with tie-breaks from the viewer's other sort columns, and hands rows with children
 * to the sorter mapped to their column. A move listener also refreshes the viewer whenever this
 * column becomes the tree's first column. During a re-sort the selection is cleared and tree
 * redraw is suspended, and both are restored afterwards.
 */
package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeColumn;

class GridTreeViewerColumnSorter extends ViewerComparator
{

    /**
     * the tree column.
     */
    TreeColumn column;
    
    /**
     * direction.
     */
    IColumn.Order direction;
    
    /**
     * the corresponding column in the grid.
     */
    IColumn iColumn;
    
    /**
     * the viewer.
     */
    IGridViewer viewer;
    
    /**
     * the selection listener.
     */
    SelectionListener selectionListener;
    
    /**
     * the listener for column moving.
     */
    Listener moveListener;
    
    /**
     * listeners.
     */
    private ListenerList listeners = new ListenerList();
    
    /**
     * constructor.
     *
     * @param viewer the viewer
     * @param column the column
     */
    public GridTreeViewerColumnSorter(IGridViewer viewer, TreeColumn column, IColumn iColumn)
    {
        // Starts as NONE and keeps that value until setSorter assigns ASC or DESC.
        direction = IColumn.Order.NONE;
        this.viewer = viewer;
        this.column = column;
        // Stores the sorter as the column's widget data, so code that holds only the TreeColumn
        // can reach it.
        this.column.setData(this);
        this.iColumn = iColumn;
        /*
         * Add listener to the column so that the ViewerSorter becomes the
         * sorter of the viewer when the column is selected
         */
        selectionListener = new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The re-sort runs inside showWhile, so a busy cursor shows on the column's
                // display until it finishes.
                BusyIndicator.showWhile(column.getDisplay(),
                    new Runnable()
                    {
                        public void run()
                        {
                            viewer.clearSortColumns(); 

                            // Clicking the current sort column flips ASC to DESC and back, while
                            // clicking any other column starts at ASC. The IColumn's order is set
                            // to match, so the model agrees with the header.
                            if (column.getParent().getSortColumn() == column)
                            {
                                if (direction == IColumn.Order.ASC)
                                {
                                    setSorter(GridTreeViewerColumnSorter.this, IColumn.Order.DESC);
                                    ((AbstractColumn) iColumn).setOrder(IColumn.Order.DESC);
                                }
                                else if (direction == IColumn.Order.DESC)
                                {
                                    setSorter(GridTreeViewerColumnSorter.this, IColumn.Order.ASC);
                                    ((AbstractColumn) iColumn).setOrder(IColumn.Order.ASC);
                                }
                            }
                            else
                            {
                                setSorter(GridTreeViewerColumnSorter.this, IColumn.Order.ASC);
                                ((AbstractColumn) iColumn).setOrder(IColumn.Order.ASC);
                            }
                            // Listeners receive a new Event whose data is the clicked IColumn,
                            // fired after the re-sort completes.
                            Event event = new Event();
                            event.data = iColumn;
                            fireListeners(event);
                        }
                    });
            }
        };
        this.column.addSelectionListener(selectionListener);        
        /*
         * Add listener to the column so that it notifies the viewer to refresh
         * when the column is moved to the first position
         */
        moveListener = new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // Runs on every move of this column but refreshes only when the column ends up at
                // index 0; moves to any other position do nothing.
                int index = column.getParent().indexOf(column);
                if (index == 0)
                {
                    GridTreeViewerColumnSorter.this.viewer.refresh();
                }
            }
        };
        this.column.addListener(SWT.Move, moveListener);
    }

    /**
     * Detaches the sorter by dropping registered listeners and removing both the click and move
     * listeners from the column.
     */
    public void clear()
    {
        listeners.clear();
        column.removeSelectionListener(selectionListener);
        column.removeListener(SWT.Move, moveListener);
    }
    
    /**
     * Works only on GridNode elements. The Viewer parameter shadows the viewer field, so the grid
     * viewer is reached through this.viewer.
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        GridNode n1 = (GridNode) e1;
        GridNode n2 = (GridNode) e2;
        int rc;
        
        // If either node has children, n1's column decides alone. A different column delegates to
        // its sorter from the viewer's sort map, and if there is none the pair counts as equal.
        if (n1.getChildren() != null || n2.getChildren() != null)
        {
            if (n1.getColumn() != iColumn)
            {
                // The sort map is reached by casting the viewer field to GridTreeViewer, so the
                // viewer must be one.
                GridTreeViewerColumnSorter sorter = ((GridTreeViewer) this.viewer).getSortMap().get(n1.getColumn());
                
                if (sorter == null) return 0;
                return sorter.compare(viewer, e1, e2);
             }
            else
            {
                return direction.getValue() * n1.getColumn().compare(n1.getElement(), n2.getElement());
            }
        }
        
        // For leaf rows the sign of the result follows the direction value, so a negative value
        // reverses the column's natural order.
        rc = direction.getValue() * iColumn.compare(n1.getElement(), n2.getElement());

        if (rc != 0) return rc;
        
        // If this column compares the same we need
        // to continue comparing using the other sort
        // columns until one column compares differently
        //
        for (int i=0;i<this.viewer.getSortColumns().length;i++)
        {
            // Tie-breaks walk the sort columns in priority order, each scaled by the order at the
            // same index. For example, with sort columns {2, 0} where index 2 is this column, a
            // tie skips 2 and lets column 0 decide.
            IColumn col = this.viewer.getColumns().get(this.viewer.getSortColumns()[i]);
            
            if (col == iColumn) continue;
            
            rc = this.viewer.getOrders()[i].getValue() * col.compare(n1.getElement(), n2.getElement());
            
            if (rc != 0) return rc;
        }
        
        // Reached only when every column tied, so rc is 0 here.
        return rc;
    }
    
    public void sort(Viewer viewer, Object[] elements)
    {
        // After sorting, each node's row index is set to its position, for example 0 for the first
        // element, which the format provider passes for leaf rows.
        super.sort(viewer, elements);
        for (int i=0;i<elements.length;++i)
        {
            ((GridNode) elements[i]).setRowIndex(i);
        }
    }
    
    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }
    
    protected void fireListeners(Event event)
    {
        // Iterates a snapshot array, so listeners added or removed during dispatch do not change
        // this round.
        Object[] list = listeners.getListeners();

        for (int i = 0; i < list.length; i++)
            ((Listener) list[i]).handleEvent(event);
    }

    /**
     * Sets the direction on the given sorter while the header column and indicator come from this
     * instance. The viewer must be both a StructuredViewer and a GridTreeViewer for the casts to
     * hold.
     */
    public void setSorter(GridTreeViewerColumnSorter sorter, IColumn.Order direction)
    {
        // NONE removes the header indicator and the comparator, which leaves the tree unsorted.
        if (direction == IColumn.Order.NONE)
        {
            column.getParent().setSortColumn(null);
            column.getParent().setSortDirection(SWT.NONE);
            ((StructuredViewer) viewer).setComparator(null);
        }
        else
        {
            column.getParent().setSortColumn(column);
            sorter.direction = direction;
            if (direction == IColumn.Order.ASC)
            {
                // ASC shows the up arrow, and any other direction here shows the down arrow.
                column.getParent().setSortDirection(SWT.UP);
            }
            else
            {
                column.getParent().setSortDirection(SWT.DOWN);
            }
            
            // The current selection is saved, then setSelected with no elements clears it before
            // the re-sort, and the saved array is restored at the end.
            Object[] selected = viewer.getSelected();
            viewer.setSelected();
            ((GridTreeViewer) viewer).getTree().setRedraw(false);
            // Tree redraw is switched off just before this and back on after it, so the re-sort
            // paints once. An already installed comparator is re-applied through refresh, and a
            // new one through setComparator.
            if (((StructuredViewer) viewer).getComparator() == sorter)
            {
                viewer.refresh();
            }
            else
           {
                ((StructuredViewer) viewer).setComparator(sorter);
            }
            ((GridTreeViewer) viewer).getTree().setRedraw(true);
            viewer.setSelected(selected);
        }
    }    

}
