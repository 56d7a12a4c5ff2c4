package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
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

	AppAttributeSelection getAttributeSelection();

	/**
	 * @return the entity owning the set, null for a query result
	 */
	IAppEntity getParent();

	AppOID getParentAttribute();

	AppRecordset getRecordset();

	AppOID[] getIdList();

	int getEntityCount();

	AppOID[] getNewRecords();

	AppOID[] getUpdatedRecords();

	AppOID[] getAddedRecords();

	Object getAttributeValue(AppOID id, long attrID);

	boolean isChanged();

	IAppEntity open(AppOID id);

	IAppEntity open(AppOID id, boolean doCheck);

	IAppEntity open(AppOID id, AppAttributeSelection attributes);

	IAppEntity open(AppOID id, AppAttributeSelection attributes, boolean doCheck);

	IAppEntity addNew(AppAttributeSelection selection);

	IAppEntity addNew(AppAttributeSelection selection, boolean doCheck);

	IAppEntity addNew(AppOID entityID, AppOID typeID, AppAttributeSelection selection, boolean doCheck);

	IAppEntity addNewEntity(IAppEntity source, boolean doCheck, AppAttributeSelection selection);

	void copyEntitySet(IAppEntitySet from);

	void copyEntitySetRecursive(IAppEntitySet templateSet, IAppEntity templateParent);

	void delete(AppOID id);

	void delete(AppOID id, boolean checkMode);

	void undelete(AppOID id);

	void cancelEdit();

	void saveChanges();

	void addEntitySetListener(IAppEntitySetListener listener);

	void removeEntitySetListener(IAppEntitySetListener listener);
}
