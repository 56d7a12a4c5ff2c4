package com.hp.ifc.wf;

import com.hp.idk.rep.WFLFC;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppIdSet;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>A nested set of entities.
 *
 * Representation of nested relationship - one-to-many relation.
 * All entities in this set belong to the same parent entity and are
 * linked to it through the reference attribute.
 */
public class AppEntitySet
  extends AppAbstractEntitySet
{
  /** If the parent attribute is dependent, then isAggregation = true */
  private boolean isAggregation;

  /** Topmost free entity set in the parent chain, if it holds the same entity type */
  private AppFreeEntitySet superParent;

  /** Default constructor, used by dynamic instantiation */
  public AppEntitySet()
  {
    superParent = null;
  }
  /**
   * Constructor for use by parent entity.
   *
   * @param session       Session
   * @param parent        Parent entity
   * @param recordset     Recordset
   * @param attributeSelection Selected attributes
   * @param parentAttribute Parent attribute in the parent (one-to-many)
   *                        relationship
   * @param primaryKeyFieldId Index of primary key field in data
   * @param lockSequenceFieldId Index of concurrency control field
   */
  AppEntitySet(AppSession session, IAppEntity parent, AppRecordset recordset,
          AppAttributeSelection attributeSelection,
          AppAttributeInfo parentAttribute,
          int primaryKeyFieldId, int lockSequenceFieldId)
  {
    superParent = null;
    init(session, parent, recordset, attributeSelection, parentAttribute, primaryKeyFieldId, lockSequenceFieldId);
  }

  /**
   * Dynamic initialization for use by parent entity.
   *
   * @param session       Session
   * @param parent        Parent entity
   * @param recordset     Recordset
   * @param attributeSelection Selected attributes
   * @param parentAttribute Parent attribute in the parent (one-to-many)
   *                        relationship
   * @param primaryKeyFieldId Index of primary key field in data
   * @param lockSequenceFieldId Index of concurrency control field
   */
  public void init(AppSession session, IAppEntity parent, AppRecordset recordset,
            AppAttributeSelection attributeSelection, AppAttributeInfo parentAttribute,
            int primaryKeyFieldId, int lockSequenceFieldId)
  {
    // The set keeps OIDs only. referenceAttribute is the child attribute that is set to the parent
    // entity when a child is linked.
    referenceAttribute = ((AppAbstractInfo)parentAttribute.getReferenceAttribute()).getID();
    this.parentAttribute = parentAttribute.getID();
    parentEntity = (AppEntity)parent;
    this.primaryKeyFieldId = primaryKeyFieldId;
    this.lockSequenceFieldId = lockSequenceFieldId;
    this.attributeSelection = (AppAttributeSelection)attributeSelection.clone();
    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(this.parentAttribute);
    this.entityId = ((AppAbstractInfo)attrInfo.getEntityToInfo()).getID();
    // A dependent parent attribute marks the set as an aggregation.
    this.isAggregation = attrInfo.isDependent();
    // A parent without a home leaves this set without one as well. refresh, addNew and
    // addEntity(AppOID) call home.
    if(parent.getHome() == null){
      home = null;
    }
    else{
      home = session.getEntityHome(this.entityId);
    }
    // walk up the parent chain to the topmost parent, stopping on cycles
    Object core = this, coreN = core;
    boolean loop = false;
    // Every parent visited is recorded. Meeting one again ends the walk, so on a cycle core is
    // left at the repeated node, not at a root.
    java.util.Vector vect = new java.util.Vector();
    while(loop == false && coreN != null){
      core = coreN;
      if(core instanceof AppEntity){
        coreN = ((IAppEntity)core).getParent();
      }
      else{
        coreN = ((IAppEntitySet)core).getParent();
      }
      // core is advanced here too, so when the loop ends core is the last non-null parent reached.
      if(coreN != null){
        core = coreN;
        if(vect.contains(core)){
          loop = true;
          continue;
        }
        vect.addElement(core);
      }
    }
    // Only a free entity set at the top of the chain holding the same entity type becomes
    // superParent. Any other top leaves it null, and saveChanges then does not pass rows to it.
    if(core != null && core instanceof AppFreeEntitySet){
      superParent = (AppFreeEntitySet)core;
      if(superParent.getEntity().longValue() != getEntity().longValue()){
        superParent = null;
      }
    }

    // register runs last, after superParent is resolved.
    register();
  }

  /**
   * Populates the set from the given recordset.
   *
   * @param recordset
   */
  public void initRecordset(AppRecordset recordset){
    commonConstruct(recordset);
  }

  /**
   * Returns reference attribute within entity.
   */
  public AppOID getReferenceAttribute()
  {
    return referenceAttribute;
  }

  /**
   * Reloads content of the set for the parent according to attributeSelection and
   * AppWhere parameters, keeping pending changes.
   *
   * @param attributeSelection
   * @param where
   */
  public void refresh(AppAttributeSelection attributeSelection, AppWhere where)
  {
    this.attributeSelection = (AppAttributeSelection)attributeSelection.clone();

    // Field indexes count flattened fields. A sub-selection at position i takes getTotalSize()
    // fields, so later positions shift by totalSize - 1. Example: [A, sub of 3, PK] puts PK at
    // field 2 + 2 = 4.
    int offset = 0;
    AppOID primaryKeyId = home.getPrimaryKeyID();
    AppOID lockSequenceId = home.getLockseqID();
    // Primary key and lock sequence are added when absent, so the loop below always finds their
    // field indexes.
    this.attributeSelection.putValueIfNotExists( primaryKeyId );
    this.attributeSelection.putValueIfNotExists( lockSequenceId  );
    int size = this.attributeSelection.getSize();
    for (int i = 0; i < size; i++)
    {
      if (this.attributeSelection.getAttributeId(i).longValue() == primaryKeyId.longValue() )
      {
        primaryKeyFieldId = i + offset;
      }
      else if (this.attributeSelection.getAttributeId(i).longValue() == lockSequenceId.longValue() )
      {
        lockSequenceFieldId = i + offset;
      }
      else if ( this.attributeSelection.containsSubSelection(i))
      {
        offset += this.attributeSelection.getSubSelection(i).getTotalSize() -1;
      }
    }

    AppOID[] attrID = new AppOID[1];
    attrID[0] = referenceAttribute;
    // Limits the load to children whose reference attribute equals the parent's ID. A where passed
    // in by the caller gets this criterium put at position 1.
    AppCriterium criterium = new AppCriterium(attrID, getParent().getID());
    if(where == null){
      where = new AppWhere();
    }
    where.putValue(1,criterium);

    AppRecordset recordset = null;
    recordset = home.load(this.attributeSelection, where);

    // Snapshots of the pending-change lists are taken before commonConstruct rebuilds the set from
    // the new recordset. They are replayed below, after listeners have had event 64.
    java.util.Vector newRecords = (java.util.Vector)this.newRecords.clone();
    java.util.Vector updatedRecords = (java.util.Vector)this.updatedRecords.clone();
    java.util.Vector deletedRecords = (java.util.Vector)this.deletedRecords.clone();
    java.util.Vector addedRecords = (java.util.Vector)this.addedRecords.clone();
    java.util.Vector unrelatedRecords = (java.util.Vector)this.unrelatedRecords.clone();

    commonConstruct(recordset);
    // notify listeners that the set structure has changed
    notifyListeners(64);
    
    // re-apply pending changes on top of the reloaded data
    this.newRecords = newRecords;
    // Each new or added entity gets a fresh row holding its primary key, and its key goes back
    // into primaryKeyList.
    for( int i=0; i<this.newRecords.size(); i++ ){
      AppEntity entity = (AppEntity)this.newRecords.elementAt(i);
      this.currentValue.addNew();
      AppOID pkAttr = entity.getPrimaryKeyAttr();

      Object pkValue = entity.getValue(pkAttr);
      long longValue = ((AppOID)pkValue).longValue();
      pkField.setValue(new Long(longValue));
      primaryKeyList.addElement((AppOID)pkValue);

      entity.transferChanges(0, false, true);
    }
    this.addedRecords = addedRecords;
    for( int i=0; i<this.addedRecords.size(); i++ ){
      AppEntity entity = (AppEntity)this.addedRecords.elementAt(i);
      this.currentValue.addNew();
      AppOID pkAttr = entity.getPrimaryKeyAttr();

      Object pkValue = entity.getValue(pkAttr);
      long longValue = ((AppOID)pkValue).longValue();
      pkField.setValue(new Long(longValue));
      primaryKeyList.addElement((AppOID)pkValue);

      entity.transferChanges(0, false, true);
    }
    this.updatedRecords = updatedRecords;
    // Updated entities get no new row. Only their changes are transferred again.
    for( int i=0; i<this.updatedRecords.size(); i++ ){
      AppEntity entity = (AppEntity)this.updatedRecords.elementAt(i);
      entity.transferChanges(0, false, true);
    }
    // Deletions are replayed with delete(id, false). Unrelated entities go through deleteEntity
    // again, which appends them to unrelatedRecords and clears their reference.
    for( int i=0; i<deletedRecords.size(); i++ ){
      AppEntity entity = (AppEntity)deletedRecords.elementAt(i);
      delete(entity.getID(), false);
    }
    for( int i=0; i<unrelatedRecords.size(); i++ ){
      AppEntity entity = (AppEntity)unrelatedRecords.elementAt(i);
      this.deleteEntity(entity.getID());
    }
  }

  /**
   * Refresh existing set with current attributeSelection and where clause.
   *
   */
  public void refresh()
  {
    refresh(attributeSelection,null);
  }


  /**
   * Hook called at the end of initialization; does nothing by default.
   */
  protected void register()
  {
  }

  /**
   * For debugging purposes
   */
  public String toString()
  {
    return getParent()+" - "+getEntityCount();
  }


  /**
   * Inserts another new entity into set. Applies attributeSelection of AppEntitySet to
   * new inserted entity.
   * Entity returned has parent set to this entity set.
   *
   * @param entityID OID of entity to be inserted
   * @param typeID OID of entity type to be inserted
   * @param selection of attributes to be applied (if used, merged with default
   * selection of entity set)
   * @param newObject passed on to the entity home
   *
   * @return AppEntity newly inserted entity.
   */
  public IAppEntity addNew(AppOID entityID, AppOID typeID, AppAttributeSelection selection, boolean newObject)
  {
    beforeAddNew();
    AppAttributeSelection applySelection = null;

    // create selection to be applied: apply selection + attributeSelection of this
    if (selection != null)
    {
      // The caller's selection is cloned first and the set's own selection is merged into it.
      applySelection = (AppAttributeSelection)selection.clone();
      applySelection.merge(attributeSelection);
    }
    else
    {
      applySelection = (AppAttributeSelection)attributeSelection.clone();
    }

    AppEntity entity = (AppEntity)home.openNew(entityID, typeID, applySelection, this, null, true, newObject);
    // Without a recordset the entity is kept in addedNewRecords keyed by its ID. It gets no row
    // and no listener, and saveChanges saves it from that table.
    if ( currentValue == null )
    {
      if ( addedNewRecords == null ) addedNewRecords = new Hashtable<AppOID, AppEntity>();
      addedNewRecords.put(entity.getID(), entity);
      entity.setValue(referenceAttribute, getParent(), false);
      Object pkValue =  entity.getValue(entity.getPrimaryKeyAttr());
      // primaryKeyList may not exist yet while there is no recordset.
      if(primaryKeyList == null){
        primaryKeyList = new Vector<AppOID>();
      }
      primaryKeyList.addElement((AppOID)pkValue);

    }
    else
    {
      // With a recordset the entity goes on newRecords, is listened to, and gets a row holding its
      // primary key.
      newRecords.addElement(entity);
      entity.addEntityListener(this);
      entity.setValue(referenceAttribute, getParent(), false);

      this.currentValue.addNew();
      AppOID pkAttr = entity.getPrimaryKeyAttr();
      int pkFieldId = this.primaryKeyFieldId;

      Object pkValue = entity.getValue(pkAttr);
      long longValue = ((AppOID)pkValue).longValue();
      pkField.setValue(new Long(longValue));
      primaryKeyList.addElement((AppOID)pkValue);
    }

    // disable reference attr
    entity.setEnabled(((AppAbstractInfo)AppObjectModel.getAttributeInfo(parentAttribute)
                               .getReferenceAttribute()).getID(), false);

    // afterAddNew sees the entity after its reference is set and the reference attribute is
    // disabled.
    afterAddNew(entity);
    return entity;
  }

  /**
   * Opens an existing entity by its OID and adds it to the set.
   *
   * @param entityID OID of entity to be added
   */
  public void addEntity(AppOID entityID)
  {
    addEntity(entityID, (AppAttributeSelection)attributeSelection.clone());
  }

  /**
   * Opens an existing entity by its OID with the given attributes and adds it to the set.
   *
   * @param entityID OID of entity to be added
   * @param applySelection of attributes to be selected and applied
   */
  public void addEntity(AppOID entityID, AppAttributeSelection applySelection)
  {
    IAppEntity entity = home.open(entityID, (AppAttributeSelection)applySelection.clone());
    // The opened entity is put into edit before it is linked to the set.
    entity.beginEdit();
    addEntity(entity); 
  }

  /**
   * Removes entity from the set.
   * Value of referenceAttribute is set to null, but entity itself is not destroyed.
   * This entity might be added again into another set.
   *
   * @param entityID OID of entity whose reference is to be removed.
   */
  public void deleteEntity(AppOID entityID)
  {
    // find entity including the reference attribute
    AppAttributeSelection parentAttributes = new AppAttributeSelection();
    // The reference attribute is added to the set's selection so the entity is opened with the
    // value cleared below.
    parentAttributes.putValue(referenceAttribute);
    IAppEntity entity = open(entityID, ((AppAttributeSelection)attributeSelection.clone()).merge(parentAttributes));
    // remove it from all vectors
    if (updatedRecords.contains(entity))
    {
      // The checks are exclusive: only the first list found holding the entity is changed.
      updatedRecords.removeElement(entity);
    }
    else if (newRecords.contains(entity))
    {
      newRecords.removeElement(entity);
    }
    else if (addedRecords.contains(entity))
    {
      addedRecords.removeElement(entity);
    }
    // add it to unrelated set
    unrelatedRecords.addElement(entity);
    // set its state to modified, so it can be saved
    if (entity.getEntityState() == 2)
    {
      entity.beginEdit();
    }

    // enable reference attr and clear it
    entity.setEnabled(((AppAbstractInfo)AppObjectModel.getAttributeInfo(parentAttribute)
        .getReferenceAttribute()).getID(), true);
    // For WFLFC entities auditing is off only while the reference is cleared and is switched back
    // on right after.
    if ( entity instanceof WFLFC )
        ((WFLFC) entity).setAuditDisabled(true);
        
    entity.setValue(referenceAttribute, null, false);

    if ( entity instanceof WFLFC )
     ((WFLFC) entity).setAuditDisabled(false);

    // remove primary key from the list
    primaryKeyList.removeElement(entityID);
    
    // notify listeners
    notifyListeners(this, 128, entityID);

    boolean entityDeleted = false;
    // The filter is dropped so a row hidden by it is still found. It is restored from filter
    // afterwards.
    currentValue.setFilter(null);
    int recordCount = currentValue.getRecordCount();
    // An empty recordset skips the scan. Only the first row whose key matches is deleted.
    if ( recordCount != 0 )
    {
      currentValue.moveFirst();
      while ( !currentValue.getEOF())
      {
        if ( pkField.getLong() == entityID.longValue() )
        {
          currentValue.delete();
          entityDeleted = true;
          break;
        }
        currentValue.moveNext();
      }
    }
    currentValue.setFilter(filter.getFilter());
    // the record was deleted - the structure has changed
    if (entityDeleted)
    {
      // Event 128 is sent on every call, but event 64 only when a row was actually removed.
      notifyListeners(this, 64, null);
    }


  }

  /**
   * Adds existing entity into set. User should provide entity to be added.
   *
   * @param entity to be added
   */
  public void addEntity(IAppEntity entity)
  {
    // The entity type must equal the set's type. Otherwise AppException is thrown before any state
    // changes.
    if(entityId.longValue() != entity.getEntity().longValue()){
      throw new AppException("Wrong type of entity");
    }
    beforeAddEntity(entity);
    ((AppEntity)entity).setParent(this);
    ((AppEntity)entity).setValue(referenceAttribute, getParent(), false);
    // disable reference attr
    entity.setEnabled(((AppAbstractInfo)AppObjectModel.getAttributeInfo(parentAttribute)
                               .getReferenceAttribute()).getID(), false);
    
    // The entity is linked, its key listed, added to addedRecords and given a row before
    // transferChanges runs.
    primaryKeyList.addElement(entity.getID());
    addedRecords.addElement(entity);
    entity.addEntityListener(this);
    
    this.currentValue.addNew();
    AppOID pkAttr = entity.getPrimaryKeyAttr();
    long longValue = ((AppOID)entity.getValue(pkAttr)).longValue();
    pkField.setValue(new Long(longValue));

    // Event 1 is sent only for entities that are not new.
    if(!entity.isNew()){
      notifyListeners(this, 1, entity.getID());
    }
    ((AppEntity)entity).transferChanges();
    afterAddEntity(entity);
  }

  /**
   * Saves collection of modified, new, and deleted entities in database.
   * Used internally to perform add/update/destroy operations.
   */
  protected void saveChanges (AppTransactionEx trn, Vector saved, Vector deleted, Vector notified)
  {
    AppEntity  entity;
    Enumeration entities;

    // perform destroy
    AppIdSet idSet = new AppIdSet();
    entities = deletedRecords.elements();
    while (entities.hasMoreElements())
    {
      entity = (AppEntity)entities.nextElement();
      // new entities on the deleted list are skipped
      if (!entity.isNew())
      {
        entity.beforeAction(1);
        // The lock sequence value must be an Integer. It goes with the ID into the set destroyed
        // below.
        Integer lock = (Integer)entity.getValue(home.getLockseqID());
        idSet.setValue(entity.getID(), lock.intValue());

        deleted.addElement(entity);
        // superParent gets a listener and a row only for deleted, updated and new children. Added,
        // unrelated and addedNewRecords entries are not passed to it.
        if(superParent != null){
          entity.addEntityListener(superParent);
          superParent.newRow(entity);
        }
      }
    }

    // All deletions go in one destroy call, made before any of the saves below.
    if (idSet.getSize() > 0)
    {
      trn.destroy(this.entityId, idSet);
    }
    // save changed updated records
    entities = updatedRecords.elements();
    while (entities.hasMoreElements())
    {
      entity = (AppEntity)entities.nextElement();
      // Only changed entities are saved, in this order: updated, new, added, unrelated, then
      // addedNewRecords.
      if (entity.isChanged())
      {
        if(superParent != null){
          entity.addEntityListener(superParent);
          superParent.newRow(entity);
        }
        entity.saveEdit(trn, saved, deleted, notified);
      }
    }

    // save changed new records
    entities = newRecords.elements();
    while (entities.hasMoreElements())
    {
      entity = (AppEntity)entities.nextElement();
      if (entity.isChanged())
      {
        if(superParent != null){
          entity.addEntityListener(superParent);
          superParent.newRow(entity);
        }
        entity.saveEdit(trn, saved, deleted, notified);
      }
    }

    // save changed added records
    entities = addedRecords.elements();
    while (entities.hasMoreElements())
    {
      entity = (AppEntity)entities.nextElement();
      if (entity.isChanged())
      {
        entity.saveEdit(trn, saved, deleted, notified);
      }
    }
    
    // save changed unrelated records
    entities = unrelatedRecords.elements();
    while (entities.hasMoreElements())
    {
      entity = (AppEntity)entities.nextElement();
      if (entity.isChanged())
      {
        try
        {
          // AppException with id 1 is swallowed only for new entities. Any other failure
          // propagates and stops the remaining saves.
          entity.saveEdit(trn, saved, deleted, notified);
        }
        catch (AppException e)
        {
          // error id 1 is ignored for new entities
          if ( entity.isNew() 
            && 1L == e.getId())
          {
            // do nothing
          }
          else
          {
            throw e;
          }
        }
      }
    }
    
    // save changed records added while no recordset was present
    entities = addedNewRecords.elements();
    while (entities.hasMoreElements())
    {
      entity = (AppEntity)entities.nextElement();
      if (entity.isChanged())
      {
        entity.saveEdit(trn, saved, deleted, notified);
      }
    }

    // notify parent that update is needed
    notified.addElement(this);
  }

  /**
   * Calls postSave and then the inherited afterCommit.
   */
  void afterCommit()
  {
    // postSave runs before the inherited afterCommit.
    postSave();
    super.afterCommit();
  }

  /**
   * @return OID of Parent Attribute within parent entity
   * this attribute is pointing to this set
   */
  public AppOID getParentAttribute() {
    return parentAttribute;
  }

  /**
   * Handler for AppEntityEvent thrown by child entity.
   * Does nothing by default.
   *
   * @param originator Entity object that invoked the event
   * @param event Event type
   */
  public void parentEvent(IAppEntity originator, AppEntityEvent event)
  {
  }

  /**
   * User exit called from afterCommit
   */
  protected void postSave()
  {
    ;// no operation
  }

  /**
   * User override method called when new entity is added
   */
  protected void beforeAddNew()
  {
    ;// no operation
  }

  /**
   * User override method called after new entity is added
   */
  protected void afterAddNew(IAppEntity entity)
  {
    ;// no operation
  }

  /**
   * User override method called when entity is added to the set
   */
  protected void beforeAddEntity(IAppEntity entity)
  {
    ;// no operation
  }

  /**
   * User override method called when entity is added to the set
   */
  protected void afterAddEntity(IAppEntity entity)
  {
    ;// no operation
  }
}
