package com.hp.ifc.types;

/**
 * The lock sequence of an item (system type 372965379): the number of times
 * it was saved, which the server compares to refuse a save over a newer one.
 */
public class AppLockSequence extends AppInteger
{
	protected AppLockSequence()
	{
	}

	public int getSystemType()
	{
		return 372965379;
	}

	public boolean getVisible()
	{
		return false;
	}
}
