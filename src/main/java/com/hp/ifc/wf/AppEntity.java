package com.hp.ifc.wf;

import com.hp.idk.rep.WFHistoryLineSet;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCopyAttributesManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppARM;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppMarshal;
import com.hp.ifc.util.marshal.AppSequenceAttributeValues;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses hook in by overriding the empty protected methods (beforeInsert, afterUpdate,
 * validateRecord and the others near the end) and by registering per-attribute get, set and where
 * handlers. The base class does all loading, state checks, notification and saving.
 */
public class AppEntity implements IAppEntity, IAppEntityListener, IAppVisitable {
	/**
	 * Counts live instances, but only when AppCompilerDirectives.MEMDEBUG is set: the constructor
	 * increments it and finalize decrements it. It is a plain static int with no synchronization.
	 */
	public static int nrOfInstances = 0;
	/**
	 * Pooled sentinel OID. When isUsedAsUpdater is true, standardSetValue stores this value
	 * without validation, and setObject stores it without sending any listener events.
	 */
	public static AppOID makeAttributeEmpty = AppOIDPool.getOID(-1L);

	private AppSession session;
	private AppEntityHome home;

	/**
	 * entityInfo, entity, primaryKeyAttr and lockSequenceAttr are all taken from the home's
	 * AppEntityInfo in the three-argument initialize. Every other method assumes that call has
	 * already run.
	 */
	private AppEntityInfo entityInfo;
	/**
	 * id is refreshed in several places: from the primary key value after a load, from
	 * setGhostObjects, and by setObject whenever an attribute of system type 372965381 is stored.
	 * Aggregated entities keep it unused, because getID asks the parent.
	 */
	private AppOID entity;
	private AppOID id;
	private AppEntityData entityData;
	/**
	 * 0 means new (isNew). 2 means loaded and not being edited: setValue rejects non-computed
	 * attributes and saveEdit throws. beginEdit moves 2 to 1, and afterCommit leaves 1.
	 */
	private int entityState;
	/**
	 * Set by setObject when forReal is true. Cleared by beginEdit (coming from state 2) and by
	 * afterCommit, and replaced by the result of entityData.cancelCurrent in cancelEdit.
	 */
	private boolean isChanged;

	/**
	 * isTransfered goes false on every setObject and back to true after transferChanges,
	 * cancelEdit and afterCommit. isAggregated is true when the entity info has no primary key.
	 */
	private boolean isTransfered, isAggregated;

	/**
	 * getMethods and setMethods map an attribute OID to a single SpecificGet or SpecificSet.
	 * getWhereMethods maps an OID to a Vector of getWhereSpecific objects. All are created lazily
	 * by the register methods and stay null until then.
	 */
	private Hashtable getMethods, setMethods, getWhereMethods, getWhereMessages;

	/**
	 * Both OIDs come from the entity info. primaryKeyAttr is null for aggregated entities, which
	 * is how isAggregated is decided.
	 */
	private AppOID primaryKeyAttr, lockSequenceAttr;
	/**
	 * Read from the lock sequence attribute after a load and incremented by afterCommit. It is
	 * passed to tx.update and to the AppIdSet in destroy, together with id.
	 */
	private int lockSequenceId;
	/**
	 * Computed-field AppAttributeInfo objects from the source selection. getAllValues recalculates
	 * them through getValue.
	 */
	private Vector computedFields;

	/**
	 * OIDs of entity-set attributes found while parsing the selection. saveEdit excludes them from
	 * the value differences it writes, because sets are saved separately.
	 */
	private Vector entitySets = new Vector();
	/**
	 * Sets that have actually been loaded by querySetRef. Only these take part in isChanged,
	 * transferChanges and cancelEdit, and getEntitySets returns this live Vector.
	 */
	private Vector entitySetObjects = new Vector();
	/**
	 * Attribute OID to AppEntitySet, created for each set sub-selection before anything is loaded.
	 * saveEdit and afterDestroy save changed sets from here, and notifyListeners uses it to
	 * recognise owned sets.
	 */
	private Hashtable entitySetInits = new Hashtable();
	/**
	 * Entity listeners in the order they were added. addEntityListener ignores duplicates, and
	 * notifyListeners walks a clone so listeners may remove themselves during notification.
	 */
	private Vector listeners = new Vector();
	/**
	 * Sub-entities without a primary key. beginEdit, cancelEdit, transferChanges and saveEdit all
	 * recurse into them, and their saved differences are nested under their parent attribute.
	 */
	private Vector aggregatedChilds = new Vector();
	/**
	 * Either an owning AppEntity or a set (AppFreeEntitySet, AppMultiEntitySet or another
	 * IAppEntitySet). Methods cast it to whichever type they need.
	 */
	protected Object parent;
	private AppOID parentAttribute;
	/**
	 * Set true by transferChanges. For a new entity it is reset by cancelEdit when no change
	 * remains; isOriginalChanged reports it.
	 */
	private boolean originalChanged;

	/**
	 * inserted and modified are set by saveEdit for the step just taken. afterCommit uses them to
	 * choose between afterUpdate and afterInsert, and saveEdit uses them to choose the audit kind.
	 */
	public boolean inserted;
	protected boolean modified;
	/**
	 * Set true by a validating transferChanges. saveEdit skips validateRecord while it is true;
	 * beginEdit and each save step reset it.
	 */
	private boolean valuesChecked;
	private AppProperties properties;

	private AppAttributeSelection attributeSelection;
	private IAppEntitySet dependencies;
	private IAppEntitySet associations;
	/**
	 * Chooses openNew over openDefault for new sub-entities, enables merging of invisible
	 * selections and mandatory checks in transferChanges, and is one condition of isUsedAsUpdater.
	 */
	private boolean businessRulesUsed;

	/**
	 * Both flags are set by queryDependencies and queryAssociations so that the next getter
	 * returns the prefetched set instead of querying again.
	 */
	private boolean dependenciesQueried = false;
	private boolean associationsQueried = false;
	private Object state;
	protected boolean deleted = false;
	/**
	 * Passed to record loads and used as the checkRequired flag of the two-argument setValue.
	 * beginEdit(boolean) overwrites it for the rest of the entity's life.
	 */
	private boolean useAuthorization = true;
	private boolean isComputingEntity = false;
	/**
	 * Attribute OID to an extra AppWhere that addDynamicWhere nests into list queries. Only
	 * getListWhere applies it.
	 */
	private Hashtable dynamicExtraWheres = new Hashtable();
	/**
	 * Created on first use by getValueAsSet(long, AppOID). It maps a set attribute to the entity
	 * type used when that set is first built.
	 */
	private Hashtable subTypes = null;
	/**
	 * Remembered from initialize so that refreshEdit can pass the same flag when it reinitializes.
	 */
	private boolean createNewFunctionalID = true;
	/**
	 * Only stored and returned for the entity whose OID equals 923336728; for any other entity it
	 * stays 0.
	 */
	private long fromEntity = 0;

	/**
	 * When true, functional ids are created at commit time by FunctionIDCreator. When false, they
	 * are created at once by initialize with openNew and by clear.
	 */
	private static boolean idAfterCreate;
	static {
		try {
			// Read once when the class loads. If reading the setting throws, the error is logged
			// and idAfterCreate keeps its default of false.
			idAfterCreate = AppGeneralSettings.getValueAsBoolean(155882L);
		} catch (Throwable t) {
			AppLog.log("Workflow", "Error in static block of AppEntity : \r\n" + t.getMessage());
		}
	}

	/**
	 * register() runs inside this constructor, before any field initializer of a subclass, so an
	 * override cannot rely on subclass fields being set yet.
	 */
	protected AppEntity() {
		register();
		if (AppCompilerDirectives.MEMDEBUG) {
			nrOfInstances++;
		}
	}

	/**
	 * Only undoes the MEMDEBUG instance count after the superclass finalize.
	 */
	public void finalize() throws Throwable {
		super.finalize();
		if (AppCompilerDirectives.MEMDEBUG) {
			nrOfInstances--;
		}
	}

	public final AppSession getSession() {
		return session;
	}

	public final AppEntityHome getHome() {
		return home;
	}

	public final AppEntityInfo getEntityInfo() {
		return entityInfo;
	}

	public final AppOID getEntity() {
		return entity;
	}

	public final AppAttributeSelection getSelection() {
		return attributeSelection;
	}

	public final AppOID getLockSequenceAttr() {
		return lockSequenceAttr;
	}

	public final AppOID getPrimaryKeyAttr() {
		return primaryKeyAttr;
	}

	/**
	 * Only state 0 counts as new; an entity that has been committed is in state 1.
	 */
	public final boolean isNew() {
		return entityState == 0;
	}

	public final boolean isAggregated() {
		return isAggregated;
	}

	/**
	 * Prefetches the dependencies and marks them so that the next getDependencies call returns
	 * this result without querying again.
	 */
	public void queryDependencies() {
		dependencies = AppWfAssociationsCheck.getDependencies(session, entity, getID());
		dependenciesQueried = true;
	}

	/**
	 * Same prefetch pattern as queryDependencies, for associations.
	 */
	public void queryAssociations() {
		associations = AppWfAssociationsCheck.getAssociations(session, entity, getID());
		associationsQueried = true;
	}

	/**
	 * This method returns all records having a dependency with the current
	 * record.
	 */
	public IAppEntitySet getDependencies() {
		// Without a prefetch it queries now. Either way the flag is cleared, so a prefetched
		// result is served exactly once; for example, queryDependencies followed by two
		// getDependencies calls runs two queries in total.
		if (!dependenciesQueried)
			dependencies = AppWfAssociationsCheck.getDependencies(session, entity, getID());
		// Resetting here makes every call after the first run a fresh query.
		dependenciesQueried = false;
		return dependencies;
	}

	/**
	 * This method returns all records having an association with the current
	 * record.
	 */
	public IAppEntitySet getAssociations() {
		// Uses the same serve-once rule as getDependencies.
		if (!associationsQueried)
			associations = AppWfAssociationsCheck.getAssociations(session, entity, getID());
		associationsQueried = false;
		return associations;
	}

	/**
	 * Delegates to entityData, which compares current values with original ones and leaves out the
	 * given attribute OIDs.
	 */
	public AppAttributeValues getDifferences(Vector excludedAttributeIDs) {
		return entityData.getDifferences(excludedAttributeIDs);
	}

	/**
	 * Aggregated entities return the id of their parent.
	 */
	public final AppOID getID() {
		// An aggregated entity has no key of its own, so the id is read recursively from the
		// parent AppEntity. It is null while no parent is attached.
		if (!isAggregated)
			return id;
		else
			return parent != null ? ((AppEntity) parent).getID() : null;
	}

	public final int getLockID() {
		return lockSequenceId;
	}

	/**
	 * The functional id is the Long stored under the home's functional id attribute. It is null
	 * when the home has none, and aggregated entities return the parent's value.
	 */
	public final Long getFunctionalId() {
		if (!isAggregated) {
			AppOID functionalIDAttr = home.getFunctionalIDAttr();
			return functionalIDAttr != null ? (Long) getObject(functionalIDAttr) : null;
		}
		return ((AppEntity) parent).getFunctionalId();
	}

	/**
	 * True only when business rules are off, there is no id, and the parent is either missing or
	 * an IAppEntity that is itself an updater. For example, an id-less child whose parent is a set
	 * returns false.
	 */
	public boolean isUsedAsUpdater() {
		return !businessRulesUsed && getID() == null
				&& (parent == null || (parent instanceof IAppEntity && ((IAppEntity) parent).isUsedAsUpdater()));
	}

	/**
	 * A deleted entity never reports changes. Otherwise its own flag, any aggregated child, or any
	 * loaded set counts; sets that are registered in entitySetInits but were never loaded are not
	 * checked.
	 */
	public final boolean isChanged() {
		if (deleted)
			return false;
		if (isChanged)
			return true;

		Enumeration aggregated = aggregatedChilds.elements();
		while (aggregated.hasMoreElements()) {
			IAppEntity child = (IAppEntity) aggregated.nextElement();
			if (child.isChanged())
				return true;
		}

		Enumeration entitySetObjects = this.entitySetObjects.elements();
		while (entitySetObjects.hasMoreElements()) {
			AppEntitySet entitySet = (AppEntitySet) entitySetObjects.nextElement();
			if (entitySet.isChanged())
				return true;
		}

		return false;
	}

	public final boolean isTransfered() {
		return isTransfered;
	}

	/**
	 * Compares the current value with the original one through AppEntityCheck.isChanged.
	 */
	public final boolean isChanged(AppOID attributeID) {
		return AppEntityCheck.isChanged(getObject(attributeID), getOriginalValue(attributeID));
	}

	public final int getEntityState() {
		return entityState;
	}

	public final void setEntityState(int entityState) {
		this.entityState = entityState;
	}

	public void initialize() { // Empty implementation defined for client
								// implementation.
	}

	public void setState(Object state) {
		this.state = state;
	}

	public Object getState() {
		return state;
	}

	/**
	 * Ignored for every entity except the one whose OID equals 923336728.
	 */
	public void setFromEntity(long entityId) {
		if (entity.equals(923336728L))
			fromEntity = entityId;
	}

	public long getFromEntity() {
		if (entity.equals(923336728L))
			return fromEntity;
		else
			return 0;
	}

	/**
	 * Same as clear(true): a new primary key, a new lock sequence and afterCreate.
	 */
	public void clear() {
		clear(true);
	}

	/**
	 * Resets the entity to a new one with empty values and clears its subsets.
	 * With generateFunctionalId a new primary key (and functional id) is set.
	 */
	public void clear(boolean generateFunctionalId) {
		// Values are rebuilt into a fresh AppEntityData. Only sub-entities are carried over; set
		// values are cleared in place and left out of tmpData.
		AppEntityData tmpData = new AppEntityData();

		// go through the attributes and clear all the subsets
		int s = attributeSelection.getSize();
		// Only attributes with a sub-selection are visited, because only those hold child objects
		// that need clearing.
		for (int i = 0; i < s; i++) {
			AppOID attrID = attributeSelection.getAttributeId(i);
			long systemType = AppObjectModel.getAttributeInfo(attrID).getSystemType();
			if (attributeSelection.containsSubSelection(i)) {
				// A sub-entity is cleared without a new key (clear(false)) and is kept as the
				// current value of the new data.
				if (systemType == 372965377L) {
					Object currentEntity = getObject(attrID);
					if (currentEntity instanceof AppEntity) {
						((AppEntity) currentEntity).clear(false);
						tmpData.putCurrentElement(attrID, currentEntity);
					}
				} else if (systemType == 372965378L) {
					// The set object is cleared but not put in tmpData, so a later getValue finds
					// no stored value and rebuilds it from entitySetInits.
					Object currentSet = getObject(attrID);
					if (currentSet instanceof AppEntitySet) {
						((AppEntitySet) currentSet).clear();
					}
				}
			}
		}

		// State 0 has to be set before the setValue calls below, which throw for state 2 on
		// non-computed attributes.
		entityState = 0;
		entityData = tmpData;

		if (generateFunctionalId) {
			// setObject is used directly, so no read-only check or validation runs, and forReal
			// marks the entity as changed.
			setObject(primaryKeyAttr, AppOIDFactory.create(), true);
			// The functional id is drawn now only when idAfterCreate is false; otherwise
			// FunctionIDCreator assigns it during commit.
			if (home.getFunctionalIDAttr() != null && !idAfterCreate) {
				setObject(home.getFunctionalIDAttr(), home.getNewFunctionalID(), true);
			}
			// The lock sequence restarts at 1 without marking the entity changed.
			setValue(lockSequenceAttr, new Long(1), false, false);
			afterCreate();
		} else {
			// In the clear(false) path, only aggregated children run afterCreate; a non-aggregated
			// sub-entity stays without a new key.
			if (isAggregated)
				afterCreate();
		}
	}

	// used to initialize a dummy entity
	final void initialize(AppSession session, AppEntityHome home, boolean createNewFunctionalID) {
		// Sets the minimum state for a usable entity without loading anything. The full initialize
		// calls it first, and it empties every collection so that a reused instance starts clean.
		this.session = session;
		this.home = home;

		entityInfo = home.getEntityInfo();
		entity = ((AppAbstractInfo) entityInfo).getID();
		primaryKeyAttr = entityInfo.getPrimaryKeyID();
		lockSequenceAttr = entityInfo.getLockseqID();
		// Entities without a primary key are treated as aggregated parts of their parent.
		isAggregated = primaryKeyAttr == null;

		properties = new AppProperties(session.getRoleInfo(), entityInfo, this);
		this.createNewFunctionalID = createNewFunctionalID;

		entityData = new AppEntityData();

		isChanged = false;

		// All four collections are emptied because refreshEdit reinitializes the same instance.
		entitySets.removeAllElements();
		entitySetObjects.removeAllElements();
		entitySetInits.clear();
		aggregatedChilds.removeAllElements();
	}

