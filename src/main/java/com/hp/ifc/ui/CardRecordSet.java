package com.hp.ifc.ui;

import org.eclipse.swt.graphics.Image;

/**
 * A row of the card view: the grid row plus the caption of its card.
 */
public class CardRecordSet extends GridRecordSet
{
	private String captionValue;

	private Image captionIcon;

	CardRecordSet(int colCount)
	{
		super(colCount);
	}

	/**
	 * @return the text of the card's caption, or null without one.
	 */
	public String getCaptionValue()
	{
		return captionValue;
	}

	public void setCaptionValue(Object value)
	{
		captionValue = (value == null) ? null : value.toString();
	}

	public Image getCaptionIcon()
	{
		return captionIcon;
	}

	public void setCaptionIcon(Image icon)
	{
		captionIcon = icon;
	}
}
