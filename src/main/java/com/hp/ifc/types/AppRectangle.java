package com.hp.ifc.types;

import java.io.Serializable;

/**
 * A location and size in pixels, stored in the user's settings (the
 * metrics of a window).
 */
public class AppRectangle implements Serializable
{
	static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int width;
	public int height;

	public AppRectangle(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
