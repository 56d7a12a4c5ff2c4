/*
 * Stands in for the repository service of the Service Desk application server, which is not
 * part of this source: it reads the repository data file com/hp/ifc/rep/repository.txt and
 * builds from it the tables the client loads with AppRepository.refresh.
 */
package com.hp.ifc.bus;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppAttributeTypeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppCartridgeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppTimeZoneInfo;
import com.hp.ifc.rep.AppUIItemInfo;
import com.hp.ifc.rep.actions.AppOverviewActionInfo;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.actions.AppSmartLinkParameterInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.AppRuleCategoryInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.rules.uirules.AppUIRuleInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.templates.AppTemplateEntitySetValueInfo;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplateValueInfo;
import com.hp.ifc.rep.views.AppAbstractViewInfo;
import com.hp.ifc.rep.views.AppChartViewInfo;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppGanttViewInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The repository: the lines of the data file (kind and fields), the tables
 * built from them and from the definitions saved as items (the captions and
 * messages among them, which AppDictionary fetches), and the server versions
 * of the cached parts.
 */
public final class AppSrvRepository
{
	private static final String FILE = "/com/hp/ifc/rep/repository.txt"; //$NON-NLS-1$

	/** The cache ids of the parts a client keeps: entity id to version. */
	private static final long[] CACHED = { 102L, 103L, 104L, 106L, 112L, 155814L, 2690908176L, 476381185L, 208L,
			281481206431748L, 281481595191297L, 81687L, 281480777629712L, 201L, 202L, 396748L, 281481151971329L, 2720202755L, 73949L, 231626L };

	private static final Vector lines = read();

	/** AppOID (cache id) to Integer; a new server run starts with new versions. */
	private static final Hashtable versions = new Hashtable();

	static
	{
		int first = (int) (System.currentTimeMillis() / 1000L);
		for (int i = 0; i < CACHED.length; i++)
			versions.put(AppOIDPool.getOID(CACHED[i]), Integer.valueOf(first));
	}

	private AppSrvRepository()
	{
	}

