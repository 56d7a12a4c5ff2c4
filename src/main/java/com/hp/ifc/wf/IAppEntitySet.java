package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

/**
 * A set of entities of one entity type: the entities of a one-to-many
 * relation of a parent entity, or the result of a query. The set shows its
 * entities as rows of a recordset and keeps their pending changes until they
 * are saved (see AppAbstractEntitySet).
 */
public interface IAppEntitySet
{
	AppEntityHome getHome();

	AppEntityInfo getEntityInfo();

	/**
	 * @return the id of the entity type
	 */
	AppOID getEntity();

	/**
	 * @return the entity type of a row of the set
	 */
	AppOID getEntity(AppOID id);

	AppAttributeSelection getAttributeSelection();

	/**
	 * @return the entity owning the set, null for a query result
	 */
	IAppEntity getParent();

	AppOID getParentAttribute();

	AppRecordset getRecordset();

	AppOID[] getIdList();

	int getEntityCount();

	boolean containsOID(AppOID id);

	/**
	 * @return the field of the recordset holding the primary key
	 */
	int getPrimaryKeyColumnNr();

	/**
	 * @return the access properties of the entity of a row
	 */
	AppProperties getProperties(AppOID id);

	/**
	 * @return the entities that refer to the entity of a row (they stop its delete), or null
	 */
	IAppEntitySet getDependencies(AppOID id);

	AppOID[] getNewRecords();

	AppOID[] getUpdatedRecords();

	AppOID[] getAddedRecords();

	Object getAttributeValue(AppOID id, long attrID);

	Object getAttributeValue(AppOID id, AppOID attrID);

	boolean isChanged();

	IAppEntity open(AppOID id);

	IAppEntity open(AppOID id, boolean doCheck);

	IAppEntity open(AppOID id, AppAttributeSelection attributes);

	IAppEntity open(AppOID id, AppAttributeSelection attributes, boolean doCheck);

	IAppEntity addNew(AppAttributeSelection selection);

	IAppEntity addNew(AppAttributeSelection selection, boolean doCheck);

	/**
	 * Creates a new entity in the set, filled from the template.
	 * @param templateID the template, or null for none
	 */
	IAppEntity addNew(AppOID templateID, AppAttributeSelection selection);

	IAppEntity addNew(AppOID entityID, AppOID typeID, AppAttributeSelection selection, boolean doCheck);

	/**
	 * Creates a new entity of the entity type in the set.
	 * @param entityID the id passed on to the new entity, or null
	 */
	IAppEntity addNew(AppOID entityID, AppAttributeSelection selection, AppOID entityType);

	IAppEntity addNewEntity(IAppEntity source, boolean doCheck, AppAttributeSelection selection);

	/**
	 * Adds an existing entity to the set.
	 */
	void addEntity(IAppEntity entity);

	/**
	 * Adds the existing entity with the id to the set, opened with the selection.
	 */
	void addEntity(AppOID entityID, AppAttributeSelection applySelection);

	/**
	 * Takes the entity out of the set without destroying it.
	 */
	void deleteEntity(AppOID entityID);

	IAppEntity copy(AppOID id, AppAttributeSelection attribs);

	/**
	 * @return a new entity (not in the set) holding the values to write into several entities
	 */
	IAppEntity getMultiUpdateEntity(AppAttributeSelection selection);

	/**
	 * Writes the values of the entity into the entities of the rows and saves them.
	 * @return a set of the rows that failed, with their error, or null
	 */
	IAppEntitySet multiUpdate(AppOID[] ids, IAppEntity entity) throws Exception;

	void copyEntitySet(IAppEntitySet from);

	void copyEntitySetRecursive(IAppEntitySet templateSet, IAppEntity templateParent);

	void delete(AppOID id);

	void delete(AppOID id, boolean checkMode);

	void undelete(AppOID id);

	void cancelEdit();

	void saveChanges();

	/**
	 * Reloads the rows with the current selection and criteria.
	 */
	void refresh();

	/**
	 * Reloads the rows with another selection and criteria.
	 */
	void refresh(AppAttributeSelection attributes, AppWhere where);

	void addEntitySetListener(IAppEntitySetListener listener);

	void removeEntitySetListener(IAppEntitySetListener listener);
}
