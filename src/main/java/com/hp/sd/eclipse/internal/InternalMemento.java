/*
 * Keeps memento state in memory as a type, string attributes, optional text data and an ordered
 * list of child mementos. The typed put methods store each value as its string form, and the typed
 * getters parse it back, returning null when the key is absent. putMemento copies another
 * memento's whole tree by creating children of the same types.
 */
package com.hp.sd.eclipse.internal;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.ui.IMemento;

/**
 * A memento kept in memory only: attributes, text data and child mementos,
 * for state that a view keeps while it runs.
 */
public class InternalMemento implements IMemento {

	private final String type;

	private final Hashtable attributes = new Hashtable();

	private final Vector children = new Vector();

	private String textData;

	/**
	 * Construct a new root memento.
	 */
	public InternalMemento() {
		this("memento"); //$NON-NLS-1$
	}

	private InternalMemento(String type) {
		this.type = type;
	}

	public IMemento createChild(String type) {
		InternalMemento child = new InternalMemento(type);
		children.addElement(child);
		return child;
	}

	public IMemento createChild(String type, String id) {
		IMemento child = createChild(type);
		// The id is stored as the TAG_ID attribute, which is what getID reads back.
		child.putString(TAG_ID, id);
		return child;
	}

	public IMemento getChild(String type) {
		IMemento[] found = getChildren(type);
		// Returns the earliest created child of that type, or null when none matches.
		return found.length > 0 ? found[0] : null;
	}

	public IMemento[] getChildren() {
		IMemento[] result = new IMemento[children.size()];
		children.copyInto(result);
		return result;
	}

	public IMemento[] getChildren(String type) {
		Vector found = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (((IMemento) children.elementAt(i)).getType().equals(type)) {
				found.addElement(children.elementAt(i));
			}
		}
		IMemento[] result = new IMemento[found.size()];
		found.copyInto(result);
		return result;
	}

	public String getType() {
		return type;
	}

	public String getID() {
		return getString(TAG_ID);
	}

	public String getString(String key) {
		return (String) attributes.get(key);
	}

	public Float getFloat(String key) {
		try {
			String value = getString(key);
			return value != null ? Float.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Integer getInteger(String key) {
		try {
			String value = getString(key);
			return value != null ? Integer.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Boolean getBoolean(String key) {
		String value = getString(key);
		// Boolean.valueOf gives true only for "true" in any case; any other stored string, such as
		// "yes", gives false, not null.
		return value != null ? Boolean.valueOf(value) : null;
	}

	public String getTextData() {
		return textData;
	}

	public String[] getAttributeKeys() {
		String[] keys = new String[attributes.size()];
		// The keys come in the Hashtable's order, not in the order they were put.
		attributes.keySet().toArray(keys);
		return keys;
	}

	public void putString(String key, String value) {
		// A null value is ignored, so any earlier value under the key stays; attributes are never
		// removed.
		if (value == null) {
			return;
		}
		attributes.put(key, value);
	}

	public void putFloat(String key, float value) {
		putString(key, String.valueOf(value));
	}

	public void putInteger(String key, int value) {
		putString(key, String.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		putString(key, String.valueOf(value));
	}

	public void putTextData(String data) {
		textData = data;
	}

	/**
	 * Copies the attributes, text data and children of the memento into
	 * this one.
	 */
	public void putMemento(IMemento memento) {
		String[] keys = memento.getAttributeKeys();
		for (int i = 0; i < keys.length; i++) {
			// Attributes with the same key overwrite this memento's values, while text data is
			// kept when the source has none.
			putString(keys[i], memento.getString(keys[i]));
		}
		if (memento.getTextData() != null) {
			putTextData(memento.getTextData());
		}
		IMemento[] mementoChildren = memento.getChildren();
		for (int i = 0; i < mementoChildren.length; i++) {
			// Copied children are appended after the existing ones, so copying the same memento
			// twice doubles its children.
			createChild(mementoChildren[i].getType()).putMemento(
					mementoChildren[i]);
		}
	}
}