	// used to initialize an entity servicing a Workflow
	final void initialize(AppSession session, AppEntityHome home, AppOID recordID, AppWhere where,
			AppAttributeSelection sourceSelection, AppAttributeSelection localizesSelection,
			AppAttributeValues sourceValues, boolean isNew, Object parent, AppOID parentAttribute, boolean openNew,
			boolean setReadOnly, boolean businessRulesUsed, boolean useAuthorization, AppOID templateID,
			boolean createNewFunctionalID) {

		// Set before anything else so that the loads below use the caller's authorization setting.
		this.useAuthorization = useAuthorization;

		// Resets home, info, properties, data and collections before the state of this particular
		// record is set.
		initialize(session, home, createNewFunctionalID);

		AppRecordset recordset = null;
		AppAttributeValues attributeValues = null;

		// A new record starts from an empty value map. An existing record starts in state 2 and
		// gets its values from the load below.
		if (isNew) {
			entityState = 0;
			attributeValues = new AppAttributeValues();
		} else {
			entityState = 2;
		}
		originalChanged = false;

		// Nothing is pending right after initialization, so the entity counts as transferred.
		isTransfered = true;
		this.parent = parent;
		this.parentAttribute = parentAttribute;
		this.id = recordID;
		this.businessRulesUsed = businessRulesUsed;

		// beforeQuery and the matching afterQuery further down only run for existing records
		// opened with setReadOnly.
		if (!isNew && setReadOnly)
			beforeQuery();

		// The caller's selection object is used as is, and the merges and swaps below change it in
		// place.
		attributeSelection = sourceSelection;

		// Computed fields are taken before invisible selections are merged in.
		computedFields = AppEntityCheck.getComputedFields(attributeSelection);

		// With no values passed in, the selection is completed and the record is loaded or
		// created; otherwise the passed values are parsed directly.
		if (sourceValues == null) {
			// Invisible selections add attributes that business rules need but the caller did not
			// ask for.
			if (businessRulesUsed) {
				if (isNew) {
					// A new record gets the home's invisible selection when it has no entity
					// parent, or when the parent entity's info returns a non-null
					// isRelatingEntity.
					boolean includeHome = false;
					if (parent instanceof IAppEntity) {
						if (((IAppEntity) parent).getEntityInfo().isRelatingEntity() != null)
							includeHome = true;
					} else
						includeHome = true;

					if (includeHome) {
						AppEntityCheck.mergeInvisibleSelections(session, attributeSelection,
								home.getInvisibleSelection());
					}
				} else {
					// An existing record opened under an entity parent gets the detail variant of
					// the invisible selection.
					if (parent instanceof IAppEntity) {
						AppEntityCheck.mergeInvisibleSelections(session, attributeSelection,
								home.getInvisibleDetailSelection());
					} else {
						AppEntityCheck.mergeInvisibleSelections(session, attributeSelection,
								home.getInvisibleSelection());
					}
				}
			}

			// An empty selection has nothing to reorder.
			if (attributeSelection.getSize() != 0) {
				// Swap the history line attribute with the first attribute of
				// the selection.
				Object firstValue = attributeSelection.getValue(0);
				// Moves the history line attribute to position 0 by swapping it with the first
				// entry, so later loops over the selection handle it first. For example [A, B, H]
				// becomes [H, B, A].
				if (home.getEntityInfo().getHistoryLineAttributeID() != null) {
					int locationNr = attributeSelection.indexOf(home.getEntityInfo().getHistoryLineAttributeID());
					if (locationNr != -1) {
						attributeSelection.setValueAt(attributeSelection.getValue(locationNr), 0);
						attributeSelection.setValueAt(firstValue, locationNr);
					}
				}
			}

			// Attribute checks are skipped for a new record that is not opened as new.
			if (!isNew || openNew) {
				AppEntityCheck.checkAttributes(this);
			}

			// Computed selections are added to the full selection. filterSelection then derives
			// the selection that is actually loaded and passed on to sub-entities.
			home.addComputedSelections(attributeSelection, true);
			AppAttributeSelection tmpAttributeSelection = AppEntityCheck.filterSelection(home, attributeSelection);
			// The load is timed as an AppARM transaction named after the entity, and the finally
			// block below always stops it.
			if (!isNew) {
				AppARM tmpARM = new AppARM("WFOpenEntity" + getEntityInfo().getName());
				tmpARM.initTransaction();
				tmpARM.startTransaction();
				try {
					// An existing record is found either by its id or by the where when no id is
					// given.
					if (recordID != null) {
						recordset = home.loadSingleRecord(this.id, tmpAttributeSelection, useAuthorization);
					} else {
						recordset = home.loadSingleRecord(tmpAttributeSelection, where, useAuthorization);
					}
					// No record found: when the where has one criterion whose value is a Long or
					// an AppOID, message 4474929155 is thrown; otherwise message 2.
					if ((recordset == null) || (recordset.getRecordCount() == 0)) {
						if (where != null && where.getSize() == 1 && where.getValue(0) != null
								&& where.getValue(0).getValue() instanceof Long) {
							throw AppMsg.create(4474929155L, entity, recordID);
						} else if (where != null && where.getSize() == 1 && where.getValue(0) != null
								&& where.getValue(0).getValue() instanceof AppOID) {
							throw AppMsg.create(4474929155L, entity, recordID);
						} else {
							throw AppMsg.create(2L, entity, recordID);
						}
					}
					// Only the loaded (filtered) selection describes the recordset columns, so it
					// is the one used for the conversion.
					attributeValues = AppQueryResultUtil.toAttributeValues(recordset, tmpAttributeSelection);
				} finally {
					// The recordset is released unless the entity info is cached. This runs even
					// when the not-found message was thrown.
					if (recordset != null) {
						if (!home.getEntityInfo().isCached()) {
							recordset.release();
						}
					}
					tmpARM.stopTransaction();
				}
			}
			// parseValues replaces sub-selection values with child entities and registers the
			// sets; it reads entityState, which is already set above.
			entityData = new AppEntityData(parseValues(attributeSelection, tmpAttributeSelection, attributeValues));

			if (isNew) {
				// openNew sets up a brand-new record; otherwise a new record stays empty and only
				// aggregated ones run afterCreate.
				if (openNew) {
					// The primary key takes the caller's recordID, marked as changed but without
					// the read-only check.
					setValue(primaryKeyAttr, recordID, true, false);
					// Create a new functional ID if they are not generated
					// during commit.
					if (home.getFunctionalIDAttr() != null && !idAfterCreate && createNewFunctionalID) {
						// A functional id is drawn only when the home has that attribute, ids are
						// not deferred to commit, and the caller asked for one.
						setValue(home.getFunctionalIDAttr(), home.getNewFunctionalID(), true, false);
					}
					// if tight typing was used for the entity set a value
					// in the itemtype attribute
					AppOID itemtypeAttributeID = entityInfo.getItemTypeAttributeID();
					if (itemtypeAttributeID != null)
						setObject(itemtypeAttributeID, ((AppAbstractInfo) entityInfo).getID(), false);
					// set the Template attribute to templateID if it is
					// specified
					if (templateID != null) {
						// The template id is stored only when the entity info defines a template
						// attribute.
						AppOID tmplAttrID = entityInfo.getTemplateAttributeID();
						if (tmplAttrID != null)
							setValue(tmplAttrID, templateID, false, false);
					}
					afterCreate();
				} else if (isAggregated && getID() != null) {
					// A new aggregated entity that can already reach an id through its parent also
					// runs afterCreate.
					afterCreate();
				}
			}
		} else {
			// values were passed in, nothing has to be loaded
			entityData = new AppEntityData(parseValues(attributeSelection, localizesSelection, sourceValues));
		}

		// Aggregated entities have neither a lock sequence nor a primary key of their own.
		if (!isAggregated) {
			if (!isNew) {
				Object lockSeqVal = getObject(lockSequenceAttr);
				if (lockSeqVal != null) {
					// The stored lock sequence must be an Integer here; any other non-null type
					// fails the cast.
					lockSequenceId = ((Integer) lockSeqVal).intValue();
				}
				// id is taken from the loaded primary key, so a record opened by a where gets its
				// real id here.
				this.id = (AppOID) getValue(primaryKeyAttr);
			} else {
				// A new non-aggregated record starts its lock sequence at 1 without being marked
				// as changed.
				setValue(lockSequenceAttr, new Integer(1), false, false);
			}
		}
		if (!isNew && setReadOnly) {
			afterQuery();
		}

		// Flags from a previous use of the instance are reset; refreshEdit relies on this.
		inserted = false;
		modified = false;
		valuesChecked = false;

		// The client initialize() hook runs only for entities opened with setReadOnly.
		if (setReadOnly) {
			initialize();
		}

	}

	/**
	 * Adds a localized line for every language to the localized data set of a
	 * new entity.
	 */
	private void setAllLocales() {
		// The localized data set must be in the selection. Without it there is nothing to fill, so
		// a debug line is printed and the method returns.
		IAppEntitySet parentSet = (IAppEntitySet) getValue(entityInfo.getAttributeIDLocalizedData());
		if (parentSet == null) {
			AppDebug.println("Add invisible selection of localisation attribute");
			return;
		}
		// The parent's localized attribute value is copied into the default show attribute of
		// every new line.
		Object parentLanguage = getValue(entityInfo.getLocalizedAttributeID());

		// Every record id of the home with OID 204 (named languagesHome here) is fetched with an
		// empty selection and no where.
		AppEntityHome languagesHome = session.getEntityHome(AppOIDPool.getOID(204L));
		AppOID[] languageList = languagesHome.find(new AppAttributeSelection(), null).getIdList();
		// The entity info of the localized lines is found through the localized data attribute.
		AppEntityInfo aEntityInfo = AppObjectModel
				.getAttributeInfo(entityInfo.getAttributeIDLocalizedData()).getEntityToInfo();
		/* Now find the attribute_id for the language reference */
		AppOID languageID = null;
		// Looks for the attribute of the localized line that refers to entity 204; languageID
		// stays null if there is none.
		AppAttributeInfo infos[] = aEntityInfo.getAttributes();
		for (int i = 0; i < infos.length; i++) {
			AppEntityInfo languageEntity = infos[i].getEntityToInfo();
			if (languageEntity != null
					&& ((AppAbstractInfo) languageEntity).getID().longValue() == 204L) {
				languageID = ((AppAbstractInfo) infos[i]).getID();
				break;
			}
		}

		// If the set already has as many lines as there are languages, it is left alone.
		if (parentSet.getIdList().length == languageList.length) {
			return;
		}
		for (int i = 0; i < languageList.length; i++) {
			// Otherwise one line is added for every entry of languageList. Each line gets the
			// language reference and the parent's value, and is transferred with validation.
			IAppEntity newElement = parentSet.addNew(parentSet.getAttributeSelection(), false);
			newElement.setValue(languageID, languageList[i], false);
			newElement.setValue(aEntityInfo.getDefaultShowAttributeID(), parentLanguage, false);
			newElement.transferChanges();
		}
	}

	public String toString() {
		// Builds "functional id" and "default show value", separated by a space only when both are
		// present; an entity with neither gives an empty string.
		String s = "";
		AppEntityInfo entityInfo = getEntityInfo();
		if (entityInfo != null) {
			if (entityInfo.getFunctionalIDAttributeID() != null) {
				s += getValueAsString(entityInfo.getFunctionalIDAttributeID());
			}
			if (entityInfo.getDefaultShowAttributeID() != null) {
				if (0 < s.length()) {
					s += " ";
				}
				s += getValueAsString(entityInfo.getDefaultShowAttributeID());
			}
		}
		return s;
	}

	/**
	 * Retrieve id of entity attached to some attribute.
	 */
	public final AppOID getSubOID(long attrID) {
		// A referenced entity is reduced to its id; any other non-null value must be an AppOID, or
		// the cast fails.
		Object v = getValue(attrID);
		return (v instanceof IAppEntity) ? ((IAppEntity) v).getID() : (AppOID) v;
	}

	/**
	 * Reads subAttrID from the entity stored under attrID. It returns null when that value is not
	 * an entity, for example when only an OID is stored.
	 */
	public AppOID getSubOID(long attrID, long subAttrID) {
		Object v = getValue(attrID);
		if (v instanceof IAppEntity) {
			return ((IAppEntity) v).getSubOID(subAttrID);
		}
		return null;
	}

	/**
	 * Retrieve id of entity attached to some attribute.
	 */
	public AppOID getOriginalValueAsOID(long attrID) {
		// Only an AppOID or an IAppEntity original value yields an id; anything else gives null.
		Object v = getOriginalValue(attrID);
		if (v instanceof AppOID) {
			return (AppOID) v;
		} else if (v instanceof IAppEntity) {
			return ((IAppEntity) v).getID();
		} else {
			return null;
		}
	}

	/**
	 * The first attribute is read as a current value, and only the second is read as an original
	 * value of that entity.
	 */
	public AppOID getOriginalValueAsOID(long attrID, long subAttrID) {
		Object v = getValue(attrID);
		if (v instanceof IAppEntity) {
			return ((IAppEntity) v).getOriginalValueAsOID(subAttrID);
		}
		return null;
	}

	/**
	 * Original values are the ones entityData keeps until postSave or a cancel updates them.
	 */
	public final Object getOriginalValue(long attrID) {
		return entityData.getOriginalValue(AppOIDPool.getOID(attrID));
	}

	public final Object getOriginalValue(AppOID attrID) {
		return entityData.getOriginalValue(attrID);
	}

	/**
	 * Without a selection, a set that was never built is not created here unless entitySetInits
	 * holds one.
	 */
	public final Object getValue(AppOID attrID) {
		return getValue(attrID, null);
	}

