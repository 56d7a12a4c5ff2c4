/*
 * Supplies a grid format provider whose font and colour methods return null, so the viewer keeps
 * its defaults, and whose group label shows the row count.
 */
package com.hp.ifc.ui.widgets.grid;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Grid format provider with the defaults; subclasses override what they
 * format.
 */
public abstract class AbstractFormatProvider implements IGridFormatProvider {

	public Font getFont(Object element, int rowIndex) {
		return null;
	}

	public Color getForeground(Object element, int rowIndex) {
		return null;
	}

	public Color getBackground(Object element, int rowIndex) {
		return null;
	}

	public String formatGroupLabel(String label, int childCount) {
		// A label "Open" with 3 rows gives "Open (3)"; a null label gives an empty text whatever
		// the count.
		return label == null ? "" : label + " (" + childCount + ")";
	}
}
