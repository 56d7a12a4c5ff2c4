package com.hp.ifc.wf;

/**
 * A counter passed by reference (counts the attributes a selection filter keeps).
 */
final class refInt
{
	private int value;

	refInt()
	{
	}

	void increase()
	{
		value++;
	}
}
