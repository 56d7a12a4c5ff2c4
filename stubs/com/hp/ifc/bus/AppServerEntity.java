/*
 * Stands in for the entity service of the Service Desk application server, which is not part
 * of this source: it keeps the items in memory (first the records of the repository data
 * file) and answers the find, count and save queries of the clients.
 */
package com.hp.ifc.bus;

import com.hp.ifc.bus.ps.IAppServerEntity;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The items of all entities, in the order they were stored. An item is the
 * values of its attributes by attribute id, with its id and lock sequence; a
 * reference holds the id of the item it refers to, an aggregated part its
 * own values. A save replaces the changed items by new ones, so a
 * transaction that fails leaves all items as they were.
 */
public class AppServerEntity implements IAppServerEntity
{
	private static Vector items; // Item, in the order stored
	private static Hashtable byId; // AppOID -> Item

	/** One stored item: its entity and its values, among them its kind (the entity, AppEntityInfo.getItemTypeAttributeID). */
	private static final class Item
	{
		final AppOID entityID;
		final AppAttributeValues values;

		Item(AppOID entityID, AppAttributeValues values)
		{
			this.entityID = entityID;
			this.values = values;
			AppOID kind = entityInfo(entityID).getItemTypeAttributeID();
			if (kind != null)
				values.setValue(kind, entityID);
		}
	}

	public AppServerEntity()
	{
	}

