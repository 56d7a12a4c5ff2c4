/*
 * Contract for a table-like control that holds a list model, user columns, selection by element or
 * row index, sorting and selection-change listeners, and exposes its underlying SWT Control.
 */
package com.hp.ifc.ui.widgets;

import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;

public interface IGridControl {
	Object[] getSelected();

	String[] getSelectedAsString(String property);

	Control getControl();

	IColumn[] getUserColumns();

	void addColumns(IColumn... columns);

	Object getElementAtRow(int row);

	int getRowCount();

	int getColumnCount();

	int[] getSelectedIndex();

	void setSelected(Object... selected);

	void setMultiSelect(boolean multi);

	IColumn getColumnAt(int index);

	void clearColumns();

	void clearModel();

	void setModel(List<?> list);

	void refresh();

	void selectAll();

	List<Object> traverse();

	/**
	 * Sort columns are given by index together with an array of IColumn.Order values.
	 */
	void setSortColumns(final int[] columnIndices, IColumn.Order[] order);

	void addSelectionChangedListener(ISelectionChangedListener listener);

	void removeSelectionChangedListener(ISelectionChangedListener listener);
}
