package com.hp.ifc.ui.widgets.grid;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.IGridControl;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Listener;

public interface IGridViewer extends IGridControl
{
    /**
     * @param setting true shows grid lines
     */
    void setGridLine(boolean setting);    
    /**
     * Sets the column auto resize setting
     * @param b the auto resize setting  
     * */
    void setColumnAutoResize(boolean b);
    /**
     * Sets the format provider for the underlying ColumnViewer
     * @param formatProvider the format provider  
     * */
    void setFormatProvider(IGridFormatProvider formatProvider);    
    /**
     * Arrange columns according to the setting of the column object.
     */
    void arrange();
    
    /**
     * @return the format provider for the underlying ColumnViewer. 
     * */
    IGridFormatProvider getFormatProvider();
    
    public void setInColumnResize(boolean b);
     
    /**
     * @return the user columns
     */
    IColumn [] getUserColumns();
    /**
     * Column sorters index this list with the values from getSortColumns, so those values must be
     * valid indexes here.
     */
    List<IColumn> getColumns();
        
    /**
     * Parallel to getSortColumns. Column sorters read both arrays with the same index, so this
     * array must be at least as long.
     */
    IColumn.Order [] getOrders();
    
    /**
     * Get an array of column indexes indicating the current
     * order of sorting of the column.  The first int represents
     * the first column to be sorted, etc.
     * @return the sort columns in order from first to last
     */
    int[] getSortColumns();    
    
    void addColSelectionListener(Listener listener);
  
    void addColResizeListener(Listener listener);

    void removeColSelectionListener(Listener listener);

    void removeColResizeListener(Listener listener);
     /**
      * Get the width of the column
     * @param col the desired column
     * @return the width 
     */
    int getColumnWidth(IColumn col);
    /**
     * Get the object for a given column.
     * @param col the desired column
     * @return the object for that column
     */
    Object getColumnItem(IColumn col);        

    /**
     * @param index the column index
     * */
    void setColumnAutoFit(int index);
    
    void removeSelectionChangedListener(ISelectionChangedListener slctListener);

	boolean updateSelected(Object... elements);

	void setColumnWidth(int colIndex, int width);

	IColumn.Order getColumnSorting(final int colIndex);

	void setColumnSorting(final int colIndex, final IColumn.Order order);

	void setColumnCaption(final int colIndex, final String caption);

	void setColumnInvisible(final int colIndex);

	void setHeaderVisible(boolean visible);

	/**
	 * The column sorters call this at the start of every header click, before the new direction is
	 * applied.
	 */
	void clearSortColumns();
}
