package com.hp.ifc.rep;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.IAppIterator;

import java.util.Vector;

/**
 * The object model: the entities with their attributes, the attribute
 * types, the UI items and the cartridges, by id.
 * <p>
 * Each table is loaded on first use with AppRepository.refresh from the
 * server class com.hp.ifc.bus.AppSrvRepository and dropped when the cache
 * manager reports a new server version of it:
 * <ul>
 * <li>102 (entities), "entities.rep", loadEntities(): AppHashTable of
 * AppOID to AppEntityInfo, each with its own attributes</li>
 * <li>103 (attribute types), "attributetypes.rep", loadAttributeTypes():
 * AppHashTable of AppOID to AppAttributeTypeInfo</li>
 * <li>106 (UI items), "uiitems.rep", loadUIItems(): AppHashTable of AppOID
 * to AppUIItemInfo</li>
 * <li>112 (cartridges), "cartridges.rep", loadCartridges(): AppHashTable of
 * AppOID to AppCartridgeInfo</li>
 * </ul>
 * The other registries of the repository follow the same pattern (all
 * methods are static, without parameters unless given):
 * <ul>
 * <li>155814 "generalsettings.rep" loadGeneralSettings(): AppOID to String
 * (AppGeneralSettings)</li>
 * <li>2690908176 "timezones.rep" loadTimeZones(): AppOID to AppTimeZoneInfo
 * (AppTimeZoneInfo)</li>
 * <li>476381185 "views.rep" loadViews(): AppOID to IAppViewInfo (AppViews)</li>
 * <li>208 "forms.rep" loadForms(): AppOID to AppFormInfo (AppForms)</li>
 * <li>281481206431748 "uirules.rep" loadUIRules(): AppOID to AppUIRuleInfo
 * (AppUIRules)</li>
 * <li>281481595191297 "dbrules.rep" loadDBRules(): AppOID to AppDBRuleInfo
 * (AppDBRules)</li>
 * <li>281481595191297 "rulecategories.rep" loadRuleCategories(): AppOID to
 * AppRuleCategoryInfo (AppRuleCategories)</li>
 * <li>81687 "templates.rep" loadTemplates([AppOID account]): AppOID to
 * AppTemplateInfo (AppTemplates)</li>
 * <li>281480777629712 "copyfields.rep" loadCopyFieldSettings(): entity
 * AppOID to AppOID[] of the attributes copied (AppCopyAttributesManager)</li>
 * </ul>
 * A process that builds the tables itself (the server) hands them over
 * with setTables.
 */
public final class AppObjectModel
{
	private static AppHashTable entities;
	private static AppHashTable attributes;
	private static AppHashTable associations;
	private static AppHashTable attributeTypes;
	private static AppHashTable uiItems;
	private static AppHashTable cartridges;

	static
	{
		AppCacheManager.addListener(new IAppCacheUpdateListener()
		{
			public void cacheUpdate(AppOID cacheId, Object data)
			{
				synchronized (AppObjectModel.class)
				{
					if (cacheId.equals(102L))
						entities = null;
					else if (cacheId.equals(103L))
						attributeTypes = null;
					else if (cacheId.equals(106L))
						uiItems = null;
					else if (cacheId.equals(112L))
						cartridges = null;
				}
			}
		});
	}

	private AppObjectModel()
	{
	}

	/**
	 * Sets the tables of the model (see the class comment); a null table is
	 * loaded from the server on first use.
	 */
	public static synchronized void setTables(AppHashTable entityTable, AppHashTable attributeTypeTable, AppHashTable uiItemTable, AppHashTable cartridgeTable)
	{
		attributeTypes = attributeTypeTable;
		uiItems = uiItemTable;
		cartridges = cartridgeTable;
		if (entityTable != null)
			link(entityTable);
		else
			entities = null;
	}

	public static AppEntityInfo getEntityInfo(long id)
	{
		return getEntityInfo(AppOIDPool.getOID(id));
	}

	public static AppEntityInfo getEntityInfo(AppOID id)
	{
		return (id == null) ? null : (AppEntityInfo) getEntities().get(id);
	}

	public static AppAttributeInfo getAttributeInfo(long id)
	{
		return getAttributeInfo(AppOIDPool.getOID(id));
	}

	public static AppAttributeInfo getAttributeInfo(AppOID id)
	{
		if (id == null)
			return null;
		getEntities();
		return (AppAttributeInfo) attributes.get(id);
	}

	public static synchronized AppAttributeTypeInfo getAttributeTypeInfo(AppOID id)
	{
		if (attributeTypes == null)
			attributeTypes = load(103L, "attributetypes.rep", "loadAttributeTypes"); //$NON-NLS-1$ //$NON-NLS-2$
		return (id == null) ? null : (AppAttributeTypeInfo) attributeTypes.get(id);
	}

	public static synchronized AppUIItemInfo getUIItemInfo(AppOID id)
	{
		if (uiItems == null)
			uiItems = load(106L, "uiitems.rep", "loadUIItems"); //$NON-NLS-1$ //$NON-NLS-2$
		return (id == null) ? null : (AppUIItemInfo) uiItems.get(id);
	}

	public static synchronized AppCartridgeInfo getCartridgeInfo(AppOID id)
	{
		if (cartridges == null)
			cartridges = load(112L, "cartridges.rep", "loadCartridges"); //$NON-NLS-1$ //$NON-NLS-2$
		return (id == null) ? null : (AppCartridgeInfo) cartridges.get(id);
	}

	public static AppEntityInfo[] getAllEntities()
	{
		return (AppEntityInfo[]) values(getEntities(), false).toArray(new AppEntityInfo[0]);
	}

	/**
	 * @return the entities whose access a role can restrict.
	 */
	public static AppEntityInfo[] getAllAuthorizableEntities()
	{
		return (AppEntityInfo[]) values(getEntities(), true).toArray(new AppEntityInfo[0]);
	}

	/**
	 * @return the attributes that refer to an entity.
	 */
	public static AppAttributeInfo[] getAllAssociations()
	{
		getEntities();
		return (AppAttributeInfo[]) values(associations, false).toArray(new AppAttributeInfo[0]);
	}

	private static Vector values(AppHashTable table, boolean onlyAuthorizable)
	{
		Vector result = new Vector();
		for (IAppIterator i = table.getIterator(); !i.atEnd(); i.advance())
		{
			if (!onlyAuthorizable || ((AppEntityInfo) i.value()).isAuthorizable())
				result.addElement(i.value());
		}
		return result;
	}

	private static synchronized AppHashTable getEntities()
	{
		if (entities == null)
			link(load(102L, "entities.rep", "loadEntities")); //$NON-NLS-1$ //$NON-NLS-2$
		return entities;
	}

	/**
	 * Takes the entity table and links its infos: inheritance, the tables of
	 * all attributes and of the associations, references between entities.
	 */
	private static void link(AppHashTable entityTable)
	{
		AppHashTable attributeTable = new AppHashTable();
		AppHashTable referenceTable = new AppHashTable();
		entities = entityTable;
		attributes = attributeTable;
		associations = referenceTable;
		AppEntityInfo[] infos = (AppEntityInfo[]) values(entityTable, false).toArray(new AppEntityInfo[0]);
		AppEntityInfo.setRedundantInfo(infos, attributeTable, referenceTable);
	}

	private static AppHashTable load(long cacheId, String file, String method)
	{
		AppHashTable table = (AppHashTable) AppRepository.refresh(cacheId, file, "com.hp.ifc.bus.AppSrvRepository", method, null); //$NON-NLS-1$
		return (table == null) ? new AppHashTable() : table;
	}
}