	private static Vector read()
	{
		Vector result = new Vector();
		InputStream in = AppSrvRepository.class.getResourceAsStream(FILE);
		if (in == null)
			throw new AppException("No repository data file " + FILE); //$NON-NLS-1$
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) //$NON-NLS-1$
					continue;
				Vector fields = new Vector();
				int start = 0;
				for (int bar = line.indexOf('|'); bar >= 0; bar = line.indexOf('|', start))
				{
					fields.addElement(line.substring(start, bar).trim());
					start = bar + 1;
				}
				fields.addElement(line.substring(start).trim());
				String[] array = new String[fields.size()];
				fields.copyInto(array);
				result.addElement(array);
			}
			in.close();
		}
		catch (IOException e)
		{
			throw new AppException("Cannot read " + FILE + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * @return the lines of the kind, each as its fields (the kind first)
	 */
	static Vector getLines(String kind)
	{
		Vector result = new Vector();
		for (int i = 0; i < lines.size(); i++)
		{
			String[] fields = (String[]) lines.elementAt(i);
			if (fields[0].equals(kind))
				result.addElement(fields);
		}
		return result;
	}

	static AppOID oid(String id)
	{
		return AppOIDPool.getOID(id.length() == 0 ? 0L : Long.parseLong(id));
	}

	/**
	 * @return the value of the key=value word in the flags, or null
	 */
	private static String flag(String flags, String key)
	{
		StringTokenizer words = new StringTokenizer(flags);
		while (words.hasMoreTokens())
		{
			String word = words.nextToken();
			if (word.equals(key))
				return ""; //$NON-NLS-1$
			if (word.startsWith(key + "=")) //$NON-NLS-1$
				return word.substring(key.length() + 1);
		}
		return null;
	}

	private static boolean has(String flags, String key)
	{
		return flag(flags, key) != null;
	}

	/**
	 * @return the attribute of the items of an item set that refers back to
	 *         the item (the relation= flag), 0 for none
	 */
	private static long relation(String flags)
	{
		String relation = flag(flags, "relation"); //$NON-NLS-1$
		return relation == null ? 0L : Long.parseLong(relation);
	}

	/**
	 * @return whether the attribute is a reference that does not keep the item
	 *         it refers to from being deleted (the unchecked flag)
	 */
	static boolean isUnchecked(AppOID attributeID)
	{
		Vector attributes = getLines("attribute"); //$NON-NLS-1$
		for (int i = 0; i < attributes.size(); i++)
		{
			String[] a = (String[]) attributes.elementAt(i);
			if (oid(a[1]).equals(attributeID))
				return has(a[6], "unchecked"); //$NON-NLS-1$
		}
		return false;
	}

	// ------------------------------------------------------------ versions

	/**
	 * @return the server versions of the cached parts (AppOID to Integer)
	 */
	static Hashtable getServerVersions()
	{
		return (Hashtable) versions.clone();
	}

	/**
	 * Items of the entity were saved: the cached copies clients keep of it are
	 * old, and so are the tables this process keeps of it.
	 */
	static void changed(AppOID entityID)
	{
		if (entityID.equals(2858156056L))
			changed(AppOIDPool.getOID(81687L)); // the templates an account may use
		if (entityID.equals(104L))
			changed(AppOIDPool.getOID(102L)); // the custom fields are attributes of the entities
		if (entityID.equals(73949L))
			changed(AppOIDPool.getOID(102L)); // the label texts are the captions
		if (entityID.equals(416361L))
			changed(AppOIDPool.getOID(2720202755L)); // the actions hold the smart actions
		synchronized (versions)
		{
			Integer version = (Integer) versions.get(entityID);
			if (version == null)
				return;
			versions.put(entityID, Integer.valueOf(version.intValue() + 1));
		}
		AppCacheManager.setAsUnFresh(entityID.longValue());
	}

	// -------------------------------------------------------- object model

	/**
	 * @return AppOID to AppAttributeTypeInfo
	 */
	public static AppHashTable loadAttributeTypes()
	{
		AppHashTable table = new AppHashTable();
		Vector types = getLines("type"); //$NON-NLS-1$
		for (int i = 0; i < types.size(); i++)
		{
			String[] f = (String[]) types.elementAt(i);
			table.put(oid(f[1]), new AppAttributeTypeInfo(Long.parseLong(f[1]), f[2], f[3], 0, 0, 0L, 0L));
		}
		return table;
	}

	/**
	 * @return AppOID to AppEntityInfo, each with its own attributes: those of
	 *         the attribute lines and its custom fields; an entity that is a
	 *         cached part tracks its version (a 3-tier client's save of one
	 *         of its items makes the client's copy old)
	 */
	public static AppHashTable loadEntities()
	{
		AppHashTable table = new AppHashTable();
		Vector entities = getLines("entity"); //$NON-NLS-1$
		Vector attributes = getLines("attribute"); //$NON-NLS-1$
		Vector fields = getCustomFields();
		Hashtable searches = new Hashtable(); // the search fields saved (AppSearchViewInfo)
		for (Enumeration e = AppServerEntity.getStoredItems(AppOIDPool.getOID(102L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			Object saved = values.getValue(AppOIDPool.getOID(101982L));
			if (saved instanceof Number)
				searches.put(values.getValue(AppOIDPool.getOID(21L)), String.valueOf(((Number) saved).longValue()));
		}
		for (int i = 0; i < entities.size(); i++)
		{
			String[] f = (String[]) entities.elementAt(i);
			String flags = f[4];
			String limit = flag(flags, "limit"); //$NON-NLS-1$
			String parent = flag(flags, "parent"); //$NON-NLS-1$
			String search = searches.containsKey(oid(f[1])) ? (String) searches.get(oid(f[1])) : flag(flags, "search"); //$NON-NLS-1$
			AppEntityInfo info = new AppEntityInfo(oid(f[1]), f[2], oid(f[3]), false,
					limit == null ? -1 : Integer.parseInt(limit), -1L, AppOIDPool.getOID(AppEntityInfo.APPLICATION_MODULE),
					flag(flags, "home"), flag(flags, "class"), null, oid(f[1]), oid(""), flag(flags, "set"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					has(flags, "abstract"), oid(parent == null ? "" : parent), oid(search == null ? "" : search), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					has(flags, "code"), versions.containsKey(oid(f[1])), false, oid(""), has(flags, "authorizable"), null, null, null, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Vector own = new Vector();
			for (int j = 0; j < attributes.size(); j++)
			{
				String[] a = (String[]) attributes.elementAt(j);
				if (a[2].equals(f[1]))
					own.addElement(new AppAttributeInfo(oid(a[1]), info, a[3], oid(a[4]), has(a[6], "computed"), //$NON-NLS-1$
							flag(a[6], "ui") == null ? null : oid(flag(a[6], "ui")), oid(a[1]), null, //$NON-NLS-1$ //$NON-NLS-2$
							null, false, has(a[6], "computed"), has(a[6], "computed"), false, true, has(a[6], "hidden") ? 3001 : 0, has(a[6], "required"), null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							flag(a[6], "computed") == null ? null : oid(flag(a[6], "computed")), has(a[6], "computed") ? Double.parseDouble(flag(a[6], "value")) : 0.0, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							has(a[6], "computed") ? Integer.parseInt(flag(a[6], "operator")) : 0, //$NON-NLS-1$ //$NON-NLS-2$
							Long.parseLong(a[5]), has(a[6], "aggregation"), has(a[6], "dependent"), relation(a[6]))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			for (int j = 0; j < fields.size(); j++)
			{
				AppAttributeValues field = (AppAttributeValues) fields.elementAt(j);
				if (info.getID().equals(field.getValue(AppOIDPool.getOID(1043L))))
					own.addElement(customField(info, field));
			}
			AppAttributeInfo[] array = new AppAttributeInfo[own.size()];
			own.copyInto(array);
			info.setAttributes(array);
			if (flag(flags, "show") != null) //$NON-NLS-1$
				info.setDefaultShowAttributeID(oid(flag(flags, "show"))); //$NON-NLS-1$
			if (flag(flags, "order") != null) //$NON-NLS-1$
				info.setOrderingAttributeID(oid(flag(flags, "order"))); //$NON-NLS-1$
			table.put(info.getID(), info);
		}
		return table;
	}

	/**
	 * @return the values of the attribute definitions (104) saved as custom
	 *         fields (1080295425)
	 */
	private static Vector getCustomFields()
	{
		Vector result = new Vector();
		for (Enumeration e = AppServerEntity.getStoredItems(AppOIDPool.getOID(104L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (Boolean.TRUE.equals(values.getValue(AppOIDPool.getOID(1080295425L))))
				result.addElement(values);
		}
		return result;
	}

	/**
	 * @return the attribute of the entity a custom field is: named by its
	 *         field key, of the type chosen as its validation type
	 *         (281478372131283), captioned by its own id (loadLabels), with
	 *         its display format (352039), limits (10412, 10413), activation
	 *         (1080295428), use for all categories (69471) and the entity it
	 *         refers to (281478380519522)
	 */
	private static AppAttributeInfo customField(AppEntityInfo entity, AppAttributeValues field)
	{
		AppOID id = (AppOID) field.getValue(AppOIDPool.getOID(21L));
		Object format = field.getValue(AppOIDPool.getOID(352039L));
		Object to = field.getValue(AppOIDPool.getOID(281478380519522L));
		return new AppAttributeInfo(id, entity, AppServerEntity.getFieldKey(field), (AppOID) field.getValue(AppOIDPool.getOID(281478372131283L)),
				false, null, id, limit(field.getValue(AppOIDPool.getOID(10412L))), limit(field.getValue(AppOIDPool.getOID(10413L))), false, true,
				Boolean.TRUE.equals(field.getValue(AppOIDPool.getOID(1080295428L))), Boolean.TRUE.equals(field.getValue(AppOIDPool.getOID(69471L))),
				true, format instanceof Number ? ((Number) format).intValue() : 0, false, null, null, 0.0, 0,
				to instanceof AppOID ? ((AppOID) to).longValue() : 0L, false, false, 0L);
	}

	private static Long limit(Object value)
	{
		return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : null;
	}

	/**
	 * @return the smart link actions of the action lines: AppOID to
	 *         AppSmartLinkActionInfo
	 */
	public static AppHashTable loadActions()
	{
		AppHashTable table = new AppHashTable();
		Vector actions = getLines("action"); //$NON-NLS-1$
		for (int i = 0; i < actions.size(); i++)
		{
			String[] f = (String[]) actions.elementAt(i);
			AppSmartLinkActionInfo action = new AppSmartLinkActionInfo(Long.parseLong(f[1]), true, Long.parseLong(f[2]), f[3],
					Long.parseLong(f[5]), parameters(f[7]), f[6].equals("1")); //$NON-NLS-1$
			action.setSortOrder(Integer.parseInt(f[4]));
			table.put(action.getID(), action);
		}
		for (Enumeration e = AppServerEntity.getStoredItems(AppOIDPool.getOID(416361L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues v = (AppAttributeValues) e.nextElement();
			AppSmartLinkActionInfo action = new AppSmartLinkActionInfo(id(v, 21L), true, id(v, 416189L), (String) v.getValue(AppOIDPool.getOID(100902L)),
					id(v, 101800L), parameters(String.valueOf(v.getValue(AppOIDPool.getOID(101801L)))), Boolean.TRUE.equals(v.getValue(AppOIDPool.getOID(101802L))));
			table.put(action.getID(), action);
		}
		for (Enumeration e = AppServerEntity.getStoredItems(AppOIDPool.getOID(2720202755L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues v = (AppAttributeValues) e.nextElement();
			AppOverviewActionInfo action = new AppOverviewActionInfo(id(v, 21L), true, id(v, 416189L), (String) v.getValue(AppOIDPool.getOID(100902L)),
					id(v, 101803L), Boolean.TRUE.equals(v.getValue(AppOIDPool.getOID(101804L))), null);
			table.put(action.getID(), action);
		}
		return table;
	}

	/**
	 * @return the id the attribute of the values holds, 0 if none
	 */
	private static long id(AppAttributeValues values, long attributeID)
	{
		Object value = values.getValue(AppOIDPool.getOID(attributeID));
		return value instanceof AppOID ? ((AppOID) value).longValue() : value instanceof Number ? ((Number) value).longValue() : 0L;
	}

	/**
	 * @return the parameters of a link: each value in brackets (an attribute
	 *         chain, the ids joined by dots) with the text before it, the text
	 *         after the last one with that
	 */
	private static AppSmartLinkParameterInfo[] parameters(String link)
	{
		Vector parameters = new Vector();
		int start = 0;
		for (int open = link.indexOf('['); open >= 0; open = link.indexOf('[', start))
		{
			int close = link.indexOf(']', open);
			String[] chain = link.substring(open + 1, close).split("\\."); //$NON-NLS-1$
			AppOID[] attribute = new AppOID[chain.length];
			for (int i = 0; i < chain.length; i++)
				attribute[i] = oid(chain[i].trim());
			String post = link.indexOf('[', close) < 0 ? link.substring(close + 1) : null;
			parameters.addElement(new AppSmartLinkParameterInfo(parameters.size() + 1, link.substring(start, open), attribute, post));
			start = close + 1;
		}
		if (parameters.isEmpty())
			parameters.addElement(new AppSmartLinkParameterInfo(1, link, null, null));
		AppSmartLinkParameterInfo[] array = new AppSmartLinkParameterInfo[parameters.size()];
		parameters.copyInto(array);
		return array;
	}

	/**
	 * @return the UI items of the uiitem lines and the saved ones: AppOID to
	 *         AppUIItemInfo
	 */
	public static AppHashTable loadUIItems()
	{
		AppHashTable table = new AppHashTable();
		Vector items = getLines("uiitem"); //$NON-NLS-1$
		for (int i = 0; i < items.size(); i++)
		{
			String[] f = (String[]) items.elementAt(i);
			table.put(oid(f[1]), new AppUIItemInfo(oid(f[1]), f[2]));
		}
		return saved(106L, 100702L, AppUIItemInfo.class, table);
	}

	/**
	 * @return the cartridges of the cartridge lines and the saved ones: AppOID
	 *         to AppCartridgeInfo
	 */
	public static AppHashTable loadCartridges()
	{
		AppHashTable table = new AppHashTable();
		Vector cartridges = getLines("cartridge"); //$NON-NLS-1$
		for (int i = 0; i < cartridges.size(); i++)
		{
			String[] f = (String[]) cartridges.elementAt(i);
			table.put(oid(f[1]), new AppCartridgeInfo(oid(f[1]), f[2], f[3].equals("0") ? null : oid(f[3]))); //$NON-NLS-1$
		}
		return saved(112L, 100702L, AppCartridgeInfo.class, table);
	}

	/**
	 * Puts the definitions of the kind that the items of the entity hold
	 * streamed in the attribute (AppRepository.saveInfo, AppUIRules and
	 * AppDBRules.saveRule) into the table by the id of their item, over
	 * those of the data file.
	 */
	private static AppHashTable saved(long entityID, long attributeID, Class kind, AppHashTable table)
	{
		Vector items = AppServerEntity.getItems(AppOIDPool.getOID(entityID));
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			AppAttributeValues item = (AppAttributeValues) e.nextElement();
			String definition = (String) item.getValue(AppOIDPool.getOID(attributeID));
			Object info = definition == null ? null : AppUtilities.serializedStringToObject(definition);
			if (kind.isInstance(info))
				table.put(item.getValue(AppOIDPool.getOID(21L)), info);
		}
		return table;
	}

	/**
	 * @return the ids of the words of the field
	 */
	private static AppOID[] oids(String words)
	{
		StringTokenizer tokens = new StringTokenizer(words);
		AppOID[] ids = new AppOID[tokens.countTokens()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = oid(tokens.nextToken());
		return ids;
	}

	/**
	 * Called on a 3-tier server when the custom entities changed: the object
	 * model is read again on next use.
	 */
	public static void reloadCustomEntitySettings()
	{
		AppObjectModel.setTables(null, null, null, null);
	}

	/**
	 * Called on a 3-tier server when the custom attributes changed: the object
	 * model is read again on next use.
	 */
	public static void reloadCustomAttributeSettings()
	{
		AppObjectModel.setTables(null, null, null, null);
	}

	// --------------------------------------------------------------- texts

	/**
	 * @return the labels and the captions of the entities and attributes, a
	 *         label text saved in English (73949, FormPage's Rename) over
	 *         its line: AppOID to String
	 */
	public static AppHashTable loadLabels()
	{
		AppHashTable table = new AppHashTable();
		Vector labels = getLines("label"); //$NON-NLS-1$
		for (int i = 0; i < labels.size(); i++)
		{
			String[] f = (String[]) labels.elementAt(i);
			table.put(oid(f[1]), f[2]);
		}
		Vector entities = getLines("entity"); //$NON-NLS-1$
		for (int i = 0; i < entities.size(); i++)
		{
			String[] f = (String[]) entities.elementAt(i);
			table.put(oid(f[1]), f[5]);
		}
		Vector attributes = getLines("attribute"); //$NON-NLS-1$
		for (int i = 0; i < attributes.size(); i++)
		{
			String[] f = (String[]) attributes.elementAt(i);
			table.put(oid(f[1]), f[7]);
		}
		for (Enumeration e = AppServerEntity.getStoredItems(AppOIDPool.getOID(73949L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues text = (AppAttributeValues) e.nextElement();
			Object label = text.getValue(AppOIDPool.getOID(281478465716323L));
			Object language = text.getValue(AppOIDPool.getOID(281478465716321L));
			if (label instanceof Number && language instanceof Number && ((Number) language).intValue() == 1033)
				table.put(AppOIDPool.getOID(((Number) label).longValue()), text.getValue(AppOIDPool.getOID(281478465716320L)));
		}
		Vector fields = getCustomFields();
		for (int i = 0; i < fields.size(); i++)
		{
			AppAttributeValues field = (AppAttributeValues) fields.elementAt(i);
			String text = AppServerEntity.getFieldText(field);
			table.put(field.getValue(AppOIDPool.getOID(21L)), text == null ? String.valueOf(AppServerEntity.getFieldKey(field)) : text);
		}
		return table;
	}

	/**
	 * @return the messages: AppOID to String
	 */
	public static AppHashTable loadMessages()
	{
		AppHashTable table = new AppHashTable();
		Vector messages = getLines("message"); //$NON-NLS-1$
		for (int i = 0; i < messages.size(); i++)
		{
			String[] f = (String[]) messages.elementAt(i);
			table.put(oid(f[1]), f[2]);
		}
		return table;
	}

	// ------------------------------------------------------------ settings

	/**
	 * @return the general settings: the records of entity 155814 by id, their value (155826) as text
	 */
	public static AppHashTable loadGeneralSettings()
	{
		AppHashTable table = new AppHashTable();
		Vector settings = AppServerEntity.getItems(AppOIDPool.getOID(155814L));
		for (Enumeration e = settings.elements(); e.hasMoreElements();)
		{
			AppAttributeValues setting = (AppAttributeValues) e.nextElement();
			Object value = setting.getValue(AppOIDPool.getOID(155826L));
			table.put(setting.getValue(AppOIDPool.getOID(21L)), value == null ? "" : value.toString()); //$NON-NLS-1$
		}
		return table;
	}

	/**
	 * @return AppOID to AppTimeZoneInfo
	 */
	public static AppHashTable loadTimeZones()
	{
		AppHashTable table = new AppHashTable();
		Vector zones = getLines("timezone"); //$NON-NLS-1$
		for (int i = 0; i < zones.size(); i++)
		{
			String[] f = (String[]) zones.elementAt(i);
			AppTimeZoneInfo zone = new AppTimeZoneInfo();
			zone.setID(oid(f[1]));
			zone.setShortName(f[2]);
			zone.setLongName(f[3]);
			zone.setOffset(Double.parseDouble(f[4]));
			zone.setDstUsable(f[5].equals("1")); //$NON-NLS-1$
			table.put(zone.getID(), zone);
		}
		return table;
	}

	/**
	 * @return the templates (the items of entity 81687, with their values
	 *         81795 and the set values 152793 of those): AppOID to
	 *         AppTemplateInfo
	 */
	public static AppHashTable loadTemplates()
	{
		AppHashTable table = new AppHashTable();
		AppAttributeInfo valuesSet = AppObjectModel.getAttributeInfo(81795L);
		AppAttributeInfo setValuesSet = AppObjectModel.getAttributeInfo(152793L);
		Vector templates = AppServerEntity.getItems(AppOIDPool.getOID(81687L));
		for (Enumeration e = templates.elements(); e.hasMoreElements();)
		{
			AppAttributeValues template = (AppAttributeValues) e.nextElement();
			AppOID id = (AppOID) template.getValue(AppOIDPool.getOID(21L));
			Vector values = new Vector();
			Vector items = valuesSet == null ? new Vector() : related(valuesSet, id);
			for (int i = 0; i < items.size(); i++)
			{
				AppAttributeValues value = (AppAttributeValues) items.elementAt(i);
				AppOID valueID = (AppOID) value.getValue(AppOIDPool.getOID(21L));
				Vector setItems = setValuesSet == null ? new Vector() : related(setValuesSet, valueID);
				AppTemplateEntitySetValueInfo[] setValues = new AppTemplateEntitySetValueInfo[setItems.size()];
				for (int j = 0; j < setValues.length; j++)
				{
					AppAttributeValues setValue = (AppAttributeValues) setItems.elementAt(j);
					setValues[j] = new AppTemplateEntitySetValueInfo((AppOID) setValue.getValue(AppOIDPool.getOID(21L)),
							(AppOID) setValue.getValue(AppOIDPool.getOID(152674L)));
				}
				values.addElement(new AppTemplateValueInfo(valueID, (AppOID) value.getValue(AppOIDPool.getOID(81771L)),
						(AppOID) value.getValue(AppOIDPool.getOID(151676L)), (String) value.getValue(AppOIDPool.getOID(81776L)),
						(String) value.getValue(AppOIDPool.getOID(281478300958846L)),
						(AppOID) value.getValue(AppOIDPool.getOID(281478711672833L)), setValues));
			}
			AppTemplateValueInfo[] array = new AppTemplateValueInfo[values.size()];
			values.copyInto(array);
			table.put(id, new AppTemplateInfo((AppOID) template.getValue(AppOIDPool.getOID(81692L)), id,
					(String) template.getValue(AppOIDPool.getOID(81694L)),
					(AppOID) template.getValue(AppOIDPool.getOID(281480851816637L)),
					Boolean.TRUE.equals(template.getValue(AppOIDPool.getOID(281484479693080L))), array.length == 0 ? null : array,
					(AppOID) template.getValue(AppOIDPool.getOID(633318810911259L))));
		}
		return table;
	}

	/**
	 * @return the values of the items of the item set attribute whose
	 *         relation to the parent refers to the item
	 */
	private static Vector related(AppAttributeInfo set, AppOID item)
	{
		Vector result = new Vector();
		if (set.getReferenceAttribute() == null)
			return result;
		Vector items = AppServerEntity.getItems(set.getEntityToInfo().getID());
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (item.equals(values.getValue(set.getReferenceAttribute().getID())))
				result.addElement(values);
		}
		return result;
	}

	/**
	 * @return the templates the account may use: all of them for a system
	 *         administrator (role 2), else those linked to its roles (the
	 *         template links 2858156056: role 2858156059, template
	 *         2858156061)
	 */
	public static AppHashTable loadTemplates(AppOID account)
	{
		AppHashTable all = loadTemplates();
		Vector roles = new Vector();
		for (Enumeration e = AppServerEntity.getItems(AppOIDPool.getOID(222L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (account.equals(values.getValue(AppOIDPool.getOID(2222L))))
				roles.addElement(values.getValue(AppOIDPool.getOID(2223L)));
		}
		if (roles.contains(AppOIDPool.getOID(2L)))
			return all;
		AppHashTable table = new AppHashTable();
		for (Enumeration e = AppServerEntity.getItems(AppOIDPool.getOID(2858156056L)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues link = (AppAttributeValues) e.nextElement();
			Object template = link.getValue(AppOIDPool.getOID(2858156061L));
			if (roles.contains(link.getValue(AppOIDPool.getOID(2858156059L))) && all.containsKey(template))
				table.put(template, all.get(template));
		}
		return table;
	}

	/**
	 * @return the views of the view lines and the saved ones: AppOID to
	 *         IAppViewInfo
	 */
	public static AppHashTable loadViews()
	{
		AppHashTable table = new AppHashTable();
		Vector views = getLines("view"); //$NON-NLS-1$
		for (int i = 0; i < views.size(); i++)
		{
			String[] f = (String[]) views.elementAt(i);
			AppAbstractViewInfo view = (AppAbstractViewInfo) AppViews.create(Integer.parseInt(f[3]), AppObjectModel.getEntityInfo(oid(f[2])), null);
			AppOID[] columns = oids(f[5]);
			AppFieldInfo[] fields = new AppFieldInfo[columns.length];
			for (int j = 0; j < fields.length; j++)
				fields[j] = new AppFieldInfo(shown(columns[j]));
			view.setID(oid(f[1]));
			view.setName(f[4]);
			view.setFields(fields);
			if (f.length > 6)
				setViewSettings(view, f[6]);
			table.put(view.getID(), view);
		}
		return saved(476381185L, 100702L, IAppViewInfo.class, table);
	}

	/**
	 * @return the data views (281478530138201): one per view of loadViews,
	 *         with its name, entity and view type
	 */
	static Vector getDataViews()
	{
		AppEntityInfo entity = AppObjectModel.getEntityInfo(AppOIDPool.getOID(281478530138201L));
		Vector result = new Vector();
		for (Enumeration e = loadViews().elements(); e.hasMoreElements();)
		{
			IAppViewInfo view = (IAppViewInfo) e.nextElement();
			AppAttributeValues values = new AppAttributeValues();
			values.setValue(entity.getPrimaryKeyID(), view.getID());
			values.setValue(entity.getLockseqID(), Integer.valueOf(1));
			values.setValue(entity.getItemTypeAttributeID(), entity.getID());
			values.setValue(AppOIDPool.getOID(281478530138218L), view.toString());
			values.setValue(AppOIDPool.getOID(281478530138208L), view.getEntityInfo().getID());
			values.setValue(AppOIDPool.getOID(281478530138206L), Integer.valueOf(view.getType()));
			result.addElement(values);
		}
		return result;
	}

	/**
	 * @return the column of the attribute: a reference as the shown
	 *         attribute of the item it refers to
	 */
	private static AppOID[] shown(AppOID attributeID)
	{
		AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(attributeID);
		AppEntityInfo to = (attribute == null || attribute.getSystemType() != 372965377L) ? null : attribute.getEntityToInfo();
		if (to == null || to.getDefaultShowAttributeID() == null)
			return new AppOID[] { attributeID };
		return new AppOID[] { attributeID, to.getDefaultShowAttributeID() };
	}

	/**
	 * Sets what a view of its type needs besides its columns, from the
	 * settings field of its line: a tree's expand and top; an explorer's
	 * base view, navigation attribute, navigation view and tree; a chart's x and y
	 * attributes and the function of y (count if none); a Gantt view's
	 * start and end dates (chains: the item set, then its date).
	 */
	private static void setViewSettings(AppAbstractViewInfo view, String flags)
	{
		if (view instanceof AppTreeViewInfo)
		{
			((AppTreeViewInfo) view).setExpandTree(has(flags, "expand")); //$NON-NLS-1$
			((AppTreeViewInfo) view).setIncludeTopNode(has(flags, "top")); //$NON-NLS-1$
		}
		else if (view instanceof AppExplorerViewInfo)
		{
			AppExplorerViewInfo explorer = (AppExplorerViewInfo) view;
			explorer.setBaseViewInfo(oid(flag(flags, "base"))); //$NON-NLS-1$
			explorer.setNavigationAttribute(new AppOID[] { oid(flag(flags, "navigation")) }); //$NON-NLS-1$
			if (flag(flags, "navigationview") != null) //$NON-NLS-1$
				explorer.setNavigationView(oid(flag(flags, "navigationview"))); //$NON-NLS-1$
			explorer.setTree(has(flags, "tree")); //$NON-NLS-1$
		}
		else if (view instanceof AppChartViewInfo)
		{
			String function = flag(flags, "function"); //$NON-NLS-1$
			((AppChartViewInfo) view).setXaxisAttribute(new AppOID[] { oid(flag(flags, "x")) }); //$NON-NLS-1$
			((AppChartViewInfo) view).setYAttribute(new AppOID[] { oid(flag(flags, "y")) }, function == null ? 1 : Integer.parseInt(function)); //$NON-NLS-1$
		}
		else if (view instanceof AppGanttViewInfo)
		{
			((AppGanttViewInfo) view).setStartDate(new AppFieldInfo(path(flag(flags, "start")))); //$NON-NLS-1$
			((AppGanttViewInfo) view).setEndDate(new AppFieldInfo(path(flag(flags, "end")))); //$NON-NLS-1$
		}
	}

	/**
	 * @return the attribute chain of ids separated by dots
	 */
	private static AppOID[] path(String ids)
	{
		return oids(ids.replace('.', ' '));
	}

	/**
	 * @return the forms of the form lines and the saved ones: AppOID to
	 *         AppFormInfo (the fields after the main page's attributes are
	 *         further pages: "name: attribute attribute ...")
	 */
	public static AppHashTable loadForms()
	{
		AppHashTable table = new AppHashTable();
		Vector forms = getLines("form"); //$NON-NLS-1$
		for (int i = 0; i < forms.size(); i++)
		{
			String[] f = (String[]) forms.elementAt(i);
			StringBuffer ids = new StringBuffer(f[4]);
			for (int p = 5; p < f.length; p++)
				ids.append(' ').append(f[p].substring(f[p].indexOf(':') + 1));
			AppFormInfo form = new AppFormInfo(oid(f[1]), f[3], oid(f[2]), oids(ids.toString()));
			int first = oids(f[4]).length;
			for (int p = 5; p < f.length; p++)
			{
				int colon = f[p].indexOf(':');
				form.addPage(f[p].substring(0, colon).trim(), first);
				first += oids(f[p].substring(colon + 1)).length;
			}
			table.put(oid(f[1]), form);
		}
		return saved(208L, 100702L, AppFormInfo.class, table);
	}

	/**
	 * @return the UI rules of the uirule lines and the saved ones: AppOID to
	 *         AppUIRuleInfo
	 */
	public static AppHashTable loadUIRules()
	{
		return saved(281481206431748L, AppUIRules.DATA_ATTRIBUTE, AppUIRuleInfo.class, rules("uirule")); //$NON-NLS-1$
	}

	/**
	 * @return the database rules of the dbrule lines and the saved ones:
	 *         AppOID to AppDBRuleInfo
	 */
	public static AppHashTable loadDBRules()
	{
		return saved(281481595191297L, AppDBRules.DATA_ATTRIBUTE, AppDBRuleInfo.class, rules("dbrule")); //$NON-NLS-1$
	}

	/**
	 * @return the rules of the lines of the kind, without conditions and actions
	 */
	private static AppHashTable rules(String kind)
	{
		AppHashTable table = new AppHashTable();
		Vector rules = getLines(kind);
		for (int i = 0; i < rules.size(); i++)
		{
			String[] f = (String[]) rules.elementAt(i);
			AppAbstractRuleInfo rule = kind.equals("uirule") ? (AppAbstractRuleInfo) new AppUIRuleInfo() : new AppDBRuleInfo(); //$NON-NLS-1$
			rule.setID(oid(f[1]));
			rule.setEntityID(oid(f[2]));
			rule.setName(f[3]);
			rule.setCategory(f[4].equals("0") ? null : oid(f[4])); //$NON-NLS-1$
			rule.setSortOrder(Integer.parseInt(f[5]));
			for (StringTokenizer events = new StringTokenizer(f[6]); events.hasMoreTokens();)
				rule.addEventType(Integer.parseInt(events.nextToken()));
			table.put(rule.getID(), rule);
		}
		return table;
	}

	/**
	 * @return the rule categories of the rulecategory lines and the saved
	 *         ones: AppOID to AppRuleCategoryInfo
	 */
	public static AppHashTable loadRuleCategories()
	{
		AppHashTable table = new AppHashTable();
		Vector categories = getLines("rulecategory"); //$NON-NLS-1$
		for (int i = 0; i < categories.size(); i++)
		{
			String[] f = (String[]) categories.elementAt(i);
			table.put(oid(f[1]), new AppRuleCategoryInfo(oid(f[1]), oid(f[2])));
		}
		return saved(281481595191297L, AppDBRules.DATA_ATTRIBUTE, AppRuleCategoryInfo.class, table);
	}

	/**
	 * @return the attributes copied with the items of an entity (the records
	 *         of 281480777629712: entity 100711, attribute 100712): entity
	 *         AppOID to AppOID[]
	 */
	public static AppHashTable loadCopyFieldSettings()
	{
		Hashtable attributes = new Hashtable(); // entity AppOID -> Vector of AppOID
		Vector settings = AppServerEntity.getItems(AppOIDPool.getOID(281480777629712L));
		for (Enumeration e = settings.elements(); e.hasMoreElements();)
		{
			AppAttributeValues setting = (AppAttributeValues) e.nextElement();
			Object entity = setting.getValue(AppOIDPool.getOID(100711L));
			if (!attributes.containsKey(entity))
				attributes.put(entity, new Vector());
			((Vector) attributes.get(entity)).addElement(setting.getValue(AppOIDPool.getOID(100712L)));
		}
		AppHashTable table = new AppHashTable();
		for (Enumeration e = attributes.keys(); e.hasMoreElements();)
		{
			Object entity = e.nextElement();
			Vector copied = (Vector) attributes.get(entity);
			table.put(entity, copied.toArray(new AppOID[copied.size()]));
		}
		return table;
	}

	/** The audit policies saved in this run (AuditPolicies.updateAuditPolicies), or null. */
	private static AppHashTable auditPolicies;

	/**
	 * Keeps the audit policies for the run: entity id (AppOID) to the hashes
	 * (int[]) of its audited attributes. The clients read them with the
	 * general settings (155814).
	 */
	public static void saveAuditPolicies(AppHashTable table)
	{
		auditPolicies = table;
		changed(AppOIDPool.getOID(155814L));
	}

	/**
	 * @return the audited attributes of the audit lines: entity id (AppOID) to
	 *         the hashes (int[]) of the attributes (WFHistoryLineSet.audit: the
	 *         hash of an attribute of the item itself)
	 */
	public static AppHashTable loadAuditPolicies()
	{
		if (auditPolicies != null)
			return auditPolicies;
		Hashtable hashes = new Hashtable(); // AppOID -> Vector of Integer
		Vector audits = getLines("audit"); //$NON-NLS-1$
		for (int i = 0; i < audits.size(); i++)
		{
			String[] f = (String[]) audits.elementAt(i);
			Vector entity = (Vector) hashes.get(oid(f[1]));
			if (entity == null)
			{
				entity = new Vector();
				hashes.put(oid(f[1]), entity);
			}
			entity.addElement(Integer.valueOf(AppUtilities.hash(0, oid(f[2]).hashCode())));
		}
		AppHashTable table = new AppHashTable();
		for (Enumeration e = hashes.keys(); e.hasMoreElements();)
		{
			Object entity = e.nextElement();
			Vector entityHashes = (Vector) hashes.get(entity);
			int[] array = new int[entityHashes.size()];
			for (int i = 0; i < array.length; i++)
				array[i] = ((Integer) entityHashes.elementAt(i)).intValue();
			table.put(entity, array);
		}
		return table;
	}
}
