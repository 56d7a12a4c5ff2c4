package com.hp.ifc.util.marshal;

/**
 * Iteration protocol of the marshal containers: the iterator starts on the
 * first element; atEnd() tells whether it has passed the last one.
 */
public interface IAppIterator
{
	boolean atEnd();

	void advance();

	/**
	 * The key of the current element (the index for lists).
	 */
	Object key();

	Object value();
}
