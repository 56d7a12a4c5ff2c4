package com.hp.ifc.types;

/**
 * Names: short texts of one line, at most 80 characters.
 */
public class AppName extends AppText
{
	protected AppName()
	{
	}

	public int getMaxLength()
	{
		return 80;
	}
}
