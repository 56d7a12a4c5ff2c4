package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.IAppComparable;

import java.util.Vector;

/**
 * Root of the repository infos (entities, attributes, roles, rules ...).
 * An info is known by its id: two infos with the same id are equal. The id
 * is persisted by load and save; subclasses call them first and then write
 * their own data.
 */
public abstract class AppAbstractInfo implements IAppPersistable, IAppComparable
{
	private AppOID id;

	/**
	 * The changes found by the last comparison of this info with another
	 * one (Delta objects, see AppAbstractRuleInfo.getDeltas).
	 */
	protected transient Vector deltas = new Vector();

	protected AppAbstractInfo()
	{
	}

	public AppOID getID()
	{
		return id;
	}

	public void setID(AppOID id)
	{
		this.id = id;
	}

	/**
	 * Gives the info a new unique id (a new or copied info).
	 */
	public void setNewID()
	{
		this.id = AppOIDFactory.create();
	}

	public void load(IAppDataStream stream)
	{
		id = AppStreamer.readOID(stream);
		if (deltas == null)
			deltas = new Vector();
	}

	public void save(IAppDataStream stream)
	{
		AppStreamer.writeOID(stream, id);
	}

	/**
	 * @return the file extension of this kind of info when it is exported on
	 *         its own, or null if it has none.
	 */
	public String getExtension()
	{
		return null;
	}

	/**
	 * @return the position of the info among its kind; 0 if unordered.
	 */
	public int getSortOrder()
	{
		return 0;
	}

	/**
	 * Orders by sort order, then by text (ignoring case), then by id.
	 */
	public int compareTo(Object obj)
	{
		AppAbstractInfo other = (AppAbstractInfo) obj;
		if (getSortOrder() != other.getSortOrder())
			return getSortOrder() < other.getSortOrder() ? -1 : 1;
		String text1 = toString();
		String text2 = other.toString();
		int result = (text1 == null || text2 == null) ? 0 : text1.compareToIgnoreCase(text2);
		if (result != 0)
			return result;
		long id1 = (id == null) ? 0 : id.longValue();
		long id2 = (other.id == null) ? 0 : other.id.longValue();
		return id1 < id2 ? -1 : (id1 == id2 ? 0 : 1);
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass() || id == null)
			return false;
		return id.equals(((AppAbstractInfo) obj).id);
	}

	public int hashCode()
	{
		return (id == null) ? 0 : id.hashCode();
	}

	public String toString()
	{
		return getClass().getName() + "[" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * One difference between two versions of an info: the field (its label),
	 * the value in this version and the value in the other one.
	 */
	public static class Delta
	{
		private final AppAbstractInfo owner;
		private final AppOID id;
		private final String fieldName;
		private final Object fromValue;
		private final Object toValue;

		public Delta(AppAbstractInfo owner, AppOID id, String fieldName, Object fromValue, Object toValue)
		{
			this.owner = owner;
			this.id = id;
			this.fieldName = fieldName;
			this.fromValue = fromValue;
			this.toValue = toValue;
		}

		public String getFieldName()
		{
			return fieldName;
		}

		public Object getFromValue()
		{
			return fromValue;
		}

		public Object getToValue()
		{
			return toValue;
		}

		public String toString()
		{
			return owner.getClass().getName() + "[" + id + "] " + fieldName + ": " + fromValue + " -> " + toValue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
