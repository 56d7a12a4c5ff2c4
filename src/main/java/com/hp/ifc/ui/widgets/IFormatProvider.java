package com.hp.ifc.ui.widgets;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Font and colours of the elements of a viewer. Each method returns null for
 * the default.
 */
public interface IFormatProvider {

	/**
	 * @param element the element, or null for the font of the viewer
	 */
	Font getFont(Object element);

	Color getForeground(Object element);

	Color getBackground(Object element);
}
