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
	private AppWhere where;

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
		this.where = where;
		fillColumnInfo(selection);
		primaryKeyFieldId = fieldOf(home.getPrimaryKeyID());
		lockSequenceFieldId = fieldOf(home.getLockseqID());
		commonConstruct(recordset);
	}

	/**
	 * Runs the query again with another selection and criteria.
	 */
	public void refresh(AppAttributeSelection selection, AppWhere newWhere)
	{
		attributeSelection = (AppAttributeSelection) selection.clone();
		attributeSelection.putValueIfNotExists(home.getPrimaryKeyID());
		attributeSelection.putValueIfNotExists(home.getLockseqID());
		where = newWhere;
		fillColumnInfo(attributeSelection);
		primaryKeyFieldId = fieldOf(home.getPrimaryKeyID());
		lockSequenceFieldId = fieldOf(home.getLockseqID());
		commonConstruct(home.load(attributeSelection, where == null ? new AppWhere() : where));
		notifyListeners(64);
	}

	public void refresh()
	{
		refresh(attributeSelection, where);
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
