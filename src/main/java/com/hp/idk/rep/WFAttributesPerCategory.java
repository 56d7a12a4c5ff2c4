package com.hp.idk.rep;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

/**
 * The custom fields enabled per category: a custom field that is not enabled
 * for all categories is enabled for the categories that an "attribute per
 * category" record (an entity referring to both the category entity and the
 * attribute entity) links it to.
 */
public class WFAttributesPerCategory extends Entity
{
	/** Entity every category entity inherits from. */
	private static final AppOID CATEGORY = AppOIDPool.getOID(553451521L);

	/** Entity of the attributes. */
	private static final long ATTRIBUTES = 104L;

	public WFAttributesPerCategory()
	{
	}

	/**
	 * @param attributeID the attribute
	 * @param category    the category of the item (an id or the category entity)
	 * @return whether the attribute may be used for items of the category
	 */
	public static boolean isEnabled(AppOID attributeID, Object category)
	{
		AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(attributeID);
		if (attribute == null || !attribute.isCustomField() || attribute.isEnabledCustomFieldForAllCategories())
			return true;
		AppOID categoryID = category instanceof IAppEntity ? ((IAppEntity) category).getID() : (AppOID) category;
		if (categoryID == null)
			return false;
		AppEntityInfo categoryEntity = AppObjectModel.getEntityInfo(CATEGORY);
		AppEntityInfo[] entities = AppObjectModel.getAllEntities();
		AppSession session = AppWorkflowManager.getCurrentSession();
		for (int i = 0; session != null && categoryEntity != null && i < entities.length; i++)
		{
			AppOID attributeRef = WFRequiredAttrPerStatus.referenceTo(entities[i], ATTRIBUTES);
			AppOID categoryRef = referenceToCategory(entities[i], categoryEntity);
			if (attributeRef == null || categoryRef == null || entities[i].isAbstract())
				continue;
			AppWhere where = new AppWhere(attributeRef.longValue(), attributeID);
			where.putValue(1, new AppCriterium(categoryRef.longValue(), categoryID));
			return session.getEntityHome(entities[i].getID()).count(where, false) > 0;
		}
		return false;
	}

	private static AppOID referenceToCategory(AppEntityInfo info, AppEntityInfo categoryEntity)
	{
		AppAttributeInfo[] attributes = info.getAttributes();
		for (int i = 0; i < attributes.length; i++)
		{
			AppEntityInfo to = attributes[i].getEntityToInfo();
			if (attributes[i].getSystemType() == 372965377L && to != null
					&& (to == categoryEntity || to.isInheritedFrom(categoryEntity)))
				return attributes[i].getID();
		}
		return null;
	}
}
