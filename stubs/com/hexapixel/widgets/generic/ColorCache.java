/*
 * Stand-in for the colour cache of the hexapixel widgets, which are not served from any
 * reachable registry. Only the members this source calls.
 */
package com.hexapixel.widgets.generic;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out one Color per RGB value, on the default display.
 */
public class ColorCache
{
	private static final ColorCache instance = new ColorCache();
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	private ColorCache()
	{
	}

	public static ColorCache getInstance()
	{
		return instance;
	}

	public synchronized Color getColor(int red, int green, int blue)
	{
		RGB rgb = new RGB(red, green, blue);
		Color color = colors.get(rgb);
		if (color == null)
		{
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
