package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;

/**
 * Base of the attribute visitors of an attribute menu: shows every
 * attribute, opens a sub menu for every shown reference and goes two levels
 * deep, as an AppFieldArrowButton does by default. Subclasses narrow it.
 */
public abstract class AbstractAttributeVisitor implements IAttributeVisitor
{
	public boolean isShown(AppAttributeInfo attribInfo, int depth)
	{
		return true;
	}

	public boolean hasSubMenu(AppAttributeInfo attribInfo, int depth)
	{
		return isShown(attribInfo, depth);
	}

	public int getMaxDepth()
	{
		return 2;
	}
}
