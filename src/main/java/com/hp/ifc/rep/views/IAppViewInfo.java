/*
 * Declares what every view offers: its id and type, entity and role, shown fields, sort keys,
 * groups, filter and automatic formats, with validation, conversion to another type and the
 * attributes to load; as an IAppPersistable it also saves and loads itself.
 */
package com.hp.ifc.rep.views;

import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;

/**
 * A view of the items of an entity (table, tree, card, chart ...): its
 * id, type, entity and the attributes it shows.
 */
public interface IAppViewInfo extends IAppPersistable
{
	AppOID getID();

	void setID(AppOID id);

	int getType();

	IAppViewTypeInfo getViewTypeInfo();

	AppEntityInfo getEntityInfo();

	void setName(String name);

	void setRole(AppRoleInfo role);

	AppFieldInfo[] getFields();

	void setFields(AppFieldInfo[] fields);

	boolean getFieldsEnabled();

	AppFieldInfo[] getAvailableFields(AppRoleInfo role);

	int getColumnIndexForAttribute(AppOID[] attribute);

	AppOrderInfo[] getSortKeys();

	void setSortKeys(AppOrderInfo[] sortKeys);

	AppOrderInfo[] getGroups();

	void setGroups(AppOrderInfo[] groups);

	AppFilterInfo getFilterInfo();

	void setFilterInfo(AppFilterInfo filterInfo);

	AppFormatInfo[] getFmtConditions();

	void setFmtConditions(AppFormatInfo[] fmtConditions);

	void setFilter(AppOID attributeID, Object value);

	AppOID getFilteredAttributeID();

	Object getFilteredAttributeValue();

	void setSearchView();

	boolean isCustomizable();

	/**
	 * In the shown implementations a project view needs its entity and both dates, a Gantt view
	 * also at least one field, and a tree view only its entity.
	 */
	boolean validate();

	int[] getTargetViewTypes();

	IAppViewInfo toView(int type, AppRoleInfo role);

	/**
	 * @return the attributes the view needs.
	 */
	AppAttributeSelection toAttributeSelection();

	String toStringEx();

	Object clone() throws CloneNotSupportedException;
}
