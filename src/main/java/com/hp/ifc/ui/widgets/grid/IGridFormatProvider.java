package com.hp.ifc.ui.widgets.grid;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Font and colours of the rows of a grid viewer. Each method returns null for
 * the default.
 */
public interface IGridFormatProvider {

	/**
	 * @param element the element of the row
	 * @param rowIndex the index of the row, or -1 for a group row
	 */
	Font getFont(Object element, int rowIndex);

	Color getForeground(Object element, int rowIndex);

	Color getBackground(Object element, int rowIndex);

	/**
	 * @param label the value of the group
	 * @param childCount the number of rows in the group
	 * @return the text of a group row
	 */
	String formatGroupLabel(String label, int childCount);
}
