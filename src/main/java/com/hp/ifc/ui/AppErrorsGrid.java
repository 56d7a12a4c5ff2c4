package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.GridTreeViewer;
import com.hp.ifc.util.marshal.recordset.AppField;

import org.eclipse.swt.widgets.Composite;

/**
 * Custom grid view that fills the last column from the last field and groups the rows by it
 * by overriding {@link #copyValue(GridRecordSet, AppField[], int)} and
 * {@link #postLoadAutoFormat()}
 *
 */
class AppErrorsGrid extends AppGridView {
	/**
     * Constructs the grid
     * 
     * @param parent
     *            Reference to the parent composite
     */
    public AppErrorsGrid(Composite parent)
    {
        super(parent);
        setOnlyTransferChangesWhenSave(false);
    }
    /**
     * Overrides the content copying behavior of parent. For the last column the value of the last
     * field is written directly; all other columns use the parent behavior.
     * 
     * @param recs
     *            the recordset
     * @param flds
     *            the fields to copy from
     * @param rowPosType
     *            the column index to write
     */
	protected void copyValue(GridRecordSet recs, AppField[] flds, int rowPosType) {
		// Only the last column is filled from the last field, whatever the field count. flds must
		// not be empty.
		if (rowPosType == recs.colCount - 1) {
			recs.setField(flds[flds.length - 1].getValue(), rowPosType);
		} else {
			super.copyValue(recs, flds, rowPosType);
		}
	}
	/**
     * Groups the rows by the last column in ascending order and expands all categories.
     */
    protected void postLoadAutoFormat()
    {
    	// Grouping runs after the parent formatting. The cast requires gCtrl to be a
    	// GridTreeViewer.
    	super.postLoadAutoFormat();
		// group by the last column and expand all
    	int col = gCtrl.getColumnCount() - 1;
    	((GridTreeViewer)gCtrl).setCategoryColumns(new int[] { col },
				new IColumn.Order[] { IColumn.Order.ASC});
        ((GridTreeViewer)gCtrl).expandAll();
    }
	
}
