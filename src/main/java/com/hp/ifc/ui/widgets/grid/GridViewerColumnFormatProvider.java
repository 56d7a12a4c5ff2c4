/*
 * Supplies per-cell background, foreground and font for one grid column by delegating to a format
 * provider. The provider is the column's own when it is an IGridFormatProvider, and otherwise the
 * viewer's. With neither, null is returned and the cell keeps its default look. Leaf rows pass
 * their row index, which the column sorters renumber after each sort, while rows with children
 * pass -1.
 */
package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class GridViewerColumnFormatProvider extends ColumnLabelProvider
{
    /** the grid viewer. */
    private IGridViewer gridViewer;

    /** the grid column. */
    private IColumn column;

    /** Constructor.
     * @param gridViewer the grid viewer
     * @param column the grid column
     */
    public GridViewerColumnFormatProvider(IGridViewer gridViewer, IColumn column)
    {
        this.gridViewer = gridViewer;
        this.column = column;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getBackground(java.lang.Object)
     */
    public Color getBackground(Object element)
    {
        // Elements must be GridNodes. The provider is looked up on every call, so a provider set
        // later on the column or viewer takes effect on the next label update.
        GridNode node = (GridNode) element;
        IGridFormatProvider formatProvider = getFormatProvider();
        if (formatProvider == null)
        {
            return null;
        }
        else
        {
            // A row index of -1 marks a row with children, so providers can style group rows apart
            // from data rows; a leaf sorted third receives 2.
            if (node.hasChildren())
            {
                return formatProvider.getBackground(node.getElement(), -1);
            }
            else
            {
                return formatProvider.getBackground(node.getElement(), node.getRowIndex());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getForeground(java.lang.Object)
     */
    public Color getForeground(Object element)
    {
        // Uses the same lookup and the same -1 rule for group rows as getBackground.
        GridNode node = (GridNode) element;
        IGridFormatProvider formatProvider = getFormatProvider();
        if (formatProvider == null)
        {
            return null;
        }
        else
        {
            if (node.hasChildren())
            {
                return formatProvider.getForeground(node.getElement(), -1);
            }
            else
            {
                return formatProvider.getForeground(node.getElement(), node.getRowIndex());
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getFont(java.lang.Object)
     */
    public Font getFont(Object element)
    {
        // Uses the same lookup and the same -1 rule for group rows as getBackground.
        GridNode node = (GridNode) element;
        IGridFormatProvider formatProvider = getFormatProvider();
        if (formatProvider == null)
        {
            return null;
        }
        else
        {
            if (node.hasChildren())
            {
                return formatProvider.getFont(node.getElement(), -1);
            }
            else
            {
                return formatProvider.getFont(node.getElement(), node.getRowIndex());
            }
        }
    }

    private IGridFormatProvider getFormatProvider()
    {
        // The column's provider wins only when it implements IGridFormatProvider. Any other type,
        // or null, falls through to the viewer's provider, which may itself be null.
        if (column.getFormatProvider() instanceof IGridFormatProvider)
        {
            return (IGridFormatProvider) column.getFormatProvider();
        }
        else
        {
            return gridViewer.getFormatProvider();
        }
    }

}
