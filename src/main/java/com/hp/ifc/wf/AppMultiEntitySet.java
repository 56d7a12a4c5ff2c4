/*
 * Holds a loaded set of entities whose rows can each belong to a different entity home, keeping
 * the fetched rows in originalValue and an editable copy in currentValue. Construction and load go
 * through initAll and init, which find the primary key, lock sequence and type-holding columns in
 * the selection, then specialConstruct, which evaluates computed attributes through getComputedRS,
 * builds the editable recordset and maps each primary key to the home id read from its type
 * column. open, addNew, copy and getMultiUpdateEntity use that map to send each id to its own
 * home, while saveChanges and multiUpdate write edits back through a transaction or per-entity
 * saves.
 */
package com.hp.ifc.wf;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AppMultiEntitySet extends AppAbstractEntitySet
{
	/**
	 * Taken from the home in initAll and used to resolve the home of each row.
	 */
	private AppSession session;
	/**
	 * Filter used to reload the set, to narrow the existence check after a delete, and written out
	 * by save.
	 */
	private AppWhere where;

	// Contains the id of the attribute that contains the entity type.
	private AppOID instanceOfAttribute;
	/**
	 * Column of the type-holding attribute, or -1 when the selection has none; in that case
	 * getEntity returns null and specialConstruct leaves entityMap empty.
	 */
	private int instanceOfFieldId = -1;
	private AppField instanceField;

	/**
	 * Maps each row's primary key OID to the home OID found in its type column; filled in
	 * specialConstruct, addNew and copy.
	 */
	private Hashtable entityMap;

	public static final String REVISION = "$Revision: 62 $";

	public AppMultiEntitySet(AppEntityHome home, AppOID entityId, AppAttributeSelection selection, AppWhere where, AppRecordset recordset)
	{
		initAll(home, entityId, selection, where, recordset);
	}

	public AppMultiEntitySet()
	{
	}

	/**
	 * Reads values in the order save writes them: version, home id, entity id, selection, where,
	 * recordset; the home is resolved through the system session.
	 */
	public void load(IAppDataStream di)
	{
		int version = di.readInt();
		AppEntityHome eHome = (AppWorkflowManager.getSystemSession()).getEntityHome(new AppOID(di.readLong()));
		AppOID entityOID = new AppOID(di.readLong());
		AppAttributeSelection selection = (AppAttributeSelection)AppStreamer.readValue(di);
		AppWhere a_where = (AppWhere)AppStreamer.readValue(di);
		AppRecordset a_recordSet = (AppRecordset)AppStreamer.readValue(di);
		initAll(eHome, entityOID, selection, a_where, a_recordSet);
	}
	/**
	 * Writes currentValue rather than originalValue, so a loaded set takes the edited rows as its
	 * new original rows.
	 */
	public void save(IAppDataStream df)
	{
		int version = 1;
		df.writeInt(version);
		df.writeLong(home.getID().longValue());
		df.writeLong(entityId.longValue());
		AppStreamer.writeValue(df, attributeSelection);
		AppStreamer.writeValue(df, this.where);
		AppStreamer.writeValue(df, currentValue);
	}

	/**
	 * The home must be set before init, because init reads the primary key and lock sequence ids
	 * from it.
	 */
	private void initAll (AppEntityHome home, AppOID entityId, AppAttributeSelection selection, AppWhere where, AppRecordset recordset)
	{
		super.home = home;
		session = home.getSession();
		super.entityId = entityId;
		init(selection,where,recordset);
	}

	private void init (AppAttributeSelection selection, AppWhere where, AppRecordset recordset)
	{			
		attributeSelection = (AppAttributeSelection)selection.clone();
		this.where = where;
		// column counts the extra columns that sub-selections expand into, so selection index i
		// maps to recordset column i+column; if attribute 1 has a sub-selection of total size 3,
		// every attribute after it shifts by 2.
		column = 0;
		parentEntity = null;
		AppOID primKeyId = home.getPrimaryKeyID();
		AppOID lockSeqId = home.getLockseqID();
		// A missing primary key or lock sequence id becomes -1 for the comparisons below.
		long primKey = (primKeyId!= null ? primKeyId.longValue() : -1);
		long long_lockSeqId = (lockSeqId!= null ? lockSeqId.longValue() : -1);
		int size = attributeSelection.getSize();
		for (int i=0;i<size;++i)
		{
			if (attributeSelection.getAttributeId(i).longValue() == primKey)
			{
				primaryKeyFieldId = i+column;
				// Key, lock sequence and type columns skip the sub-selection step, so they never
				// add to column.
				continue;
			}
			if (attributeSelection.getAttributeId(i).longValue() == long_lockSeqId)
			{
				lockSequenceFieldId = i +column;
				continue;
			}
			// system type of the attribute holding the entity type
			if (AppObjectModel.getAttributeInfo(attributeSelection.getAttributeId(i)).getSystemType() == 157308L)
			{
				instanceOfFieldId = i+column;
				this.instanceOfAttribute= attributeSelection.getAttributeId(i);
				continue;
			}
			if (attributeSelection.containsSubSelection(i))
			{
				column+= attributeSelection.getSubSelection(i).getTotalSizeExcludingSetRefs() - 1;
			}			
		}				
		
		// A null recordset makes the rows come from the home with the current selection and where;
		// refresh(selection, where) relies on this.
		if (recordset == null)
			recordset = home.load(attributeSelection,where);
		specialConstruct(recordset);
		notifyListeners(64);        
	}

	/**
	 * Builds originalValue with computed values filled in, then either copies it row by row into
	 * wider fields or clones it, and finally rebuilds the key list, the id-to-home map and the
	 * tracking vectors.
	 */
	protected void specialConstruct(AppRecordset recordset)
	{
		AppFieldFactory factory = AppFieldFactory.getInstance();
		// Runs before getComputedRS, which reads per-column info from attributes and
		// computedFields.
		fillColumnInfo(attributeSelection);
		originalValue = (AppRecordset)getComputedRS(recordset,attributeSelection).clone();
		AppField[] fields = originalValue.getFields();

		// Without computed attributes build an editable copy with widened fields,
		// otherwise just clone the original values
		if (!containsComputed) 
		{
			currentValue = new AppRecordset();			
			AppField[] new_fields = new AppField[fields.length];

			for (int i=0;i<fields.length;++i)
			{
				AppField f = fields[i];
				int type = f.getType();
				// Each field is named C plus its index, for example C0 and C1, and sized 20 beyond
				// its defined size; types 2 to 5 also keep precision and scale.
				new_fields[i] = factory.createField(type, "C"+i, f.getDefinedSize()+20);
				new_fields[i].setNullable(true);
				if (type == 2 || type == 3 || type == 4 || type == 5)
				{
					new_fields[i].setPrecision(f.getPrecision());
					new_fields[i].setNumericScale(f.getNumericScale());
				}
			}
			currentValue.setFields(new_fields);
			currentValue.open();
			int size = fields.length;
			if (originalValue.getRecordCount()>0)
			{
				originalValue.moveFirst();
				while (!originalValue.getEOF())
				{
					currentValue.addNew();
					// Values are copied by column index, so column i of both recordsets holds the
					// same attribute.
					for (int i=0;i<size;++i)
						currentValue.getField(i).setValue(originalValue.getField(i).getValue());
					originalValue.moveNext();
				}			
			}
		}
		else
			currentValue = (AppRecordset)originalValue.clone();

		// pkField reads the row currentValue is positioned on, which is how the loops below and
		// open find rows by key.
		pkField = currentValue.getField(this.primaryKeyFieldId);
		if (instanceOfFieldId!=-1)
			instanceField = currentValue.getField(instanceOfFieldId);
		// All tracking vectors are replaced, so a refresh drops any pending entries this set held.
		newRecords = new Vector();
		updatedRecords = new Vector();
		deletedRecords = new Vector();
		addedRecords = new Vector();
		unrelatedRecords = new Vector();	
		
		entityInfo = AppObjectModel.getEntityInfo(entityId);
		// Capacity leaves room for 20 more rows, and the vector grows by 100.
		primaryKeyList = new Vector(currentValue.getRecordCount()+20,100);
		entityMap = new Hashtable(currentValue.getRecordCount()+20,100.0F);
		if (currentValue.getRecordCount()>0)
		{
			currentValue.moveFirst();
			while (!currentValue.getEOF())
			{
				AppOID id = new AppOID(pkField.getLong());
				if (instanceOfFieldId!= -1)
				{
					AppOID homeId = new AppOID(currentValue.getField(instanceOfFieldId).getLong());
					entityMap.put(id,homeId);
				}
				primaryKeyList.addElement(id);
				currentValue.moveNext();
			}
		}
		// The selection counts as mappable when checkSelection reports nothing; open serves values
		// from cached rows only in that case.
		this.isSelectionMappable = AppEntityCheck.checkSelection(attributeSelection)==null;
		setFilter(null);
		this.queried = true;	
		if (AppCompilerDirectives.DEBUG)
		{
			// Check for multiple occurances of an attribute id, this would indicate an invalid selection.
			AppOID occurs = attributeSelection.doubleAttributes();
			if (occurs != null)
			{
				AppDebug.println("*********************************************");
				AppDebug.println("Warning : " + occurs.longValue() + " occurs more than once in this selection");
				AppDebug.println("EntitySet : " + this.entityInfo.getName());
				AppDebug.println(attributeSelection);
				AppDebug.println("*********************************************");
			}
		}	
	}
	/**
	 * Copies fetch into a new recordset in which each row's plain values become attribute values
	 * loaded into a ghost entity of that row's home, and each computed attribute is read from the
	 * ghost, following the computedFields path of reference attributes when there is one. fetch is
	 * released at the end, and the result is placed on its first row when it is not empty.
	 */
	protected AppRecordset getComputedRS(AppRecordset fetch, AppAttributeSelection selection)
	{
		AppFieldFactory factory = AppFieldFactory.getInstance();
		AppField[] fields = fetch.getFields();
		AppField[] result_fields = new AppField[fields.length];
		AppField[] new_fields = new AppField[fields.length];
		// eval_fields holds the same field objects that are given to result, and computed values
		// are written through them.
		AppField[] eval_fields = new AppField[fields.length];

		// STEP 1: create a copy of the fields, computed ones sized by their maximum length
		for (int i=0;i<fields.length;++i)
		{
			result_fields[i] = fields[i];
			int type = result_fields[i].getType();
			AppAttributeInfo info = (AppAttributeInfo)attributes.get(new Integer(i));
			if (!info.isComputed())
			{
				new_fields[i] = factory.createField(result_fields[i].getType(), "C"+i, result_fields[i].getDefinedSize()+20);
				new_fields[i].setNullable(true);
			}
			else 
			{
				// Computed columns are sized by the attribute's maximum length plus 10, so a
				// maximum length of 50 gives 60, instead of by the fetched size.
				int size = info.getMaxLength() +10; 
				new_fields[i] = factory.createField(result_fields[i].getType(), "C"+i, size);
				new_fields[i].setNullable(true);
			}			
			// Use these new fields to create a page editable copy.
			eval_fields[i] = new_fields[i];
			if (type == 2 || type == 3 || type == 4 || type == 5)
			{
				eval_fields[i].setPrecision(result_fields[i].getPrecision());
				eval_fields[i].setNumericScale(result_fields[i].getNumericScale());
			}
		}
		AppRecordset result = new AppRecordset();
		result.setFields(new_fields);
		result.open();

		// STEP2: fill all values of computed attributes
		Hashtable computeds = new Hashtable();
		Hashtable ghostEntities = new Hashtable();
		
		int size = fetch.getRecordCount();
		if (size>0)
		{
			fetch.moveFirst();
			
			for (int i=0;i<size;++i)
			{
				result.addNew();
				for (int j=0;j<fields.length;++j)
				{
					AppAttributeInfo info = (AppAttributeInfo)attributes.get(new Integer(j));
					AppField otherField = fields[j];
					if (!info.isComputed())
						result.getField(j).setValue(otherField.getValue());
					else 
					{
						// Computed columns start null and are filled only when the ghost returns a
						// non-null value.
						result.getField(j).setNull();
						computeds.put(new Integer(j),info);
					}
				}
				AppAttributeValues values = AppQueryResultUtil.toAttributeValues(result,eval_fields,selection);
				// The type attribute must be in the selection and set on the row, because the home
				// is resolved from it for each row.
				AppOID instance = (AppOID)((AppMap)values).getValue(this.instanceOfAttribute);
				AppEntityHome instanceHome = session.getEntityHome(instance.longValue());
				// Ghosts are cached per home id, so rows of the same home reuse one ghost whose
				// values setGhostObjects replaces on each row.
				AppEntity ghost = (AppEntity)ghostEntities.get(instanceHome.getID());
				if (ghost == null)
				{
					ghost = instanceHome.getGhostEntity();
					ghost.setParent(this);
					ghostEntities.put(instanceHome.getID(),ghost);
				}
				ghost.setGhostObjects(selection,values);

				// now evaluate each computed value, have each step be put in the result.
				Enumeration keys = computeds.keys();
				while (keys.hasMoreElements())
				{
					int index = ((Integer)keys.nextElement()).intValue();
					AppAbstractInfo info = (AppAttributeInfo)computeds.get(new Integer(index));
					Vector path = (Vector)computedFields.get(new Integer(index));
					IAppEntity e = ghost;
					if (path!=null)
					{
						// Each OID in the path is a reference attribute followed from the ghost to
						// the entity that holds the computed attribute.
						for (int intern=0;intern<path.size();++intern)
							e = (IAppEntity)e.getValue((AppOID)path.elementAt(intern));
					}					
					Object value = e.getValue(info.getID());	
					if (value != null)
					{
						// date/time field
						if (eval_fields[index].getType() == 6)
						{
							// The value for this type is taken as a Double and turned into a date
							// through AppCalendar.
							AppCalendar cal = new AppCalendar(((Double)value).doubleValue());
							eval_fields[index].setDate(cal.getTime());
						}
						else
						{
							if (value instanceof AppOID)
								value = new Double(((AppOID)value).longValue());
							eval_fields[index].setValue(value);
						}
					}			
				}				
				fetch.moveNext();
			}
		}		
		// fetch is released here, so callers must not use it after this call.
		fetch.release();
		
		AppRecordset result_rs = result;
		if (result_rs.getRecordCount() > 0)
			result_rs.moveFirst();
		return result_rs;
	}
	/**
	 * Returns the home id recorded for a row key, or null when the selection had no type column or
	 * the id is not mapped.
	 */
	public AppOID getEntity(AppOID id)
	{
		if (instanceOfFieldId!= -1)		
			return (AppOID)this.entityMap.get(id);
		else 
			return (null);
	}
	public IAppEntity getMultiUpdateEntity(AppAttributeSelection selection, AppOID[] ids)
	{		
		// The home of the first id decides which home opens the default entity, so ids must not be
		// empty and its first id must be in entityMap.
		getQuickView(AppObjectModel.getEntityInfo((AppOID)this.entityMap.get(ids[0])));
		AppEntityHome home = session.getEntityHome((AppOID)entityMap.get(ids[0]));
		return home.openDefault(selection, (AppAttributeValues)null, (AppOID)null);
	}

	/**
	 * Opent een entity uit deze set. Entities die al in de bijgewerkte, nieuwe of toegevoegde
	 * records van de set staan worden opnieuw gebruikt.
	 * @param id de id van de entity die opgevraagd wordt door de set
	 * @param attributes de attributen die geselecteerd moeten zijn van de entity
	 * @return geopende entity
	 */
	protected IAppEntity open(AppOID id, AppAttributeSelection attributes, boolean checkattributes, boolean forUpdate, boolean copyFile)
	{
		// Lookup order: an updated entity whose selection covers attributes, then a still-new
		// entity, then an added entity, and only then a fresh open through the row's home.
		AppAttributeValues values = new AppAttributeValues();
		boolean newFormset = false;
		// An id outside primaryKeyList raises AppException before any home is looked up.
		if (!this.primaryKeyList.contains(id))
			throw new AppException("This id is not contained in this set : " + id);
			
		AppEntityHome entHome = session.getEntityHome((AppOID)this.entityMap.get(id));
		// attributes is changed in place by merging the home's invisible selection.
		attributes.merge(entHome.getInvisibleSelection());
		if (checkattributes)
			AppEntityCheck.checkAttributes(entHome.getEntityInfo(), attributes);

		if (AppCompilerDirectives.DEBUG && !attributes.hasSubSet(this.attributeSelection))
		{
			AppDebug.println("*********************************************");
			AppDebug.println("Warning : selection of entity is not a subset of selection of set");
			AppDebug.println("selection of set : ");
			AppDebug.println(attributeSelection);
			AppDebug.println("selection of entity : ");
			AppDebug.println(attributes);
			AppDebug.println("*********************************************");
		}

		Enumeration records = updatedRecords.elements();
		while (records.hasMoreElements())
		{
			AppEntity tempEnt = (AppEntity)records.nextElement();
			if (((AppOID)tempEnt.getValue(tempEnt.getPrimaryKeyAttr())).longValue() == id.longValue())
			{
				if (tempEnt.getSelection().hasSubSet(attributes))
					return tempEnt;
				else
				{
					// When the updated entity lacks some requested attributes, the search goes on
					// to new and added records and may end in a fresh open.
					break;
				}
			}
		}

		records = newRecords.elements();
		while (records.hasMoreElements())
		{
			AppEntity tempEnt = (AppEntity)records.nextElement();
			// only entities that are still new
			if (tempEnt.getEntityState() == 0)
			{
				if (((AppOID)tempEnt.getValue(tempEnt.getPrimaryKeyAttr())).longValue() == id.longValue())
					return tempEnt;
			}
		}

		records = addedRecords.elements();
		while (records.hasMoreElements())
		{
			AppEntity tempEnt = (AppEntity)records.nextElement();
			if (((AppOID)tempEnt.getValue(tempEnt.getPrimaryKeyAttr())).longValue() == id.longValue())
			{
				return tempEnt;
			}
		}

		AppEntity myEntity = null;
		// Values come from the cached row only when the set's selection covers every requested
		// attribute; otherwise the home loads the entity itself.
		if (this.isSelectionMappable && (attributeSelection.hasSubSet(attributes)))
		{
			if (currentValue.getRecordCount() != 0)
			{
				synchronized (currentValue)
				{
					currentValue.moveFirst();
					while (!currentValue.getEOF())
					{
						if (pkField.getLong() == id.longValue())
						{
							// If no row matches, values stays empty and convertValues works from
							// that.
							values = AppQueryResultUtil.toAttributeValues(currentValue,attributeSelection);
							break;
						}
						currentValue.moveNext();
					}
				}
			}
			AppAttributeValues result = this.convertValues(attributes, attributeSelection, values);
			myEntity = (AppEntity)entHome.open(id,null,attributes, attributes, result, (IAppEntitySet)this, null, checkattributes, copyFile);
		}
		else
			myEntity = (AppEntity)entHome.open(id,null,attributes, null, null, (IAppEntitySet)this, null,checkattributes, copyFile);
		if (newFormset)
		{
			myEntity.beginEdit();
			AppOID parentId = getParent().getID();
			myEntity.setValue(this.referenceAttribute, parentId);
			myEntity.transferChanges();
		}
		// The set registers as listener so entityEvent receives this entity's events.
		myEntity.addEntityListener(this);
		return myEntity;
	}

	public void refresh(AppAttributeSelection attributes, AppWhere where)
	{
		// The type attribute is added to the new selection if absent, since getComputedRS needs
		// its column for every row.
		attributes.putValueIfNotExists(this.instanceOfAttribute);
		init(attributes,where,null);
	}
	/**
	 * Reloads with the stored selection and where, and keeps the column indices found by the last
	 * init.
	 */
	public void refresh()
	{
		AppRecordset recordset = home.load(attributeSelection,where);
		specialConstruct(recordset);
		notifyListeners(64);        
	}
	public void entityEvent(IAppEntity ent, AppEntityEvent event)
	{
		super.entityEvent(ent, event);
		// put here code that needs to be customized per set, else put in IAppEntitySet
		switch (event.reason)
		{
			// entity deleted
			case 2:
							
				// Acts only when progress equals 100.
				if (event.progress == 100)
				{
					AppOID entityId = ent.getID();
					AppWhere selectThis = new AppWhere(ent.getPrimaryKeyAttr().longValue(),entityId);
					selectThis.merge(this.where);
					AppDebug.println(selectThis.toString());
					// Counts rows matching both the deleted id and the set's where; a nonzero
					// count leaves the row in the set.
					int cnt = home.count(selectThis,false);
					boolean found = true;
					if (cnt==0)
					{
						found = false;
						notifyListeners(this, 2, entityId );
	
						// now also remove it from the list
						this.primaryKeyList.removeElement(entityId);
						// The filter is cleared so the cursor walk sees every row, then restored
						// from filter.
						this.currentValue.setFilter(null);
						if (currentValue.getRecordCount() != 0)
						{

							currentValue.moveFirst();
							while (!currentValue.getEOF())
							{
								if (pkField.getLong() == entityId.longValue())
								{
									currentValue.delete();
									found = true;
									break;
								}
								currentValue.moveNext();
							}
						}
						currentValue.setFilter(filter.getFilter());
						if (found)
							notifyListeners(this, 64, null);
				}
				}
				break;
		}
	}
	public IAppEntity addNew(AppOID id, AppOID parentId, AppAttributeSelection attribs, AppOID instanceOfAttribute, boolean mainEntity)
	{
		// Without attribs the set's own selection is used; otherwise a clone of attribs merged
		// with it.
		AppAttributeSelection myselection = attributeSelection;
		if (attribs != null)
		{
			myselection = (AppAttributeSelection)attribs.clone();
			myselection.merge(attributeSelection);
		}
		// The instanceOfAttribute parameter is a home id here, not the field of the same name: it
		// chooses the home and is stored both as the entity's type value and in entityMap.
		AppEntityHome subHome = session.getEntityHome(instanceOfAttribute);
		AppEntity ent = (AppEntity)subHome.openNew(id,parentId,myselection,(IAppEntitySet)this,null, true, mainEntity);
		newRecords.addElement(ent);
		ent.addEntityListener(this);
		// The appended row gets only its primary key, written through pkField on that new row.
		currentValue.addNew();
		AppOID pkAttribute = ent.getPrimaryKeyAttr();
		Object pkValue = ent.getValue(pkAttribute);
		pkField.setValue(new Long(((AppOID)pkValue).longValue()));
		ent.setValue(this.instanceOfAttribute,instanceOfAttribute,false);
		this.primaryKeyList.addElement(pkValue);
		this.entityMap.put(pkValue,instanceOfAttribute);
		return (ent);
	}
	public IAppEntity copy(AppOID id, AppAttributeSelection attribs)
	{
		IAppEntity ent = super.copy(id,attribs);
		// The copy takes the source's home id as its type value and in entityMap; Hashtable
		// rejects a null value, so the source id must be mapped.
		AppOID entityMapId = (AppOID)this.entityMap.get(id);
		ent.setValue(this.instanceOfAttribute,entityMapId,false);
		this.entityMap.put(ent.getID(),entityMapId);
		return (ent);
	}
	void saveChanges(AppTransactionEx transaction, Vector newRecords, Vector deletedRecords, Vector modifiedRecords)
	{	
		// Delete all deleted records

		AppIdSet setDestroy = new AppIdSet();
		// Only entities that are not new are destroyed, in one transaction.destroy call that pairs
		// each id with its lock sequence value.
		for (Enumeration enumeration = super.deletedRecords.elements(); enumeration.hasMoreElements(); )
		{
			AppEntity owner = (AppEntity)enumeration.nextElement();
			if (!owner.isNew())
			{
				owner.beforeAction(1);
				// The lock sequence value must be an Integer.
				Integer value = (Integer)owner.getValue(home.getLockseqID());
				setDestroy.setValue(owner.getID(), value.intValue());
				deletedRecords.addElement(owner);
			}
		}
		if (setDestroy.getSize()>0)
			transaction.destroy(this.entityId, setDestroy);

		// Updated and then new entities save their own changes into the same transaction and
		// shared vectors.
		for (Enumeration enumeration = super.updatedRecords.elements(); enumeration.hasMoreElements(); )
		{
			AppEntity ent = (AppEntity)enumeration.nextElement();
			if (ent.isChanged())
			{
				ent.saveEdit(transaction, newRecords, deletedRecords, modifiedRecords);
			}
		}
		for (Enumeration enumeration = super.newRecords.elements(); enumeration.hasMoreElements(); )
		{
			AppEntity ent = (AppEntity)enumeration.nextElement();
			if (ent.isChanged())
			{
				ent.saveEdit(transaction, newRecords, deletedRecords, modifiedRecords);
			}
		}
		// The set itself is always added to modifiedRecords, even when nothing changed.
		modifiedRecords.addElement(this);
	}
	public IAppEntitySet multiUpdate (AppOID[] ids, IAppEntity entity) throws Exception
	{	
		AppRecordset errorRecords = this.createMUErrorRecordset();		
		AppFreeEntitySet freeSet = null;		
		if (ids.length>0)
		{
			for (int i=0;i<ids.length;++i)
			{
			}
			Hashtable updatedEntities = new Hashtable();
			// Each id is opened with a clone of the template entity's selection, given the
			// template's values by updateValues, saved by itself, then removed from
			// updatedRecords.
			for (int i=0;i<ids.length;++i)
			{			
				AppAttributeSelection myselection = (AppAttributeSelection)entity.getSelection().clone();
				IAppEntity ent = open(ids[i],myselection);
				ent.beginEdit();
				updateValues(ent,entity,updatedEntities,errorRecords);
				if (ent.isChanged())
				{
					try
					{
						ent.saveEdit();
					}
					catch (Exception e)
					{
						// A failed save becomes an error row and the loop goes on; the cast
						// expects an AppException.
						addErrorRecord(errorRecords,ent,((AppException)e).getMessage(super.home.getSession().getDictionary()),null);
					}
				}
				updatedRecords.removeElement(ent);
			}
			// Return a free set holding the error records
			if (errorRecords.getRecordCount()>0)
			{
				freeSet = new AppFreeEntitySet(home,entityId,getQuickView(entityInfo),new AppWhere(),errorRecords);
			}
			return (freeSet);
		}
		return (freeSet);
	}
}
