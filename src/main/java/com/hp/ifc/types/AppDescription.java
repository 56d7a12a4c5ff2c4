package com.hp.ifc.types;

/**
 * Descriptions: texts of several lines, at most 4000 characters.
 */
public class AppDescription extends AppText
{
	protected AppDescription()
	{
	}

	public int getMaxLength()
	{
		return 4000;
	}
}
