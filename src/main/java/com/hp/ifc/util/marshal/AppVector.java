/*
 * Holds an ordered list of arbitrary objects in a private java.util.Vector and serializes it
 * through IAppPersistable. Every read, write and removal is delegated directly to that backing
 * Vector. marshal writes the element count followed by each element in order, using the inherited
 * writeValue. unmarshal reads the same layout back with readValue into a freshly created Vector.
 * clone gives the copy its own Vector, and main runs a debug-only save, load and clone round trip.
 */
package com.hp.ifc.util.marshal;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppTimeStats;
import com.hp.ifc.util.AppUtilities;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Custom Serializable Vector class.<p>
 *  
 *  When serialized this AppVector will save every item based on its
 *  class.<p>
 */

public class AppVector extends AppMarshal implements IAppPersistable, Cloneable {
  static final long serialVersionUID = -1981904825891094579L;
  /**
   * Backing store for all operations; it is replaced wholesale by unmarshal and in the copy made
   * by clone.
   */
  private Vector v;

  public static final String REVISION = "$Revision: 23 $";

  public AppVector() {
    v = new Vector();
  }

  public AppVector(int initialCapacity) {
    v = new Vector(initialCapacity);
  }

  public AppVector(int initialCapacity, int capacityIncrement) {
    v = new Vector(initialCapacity, capacityIncrement);
  }

  public AppVector(Object item) {
    this();
    this.putValue(item);
  }

  public synchronized IAppIterator begin() {
    // The AppVectorIterator constructor advances once, so value() already holds the first element;
    // atEnd() becomes true only when the enumeration is exhausted. Only creation is synchronized,
    // not the later iteration.
    return new AppVectorIterator(v.elements());
  }

  public Object getValue(int index) {
    Object ret = v.elementAt(index);
    return ret;
  }

  public void putValue(Object item) {
    v.addElement(item);
  }

  public void removeValue(Object item) {
    v.removeElement(item);
  }

  public final synchronized void removeValueAt(int index) {
    v.removeElementAt(index);
  }

  public final synchronized void setValueAt(Object item, int index) {
    v.setElementAt(item, index);
  }

  public final synchronized void clear() {
    v.removeAllElements();
  }

  public Object[] getAllItems() {
    Object[] array = new Object[v.size()];
    v.copyInto(array);
    return array;
  }

  public Object[] getAllItems(Class c) {
    // The array is created with runtime component type c, so copyInto throws ArrayStoreException
    // if any element is not an instance of c.
    Object[] array = (Object[]) Array.newInstance(c, v.size());
    v.copyInto(array);
    return array;
  }

  public int getSize() {
    return v.size();
  }

  public boolean isEmpty() {
    return v.isEmpty();
  }

  public synchronized Object clone() {
    AppVector ret = (AppVector) super.clone();
    // super.clone copies the field by reference, so without this the two AppVectors would share
    // one Vector. Vector.clone is shallow, so the elements themselves are still shared.
    ret.v = (Vector) v.clone();
    return (ret);
  }

  public synchronized String toString() {
    String text;
    // n is the last index; for an empty vector n is -1, the loop is skipped and "[]" results. Null
    // elements print as empty text, e.g. "a", null, "b" gives "[a, , b]".
    int n = (v.size() - 1);
    StringBuffer sb = new StringBuffer();
    Enumeration e = v.elements();

    sb.append("[");

    for (int i = 0; i <= n; i++) {
      Object o = e.nextElement();

      if (o != null) {
        text = o.toString();
      }
      else {
        text = "";
      }

      sb.append(text);

      if (i < n)
        sb.append(", ");
    }

    sb.append("]");
    return (sb.toString());
  }

  final public boolean contains(Object o) {
    return v.contains(o);
  }

/*
   * IAppPersistable methods.
   */

  public void marshal(IAppDataStream s) throws IOException {
    IAppIterator iter;
    // write Content
    s.writeInt(v.size());

    // The count is written before the elements because unmarshal reads exactly that many values
    // back.
    for (iter = this.begin(); !iter.atEnd(); iter.advance()) {
      writeValue(s, iter.value());
    }
  }

  public void unmarshal(IAppDataStream s) throws IOException,
      ClassNotFoundException {
    int i;
    int capacity = s.readInt();

    // A negative count is rejected before any reading; a count of zero yields an empty vector.
    if (capacity < 0) {
      throw new IOException("Invalid element count: " + capacity);
    }

    // readContentFrom
    v = new Vector();

    // The contents are rebuilt from scratch rather than appended, so any elements held before
    // unmarshal are discarded.
    for (i = 0; i < capacity; i++) {
      Object o = readValue(s);
      v.addElement(o);
    }
  }

  public static void main(String[] args) {
    // Does anything only in DEBUG builds: builds a vector holding a nested AppVector with nulls
    // and a plain Vector, saves and reloads it, then prints it and a clone.
    if (AppCompilerDirectives.DEBUG) {
      try {
        AppVector v = new AppVector();
        String str = "Hello Earth";
        Integer int1 = new Integer(123456789);
        String str2 = "Hello Universe";
        Float flt = new Float((float) 3.1415);
        AppVector v2 = new AppVector();
        String str3 = "Vector in vector";
        Object o4 = null;
        String str5 = "Another null value coming up";
        Object o6 = null;
        v.putValue(str);
        v.putValue(int1);
        v.putValue(str2);
        v.putValue(flt);
        v2.putValue(str3);
        v2.putValue(o4);
        v2.putValue(str5);
        v2.putValue(o6);
        v.putValue(v2);

        // Standard vector
        Vector v3 = new Vector();
        String str6 = "Normal Java Vector";
        String str7 =
            "Shows that any serializable object can also be send over the wire";
        v3.addElement(str6);
        v3.addElement(str7);
        v.putValue(v3);

        if (AppCompilerDirectives.MEMDEBUG) {
          AppTimeStats.addTime("HELO", 250);
          AppTimeStats.addTime("EHLO", 25055);
        }

        String filename = "C:\\TEMP\\t.tmp";
        AppUtilities.saveObject(v, filename);
        AppVector t = (AppVector) AppUtilities.loadObject(filename);
        System.out.println("Read : " + t.toString());

        if (AppCompilerDirectives.MEMDEBUG) {
          AppTimeStats.show();
        }

        AppVector c = (AppVector) t.clone();
        System.out.println("Cloned : " + c.toString());
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
