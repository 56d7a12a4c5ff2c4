package com.hp.ifc.wf;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * The entities found by a query of an entity home (AppEntityHome.find): a set
 * without parent entity. Its rows are the query result.
 */
public class AppFreeEntitySet extends AppAbstractEntitySet
{
	/**
	 * @param home      the home of the entities
	 * @param entityId  the entity type
	 * @param selection the selection of the query (with primary key and lock sequence)
	 * @param where     the criteria of the query
	 * @param recordset the query result
	 */
	public AppFreeEntitySet(AppEntityHome home, AppOID entityId, AppAttributeSelection selection, AppWhere where,
			AppRecordset recordset)
	{
		this.home = home;
		this.entityId = entityId;
		this.attributeSelection = selection;
		fillColumnInfo(selection);
		primaryKeyFieldId = fieldOf(home.getPrimaryKeyID());
		lockSequenceFieldId = fieldOf(home.getLockseqID());
		commonConstruct(recordset);
	}

	/**
	 * Shows the entity in this set once its save is committed (an entity of
	 * the same type saved in a set below this one).
	 */
	void newRow(AppEntity entity)
	{
		expectRow(entity);
	}
}
