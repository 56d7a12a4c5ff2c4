package com.hp.ifc.ui.widgets.card;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * A card of the card viewer: the element, the caption and the text and image
 * of each column.
 */
public class CardRowItem {

	private final Object element;
	private String text = "";
	private Image image;
	private final Map<Integer, String> texts = new HashMap<Integer, String>();
	private final Map<Integer, Image> images = new HashMap<Integer, Image>();
	private int itemWidth;
	private int itemHeight;

	public CardRowItem(Object element) {
		this.element = element;
	}

	public Object getElement() {
		return element;
	}

	/**
	 * @return the caption
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the caption image
	 */
	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * @return the text of a column, "" when none is set
	 */
	public String getText(int column) {
		String columnText = texts.get(Integer.valueOf(column));
		return columnText != null ? columnText : "";
	}

	public void setText(int column, String text) {
		texts.put(Integer.valueOf(column), text);
	}

	public Image getImage(int column) {
		return images.get(Integer.valueOf(column));
	}

	public void setImage(int column, Image image) {
		images.put(Integer.valueOf(column), image);
	}

	/**
	 * Sets the width the card was last drawn with.
	 */
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	/**
	 * Sets the height the card was last drawn with.
	 */
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
}
