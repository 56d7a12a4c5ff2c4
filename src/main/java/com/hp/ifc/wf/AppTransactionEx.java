package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppQuery;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Collects the inserts, updates and deletes of a save (an entity with its
 * sets and new related entities) and commits them to the server in one call,
 * AppEntityHome.save, which passes them to IAppServerEntity.save.<p>
 *
 * The save queries, in the order the changes were added:
 * <ul>
 * <li>insert: action AppQuery.INSERT, the entity id and the values of the new
 * item (AppAttributeValues: attribute id to value; the primary key is among
 * them, a reference holds the id of the referred item, an aggregated part
 * holds its own nested AppAttributeValues);</li>
 * <li>update: action AppQuery.UPDATE, the entity id, an AppIdSet with the id
 * of the item and the lock sequence it was read with, and the changed
 * values;</li>
 * <li>delete: action AppQuery.DELETE, the entity id and an AppIdSet of the
 * ids of the items with their lock sequences.</li>
 * </ul>
 * Every query also carries the locale of the session. The values never hold
 * the lock sequence: a new item starts with lock sequence 1 and every update
 * raises it by one, as the entities count it. The server refuses an update
 * or delete whose lock sequence is no longer the stored one (save conflict,
 * AppMsg 18) and then saves nothing of the transaction.<p>
 *
 * PreCommittables run just before the queries are sent; they may still change
 * the values of the queries (for instance a functional id created at commit).
 */
public class AppTransactionEx
{
	/**
	 * Work done right before the transaction is sent.
	 */
	public interface PreCommittable
	{
		void execute();
	}

	private final AppEntityHome home;
	private Vector queries = new Vector();
	private Vector preCommittables = new Vector();

	/**
	 * @param home the home whose server entity runs the transaction
	 */
	public AppTransactionEx(AppEntityHome home)
	{
		this.home = home;
	}

	public void insert(AppOID entityID, AppAttributeValues values)
	{
		AppQuery query = newQuery(entityID, AppQuery.INSERT);
		query.setValues(values);
		queries.addElement(query);
	}

	/**
	 * @param id           the item to update
	 * @param lockSequence the lock sequence the item was read with
	 * @param values       the changed values
	 */
	public void update(AppOID entityID, AppOID id, int lockSequence, AppAttributeValues values)
	{
		AppQuery query = newQuery(entityID, AppQuery.UPDATE);
		AppIdSet idSet = new AppIdSet();
		idSet.setValue(id, lockSequence);
		query.setIdSet(idSet);
		query.setValues(values);
		queries.addElement(query);
	}

	/**
	 * @param ids the items to delete with their lock sequences
	 */
	public void destroy(AppOID entityID, AppIdSet ids)
	{
		AppQuery query = newQuery(entityID, AppQuery.DELETE);
		query.setIdSet(ids);
		queries.addElement(query);
	}

	public void addPreCommittable(PreCommittable preCommittable)
	{
		preCommittables.addElement(preCommittable);
	}

	public void commit()
	{
		commit(null);
	}

	/**
	 * Runs the PreCommittables and sends the queries. Without queries nothing
	 * is sent.
	 *
	 * @param par passed on to the server entity with the queries
	 */
	public void commit(Object par)
	{
		for (Enumeration e = preCommittables.elements(); e.hasMoreElements();)
			((PreCommittable) e.nextElement()).execute();
		preCommittables = new Vector();
		if (queries.isEmpty())
			return;
		AppQuery[] toSend = new AppQuery[queries.size()];
		queries.copyInto(toSend);
		queries = new Vector();
		home.save(toSend, par);
	}

	private AppQuery newQuery(AppOID entityID, int action)
	{
		AppQuery query = new AppQuery();
		query.setEntityID(entityID);
		query.setAction(action);
		query.setLocale(home.getSession().getLocale());
		return query;
	}
}
