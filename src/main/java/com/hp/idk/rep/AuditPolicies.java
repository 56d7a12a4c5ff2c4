package com.hp.idk.rep;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.IAppCacheUpdateListener;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.wf.AppSession;

import java.util.Enumeration;

/**
 * Which changes of an entity its history records. A policy names per entity
 * the audited attributes by the hash of their path from the entity (see
 * WFHistoryLineSet.audit: the hash of the entity types of the aggregated
 * parts on the way, then of the attribute).<p>
 *
 * The policies come from the server as one table, entity id (AppOID) to the
 * hashes (int[]) of its audited attributes:
 * com.hp.ifc.bus.AppSrvRepository.loadAuditPolicies(), kept in the cache
 * file auditpolicies.rep under the version of the general settings (155814).
 */
public class AuditPolicies
{
	private static final long VERSION_ENTITY = 155814L;

	private static AppHashTable policies;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				if (cacheId.equals(VERSION_ENTITY))
					clear();
			}
		});
	}

	/**
	 * @return whether the attribute with the path hash is audited for the entity
	 */
	public static boolean audit(AppOID entityID, int hash)
	{
		int[] hashes = (int[]) getPolicies().get(entityID);
		for (int i = 0; hashes != null && i < hashes.length; i++)
		{
			if (hashes[i] == hash)
				return true;
		}
		return false;
	}

	/**
	 * @return whether a relation (entity set attribute) of the entity is audited
	 */
	public static boolean hasEnabledSetRule(AppEntityInfo entityInfo)
	{
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			if (attributes[i].getSystemType() == 372965378L
					&& audit(entityInfo.getID(), AppUtilities.hash(0, attributes[i].getID().hashCode())))
				return true;
		}
		return false;
	}

	/**
	 * @return the policies of the entities with audited attributes
	 */
	public AuditPolicy[] getAllInfo()
	{
		AppHashTable table = getPolicies();
		AuditPolicy[] result = new AuditPolicy[table.size()];
		int n = 0;
		for (Enumeration e = table.keys(); e.hasMoreElements(); n++)
		{
			AppOID entityID = (AppOID) e.nextElement();
			result[n] = new AuditPolicy(entityID, true, (int[]) table.get(entityID));
		}
		return result;
	}

	/**
	 * @param refresh whether to read the policies from the server first
	 * @return copies of the policies, to be changed and given to updateAuditPolicies
	 */
	public static AuditPolicy[] getCopyOfAllAuditPolicies(boolean refresh)
	{
		if (refresh)
			clear();
		return new AuditPolicies().getAllInfo();
	}

	/**
	 * Saves the policies of their entities on the server (the others stay as
	 * they are): a policy that audits nothing takes its entity out of the table.
	 */
	public static void updateAuditPolicies(AppSession session, AuditPolicy[] changed)
	{
		AppHashTable table = new AppHashTable();
		table.putAll(getPolicies());
		for (int i = 0; i < changed.length; i++)
		{
			int[] hashes = changed[i].getHashes();
			if (changed[i].audit() && hashes.length != 0)
				table.put(changed[i].getEntityID(), hashes);
			else
				table.remove(changed[i].getEntityID());
		}
		((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("com.hp.ifc.bus.AppSrvRepository", //$NON-NLS-1$
				"saveAuditPolicies", new Object[] { table }); //$NON-NLS-1$
		AppCacheManager.setAsUnFresh(VERSION_ENTITY);
		synchronized (AuditPolicies.class)
		{
			policies = table;
		}
	}

	private static synchronized void clear()
	{
		policies = null;
	}

	private static synchronized AppHashTable getPolicies()
	{
		if (policies == null)
		{
			policies = (AppHashTable) AppRepository.refresh(VERSION_ENTITY, "auditpolicies.rep", //$NON-NLS-1$
					"com.hp.ifc.bus.AppSrvRepository", "loadAuditPolicies", null); //$NON-NLS-1$ //$NON-NLS-2$
			if (policies == null)
				policies = new AppHashTable();
		}
		return policies;
	}
}
