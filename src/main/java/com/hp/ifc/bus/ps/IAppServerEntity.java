package com.hp.ifc.bus.ps;

import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * The entity service of the application server. Every call names the
 * session of the client by its id (AppSession.getID()).
 */
public interface IAppServerEntity
{
	/**
	 * Runs a select query.
	 *
	 * @return one field per selected attribute, in the order of the selection
	 */
	AppRecordset find(int sessionId, AppQuery query);

	/**
	 * Runs a count query.
	 */
	int count(int sessionId, AppQuery query);

	/**
	 * Runs the insert, update and delete queries of one transaction.
	 *
	 * @param entityId the entity that is saved
	 * @param par      a parameter of the save, passed on to the server entity
	 */
	void save(int sessionId, long entityId, Object par, AppQuery[] queries);
}
