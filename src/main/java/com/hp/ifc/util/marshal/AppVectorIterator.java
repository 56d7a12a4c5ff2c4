package com.hp.ifc.util.marshal;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * This is the IAppIterator implementation for the AppVector
 * class. Uses its Enumeration as the iterator source, and
 * caches the last element returned as the current element.
 * <P>
 */

final class AppVectorIterator implements IAppIterator {
  private Enumeration enumeration;
  private Object curObject;
  private boolean end;
  private int index = -1;

  private AppVectorIterator() {
  }

  /**
   * The first advance() loads the first element, so value() is valid right after construction.
   */
  public AppVectorIterator(Enumeration enumeration) {
    this.enumeration = enumeration;
    end = false;
    advance();
  }

  public boolean atEnd() {
    return end;
  }

  public boolean hasMoreElements() {
    return enumeration.hasMoreElements();
  }

  public Object nextElement() {
    return curObject = enumeration.nextElement();
  }

  /**
   * The end is detected by the enumeration's NoSuchElementException; after that value() is null.
   * The index counts advances, so the first element has key 0.
   */
  public void advance() {
    try {
      curObject = enumeration.nextElement();
    }
    catch (NoSuchElementException e) {
      curObject = null;
      end = true;
    }

    index++;
  }

  public Object key() {
    return new Integer(index);
  }

  public Object value() {
    return curObject;
  }
}
