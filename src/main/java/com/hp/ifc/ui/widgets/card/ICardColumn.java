package com.hp.ifc.ui.widgets.card;

import com.hp.ifc.ui.widgets.IColumn;

import org.eclipse.swt.graphics.Image;

/**
 * A column of the card viewer; the first column also gives the caption of
 * each card.
 */
public interface ICardColumn extends IColumn {

	String getCardCaptionLabel(Object element);

	Image getCardCaptionImage(Object element);
}
