package com.hp.ifc.rep.views;

/**
 * What a kind of view is: the viewer class that shows it and where it may
 * be used.
 */
public interface IAppViewTypeInfo
{
	/**
	 * @return the viewer (a widget class with a (Composite) constructor).
	 */
	Class getViewerClass();

	/**
	 * @return whether the view shows the items of one entity.
	 */
	boolean getEntityBound();

	/**
	 * @return whether the view can be the navigation part of an explorer view.
	 */
	boolean getNavigation();

	/**
	 * @return whether the view can be the base (detail) part of an explorer view.
	 */
	boolean getBase();
}
