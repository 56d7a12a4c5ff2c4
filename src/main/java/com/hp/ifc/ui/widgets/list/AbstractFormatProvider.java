package com.hp.ifc.ui.widgets.list;

import com.hp.ifc.ui.widgets.IFormatProvider;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * List format provider with the defaults; subclasses override what they
 * format.
 */
public abstract class AbstractFormatProvider implements IFormatProvider {

	public Font getFont(Object element) {
		return null;
	}

	public Color getForeground(Object element) {
		return null;
	}

	public Color getBackground(Object element) {
		return null;
	}
}
