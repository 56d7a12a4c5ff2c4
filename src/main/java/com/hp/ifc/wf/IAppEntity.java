package com.hp.ifc.wf;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppSequenceAttributeValues;
import com.hp.ifc.util.marshal.AppWhere;

import java.util.Vector;

/**
 * An entity: one item of an entity type with the values of the selected
 * attributes, its edit cycle (beginEdit, setValue, transferChanges,
 * saveEdit or cancelEdit) and its listeners. AppEntity implements it.
 */
public interface IAppEntity
{
	AppSession getSession();

	AppEntityHome getHome();

	AppEntityInfo getEntityInfo();

	/**
	 * @return the id of the entity type
	 */
	AppOID getEntity();

	AppOID getID();

	Long getFunctionalId();

	AppAttributeSelection getSelection();

	AppOID getPrimaryKeyAttr();

	AppOID getLockSequenceAttr();

	/**
	 * @return 0 new, 1 being edited, 2 read only
	 */
	int getEntityState();

	boolean isNew();

	boolean isChanged();

	boolean isAggregated();

	boolean isUsedAsUpdater();

	/**
	 * @return the entity or entity set the entity belongs to, or null
	 */
	Object getParent();

	AppOID getParentAttribute();

	/**
	 * @return the ids of the entity's ancestors along the parent attribute of
	 *         its entity type, nearest first (empty without such an attribute)
	 */
	Vector getParents();

	AppProperties getProperties();

	/**
	 * @return the entities that refer to this one, or null
	 */
	IAppEntitySet getDependencies();

	/**
	 * @return the entities that may be chosen as value of a reference attribute
	 */
	IAppEntitySet getList(AppOID attrID, AppAttributeSelection selection, AppWhere where);

	/**
	 * Adds to the criteria the restrictions of the reference attribute on the entities to choose.
	 */
	void getListWhere(AppOID attrID, AppWhere where);

	Object getValue(AppOID attrID);

	Object getValue(long attrID);

	/**
	 * @return the value at the end of a path of reference attributes
	 */
	Object getValue(AppOID[] attrID);

	String getValueAsString(AppOID attrID);

	String getValueAsString(long attrID);

	String getValueAsString(AppOID[] attrID);

	boolean getValueAsBoolean(long attrID);

	int getValueAsInt(long attrID);

	IAppEntity getValueAsEntity(long attrID);

	IAppEntitySet getValueAsSet(long attrID);

	IAppEntitySet getValueAsSet(long attrID, AppAttributeSelection sel);

	AppOID getSubOID(long attrID);

	Object getOriginalValue(AppOID attrID);

	AppOID getOriginalValueAsOID(long attrID);

	void setValue(AppOID attrID, Object value);

	void setValue(long attrID, Object value);

	void setValue(AppOID attrID, Object value, boolean checkRequired);

	void setValue(long attrID, Object value, boolean checkRequired);

	/**
	 * Sets the value of the attribute at the end of the chain, in the entities the chain leads to.
	 */
	void setValue(AppOID[] attrID, Object value, boolean checkRequired);

	void setValueSet(AppSequenceAttributeValues sequence);

	void setDefault(AppOID attrID, Object value);

	void setDefault(long attrID, Object value);

	void standardSetValue(AppOID attrID, Object value, boolean forReal);

	void standardSetValue(long attrID, Object value);

	/**
	 * Hands the entity a state that its class reads when it is saved.
	 */
	void setState(Object state);

	void notifyListeners(IAppEntity source, AppEntityEvent event);

	void setEnabled(AppOID attrID, boolean enable);

	void setReadOnly(AppOID attrID, boolean readOnly);

	void copyAttributeValues(IAppEntity entity);

	void clearEntitySet(long attributeID);

	void beginEdit();

	void beginEdit(boolean useAuthorization);

	void transferChanges();

	void transferWithoutValidation();

	AppAttributeValues saveEdit();

	void cancelEdit();

	void refreshEdit();

	void destroy();

	void addEntityListener(IAppEntityListener listener);

	void removeEntityListener(IAppEntityListener listener);
}