	/**
	 * Takes the records of the data file when the items are first used.
	 */
	private static synchronized void load()
	{
		if (items != null)
			return;
		Vector list = new Vector();
		Hashtable index = new Hashtable();
		Vector records = AppSrvRepository.getLines("record"); //$NON-NLS-1$
		for (int i = 0; i < records.size(); i++)
		{
			String[] f = (String[]) records.elementAt(i);
			AppEntityInfo entity = entityInfo(AppSrvRepository.oid(f[1]));
			AppOID id = AppSrvRepository.oid(f[2]);
			AppAttributeValues values = new AppAttributeValues();
			values.setValue(entity.getPrimaryKeyID(), id);
			values.setValue(entity.getLockseqID(), Integer.valueOf(1));
			for (int j = 3; j < f.length; j++)
			{
				int is = f[j].indexOf('=');
				// attribute.attribute: a value of the aggregated part the first attribute holds
				String[] path = f[j].substring(0, is).trim().split("\\."); //$NON-NLS-1$
				AppAttributeValues part = values;
				for (int k = 0; k < path.length - 1; k++)
				{
					if (!(part.getValue(AppSrvRepository.oid(path[k])) instanceof AppAttributeValues))
						part.setValue(AppSrvRepository.oid(path[k]), new AppAttributeValues());
					part = (AppAttributeValues) part.getValue(AppSrvRepository.oid(path[k]));
				}
				AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(AppSrvRepository.oid(path[path.length - 1]));
				part.setValue(attribute.getID(), parse(attribute, f[j].substring(is + 1).trim()));
			}
			Item item = new Item(entity.getID(), values);
			list.addElement(item);
			index.put(id, item);
		}
		// the forms (208), views (476381185) and attributes (104) of the data file are items of their
		// kind, so that items can refer to them (a role's form and view access, an import mapping's
		// internal attributes)
		String[][] kinds = { { "form", "208" }, { "view", "476381185" }, { "attribute", "104" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (int k = 0; k < kinds.length; k++)
		{
			AppEntityInfo entity = entityInfo(AppSrvRepository.oid(kinds[k][1]));
			Vector lines = AppSrvRepository.getLines(kinds[k][0]);
			for (int i = 0; i < lines.size(); i++)
			{
				String[] f = (String[]) lines.elementAt(i);
				AppOID id = AppSrvRepository.oid(f[1]);
				if (index.containsKey(id))
					continue;
				AppAttributeValues values = new AppAttributeValues();
				values.setValue(entity.getPrimaryKeyID(), id);
				values.setValue(entity.getLockseqID(), Integer.valueOf(1));
				if (k == 0)
				{
					// a form: the entity it shows and its name (FormDesigner)
					values.setValue(AppSrvRepository.oid("2083"), AppSrvRepository.oid(f[2])); //$NON-NLS-1$
					values.setValue(AppSrvRepository.oid("101901"), f[3]); //$NON-NLS-1$
				}
				else if (k == 2)
				{
					// an attribute: its caption as its name and its entity
					values.setValue(AppSrvRepository.oid("100104"), f[7]); //$NON-NLS-1$
					values.setValue(AppSrvRepository.oid("1043"), AppSrvRepository.oid(f[2])); //$NON-NLS-1$
				}
				Item item = new Item(entity.getID(), values);
				list.addElement(item);
				index.put(id, item);
			}
		}
		byId = index;
		items = list;
	}

	/**
	 * @return the value of the text in the form the items keep for the attribute
	 */
	private static Object parse(AppAttributeInfo attribute, String text)
	{
		if (text.length() == 0)
			return null;
		long systemType = attribute.getSystemType();
		if (systemType == 372965377L || systemType == 372965381L)
			return AppOIDPool.getOID(Long.parseLong(text));
		if (systemType == 372965382L)
			return Long.valueOf(text);
		switch (attribute.getPrimitiveType())
		{
			case 0:
				return text.indexOf('.') >= 0 ? (Object) Double.valueOf(text) : (Object) Integer.valueOf(text);
			case 1:
				return Double.valueOf(new AppCalendar(text).toDouble());
			case 3:
				return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true")); //$NON-NLS-1$ //$NON-NLS-2$
			default:
				return text;
		}
	}

	private static AppEntityInfo entityInfo(AppOID entityID)
	{
		AppEntityInfo entity = AppObjectModel.getEntityInfo(entityID);
		if (entity == null)
			throw new AppException("Unknown entity " + entityID); //$NON-NLS-1$
		return entity;
	}

	/**
	 * @return the values of the items of the entity and the entities inheriting from it
	 */
	static synchronized Vector getItems(AppOID entityID)
	{
		load();
		AppEntityInfo[] kinds = entityInfo(entityID).getChildrenRecursive(true);
		Vector result = new Vector();
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			Item item = (Item) e.nextElement();
			if (isOneOf(item.entityID, kinds))
				result.addElement(item.values);
		}
		// the data views (281478530138201) are the views of the views registry (476381185)
		if (isOneOf(AppOIDPool.getOID(281478530138201L), kinds))
			result.addAll(AppSrvRepository.getDataViews());
		return result;
	}

	/**
	 * @return the values of the items stored of the entity itself, none
	 *         before the items are first used. For the object model, which
	 *         reading the items needs: it takes no lock, as a save replaces
	 *         the stored items whole.
	 */
	static Vector getStoredItems(AppOID entityID)
	{
		Vector stored = items;
		Vector result = new Vector();
		for (Enumeration e = stored == null ? new Vector().elements() : stored.elements(); e.hasMoreElements();)
		{
			Item item = (Item) e.nextElement();
			if (item.entityID.equals(entityID))
				result.addElement(item.values);
		}
		return result;
	}

	/**
	 * @return the values of the item, or null
	 */
	static synchronized AppAttributeValues getItem(AppOID id)
	{
		load();
		Item item = (Item) byId.get(id);
		return item == null ? null : item.values;
	}

	private static boolean isOneOf(AppOID entityID, AppEntityInfo[] kinds)
	{
		for (int i = 0; i < kinds.length; i++)
		{
			if (kinds[i].getID().equals(entityID))
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- find

	public AppRecordset find(int sessionId, AppQuery query)
	{
		AppWorkflowManager.getSession(sessionId);
		Vector paths = new Vector();
		leaves(query.getAttributeSelection(), new AppOID[0], paths);
		AppRecordset recordset = new AppRecordset();
		AppField[] fields = new AppField[paths.size()];
		for (int i = 0; i < fields.length; i++)
		{
			AppOID[] path = (AppOID[]) paths.elementAt(i);
			AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(path[path.length - 1]);
			// a computed attribute is asked for by its primitive type, 0 - 4 (AppEntityHome.filterSelection): an empty field of that type
			long id = path[path.length - 1].longValue();
			fields[i] = AppFieldFactory.getInstance().createField(AppAttributeSelection.transferType(attribute != null ? attribute.getPrimitiveType() : id <= 4 ? (int) id : -1),
					attribute == null ? path[path.length - 1].toString() : attribute.getName(), attribute == null ? 0 : attribute.getMaxLength());
		}
		recordset.setFields(fields);
		recordset.open();
		synchronized (AppServerEntity.class)
		{
			Vector found = select(query, true);
			if (query.getGroupBy() != null)
			{
				group(recordset, paths, query.getGroupBy(), query.getFunction(), found);
				return recordset;
			}
			for (Enumeration e = found.elements(); e.hasMoreElements();)
			{
				AppAttributeValues values = (AppAttributeValues) e.nextElement();
				recordset.addNew();
				for (int i = 0; i < fields.length; i++)
					fields[i].setValue(valueOf(values, (AppOID[]) paths.elementAt(i)));
			}
		}
		return recordset;
	}

	public int count(int sessionId, AppQuery query)
	{
		AppWorkflowManager.getSession(sessionId);
		synchronized (AppServerEntity.class)
		{
			return select(query, false).size();
		}
	}

	/**
	 * @return the values of the items of the query's entity (and the entities
	 *         inheriting from it) that meet the where, in the order of the
	 *         entity's ordering attribute, at most the query restriction of
	 *         the entity when restricted
	 */
	private static Vector select(AppQuery query, boolean restricted)
	{
		load();
		AppEntityInfo entity = entityInfo(query.getEntityID());
		AppWhere where = query.getWhere();
		Vector found = new Vector();
		for (Enumeration e = getItems(entity.getID()).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (where == null || where.getSize() == 0 || where.matches(expand(values, where)))
				found.addElement(values);
		}
		final AppOID ordering = entity.getOrderingAttributeID();
		if (ordering != null)
		{
			Collections.sort(found, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					return AppRecordset.compareValues(((AppAttributeValues) o1).getValue(ordering), ((AppAttributeValues) o2).getValue(ordering));
				}
			});
		}
		int limit = entity.getQueryRestriction();
		if (restricted && query.getUseQueryRestriction() && limit > 0 && found.size() > limit)
		{
			if (entity.getQueryRestrictionDirection() == 1L)
				found = new Vector(found.subList(found.size() - limit, found.size()));
			else
				found.setSize(limit);
		}
		return found;
	}

	/**
	 * @return a copy of the values in which the references that the criteria
	 *         follow (attribute chains, wheres on the referred item) hold the
	 *         values of the referred items
	 */
	private static AppAttributeValues expand(AppAttributeValues values, AppWhere where)
	{
		AppAttributeValues copy = (AppAttributeValues) values.clone();
		follow(copy, where);
		return copy;
	}

	private static void follow(AppAttributeValues values, AppWhere where)
	{
		for (int i = 0; i < where.getSize(); i++)
		{
			AppCriterium criterium = where.getValue(i);
			if (criterium.getSubWhere() != null)
			{
				follow(values, criterium.getSubWhere());
				continue;
			}
			AppOID[] path = criterium.getAttribute();
			if (path == null)
				continue;
			Object from = criterium.getFromValue();
			int depth = (from instanceof AppWhere) ? path.length : path.length - 1;
			AppAttributeValues current = values;
			for (int j = 0; j < depth && current != null; j++)
			{
				AppAttributeValues next = referred(path[j], current.getValue(path[j]));
				if (next != null)
				{
					next = (AppAttributeValues) next.clone();
					current.setValue(path[j], next);
				}
				current = next;
			}
			if (from instanceof AppWhere && current != null)
				follow(current, (AppWhere) from);
		}
	}

	/**
	 * @return the values of an aggregated part, or of the item a reference refers to (a data
	 *         view: the view of the views registry with its id, whose saved definition is
	 *         an item of the views, 476381185, with the same id), or null
	 */
	private static AppAttributeValues referred(AppOID attributeID, Object value)
	{
		if (value instanceof AppAttributeValues)
			return (AppAttributeValues) value;
		if (value instanceof AppOID || value instanceof Number)
		{
			AppOID id = value instanceof AppOID ? (AppOID) value : AppOIDPool.getOID(((Number) value).longValue());
			AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(attributeID);
			if (attribute != null && attribute.getEntityToInfo() != null && attribute.getEntityToInfo().getID().equals(281478530138201L))
			{
				for (Enumeration e = AppSrvRepository.getDataViews().elements(); e.hasMoreElements();)
				{
					AppAttributeValues view = (AppAttributeValues) e.nextElement();
					if (id.equals(view.getValue(AppOIDPool.getOID(21L))))
						return view;
				}
			}
			Item item = (Item) byId.get(id);
			return item == null ? null : item.values;
		}
		return null;
	}

	/**
	 * @return the value at the end of the attribute chain; a reference as a
	 *         number (Double), as the client reads references of a recordset
	 */
	private static Object valueOf(AppAttributeValues values, AppOID[] path)
	{
		AppAttributeValues current = values;
		for (int j = 0; j < path.length - 1; j++)
		{
			current = referred(path[j], current.getValue(path[j]));
			if (current == null)
				return null;
		}
		Object value = current.getValue(path[path.length - 1]);
		AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(path[path.length - 1]);
		if (value instanceof AppOID && attribute != null && attribute.getPrimitiveType() == 4)
			return Double.valueOf(((AppOID) value).longValue());
		return value;
	}

	/**
	 * Collects the attribute chains of the leaves of the selection in field
	 * order; item set attributes have no field.
	 */
	private static void leaves(AppAttributeSelection selection, AppOID[] prefix, Vector paths)
	{
		for (int i = 0; i < selection.getSize(); i++)
		{
			AppOID attribute = selection.getAttributeId(i);
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
			if (info != null && info.getSystemType() == 372965378L)
				continue;
			AppOID[] path = new AppOID[prefix.length + 1];
			System.arraycopy(prefix, 0, path, 0, prefix.length);
			path[prefix.length] = attribute;
			if (selection.containsSubSelection(i))
				leaves(selection.getSubSelection(i), path, paths);
			else
				paths.addElement(path);
		}
	}

	/**
	 * One record per group of items with the same group-by values: a field
	 * with a function (AppMap of attribute id to 1 count, 2 sum, 3 average,
	 * 4 minimum, 5 maximum) holds the function over the group, another field
	 * the value of the first item of the group.
	 */
	private static void group(AppRecordset recordset, Vector paths, AppAttributeSelection groupBy, AppMap functions, Vector found)
	{
		Vector keyPaths = new Vector();
		leaves(groupBy, new AppOID[0], keyPaths);
		Vector keys = new Vector();
		Hashtable groups = new Hashtable();
		for (Enumeration e = found.elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			Vector key = new Vector();
			for (int i = 0; i < keyPaths.size(); i++)
			{
				Object value = valueOf(values, (AppOID[]) keyPaths.elementAt(i));
				key.addElement(value == null ? "" : value); //$NON-NLS-1$
			}
			Vector group = (Vector) groups.get(key);
			if (group == null)
			{
				group = new Vector();
				groups.put(key, group);
				keys.addElement(key);
			}
			group.addElement(values);
		}
		AppField[] fields = recordset.getFields();
		for (Enumeration e = keys.elements(); e.hasMoreElements();)
		{
			Vector group = (Vector) groups.get(e.nextElement());
			recordset.addNew();
			for (int i = 0; i < fields.length; i++)
			{
				AppOID[] path = (AppOID[]) paths.elementAt(i);
				Object function = functions == null ? null : functions.getValue(path[path.length - 1]);
				if (function instanceof Number)
					fields[i].setValue(aggregate(((Number) function).intValue(), group, path));
				else
					fields[i].setValue(valueOf((AppAttributeValues) group.elementAt(0), path));
			}
		}
	}

	private static Object aggregate(int function, Vector group, AppOID[] path)
	{
		int count = 0;
		double sum = 0;
		Object extreme = null;
		for (Enumeration e = group.elements(); e.hasMoreElements();)
		{
			Object value = valueOf((AppAttributeValues) e.nextElement(), path);
			if (value == null)
				continue;
			count++;
			if (value instanceof Number)
				sum += ((Number) value).doubleValue();
			int order = extreme == null ? 0 : AppRecordset.compareValues(value, extreme);
			if (extreme == null || (function == 4 && order < 0) || (function == 5 && order > 0))
				extreme = value;
		}
		switch (function)
		{
			case 1:
				return Integer.valueOf(count);
			case 2:
				return Double.valueOf(sum);
			case 3:
				return count == 0 ? null : Double.valueOf(sum / count);
			case 4:
			case 5:
				return extreme;
			default:
				throw new AppException("Unknown function " + function); //$NON-NLS-1$
		}
	}

	// ---------------------------------------------------------------- save

	/**
	 * Runs the inserts, updates and deletes of a transaction. An update or
	 * delete of an item whose lock sequence is no longer the one given (it
	 * was saved or deleted since it was read) is refused with message 18; a
	 * delete of an item other items still refer to with message 14. Then
	 * nothing of the transaction is saved. After a save the database rules
	 * of the items inserted and updated run (AppServerRules).
	 */
	public void save(int sessionId, long entityId, Object par, AppQuery[] queries)
	{
		AppSession session = AppWorkflowManager.getSession(sessionId);
		Vector touched = new Vector();
		Vector saved = new Vector(); // Object[] { entity, id, event type } for the database rules
		synchronized (AppServerEntity.class)
		{
			load();
			Vector newItems = (Vector) items.clone();
			Hashtable newIndex = (Hashtable) byId.clone();
			Hashtable deleted = new Hashtable(); // AppOID -> entity
			for (int i = 0; i < queries.length; i++)
			{
				AppQuery query = queries[i];
				switch (query.getAction())
				{
					case AppQuery.INSERT:
						saved.addElement(new Object[] { query.getEntityID(), insert(newItems, newIndex, query), Integer.valueOf(0) });
						break;
					case AppQuery.UPDATE:
						update(newItems, newIndex, query);
						for (IAppIterator it = query.getIdSet().begin(); !it.atEnd(); it.advance())
							saved.addElement(new Object[] { query.getEntityID(), it.key(), Integer.valueOf(1) });
						break;
					case AppQuery.DELETE:
						delete(newItems, newIndex, query, deleted);
						break;
					default:
						throw new AppException("Not a save query: " + query.getAction()); //$NON-NLS-1$
				}
				if (!touched.contains(query.getEntityID()))
					touched.addElement(query.getEntityID());
			}
			for (Enumeration e = newItems.elements(); e.hasMoreElements();)
			{
				Item item = (Item) e.nextElement();
				AppOID used = firstReference(item.values, deleted);
				if (used != null)
				{
					// the text the console shows names the item that still refers to it
					AppEntityInfo user = entityInfo(item.entityID);
					Object shown = user.getDefaultShowAttributeID() == null ? null : item.values.getValue(user.getDefaultShowAttributeID());
					throw AppMsg.create(14L, (AppOID) deleted.get(used), AppMsg.translate(6190L, (AppOID) deleted.get(used), null,
							user.getText(), shown == null ? item.values.getValue(user.getPrimaryKeyID()) : shown));
				}
			}
			for (Enumeration e = newItems.elements(); e.hasMoreElements();)
			{
				Item item = (Item) e.nextElement();
				if (item.entityID.equals(104L) && !items.contains(item))
					checkCustomField(item, newItems, newIndex);
			}
			items = newItems;
			byId = newIndex;
		}
		for (Enumeration e = touched.elements(); e.hasMoreElements();)
			AppSrvRepository.changed((AppOID) e.nextElement());
		AppServerRules.run(session, saved);
	}

	/**
	 * Refuses a custom field (an attribute definition, 104, marked as one,
	 * 1080295425) saved without its entity (1043), field key or validation
	 * type (281478372131283), or with the key of another field of its entity:
	 * it becomes an attribute of the entity named by the key
	 * (AppSrvRepository.loadEntities).
	 */
	private static void checkCustomField(Item field, Vector newItems, Hashtable newIndex)
	{
		if (!Boolean.TRUE.equals(field.values.getValue(AppOIDPool.getOID(1080295425L))))
			return;
		Object entityID = field.values.getValue(AppOIDPool.getOID(1043L));
		AppEntityInfo entity = entityID instanceof AppOID ? AppObjectModel.getEntityInfo((AppOID) entityID) : null;
		if (entity == null)
			throw AppMsg.create(281479451246593L, AppObjectModel.getAttributeInfo(1043L).getText());
		String key = getFieldKey(field.values, newIndex);
		if (key == null || key.trim().length() == 0)
			throw AppMsg.create(281479451246593L, AppDictionary.getInstance().getLabelText(633318800294022L));
		if (field.values.getValue(AppOIDPool.getOID(281478372131283L)) == null)
			throw AppMsg.create(281479451246593L, AppObjectModel.getAttributeInfo(281478372131283L).getText());
		AppOID id = (AppOID) field.values.getValue(entity.getPrimaryKeyID());
		AppAttributeInfo named = entity.getAttributeInfo(key);
		boolean taken = named != null && !named.getID().equals(id);
		for (Enumeration e = newItems.elements(); !taken && e.hasMoreElements();)
		{
			Item other = (Item) e.nextElement();
			taken = other != field && other.entityID.equals(104L) && entityID.equals(other.values.getValue(AppOIDPool.getOID(1043L)))
					&& Boolean.TRUE.equals(other.values.getValue(AppOIDPool.getOID(1080295425L))) && key.equalsIgnoreCase(getFieldKey(other.values, newIndex));
		}
		if (taken)
			throw AppMsg.create(100800L, entity.getText(), key);
	}

	/**
	 * @return the label (236781571) of a custom field, or null
	 */
	private static AppAttributeValues label(AppAttributeValues field, Hashtable index)
	{
		Object label = field.getValue(AppOIDPool.getOID(236781571L));
		if (label instanceof AppAttributeValues)
			return (AppAttributeValues) label;
		Item item = (label instanceof AppOID && index != null) ? (Item) index.get(label) : null;
		return item == null ? null : item.values;
	}

	private static String getFieldKey(AppAttributeValues field, Hashtable index)
	{
		AppAttributeValues label = label(field, index);
		return label == null ? null : (String) label.getValue(AppOIDPool.getOID(281478465847387L));
	}

	/**
	 * @return the field key of a custom field stored: the description
	 *         (281478465847387) of its label, or null; without lock as
	 *         getStoredItems
	 */
	static String getFieldKey(AppAttributeValues field)
	{
		return getFieldKey(field, byId);
	}

	/**
	 * @return the text (281478465519712) of the label of a custom field
	 *         stored, or null; without lock as getStoredItems
	 */
	static String getFieldText(AppAttributeValues field)
	{
		AppAttributeValues label = label(field, byId);
		return label == null ? null : (String) label.getValue(AppOIDPool.getOID(281478465519712L));
	}

	private static AppOID insert(Vector newItems, Hashtable newIndex, AppQuery query)
	{
		AppEntityInfo entity = entityInfo(query.getEntityID());
		if (entity.isAbstract())
			throw new AppException("No items of the abstract entity " + entity.getName()); //$NON-NLS-1$
		AppAttributeValues values = new AppAttributeValues();
		if (query.getValues() != null)
			merge(values, query.getValues());
		AppOID id = (AppOID) values.getValue(entity.getPrimaryKeyID());
		if (id == null)
		{
			id = AppOIDFactory.create();
			values.setValue(entity.getPrimaryKeyID(), id);
		}
		if (newIndex.containsKey(id))
			throw new AppException("The item " + id + " exists already"); //$NON-NLS-1$ //$NON-NLS-2$
		values.setValue(entity.getLockseqID(), Integer.valueOf(1));
		Item item = new Item(entity.getID(), values);
		newItems.addElement(item);
		newIndex.put(id, item);
		return id;
	}

	private static void update(Vector newItems, Hashtable newIndex, AppQuery query)
	{
		for (IAppIterator i = query.getIdSet().begin(); !i.atEnd(); i.advance())
		{
			Item old = current(newIndex, query, (AppOID) i.key(), i.value());
			AppOID lockseq = entityInfo(old.entityID).getLockseqID();
			AppAttributeValues values = (AppAttributeValues) old.values.clone();
			// an account's new password does not expire (the days until it expires, AppServerSession)
			if (query.getValues() != null && query.getValues().getValue(AppServerSession.PASSWORD) != null)
				values.setValue(AppServerSession.PASSWORD_EXPIRES, null);
			if (query.getValues() != null)
				merge(values, query.getValues());
			values.setValue(lockseq, Integer.valueOf(((Integer) old.values.getValue(lockseq)).intValue() + 1));
			Item item = new Item(old.entityID, values);
			newItems.setElementAt(item, newItems.indexOf(old));
			newIndex.put(i.key(), item);
		}
	}

	private static void delete(Vector newItems, Hashtable newIndex, AppQuery query, Hashtable deleted)
	{
		AppIdSet ids = query.getIdSet();
		for (IAppIterator i = ids.begin(); !i.atEnd(); i.advance())
		{
			Item old = current(newIndex, query, (AppOID) i.key(), i.value());
			newItems.removeElement(old);
			newIndex.remove(i.key());
			deleted.put(i.key(), old.entityID);
		}
	}

	/**
	 * @return the item, if it was not saved since it was read with the lock sequence
	 */
	private static Item current(Hashtable newIndex, AppQuery query, AppOID id, Object lockSequence)
	{
		Item item = (Item) newIndex.get(id);
		Object stored = item == null ? null : item.values.getValue(entityInfo(item.entityID).getLockseqID());
		if (stored == null || !(lockSequence instanceof Number) || ((Number) stored).intValue() != ((Number) lockSequence).intValue())
			throw AppMsg.create(18L, query.getEntityID());
		return item;
	}

	/**
	 * Sets the saved values: a reference as the id it holds, the changed
	 * values of an aggregated part over its other values.
	 */
	private static void merge(AppAttributeValues values, AppAttributeValues changes)
	{
		for (IAppIterator i = changes.begin(); !i.atEnd(); i.advance())
		{
			Object value = i.value();
			AppAttributeInfo attribute = AppObjectModel.getAttributeInfo((AppOID) i.key());
			if (value instanceof Number && attribute != null
					&& (attribute.getSystemType() == 372965377L || attribute.getSystemType() == 372965381L))
				value = AppOIDPool.getOID(((Number) value).longValue());
			if (value instanceof AppAttributeValues)
			{
				AppAttributeValues part = new AppAttributeValues();
				if (values.getValue(i.key()) instanceof AppAttributeValues)
					part.merge((AppAttributeValues) values.getValue(i.key()));
				merge(part, (AppAttributeValues) value);
				value = part;
			}
			values.setValue(i.key(), value);
		}
	}

	/**
	 * @return the first deleted item the references of the values (or of
	 *         their aggregated parts) refer to, or null
	 */
	private static AppOID firstReference(AppAttributeValues values, Hashtable deleted)
	{
		for (IAppIterator i = values.begin(); !i.atEnd(); i.advance())
		{
			Object value = i.value();
			if (value instanceof AppAttributeValues)
				value = firstReference((AppAttributeValues) value, deleted);
			else if (!(value instanceof AppOID) || !isReference((AppOID) i.key()))
				value = null;
			if (value != null && deleted.containsKey(value))
				return (AppOID) value;
		}
		return null;
	}

	/**
	 * @return whether the attribute is a reference a delete is checked on (not unchecked)
	 */
	private static boolean isReference(AppOID attributeID)
	{
		AppAttributeInfo attribute = AppObjectModel.getAttributeInfo(attributeID);
		return attribute != null && attribute.getSystemType() == 372965377L && !AppSrvRepository.isUnchecked(attributeID);
	}

	/**
	 * @return the highest functional id the items of the entity hold, 0 for none
	 */
	static synchronized long getHighestFunctionalID(AppOID entityID)
	{
		AppOID attribute = entityInfo(entityID).getFunctionalIDAttributeID();
		long highest = 0;
		Vector found = getItems(entityID);
		for (Enumeration e = found.elements(); attribute != null && e.hasMoreElements();)
		{
			Object value = ((AppAttributeValues) e.nextElement()).getValue(attribute);
			if (value instanceof Number && ((Number) value).longValue() > highest)
				highest = ((Number) value).longValue();
		}
		return highest;
	}
}
