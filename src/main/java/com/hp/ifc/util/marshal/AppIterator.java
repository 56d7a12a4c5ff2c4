package com.hp.ifc.util.marshal;

import java.util.Enumeration;

/**
 * AppIterator is a packaging of a java.util.Enumeration to implement the
 * IAppIterator interface.
 */
final class AppIterator implements IAppIterator {

  ////////////////////////////////////////////////////////////////////////
  // Private Variables
  ////////////////////////////////////////////////////////////////////////
  private Enumeration enumeration; // The enumeration which backs this AppIterator
	private Object curObject;				 // The current Object
	private boolean end;				 // Flag to indicate that we're at the end of this iterator
	private int index = -1;  // Index of the current object in this iterator

  ////////////////////////////////////////////////////////////////////////
  // Public Methods
  ////////////////////////////////////////////////////////////////////////
  /**
   * Constructor for iterator with an enumeration
   * @param e The Enumeration for this iterator
   */
  public AppIterator (Enumeration e) {
		enumeration = e;
		end = false;
		// Calling advance here makes the first element current at once, with index 0. An empty
		// enumeration is at its end straight away.
		advance();
  }

	/**
	 * Determine whether we're at the end of this iterator
	 * @return <i>true</i> if we're at the end of this iterator, <i>false</i>
	 *         otherwise
	 */
	public boolean atEnd () {
		return end;
	}

	/**
	 * Advance the iterator to the next element
	 */
	public void advance () {
		if (enumeration.hasMoreElements()) {
			curObject = enumeration.nextElement();
		} else {
			curObject = null;
			end = true;
		}
		// index grows on every call, including at and after the end.
		index++;
	}

	/**
	 * Get the current key in the iterator.  For AppIterator, the key is an
	 * Integer indicating the index of this value from the beginning of
	 * the iteration (starting at 0 at the first element)
	 * @return The Integer index.
	 */
	public Object key () {
		return new Integer(index);
	}

	/**
	 * Get the current object in the iterator
	 * @return The current object in the iterator
	 */
	public Object value () {
		// Returns null at the end, but also for a null element, so use atEnd to tell the two
		// apart.
		return curObject;
	}
}