	/**
	 * A selection is allowed only for the first retrieval of an entityset in a
	 * new entity. It creates this entityset with the selection. The method will
	 * throw a RuntimeException in case the entity is not new.
	 */
	protected Object getValue(AppOID attrID, AppAttributeSelection sel) {
		// A null attribute gives null. After that come custom computed fields, the selection
		// check, a registered SpecificGet, the stored value, and finally lazy building of entity
		// sets.
		if (attrID != null) {
			AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrID);
			// Custom computed fields are calculated on every call and bypass the stored data and
			// any SpecificGet.
			if (attrInfo.isCustomField() && attrInfo.isComputed()) {
				return AppCustomComputedFields.calculateValue(this, attrID);
			}
			Object result = null;
			// With CHECKSELECTION on, reading an attribute outside the selection only prints a
			// warning; the value is still returned.
			if (AppCompilerDirectives.CHECKSELECTION) {
				if (attributeSelection.indexOf(attrID) < 0) {
					String attrName = AppObjectModel.getAttributeInfo(attrID).getName();
					System.out.println("*****WARNING in getValue(..)");
					System.out.println("WARNING : attribute " + this.entityInfo.getName() + "." + attrName
							+ " is not in the selection");
					System.out.println("Selection : ");
					System.out.println(attributeSelection.toStringEx());
				}
			}
			// A registered SpecificGet replaces the stored value completely, including the lazy
			// set building below.
			if (getMethods != null) {
				Object current = getMethods.get(attrID);
				if (current != null) {
					result = ((SpecificGet) current).get();
					return result;
				}
			}
			// Non-set attributes are returned as stored.
			result = getObject(attrID);
			// For set attributes the stored value is the loaded set. A null value means it has not
			// been loaded yet.
			if (attrInfo.getSystemType() == 372965378L) {
				// A selection may only shape a set of a new entity; for a loaded entity this is a
				// RuntimeException.
				if (sel != null && !isNew()) {
					throw new java.lang.RuntimeException(
							"Programmer's error : non-null selection is only allowed for the first retrieval of a new entityset");
				}
				// Only a set that is not yet stored needs building.
				if (result == null) {
					// The set created by parseValues or setGhostObjects for this attribute, if
					// there is one.
					AppAbstractEntitySet currentSet = (AppEntitySet) entitySetInits.get(attrID);
					AppEntityInfo eInfo = null;
					// A subtype given through getValueAsSet(long, AppOID) replaces the attribute's
					// target entity, and a set without entity info is re-pointed to it.
					if (subTypes != null && subTypes.containsKey(attrID)) {
						eInfo = AppObjectModel.getEntityInfo((AppOID) subTypes.get(attrID));
						if ((currentSet != null) && (currentSet.getEntityInfo() == null)) {
							currentSet.resetTheIDTo(eInfo.getID());
						}
					} else {
						eInfo = attrInfo.getEntityToInfo();
					}
					// No prepared set and no selection means there is nothing to build, so null is
					// returned; this is the case for updater entities.
					if (currentSet == null && sel == null) {
						return null;
					}
					// A prepared set whose recordset already exists is reused as it is, without
					// reloading.
					if (currentSet != null && currentSet.getRecordset() != null) {
						result = currentSet;
					} else {
						// On a new entity the caller's selection replaces the prepared set. The
						// old set stops listening, and its added records are handed over to the
						// new set.
						if (isNew() && sel != null) {
							new AppAttributeSelection(attrID, sel);
							AppAbstractEntitySet newSet = createEntitySet(eInfo, sel);
							entitySetInits.put(attrID, newSet);
							if (currentSet != null) {
								removeEntityListener(currentSet);
								newSet.addedNewRecords = currentSet.addedNewRecords;
							}
							currentSet = newSet;
						}
						// querySetRef loads or creates the recordset and adds the set to
						// entitySetObjects.
						result = querySetRef(attrID);
					}
					// Stored with forReal false so isChanged is not raised; setObject still clears
					// isTransfered and sends change events.
					setObject(attrID, currentSet, false);
					// postSave for just this attribute, the same entityData call that afterCommit
					// makes for all attributes.
					entityData.postSave(attrID);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Every long overload converts through AppOIDPool.getOID and then uses the AppOID version.
	 */
	public final Object getValue(long attrID) {
		return getValue(AppOIDPool.getOID(attrID));
	}

	/**
	 * Retrieve of entity attached to some attribute.
	 */
	public final Object getValue(AppOID[] attrID) {
		// Walks the path one attribute at a time, stepping into each entity found. For [A, B], A
		// must hold an entity, and B's value from that entity is returned.
		if (attrID == null) {
			return null;
		}
		int i = 0;
		IAppEntity e = this;
		Object result = null;
		// A null OID anywhere in the path ends the walk with null.
		while (i < attrID.length) {
			if (attrID[i] == null) {
				return null;
			}
			// Each step goes through the entity's own getValue, so SpecificGet and lazy sets apply
			// at every level.
			result = e.getValue(attrID[i]);
			// When the last step yields an entity, that entity is the result.
			if (result instanceof IAppEntity) {
				e = (IAppEntity) result;
				if (i == attrID.length - 1) {
					result = e;
					break;
				}
				i++;
			} else {
				// A non-entity value is accepted only at the last step and only when it is
				// non-null; otherwise the whole path gives null.
				if (result != null && i == attrID.length - 1) {
					break;
				} else {
					return null;
				}
			}
		}
		return result;
	}

	/**
	 * Retrieve of entity attached to some attribute.
	 */
	public final String getValueAsString(AppOID[] attrID) {
		// Null is returned when the path is null, its value is null, or the last attribute has no
		// AppAttributeInfo.
		if (attrID != null) {
			Object value = getValue(attrID);
			if (value != null) {
				AppAttributeInfo attrInfo;
				// The last attribute of the path decides how the value is formatted.
				attrInfo = AppObjectModel.getAttributeInfo(attrID[attrID.length - 1]);
				if (attrInfo != null) {
					return attrInfo.valueToString(getSession(), value);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Retrieve the string text of a certain attribute.
	 */
	public final String getValueAsString(AppOID attrID) {
		// Same as the path version: formatting goes through the attribute's valueToString, with
		// null for missing values.
		if (attrID != null) {
			Object value = getValue(attrID);
			if (value != null) {
				AppAttributeInfo attrInfo;
				attrInfo = AppObjectModel.getAttributeInfo(attrID);
				if (attrInfo != null) {
					return attrInfo.valueToString(getSession(), value);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public final String getValueAsString(long attrID) {
		return getValueAsString(AppOIDPool.getOID(attrID));
	}

	/**
	 * Only a stored Boolean true gives true; null or any other type gives false.
	 */
	public boolean getValueAsBoolean(long attrID) {
		Object value = getValue(attrID);
		if ((value instanceof Boolean) && (((Boolean) value).booleanValue()))
			return true;
		else
			return false;
	}

	/**
	 * Any Number is widened to Double; null and non-numbers give null.
	 */
	public Double getValueAsDouble(long attrID) {
		Object value = getValue(attrID);
		Double result = null;
		if (value instanceof Double) {
			result = (Double) value;
		} else if (value instanceof Number) {
			result = new Double(((Number) value).doubleValue());
		}
		return result;
	}

	/**
	 * Numbers are truncated with intValue, for example 3.9 gives 3; null and non-numbers give 0.
	 */
	public int getValueAsInt(long attrID) {
		Object value = getValue(attrID);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		} else
			return 0;
	}

	/**
	 * Get a set of entities. A selection is allowed only for the first retrieval
	 * of an entityset in a new entity. It creates this entityset with the
	 * selection.
	 */
	public IAppEntitySet getValueAsSet(long attrID, AppAttributeSelection sel) {
		// The selection only has an effect the first time a set of a new entity is built (see
		// getValue).
		Object value = getValue(AppOIDPool.getOID(attrID), sel);
		if (value instanceof IAppEntitySet) {
			return (IAppEntitySet) value;
		} else {
			return null;
		}
	}

	/**
	 * Get a set of entities.
	 */
	public IAppEntitySet getValueAsSet(long attrID) {
		// The cast picks the selection overload with a null selection.
		return getValueAsSet(attrID, (AppAttributeSelection) null);
	}

	/**
	 * Get a set of entities. A different entity type can be used for the set.
	 */
	public IAppEntitySet getValueAsSet(long attrID, AppOID entityTypeID) {
		// The subtype is remembered for this attribute and only matters while the set has not been
		// stored yet.
		if (entityTypeID != null) {
			if (subTypes == null) {
				subTypes = new Hashtable();
			}
			subTypes.put(AppOIDPool.getOID(attrID), entityTypeID);
		}
		return getValueAsSet(attrID);
	}

	/**
	 * Get a set of entities with the given authorization setting. Returns null
	 * if the set could not be retrieved.
	 */
	public IAppEntitySet getValueAsSet(long attrID, boolean authorize) {
		// The authorization flag is swapped for the duration of the load and restored in finally,
		// even when the load fails.
		boolean originalBoolean = this.useAuthorization;
		try {
			this.useAuthorization = authorize;
			return getValueAsSet(attrID);
		} catch (AppException ex) {
			// An AppException is swallowed and the method returns null; other runtime exceptions
			// still propagate.
			if (AppCompilerDirectives.DEBUG) {
				AppDebug.printStackTrace(ex);
			}
		} finally {
			this.useAuthorization = originalBoolean;
		}
		return null;

	}

	/**
	 * Get an entity.
	 */
	public IAppEntity getValueAsEntity(long attrID) {
		// Returns null when the value is an OID or null rather than a loaded entity.
		Object value = getValue(attrID);
		if (value instanceof IAppEntity) {
			return (IAppEntity) value;
		} else {
			return null;
		}
	}

	/**
	 * Same as standard setValue except that an exception is thrown if
	 * checkRequired is set and the attribute is read-only.
	 */
	public final void setValue(AppOID attrID, Object value, boolean markChanged, boolean checkRequired) {
		// Nothing happens when the value is unchanged, including the read-only and state checks,
		// so setting an equal value never throws.
		if (AppEntityCheck.isChanged(getObject(attrID), value)) {
			// With checkRequired, a read-only attribute throws message 337313793 naming that
			// attribute.
			if (checkRequired && properties.isReadOnly(attrID)) {
				throw AppMsg.create(337313793L, entity, new AppOID[] { attrID });
			} else if (entityState == 2 && !AppObjectModel.getAttributeInfo(attrID).isComputed()) {
				// A loaded entity outside editing (state 2) only accepts computed attributes.
				throw AppMsg.create(337313794L, entity);
			}

			// For primitive type 1, an Integer is read as a day offset from the current UTC
			// calendar day and stored as that calendar's double value; for example 7 gives today
			// plus seven days.
			AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrID);
			if (attrInfo.getPrimitiveType() == 1L) {
				if (value instanceof Integer) {
					int amount = ((Integer) value).intValue();
					AppCalendar todayUTC = AppTimeZone.getCurrentUTC();
					todayUTC.addDays(amount);
					value = new Double(todayUTC.toDouble());
				} else if (value instanceof String) {
					// A String is parsed through the attribute info into its object form.
					value = attrInfo.toObject(getSession(), value);
				}
			}

			// A registered SpecificSet gets the converted value and takes over completely.
			// markChanged is not used in that case.
			Object current = null;
			if (setMethods != null) {
				current = setMethods.get(attrID);
				if (current != null) {
					((SpecificSet) current).set(value);
					return;
				}
			}
			// Otherwise the value is validated and stored by standardSetValue.
			standardSetValue(attrID, value, markChanged);
		}
	}

	/**
	 * Marks the change by default.
	 */
	public final void setValue(AppOID attrID, Object value, boolean checkRequired) {
		setValue(attrID, value, true, checkRequired);
	}

	/**
	 * Only paths of one or two attributes are supported: length 1 sets directly, length 2 sets on
	 * the referenced entity, and longer paths throw an AppException.
	 */
	public void setValue(AppOID[] attrID, Object value, boolean checkRequired) {
		if (attrID != null) {
			if (attrID.length == 1) {
				setValue(attrID[0], value, checkRequired);
			} else if (attrID.length == 2) {
				// The first attribute must hold a loaded entity; an OID value counts as missing.
				IAppEntity entityValue = getValueAsEntity(attrID[0].longValue());
				// The change on the sub-entity is transferred without validation, so it is visible
				// to this entity at once.
				if (entityValue != null) {
					entityValue.setValue(attrID[1], value, checkRequired);
					entityValue.transferWithoutValidation();
				} else {
					// A missing sub-entity is only logged, and the value is dropped.
					AppDebug.println("AppEntity.setValue(AppOID[], Object, boolean): attribute: " + attrID[0]
							+ " not in selection");
				}
			} else {
				throw new AppException(
						"Error in AppEntity.setValue(AppOID[], Object, boolean): attribute too long");
			}
		}
	}

	/**
	 * Marks the change and uses the given read-only check.
	 */
	public final void setValue(long attrID, Object value, boolean checkRequired) {
		setValue(AppOIDPool.getOID(attrID), value, true, checkRequired);
	}

	/**
	 * Set a value without marking as changed value and not checking the
	 * read-only property.
	 */
	public final void setDefault(AppOID attrID, Object aValue) {
		// Defaults neither mark the entity changed nor check read-only, but the state 2 check and
		// SpecificSet still apply.
		setValue(attrID, aValue, false, false);
	}

	public final void setDefault(long attrID, Object value) {
		setValue(AppOIDPool.getOID(attrID), value, false, false);
	}

	/**
	 * Standard setValue. The read-only check depends on the authorization
	 * setting of the entity.
	 */
	public final void setValue(AppOID attrID, Object value) {
		setValue(attrID, value, true, useAuthorization);
	}

	public final void setValue(long attrID, Object value) {
		setValue(AppOIDPool.getOID(attrID), value, true, useAuthorization);
	}

	public final void setValueSet(AppSequenceAttributeValues sequence) {
		// The recordset with the primary key and a Message field is built and opened here.
		AppFieldFactory factory = AppFieldFactory.getInstance();
		AppRecordset recordset = new AppRecordset();
		AppAttributeSelection sel = new AppAttributeSelection(this.getPrimaryKeyAttr());
		sel.constructRecordset(recordset);
		AppField[] fields = recordset.getFields();
		int count = fields.length;
		AppField[] newFields = new AppField[count + 1];
		for (int i = 0; i < count; i++) {
			newFields[i] = fields[i];
		}
		newFields[count] = factory.createField(7, "Message", 500);
		recordset.setFields(newFields);
		recordset.open();

		// values holds the new values, and theSequence gives the order in which they are applied.
		AppMap values = sequence.getValues();
		Vector theSequence = sequence.getSequence();
		// Attribute 281478685589509 has to be set before attribute
		// 281478685589511
		if (theSequence.contains(AppOIDPool.getOID(281478685589511L))
				&& theSequence.contains(AppOIDPool.getOID(281478685589509L))) {
			// When both attributes are present and 281478685589511 comes first, their positions
			// are swapped so that 281478685589509 is applied first. For example [511, X, 509]
			// becomes [509, X, 511].
			int PROPDATEindex = theSequence.indexOf(AppOIDPool.getOID(281478685589511L));
			int PROPDAINDEX = theSequence.indexOf(AppOIDPool.getOID(281478685589509L));
			if (PROPDATEindex < PROPDAINDEX) {
				theSequence.setElementAt(AppOIDPool.getOID(281478685589509L),
						PROPDATEindex);
				theSequence.setElementAt(AppOIDPool.getOID(281478685589511L),
						PROPDAINDEX);
			}
		}

		// Attributes are applied one by one in sequence order, so each setValue sees the results
		// of the earlier ones.
		for (int i = 0; i < theSequence.size(); i++) {
			AppOID thisAttribute = (AppOID) theSequence.elementAt(i);
			Object value = values.getValue(thisAttribute);
			Object theObject = null;
			// A nested AppSequenceAttributeValues is applied recursively to the referenced entity,
			// which is then transferred with validation.
			if (value instanceof AppSequenceAttributeValues && (theObject = getValue(thisAttribute)) instanceof IAppEntity) {
				IAppEntity theEntity = (IAppEntity) theObject;
				theEntity.setValueSet((AppSequenceAttributeValues) value);
				theEntity.transferChanges();
			} else {
				// The functional ID is set without the read-only check.
				if (thisAttribute.equals(home.getFunctionalIDAttr())) {
					// The functional id bypasses the read-only check but is still marked as
					// changed.
					setValue(thisAttribute, value, true, false);
				} else {
					// Other attributes use the standard setValue, whose read-only check follows
					// useAuthorization.
					setValue(thisAttribute, value);
				}
			}
		}
	}

	/**
	 * Builds a pick list for an entity-reference attribute. It uses a default selection when none
	 * is given, adds the list wheres, and loads through the referenced entity's home.
	 */
	public final IAppEntitySet getList(AppOID attrID, AppAttributeSelection selection, AppWhere where) {
		AppEntityInfo infoEntity = getEntityInfo(attrID);
		AppOID refEntityID = ((AppAbstractInfo) infoEntity).getID();
		// The default selection is the primary key plus the default show attribute of the
		// referenced entity.
		if (selection == null) {
			selection = new AppAttributeSelection();
			selection.putValue(infoEntity.getPrimaryKeyID());
			selection.putValue(infoEntity.getDefaultShowAttributeID());
		}
		if (infoEntity.getOrderingAttributeID() != null)
			;

		AppWhere queryWhere;
		// The caller's where is cloned so that the added criteria do not change it.
		if (where == null)
			queryWhere = new AppWhere();
		else
			queryWhere = (AppWhere) ((AppMarshal) where).clone();

		// Adds the home's added where, the registered SpecificGetWhere edits and the dynamic
		// where, in that order.
		getListWhere(attrID, queryWhere);

		// This local home belongs to the referenced entity and hides the field of the same name.
		AppEntityHome home = session.getEntityHome(((AppAbstractInfo) infoEntity).getID());
		// The load always runs with authorization true, whatever useAuthorization says.
		AppRecordset displayMasterEntityRecordset = home.load(selection, queryWhere, true);

		return new AppListEntitySet(home, refEntityID, selection, queryWhere, displayMasterEntityRecordset);
	}

	/**
	 * @param attrID Identifies the EntityRef, which value has to filled. attrID is
	 *               attribute of this entity, which is of type EntityRef.
	 */
	protected AppEntityInfo getEntityInfo(AppOID attrID) {
		// Returns the entity info the reference attribute points to.
		AppEntityInfo infoEntity = AppObjectModel.getAttributeInfo(attrID).getEntityToInfo();
		return infoEntity;
	}

	/**
	 * Start editing with the current authorization setting.
	 */
	public void beginEdit() {
		// Keeps the current authorization setting.
		beginEdit(useAuthorization);
	}

	/**
	 * The hook runs first, then the flag is stored for later calls and the modify right is
	 * checked.
	 */
	public final void beginEdit(boolean useAuthorization) {
		beforeBeginEdit();
		this.useAuthorization = useAuthorization;
		// check if current entity has restricted editing.
		if (!isAggregated && !properties.modifyAllowed() && entityState == 2 && useAuthorization) {
			// Only a loaded, non-aggregated record under authorization can be refused editing,
			// with message 4.
			throw AppMsg.create(4L, entity);
		}
		// Only a loaded record switches to editing and starts with no changes; a new entity stays
		// in state 0.
		if (entityState == 2) {
			entityState = 1;
			isChanged = false;
		}
		// start editing for all aggregated sub-objects
		Enumeration aggregatedElements = aggregatedChilds.elements();
		// Aggregated children enter editing with the same authorization flag.
		while (aggregatedElements.hasMoreElements()) {
			IAppEntity entity = (IAppEntity) aggregatedElements.nextElement();
			entity.beginEdit(useAuthorization);
		}
		// A fresh edit must be validated again before saving.
		valuesChecked = false;
		afterBeginEdit();
	}

	// Method for entity to cancel the edit of its values.
	public final void cancelEdit() {
		// Sequence 0 is the top level; nested sets and children get sequence + 1.
		cancelEdit(0);
	}

	/**
	 * Rolls back this entity, its loaded sets and its aggregated children to the values saved for
	 * currentSequence, then notifies listeners with event 4.
	 */
	final void cancelEdit(int currentSequence) {
		// Now go through all sets and let them do the cancel also
		beforeCancel();
		// Sets are cancelled first, one level deeper.
		Enumeration setElements = entitySetObjects.elements();
		while (setElements.hasMoreElements()) {
			((AppAbstractEntitySet) setElements.nextElement()).cancelEdit(currentSequence + 1);
		}
		// cancelCurrent reports whether changes remain, and that result becomes the new isChanged.
		boolean b = entityData.cancelCurrent(currentSequence);
		isChanged = b;

		// A new entity that has nothing left to change forgets that it was transferred.
		if (entityState == 0) {
			if (!isChanged) {
				originalChanged = false;
			}
		}
		Enumeration aggregatedElements = aggregatedChilds.elements();
		while (aggregatedElements.hasMoreElements()) {
			AppEntity entity = (AppEntity) aggregatedElements.nextElement();
			entity.cancelEdit(currentSequence + 1);
		}
		// Event 4 carries the sequence so that listeners can tell which level was cancelled.
		notifyListeners(new AppEntityEvent(4, new Integer(currentSequence)));
		isTransfered = true;
		afterCancel();
	}

	/**
	 * Check changes and retrieve actual values.
	 */
	public final void refreshEdit() {
		// Reloads the record from the database and restarts editing. Loaded sets, the parent and
		// the parent attribute are dropped, because the reinitialization passes null for them.
		Enumeration enumeration;
		// Owned sets stop listening before the reload creates new ones.
		synchronized (listeners) {
			enumeration = listeners.elements();
			while (enumeration.hasMoreElements()) {
				IAppEntityListener listener = (IAppEntityListener) enumeration.nextElement();
				if (listener instanceof AppEntitySet) {
					AppEntitySet entitySet = (AppEntitySet) listener;
					if (entitySetInits.contains(entitySet)) {
						removeEntityListener(entitySet);
					}
				}
			}
		}

		// Loaded sets are forgotten; initialize rebuilds entitySetInits from the selection.
		entitySetObjects.removeAllElements();
		// Reloads by id as an existing record with setReadOnly and business rules on, keeping the
		// authorization and functional-id flags.
		initialize(session, home, id, null, attributeSelection, null, null, false, null, null, false, true, true,
				useAuthorization, null, createNewFunctionalID);
		// The reloaded entity is in state 2, so beginEdit is needed to make it editable again.
		beginEdit();

		// Event 3 tells listeners that the values were refreshed.
		notifyListeners(new AppEntityEvent(3));
	}

	/**
	 * Normally a fire and forget method. Use transferChanges and some special
	 * methods for more complicated entities.
	 */
	public final AppAttributeValues saveEdit() {
		// Saves this entity's whole structure in one transaction, then runs audits and the
		// afterCommit and afterDestroy hooks. It returns the differences written for this entity,
		// or null when there were none.
		AppAttributeValues differences = null;
		Vector entitiesSaved = new Vector();
		Vector entitiesDestroyed = new Vector();
		Vector entitySetsSaved = new Vector();

		// The transaction is created from this entity's home and filled by the recursive saveEdit.
		AppTransactionEx tx = new AppTransactionEx(home);
		// Errors raised while collecting the changes propagate before the try block below.
		differences = saveEdit(tx, entitiesSaved, entitiesDestroyed, entitySetsSaved);
		// The commit receives the state object set with setState.
		try {
			tx.commit(state);
		} catch (AppException ex) {
			// When the commit fails, this entity is taken out of the updatedRecords of a parent
			// AppFreeEntitySet or AppMultiEntitySet, and the exception is rethrown.
			if (parent != null) {
				if (parent instanceof AppFreeEntitySet) {
					((AppFreeEntitySet) parent).updatedRecords.removeElement(this);
				} else if (parent instanceof AppMultiEntitySet) {
					((AppMultiEntitySet) parent).updatedRecords.removeElement(this);
				}
			}
			throw ex;
		}
		// An insert is audited as CREATED. An update, or any saved set, is audited as MODIFIED.
		if (inserted) {
			AppAudit.audit(this, AppAudit.CREATED);
		} else if (modified || entitySetsSaved.size() > 0) {
			AppAudit.audit(this, AppAudit.MODIFIED);
		}
		// Each saved set is audited when it still reports changes, and then gets its afterCommit.
		Enumeration enumeration = entitySetsSaved.elements();
		while (enumeration.hasMoreElements()) {
			AppAbstractEntitySet set = (AppAbstractEntitySet) enumeration.nextElement();
			// The audit kind follows the same rule as for the entity itself.
			if (set.isChanged()) {
				if (inserted) {
					AppAudit.audit(this, set, AppAudit.CREATED);
				} else if (modified || entitySetsSaved.size() > 0) {
					AppAudit.audit(this, set, AppAudit.MODIFIED);
				} else {
					if (deleted) {
						AppAudit.audit(this, set, AppAudit.DELETED);
					}
				}
			}
			// afterCommit runs for every saved set, changed or not.
			set.afterCommit();
		}
		// Each saved entity gets afterCommit, which raises its lock sequence and accepts its
		// values as original.
		enumeration = entitiesSaved.elements();
		Enumeration enumeration2;
		IAppEntityListener listener;
		// history line sets drop their entity set listeners before afterCommit
		while (enumeration.hasMoreElements()) {
			// Before each saved entity's afterCommit, this entity's WFHistoryLineSet listeners
			// drop their entity set listeners. The listeners are cloned because that call can
			// change the listener list.
			enumeration2 = ((Vector) listeners.clone()).elements();
			while (enumeration2.hasMoreElements()) {
				listener = (IAppEntityListener) enumeration2.nextElement();
				if (listener instanceof WFHistoryLineSet) {
					((WFHistoryLineSet)listener).removeEntitySetListeners();
				}
			}
			((AppEntity) enumeration.nextElement()).afterCommit();
		}
		// Call afterDestroy for all entities that were destroyed in the
		// transaction.
		enumeration = entitiesDestroyed.elements();
		// Entities destroyed inside the transaction are finished last.
		while (enumeration.hasMoreElements()) {
			((AppEntity) enumeration.nextElement()).afterDestroy();
		}
		// null when neither this entity nor its children produced differences.
		return differences;
	}

	/**
	 * The transaction parameter exists so that we can save the structure of the
	 * object hierarchy in one transaction.
	 */
	protected AppAttributeValues saveEdit(AppTransactionEx tx, Vector entitiesSaved, Vector entitiesDestroyed,
			Vector entitySetsSaved) {
		// Recursive part of the save. It checks state and rights, validates, collects differences,
		// saves new referenced entities and aggregated children, queues the insert or update, and
		// saves changed sets, all into tx.
		AppAttributeValues attributeValues = null;
		attributeValues = new AppAttributeValues();
		Vector excludedAttributes = new Vector();

		// A loaded record outside editing cannot be saved; message 6.
		if (entityState == 2) {
			throw AppMsg.create(6L, entity);
		}

		// An unchanged non-aggregated entity gives message 7. Aggregated children always continue,
		// so their parent can collect them.
		if (!isChanged() && !isAggregated) {
			throw AppMsg.create(7L, entity);
		}

		// Insert rights are checked only with authorization and only for entities that are not
		// detail-only.
		if (entityState == 0 && useAuthorization && !getEntityInfo().isOnlyDetail()) {
			if (!session.getRoleInfo().insertAllowed(getEntityInfo(), this)) {
				AppDebug.println(getEntityInfo().getText());
				// For entity 81687, a refusal caused by the folder gets its own message; all other
				// refusals use 1005125633.
				if (((AppAbstractInfo) entityInfo).getID().equals(81687L)
						&& session.getRoleInfo().insertNotAllowedDueToFolder(getEntityInfo(), this)) {
					throw AppMsg.create(633318815563857L);
				}
				throw AppMsg.create(1005125633L, ((AppAbstractInfo) entityInfo).getID());
			}
		}

		// Modify rights for an edited record are checked under the same conditions.
		if (entityState == 1 && useAuthorization && !getEntityInfo().isOnlyDetail()) {
			if (!session.getRoleInfo().modifyAllowed(getEntityInfo(), this)) {
				AppDebug.println(getEntityInfo().getText());
				throw AppMsg.create(4L, ((AppAbstractInfo) entityInfo).getID());
			}
		}

		// Set attributes are left out of the differences because sets save their own changes.
		Enumeration enumeration = entitySets.elements();
		while (enumeration.hasMoreElements()) {
			AppOID attrID = (AppOID) enumeration.nextElement();

			excludedAttributes.addElement(attrID);
		}
		// validateRecord is skipped when a validating transferChanges already ran since the last
		// beginEdit or save.
		if (!valuesChecked) {
			validateRecord();
		}

		// The client hook matches the coming insert or update.
		if (entityState == 0)
			beforeInsert();
		else
			beforeUpdate();

		// check mandatory fields
		checkMandatoryFields();

		// New localized entities get one localized line per language before the differences are
		// taken.
		if (entityState == 0 && entityInfo.isLocalized()) {
			// set all available languages
			setAllLocales();
		}
		// The lock sequence is not part of the saved differences.
		excludedAttributes.addElement(lockSequenceAttr);
		// Only changed attributes, minus sets and the lock sequence, are written.
		attributeValues = entityData.getDifferences(excludedAttributes);

		IAppIterator attrIterator = attributeValues.begin();
		while (!attrIterator.atEnd()) {
			AppOID attrID = (AppOID) attrIterator.key();
			// References among the changed values are written as the referenced entity's id, not
			// as the object.
			if (AppObjectModel.getAttributeInfo(attrID).getSystemType() == 372965377L) {

				// The reference's current value is read again so that a stored AppEntity can be
				// resolved.
				Object value = getValue(attrID);
				if (value != null && value instanceof AppEntity) {
					AppEntity insertEntity = (AppEntity) value;
					// A new, non-aggregated referenced entity owned by this entity, and having an
					// id, is inserted first in the same transaction.
					if (!insertEntity.isAggregated()) {
						if (this == insertEntity.getParent() && insertEntity.isNew()
								&& insertEntity.getID() != null) {
							// a new child entity is saved in the same
							// transaction
							insertEntity.saveEdit(tx, entitiesSaved, entitiesDestroyed, entitySetsSaved);
						}
					}
					// the reference now holds the id of the entity
					attributeValues.setValue(attrID, insertEntity.getID());
				}
			}
			attrIterator.advance();
		}

		// Execute actions of aggregated children
		Enumeration an_en = aggregatedChilds.elements();
		// Each aggregated child contributes its differences as a nested AppAttributeValues under
		// its parent attribute id.
		while (an_en.hasMoreElements()) {
			AppEntity tmpEntity = (AppEntity) an_en.nextElement();
			AppAttributeValues aValues = tmpEntity.saveEdit(tx, entitiesSaved, entitiesDestroyed, entitySetsSaved);
			if (aValues != null) {
				// getParentId of the child's selection is the attribute of this entity that holds
				// the child.
				attributeValues.setValue(tmpEntity.getSelection().getParentId(), aValues);

			}
		}
		// No differences at all means no insert or update is queued for this entity.
		if (attributeValues.getSize() == 0)
			attributeValues = null;
		// Execute my own actions
		if (!isAggregated && attributeValues != null) {
			// Only non-aggregated entities write their own row. The switch ignores state 2, which
			// was rejected above.
			switch (entityState) {
			case 0:
				// With deferred ids, a pre-commit step fills the functional id into the very
				// values map that is inserted next.
				if (home.getFunctionalIDAttr() != null && getValue(home.getFunctionalIDAttr()) == null
						&& idAfterCreate) {
					tx.addPreCommittable(new FunctionIDCreator(home, this, attributeValues));
				}
				// The same attributeValues object is queued here and filled later by
				// FunctionIDCreator.
				tx.insert(entity, attributeValues);
				entitiesSaved.addElement(this);
				inserted = true;
				modified = false;
				valuesChecked = false;
				break;
			case 1:
				// The update carries the lock sequence read at load time.
				tx.update(entity, id, lockSequenceId, attributeValues);
				entitiesSaved.addElement(this);
				modified = true;
				inserted = false;
				valuesChecked = false;
				break;
			}
		} else if (isAggregated) {
			// Aggregated children only record what kind of save happened; the parent's row carries
			// their values.
			switch (entityState) {
			case 0:
				entitiesSaved.addElement(this);
				inserted = true;
				modified = false;
				valuesChecked = false;
				break;

			case 1:
				entitiesSaved.addElement(this);
				modified = true;
				inserted = false;
				valuesChecked = false;
				break;
			}
		}
		// Sent changes for entitysets also
		if (!isAggregated) {
			// Changed sets are saved from entitySetInits, and a failure is tagged with the set's
			// parent attribute.
			Enumeration setEnum = entitySetInits.elements();
			while (setEnum.hasMoreElements()) {
				AppEntitySet set = (AppEntitySet) setEnum.nextElement();
				if (((AppAbstractEntitySet) set).isChanged()) {
					try {
						set.saveChanges(tx, entitiesSaved, entitiesDestroyed, entitySetsSaved);
					} catch (AppException ex) {
						// atrID lets callers tell which set attribute failed.
						ex.atrID = set.getParentAttribute();
						throw ex;
					}
				}
			}
			// Aggregated children do not save their own sets, so the owning entity saves their
			// changed loaded sets here.
			an_en = aggregatedChilds.elements();
			while (an_en.hasMoreElements()) {
				AppEntity tmpEntity = (AppEntity) an_en.nextElement();
				Enumeration setEnum2 = tmpEntity.getEntitySets().elements();
				while (setEnum2.hasMoreElements()) {
					AppEntitySet set = (AppEntitySet) setEnum2.nextElement();
					if (((AppAbstractEntitySet) set).isChanged()) {
						set.saveChanges(tx, entitiesSaved, entitiesDestroyed, entitySetsSaved);
					}
				}
			}
		}
		// null when nothing was collected (see above).
		return attributeValues;
	}

	/**
	 * The live Vector of loaded sets, not a copy.
	 */
	public Vector getEntitySets() {
		return entitySetObjects;
	}

	/**
	 * Compatible afterCommit.
	 */
	void afterCommit(boolean modified) {
		// Lets a caller force the update-or-insert choice before the usual afterCommit.
		this.modified = modified;
		afterCommit();
	}

	/**
	 * Called after the transaction has been committed successfully.
	 */
	void afterCommit() {
		// The lock sequence is raised by one to match the committed row; for example 4 becomes 5,
		// stored as an Integer without marking a change.
		if (!isAggregated) {
			lockSequenceId += 1;
			setObject(lockSequenceAttr, new Integer(lockSequenceId), false);
		}
		// modified wins over inserted when both are set.
		if (modified) {
			afterUpdate();
		} else if (inserted) {
			// afterInsert runs with state 1, so the hook no longer sees the entity as new; state
			// is then put back to 0 until the end of this method.
			entityState = 1;
			afterInsert();
			entityState = 0;
		}
		// Current values become the new originals.
		entityData.postSave();
		isChanged = false;
		// Event 2 with argument 100 tells listeners that the save completed.
		notifyListeners(new AppEntityEvent(2, 100));
		isTransfered = true;
		entityState = 1;

		// The session is told about the saved entity last, after all local state is final.
		session.entitySaved(this);
	}

	void afterDestroy() {
		// Marks the entity deleted, which makes isChanged false from now on.
		deleted = true;
		// Changed sets of a non-aggregated entity are saved into a fresh AppTransactionEx with
		// throwaway result vectors.
		if (!isAggregated) {
			Enumeration setEnum = entitySetInits.elements();
			while (setEnum.hasMoreElements()) {
				AppEntitySet set = (AppEntitySet) setEnum.nextElement();
				if (((AppAbstractEntitySet) set).isChanged()) {
					set.saveChanges(new AppTransactionEx(home), new Vector(), new Vector(), new Vector());
				}
			}
		}
		// The client hook runs after the sets.
		afterDelete();
	}

	public Vector getParents() {
		// Returns the ids of the chain of parents, nearest first. For C under B under A it gives
		// [B, A]; the list is empty when the entity info has no parent attribute.
		AppOID parentAttrID = entityInfo.getParentAttributeID();
		if (parentAttrID != null) {
			Vector parentIDs = new Vector();
			retrieveParents(parentAttrID, parentIDs);
			return parentIDs;
		} else {
			return new Vector();
		}
	}

	/**
	 * Follows the parent attribute upward, opening each parent through the home with only its
	 * parent reference selected.
	 */
	private void retrieveParents(AppOID parentAttrID, Vector parentIDs) {
		// The chain stops at the first empty parent reference.
		Object value = getValue(parentAttrID);
		if (value != null) {
			AppOID parentID = null;
			if (value instanceof AppEntity) {
				parentID = ((IAppEntity) value).getID();
			} else {
				parentID = (AppOID) value;
			}
			if (parentID != null) {
				// The sub-selection loads just the parent's primary key under the parent
				// attribute.
				AppAttributeSelection sel = new AppAttributeSelection(getPrimaryKeyAttr());
				AppAttributeSelection subSel = new AppAttributeSelection();
				subSel.putValue(parentAttrID, sel);
				parentIDs.addElement(parentID);
				// The parent is opened through this entity's home, so parent and child share one
				// entity type.
				IAppEntity parent = (AppEntity) this.getHome().open(parentID, subSel);
				((AppEntity) parent).retrieveParents(parentAttrID, parentIDs);
			}
		}
	}

	public Vector getChildren() {
		// Collects every descendant id depth first. If A has children B and C, and B has D, the
		// result is [B, D, C].
		Vector children = new Vector();
		retrieveChildren(this.getHome(), this.getID(), this.getPrimaryKeyAttr(), this.getEntityInfo().getParentAttributeID(),
				children);
		return children;
	}

	private static void retrieveChildren(AppEntityHome home, AppOID parentID, AppOID primaryKeyAttr,
			AppOID parentAttrID, Vector children) {
		// Any missing argument, such as a new entity without an id or an entity info without a
		// parent attribute, leaves the list empty.
		if (home != null && parentID != null && primaryKeyAttr != null && parentAttrID != null) {
			// Direct children are the records whose parent attribute equals parentID.
			IAppEntitySet directChildren = home.find(
					new AppAttributeSelection(primaryKeyAttr),
					new AppWhere(parentAttrID.longValue(),
							parentID));
			if (directChildren != null) {
				AppOID[] IDList = directChildren.getIdList();
				// Each child is added before its own descendants.
				for (int i = 0; i < IDList.length; i++) {
					children.addElement(IDList[i]);
					retrieveChildren(home, IDList[i], primaryKeyAttr, parentAttrID, children);
				}
			}
		}
	}

	/**
	 * Execute copy by retrieving new entity. Attribute selection is identical but
	 * could be changed after loading. Changes are done before the entity is
	 * transfered.
	 */
	public IAppEntity copy() {
		// The copy uses the same selection object as this entity.
		AppAttributeSelection templateSelection = getSelection();

		// openNew on the home gives a new record that receives the values.
		IAppEntity entity = home.openNew(templateSelection);

		// The template is copied first so later copying can build on it; any error here is
		// swallowed.
		AppOID tmpltID = getEntityInfo().getTemplateAttributeID();
		// errors while copying the template must not stop the copy itself
		try {
			if (tmpltID != null)
				entity.setValue(tmpltID, getValue(tmpltID), false);
		} catch (Throwable t) {
			;
		}

		// The new entity pulls the copyable attributes from this entity.
		entity.copyAttributeValues(this);

		// The default show value is copied with a dictionary label in front, but only if that
		// attribute may be copied.
		AppOID showAttrID = getEntityInfo().getDefaultShowAttributeID();

		if (showAttrID != null && AppCopyAttributesManager.copyAttribute(((AppAbstractInfo) getEntityInfo()).getID(), showAttrID)) {
			Object value = getValue(showAttrID);
			if (value instanceof String) {
				// For example, with label "Copy" and value "Main Printer" the first try is "Copy
				// Main Printer".
				String tmpS = getSession().getDictionary().getLabelText(281478665404417L) + " "
						+ (String) value;
				try {
					entity.setValue(showAttrID, tmpS, false);
				} catch (Throwable t) {
					try {
						// If that is rejected, spaces are removed, the text is uppercased and cut
						// to the maximum length: "COPYMAINPRINTER" with a maximum of 8 becomes
						// "COPYMAIN". A second failure is ignored.
						tmpS = AppUtilities.replace(tmpS, " ", "", false).toUpperCase();
						int maxLength = AppObjectModel.getAttributeInfo(showAttrID).getMaxLength();
						if (tmpS.length() > maxLength) {
							tmpS = tmpS.substring(0, maxLength);
						}
						entity.setValue(showAttrID, tmpS, false);
					} catch (Throwable t2) {
						;
					}
				}
			}
		}

		return entity;
	}

	/**
	 * Copies values from the given source entity into this one, attribute by attribute. Each
	 * attribute's errors are swallowed so one failure does not stop the rest.
	 */
	public final void copyAttributeValues(IAppEntity entity) {
		Vector copiedAttrs = new Vector();
		AppAttributeSelection templateSelection = entity.getSelection();
		// Each entry is a path; its first element is the source attribute.
		AppOID[][] attrIDSet = templateSelection.getAttribsSet();
		for (int attrIndex = 0; attrIndex < attrIDSet.length; attrIndex++) {
			AppOID templateAttr = attrIDSet[attrIndex][0];
			AppAttributeInfo templateAttrInfo = AppObjectModel.getAttributeInfo(templateAttr);
			// An attribute is copied once, and only if AppCopyAttributesManager allows it for the
			// source entity type.
			if (templateAttrInfo != null && !copiedAttrs.contains(templateAttr)
					&& AppCopyAttributesManager.copyAttribute(((AppAbstractInfo) entity.getEntityInfo()).getID(),
							((AppAbstractInfo) templateAttrInfo).getID())) {
				// References to entity 555024385 are never copied.
				if (templateAttrInfo.getEntityToInfo() != null
						&& ((AppAbstractInfo) templateAttrInfo.getEntityToInfo()).getID().longValue() == 555024385L) {
					continue;
				}
				// The matching attribute on this entity may differ from the source attribute.
				AppOID destinationAttributeID = AppCopyAttributesManager.getDestinationAttribute(this.getEntityInfo(),
						templateAttrInfo);

				if (destinationAttributeID != null) {
					long systemType = templateAttrInfo.getSystemType();
					try {
						// References other than the template attribute fall into two cases.
						if (systemType == 372965377L
								&& !((AppAbstractInfo) templateAttrInfo).getID()
										.equals(this.getEntityInfo().getTemplateAttributeID())) {
							// A dependent reference copies the second path element from the
							// source's referenced entity into this entity's own referenced entity,
							// then transfers it. It is not added to copiedAttrs.
							if (templateAttrInfo.isDependent()) {
								AppOID[] fAttrID = attrIDSet[attrIndex];
								Object entityObject = getValue(templateAttr);
								if (entityObject instanceof IAppEntity && fAttrID.length > 1) {
									Object detailObject = entity.getValue(new AppOID[] { templateAttr, fAttrID[1] });
									IAppEntity dependency = (IAppEntity) entityObject;
									dependency.setValue(fAttrID[1], detailObject, false);
									dependency.transferChanges();
								}
							} else {
								// Other references copy the value itself, without the read-only
								// check.
								this.setValue(destinationAttributeID, entity.getValue(templateAttr), false);
								copiedAttrs.addElement(templateAttr);
							}
						} else if ((systemType == 372965385L || systemType == 372965383L
								|| systemType == 372965384L) && 
								(!(entity.getEntityInfo()).equals(this.getEntityInfo())
										&& !this.getProperties().isReadOnly(destinationAttributeID)
										|| (entity.getEntityInfo()).equals(this.getEntityInfo())
												&& !entity.getProperties().isReadOnly(destinationAttributeID))) {
							// For three other system types the value is copied only when the
							// attribute is writable: on this entity when the types differ, or on
							// the source when both share one entity info.
							this.setValue(destinationAttributeID, entity.getValue(templateAttr), false);
							copiedAttrs.addElement(templateAttr);
						}
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Listeners are notified in the order they were added.
	 */
	public final synchronized void addEntityListener(IAppEntityListener listener) {
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public final synchronized void removeEntityListener(IAppEntityListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * This entity is the source of the notification.
	 */
	public final void notifyListeners(AppEntityEvent event) {
		// Uses this entity as the event source.
		notifyListeners(this, event);
	}

	public final void notifyListeners(IAppEntity source, AppEntityEvent event) {
		// A snapshot is walked, so listeners may add or remove listeners while being notified.
		Enumeration listenerEnumeration = ((Vector) listeners.clone()).elements();
		while (listenerEnumeration.hasMoreElements()) {
			IAppEntityListener listener = (IAppEntityListener) listenerEnumeration.nextElement();
			// Sets owned by this entity get parentEvent instead of entityEvent, and only when the
			// source has an id.
			if (listener instanceof AppEntitySet) {
				AppEntitySet entitySet = (AppEntitySet) listener;
				if (entitySetInits.contains(entitySet)) {
					if (source.getID() != null)
						entitySet.parentEvent(source, event);
					continue;
				}
			}
			// Every other listener gets entityEvent.
			listener.entityEvent(source, event);
		}
	}

	/**
	 * The selection object is replaced, not copied.
	 */
	protected final void setSelection(AppAttributeSelection selection) {
		attributeSelection = selection;
	}

	protected final boolean isValuesChecked() {
		return this.valuesChecked;
	}

	/**
	 * Top level, with validation, keeping the transferred flag.
	 */
	public final void transferChanges() {
		transferChanges(0, true, false);
	}

	/**
	 * Check values and commit changes to memory.
	 */
	final void transferChanges(int currentSequence, boolean validate) {
		// Keeps isTransfered as it is before the transfer.
		transferChanges(currentSequence, validate, false);
	}

	/**
	 * Check values and commit changes to memory.
	 * 
	 * @param clearAfterTransfered marks the entity as not transfered first
	 */
	final void transferChanges(int currentSequence, boolean validate, boolean clearAfterTransfered) {
		getDifferences(new Vector());
		// Mandatory fields are checked only when business rules are on and validation is
		// requested.
		if (businessRulesUsed && validate)
			checkMandatoryFields();

		// With clearAfterTransfered the entity counts as not transferred until the end of this
		// method.
		if (clearAfterTransfered)
			isTransfered = false;

		// For a new entity, a history line set that has new lines but was never loaded is loaded
		// now, so the loop below transfers it; errors are ignored.
		if (isNew()) {
			Enumeration entitySetsLoop = entitySetInits.elements();
			while (entitySetsLoop.hasMoreElements()) {
				AppEntitySet aSet = (AppEntitySet) entitySetsLoop.nextElement();
				if (aSet instanceof WFHistoryLineSet) {
					WFHistoryLineSet hSet = (WFHistoryLineSet) aSet;

					try {
						if (hSet.hasNewLines() && !entitySetObjects.contains(aSet)) {
							getValue(aSet.getParentAttribute());
						}
					} catch (Throwable t) {
						// errors while opening the history line set are ignored
					}
				}
			}
		}

		// Loaded sets transfer one level deeper, and a failure is tagged with the set's attribute.
		Enumeration en = entitySetObjects.elements();
		while (en.hasMoreElements()) {
			AppAbstractEntitySet entitySet = (AppAbstractEntitySet) en.nextElement();
			try {
				entitySet.transferChanges(currentSequence + 1, validate);
			} catch (AppException ex) {
				ex.atrID = entitySet.getParentAttribute();
				throw ex;
			}
		}

		// Aggregated children transfer with the same flags, one level deeper.
		Enumeration aggregatedElements = aggregatedChilds.elements();
		while (aggregatedElements.hasMoreElements()) {
			AppEntity entity = (AppEntity) aggregatedElements.nextElement();
			entity.transferChanges(currentSequence + 1, validate, clearAfterTransfered);
		}

		// validateRecord runs after children and sets, so it sees their transferred values.
		if (validate) {
			validateRecord();
		}

		// Current values are saved under currentSequence, which cancelEdit rolls back to.
		entityData.saveCurrent(currentSequence);
		// Event 2 reports the transfer to this entity's listeners.
		notifyListeners(this, new AppEntityEvent(2));

		// An aggregated entity also reports a change of its parent attribute to the parent's
		// listeners.
		if (isAggregated())
			((AppEntity) parent).notifyListeners(this,
					new AppEntityEvent(1, new AppOID[] { parentAttribute }));

		// A validated transfer lets saveEdit skip validateRecord.
		isTransfered = true;
		originalChanged = true;
		if (validate) {
			valuesChecked = true;
		}
	}

	/**
	 * Same steps as transferChanges, without the history line step. operationNotChanged adds a
	 * NoAttrChanged marker to the event sent to an aggregated entity's parent.
	 */
	public final void transferChanges7490(int currentSequence, boolean validate, boolean clearAfterTransfered,
			boolean operationNotChanged) {
		// The mandatory check follows the same rule as in transferChanges.
		if (businessRulesUsed && validate)
			checkMandatoryFields();

		if (clearAfterTransfered)
			isTransfered = false;
		// Transfer the changes to the children also
		Enumeration en = entitySetObjects.elements();
		while (en.hasMoreElements()) {
			AppAbstractEntitySet entitySet = (AppAbstractEntitySet) en.nextElement();
			try {
				entitySet.transferChanges(currentSequence + 1, validate);
			} catch (AppException ex) {
				ex.atrID = entitySet.getParentAttribute();
				throw ex;
			}
		}
		Enumeration aggregatedElements = aggregatedChilds.elements();
		while (aggregatedElements.hasMoreElements()) {
			AppEntity entity = (AppEntity) aggregatedElements.nextElement();
			entity.transferChanges(currentSequence + 1, validate, clearAfterTransfered);
		}
		if (validate) {
			validateRecord();
		}
		entityData.saveCurrent(currentSequence);
		notifyListeners(this, new AppEntityEvent(2));
		
		// The parent is told about the change either way; only the marker differs.
		if (isAggregated()) {
			// operationNotChanged marks the parent event with NoAttrChanged
			if (!operationNotChanged) {
				((AppEntity) parent).notifyListeners(this,
						new AppEntityEvent(1, new AppOID[] { parentAttribute }));
			} else {
				((AppEntity) parent).notifyListeners(this, new AppEntityEvent(1,
						new AppOID[] { parentAttribute }, new NoAttrChanged()));
			}
		}
		isTransfered = true;
		originalChanged = true;
		if (validate) {
			valuesChecked = true;
		}
	}

	/**
	 * Place values in entity data without checking business rules.
	 */
	public final void transferWithoutValidation() {
		// No validation and no mandatory check, so valuesChecked stays as it was and saveEdit will
		// validate later.
		transferChanges(0, false);
	}

	/**
	 * Check if the record is changed on the database.
	 */
	public final boolean isOriginalChanged() {
		// See the originalChanged field: true after any transferChanges.
		return originalChanged;
	}

	/**
	 * Destroys the entity in the database. (and removes from entityset if it is
	 * already applied).
	 */
	public final void destroy(boolean checkMode) {
		// Destroys this record in its own transaction and then runs afterDestroy, the DELETED
		// audit and event 12. With checkMode and no delete right, it returns silently instead of
		// throwing.
		if (checkMode == true && properties.deleteAllowed() == false)
			return;

		// A fresh transaction holds just this destroy.
		AppTransactionEx tx = new AppTransactionEx(home);
		Vector destroyed = new Vector();
		destroy(tx, destroyed, checkMode);
		// The commit runs before any afterDestroy, so hooks only run after a successful delete.
		tx.commit();
		// Call afterDestroy for all entities that were destroyed in the
		// transaction.
		Enumeration enumeration = destroyed.elements();
		while (enumeration.hasMoreElements()) {
			((AppEntity) enumeration.nextElement()).afterDestroy();
		}
		// The audit follows the afterDestroy hooks.
		AppAudit.audit(this, AppAudit.DELETED);

		// Event 12 tells listeners the entity is gone.
		notifyListeners(new AppEntityEvent(12));
	};

	/**
	 * Checks the delete right before destroying.
	 */
	public final void destroy() {
		destroy(true);
	};

	/**
	 * Allows entity to be destroyed in the scope of a transaction. This way a
	 * structure of entities can be destroyed.
	 */
	final void destroy(AppTransactionEx tx, Vector destroyed, boolean checkMode) {
		// Unlike the public destroy, a refused delete throws message 1011417089 here; aggregated
		// entities are never refused.
		if (checkMode && properties.deleteAllowed() == false && !isAggregated) {
			throw AppMsg.create(1011417089L, entity);
		}

		// The delete is keyed by id and the lock sequence read at load time.
		AppIdSet oe = new AppIdSet();
		oe.setValue(id, lockSequenceId);
		// beforeDelete runs before the destroy is queued.
		beforeDelete();
		destroyed.addElement(this);
		// The entity is added to destroyed so the caller can run afterDestroy after the commit.
		tx.destroy(entity, oe);
	}

	/**
	 * May be an entity or a set; see the parent field.
	 */
	public final Object getParent() {
		return parent;
	}

	public final AppOID getParentAttribute() {
		return parentAttribute;
	}

	/**
	 * Only replaces the reference; listeners and the parent attribute are left as they are.
	 */
	public final void setParent(Object theParentEntity) {
		parent = theParentEntity;
	}

	/**
	 * Entities ignore events from others unless a subclass overrides this.
	 */
	public void entityEvent(IAppEntity source, AppEntityEvent event) {
	}

	// Register is usually a empty method for beans that register themselves to
	// directories etc.
	protected void register() {
	}

	/**
	 * Per-attribute read-only, enabled and required flags used by the checks in this class.
	 */
	public AppProperties getProperties() {
		return properties;
	}

	/**
	 * Disabling also makes the attribute read-only.
	 */
	public final void setEnabled(AppOID attrID, boolean enable) {
		properties.setReadOnly(attrID, !enable);
		properties.setEnabled(attrID, enable);
	}

	public final void setEnabled(long _attrID, boolean enable) {
		setEnabled(AppOIDPool.getOID(_attrID), enable);
	}

	/**
	 * Stored in properties for the mandatory checks.
	 */
	protected final void setRequired(AppOID attrID, boolean required) {
		properties.setRequired(attrID, required);
	}

	public final void setRequired(long attrID, boolean required) {
		setRequired(AppOIDPool.getOID(attrID), required);
	}

	public final void setReadOnly(AppOID attrID, boolean readOnly) {
		setReadOnly(attrID, readOnly, true);
	}

	/**
	 * forGet is passed on to AppProperties.
	 */
	public final void setReadOnly(AppOID attrID, boolean readOnly, boolean forGet) {
		properties.setReadOnly(attrID, readOnly, forGet);
	}

	public final void setReadOnly(long attrID, boolean readOnly) {
		setReadOnly(AppOIDPool.getOID(attrID), readOnly);
	}

	protected void beforeDelete() {
	}; // Empty implementation defined for client implementation.

	/**
	 * Maps an action code to a hook: 0 insert, 1 delete, 2 query, 3 update. Other codes do
	 * nothing.
	 */
	void beforeAction(int action) {

		switch (action) {
		case 0:
			beforeInsert();
			break;
		case 1:
			beforeDelete();
			break;
		case 2:
			beforeQuery();
			break;
		case 3:
			beforeUpdate();
			break;
		}
	}

	/**
	 * Same codes as beforeAction, for the after hooks.
	 */
	void afterAction(int action) {
		switch (action) {
		case 0:
			afterInsert();
			break;
		case 1:
			afterDelete();
			break;
		case 2:
			afterQuery();
			break;
		case 3:
			afterUpdate();
			break;
		}
	}

	/**
	 * Check if mandatory values of this entity have been filled.
	 */
	protected void checkMandatoryFields() {
		// Delegates to AppEntityCheck, which uses this entity's properties and values.
		AppEntityCheck.checkMandatoryFields(this);
	}

	protected void afterDelete() {
	}

	protected void beforeUpdate() {
	}; // Empty implementation defined for client implementation.

	protected void afterUpdate() {
	};

	protected void beforeInsert() {
	}

	; // Empty implementation defined for client implementation.

	protected void afterInsert() {
	};

	protected void afterCreate() {
	};

	protected void afterQuery() {
	}

	protected void beforeQuery() {
	}

	;

	public void validateRecord() {
	}

	; // Empty implementation defined for client implementation.

	protected void beforeCancel() {
		return;
	}

	; // Empty implementation

	protected void afterCancel() {
		return;
	}

	; // Empty implementation

	protected void beforeBeginEdit() {
		return;
	}

	; // Empty implementation

	protected void afterBeginEdit() {
		return;
	}

	; // Empty implementation

	/**
	 * Only one SpecificGet per attribute; registering again replaces the earlier one.
	 */
	protected final void registerSpecificGet(AppOID attrID, SpecificGet method) {
		if (getMethods == null)
			getMethods = new Hashtable();
		getMethods.put(attrID, method);
	}

	public final void registerSpecificGet(long attrID, SpecificGet method) {
		registerSpecificGet(AppOIDPool.getOID(attrID), method);
	}

	/**
	 * Only one SpecificSet per attribute; registering again replaces the earlier one.
	 */
	protected final void registerSpecificSet(AppOID attrID, SpecificSet method) {
		if (setMethods == null)
			setMethods = new Hashtable();
		setMethods.put(attrID, method);
	}

	public final void registerSpecificSet(long attrID, SpecificSet method) {
		registerSpecificSet(AppOIDPool.getOID(attrID), method);
	}

	/**
	 * Registering a SpecificMessageHandler is optional. It is used to report a
	 * specific message when the where filters out the searched record.
	 */
	protected final void registerSpecificGetWhere(AppOID attrID, SpecificGetWhere method,
			SpecificMessageHandler message) {
		// The first registration creates both tables.
		if (getWhereMethods == null) {
			getWhereMethods = new Hashtable();
			getWhereMessages = new Hashtable();
		}
		// Methods accumulate per attribute in registration order, which is the order
		// addSpecificWhere applies them.
		if (!getWhereMethods.containsKey(attrID)) {
			Vector v = new Vector();
			v.addElement(new getWhereSpecific(method, message));
			getWhereMethods.put(attrID, v);
		} else {
			Vector v = (Vector) getWhereMethods.get(attrID);
			getWhereSpecific newObject = new getWhereSpecific(method, message);
			// An equal method-and-message pair is not added twice.
			if (!v.contains(newObject))
				v.addElement(newObject);
		}
	}

	/**
	 * Registers without a message, so a record filtered out by this method gets the generic
	 * not-found message.
	 */
	protected final void registerSpecificGetWhere(AppOID attrID, SpecificGetWhere method) {
		registerSpecificGetWhere(attrID, method, null);
	}

	/**
	 * long form without a message.
	 */
	public final void registerSpecificGetWhere(long attrID, SpecificGetWhere method) {
		registerSpecificGetWhere(AppOIDPool.getOID(attrID), method);
	}

	/**
	 * There can be more than one SpecificGetWhere registered. See also overloaded
	 * method.
	 */
	protected final void registerSpecificGetWhere(long attrID, SpecificGetWhere method,
			SpecificMessageHandler message) {
		// long form with a message.
		registerSpecificGetWhere(AppOIDPool.getOID(attrID), method, message);
	}

	/**
	 * Fetches the entity referred to by key for the EntityRef attribute attrID.
	 *
	 * @param key Identifies the searched entity: an AppOID (internal id), a
	 *            String (search code) or a Long (functional id).
	 */
	protected final IAppEntity getRefEntity(AppOID attrID, AppOID refEntityID, Object key,
			AppAttributeSelection selection) {

		// attrIDs carries the reference attribute into the error messages below.
		AppOID attrIDs[] = new AppOID[1];
		// The referenced entity's home does the lookup.
		AppEntityHome entityHome = session.getEntityHome(refEntityID);

		// specificOneAvailable is true when at least one registered where method has a message,
		// which allows specific messages below.
		boolean specificOneAvailable = false;
		getWhereSpecific specific[] = null;
		if (getWhereMethods != null) {
			Vector methodVector = (Vector) getWhereMethods.get(attrID);
			if (methodVector != null) {
				specific = new getWhereSpecific[methodVector.size()];
				methodVector.copyInto(specific);
				for (int i = 0; i < specific.length; i++) {
					if (specific[i].getMessage() != null) {
						specificOneAvailable = true;
						break;
					}
				}
			}
		}

		// An AppOID key looks up the record by primary key with all list wheres applied, including
		// the dynamic where.
		if (key instanceof AppOID) {
			AppOID entityID = (AppOID) key;
			AppOID entityIDField[] = new AppOID[1];
			entityIDField[0] = entityHome.getPrimaryKeyID();
			AppCriterium entityIDCriterium = new AppCriterium(entityIDField, entityID);
			AppWhere idWhere = new AppWhere();

			idWhere.putValue(1, entityIDCriterium);
			// Sub where, specific wheres and dynamic where are added to the id criterion.
			getListWhere(attrID, idWhere);

			try {
				return entityHome.open(null, idWhere, selection, null, null, this, attrID, true, false);
			} catch (AppException ex) {
				// On failure, the id is counted again with only the sub where. If the record
				// exists, a specific where filtered it out, and throwSpecificMessage reports which
				// one.
				AppWhere idWhereCopy = new AppWhere();
				idWhereCopy.putValue(1, entityIDCriterium);
				addSubWhere(attrID, idWhereCopy);
				// Only message 2 (not found) is translated; other errors are rethrown as they are.
				if (ex.getId() == 2L && specificOneAvailable) {
					if (entityHome.count(idWhereCopy, false) > 0) {
						throwSpecificMessage(entityHome, idWhereCopy, specific);
					} else {
						throw ex;
					}
				} else {
					throw ex;
				}
			}
		}
		// A String key is a search code matched against the referenced entity's search attribute.
		if (key instanceof String) {
			String searchCode = (String) key;

			AppOID searchCodeField[] = null;
			searchCodeField = new AppOID[1];
			searchCodeField[0] = AppObjectModel.getEntityInfo(refEntityID).getSearchAttributeID();

			// An entity without a search attribute gives message 9.
			if (searchCodeField[0] == null) {
				attrIDs[0] = attrID;
				throw AppMsg.create(9L, refEntityID, attrIDs);
			}
			AppCriterium searchCriterium = null;
			// Depending on the session setting, the code must match exactly or as a prefix; "PRN"
			// becomes "PRN*" otherwise.
			if (session.getFindExactSearchcode()) {
				searchCriterium = new AppCriterium(searchCodeField, searchCode);
			} else {
				searchCriterium = new AppCriterium(searchCodeField, searchCode + "*");
			}
			AppWhere searchWhere = new AppWhere();
			searchWhere.putValue(1, searchCriterium);
			// Unlike the AppOID branch, no dynamic where is added to string or Long lookups.
			addSubWhere(attrID, searchWhere);

			// The copy without specific wheres tells whether a specific where removed the record.
			AppWhere searchWhereCopy = (AppWhere) ((AppMarshal) searchWhere).clone();
			addSpecificWhere(attrID, searchWhere);

			// Counted first so that zero or several matches give clear messages before opening.
			int recordNumber = entityHome.count(searchWhere, false);
			switch (recordNumber) {
			case 0:
				// No match: a specific message when the record exists without the specific wheres,
				// otherwise message 10 naming the search attribute.
				if (specificOneAvailable && entityHome.count(searchWhereCopy, false) != 0) {
					// Throw a message which was declared specifically
					throwSpecificMessage(entityHome, searchWhereCopy, specific);
					break;
				}
				attrIDs[0] = attrID;
				throw AppMsg.create(10L, refEntityID, attrIDs,
						AppObjectModel.getAttributeInfo(
								AppObjectModel.getEntityInfo(refEntityID).getSearchAttributeID()).toString());
			// Exactly one match is opened below.
			case 1:
				break;
			// Several matches give message 11 with the count, for example 3 for three records
			// starting with "PRN".
			default:
				attrIDs[0] = attrID;
				throw AppMsg.create(11L, refEntityID, attrIDs, new Integer(
						recordNumber));
			}
			entityHome.getPrimaryKeyID();
			return entityHome.open(null, searchWhere, selection, null, null, this, attrID, true, true);

		}

		// A Long key is a functional id.
		if (key instanceof Long) {
			Long functionalID = (Long) key;
			AppOID functionalIDFields[] = null;
			// A referenced home without a functional id attribute gives message 21.
			if ((entityHome).getFunctionalIDAttr() == null) {
				attrIDs[0] = attrID;
				throw AppMsg.create(21L, refEntityID, attrIDs);
			}
			functionalIDFields = new AppOID[1];
			functionalIDFields[0] = entityHome.getFunctionalIDAttr();

			AppCriterium idCriterium = new AppCriterium(functionalIDFields, functionalID);
			AppWhere idWhere = new AppWhere();

			idWhere.putValue(1, idCriterium);
			// Same where building as the string branch: sub where, then a copy, then the specific
			// wheres.
			addSubWhere(attrID, idWhere);

			AppWhere idWhereCopy = (AppWhere) ((AppMarshal) idWhere).clone();
			addSpecificWhere(attrID, idWhere);
			try {
				return entityHome.open(null, idWhere, selection, null, null, this, attrID, true, false);
			} catch (AppException ex) {
				// On failure, a specific message when the copy still finds the record; otherwise
				// message 10.
				if (specificOneAvailable && entityHome.count(idWhereCopy, false) != 0) {
					// Throw a message which was declared specifically
					throwSpecificMessage(entityHome, idWhereCopy, specific);
					return null;
				} else {
					attrIDs[0] = attrID;
					throw AppMsg.create(10L, refEntityID, attrIDs,
							AppObjectModel.getAttributeInfo(
									AppObjectModel.getEntityInfo(refEntityID).getSearchAttributeID()).toString());
				}

			}

		}
		// Any other key type gives message 15.
		throw AppMsg.create(15L);
	}

	/**
	 * True when gEntity has this entity's id or the id of any entity up the parent chain, where a
	 * set parent is skipped to its own parent entity.
	 */
	private boolean isDescendent(IAppEntity gEntity) {
		// Compares ids, so this entity needs an id for the check.
		if (getID().equals(gEntity.getID())) {
			return true;
		}
		Object aParent = getParent();
		if (aParent == null) {
			return false;
		} else if (aParent instanceof IAppEntitySet) {
			// A set parent is crossed to its owning entity; a set without one ends the chain with
			// false.
			AppEntity entityParent = (AppEntity) ((IAppEntitySet) aParent).getParent();
			if (entityParent != null) {
				return entityParent.isDescendent(gEntity);
			} else {
				return false;
			}
		} else {
			AppEntity entityParent = (AppEntity) aParent;
			if (entityParent.getID().equals(gEntity.getID())) {
				return true;
			} else {
				return entityParent.isDescendent(gEntity);
			}
		}
	}

	/**
	 * Standard handling for a setValue on an ENTITYREF attribute. An Integer 0
	 * clears the reference, a Long is taken as an id, an AppOID is looked up and
	 * an AppEntity is used itself.
	 *
	 * @param pID    attribute to set
	 * @param pValue new value to set
	 */
	protected final void standardSetEntityRef(AppOID pID, Object pValue, boolean forReal) {
		// Integer 0 clears the reference, and a Long is turned into an AppOID before anything
		// else.
		if (pValue instanceof Integer && ((Integer) pValue).intValue() == 0) {
			pValue = null;
		}
		if (pValue instanceof Long) {
			Long lValue = (Long) pValue;
			pValue = new AppOID(lValue.longValue());
		}
		// What is stored now decides the form of the new value: an id for plain references, an
		// AppEntity when a sub-selection holds a loaded entity.
		Object currentValue = getValue(pID);
		AppAttributeInfo lInfo = AppObjectModel.getAttributeInfo(pID);
		AppEntityInfo lEntityInfo = lInfo.getEntityToInfo();
		AppOID refID = ((AppAbstractInfo) lEntityInfo).getID();
		// The stored value is an id or null, so the result is stored as an id where possible.
		if (!(currentValue instanceof AppEntity)) // we have an OID now
		{
			// An AppOID is looked up first, so it must exist and pass the list wheres; only its id
			// is stored.
			if (pValue instanceof AppOID) {
				IAppEntity entity = getRefEntity(pID, refID, pValue, new AppAttributeSelection());
				setObject(pID, entity.getID(), forReal);
			} else if (pValue instanceof AppEntity) {
				// a new entity is kept as reference, otherwise its id is used
				if (((AppEntity) pValue).isNew()) {
					// A new entity has no row yet, so the object itself is stored and adopted as a
					// child unless that would create a cycle.
					setObject(pID, pValue, forReal);
					if (!this.isDescendent((IAppEntity) pValue))
						((AppEntity) pValue).parent = this;
				} else {
					// An existing entity is reduced to its id.
					setObject(pID, ((AppEntity) pValue).getID(), forReal);
				}
			} else if (pValue == null) {
				setObject(pID, null, forReal);
				;
			} else {
				// Other keys, such as a search code String, are resolved through getRefEntity.
				IAppEntity entity = getRefEntity(pID, refID, pValue, new AppAttributeSelection());
				setObject(pID, entity.getID(), forReal);
			}
		} else // we have an ENTITY now
		{
			// The stored value is an entity, so a new AppEntity replaces it as an object.
			if (pValue instanceof AppEntity) {
				setObject(pID, pValue, forReal);
				if (!this.isDescendent((IAppEntity) pValue))
					((AppEntity) pValue).parent = this;
			} else if (pValue == null) {
				// null does not clear the sub-entity: an empty new one with the same selection is
				// opened and stored instead.
				AppEntity childEntity = (AppEntity) currentValue;
				AppEntityHome entityHome = childEntity.getHome();
				AppAttributeSelection sel = childEntity.getSelection();

				IAppEntity child = entityHome.openNew(null, sel, this, pID, false, false);
				setObject(pID, child, forReal);
			}
			else {
				// Other keys are resolved with the current entity's type and selection, so the new
				// entity has the same loaded attributes.
				IAppEntity currentEntity = (IAppEntity) getValue(pID);
				IAppEntity entity = getRefEntity(pID, currentEntity.getEntity(), pValue,
						currentEntity.getSelection());
				setObject(pID, entity, forReal);
			}
		}
	}

	/*
	 * Same as above; notifyChange false suppresses the change notifications.
	 */
	protected final void standardSetEntityRef(AppOID pID, Object pValue, boolean forReal, boolean notifyChange) {
		// Same rules as the three-argument version; notifyChange is passed to setObject.
		if (pValue instanceof Integer && ((Integer) pValue).intValue() == 0) {
			pValue = null;
		}
		if (pValue instanceof Long) {
			Long lValue = (Long) pValue;
			pValue = new AppOID(lValue.longValue());
		}
		Object currentValue = getValue(pID);
		AppAttributeInfo lInfo = AppObjectModel.getAttributeInfo(pID);
		AppEntityInfo lEntityInfo = lInfo.getEntityToInfo();
		AppOID refID = ((AppAbstractInfo) lEntityInfo).getID();
		// See the three-argument version for each case.
		if (!(currentValue instanceof AppEntity)) // we have an OID now
		{
			if (pValue instanceof AppOID) {
				IAppEntity entity = getRefEntity(pID, refID, pValue, new AppAttributeSelection());
				setObject(pID, entity.getID(), forReal, notifyChange);
			} else if (pValue instanceof AppEntity) {
				// a new entity is kept as reference, otherwise its id is used
				if (((AppEntity) pValue).isNew()) {
					setObject(pID, pValue, forReal, notifyChange);
					if (!this.isDescendent((IAppEntity) pValue))
						((AppEntity) pValue).parent = this;
				} else {
					setObject(pID, ((AppEntity) pValue).getID(), forReal, notifyChange);
				}
			} else if (pValue == null) {
				setObject(pID, null, forReal, notifyChange);
				;
			} else {
				IAppEntity entity = getRefEntity(pID, refID, pValue, new AppAttributeSelection());
				setObject(pID, entity.getID(), forReal, notifyChange);
			}
		} else // we have an ENTITY now
		{
			if (pValue instanceof AppEntity) {
				setObject(pID, pValue, forReal, notifyChange);
				if (!this.isDescendent((IAppEntity) pValue))
					((AppEntity) pValue).parent = this;
			} else if (pValue == null) {
				AppEntity childEntity = (AppEntity) currentValue;
				AppEntityHome entityHome = childEntity.getHome();
				AppAttributeSelection sel = childEntity.getSelection();

				IAppEntity child = entityHome.openNew(null, sel, this, pID, false, false);
				setObject(pID, child, forReal, notifyChange);
				;
			}
			else {
				IAppEntity currentEntity = (IAppEntity) getValue(pID);
				IAppEntity entity = getRefEntity(pID, currentEntity.getEntity(), pValue,
						currentEntity.getSelection());
				setObject(pID, entity, forReal, notifyChange);
			}
		}
	}

	/**
	 * long form of standardSetEntityRef.
	 */
	protected final void standardSetEntityRef(long pID, Object pValue, boolean forReal) {
		standardSetEntityRef(AppOIDPool.getOID(pID), pValue, forReal);
	}

	/**
	 * Runs the attribute's validation without storing anything; unknown attributes are not
	 * checked.
	 */
	protected final void validateX(AppOID attrID, Object value) throws RuntimeException {
		AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attrID);

		if (attributeInfo != null) {
			attributeInfo.validate(getSession(), attributeInfo, value);
		}
	}

	// Execute standard setValue
	public final void standardSetValue(AppOID attrID, Object value, boolean forReal) throws RuntimeException {
		// The normal store path after setValue's checks: the updater sentinel, validation, then
		// reference handling or a plain store.
		AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attrID);
		// For updater entities the sentinel skips validation and reference lookup.
		if (isUsedAsUpdater() && value != null) {
			if (value.equals(makeAttributeEmpty)) {
				setObject(attrID, value, forReal);
				return;
			}
		}
		// Validation may throw before anything is stored.
		if (attributeInfo != null) {
			attributeInfo.validate(getSession(), attributeInfo, value);
		}
		// Entity references go through lookup and adoption, other types are stored directly.
		if (attributeInfo.getSystemType() == 372965377L) {
			standardSetEntityRef(attrID, value, forReal);
		} else {
			setObject(attrID, value, forReal);
		}
		// Attributes that others are calculated from trigger a recalculation of those fields.
		if (attributeInfo.getDependantCalculatedFields() != null)
			AppCustomComputedFields.setDependantCalculatedFields(this, attributeInfo);
	}

	// Overloading of the setValue method
	public final void standardSetValue(AppOID attrID, Object value, boolean forReal, boolean notifyChange)
			throws RuntimeException {
		// Same as the three-argument version, with notification control.
		AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attrID);
		if (isUsedAsUpdater() && value != null) {
			if (value.equals(makeAttributeEmpty)) {
				setObject(attrID, value, forReal, notifyChange);
				return;
			}
		}
		if (attributeInfo != null) {
			attributeInfo.validate(getSession(), attributeInfo, value);
		}
		if (attributeInfo.getSystemType() == 372965377L) {
			standardSetEntityRef(attrID, value, forReal, notifyChange);
		} else {
			setObject(attrID, value, forReal, notifyChange);
		}
		if (attributeInfo.getDependantCalculatedFields() != null)
			AppCustomComputedFields.setDependantCalculatedFields(this, attributeInfo);
	}

	/**
	 * Marks the change; reference handling and validation still apply.
	 */
	public final void standardSetValue(long attrID, Object value) {
		standardSetValue(AppOIDPool.getOID(attrID), value, true);
	}

	/**
	 * Returns null while entityData is not yet created.
	 */
	protected final Object getObject(AppOID attrID) {
		Object value = null;
		if (entityData != null) {
			value = entityData.getCurrentValue(attrID);
		}
		return value;
	}

	/**
	 * Raw stored value without SpecificGet, computed fields or lazy sets.
	 */
	public final Object getObject(long attrID) {
		return getObject(AppOIDPool.getOID(attrID));
	}

	// Execute set object
	protected final void setObject(AppOID attrID, Object value, boolean forReal) {
		// Stores the value, updates the flags and id, then notifies the parent (for aggregated
		// entities), own listeners and the listeners of dependent calculated fields.
		if (entityData == null) {
			entityData = new AppEntityData();
		}
		// The old value travels with the change event.
		Object oldValue = entityData.getCurrentValue(attrID);
		entityData.putCurrentElement(attrID, value);
		// Any store makes the entity untransferred, even when forReal is false.
		isTransfered = false;
		if (forReal) {
			isChanged = true;
		}
		AppAttributeInfo attributeInfo = null;
		attributeInfo = AppObjectModel.getAttributeInfo(attrID);
		// Storing an attribute of system type 372965381 also replaces id. A non-AppOID value
		// throws after it was already stored.
		if (attributeInfo.getSystemType() == 372965381L) {
			if (value instanceof AppOID) {
				id = (AppOID) value;
			} else
				throw new AppException("Type of value must be AppOID");
		}
		// The updater sentinel is stored silently, with no events.
		if(isUsedAsUpdater() && value != null) {
			if (value.equals(makeAttributeEmpty)) return;
		}
		// The parent hears of the change first, with the attribute wrapped in an array.
		if (isAggregated())
			((AppEntity) parent).notifyListeners(this, new AppEntityEvent(1,
					new AppOID[] { attrID }, oldValue));
		notifyListeners(new AppEntityEvent(1, attrID, oldValue));

		// One extra event with a null old value is sent for each dependent calculated field.
		AppOID[] dependants = attributeInfo.getDependantCalculatedFields();
		if (dependants != null && dependants.length > 0) {
			for (int i = 0; i < dependants.length; i++) {
				notifyListeners(new AppEntityEvent(1, dependants[i], null));
			}
		}
	}

	// Execute setObject; notifyChange false suppresses the change
	// notifications
	protected final void setObject(AppOID attrID, Object value, boolean forReal, boolean notifyChange) {
		// notifyChange false suppresses all three kinds of events, but storing, flags and the id
		// update happen as usual.
		if (entityData == null) {
			entityData = new AppEntityData();
		}
		Object oldValue = entityData.getCurrentValue(attrID);
		entityData.putCurrentElement(attrID, value);

		isTransfered = false;
		if (forReal) {
			isChanged = true;
		}
		AppAttributeInfo attributeInfo = null;
		attributeInfo = AppObjectModel.getAttributeInfo(attrID);
		if (attributeInfo.getSystemType() == 372965381L) {
			if (value instanceof AppOID) {
				id = (AppOID) value;
			} else
				throw new AppException("Type of value must be AppOID");
		}
		if(isUsedAsUpdater() && value != null) {
			if ((value.equals(makeAttributeEmpty))) return;
		}

		// With notifyChange the same events are sent in the same order as in the three-argument
		// setObject.
		if (notifyChange) {
			if (isAggregated()) {
				((AppEntity) parent).notifyListeners(this, new AppEntityEvent(1,
						new AppOID[] { attrID }, oldValue));
			}
			notifyListeners(new AppEntityEvent(1, attrID, oldValue));

			AppOID[] dependants = attributeInfo.getDependantCalculatedFields();
			if (dependants != null && dependants.length > 0) {
				for (int i = 0; i < dependants.length; i++) {
					notifyListeners(new AppEntityEvent(1, dependants[i], null));
				}
			}
		}

	}

	/**
	 * Fills only attributes that are empty here, not read-only, and non-null in rhsEntity, through
	 * the standard setValue with its checks and events.
	 */
	protected final void setValues(AppEntity rhsEntity) {
		AppAttributeSelection selection = rhsEntity.getSelection();
		int co = selection.getSize();
		for (int i = 0; i < co; i++) {
			AppOID attrID = selection.getAttributeId(i);
			Object value = rhsEntity.getValue(attrID);
			if ((properties.isReadOnly(attrID) != true) && (getValue(attrID) == null) && (value != null)) {
				setValue(attrID, value);
			}
		}
	}

	/**
	 * Fills the entity and its child ghost objects with the given values.
	 */
	protected final void setGhostObjects(AppAttributeSelection selection, AppAttributeValues values) {
		// Builds a read-only entity straight from given values, without loading: state 2, child
		// ghost entities for reference sub-selections, and prepared sets.
		entityData = new AppEntityData(values);
		// Ghost entities start as loaded, non-editable records.
		entityState = 2;
		int co = selection.getSize();
		// does this entity have an primary key? (aggregated entities do not
		// have)
		if (this.getPrimaryKeyAttr() != null) {
			// Aggregated entities have no primary key, so they keep their id unset.
			this.id = (AppOID) values.getValue(this.getPrimaryKeyAttr());
		}
		// Only sub-selections need extra objects; plain values are already in entityData.
		for (int i = 0; i < co; i++) {
			AppOID attrID = selection.getAttributeId(i);
			long sysType = AppObjectModel.getAttributeInfo(attrID).getSystemType();

			// A reference with nested values becomes a ghost child filled recursively; a plain id
			// value is left as it is.
			if (sysType == 372965377L && selection.containsSubSelection(i)) {
				AppOID refID = ((AppAbstractInfo) AppObjectModel.getAttributeInfo(selection.getAttributeId(i))
						.getEntityToInfo()).getID();
				AppEntityHome home = session.getEntityHome(refID);
				// The child comes from the referenced home's getGhostEntity.
				AppEntity child = home.getGhostEntity();
				Object valueObject = values.getValue(attrID);

				if (valueObject instanceof AppAttributeValues) {
					child.parent = this;
					child.setGhostObjects(selection.getSubSelection(i), (AppAttributeValues) valueObject);
					entityData.putCurrentElement(attrID, child);
				}
			} else if (sysType == 372965378L && selection.containsSubSelection(i)) {
				// Sets are only prepared here; getValue loads them when they are first read.
				entitySetInits.put(selection.getAttributeId(i),
						createEntitySet(AppObjectModel.getAttributeInfo(attrID).getEntityToInfo(),
								selection.getSubSelection(i)));
			}
		}

		// afterQuery runs once the whole tree is filled.
		afterQuery();
	}

	// added for consistency
	public final void setObject(long attrID, Object valueObject) {
		// Marks the change.
		setObject(AppOIDPool.getOID(attrID), valueObject, true);
	}

	// added for consistency
	public final void setObject(long attrID, Object valueObject, boolean forReal) {
		setObject(AppOIDPool.getOID(attrID), valueObject, forReal);
	}

	/**
	 * The live current values map.
	 */
	public final AppAttributeValues getValues() {
		return entityData.getCurrentValues();
	}

	/**
	 * Returns a copy of the current values with sub-entities replaced by their own getAllValues,
	 * sets replaced by null, and computed fields recalculated.
	 */
	public final AppAttributeValues getAllValues() {
		// Cloned so that the replacements do not touch entityData.
		AppAttributeValues currentValues = (AppAttributeValues) entityData.getCurrentValues().clone();
		IAppIterator itr = currentValues.begin();
		while (!itr.atEnd()) {
			Object val = itr.value();
			if (val instanceof IAppEntity) {
				val = ((AppEntity) val).getAllValues();
				currentValues.setValue(itr.key(), val);
			}
			if (val instanceof IAppEntitySet) {
				currentValues.setValue(itr.key(), null);
			}
			itr.advance();
		}
		// Computed fields are read through getValue, so custom computed fields are calculated
		// fresh.
		for (int i = 0; i < computedFields.size(); i++) {
			AppAttributeInfo attrInfo = (AppAttributeInfo) computedFields.elementAt(i);
			Object attrValue = getValue(attrInfo.getID());
			currentValues.setValue(attrInfo.getID().longValue(), attrValue);
		}
		return currentValues;
	}

	/**
	 * Copies rhsEntity's current and original values entry by entry; keys missing in rhsEntity
	 * keep their values here.
	 */
	protected final void copyValues(AppEntity rhsEntity) {
		// copy the current values
		IAppIterator itr = ((AppMap) rhsEntity.entityData.getCurrentValues()).begin();
		// Current values first, then originals, both without events or change flags.
		while (!itr.atEnd()) {
			AppOID attrID = (AppOID) itr.key();
			Object value = itr.value();
			entityData.putCurrentElement(attrID, value);
			itr.advance();
		}
		// copy the original values
		itr = ((AppMap) rhsEntity.entityData.getOriginalValues()).begin();
		while (!itr.atEnd()) {
			AppOID attrID = (AppOID) itr.key();
			Object value = itr.value();
			entityData.putOriginalElement(attrID, value);
			itr.advance();
		}
	}

	/**
	 * The ordering value is set by calulating the highest number of the ordering
	 * attributes of a currently loaded set
	 * 
	 * @param orderingAttrID The Attribute ID of the attribute that is used for
	 *                       sorting
	 */
	protected void setDefaultOrderingAttribute(long orderingAttrID) {
		// Picks the next ordering value as the highest existing value plus 10; for existing values
		// 10, 20 and 30 it sets 40, and with no values it sets 10.
		Object aParent = getParent();
		IAppEntitySet entityParentSet;
		int max = 0;
		// The fallback query selects only the ordering attribute.
		AppAttributeSelection newSelection = new AppAttributeSelection(5, 5);
		newSelection.putValue(orderingAttrID);
		// The parent set is used only when it already selects the ordering attribute; otherwise
		// all records of the home are searched.
		if (aParent instanceof IAppEntitySet
				&& ((IAppEntitySet) aParent).getAttributeSelection().contains(AppOIDPool.getOID(orderingAttrID))) {
			entityParentSet = (IAppEntitySet) aParent;
		} else {
			entityParentSet = getHome().find(newSelection, new AppWhere());
		}
		// Plain sets are scanned by hand, and only Integer values count.
		if (!(entityParentSet instanceof AppAbstractEntitySet)) {
			AppOID[] entityIDList = entityParentSet.getIdList();
			Object newVal;
			for (int i = 0; i < entityIDList.length; i++) {
				newVal = entityParentSet.getAttributeValue(entityIDList[i], orderingAttrID);
				if (newVal instanceof Integer && (((Integer) newVal).intValue() > max)) {
					max = ((Integer) newVal).intValue();
				}
			}
		} else {
			// Entity sets compute the maximum themselves.
			max = ((AppAbstractEntitySet) entityParentSet).getMaxOrderingAttributeValue();
		}

		// The value goes through the standard setValue, so read-only and state checks apply.
		setValue(orderingAttrID, new Integer(max + 10));
	}

	/**
	 * Excludes the values of the attribute already used by the other records of
	 * the parent set.
	 * 
	 * @param homeWhere      the original where to be edited
	 * @param itemTypeAttrID the attribute by which we want to have unique entities
	 */
	public void makeWhereUniqueAttribute(AppWhere homeWhere, long itemTypeAttrID) {
		// Only records inside a parent set are handled; otherwise homeWhere is left unchanged.
		Object aParent = getParent();
		if (aParent instanceof IAppEntitySet) // Just for safety
		{
			IAppEntitySet entityParentSet = (IAppEntitySet) aParent;
			// The ids of all records in the parent set.
			AppOID[] entityIDList = entityParentSet.getIdList();

			Vector uniqueElements = new Vector();

			AppOID currentAttrID = null; // check on attribute ref ID
			// This record's own reference value is allowed again, so it is left out.
			AppOID currentAttrRefID = getSubOID(itemTypeAttrID);
			// -1 stands for no current value, so nothing is excluded on its account.
			long currentRefID = (currentAttrRefID == null) ? -1 : currentAttrRefID.longValue();
			AppOID itemTypeAttrRefID;

			itemTypeAttrRefID = AppOIDPool.getOID(itemTypeAttrID);
			AppAttributeSelection selection = null;

			// Reads values from the set when loaded, otherwise opens each record with just this
			// attribute.
			boolean selectedAttribute = entityParentSet.getAttributeSelection().contains(itemTypeAttrRefID);
			for (int i = 0; i < entityIDList.length; i++) {
				currentAttrID = null;
				if (selectedAttribute) {
					currentAttrID = (AppOID) entityParentSet.getAttributeValue(entityIDList[i], itemTypeAttrID);
				} else {
					if (selection == null) {
						selection = new AppAttributeSelection(5, 5);
						selection.putValue(itemTypeAttrID);
					}
					// the attribute is not loaded in the set, so the entity
					// itself is opened
					IAppEntity tmpChild = entityParentSet.open(entityIDList[i], selection);
					if (tmpChild != null)
						currentAttrID = tmpChild.getSubOID(itemTypeAttrID);
				}
				// For example, with records using 5, 7 and 7 and this one using 5, the excluded
				// list is [7, 7].
				if (currentAttrID != null && (currentAttrID.longValue() != currentRefID))
					uniqueElements.addElement(currentAttrID);
			}

			AppOID[] availableChildIDList = new AppOID[uniqueElements.size()];
			uniqueElements.copyInto(availableChildIDList);

			// An empty list adds no criterion.
			if (availableChildIDList.length > 0) {
				AppAttributeInfo refAttrInfo = AppObjectModel.getAttributeInfo(itemTypeAttrRefID);
				long primaryKey = (refAttrInfo.getEntityToInfo()).getPrimaryKeyID().longValue();

				// The criterion works on the referenced entity's primary key and is negated, so
				// used values are excluded.
				AppCriterium crit = new AppCriterium(primaryKey, availableChildIDList);
				crit.setNegator(true);
				homeWhere.putValue(1, crit);
			}
		}
	}

	/**
	 * Check if an Value (ie. "BR3999-C9009") has not yet been used by any objects
	 * taking part of a entity set.
	 * 
	 * @param attributeID The attribute that must be checked
	 * @param newValue    The new value containing the functional attribute (i.e.
	 *                    BR3999-C9009)
	 * @return True, if attribute value is unique
	 */
	public boolean checkUniqueValue(long attributeID, Object newValue) {
		// Default message 71368 and no scope.
		return checkUniqueValue(attributeID, newValue, 0L);
	}

	public boolean checkUniqueValue(long attributeID, Object newValue, long scope) {
		// 71368 is the default message when none is given.
		return checkUniqueValue(71368L, attributeID, newValue, scope);
	}

	/**
	 * Custom message with no scope.
	 */
	public boolean checkUniqueValue(long messageID, long attributeID, Object newValue) {
		return checkUniqueValue(messageID, attributeID, newValue, 0L);
	}

	/**
	 * check like checkUniqueValue, but for given AppMessageID
	 */
	protected boolean checkUniqueValue(long messageID, long attributeID, Object newValue, long scope) {
		// Throws the given message on a duplicate and returns true otherwise; a null value is
		// always unique.
		if (newValue != null) {
			// Entities are compared by id.
			if (newValue instanceof IAppEntity)
				newValue = ((IAppEntity) newValue).getID();

			// Only the checked attribute is loaded when records have to be opened below.
			AppAttributeSelection sel = new AppAttributeSelection(attributeID);
			// Inside an AppEntitySet, the loaded values of the other records are compared. Outside
			// one, the database is counted instead.
			if (this.getParent() instanceof AppEntitySet) {

				// Check all records in current selection
				IAppEntitySet parentSet = (IAppEntitySet) this.getParent();
				AppOID parentSetIdList[] = parentSet.getIdList();
				if (parentSetIdList != null) {
					Object selectedValue = null;
					for (int i = 0; i < parentSetIdList.length; i++) {
						// check only other records
						selectedValue = parentSet.getAttributeValue(parentSetIdList[i], attributeID);
						// This record is skipped by comparing ids, so it needs an id here.
						if ((selectedValue != null) && (parentSetIdList[i].longValue() != this.getID().longValue())
								&& equals(newValue, selectedValue)) {
							throw AppMsg.create(messageID, this.getEntity(), new AppOID[] { AppOIDPool.getOID(attributeID) });
						}
					}
				}
			} else {
				// Check if new value is unique within database
				AppWhere tmpWhere = new AppWhere(2);
				// A where with attribute equal to the new value.
				AppCriterium tmpCriterium = new AppCriterium(attributeID, newValue);
				tmpCriterium.setCriteriumOperator(0);
				tmpWhere.putValue(1, tmpCriterium);

				// scope narrows the count to records sharing this entity's scope value, or the
				// owning entity of the parent set when that value is empty.
				if (scope > 0) {
					Object scopeObject = this.getValue(scope);
					if (scopeObject == null) {
						if (this.getParent() instanceof IAppEntitySet) {
							scopeObject = ((IAppEntitySet) this.getParent()).getParent();
						}
					}
					Object scopeItem = (scopeObject instanceof IAppEntity) ? ((IAppEntity) scopeObject).getID() : scopeObject;
					tmpCriterium = new AppCriterium(scope, scopeItem);
					tmpWhere.putValue(1, tmpCriterium);
				}

				// This record's own row is excluded by negating its primary key.
				if (this.getID() != null) {
					tmpCriterium = new AppCriterium((this.getEntityInfo()).getPrimaryKeyID().longValue(), this.getID());
					tmpCriterium.setNegator(true);
					tmpWhere.putValue(1, tmpCriterium);
				}
				// Any other matching row is a duplicate.
				if (this.getHome().count(tmpWhere) > 0) {
					throw AppMsg.create(messageID, this.getEntity(), new AppOID[] { new AppOID(attributeID) });
				}
			} // End of else part
			// Records in a parent set that are updated, new or added but not yet saved are also
			// opened and compared.
			if (this.getParent() instanceof IAppEntitySet) {
				// Now check all records that are either updated or not yet
				// transferred and not stored in master selection
				IAppEntitySet parentSet = (IAppEntitySet) this.getParent();
				// Three id groups, checked one after another.
				AppOID[][] tmpView = new AppOID[3][];
				tmpView[0] = parentSet.getUpdatedRecords();
				tmpView[1] = parentSet.getNewRecords();
				tmpView[2] = parentSet.getAddedRecords();
				for (int i = 0; i < 3; i++) {

					for (int j = 0; j < tmpView[i].length; j++) {
						IAppEntity tmpEntity = parentSet.open(tmpView[i][j], sel);
						Object iValue = tmpEntity.getValue(attributeID);
						// Opened records without an id, and this record itself, are skipped.
						if ((tmpEntity.getID() != null) && (tmpEntity.getID().longValue() != this.getID().longValue())
								&& equals(newValue, iValue)) {
							throw AppMsg.create(messageID, this.getEntity(), new AppOID[] { AppOIDPool.getOID(attributeID) });
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Entities are reduced to their ids before AppUtilities.equals compares them.
	 */
	private boolean equals(Object obj1, Object obj2) {
		Object temp1 = obj1;
		Object temp2 = obj2;
		if (obj1 instanceof IAppEntity)
			temp1 = ((IAppEntity) obj1).getID();
		if (obj2 instanceof IAppEntity)
			temp2 = ((IAppEntity) obj2).getID();
		return AppUtilities.equals(temp1, temp2);
	}

	/**
	 * Copies the entity set of the given attribute from the context entity.
	 */
	protected void copyEntitySetAttribute(IAppEntity context, long thisAttributeID) {
		// Does nothing when this entity has no set for the attribute; the work is done by
		// lSet.copyEntitySet with the context's set.
		IAppEntitySet lSet = getValueAsSet(thisAttributeID);
		if (lSet != null) {
			IAppEntitySet contextSet = context.getValueAsSet(thisAttributeID);
			lSet.copyEntitySet(contextSet);
		}
	}

	/**
	 * For each record of this entity's set, adds a copy to the same attribute's set of context,
	 * pairs the nested set destinationAttributeID of the record and its copy, and transfers the
	 * copy.
	 */
	public void copyEntitySetAttribute(IAppEntity context, long thisAttributeID, long destinationAttributeID,
			AppAttributeSelection selection) {
		// Both sets must exist, otherwise nothing is copied.
		AppEntitySet lSet = (AppEntitySet) this.getValue(thisAttributeID);
		if (lSet != null) {
			AppEntitySet lTargetSet = (AppEntitySet) context.getValue(thisAttributeID);
			if (lSet != null && lTargetSet != null) {
				AppOID oldIDList[] = lSet.getIdList();
				if (oldIDList != null) {
					for (int i = 0; i < oldIDList.length; i++) {
						// Each record is opened with the given selection before copying.
						IAppEntity lEntity = lSet.open(oldIDList[i], selection);
						// addNewEntity builds the copy in the context's set.
						IAppEntity lCopy = lTargetSet.addNewEntity(lEntity, true, selection);
						((AppEntity) lEntity).copyEntitySetAttribute(lCopy, destinationAttributeID);
						// The copy is transferred with validation after its nested set is handled.
						lCopy.transferChanges();
					}
				}
			}
		}
	}

	/**
	 * Deletes every record of the set one by one, with the given delete check; a missing set does
	 * nothing.
	 */
	public void clearEntitySet(long attributeID, boolean checkMode) {

		AppEntitySet lSet = (AppEntitySet) this.getValue(attributeID);
		if (lSet != null) {
			AppOID oldIDList[] = lSet.getIdList();
			for (int i = 0; i < oldIDList.length; i++) {
				lSet.delete(oldIDList[i], checkMode);
			}
		}
	}

	/**
	 * Deletes with the check on.
	 */
	public void clearEntitySet(long attributeID) {
		clearEntitySet(attributeID, true);
	}

	/**
	 * Copies the dependent entity sets of this entity into the template entity.
	 */
	public void copyRecursive(IAppEntity template) {
		// Only dependent set attributes of the entity info are copied.
		AppEntityInfo entityInfo = this.getEntityInfo();
		AppAttributeInfo attributes[] = entityInfo.getAttributes();
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i].getSystemType() == 372965378L) {
				if (attributes[i].isDependent()) {
					Object childSet = this.getValue(((AppAbstractInfo) attributes[i]).getID());
					Object templateSet = template.getValue(((AppAbstractInfo) attributes[i]).getID());
					// Both sides must hold a set, otherwise the attribute is skipped.
					if (childSet instanceof IAppEntitySet && templateSet instanceof IAppEntitySet) {
						// The template's set is emptied first, so the copy replaces it instead of
						// adding to it.
						template.clearEntitySet(((AppAbstractInfo) attributes[i]).getID().longValue());
						((IAppEntitySet) childSet).copyEntitySetRecursive((IAppEntitySet) templateSet,
								template);
					}
				}
			}
		}
	}

	/**
	 * Excludes this record and all its descendants from newWhere, so a parent picked with it
	 * cannot be the record itself or one below it; without an id, newWhere is left unchanged.
	 */
	public void getWhereParent(AppWhere newWhere) {
		if (this.getID() != null) {
			AppOID primaryKeyID[] = { this.getPrimaryKeyAttr() };
			AppCriterium idCriterium = new AppCriterium(primaryKeyID, this.getID());
			// Negated, so the record itself is excluded.
			idCriterium.setNegator(true);
			newWhere.putValue(1, idCriterium);
			// getChildren walks the tree depth first and queries every level.
			Vector allChildren = this.getChildren();
			if (allChildren.size() != 0) {
				AppOID allChildrenID[] = new AppOID[allChildren.size()];
				allChildren.copyInto(allChildrenID);
				// A second negated criterion excludes all descendants at once.
				idCriterium = new AppCriterium(primaryKeyID, allChildrenID);
				idCriterium.setNegator(true);
				newWhere.putValue(1, idCriterium);
			}
		}
	}

	public void setDynamicExtraWhere(AppOID entityRefID, AppWhere newWhere) {
		// a null where removes the previously added one
		if (newWhere == null) {
			// Replaces or removes the extra where for one reference attribute.
			dynamicExtraWheres.remove(entityRefID);
		} else {
			dynamicExtraWheres.put(entityRefID, newWhere);
		}
	}

	/**
	 * null when none is set.
	 */
	public AppWhere getDynamicExtraWhere(AppOID entityRefID) {
		return (AppWhere) dynamicExtraWheres.get(entityRefID);
	}

	/**
	 * Adds the where of the referenced entity home.
	 */
	private void addSubWhere(AppOID attrID, AppWhere where) {
		// The referenced home's added where is nested as one criterion, and only when it is
		// non-empty.
		AppOID refID = ((AppAbstractInfo) AppObjectModel.getAttributeInfo(attrID).getEntityToInfo()).getID();
		AppEntityHome entityHome = session.getEntityHome(refID);
		AppWhere subWhere = entityHome.getAddedWhere();
		if (subWhere != null) {
			if (subWhere.getSize() > 0) {
				where.putValue(1, new AppCriterium(subWhere));
			}
		}
	}

	/**
	 * Applies all SpecificGetWhere methods registered for the attribute.
	 */
	private void addSpecificWhere(AppOID attrID, AppWhere where) {
		// Each registered method edits the where in place, in registration order.
		Vector methodVector;
		if (getWhereMethods != null) {
			methodVector = (Vector) getWhereMethods.get(attrID);
			if (methodVector != null) {
				for (int i = 0; i < methodVector.size(); i++) {
					((getWhereSpecific) methodVector.elementAt(i)).getMethod().get(where);
				}
			} else
				return;
		} else
			return;
	}

	/**
	 * Finds the specific where that removed the record and raises its message.
	 */
	private void throwSpecificMessage(AppEntityHome entityHome, AppWhere filteredOut,
			getWhereSpecific specific[]) {
		SpecificMessageHandler messageForThrowing = null;
		// Each method is tried on a fresh copy of the where without specific wheres; the first one
		// that has a message and leaves no records is the cause.
		for (int i = 0; i < specific.length; i++) {
			AppWhere temp = (AppWhere) ((AppMarshal) filteredOut).clone();
			specific[i].getMethod().get(temp);
			// For example, if method A has no message and method B with message M removes the
			// record, M is used.
			if (specific[i].getMessage() != null && entityHome.count(temp, false) == 0) {
				messageForThrowing = specific[i].getMessage();
				break;
			}
		}
		// createMessage produces the message; with no match a RuntimeException is thrown instead.
		if (messageForThrowing != null) {
			messageForThrowing.createMessage();
		} else {
			throw new java.lang.RuntimeException(
					"Programmer's error : no specific message found in throwSpecificMessage");
		}
	}

	/**
	 * The dynamic where is nested as one criterion when present.
	 */
	private void addDynamicWhere(AppOID attrID, AppWhere where) {
		AppWhere dynamicWhere = (AppWhere) dynamicExtraWheres.get(attrID);
		if (dynamicWhere != null) {
			where.putValue(1, new AppCriterium(dynamicWhere));
		}
	}

	/**
	 * Order matters: the sub where, then specific wheres, then the dynamic where.
	 */
	public final void getListWhere(AppOID attrID, AppWhere where) {
		addSubWhere(attrID, where);
		addSpecificWhere(attrID, where);
		addDynamicWhere(attrID, where);
	}

	/**
	 * Replaces the values of sub selections by entities and registers the entity
	 * sets of the selection.
	 */
	private AppAttributeValues parseValues(AppAttributeSelection selection, AppAttributeSelection tmpAttributeSelection, AppAttributeValues attributeValues){
		// Sub-selection values become objects. A new record gets fresh sub-entities and prepared
		// sets; a loaded record gets sub-entities opened from nested or cached values, and
		// prepared sets. attributeValues is changed in place and returned.
		Object defaultValue = null;
		int co;
		// Reads entityState, so initialize must set it before calling this.
		if (entityState == 0) {
			co = selection.getSize();
			for (int i = 0; i < co; i++) {
				AppOID attr = selection.getAttributeId(i);
				// For a new record, every attribute without a sub-selection is set to null.
				if (selection.containsSubSelection(i)) {
					long systemType = AppObjectModel.getAttributeInfo(attr).getSystemType();
					AppEntityInfo entityInfo = AppObjectModel.getAttributeInfo(selection.getAttributeId(i))
							.getEntityToInfo();
					AppOID idSubEntity = ((AppAbstractInfo) entityInfo).getID();
					AppEntityHome entityHome = session.getEntityHome(idSubEntity);
					// A new sub-entity comes from openNew with business rules, or openDefault
					// without.
					if (systemType == 372965377L) {
						AppEntity subEntity;
						if (businessRulesUsed)
							subEntity = (AppEntity) entityHome.openNew(null, selection.getSubSelection(i),
									this, attr, false, false);
						else
							subEntity = (AppEntity) entityHome.openDefault(selection.getSubSelection(i), this,
									attr);
						attributeValues.setValue(selection.getAttributeId(i), subEntity);
						// Aggregated sub-entities join the parent's edit and save cycle; others
						// are fixed as loaded (state 2).
						if (subEntity.isAggregated()) {
							aggregatedChilds.addElement(subEntity);
						} else {
							subEntity.entityState = 2;
						}
					} else if (systemType == 372965378L) {

						// Updater entities get no sets at all.
						if (!this.isUsedAsUpdater()) {
							entitySets.addElement(selection.getAttributeId(i));
							attributeValues.setValue(selection.getAttributeId(i), defaultValue);
							entitySetInits.put(selection.getAttributeId(i),
									createEntitySet(entityInfo, selection.getSubSelection(i)));
						}
					}
				} else {
					// Plain attributes of a new record start as null.
					attributeValues.setValue(attr, defaultValue);
				}
			}

		} else {
			Object value;
			co = selection.getSize();
			for (int i = 0; i < co; i++) {
				// Existing records only need work on sub-selections; plain values are kept as
				// loaded.
				if (selection.containsSubSelection(i) == true) {
					AppOID attr = selection.getAttributeId(i);
					long systemType = AppObjectModel.getAttributeInfo(attr).getSystemType();
					AppEntityInfo entityInfo = AppObjectModel.getAttributeInfo(selection.getAttributeId(i))
							.getEntityToInfo();
					AppOID idSubEntity = ((AppAbstractInfo) entityInfo).getID();
					// A reference sub-entity is built from nested values, an entity's values, or
					// the home's cache.
					if (systemType == 372965377L) {
						AppEntityHome entityHome = session.getEntityHome(idSubEntity);

						boolean subRecordsetExists = true;
						AppAttributeValues preValues = null;
						value = attributeValues.getValue(attr);

						// For a cached home, nested values that contain the primary key count as a
						// cache hit.
						boolean valueInCache = false;
						// Only homes whose entity info is cached take part in the cache logic.
						if (entityHome.getEntityInfo().isCached()) {
							if (value instanceof AppAttributeValues) {
								valueInCache = ((AppAttributeValues) value)
										.containsKey(entityHome.getEntityInfo().getPrimaryKeyID());
							}
						}

						// Nested values or an entity are used directly. Any other non-OID,
						// non-null value skips the attribute.
						if (((value instanceof AppOID) == false) && value != null && valueInCache == false) {
							try {
								value = attributeValues.getValue(selection.getAttributeId(i));
								if (value instanceof AppAttributeValues) {
									preValues = (AppAttributeValues) value;
								} else {
									if (value instanceof AppEntity) {
										// An AppEntity value is flattened through getAllValues.
										preValues = ((AppEntity) value).getAllValues();
									} else {
										continue;
									}
								}
							} catch (Exception ex) {
								// On failure the selection is checked to name the failing
								// attribute (message 157505), or message 74426 is used when none
								// is found.
								AppOID failingId = (AppOID) AppEntityCheck.checkSelection(selection);
								if (failingId != null) {
									throw AppMsg.create(157505L, selection,
											AppObjectModel.getAttributeInfo(failingId).getText());
								} else {
									throw AppMsg.create(74426L);
								}
							}
						} else {
							// An id or null value here is only allowed for cached homes; otherwise
							// it throws the double occurrence selection error.
							if (entityHome.getEntityInfo().isCached() == false) {
								throw new AppException(
										"Error in selection for attribute " + attr.longValue()
												+ ". Check possible double occurance");
							} else {
								String arrayString = null;
								preValues = new AppAttributeValues();
								AppOID entityID = null;

								// A cache hit already holds the values and the id; otherwise the
								// value itself is the id.
								if (valueInCache == true) {
									preValues = (AppAttributeValues) value;
									entityID = (AppOID) preValues.getValue(entityHome.getEntityInfo()
											.getPrimaryKeyID());
								} else {
									entityID = (AppOID) value;
								}

								if (entityID == null) {
									arrayString = new String("empty");
								} else {
									arrayString = new String("") + entityID.longValue();
								}

								if (AppCompilerDirectives.CACHEDEBUG) {
									AppDebug.println("Got cached value for "
											+ AppObjectModel.getAttributeInfo(attr).getEntityInfo().getName()
											+ "." + AppObjectModel.getAttributeInfo(attr).getName() + " : "
											+ arrayString);
								}

								// The cached record is cloned and overlaid with the given values.
								if (entityID != null) {
									AppAttributeValues cachedValues = (AppAttributeValues) entityHome
											.getCachedRecords().get(entityID);
									if (cachedValues != null) {
										AppAttributeValues mergedValues = (AppAttributeValues) cachedValues.clone();
										mergedValues.merge(preValues);
										preValues = mergedValues;
									}
								} else { // only objects in dictionaries are
											// cached
									preValues = new AppAttributeValues();
									// An empty reference gets an empty entity that knows it has no
									// record behind it.
									subRecordsetExists = false;
								}
							}
						}
						// The sub-entity is opened from values without a query, under this entity
						// and attribute.
						AppEntity subEntity = (AppEntity) entityHome.open(null, null, selection.getSubSelection(i),
								tmpAttributeSelection, preValues, this, attr, subRecordsetExists, false);
						attributeValues.setValue(selection.getAttributeId(i), subEntity);
						// Only aggregated sub-entities are tracked as children.
						if (subEntity.isAggregated()) {
							aggregatedChilds.addElement(subEntity);
						}
					} else if (systemType == 372965378L) {
						// Sets start null and are prepared in entitySetInits until first read.
						attributeValues.setValue(selection.getAttributeId(i), defaultValue);
						entitySets.addElement(selection.getAttributeId(i));
						AppEntitySet entitySet = createEntitySet(entityInfo, selection.getSubSelection(i));
						entitySetInits.put(selection.getAttributeId(i), entitySet);
					}
				}
			}
		}
		return attributeValues;

	}

	/**
	 * Creates the set object for a set attribute without loading it. The selection is completed
	 * with primary key and lock sequence, and their column positions are computed; updater
	 * entities get null.
	 */
	private AppEntitySet createEntitySet(AppEntityInfo entity, AppAttributeSelection homeFilteredSelection) {
		// Updater entities never get sets.
		if (this.isUsedAsUpdater())
			return null;

		AppEntitySet entitySet = null;

		AppOID primaryKeyID = entity.getPrimaryKeyID();
		AppOID lockseqID = entity.getLockseqID();

		// The set needs the primary key in its selection.
		homeFilteredSelection.putValueIfNotExists(primaryKeyID);
		// AppEntityCheck makes sure the lock sequence is selected too.
		AppEntityCheck.checkLocksequenceSelected(homeFilteredSelection, lockseqID);

		// Calculate indexes of primary key and locksequence
		// for the recordset

		int idx = 0;
		// Column positions in the recordset, where a nested selection takes its total size in
		// columns.
		int primaryIndex = 0;
		int lockseqIndex = 0;
		int offset = 0;

		int size = homeFilteredSelection.getSize();

		// For example [A with a nested total of 3, PK, LS]: A adds an offset of 2, so primaryIndex
		// is 3 and lockseqIndex is 4.
		for (idx = 0; idx < size; idx++) {
			if (homeFilteredSelection.getAttributeId(idx).longValue() == primaryKeyID.longValue()) {
				primaryIndex = idx + offset;
			} else if (homeFilteredSelection.getAttributeId(idx).longValue() == lockseqID.longValue()) {
				lockseqIndex = idx + offset;
			} else {
				// Only sub-selections before the key columns shift their positions.
				if (homeFilteredSelection.containsSubSelection(idx)) {
					// a nested selection takes more than one column of the
					// recordset
					offset += homeFilteredSelection.getSubSelection(idx).getTotalSize() - 1;
				}
			}
		}
		try {
			// The set class comes from the entity info and is created by reflection.
			entitySet = (AppEntitySet) entity.getEntitySetClass().newInstance();
		} catch (InstantiationException | IllegalAccessException ex) {
			AppDebug.assertTrue(false);
		}
		// The set is owned by this entity, with the selection's parent attribute as its attribute.
		entitySet.init(session, this, null, homeFilteredSelection,
				AppObjectModel.getAttributeInfo(homeFilteredSelection.getParentId()), primaryIndex,
				lockseqIndex);
		return entitySet;
	}

	/**
	 * Loads the prepared set: records whose reference attribute equals this id for saved entities,
	 * or an empty recordset for new ones.
	 */
	private Object querySetRef(AppOID attr) {
		AppEntitySet entitySet = (AppEntitySet) entitySetInits.get(attr);
		AppEntityHome entityHome = ((AppAbstractEntitySet) entitySet).getHome();
		AppOID idList[] = new AppOID[1];
		// The set's reference attribute points back at the owner.
		idList[0] = entitySet.getReferenceAttribute();
		AppCriterium tmpCriterium = new AppCriterium(idList, this.getID());
		AppWhere tmpWhere = new AppWhere();
		tmpWhere.putValue(1, tmpCriterium);
		AppRecordset tmpRecordset = null;
		// Saved entities load with the current authorization.
		if (entityState != 0) {
			tmpRecordset = entityHome.load(((AppAbstractEntitySet) entitySet).getAttributeSelection(), tmpWhere,
					useAuthorization);
		} else if (!((AppAbstractEntitySet) entitySet).hasEmptyRecordset()) {
			// A new entity gets an empty recordset, unless the set already has one, in which case
			// null is passed on.
			tmpRecordset = ((AppAbstractEntitySet) entitySet).getAttributeSelection().constructRecordset();
		}
		((AppAbstractEntitySet) entitySet).commonConstruct(tmpRecordset);

		// From now on the set takes part in isChanged, transferChanges and cancelEdit.
		entitySetObjects.addElement(entitySet);

		// Non-aggregation sets are made read-only on this entity.
		if (!AppObjectModel.getAttributeInfo(attr).isAggregation()) {
			setReadOnly(attr, true);
		}
		return entitySet;
	}

	/**
	 * Lets subclasses see the class-wide setting.
	 */
	protected boolean getIdAfterCreate() {
		return idAfterCreate;
	}

	/**
	 * Only computing entities register as calculators.
	 */
	protected void setComputingEntity(boolean value) {
		isComputingEntity = value;
	}

	protected boolean isComputingEntity() {
		return isComputingEntity;
	}

	/**
	 * Registers this entity as calculator of the attribute at the parent set.
	 *
	 * @param aCalculatedAttribute The calculated attribute
	 */
	public void addAttributeCalculator(AppOID aCalculatedAttribute) {
		// Only a computing entity inside an entity set registers with that set.
		if (isComputingEntity && this.getParent() instanceof AppAbstractEntitySet) {
			AppAbstractEntitySet parentSet = (AppAbstractEntitySet) this.getParent();
			parentSet.addCalculator(this, aCalculatedAttribute);
		}
	}

	public void removeAttributeCalculator(AppOID aCalculatedAttribute) {
		// A change event for the attribute is sent even when no calculator was registered.
		this.notifyListeners(new AppEntityEvent(1, aCalculatedAttribute, null));
		if (isComputingEntity && this.getParent() instanceof AppAbstractEntitySet) {
			AppAbstractEntitySet parentSet = (AppAbstractEntitySet) this.getParent();
			parentSet.removeCalculator(this, aCalculatedAttribute);
		}
	}

	/**
	 * The accept method for the visitor IAppVisitor
	 * 
	 * @param visitor IAppVisitor
	 */
	public void accept(IAppVisitor visitor) {
		// Visits the entity with pre and post calls around each attribute the visitor chooses to
		// iterate.
		visitor.visitEntityPre(this);

		// the entity itself
		IAppIterator itr = visitor.getAttributeIterator(this);
		// Keys are attribute OIDs or sub-selections; a sub-selection is resolved to its parent
		// attribute.
		while (!itr.atEnd()) {
			Object obj = itr.key();
			// a selection key stands for its parent attribute
			AppAttributeInfo attrInfo = (obj instanceof AppOID)
					? AppObjectModel.getAttributeInfo((AppOID) obj)
					: AppObjectModel.getAttributeInfo(((AppAttributeSelection) obj).getParentId());

			// use the pre method
			visitor.visitAttributePre(attrInfo);

			Object value = itr.value();
			// Visitable values (sub-entities, sets) are visited recursively between the
			// attribute's pre and post calls.
			if (value instanceof IAppVisitable) {
				((IAppVisitable) value).accept(visitor);
			} else {
				visitor.visitAttribute(attrInfo, value);
			}
			// use the post
			visitor.visitAttributePost(attrInfo);
			itr.advance();
		}
		// Post call after all attributes.
		visitor.visitEntityPost(this);
	}

	/**
	 * Utility attribute value printing
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toStringEx() {
		// Debug text with home class, entity class, changed flag and the raw values.
		StringBuffer buf = new StringBuffer();

		if (getHome() != null)
			buf.append("\nWF home class: " + getHome().getClass().getName());

		buf.append("\nWF entity class: " + this.getClass().getName());
		// isChanged walks children and loaded sets.
		buf.append("\n  changed: " + isChanged());
		buf.append("\n  values: " + ((entityData == null) ? "null" : entityData.toString()));

		return buf.toString();
	}

	/**
	 * Adds the registered handlers and the original and current values of one attribute.
	 */
	public String toStringEx(AppAttributeInfo attrInfo) {
		StringBuffer buf = new StringBuffer();
		buf.append(toStringEx());
		if (attrInfo != null) {
			buf.append("\nAttribute:");
			buf.append("\n  Specific Set method: ");
			if (setMethods != null && (setMethods.get(attrInfo.getID()) instanceof SpecificSet)) {
				buf.append(((SpecificSet) setMethods.get(attrInfo.getID())).getClass().getName());
			}

			buf.append("\n  Specific Get method: ");
			if (getMethods != null && (getMethods.get(attrInfo.getID()) instanceof SpecificGet)) {
				buf.append(((SpecificGet) getMethods.get(attrInfo.getID())).getClass().getName());
			}

			buf.append("\n  Specific GetWhere method: ");
			if (getWhereMethods != null && (getWhereMethods.get(attrInfo.getID()) instanceof SpecificGetWhere)) {
				buf.append(
						((SpecificGetWhere) getWhereMethods.get(attrInfo.getID())).getClass().getName());
			}

			buf.append("\n  Specific GetWhereMessage method: ");
			if (getWhereMessages != null && (getWhereMessages.get(attrInfo.getID()) instanceof SpecificMessageHandler)) {
				buf.append(
						((SpecificMessageHandler) getWhereMessages.get(attrInfo.getID())).getClass().getName());
			}

			buf.append("\n  Original value: " + attrInfo.valueToString(getSession(), getOriginalValue(attrInfo.getID())));
			buf.append("\n  Current value: " + getValueAsString(attrInfo.getID()));
		}

		return buf.toString();
	}

	public static void main(String[] args) {
		if (AppCompilerDirectives.DEBUG) {
		}
	}

	/**
	 * Marker object attached by transferChanges7490 to the parent event when operationNotChanged
	 * is set.
	 */
	public class NoAttrChanged {
	}

	/**
	 * Creates the functional id of a new entity during the commit.
	 */
	public class FunctionIDCreator implements AppTransactionEx.PreCommittable {
		/**
		 * Runs just before the commit and fills the functional id when it is still empty.
		 */
		private AppEntityHome home;
		private AppEntity entity;
		private AppAttributeValues attributeValues;

		/**
		 * allValues must be the same map queued with tx.insert, so the id written here is part of
		 * the insert.
		 */
		public FunctionIDCreator(AppEntityHome home, AppEntity entity, AppAttributeValues allValues) {
			this.home = home;
			this.entity = entity;
			this.attributeValues = allValues;
		}

		public void execute() {
			// An id set after queuing but before the commit is kept.
			if (entity.getValue(home.getFunctionalIDAttr()) == null) {
				Long newID = home.getNewFunctionalID();
				// Stored on the entity without the read-only check, and marked as changed.
				entity.setValue(home.getFunctionalIDAttr(), newID, true, false);
				// Also written into the queued values, so the inserted row carries it.
				attributeValues.setValue(home.getFunctionalIDAttr(), newID);
			}
		}
	}

}
