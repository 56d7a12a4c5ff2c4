package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The records of a cached entity (AppEntityInfo.isCached: code lists and
 * other small tables), read once with all their plain attributes and kept
 * by primary key. Simple selects on the entity are answered from them; the
 * records are read again after the entity changed (a save by this session,
 * or a new server version).
 */
public class AppEntityCache
{
	/** Entity id to its cache. */
	private static final Hashtable caches = new Hashtable();

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				AppEntityCache cache = (AppEntityCache) caches.get(cacheId);
				if (cache != null)
					cache.clear();
			}
		});
	}

	private AppAttributeSelection cachedSelection;
	private AppAttributeSelection mandatorySelection;
	/** Primary key to AppAttributeValues, null until read. */
	private Hashtable records;

	private AppEntityCache()
	{
	}

	public static AppEntityCache getEntityCache(AppEntityHome home)
	{
		synchronized (caches)
		{
			AppEntityCache cache = (AppEntityCache) caches.get(home.getEntityID());
			if (cache == null)
			{
				cache = new AppEntityCache();
				caches.put(home.getEntityID(), cache);
			}
			return cache;
		}
	}

	/**
	 * @return the attributes that identify and show a record: primary key,
	 *         lock sequence, functional id, search code, shown attribute and
	 *         ordering attribute
	 */
	public synchronized AppAttributeSelection getMandatorySelection(AppEntityHome home)
	{
		if (mandatorySelection == null)
		{
			AppEntityInfo info = home.getEntityInfo();
			AppAttributeSelection selection = new AppAttributeSelection();
			AppOID[] ids = { info.getPrimaryKeyID(), info.getLockseqID(), info.getFunctionalIDAttributeID(),
					info.getSearchAttributeID(), info.getDefaultShowAttributeID(), info.getOrderingAttributeID() };
			for (int i = 0; i < ids.length; i++)
			{
				if (ids[i] != null)
					selection.putValueIfNotExists(ids[i]);
			}
			mandatorySelection = selection;
		}
		return (AppAttributeSelection) mandatorySelection.clone();
	}

	/**
	 * @return the attributes the cached records hold: the mandatory ones and
	 *         every other stored attribute (references as ids)
	 */
	public synchronized AppAttributeSelection getCachedSelection(AppEntityHome home)
	{
		if (cachedSelection == null)
		{
			AppAttributeSelection selection = getMandatorySelection(home);
			AppAttributeInfo[] attributes = home.getEntityInfo().getAttributes();
			for (int i = 0; i < attributes.length; i++)
			{
				if (AppQueryResultUtil.hasField(attributes[i]) && !attributes[i].isComputed())
					selection.putValueIfNotExists(attributes[i].getID());
			}
			cachedSelection = selection;
		}
		return (AppAttributeSelection) cachedSelection.clone();
	}

	/**
	 * @return primary key (AppOID) to the values (AppAttributeValues) of every record
	 */
	public synchronized Hashtable getCachedRecords(AppEntityHome home)
	{
		if (records == null)
		{
			AppAttributeSelection selection = getCachedSelection(home);
			AppRecordset rs = home.find(selection, new AppWhere(), false, true, false);
			Hashtable table = new Hashtable();
			if (rs != null && rs.getRecordCount() > 0)
			{
				AppOID primaryKey = home.getPrimaryKeyID();
				rs.moveFirst();
				while (!rs.getEOF())
				{
					AppAttributeValues values = AppQueryResultUtil.toAttributeValues(rs, selection);
					table.put(values.getValue(primaryKey), values);
					rs.moveNext();
				}
			}
			records = table;
		}
		return records;
	}

	/**
	 * Answers a select from the records when the query asks for cached
	 * attributes only and its criteria compare cached attributes.
	 *
	 * @return the records found, one field per selected attribute, or null
	 *         when the query has to go to the server
	 */
	public AppRecordset doQuery(AppEntityHome home, AppQuery query)
	{
		AppAttributeSelection selection = query.getAttributeSelection();
		AppAttributeSelection cached = getCachedSelection(home);
		if (query.getAction() != AppQuery.SELECT || query.getGroupBy() != null || query.getFunction() != null
				|| selection == null || !isFlat(selection) || !cached.hasSubSet(selection)
				|| !isAnswerable(query.getWhere(), cached))
			return null;
		AppRecordset rs = selection.constructRecordset();
		AppField[] fields = rs.getFields();
		for (Enumeration e = getCachedRecords(home).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (query.getWhere() != null && !query.getWhere().matches(values))
				continue;
			rs.addNew();
			for (int i = 0; i < fields.length; i++)
				fields[i].setValue(values.getValue(selection.getAttributeId(i)));
		}
		return rs;
	}

	/**
	 * Forgets the records; they are read again when needed.
	 */
	synchronized void clear()
	{
		records = null;
	}

	private static boolean isFlat(AppAttributeSelection selection)
	{
		for (int i = 0; i < selection.getSize(); i++)
		{
			if (selection.containsSubSelection(i))
				return false;
		}
		return true;
	}

	/**
	 * @return whether every criterium compares a cached attribute with a value
	 */
	private static boolean isAnswerable(AppWhere where, AppAttributeSelection cached)
	{
		for (int i = 0; where != null && i < where.getSize(); i++)
		{
			AppCriterium criterium = where.getValue(i);
			if (criterium.getSubWhere() != null)
			{
				if (!isAnswerable(criterium.getSubWhere(), cached))
					return false;
				continue;
			}
			AppOID[] path = criterium.getAttribute();
			if (path == null || path.length != 1 || !cached.contains(path[0])
					|| criterium.getFromValue() instanceof AppWhere)
				return false;
		}
		return true;
	}
}
