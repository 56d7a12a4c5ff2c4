package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the entity sets: a recordset with one row per entity of the set
 * (currentValue; originalValue holds the rows as loaded), and the entities
 * opened from it with their pending changes:
 * <ul>
 * <li>newRecords: entities created in the set (addNew);</li>
 * <li>updatedRecords: existing entities whose changes were transferred;</li>
 * <li>addedRecords: existing entities added to the set;</li>
 * <li>unrelatedRecords: entities taken out of the set without being deleted;</li>
 * <li>deletedRecords: entities deleted from the set (new ones are only dropped);</li>
 * <li>addedNewRecords: entities created while the set had no recordset yet.</li>
 * </ul>
 * The ids of the entities in the set are kept in primaryKeyList; the rows of
 * deleted entities are hidden by the filter. The changes are saved in the
 * transaction of the owning entity (saveChanges), or on their own with
 * saveChanges().<p>
 *
 * The set listens to its entities: a transfer of changes updates the row of
 * the entity and makes an existing entity an updated record. Listeners of the
 * set get the reasons 1 (entity added), 2 (entity removed), 4 (entity
 * changed), 64 (rows reloaded) and 128 (entity unrelated).
 */
public abstract class AppAbstractEntitySet implements IAppEntitySet, IAppEntityListener
{
	protected AppEntityHome home;
	protected AppOID entityId;
	protected AppEntityInfo entityInfo;
	protected AppAttributeSelection attributeSelection;

	protected AppRecordset currentValue;
	protected AppRecordset originalValue;
	protected AppField pkField;
	protected int primaryKeyFieldId;
	protected int lockSequenceFieldId;
	protected int column;

	/** The entity owning the set, null for the result of a query. */
	protected AppEntity parentEntity;
	/** Attribute of the parent entity holding the set. */
	protected AppOID parentAttribute;
	/** Attribute of the entities referring to the parent entity. */
	protected AppOID referenceAttribute;

	protected Vector primaryKeyList;
	protected Vector newRecords = new Vector();
	protected Vector updatedRecords = new Vector();
	protected Vector deletedRecords = new Vector();
	protected Vector addedRecords = new Vector();
	protected Vector unrelatedRecords = new Vector();
	protected Hashtable addedNewRecords = new Hashtable();

	protected AppFilter filter;

	/** Field index (Integer) to the AppAttributeInfo of the field. */
	protected Hashtable attributes = new Hashtable();
	/** Field index (Integer) of a computed attribute to the path (Vector of attribute ids) of the entity holding it. */
	protected Hashtable computedFields = new Hashtable();
	protected boolean containsComputed;
	/** Whether the entities can be opened from the rows (no attribute selected twice). */
	protected boolean isSelectionMappable;
	protected boolean queried;

	private Vector listeners = new Vector();
	private Hashtable calculators = new Hashtable();
	private Hashtable announced = new Hashtable();
	private Hashtable expectedRows = new Hashtable();
	private Vector columnPaths = new Vector();
	private EntitySetHistory history = new EntitySetHistory();

	protected AppAbstractEntitySet()
	{
	}

	// ----------------------------------------------------------------- rows

	/**
	 * Builds the rows of the set from a query result; a null recordset gives an
	 * empty set. Pending changes are dropped, entities created before the set
	 * had rows (addedNewRecords) are kept.
	 */
	void commonConstruct(AppRecordset recordset)
	{
		// entityInfo must be set before fillColumnInfo, which finds the primary key column through
		// it.
		entityInfo = AppObjectModel.getEntityInfo(entityId);
		if (recordset == null)
			recordset = emptyRecordset(attributeSelection);
		// Column info has to exist before computeRows, which reads attributes and computedFields.
		fillColumnInfo(attributeSelection);
		// The loaded rows are kept unchanged and edits go to a copy, so cancelEdit can return to
		// the loaded rows.
		originalValue = recordset;
		currentValue = copyOf(recordset);
		computeRows();
		pkField = currentValue.getField(primaryKeyFieldId);
		filter = new AppFilter(pkField.getName());

		newRecords = new Vector();
		updatedRecords = new Vector();
		deletedRecords = new Vector();
		addedRecords = new Vector();
		unrelatedRecords = new Vector();
		announced = new Hashtable();
		history = new EntitySetHistory();

		primaryKeyList = new Vector(currentValue.getRecordCount() + 10);
		if (currentValue.getRecordCount() > 0)
		{
			currentValue.moveFirst();
			while (!currentValue.getEOF())
			{
				primaryKeyList.addElement(new AppOID(pkField.getLong()));
				currentValue.moveNext();
			}
			// the rows are read from the first one, as the query returned them
			currentValue.moveFirst();
		}
		// An entity created before the set had rows becomes a row here unless the query already
		// returned it; the set listens to it either way.
		for (Enumeration e = addedNewRecords.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			if (!primaryKeyList.contains(entity.getID()))
			{
				currentValue.addNew();
				writeRow(entity);
				primaryKeyList.addElement(entity.getID());
			}
			entity.addEntityListener(this);
		}
		// checkSelection returns null when the selection has no problem; only then can entities be
		// built from the rows.
		isSelectionMappable = AppEntityCheck.checkSelection(attributeSelection) == null;
		queried = true;
	}

	/**
	 * Fills the computed attributes of the rows, which the query does not
	 * return, as the entity of a row computes them (as
	 * AppMultiEntitySet.getComputedRS does).
	 */
	private void computeRows()
	{
		// There is nothing to compute without computed attributes, without a home for the ghost
		// entity, or without rows.
		if (!containsComputed || home == null || currentValue.getRecordCount() == 0)
			return;
		AppEntity ghost = home.getGhostEntity();
		ghost.setParent(this);
		for (currentValue.moveFirst(); !currentValue.getEOF(); currentValue.moveNext())
		{
			ghost.setGhostObjects(attributeSelection, AppQueryResultUtil.toAttributeValues(currentValue, attributeSelection));
			for (Enumeration e = attributes.keys(); e.hasMoreElements();)
			{
				Integer field = (Integer) e.nextElement();
				AppAttributeInfo info = (AppAttributeInfo) attributes.get(field);
				// Only computed attributes of the set's own entity are filled. Those reached
				// through a relation (in computedFields) keep the value the query returned.
				if (info.isComputed() && !computedFields.containsKey(field))
					currentValue.getField(field.intValue()).setValue(ghost.getValue(info.getID()));
			}
		}
	}

