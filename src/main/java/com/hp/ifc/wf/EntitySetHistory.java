/*
 * Records, per action number, which entity ids were new, deleted, added or unrelated, plus
 * recordset snapshots, so callers can ask whether an id was recorded at or after a given action.
 * Each id table maps an Integer action to a Vector of OIDs, and the entities are kept once by id
 * in a table shared by all four. Lookups match every key greater than or equal to the action asked
 * for.
 */
package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class EntitySetHistory
{
	private Hashtable deletedIDs; // On top of each Vector an integer is stored.
	private Hashtable newIDs; // On top of each Vector an integer is stored.
	private Hashtable addedIDs; // On top of each Vector an integer is stored.
	private Hashtable unrelatedIDs; // On top of each Vector an integer is stored.
	/**
	 * Entity for each recorded id, shared by all four id tables and used by getEntity.
	 */
	private Hashtable entities;
	private Hashtable recordSets; // Recordsets stored per integer key.

	public EntitySetHistory()
	{
		deletedIDs = new Hashtable();
		newIDs = new Hashtable();
		addedIDs = new Hashtable();
		unrelatedIDs = new Hashtable();
		entities = new Hashtable();
		recordSets = new Hashtable();
	}
	/**
	 * Enumerates the per-action Vectors, not single ids.
	 */
	public Enumeration getNewIDs()
	{
		return (newIDs.elements());
	}
	public Enumeration getAddedIDs()
	{
		return (addedIDs.elements());
	}
	private void addID(Hashtable hash, int actionThread,AppEntity ent)
	{
		Integer key = new Integer(actionThread);
		if (hash.containsKey(key))
		{
			Vector v = (Vector)hash.get(key);
			// A repeated id under the same action is ignored, but the same id can still appear
			// under other actions.
			if (!(v.contains(ent.getID())))
			{
				v.addElement(ent.getID());
				this.entities.put(ent.getID(),ent);
			}
		}
		else
		{
			Vector v = new Vector();
			v.addElement(ent.getID());
			entities.put(ent.getID(),ent);
			hash.put(key,v);
		}
	}
	public void addNew(int actionThread, AppEntity ent)
	{
		addID(newIDs,actionThread,ent);
	}
	public void addDeleted(int actionThread, AppEntity ent)
	{
		addID(deletedIDs,actionThread,ent);
	}
	public void addUnrelated(int actionThread, AppEntity ent)
	{
		addID(unrelatedIDs,actionThread,ent);
	}
	public void addAdded(int actionThread, AppEntity ent)
	{
		addID(addedIDs,actionThread,ent);
	}
	private boolean hashContains(Hashtable hash, int actionThread, AppOID id)
	{
		Enumeration keys = hash.keys();
		while (keys.hasMoreElements())
		{
			Integer key = (Integer)keys.nextElement();
			// With keys 3 and 7, asking for action 5 searches only the Vector under 7.
			if (key.intValue() >= actionThread)
			{
				Vector v = (Vector)hash.get(key);
				if (v.contains(id))
					return (true);
			}
		}
		return (false);
	}
	public AppEntity getEntity(AppOID id)
	{
		AppEntity entity = null;
		entity = (AppEntity)entities.get(id);
		return entity;
	}
	public boolean newContains(int actionThread, AppOID id)
	{
		return (hashContains(this.newIDs,actionThread,id));
	}
	public boolean deletedContains(int actionThread, AppOID id)
	{
		return (hashContains(this.deletedIDs,actionThread,id));
	}
	public boolean addedContains(int actionThread, AppOID id)
	{
		return (hashContains(this.addedIDs,actionThread,id));
	}
	public boolean unrelatedContains(int actionThread, AppOID id)
	{
		return (hashContains(this.unrelatedIDs,actionThread,id));
	}
	public void setRecordset(int actionThread, AppRecordset rs)
	{
		Integer key = new Integer(actionThread);
		// Stores rs.clone() and replaces any snapshot kept for the same action.
		recordSets.put(key,rs.clone());
	}
	/**
	 * Picks the smallest key at or above the action: with keys 2, 6 and 9, action 4 gives 6, and
	 * action 10 gives null.
	 */
	public AppRecordset getRecordset(int actionThread)
	{
		Integer bestKey = null;
		Enumeration keys = recordSets.keys();
		while (keys.hasMoreElements())
		{
			Integer key = (Integer)keys.nextElement();
			if (key.intValue() >= actionThread)
			{
				if (bestKey == null || key.intValue() < bestKey.intValue())
				{
					bestKey = key;
				}
			}
		}
		return (bestKey != null ? (AppRecordset)recordSets.get(bestKey) : null);
	}
}
