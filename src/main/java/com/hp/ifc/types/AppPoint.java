package com.hp.ifc.types;

import java.io.Serializable;

/**
 * A position or size in pixels, stored in the user's settings (the
 * location and size of a form).
 */
public class AppPoint implements Serializable
{
	static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public AppPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
