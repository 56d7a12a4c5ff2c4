package com.hp.ifc.ui.widgets.list;

import org.eclipse.swt.graphics.Image;

/**
 * A column of a {@link ListViewer}. The viewer passes each column its own
 * index, so one column class can serve every column of a list whose elements
 * hold their values by position.
 */
public interface IColumn {

	/**
	 * Sort order of a column; the value is the factor applied to the
	 * comparison of two rows.
	 */
	enum Order {
		ASC(1), DESC(-1), NONE(0);

		private final int value;

		private Order(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	String getColumnHeaderText();

	/**
	 * @return the tool tip of the column header
	 */
	String getDescription();

	int getWidth();

	/**
	 * @return SWT.LEFT, SWT.CENTER or SWT.RIGHT
	 */
	int getAlignment();

	boolean isVisible();

	boolean isSortable();

	boolean isResizable();

	/**
	 * @return true when a Boolean value shows as a check box
	 */
	boolean isCheckable();

	/**
	 * @return the format provider of this column, or null to use the one of
	 *         the viewer
	 */
	AbstractFormatProvider getFormatProvider();

	/**
	 * @param element an element of the list
	 * @param columnIndex the index of this column in the viewer
	 * @return the value shown in the cell (its string, or a check box)
	 */
	Object getValue(Object element, int columnIndex);

	/**
	 * @param size 16 for the details and the small icons, 32 for the large icons
	 * @return the image of the cell, or null
	 */
	Image getImage(Object element, int columnIndex, int size);
}
