package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;

/**
 * Decides which attributes an attribute menu (AppFieldArrowButton) shows.
 */
public interface IAttributeVisitor
{
	/**
	 * @param attribInfo the attribute
	 * @param depth the menu level, 0 for the attributes of the entity itself
	 * @return true if the attribute is shown as a menu item
	 */
	public boolean isShown(AppAttributeInfo attribInfo, int depth);

	/**
	 * @param attribInfo the reference attribute
	 * @param depth the menu level
	 * @return true if the attribute opens a sub menu with the attributes of its entity
	 */
	public boolean hasSubMenu(AppAttributeInfo attribInfo, int depth);

	/**
	 * @return the number of menu levels shown
	 */
	public int getMaxDepth();
}
