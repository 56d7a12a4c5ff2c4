package com.hp.ifc.types;

import java.io.Serializable;

/**
 * A colour of the user interface, stored in the user's settings.
 */
public class AppColor implements Serializable
{
	static final long serialVersionUID = 1L;

	/** The colour of controls (the dialog background). */
	public static final AppColor CONTROL = new AppColor(-1, -1, -1);

	private final int red;
	private final int green;
	private final int blue;

	public AppColor(int red, int green, int blue)
	{
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * @return the colour as 0xRRGGBB
	 */
	public int getRGB()
	{
		return (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}

	/**
	 * @return the colour as stored: red in the lowest byte, blue in the third byte
	 */
	public int getValue()
	{
		return red & 0xFF | (green & 0xFF) << 8 | (blue & 0xFF) << 16;
	}
}
