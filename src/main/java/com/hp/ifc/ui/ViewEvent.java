package com.hp.ifc.ui;

/**
 * Event sent by a data view to its view listeners.
 */
public class ViewEvent
{
	/**
	 * The user changed the view (columns, sorting, grouping).
	 */
	public static final int VIEW_CHANGED = 0;

	/**
	 * The view information of the viewer was replaced.
	 */
	public static final int VIEW_INFO_CHANGED = 1;

	private int type;

	public ViewEvent(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}
}
