package com.hp.idk.rep;

import com.hp.ifc.types.AppOID;

/**
 * The audit policy of one entity: whether changes of its items are audited,
 * and which attributes, named by the hash of their path from the entity
 * (see AuditPolicies). The audited attributes count only while the policy
 * is on.
 */
public class AuditPolicy
{
	private final AppOID entityID;
	private boolean audit;
	private int[] hashes;

	/**
	 * @param hashes the hashes of the audited attributes, null for none
	 */
	public AuditPolicy(AppOID entityID, boolean audit, int[] hashes)
	{
		this.entityID = entityID;
		this.audit = audit;
		// The array is copied so later writes to the caller's array leave the policy alone; null
		// becomes an empty array, so the loops below never check for null.
		this.hashes = (hashes == null) ? new int[0] : hashes.clone();
	}

	public AppOID getEntityID()
	{
		return entityID;
	}

	/**
	 * @return whether changes of the entity are audited.
	 */
	public boolean audit()
	{
		return audit;
	}

	/**
	 * @return the hashes of the audited attributes
	 */
	int[] getHashes()
	{
		// This is the policy's own array, not a copy, so writing into it changes the policy.
		return hashes;
	}

	public void setAudit(boolean audit)
	{
		this.audit = audit;
	}

	/**
	 * @return whether the policy is on and audits the attribute with the path hash.
	 */
	public boolean audit(int hash)
	{
		// A listed hash counts only while the policy is on.
		if (!audit)
			return false;
		for (int i = 0; i < hashes.length; i++)
		{
			if (hashes[i] == hash)
				return true;
		}
		return false;
	}

	/**
	 * Audits the attribute with the path hash, or no longer.
	 */
	public void setAudit(int hash, boolean audit)
	{
		int index = -1;
		for (int i = 0; i < hashes.length && index < 0; i++)
		{
			if (hashes[i] == hash)
				index = i;
		}
		// Adding a hash that is already listed, or removing one that is not, changes nothing, so
		// the array never holds duplicates.
		if (audit && index < 0)
		{
			int[] more = new int[hashes.length + 1];
			System.arraycopy(hashes, 0, more, 0, hashes.length);
			more[hashes.length] = hash;
			hashes = more;
		}
		else if (!audit && index >= 0)
		{
			int[] less = new int[hashes.length - 1];
			System.arraycopy(hashes, 0, less, 0, index);
			// This copies the entries after the removed one; removing index 1 of {a, b, c} gives
			// {a, c}.
			System.arraycopy(hashes, index + 1, less, index, less.length - index);
			hashes = less;
		}
	}
}
