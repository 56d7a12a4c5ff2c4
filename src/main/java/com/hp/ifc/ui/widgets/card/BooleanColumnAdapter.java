package com.hp.ifc.ui.widgets.card;

import org.eclipse.swt.graphics.Image;

/**
 * Shows a checkable card column: a Boolean value is drawn as a check box.
 */
public class BooleanColumnAdapter extends
		com.hp.ifc.ui.widgets.grid.BooleanColumnAdapter implements ICardColumn {

	public BooleanColumnAdapter(ICardColumn column) {
		super(column);
	}

	public String getCardCaptionLabel(Object element) {
		return ((ICardColumn) column).getCardCaptionLabel(element);
	}

	public Image getCardCaptionImage(Object element) {
		return ((ICardColumn) column).getCardCaptionImage(element);
	}
}
