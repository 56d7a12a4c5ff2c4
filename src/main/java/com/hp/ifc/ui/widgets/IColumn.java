package com.hp.ifc.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * A column of a grid or card viewer: it gives the header and, for each
 * element of the model, the text and the image of the cell.
 */
public interface IColumn {

	/**
	 * Sort order of a column. The value is the factor applied to the result
	 * of {@link IColumn#compare(Object, Object)}.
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

		/**
		 * @param value 1 ascending, -1 descending, anything else none
		 */
		public static Order valueOf(int value) {
			for (Order order : values()) {
				if (order.value == value) {
					return order;
				}
			}
			return NONE;
		}
	}

	/**
	 * Alignment of a column. The value is the SWT alignment constant.
	 */
	enum Alignment {
		LEFT(SWT.LEFT), CENTER(SWT.CENTER), RIGHT(SWT.RIGHT);

		private final int value;

		private Alignment(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * @param value SWT.LEFT, SWT.CENTER or SWT.RIGHT
		 */
		public static Alignment valueOf(int value) {
			for (Alignment alignment : values()) {
				if (alignment.value == value) {
					return alignment;
				}
			}
			return LEFT;
		}
	}

	String getColumnHeaderText();

	Image getColumnHeaderImage();

	/**
	 * @return the tool tip of the column header
	 */
	String getDescription();

	String getLabel(Object element);

	Image getImage(Object element);

	Alignment getAlignment();

	int getWidth();

	boolean isVisible();

	boolean isCheckable();

	boolean isResizable();

	boolean isSortable();

	/**
	 * @return the format provider of this column, or null to use the one of
	 *         the viewer
	 */
	Object getFormatProvider();

	/**
	 * Compares two elements of the model by the value of this column.
	 */
	int compare(Object element1, Object element2);
}
