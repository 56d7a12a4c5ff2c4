package com.hp.ifc.ui;

/**
 * View whose items have an order of their own: the data view lets the user
 * move the selected item up and down (the viewer's moveUp and moveDown).
 */
public interface ISortableViewInfo
{
}
