package com.hp.ifc.wf;

import com.hp.idk.rep.WFRequiredAttrPerStatus;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.types.AppOID;

import java.util.Hashtable;

/**
 * What may be done with an entity and its attributes. Without a setting of
 * its own an attribute is read-only when the role may not change it, enabled
 * and required when the item's status requires it (the entity info tells what
 * is always required); the entity may be changed and deleted as far as the
 * role allows it for the entity type. The entity classes and the role adjust
 * the settings.
 */
public class AppProperties
{
	private final AppRoleInfo role;
	private final AppEntityInfo entityInfo;
	private final AppEntity entity;

	private final Hashtable readOnly = new Hashtable();
	private final Hashtable enabled = new Hashtable();
	private final Hashtable required = new Hashtable();
	private Boolean modifyAllowed;
	private Boolean deleteAllowed;

	/**
	 * @param role       the role of the session
	 * @param entityInfo the entity type
	 * @param entity     the entity the properties belong to
	 */
	public AppProperties(AppRoleInfo role, AppEntityInfo entityInfo, AppEntity entity)
	{
		this.role = role;
		this.entityInfo = entityInfo;
		this.entity = entity;
	}

	public boolean isReadOnly(AppOID attrID)
	{
		Boolean flag = (Boolean) readOnly.get(attrID);
		if (flag != null)
			return flag.booleanValue();
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(attrID);
		return role != null && info != null && !role.modifyAllowed(entityInfo, info);
	}

	/**
	 * @return whether the role may see the attribute.
	 */
	public boolean isViewable(AppOID attrID)
	{
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(attrID);
		return role == null || info == null || role.viewAllowed(entityInfo, info);
	}

	public void setReadOnly(AppOID attrID, boolean value)
	{
		readOnly.put(attrID, Boolean.valueOf(value));
	}

	/**
	 * @param forGet the flag also holds for showing the attribute; it is kept
	 *               the same way either way
	 */
	public void setReadOnly(AppOID attrID, boolean value, boolean forGet)
	{
		setReadOnly(attrID, value);
	}

	public boolean isEnabled(AppOID attrID)
	{
		Boolean flag = (Boolean) enabled.get(attrID);
		return flag == null || flag.booleanValue();
	}

	public void setEnabled(AppOID attrID, boolean value)
	{
		enabled.put(attrID, Boolean.valueOf(value));
	}

	public boolean isRequired(AppOID attrID)
	{
		Boolean flag = (Boolean) required.get(attrID);
		if (flag != null)
			return flag.booleanValue();
		AppOID status = entity == null ? null : entity.getHome().getStatusAttributeID();
		return status != null && WFRequiredAttrPerStatus.isRequired(entity.getSubOID(status.longValue()), attrID);
	}

	public void setRequired(AppOID attrID, boolean value)
	{
		required.put(attrID, Boolean.valueOf(value));
	}

	public boolean modifyAllowed()
	{
		if (modifyAllowed != null)
			return modifyAllowed.booleanValue();
		return role == null || role.modifyAllowed(entityInfo);
	}

	public void setModifyAllowed(boolean value)
	{
		modifyAllowed = Boolean.valueOf(value);
	}

	public boolean deleteAllowed()
	{
		if (deleteAllowed != null)
			return deleteAllowed.booleanValue();
		return role == null || role.deleteAllowed(entityInfo);
	}

	public void setDeleteAllowed(boolean value)
	{
		deleteAllowed = Boolean.valueOf(value);
	}
}