	/**
	 * Records per field of the recordset the attribute it holds and, for
	 * computed attributes, the path to the entity that computes it.
	 */
	protected void fillColumnInfo(AppAttributeSelection selection)
	{
		attributes = new Hashtable();
		computedFields = new Hashtable();
		columnPaths = new Vector();
		containsComputed = false;
		fillColumnInfo(selection, new Vector());
	}

	/**
	 * Field numbers follow the recordset columns: depth first, no column for a relation that has a
	 * sub-selection, and no column for attributes without a field. Example: A, B{C, D} gives 0
	 * [A], 1 [B, C], 2 [B, D].
	 */
	private void fillColumnInfo(AppAttributeSelection selection, Vector path)
	{
		int size = selection.getSize();
		for (int i = 0; i < size; i++)
		{
			AppOID attrID = selection.getAttributeId(i);
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attrID);
			if (!AppQueryResultUtil.hasField(info))
				continue;
			Vector attrPath = (Vector) path.clone();
			attrPath.addElement(attrID);
			if (selection.containsSubSelection(i))
			{
				fillColumnInfo(selection.getSubSelection(i), attrPath);
				continue;
			}
			Integer field = Integer.valueOf(columnPaths.size());
			columnPaths.addElement(attrPath);
			attributes.put(field, info);
			// Only a top-level attribute can be the primary key column; if there is none,
			// primaryKeyFieldId keeps its old value.
			if (path.size() == 0 && entityInfo != null && attrID.equals(entityInfo.getPrimaryKeyID()))
				primaryKeyFieldId = field.intValue();
			if (info.isComputed())
			{
				containsComputed = true;
				// computedFields holds the path to the entity that has the attribute, without the
				// attribute itself: for [B, C] it holds [B].
				if (path.size() > 0)
					computedFields.put(field, path);
			}
		}
	}

	/**
	 * Shows the rows of all entities except the deleted ones.
	 */
	protected void setFilter(AppFilter newFilter)
	{
		// A null filter is replaced by one hiding every deleted entity. This needs pkField, so the
		// rows must exist.
		if (newFilter == null)
		{
			newFilter = new AppFilter(pkField.getName());
			for (Enumeration e = deletedRecords.elements(); e.hasMoreElements();)
				newFilter.addFilter(((IAppEntity) e.nextElement()).getID());
		}
		filter = newFilter;
		currentValue.setFilter(filter.getFilter());
	}

	public AppRecordset getRecordset()
	{
		return currentValue;
	}

	boolean hasEmptyRecordset()
	{
		// False while the set has no rows.
		return currentValue != null && currentValue.getRecordCount() == 0;
	}

	/**
	 * Empties the set: its rows and pending changes are dropped.
	 */
	void clear()
	{
		// Cleared first, so commonConstruct does not add these entities back as rows.
		addedNewRecords = new Hashtable();
		if (currentValue != null)
		{
			commonConstruct(emptyRecordset(attributeSelection));
			// Listeners are told only when the set had rows.
			notifyListeners(64);
		}
	}

	/**
	 * Makes the set a set of another entity (a subtype of the attribute's entity).
	 */
	void resetTheIDTo(AppOID id)
	{
		// The rows and column info are not rebuilt.
		entityId = id;
		entityInfo = AppObjectModel.getEntityInfo(id);
		if (home != null)
			home = home.getSession().getEntityHome(id);
	}

	// -------------------------------------------------------------- queries

	public AppEntityHome getHome()
	{
		return home;
	}

	public AppEntityInfo getEntityInfo()
	{
		return entityInfo;
	}

	/**
	 * @return the id of the entity type of the set.
	 */
	public AppOID getEntity()
	{
		return entityId;
	}

	/**
	 * @return the entity type of a row: the type of the set.
	 */
	public AppOID getEntity(AppOID id)
	{
		// The id is not used; all entities of the set share its type.
		return entityId;
	}

	public AppAttributeSelection getAttributeSelection()
	{
		return attributeSelection;
	}

	public int getPrimaryKeyColumnNr()
	{
		return primaryKeyFieldId;
	}

	public AppProperties getProperties(AppOID id)
	{
		return open(id).getProperties();
	}

	public IAppEntitySet getDependencies(AppOID id)
	{
		return AppWfAssociationsCheck.getDependencies(home.getSession(), getEntity(id), id);
	}

	public IAppEntity getParent()
	{
		return parentEntity;
	}

	public AppOID getParentAttribute()
	{
		return parentAttribute;
	}

	public AppOID[] getIdList()
	{
		return toIds(primaryKeyList);
	}

	public int getEntityCount()
	{
		// 0 while the set has no rows yet.
		return primaryKeyList == null ? 0 : primaryKeyList.size();
	}

	public boolean containsOID(AppOID id)
	{
		return primaryKeyList != null && primaryKeyList.contains(id);
	}

	public AppOID[] getNewRecords()
	{
		Vector ids = idsOf(newRecords);
		// Entities created before the set had rows count as new too.
		for (Enumeration e = addedNewRecords.keys(); e.hasMoreElements();)
			ids.addElement(e.nextElement());
		return toIds(ids);
	}

	public AppOID[] getUpdatedRecords()
	{
		return toIds(idsOf(updatedRecords));
	}

	public AppOID[] getAddedRecords()
	{
		return toIds(idsOf(addedRecords));
	}

	public Enumeration getDeletedRecordsEntities()
	{
		return deletedRecords.elements();
	}

	public Enumeration getUnrelatedRecordEntities()
	{
		return unrelatedRecords.elements();
	}

	/**
	 * @return the value of an attribute of the entity with the given id: the
	 *         value of the opened entity if it has pending changes, otherwise
	 *         the value in its row.
	 */
	public Object getAttributeValue(AppOID id, AppOID attrID)
	{
		return getAttributeValue(id, attrID.longValue());
	}

	public Object getAttributeValue(AppOID id, long attrID)
	{
		AppOID attr = new AppOID(attrID);
		// A pending value is used only if the opened entity read the attribute. A related entity
		// is given by its id, as in the rows.
		AppEntity entity = pending(id);
		if (entity != null && entity.getSelection().contains(attr))
		{
			Object value = entity.getValue(attr);
			return value instanceof IAppEntity ? ((IAppEntity) value).getID() : value;
		}
		int field = fieldOf(attr);
		// moveTo moves the cursor of the rows onto the entity.
		if (field < 0 || !moveTo(id))
			return null;
		return AppQueryResultUtil.toValue((AppAttributeInfo) attributes.get(Integer.valueOf(field)),
				currentValue.getValue(field));
	}

	/**
	 * @return the highest value of the ordering attribute of the entities.
	 */
	int getMaxOrderingAttributeValue()
	{
		int max = 0;
		// Returns 0 when the entity type has no ordering attribute or no entity holds a number.
		// Values are cut to int.
		AppOID orderingAttr = entityInfo == null ? null : entityInfo.getOrderingAttributeID();
		if (orderingAttr == null)
			return max;
		for (Enumeration e = primaryKeyList.elements(); e.hasMoreElements();)
		{
			Object value = getAttributeValue((AppOID) e.nextElement(), orderingAttr.longValue());
			if (value instanceof Number && ((Number) value).intValue() > max)
				max = ((Number) value).intValue();
		}
		return max;
	}

	public boolean isChanged()
	{
		// A deleted new entity is only dropped, so it does not count as a change.
		for (Enumeration e = deletedRecords.elements(); e.hasMoreElements();)
		{
			if (!((AppEntity) e.nextElement()).isNew())
				return true;
		}
		return anyChanged(newRecords) || anyChanged(updatedRecords) || anyChanged(addedRecords)
				|| anyChanged(unrelatedRecords) || anyChanged(addedNewRecords.elements());
	}

	// ------------------------------------------------------------- entities

	/**
	 * Opens an entity of the set with the set's selection and every other
	 * attribute of the entity.
	 */
	public IAppEntity open(AppOID id)
	{
		return open(id, true);
	}

	public IAppEntity open(AppOID id, boolean doCheck)
	{
		return open(id, ((AppAttributeSelection) attributeSelection.clone()).merge(entityInfo.getAllAttributesSelection()), doCheck);
	}

	public IAppEntity open(AppOID id, AppAttributeSelection attributes)
	{
		return open(id, attributes, true);
	}

	/**
	 * @param doCheck false opens the entity without authorization checks
	 */
	public IAppEntity open(AppOID id, AppAttributeSelection attributes, boolean doCheck)
	{
		// doCheck is passed on as copyFile, which selects the authorization check.
		return open(id, attributes, true, false, doCheck);
	}

	/**
	 * Opens an entity of the set. An entity with pending changes is returned as
	 * it is; otherwise the entity is built from its row when the row holds the
	 * requested attributes, or loaded.
	 *
	 * @param checkattributes whether the entity runs its query hooks
	 * @param forUpdate       not used by this set
	 * @param copyFile        whether authorization is checked
	 */
	protected IAppEntity open(AppOID id, AppAttributeSelection attributes, boolean checkattributes, boolean forUpdate,
			boolean copyFile)
	{
		AppEntity entity = pending(id);
		// An opened entity without changes is not reused; it is opened again below.
		if (entity != null && (entity.isNew() || entity.isChanged()))
			return entity;
		if (!containsOID(id))
			throw new AppException("This id is not contained in this set : " + id); //$NON-NLS-1$
		// Building from the row needs a mappable selection that covers the requested attributes,
		// and a row for the id.
		if (isSelectionMappable && attributeSelection.hasSubSet(attributes) && moveTo(id))
		{
			AppAttributeValues values = AppQueryResultUtil.toAttributeValues(currentValue, attributeSelection);
			AppAttributeValues result = convertValues(attributes, attributeSelection, values);
			entity = (AppEntity) home.open(id, null, attributes, attributes, result, this, null, checkattributes,
					copyFile);
		}
		else
			entity = (AppEntity) home.open(id, null, attributes, null, null, this, null, checkattributes, copyFile);
		// Every opened entity is listened to, so its transfers and commits reach the rows.
		entity.addEntityListener(this);
		return entity;
	}

	/**
	 * @return the values of the target selection taken from values laid out
	 *         after the source selection.
	 */
	protected AppAttributeValues convertValues(AppAttributeSelection target, AppAttributeSelection source,
			AppAttributeValues values)
	{
		AppAttributeValues result = new AppAttributeValues();
		if (values == null)
			return result;
		int size = target.getSize();
		for (int i = 0; i < size; i++)
		{
			AppOID attrID = target.getAttributeId(i);
			Object value = values.getValue(attrID);
			if (target.containsSubSelection(i))
			{
				int index = source.indexOf(attrID);
				AppAttributeSelection sourceSub = index < 0 ? null : source.getSubSelection(index);
				// Nested values are AppAttributeValues laid out after the source sub-selection.
				if (sourceSub != null && value instanceof AppAttributeValues)
					value = convertValues(target.getSubSelection(i), sourceSub, (AppAttributeValues) value);
			}
			else if (value instanceof AppAttributeValues) // a reference asked for without its attributes: its id
				value = ((AppAttributeValues) value).getValue(AppObjectModel.getAttributeInfo(attrID).getEntityToInfo().getPrimaryKeyID());
			result.setValue(attrID, value);
		}
		return result;
	}

	public IAppEntity addNew(AppAttributeSelection selection)
	{
		return addNew(null, null, selection, true);
	}

	public IAppEntity addNew(AppAttributeSelection selection, boolean doCheck)
	{
		return addNew(null, null, selection, doCheck);
	}

	public IAppEntity addNew(AppOID templateID, AppAttributeSelection selection)
	{
		return addNew(templateID, null, selection, true);
	}

	/**
	 * @return the id of the first entity of the set whose attribute has the
	 *         value, or null if there is none.
	 */
	public AppOID getRecordID(AppOID attrID, Object value)
	{
		AppOID[] ids = getIdList();
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			Object current = getAttributeValue(ids[i], attrID);
			if (current instanceof IAppEntity)
				current = ((IAppEntity) current).getID();
			if (AppUtilities.equals(current, value))
				return ids[i];
		}
		return null;
	}

	/**
	 * Creates a new entity in the set.
	 *
	 * @param entityID the id of the new entity, or null for a new one
	 * @param typeID   the template to apply, or null
	 * @param doCheck  whether the insert right is checked
	 */
	public IAppEntity addNew(AppOID entityID, AppOID typeID, AppAttributeSelection selection, boolean doCheck)
	{
		AppAttributeSelection applySelection = (AppAttributeSelection) attributeSelection.clone();
		if (selection != null)
			applySelection = ((AppAttributeSelection) selection.clone()).merge(applySelection);
		AppEntity entity = (AppEntity) home.openNew(entityID, typeID, applySelection, this, null, true, doCheck);
		newRecords.addElement(entity);
		entity.addEntityListener(this);
		// addNew makes the new row current and writeRow fills the current row. The entity is
		// created first so it has values and an id.
		currentValue.addNew();
		writeRow(entity);
		primaryKeyList.addElement(entity.getID());
		return entity;
	}

	/**
	 * Creates a new entity in the set; the entities of the set are of one
	 * entity type, the set's own.
	 */
	public IAppEntity addNew(AppOID entityID, AppAttributeSelection selection, AppOID entityType)
	{
		// entityType is not used; the new entity always has the set's type.
		return addNew(entityID, null, selection, true);
	}

	/**
	 * Creates a new entity in the set with the values of the given entity.
	 */
	public IAppEntity addNewEntity(IAppEntity source, boolean doCheck, AppAttributeSelection selection)
	{
		IAppEntity entity = addNew(selection, doCheck);
		entity.copyAttributeValues(source);
		return entity;
	}

	/**
	 * Adds an existing entity to the set: it shows as a row and is saved with the set.
	 */
	public void addEntity(IAppEntity entity)
	{
		addedRecords.addElement(entity);
		entity.addEntityListener(this);
		currentValue.addNew();
		writeRow((AppEntity) entity);
		primaryKeyList.addElement(entity.getID());
	}

	/**
	 * Adds the existing entity with the id, opened for edit with the selection.
	 */
	public void addEntity(AppOID entityID, AppAttributeSelection applySelection)
	{
		IAppEntity entity = home.open(entityID, (AppAttributeSelection) applySelection.clone());
		entity.beginEdit();
		addEntity(entity);
	}

	/**
	 * Takes an entity out of the set without deleting it; its pending changes
	 * are saved with the set.
	 */
	public void deleteEntity(AppOID entityID)
	{
		// Opening first makes the entity pending, so unrelatedRecords holds the same instance that
		// is later saved.
		AppEntity entity = (AppEntity) open(entityID, (AppAttributeSelection) attributeSelection.clone());
		newRecords.removeElement(entity);
		updatedRecords.removeElement(entity);
		addedRecords.removeElement(entity);
		if (!unrelatedRecords.contains(entity))
			unrelatedRecords.addElement(entity);
		removeRow(entityID);
		notifyListeners(this, 128, entityID);
	}

	/**
	 * Creates in this set a new entity with the values of an entity of the set.
	 */
	public IAppEntity copy(AppOID id, AppAttributeSelection attribs)
	{
		return addNewEntity(open(id, (AppAttributeSelection) attribs.clone()), true, attribs);
	}

	/**
	 * Adds to this set a copy of every entity of the other set.
	 */
	public void copyEntitySet(IAppEntitySet from)
	{
		AppOID[] ids = from.getIdList();
		for (int i = 0; i < ids.length; i++)
		{
			IAppEntity copy = addNewEntity(from.open(ids[i]), true, (AppAttributeSelection) attributeSelection.clone());
			// The transfer writes the copy into its row through entityEvent.
			copy.transferChanges();
		}
	}

	/**
	 * Copies the entities of this set into the set of a template entity,
	 * together with their own dependent sets.
	 *
	 * @param templateSet    the set of the template receiving the copies
	 * @param templateParent the template entity owning templateSet
	 */
	public void copyEntitySetRecursive(IAppEntitySet templateSet, IAppEntity templateParent)
	{
		AppOID[] ids = getIdList();
		for (int i = 0; i < ids.length; i++)
		{
			AppEntity child = (AppEntity) open(ids[i]);
			IAppEntity copy = templateSet.addNewEntity(child, true, (AppAttributeSelection) child.getSelection().clone());
			child.copyRecursive(copy);
			copy.transferChanges();
		}
	}

	public void delete(AppOID id)
	{
		delete(id, true);
	}

	/**
	 * Deletes an entity from the set; the entity is destroyed when the changes
	 * are saved. A new entity is only dropped.
	 *
	 * @param checkMode whether the delete right is checked
	 */
	public void delete(AppOID id, boolean checkMode)
	{
		// The entity is opened before the delete right is checked, and checkMode also controls the
		// authorization of the open.
		AppEntity entity = (AppEntity) open(id, (AppAttributeSelection) attributeSelection.clone(), checkMode);
		if (checkMode && !entity.getProperties().deleteAllowed())
			throw AppMsg.create(1011417089L, entityId);
		newRecords.removeElement(entity);
		updatedRecords.removeElement(entity);
		addedRecords.removeElement(entity);
		// Removed by id, since addedNewRecords is keyed by id.
		addedNewRecords.remove(id);
		// A new entity is listed here too; isChanged and saveChanges skip it.
		if (!deletedRecords.contains(entity))
			deletedRecords.addElement(entity);
		primaryKeyList.removeElement(id);
		if (currentValue != null)
		{
			// The row stays and is only hidden, so undelete and cancelEdit can show it again.
			filter.addFilter(id);
			currentValue.setFilter(filter.getFilter());
		}
		notifyListeners(this, 2, id);
	}

	/**
	 * Takes back the deletion of an entity.
	 */
	public void undelete(AppOID id)
	{
		// Only an entity deleted through this set can come back.
		AppEntity entity = find(deletedRecords, id);
		if (entity == null)
			return;
		deletedRecords.removeElement(entity);
		// An existing entity without changes returns to no list; its row is shown again and
		// nothing is saved for it.
		if (entity.isNew())
			newRecords.addElement(entity);
		else if (entity.isChanged())
			updatedRecords.addElement(entity);
		primaryKeyList.addElement(id);
		filter.removeFilter(id);
		currentValue.setFilter(filter.getFilter());
		notifyListeners(this, 1, id);
	}

	// -------------------------------------------------------- edit and save

	/**
	 * Transfers the changes of the entities and keeps the state of the set,
	 * to which cancelEdit at this level returns.
	 */
	void transferChanges(int currentSequence, boolean validate)
	{
		Vector entities = pendingEntities();
		for (Enumeration e = entities.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			// Entities transfer first so that their rows are written through entityEvent before
			// the rows are recorded for this level.
			if (!entity.isTransfered())
				entity.transferChanges(currentSequence, validate);
		}
		history.setRecordset(currentSequence, currentValue);
		for (Enumeration e = newRecords.elements(); e.hasMoreElements();)
			history.addNew(currentSequence, (AppEntity) e.nextElement());
		for (Enumeration e = addedNewRecords.elements(); e.hasMoreElements();)
			history.addNew(currentSequence, (AppEntity) e.nextElement());
		for (Enumeration e = addedRecords.elements(); e.hasMoreElements();)
			history.addAdded(currentSequence, (AppEntity) e.nextElement());
		for (Enumeration e = deletedRecords.elements(); e.hasMoreElements();)
			history.addDeleted(currentSequence, (AppEntity) e.nextElement());
		for (Enumeration e = unrelatedRecords.elements(); e.hasMoreElements();)
			history.addUnrelated(currentSequence, (AppEntity) e.nextElement());
	}

	/**
	 * Returns to the state of the last transfer at this level or a deeper one;
	 * without such a transfer, to the rows as loaded.
	 */
	protected void cancelEdit(int currentSequence)
	{
		// Entities are reverted first. The lists then keep only what a transfer at this level or
		// deeper recorded, and dropped entities are no longer listened to.
		for (Enumeration e = pendingEntities().elements(); e.hasMoreElements();)
			((AppEntity) e.nextElement()).cancelEdit(currentSequence);
		newRecords = kept(newRecords, currentSequence, 0);
		addedRecords = kept(addedRecords, currentSequence, 1);
		deletedRecords = kept(deletedRecords, currentSequence, 2);
		unrelatedRecords = kept(unrelatedRecords, currentSequence, 3);
		Hashtable addedNew = new Hashtable();
		for (Enumeration e = addedNewRecords.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			if (history.newContains(currentSequence, entity.getID()))
				addedNew.put(entity.getID(), entity);
		}
		addedNewRecords = addedNew;
		AppRecordset rows = history.getRecordset(currentSequence);
		// Without a transfer recorded at this level, the loaded rows come back. restoreRows also
		// trims updatedRecords.
		restoreRows(rows != null ? rows : originalValue);
		notifyListeners(64);
	}

	/**
	 * Drops all pending changes: the set shows its rows as loaded.
	 */
	public void cancelEdit()
	{
		for (Enumeration e = pendingEntities().elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			// The listener is removed before the entity cancels, so the cancel's events do not
			// reach rows that are about to be replaced.
			entity.removeEntityListener(this);
			// New entities are not cancelled; they are dropped together with the lists.
			if (!entity.isNew())
				entity.cancelEdit();
		}
		newRecords = new Vector();
		updatedRecords = new Vector();
		addedRecords = new Vector();
		deletedRecords = new Vector();
		unrelatedRecords = new Vector();
		addedNewRecords = new Hashtable();
		history = new EntitySetHistory();
		restoreRows(originalValue);
		notifyListeners(64);
	}

	/**
	 * Adds the changes of the set to the transaction: the deleted entities
	 * are destroyed, the changed ones saved.
	 *
	 * @param saved     receives the saved entities
	 * @param deleted   receives the destroyed entities
	 * @param notified  receives the sets that have to be told of the commit
	 */
	void saveChanges(AppTransactionEx trn, Vector saved, Vector deleted, Vector notified)
	{
		AppIdSet idSet = new AppIdSet();
		for (Enumeration e = deletedRecords.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			if (!entity.isNew())
			{
				// Deleted new entities never reach the server.
				entity.beforeAction(1);
				idSet.setValue(entity.getID(), entity.getLockID());
				deleted.addElement(entity);
			}
		}
		if (idSet.getSize() > 0)
			trn.destroy(entityId, idSet);
		Vector entities = pendingEntities();
		for (Enumeration e = entities.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			if (entity.isChanged())
				entity.saveEdit(trn, saved, deleted, notified);
		}
		// The set is always added, even without changes, so that afterCommit clears its lists.
		notified.addElement(this);
	}

	/**
	 * Saves the changes of the set in a transaction of its own.
	 */
	public void saveChanges()
	{
		Vector saved = new Vector();
		Vector deleted = new Vector();
		Vector notified = new Vector();
		AppTransactionEx tx = new AppTransactionEx(home);
		saveChanges(tx, saved, deleted, notified);
		// If the commit throws, no after-hook runs and the pending changes stay.
		tx.commit();
		for (Enumeration e = saved.elements(); e.hasMoreElements();)
			((AppEntity) e.nextElement()).afterCommit();
		for (Enumeration e = deleted.elements(); e.hasMoreElements();)
			((AppEntity) e.nextElement()).afterDestroy();
		for (Enumeration e = notified.elements(); e.hasMoreElements();)
			((AppAbstractEntitySet) e.nextElement()).afterCommit();
	}

	/**
	 * Called once the changes of the set are committed: the current rows
	 * become the loaded ones. A set whose rows were never loaded (only new
	 * entities were added to it, as history lines are) just forgets them.
	 */
	void afterCommit()
	{
		if (currentValue != null)
			currentValue.setFilter(null);
		// This must run before the lists are reset below.
		for (Enumeration e = deletedRecords.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			entity.removeEntityListener(this);
			if (currentValue != null && moveTo(entity.getID()))
				currentValue.delete();
		}
		for (Enumeration e = unrelatedRecords.elements(); e.hasMoreElements();)
			((AppEntity) e.nextElement()).removeEntityListener(this);
		newRecords = new Vector();
		updatedRecords = new Vector();
		addedRecords = new Vector();
		deletedRecords = new Vector();
		unrelatedRecords = new Vector();
		addedNewRecords = new Hashtable();
		announced = new Hashtable();
		history = new EntitySetHistory();
		if (currentValue == null)
			return;
		// The committed rows become the loaded ones; setFilter(null), with deletedRecords now
		// empty, shows all rows.
		originalValue = copyOf(currentValue);
		setFilter(null);
	}

	// --------------------------------------------------------------- events

	public synchronized void addEntitySetListener(IAppEntitySetListener listener)
	{
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public synchronized void removeEntitySetListener(IAppEntitySetListener listener)
	{
		listeners.removeElement(listener);
	}

	protected void notifyListeners(int reason)
	{
		notifyListeners(this, reason, null);
	}

	protected void notifyListeners(IAppEntitySet source, int reason, Object information)
	{
		// Iterates over a copy, so a listener can add or remove listeners while it is being told.
		Enumeration e = ((Vector) listeners.clone()).elements();
		while (e.hasMoreElements())
			((IAppEntitySetListener) e.nextElement()).entitySetEvent(source, reason, information);
	}

	private boolean isNew(AppEntity entity, AppOID id)
	{
		return newRecords.contains(entity) || addedNewRecords.containsKey(id);
	}

	/**
	 * Tells the listeners of a row written for the entity: a new entity as
	 * inserted the first time it is announced, otherwise as updated.
	 */
	private void notifyWritten(AppEntity entity, AppOID id)
	{
		// announced.put returns null only the first time, so a new entity is reported as 1 once
		// and as 4 afterwards. An existing entity is always 4.
		notifyListeners(this, isNew(entity, id) && announced.put(id, entity) == null ? 1 : 4, id);
	}

	/**
	 * Keeps the rows in step with the entities: a transfer of changes writes
	 * the row (an existing entity becomes an updated record), a commit writes
	 * the row too and shows the entities expected by newRow, a destroyed
	 * entity leaves the set. A new entity is announced once, by the first of
	 * the two.
	 */
	public void entityEvent(IAppEntity source, AppEntityEvent event)
	{
		// A set without rows ignores entity events.
		if (!(source instanceof AppEntity) || currentValue == null)
			return;
		AppEntity entity = (AppEntity) source;
		AppOID id = entity.getID();
		switch (event.reason)
		{
			case 1:
			{
				// Only entities registered through addCalculator for the changed attribute rewrite
				// their row.
				Vector calculating = event.attribute == null ? null : (Vector) calculators.get(event.attribute[0]);
				if (calculating != null && calculating.contains(entity) && moveTo(id))
					writeRow(entity);
				break;
			}
			case 2:
				// Progress 100 is the commit described above; other events with this reason are
				// transfers.
				if (event.progress == 100)
				{
					// An expected entity becomes a row once, and only if the set does not hold it
					// yet.
					if (expectedRows.remove(id) != null && !containsOID(id))
					{
						currentValue.addNew();
						writeRow(entity);
						primaryKeyList.addElement(id);
						notifyListeners(this, 1, id);
					}
					if (moveTo(id))
					{
						writeRow(entity);
						notifyWritten(entity, id);
					}
					break;
				}
				// A transfer of an entity that is not in the set, or has no visible row, is
				// ignored.
				if (!containsOID(id) || !moveTo(id))
					break;
				writeRow(entity);
				// Only an existing entity that is in no other list becomes an updated record.
				if (!isNew(entity, id) && !addedRecords.contains(entity) && !unrelatedRecords.contains(entity)
						&& !updatedRecords.contains(entity))
					updatedRecords.addElement(entity);
				notifyWritten(entity, id);
				break;
			case 12:
				if (containsOID(id))
				{
					removeRow(id);
					updatedRecords.removeElement(entity);
					notifyListeners(this, 2, id);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the entity in this set once its save is committed.
	 */
	void expectRow(AppEntity entity)
	{
		if (entity.getID() != null)
			expectedRows.put(entity.getID(), entity);
	}

	/**
	 * Registers an entity whose computed attribute is shown in the set.
	 */
	void addCalculator(AppEntity entity, AppOID attribute)
	{
		Vector entities = (Vector) calculators.get(attribute);
		if (entities == null)
		{
			entities = new Vector();
			calculators.put(attribute, entities);
		}
		if (!entities.contains(entity))
			entities.addElement(entity);
	}

	void removeCalculator(AppEntity entity, AppOID attribute)
	{
		Vector entities = (Vector) calculators.get(attribute);
		if (entities != null)
			entities.removeElement(entity);
	}

	// ------------------------------------------------------- multiple update

	/**
	 * @return the selection that identifies an entity in a list: primary key,
	 *         lock sequence, functional id and shown attribute.
	 */
	public static AppAttributeSelection getQuickView(AppEntityInfo info)
	{
		AppAttributeSelection selection = new AppAttributeSelection();
		// putValueIfNotExists keeps a single entry when, for example, the functional id is also
		// the shown attribute.
		selection.putValueIfNotExists(info.getPrimaryKeyID());
		if (info.getLockseqID() != null)
			selection.putValueIfNotExists(info.getLockseqID());
		if (info.getFunctionalIDAttributeID() != null)
			selection.putValueIfNotExists(info.getFunctionalIDAttributeID());
		if (info.getDefaultShowAttributeID() != null)
			selection.putValueIfNotExists(info.getDefaultShowAttributeID());
		return selection;
	}

	public IAppEntity getMultiUpdateEntity(AppAttributeSelection selection)
	{
		return home.openDefault(selection, (AppAttributeValues) null, (AppOID) null);
	}

	/**
	 * Gives the entities of the rows the values of the multiple update entity
	 * and saves them one by one.
	 *
	 * @return a set of the entities that could not be changed, or null
	 */
	public IAppEntitySet multiUpdate(AppOID[] ids, IAppEntity entity) throws Exception
	{
		AppRecordset errorRecords = createMUErrorRecordset();
		Hashtable updatedEntities = new Hashtable();
		for (int i = 0; i < ids.length; i++)
		{
			IAppEntity ent = open(ids[i], (AppAttributeSelection) entity.getSelection().clone());
			ent.beginEdit();
			// Attributes that cannot be set become error records; the remaining attributes are
			// still applied.
			updateValues(ent, entity, updatedEntities, errorRecords);
			if (ent.isChanged())
			{
				try
				{
					ent.saveEdit();
				}
				catch (AppException e)
				{
					// A failed save is recorded and the loop goes on with the next entity.
					addErrorRecord(errorRecords, ent, e.getMessage(home.getSession().getDictionary()), null);
				}
			}
			// The entity was saved on its own, so it is not saved again with the set.
			updatedRecords.removeElement(ent);
		}
		// Null means every entity was changed.
		if (errorRecords.getRecordCount() == 0)
			return null;
		return new AppFreeEntitySet(home, entityId, getQuickView(entityInfo), new AppWhere(), errorRecords);
	}

	/**
	 * @return an empty recordset for the entities a multiple update could not
	 *         change: the fields of the quick view and a message field.
	 */
	protected AppRecordset createMUErrorRecordset()
	{
		AppRecordset recordset = new AppRecordset();
		getQuickView(entityInfo).constructRecordset(recordset);
		AppField[] fields = recordset.getFields();
		AppField[] newFields = new AppField[fields.length + 1];
		System.arraycopy(fields, 0, newFields, 0, fields.length);
		// The message is the last field, after the quick view fields.
		newFields[fields.length] = AppFieldFactory.getInstance().createField(7, "Message", 500); //$NON-NLS-1$
		newFields[fields.length].setNullable(true);
		recordset.setFields(newFields);
		recordset.open();
		return recordset;
	}

	/**
	 * Adds a record for an entity that could not be changed.
	 *
	 * @param attribute the attribute that could not be set, or null
	 */
	protected void addErrorRecord(AppRecordset errorRecords, IAppEntity entity, String message, AppOID attribute)
	{
		if (attribute != null)
		{
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attribute);
			message = (info == null ? attribute.toString() : info.getText()) + ": " + message; //$NON-NLS-1$
		}
		AppAttributeSelection quickView = getQuickView(entityInfo);
		AppField[] fields = errorRecords.getFields();
		errorRecords.addNew();
		// Fields are filled by position, in quick view order, as createMUErrorRecordset built
		// them.
		for (int i = 0; i < quickView.getSize(); i++)
		{
			Object value = entity.getValue(quickView.getAttributeId(i));
			fields[i].setValue(value instanceof IAppEntity ? ((IAppEntity) value).getID() : value);
		}
		fields[fields.length - 1].setValue(message);
	}

	/**
	 * Gives an entity the values filled in on the multiple update entity: an
	 * empty value leaves the attribute alone, AppEntity.makeAttributeEmpty
	 * clears it. Attributes that cannot be set are recorded as error records.
	 */
	protected void updateValues(IAppEntity target, IAppEntity updater, Hashtable updatedEntities,
			AppRecordset errorRecords)
	{
		AppAttributeSelection selection = updater.getSelection();
		for (int i = 0; i < selection.getSize(); i++)
		{
			AppOID attrID = selection.getAttributeId(i);
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attrID);
			// Computed attributes, the primary key and the lock sequence are never copied.
			if (info == null || info.isComputed() || info.getSystemType() == 372965378L
					|| attrID.equals(target.getPrimaryKeyAttr()) || attrID.equals(target.getLockSequenceAttr()))
				continue;
			Object value = updater.getValue(attrID);
			// An empty value on the update entity leaves the attribute unchanged.
			if (value == null)
				continue;
			if (value.equals(AppEntity.makeAttributeEmpty))
				value = null;
			try
			{
				target.setValue(attrID, value);
			}
			catch (AppException ex)
			{
				addErrorRecord(errorRecords, target, ex.getMessage(target.getSession().getDictionary()), attrID);
			}
		}
		updatedEntities.put(target.getID(), target);
	}

	// -------------------------------------------------------------- helpers

	/**
	 * @return the opened entity with the id that has pending changes, or null.
	 */
	private AppEntity pending(AppOID id)
	{
		// The lists are searched in this order and the first match wins.
		AppEntity entity = find(updatedRecords, id);
		if (entity == null)
			entity = find(newRecords, id);
		if (entity == null)
			entity = find(addedRecords, id);
		if (entity == null)
			entity = find(unrelatedRecords, id);
		if (entity == null)
			entity = (AppEntity) addedNewRecords.get(id);
		return entity;
	}

	private Vector pendingEntities()
	{
		Vector entities = new Vector();
		addAll(entities, updatedRecords.elements());
		addAll(entities, newRecords.elements());
		addAll(entities, addedRecords.elements());
		addAll(entities, unrelatedRecords.elements());
		addAll(entities, addedNewRecords.elements());
		return entities;
	}

	private static void addAll(Vector to, Enumeration e)
	{
		while (e.hasMoreElements())
			to.addElement(e.nextElement());
	}

	private static AppEntity find(Vector entities, AppOID id)
	{
		for (Enumeration e = entities.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			// A null id matches no entity.
			if (id != null && id.equals(entity.getID()))
				return entity;
		}
		return null;
	}

	private static boolean anyChanged(Vector entities)
	{
		return anyChanged(entities.elements());
	}

	private static boolean anyChanged(Enumeration e)
	{
		while (e.hasMoreElements())
		{
			if (((AppEntity) e.nextElement()).isChanged())
				return true;
		}
		return false;
	}

	private static Vector idsOf(Vector entities)
	{
		Vector ids = new Vector(entities.size());
		for (Enumeration e = entities.elements(); e.hasMoreElements();)
			ids.addElement(((IAppEntity) e.nextElement()).getID());
		return ids;
	}

	private static AppOID[] toIds(Vector ids)
	{
		if (ids == null)
			return new AppOID[0];
		AppOID[] ret = new AppOID[ids.size()];
		ids.copyInto(ret);
		return ret;
	}

	/**
	 * @return the entities of the list still recorded by a transfer at or
	 *         after the level; kind: 0 new, 1 added, 2 deleted, 3 unrelated.
	 */
	private Vector kept(Vector entities, int currentSequence, int kind)
	{
		Vector ret = new Vector();
		for (Enumeration e = entities.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			AppOID id = entity.getID();
			boolean keep = kind == 0 ? history.newContains(currentSequence, id)
					: kind == 1 ? history.addedContains(currentSequence, id)
							: kind == 2 ? history.deletedContains(currentSequence, id)
									: history.unrelatedContains(currentSequence, id);
			if (keep)
				ret.addElement(entity);
			else
				entity.removeEntityListener(this);
		}
		return ret;
	}

	/**
	 * Shows the given rows; the id list follows them, without the deleted entities.
	 */
	private void restoreRows(AppRecordset rows)
	{
		currentValue = copyOf(rows);
		pkField = currentValue.getField(primaryKeyFieldId);
		primaryKeyList = new Vector();
		if (currentValue.getRecordCount() > 0)
		{
			currentValue.moveFirst();
			while (!currentValue.getEOF())
			{
				AppOID id = new AppOID(pkField.getLong());
				// Rows of deleted entities stay in the recordset but are left out of the id list.
				if (find(deletedRecords, id) == null)
					primaryKeyList.addElement(id);
				currentValue.moveNext();
			}
		}
		Vector updated = new Vector();
		for (Enumeration e = updatedRecords.elements(); e.hasMoreElements();)
		{
			AppEntity entity = (AppEntity) e.nextElement();
			// An updated entity is kept only while it has changes and is still in the set.
			if (entity.isChanged() && primaryKeyList.contains(entity.getID()))
				updated.addElement(entity);
			else
				entity.removeEntityListener(this);
		}
		updatedRecords = updated;
		setFilter(null);
	}

	/**
	 * Positions the rows on the record of the entity.
	 *
	 * @return false if the entity has no row
	 */
	private boolean moveTo(AppOID id)
	{
		// Only rows the filter shows are scanned, so the row of a deleted entity is not found. The
		// cursor stays on the row found, or at EOF.
		if (currentValue == null || id == null || currentValue.getRecordCount() == 0)
			return false;
		currentValue.moveFirst();
		while (!currentValue.getEOF())
		{
			if (pkField.getLong() == id.longValue())
				return true;
			currentValue.moveNext();
		}
		return false;
	}

	private void removeRow(AppOID id)
	{
		primaryKeyList.removeElement(id);
		// Lifts the filter so a hidden row can be found, then puts the filter back.
		currentValue.setFilter(null);
		if (moveTo(id))
			currentValue.delete();
		currentValue.setFilter(filter.getFilter());
	}

	/**
	 * Writes the values of the entity into the current row.
	 */
	private void writeRow(AppEntity entity)
	{
		for (int field = 0; field < columnPaths.size(); field++)
		{
			Vector path = (Vector) columnPaths.elementAt(field);
			AppOID[] attrPath = new AppOID[path.size()];
			path.copyInto(attrPath);
			// Columns whose first attribute the entity did not read keep their current value.
			if (!entity.getSelection().contains(attrPath[0]))
				continue;
			Object value;
			// This branch handles a related value the entity did not read; only two-step paths are
			// fetched. The id column of the reference itself is read from the entity.
			if (attrPath.length > 1 && entity.getSelection().indexOf(attrPath) < 0 && fieldOf(attrPath[0]) != field)
			{
				// a value of a related item the entity did not read: read from that item
				if (attrPath.length > 2)
					continue;
				value = relatedValue(entity, attrPath);
			}
			else
				value = entity.getValue(attrPath);
			if (value instanceof IAppEntity)
				value = ((IAppEntity) value).getID();
			currentValue.getField(field).setValue(value);
		}
	}

	/**
	 * @return the value of the attribute path[1] of the item the entity refers
	 *         to by path[0], null for none
	 */
	private Object relatedValue(AppEntity entity, AppOID[] path)
	{
		Object related = entity.getValue(path[0]);
		AppOID id = related instanceof IAppEntity ? ((IAppEntity) related).getID() : (related instanceof AppOID ? (AppOID) related : null);
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(path[0]);
		if (id == null || info == null || info.getEntityToInfo() == null)
			return null;
		// Opens the related item with just that attribute, one load per call.
		return home.getSession().getEntityHome(info.getEntityToInfo().getID()).open(id, new AppAttributeSelection(path[1])).getValue(path[1]);
	}

	/**
	 * @return the field of an attribute of the entities (for a relation with
	 *         a sub-selection, the field of the related primary key), or -1.
	 */
	int fieldOf(AppOID attr)
	{
		for (int field = 0; field < columnPaths.size(); field++)
		{
			Vector path = (Vector) columnPaths.elementAt(field);
			// Example: a reference R read with {primary key of its target, name} has columns [R,
			// pk] and [R, name]; fieldOf(R) returns the [R, pk] column.
			if (!path.elementAt(0).equals(attr))
				continue;
			if (path.size() == 1)
				return field;
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(attr);
			AppEntityInfo target = info == null ? null : info.getEntityToInfo();
			if (path.size() == 2 && target != null && path.elementAt(1).equals(target.getPrimaryKeyID()))
				return field;
		}
		return -1;
	}

	private static AppRecordset emptyRecordset(AppAttributeSelection selection)
	{
		AppRecordset recordset = new AppRecordset();
		AppAttributeSelection fields = new AppAttributeSelection();
		// Keeps the same attributes that fillColumnInfo gives columns to, so empty rows line up
		// with columnPaths.
		keepFields(selection, fields);
		fields.constructRecordset(recordset);
		return recordset;
	}

	private static void keepFields(AppAttributeSelection selection, AppAttributeSelection fields)
	{
		for (int i = 0; i < selection.getSize(); i++)
		{
			AppOID attrID = selection.getAttributeId(i);
			if (!AppQueryResultUtil.hasField(AppObjectModel.getAttributeInfo(attrID)))
				continue;
			if (selection.containsSubSelection(i))
			{
				AppAttributeSelection sub = new AppAttributeSelection();
				keepFields(selection.getSubSelection(i), sub);
				fields.putValue(attrID, sub);
			}
			else
				fields.putValue(attrID);
		}
	}

	/**
	 * @return an editable copy of the rows: all fields accept empty values.
	 */
	private static AppRecordset copyOf(AppRecordset rows)
	{
		AppRecordset copy = (AppRecordset) rows.clone();
		AppField[] fields = copy.getFields();
		for (int i = 0; i < fields.length; i++)
			fields[i].setNullable(true);
		return copy;
	}
}
