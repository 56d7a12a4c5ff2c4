package com.hp.ifc.ui;

/**
 * Listener told when a data view changes its columns or its view information.
 */
public interface IViewListener
{
	public void notifyViewEvent(ViewEvent event);
}
