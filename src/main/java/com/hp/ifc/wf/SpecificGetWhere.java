package com.hp.ifc.wf;

import com.hp.ifc.util.marshal.AppWhere;

/**
 * A restriction an entity registers for one reference attribute
 * (AppEntity.registerSpecificGetWhere): get(where) adds the criteria that the
 * referred entities must meet.
 */
public abstract class SpecificGetWhere
{
	protected SpecificGetWhere()
	{
	}

	public abstract void get(AppWhere where);
}
