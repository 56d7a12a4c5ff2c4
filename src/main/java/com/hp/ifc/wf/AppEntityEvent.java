package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;

/**
 * An event sent by an entity to its IAppEntityListeners.<p>
 *
 * Reasons used by the workflow classes: 1 attribute value changed (attribute
 * holds the attribute, argument the old value), 2 changes transferred
 * (progress 100 once they are committed), 3 entity refreshed, 4 edit
 * cancelled (argument holds the edit level), 12 entity destroyed.
 */
public class AppEntityEvent
{
	public int reason;

	/**
	 * The attribute concerned; a path for an attribute of an aggregated child.
	 */
	public AppOID[] attribute;

	public Object argument;

	public int progress;

	public AppEntityEvent(int reason)
	{
		this.reason = reason;
	}

	public AppEntityEvent(int reason, int progress)
	{
		this.reason = reason;
		this.progress = progress;
	}

	public AppEntityEvent(int reason, Object argument)
	{
		this.reason = reason;
		this.argument = argument;
	}

	public AppEntityEvent(int reason, AppOID[] attribute)
	{
		this.reason = reason;
		this.attribute = attribute;
	}

	public AppEntityEvent(int reason, AppOID attribute, Object argument)
	{
		this(reason, attribute == null ? null : new AppOID[] { attribute }, argument);
	}

	public AppEntityEvent(int reason, AppOID[] attribute, Object argument)
	{
		this.reason = reason;
		this.attribute = attribute;
		this.argument = argument;
	}
}
