package com.hp.ifc.wf;

import com.hp.idk.rep.WFRequiredAttrPerStatus;
import com.hp.ifc.bus.ps.IAppIDGenerator;
import com.hp.ifc.bus.ps.IAppServerEntity;
import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.net.AppRemoteException;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppARM;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppMarshal;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One home per session and entity type. It opens new and existing entities, runs find, count and
 * load queries through the server entity proxy, keeps the role's insert and view rights, times
 * each operation with an ARM and notifies registered listeners.
 */
public class AppEntityHome implements IAppDataProvider {

  //The ARMs used for the various Home methods.
  private AppARM armOpenNewEnt = null;
  private AppARM armOpenEnt = null;
  private AppARM armFind = null;
  private AppARM armLoad = null;
  private AppARM armGetNextId = null;

  private AppSession session;
  private AppEntityInfo entityInfo;
  private boolean insertAllowed;
  private boolean viewAllowed;
  private AppList listeners;

  protected AppEntityHome() {
  }

  /**
   * Must run before any other method. Insert and view rights are read from the role once here;
   * later changes come only through the setters. The subclass hook initialize() runs last, when
   * session, entity info, rights and ARMs are all set.
   */
  final void initialize(AppSession session, AppEntityInfo entityInfo) {
    this.session = session;
    this.entityInfo = entityInfo;
    this.insertAllowed = session.getRoleInfo().insertAllowed(entityInfo);
    this.viewAllowed = session.getRoleInfo().viewAllowed(entityInfo);

    // Create ARMs
    armOpenNewEnt = new AppARM("WFHomeOpenNew" + entityInfo.getName());
    armOpenEnt = new AppARM("WFHomeOpen" + entityInfo.getName());
    armFind = new AppARM("WFHomeFind" + getEntityInfo().getName());
    armLoad = new AppARM("WFHomeLoad" + getEntityInfo().getName());
    armGetNextId = new AppARM("WFHomeGetNextID" + getEntityInfo().getName());

    // Init Transactions   
    armGetNextId.initTransaction();
    armLoad.initTransaction();
    armFind.initTransaction();
    armOpenNewEnt.initTransaction();
    armOpenEnt.initTransaction();

    initialize();
    if (AppCompilerDirectives.WF)
      AppDebug.println("<WF> Home " + entityInfo.getName() + " initialized.");
  }

  public final AppSession getSession() {
    return session;
  }

  public final AppEntityInfo getEntityInfo() {
    return entityInfo;
  }

  public final boolean insertAllowed() {
    return insertAllowed;
  }

  public final void setInsertAllowed(boolean b) {
    insertAllowed = b;
  }

  public final void setViewAllowed(boolean b) {
    viewAllowed = b;
  }

  public final boolean viewAllowed() {
    return viewAllowed;
  }

  public final AppOID getID() {
    return getEntityInfo().getID();
  }

  public final AppOID getEntityID() {
    return getEntityInfo().getID();
  }

  public final AppOID getPrimaryKeyID() {
    return entityInfo.getPrimaryKeyID();
  }

  /**
   * Logs the error and returns null if the entity class cannot be instantiated.
   */
  public final AppEntity getGhostEntity() {
    AppEntity ent = null;
    try {
      ent = (AppEntity) getEntityInfo().getEntityClass().newInstance();
      ent.initialize(session, this, true);
    }
    catch (InstantiationException e) {
      AppDebug.error(e);
    }
    catch (IllegalAccessException e) {
      AppDebug.error(e);
    }
    return ent;
  }

  public final IAppEntity openNew(AppOID sel, AppAttributeSelection attr, boolean checkInsert) {
    return openNew(sel, attr, null, null, true, checkInsert);
  }

  public final IAppEntity openNew(AppAttributeSelection attr, boolean checkInsert) {
    return openNew(null, attr, null, null, true, checkInsert);
  }

  /**
   * Opens a new entity.
   *
   * <p>Note : Do not assign the same ID to more than one entity at the same time!</p>
   *
   * @param oid  The oid passed on to the new entity, may be null
   * @param attr The selection of attributes to open
   * @return The newly opened entity
   */
  public final IAppEntity openNew(AppOID oid, AppAttributeSelection attr) {
    return openNew(oid, attr, null, null, true, true);
  }

  /**
   * Opens a new entity.
   *
   * <p>Note : Do not assign the same ID to more than one entity at the same time!</p>
   *
   * @param attr The selection of attributes to open.
   */
  public final IAppEntity openNew(AppAttributeSelection attr) {
    return openNew(null, attr, null, null, true, true);
  }

  /**
   * Opens a new entity.
   *
   * <p>Note : Do not assign the same ID to more than one entity at the same time!</p>
   *
   * @param oid        The oid passed on to the new entity, may be null
   * @param attr       The selection of attributes to open.
   * @param parent     Entity from which the newly opened one will be his "aggregated" children
   * @param parentAttr The attribute which belongs the the aggregation relation
   */
  public final IAppEntity openNew(AppOID oid, AppAttributeSelection attr, Object parent, AppOID parentAttr) {
    return openNew(oid, attr, parent, parentAttr, true, true);
  }

  /**
   * Opens a new entity.
   *
   * @param oid             The oid passed on to the new entity, may be null
   * @param preset          If not null, this will be the OID of the opened entity.
   * @param attr            The selection of attributes to open
   * @param requestRequires Flag whether the entity requires attribute should be called
   */
  public final IAppEntity openNew(AppOID oid, AppOID preset, AppAttributeSelection attr, boolean requestRequires) {
    return openNew(oid, preset, attr, null, null, true, true, requestRequires);
  }

  /**
   * Opens a new entity.
   *
   * @param oid    The oid passed on to the new entity, may be null
   * @param preset If not null, this will be the OID of the opened entity.
   * @param attr   The selection of attributes to open
   */
  public final IAppEntity openNew(AppOID oid, AppOID preset, AppAttributeSelection attr) {
    return openNew(oid, preset, attr, null, null, true, true);
  }

  /**
   * Opens a default entity of the base AppEntity class without security checking.
   *
   * @param attr  The selection of attributes to open
   * @param parent  Entity from which the newly opened one will be his "aggregated" children
   * @param parentAttr The attribute which belongs the the aggregation relation
   * @return the newly opened entity
   */
  protected final IAppEntity openDefault(AppAttributeSelection attr, Object parent, AppOID parentAttr) {
    // Uses the base AppEntity class rather than the configured one and bypasses openNew, so the
    // insert right is not checked and no ARM transaction is recorded. The entity gets no primary
    // key OID and is not opened in the session.
    IAppEntity ent = null;
    ent = new AppEntity();
    ((AppEntity) ent).initialize(session, this, null, null, attr, null, null, true, parent, parentAttr,
        false, false, false, true, null, true);
    return ent;
  }

  /**
   * Opens a new entity.
   *
   * <p>Note : Do not assign the same ID to more than one entity at the same time!</p>
   *
   * @param oid The oid passed on to the new entity, may be null
   * @param attr  The selection of attributes to open
   * @param parent  Entity from which the newly opened one will be his "aggregated" children
   * @param parentAttr The attribute which belongs the the aggregation relation
   * @param openSession Flag whether the entity should be opened in the session
   * @param doCheck     Flag to perform security checking
   * @return the newly opened entity
   */
  final IAppEntity openNew(AppOID oid, AppAttributeSelection attr, Object parent, AppOID parentAttr, boolean openSession,
                           boolean doCheck) {
    return openNew(oid, null, attr, parent, parentAttr, openSession, doCheck);
  }

  /**
   * Opens a new entity.
   *
   * <p>Note : Do not assign the same ID to more than one entity at the same time!</p>
   *
   * @param oid The oid passed on to the new entity, may be null
   * @param preset If not null, this will be the OID of the opened entity.
   * @param requestedSelection  The selection of attributes to open.
   * @param parent  Entity from which the newly opened one will be his "aggregated" children.
   * @param parentAttr The attribute which belongs the the aggregation relation.
   * @param openSession Flag whether the entity should be opened in the session.
   * @param doCheck     Flag to perform security checking.
   * @return the newly opened entity
   */
  final IAppEntity openNew(AppOID oid, AppOID preset, AppAttributeSelection requestedSelection, Object parent,
                           AppOID parentAttr, boolean openSession, boolean doCheck) {
    return openNew(oid, preset, requestedSelection, parent, parentAttr, openSession, doCheck, true);
  }
  
  /**
   * Opens a new entity.
   *
   * <p>If <tt>openSession</tt> is set, the new entity gets <tt>preset</tt> as its OID if that is not
   * null, otherwise a new OID is generated.</p>
   *
   * <p>Note : Do not assign the same ID to more than one entity at the same time!</p>
   *
   * @param oid The oid passed on to the new entity, may be null
   * @param preset If not null, this will be the OID of the opened entity.
   * @param requestedSelection  The selection of attributes to open.
   * @param parent  Entity from which the newly opened one will be his "aggregated" children.
   * @param parentAttr The attribute which belongs the the aggregation relation.
   * @param openSession Flag whether the entity should be opened in the session.
   * @param doCheck     Flag to perform security checking.
   * @param requestRequires Flag whether the entity requires attribute should be called
   * @return the newly opened entity
   */
  final IAppEntity openNew(AppOID oid, AppOID preset, AppAttributeSelection requestedSelection, Object parent,
                           AppOID parentAttr, boolean openSession, boolean doCheck, boolean requestRequires) {
    // Started before the insert check so that the finally stops it on every exit, including the
    // thrown message.
    armOpenNewEnt.startTransaction();
    /*
     * Code to catch uninformed attempts to access phantom attributes:
     * checks whether the attribute's value is selected twice.
     */
    if (AppCompilerDirectives.DEBUG) {
      AppOID doubleIdAttr = requestedSelection.doubleAttributes();
      if (doubleIdAttr != null) {
        AppDebug.println("*********************************************");
        AppDebug.println("Warning : " + doubleIdAttr.longValue() +
          " occurs more than once in this selection");
        AppDebug.println("Entity : " + entityInfo.getName());
        AppDebug.println(requestedSelection);
        AppDebug.println("*********************************************");
      }
    }
    AppEntity ent1 = null;
    try {
      // With doCheck set and no insert right, creation goes ahead only when
      // allowInsertIfNotAllowed() returns true and a parent is supplied. Otherwise the message is
      // thrown with the entity ID. Without doCheck the insert right is not consulted.
      if (!insertAllowed) {
        if (doCheck == true){
          if (!allowInsertIfNotAllowed() || parent == null) {
            throw AppMsg.create(
              1005125633L,
              ((AppAbstractInfo) entityInfo).getID());
          }
        }
      }
      AppOID primaryKeyOID = null;
      // Without openSession the entity gets no primary key OID and preset is ignored. A preset is
      // used verbatim, so keeping it unique is up to the caller.
      if ( openSession == true ){
        if (preset != null) {
          primaryKeyOID = preset;
        }
        else {
          primaryKeyOID = AppOIDFactory.create();
        }
      }
      try {
        // Create a new AppEntity using the AppEntity's Class
        ent1 = (AppEntity) entityInfo.getEntityClass().newInstance();
        // A null parent also takes this branch, so the selection is condensed unless the parent is
        // an entity.
        if ( !(parent instanceof IAppEntity)) {  //In case of dependent search
          AppAttributeSelection condensedSelection = requestedSelection.condense();
          ent1.initialize(session,
                          this,
                          primaryKeyOID, 
                          null,
                          condensedSelection,  
                          null,
                          null,  
                          true,
                          parent, 
                          parentAttr, 
                          openSession, 
                          true, 
                          true, 
                          doCheck, 
                          oid,
                          requestRequires);  
        }
        else {
          ent1.initialize(session,
                          this,
                          primaryKeyOID, 
                          null,
                          requestedSelection,  
                          null,
                          null,  
                          true,
                          parent, 
                          parentAttr, 
                          openSession, 
                          true, 
                          true, 
                          doCheck, 
                          oid,
                          requestRequires);     
        }
      } 
      catch (InstantiationException ie) {
        AppDebug.assertTrue(false);
      } 
      catch (IllegalAccessException iae) {
        AppDebug.assertTrue(false);
      }
    }
    finally {
      armOpenNewEnt.stopTransaction();
    }
    return ent1;
  }

  /**
   * This method enables users who are not entitled to insert entities of this home to create
   * them, if a parent entity is passed to openNew(). If false, they can't create this entity.
   * The default behaviour is 'false'.
   * @return boolean
   */
  public boolean allowInsertIfNotAllowed(){
    return false;
  }

  /**
   * Opens an existing entity.
   *
   * @param value The value of the entity.
   * @param attr The selection of attributes
   * @return The opened entity or null if <tt>value</tt> is null
   */
  public final IAppEntity open(AppOID value, AppAttributeSelection attr) {
    return open(value, attr, true);
  }

  /**
   * Opens an existing entity.
   *
   * @param value     The value of the entity
   * @param attr      The selection of attributes
   * @param doCheck   Flag to perform security checking.
   * @return The opened entity or null if <tt>value</tt> is null
   */
  public final IAppEntity open(AppOID value, AppAttributeSelection attr,boolean doCheck) {
    armOpenEnt.startTransaction();
    AppAttributeSelection clientSelection = null;
    /*
     * Code to catch uninformed attempts to 
     * access phantom attributes: 
     * checks whether the attribute's value
     * is selected twice.
     */
    if (AppCompilerDirectives.DEBUG) {
      AppOID doubleIdAttr = attr.doubleAttributes();
      if (doubleIdAttr != null) {
        AppDebug.println("*********************************************");
        AppDebug.println("Warning : " + doubleIdAttr.longValue() +
          " occurs more than once in this selection");
        AppDebug.println("Entity : " + entityInfo.getName());
        AppDebug.println(attr);
        AppDebug.println("*********************************************");
      }
    }
    
    clientSelection = attr;
    IAppEntity ent = null;
    // This return sits outside the try, so the ARM transaction has to be stopped by hand here.
    if (value == null) {
      armOpenEnt.stopTransaction();
      return null;
    }
    else {
      try{
        // Goes through the row-level open with no where, no preloaded values and no parent, with
        // openSession set.
        ent = open(value, null, clientSelection,  null, null, null, null, true, doCheck);
        return ent;
      }
      finally{
        armOpenEnt.stopTransaction();
      }
    }
  }

 
  /** 
   * Opens an existing entity by its functional ID.
   *
   * @param functionalId The functional ID of the entity
   * @param attr         The selection of attributes
   * @return The opened entity
   */
  public final IAppEntity open( long functionalId, AppAttributeSelection attr) {

    //---- ARM -----------------------------
    armOpenEnt.startTransaction();
    //--------------------------------------

    AppAttributeSelection clientSelection = null;
    /*
     * Code to catch uninformed attempts to 
     * access phantom attributes: 
     * checks whether the attribute's value
     * is selected twice.
     */
    if (AppCompilerDirectives.DEBUG) {
      AppOID doubleIdAttr = attr.doubleAttributes();
      if (doubleIdAttr != null) {
        AppDebug.println("*********************************************");
        AppDebug.println("Warning : " + doubleIdAttr.longValue() +
          " occurs more than once in this selection");
        AppDebug.println("Entity : " + entityInfo.getName());
        AppDebug.println(attr);
        AppDebug.println("*********************************************");
      }
    }
    clientSelection = attr;
    IAppEntity ent = null;
    try {
      AppWhere where = new AppWhere();     
      where.putValue( 1 , new AppCriterium(getFunctionalIDAttr().longValue(), new Long(functionalId)));
      ent = open(null, where, clientSelection,  null, null, null, null, true, true);
      return ent;
    }
    finally {
      armOpenEnt.stopTransaction();
    }
  }
 
  /**
   * This Method executes the query and returns a Array of entitys.
   *
   */
  final IAppEntity[] open(AppOID[] ids, AppWhere where, AppAttributeSelection attr,
                          Object parent, AppOID parentAttr, boolean openSession, boolean doCheck) {
    // The query runs once with the filtered selection. Each row becomes an entity built from its
    // preloaded values, so the array has one entry per row and is empty when nothing matches. The
    // unfiltered attr is still handed to each entity.
    AppAttributeSelection clientSelection = AppEntityCheck.filterSelection(this, attr);
    AppWfQuery query = new AppWfQuery(this, clientSelection, where);
    query.execute();
    AppAttributeValues[] tmpRes = query.getResult();
    IAppEntity entity[] = new AppEntity[tmpRes.length];
    for (int i = 0; i < tmpRes.length; i++) {
      entity[i] = open(null, where, attr, clientSelection, tmpRes[i], parent,
                       parentAttr, openSession, doCheck);
    }
    return entity;
  }

  /**
   * Opens a single entity from already loaded values.
   *
   */
  final IAppEntity open(AppOID id, AppWhere where, AppAttributeSelection attr,
                        AppAttributeSelection clientSelection, AppAttributeValues tmpRes,
                        Object parent, AppOID parentAttr, boolean openSession, boolean doCheck) {
    AppEntity entity = null;
    // The view check comes before instantiation, so a denied view throws before any entity exists.
    if (doCheck) {
      checkViewAllowed();
    }
    try {
      // Create a new AppEntity using the AppEntity's Class
      entity = (AppEntity) entityInfo.getEntityClass().newInstance();

      // Compared with openNew's call, the eighth argument is false here and openSession sits in
      // the twelfth position instead of the eleventh.
      entity.initialize(session,
                        this,
                        id,
                        where,
                        attr,
                        clientSelection,
                        tmpRes,
                        false,
                        parent,
                        parentAttr,
                        false,
                        openSession,
                        true,
                        doCheck,
                        null,
                        true);
    } 
    catch (InstantiationException ie) {
      AppDebug.assertTrue(false);
    } 
    catch (IllegalAccessException iae) {
      AppDebug.assertTrue(false);
    }

    return (IAppEntity)entity;
  }

  /**
   * Executes a query that returns the number of instances that match <tt>where</tt>.
   *
   * @param where           Criterium to execute a query on the database entity.
   * @return                The number of records that match <tt>where</tt>>.
   */
  public final int count(AppWhere where) {
    return count(where, true);
  }

  /**
   * Executes a query that returns the number of instances that match <tt>where</tt>.
   *
   * @param where           Criterium to execute a query on the database entity.
   * @param doCheckView Flag to perform security checking.
   * @return                The number of records that match <tt>where</tt>>.
   */
  public final int count(AppWhere where, boolean doCheckView) {
    if (doCheckView) {
      checkViewAllowed();
    }
    AppQuery query = new AppQuery();
    query.setLocale(session.getLocale());
    query.setCountQuery(getEntityInfo().getID(), where);

    try {
      return ((IAppServerEntity) AppORB.proxyOf(IAppServerEntity.class, session.getServerURL())).
        count(session.getID(), query);
    } 
    catch (AppRemoteException are) {
      // One reconnect and one retry, triggered only by AppRemoteException. A second failure
      // propagates.
      session.reconnect();
      return ((IAppServerEntity) AppORB.proxyOf(IAppServerEntity.class, session.getServerURL())).
        count(session.getID(), query);
    }
  }

  /**
   * The Data Providers calls self to be called for correct data
   *
   * @param dc Interface implemented by a data consumer
   * @param requestedAttr          The selection of attributes that will be present
   *                               in the resulting recordset.
   * @param where               Criterium to execute a query in the database entity.
   *
   * Returns the found entity set 
   */
  public final IAppEntitySet find(IAppDataConsumer dc, AppAttributeSelection requestedAttr, AppWhere where) {
    return (find(requestedAttr, where));
  }

  /** 
   * The Data Providers calls self to be called for correct data
   *
   * @param dc Interface implemented by a data consumer
   * @param where               Criterium to execute a query in the database entity.
   *
   *   Returns the number of element which will be return
   */
  public final int count(IAppDataConsumer dc, AppWhere where) {
    // The data consumer is ignored; this is the same as count(where).
    return (count(where));
  }

  /** 
   * Returns a copy of the where clause, or a new one if it is null.
   *
   */
  public AppWhere getListWhere(IAppDataConsumer dc, AppWhere where) {
    // Cloning keeps the caller's where unaffected by later edits. A null where yields an empty
    // one.
    AppWhere fwe = null;
    if (where == null) {
      fwe = new AppWhere();
    }
    else
      fwe = (AppWhere) ((AppMarshal) where).clone();
    return fwe;
  }

  /**
   * Executes a criterium query in the database entity.
   *
   * The selection <tt>attr</tt> does not have to contain the primary key and lockseq attributes,
   * they are added automatically.
   *
   * @param attr                The selection of attributes that will be present
   * in the resulting recordset.
   * @param where               Criterium to execute a query in the database entity.
   * @return                    The result of the query.
   */
  public final IAppEntitySet find(AppAttributeSelection attr, AppWhere where) {
    return find(attr, where, true);
  }

  /**
   * Executes a criterium query in the database entity.
   *
   * The selection <tt>attr</tt> does not have to contain the primary key and lockseq attributes,
   * they are added automatically.
   *
   * @param attr                The selection of attributes that will be present
   * in the resulting recordset.
   * @param where               Criterium to execute a query in the database entity.
   * @param doCheck     Flag to perform security checking.
   * @return                    The result of the query.
   */
  public final IAppEntitySet find(AppAttributeSelection attr, AppWhere where, boolean doCheck) {
    return find(attr, where, doCheck, true);  
  }
 
  /**
   * Executes a criterium query in the database entity.
   *
   * The selection <tt>requestedSelection</tt> does not have to contain the primary key and
   * lockseq attributes, they are added automatically.
   *
   * @param requestedSelection  The selection of attributes that will be present
   * in the resulting recordset.
   * @param where               Criterium to execute a query in the database entity.
   * @param doCheck     Flag to perform security checking.
   * @param applyQueryRestriction Flag whether the query restriction is applied for non abstract entities.
   * @return                    The result of the query.
   */
  public final IAppEntitySet find(AppAttributeSelection requestedSelection, AppWhere where, boolean doCheck, boolean applyQueryRestriction) {
    if (doCheck)
      checkViewAllowed();
    armFind.startTransaction();
    try {
      // Non-abstract entities get one flat query wrapped in an AppFreeEntitySet. Abstract entities
      // fall through to an AppMultiEntitySet, and that path always applies the query restriction
      // whatever applyQueryRestriction says.
      if (!getEntityInfo().isAbstract()) {
        // normal "non" abstract handling
        return new AppFreeEntitySet(this,
                                    ((AppAbstractInfo) getEntityInfo()).getID(),
                                    requestedSelection,
                                    where,
                                     find(requestedSelection, where, doCheck, false, applyQueryRestriction));
      }

      // a bit more difficult abstract handling
      // need to find out the key we are against

      AppOID fKey = null;
      AppAttributeInfo[] entityAttrs = entityInfo.getAttributes();
      for (int i1 = 0; i1 < entityAttrs.length; i1++) {

        // The first attribute of system type 157308 becomes the key that is matched against
        // subtype entity IDs below. Without one, no type filter is built.
        if (entityAttrs[i1].getSystemType() == 157308L) {
          fKey = ( (AppAbstractInfo) entityAttrs[i1]).getID();
          break;
        }
      }

      // build the entities we're working here with

      AppList additional = new AppList();
      AppList subClassList = null;
      boolean filterRelationRecieved = false;
      // filter the relation if we have access right on it

      if (fKey != null) {
        // Build the correct where clause for query
        subClassList = new AppList();
        // Example: an abstract entity with concrete leaves A, B and C, of which the role may view
        // A and C. additional then holds the IDs of A and C, and filterRelationRecieved becomes
        // true.
        getChildren(entityInfo, subClassList);
        int nb = subClassList.getSize();

        for (int i1 = 0; i1 < nb; i1++) {
          AppEntityInfo entityInfo1 = (AppEntityInfo) subClassList.getItem(i1);
          if (session.getRoleInfo().viewAllowed(entityInfo1)) {
            additional.addItem( ( (AppAbstractInfo) entityInfo1).getID());
          } else {
            filterRelationRecieved = true;
          }
        }

        // The type filter is added only when at least one concrete subtype is hidden from the role
        // and the where has no criterion on an attribute of that same system type. Only the first
        // element of each criterion's attribute path is inspected. In the example, the new
        // criterion restricts the key to the IDs of A and C.
        if (filterRelationRecieved) {
          boolean filterParam = false;

          // if we have just been passed a key
          // let's use that for the filtering
          // check the where first

          for (int i1 = 0; i1 < where.getSize(); i1++) {
            AppCriterium crit1 = where.getValue(i1);
            AppOID[] attrs = crit1.getAttribute();

            if (attrs != null) {
              AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrs[0]);

              if (attrInfo.getSystemType() == 157308L) {
                filterParam = true;
                break;
              }
            }
          }

          if (!filterParam) {
            // no local key in where so filter using an AND clause

            AppOID[] typeKeys = (AppOID[]) additional.getAllItems(AppOID.class);
            // The caller's where is modified here and requestedSelection just below, so both carry
            // the added criterion and key after the call.
            AppCriterium crit1 = new AppCriterium(fKey.longValue(), typeKeys);
            where.putValue(1, crit1);
          }
        }

        // ensure the selection contains the key
        requestedSelection.putValueIfNotExists(fKey);
      }

      // now build the rs and an abstract entityset

      AppRecordset rs = find(requestedSelection, where, doCheck, false, true);
      return new AppMultiEntitySet(this,
                                   ( (AppAbstractInfo) getEntityInfo()).getID(),
                                   requestedSelection,
                                   where,
                                   rs);
    } finally {
      armFind.stopTransaction();
    }
  }
  
  /**
   * Executes a criterium query in the database entity and returns a flat AppRecordset.
   *
   * The selection <tt>attr</tt> does not have to contain the primary key and lockseq attributes,
   * they are added automatically when no <tt>groupBy</tt> is given.
   *
   * @param attr                The selection of attributes that will be present in the resulting
   *                            recordset.
   * @param where               Criterium to execute a query in the database entity.
   * @param groupBy             Return the select as group by.
   * @param retType             Return values type(s) in the select.
   * @param doCheck Flag to perform security checking.
   * @return                    The result of the query.
   */
  public final AppRecordset load(AppAttributeSelection attr, AppWhere where,
                                 AppAttributeSelection groupBy, AppMap retType, boolean doCheck) {
    armLoad.startTransaction();
    try {
      // With a groupBy, key and lockseq are not added and retType sets the returned functions. add
      // is false, so a cached entity may be answered from the cache.
      return find(attr, where, groupBy, retType, doCheck, false, true, true);
    } finally {
      armLoad.stopTransaction();
    }
  }

  /**
   * Executes a criterium query in the database entity and returns a flat AppRecordset.
   *
   * The selection <tt>attr</tt> does not have to contain the primary key and lockseq attributes,
   * they are added automatically.
   *
   * @param attr                The selection of attributes that will be present in the resulting
   *                            recordset.
   * @param where               Criterium to execute a query in the database entity.
   * @return                    The result of the query.
   */
  public final AppRecordset load(AppAttributeSelection attr, AppWhere where) {
    return load(attr, where, true);
  }

  /**
   * Executes a criterium query in the database entity and returns a flat AppRecordset.
   *
   * The selection <tt>attr</tt> does not have to contain the primary key and lockseq attributes,
   * they are added automatically.
   *
   * @param attr                The selection of attributes that will be present in the resulting
   *                            recordset.
   * @param where               Criterium to execute a query in the database entity.
   * @param doCheck Flag to perform security checking.
   * @return                    The result of the query.
   */
  final AppRecordset load(AppAttributeSelection attr, AppWhere where, boolean doCheck) {
    armLoad.startTransaction();
    try {
      return find(attr, where, null, null, doCheck, false, true, true);
    } finally {
      armLoad.stopTransaction();
    }
  }

  /**
   * Use this method if you add listeners to this home.
   * Do not forget to remove your listener if you don't need it.
   *
   * @param hl the listener to add.
   */
  public final synchronized void addEntityHomeListener(IAppEntityHomeListener hl) {
    // The list is created on first use, and a listener already registered is not added twice.
    if (listeners == null) {
      listeners = new AppList(4);
    }
    if (!listeners.containsItem(hl)) {
      listeners.addItem(hl);
    }
  }

  /**
   * Use this method if you want to remove listeners from this home.
   *
   * @param hl the listener to remove.
   */
  public final synchronized void removeEntityHomeListener(IAppEntityHomeListener hl) {
    // No-op when nothing has been added.
    if (listeners != null) {
      listeners.removeItem(hl);
    }
  }

  /**
   * Hook called at the end of the home initialization.
   */
  protected void initialize() {
  }
  
  /**
   * this method gives a possibility to overload the where/attrselection
   * @param attrs
   * @param where 
   */
  protected void preFind(AppAttributeSelection attrs, AppWhere where){
    // to be overloaded to define application specific filter pattern on find operations
    // attrs and where may be changed 
  }
  
  
  /**
   * Gets a unique functional key
   */
   public Long getNewFunctionalID() {
     // Each call takes the next number from the ID generator for this entity ID, so numbers are
     // consumed even when unused. The generator proxy is looked up without the session's server
     // URL.
     armGetNextId.startTransaction();
     try {
       IAppIDGenerator id_generator = (IAppIDGenerator)AppORB.proxyOf(IAppIDGenerator.class);
       return new Long(id_generator.getNextID(((AppAbstractInfo) entityInfo).getID().longValue()));
     } finally {
       armGetNextId.stopTransaction();
     }
   }

  /**
   * This methode is only intended to be called from within this class
   * @param home the calling home
   * @param event an event identifier to be interpreted by the listeners
   * @param o an object to send to the listeners
   */
  protected final void notifyListeners(AppEntityHome home, int event, Object o) {
    // Listeners run synchronously on the calling thread while the list is locked. The size is read
    // once, before the loop.
    if (listeners != null) {
      synchronized (listeners) {
        int size = listeners.getSize();
        for (int i1 = 0; i1 < size; i1++) {
          ( (IAppEntityHomeListener) listeners.getItem(i1)).homeEvent(home, event, o);
        }
      }
    }
  }

  public AppAttributeSelection getCachedSelection(){
    AppEntityCache cache = AppEntityCache.getEntityCache(this);
    return cache.getMandatorySelection(this);
  }

  /**
   * Feel free to overload this method if needed.
   *
   * @return Object
   */
  public Object getCriteriumValue() { // Used to filter data in form
    return null;
  }

  public Object getCriteriumValue( AppOID attr ) { // Used to filter data in form
    return null;
  }

  final AppRecordset loadSingleRecord(AppOID primaryKeyValue, AppAttributeSelection attr, boolean doCheck) {
    AppOID pk = getPrimaryKeyID();
    // Without a primary key attribute the debug assertion fires and null is returned. Otherwise
    // the criterion is primary key equals primaryKeyValue, under key 1.
    if (pk == null) {
      AppDebug.assertTrue(false,
        "Entity " + entityInfo.getName() + "'s PrimaryKeyID is null!");
      return null;
    }
    AppOID oid[] = new AppOID[1];
    oid[0] = pk;
    AppCriterium crit = new AppCriterium(oid, primaryKeyValue);
    AppWhere where = new AppWhere();
    where.putValue(1, crit);
    return loadSingleRecord(attr, where, doCheck);
  }

  final AppRecordset loadSingleRecord(AppAttributeSelection attr, AppWhere where, boolean doCheck) {
    armLoad.initTransaction();
    armLoad.startTransaction();
    try {
      // maintainSelections is false here: no invisible view columns, no computed expansion and no
      // filterSelection. Key and lockseq are still added.
      return find(attr, where, null, null, doCheck, false, false, true);

    } finally {
      armLoad.stopTransaction();
    }
  }

  final AppOID getLockseqID(){
    return entityInfo.getLockseqID();
  }

  final AppOID getFunctionalIDAttr() {
    return getEntityInfo().getFunctionalIDAttributeID();
  }
  final AppRecordset find(AppAttributeSelection attr, AppWhere where, boolean doCheck, boolean add, boolean applyQueryRestriction){
    // add is passed through; true bypasses the entity cache.
    return find(attr, where, null, null, doCheck, add, true, applyQueryRestriction);

  }
  final void save(AppQuery query[], Object par) {
    try {
      ((IAppServerEntity) AppORB.proxyOf(IAppServerEntity.class, session.getServerURL())).
        save(session.getID(), entityInfo.getID().longValue(), par, query);
    }
    catch (AppConnectException ace) {
      session.reconnect();
      ((IAppServerEntity) AppORB.proxyOf(IAppServerEntity.class, session.getServerURL())).
        save(session.getID(), entityInfo.getID().longValue(), par, query);
    }
    // Runs only after the save has returned, so a failed save marks nothing unfresh. Other
    // version-tracked entities touched by the queries are marked inside the loop; the home's own
    // entity is marked once afterwards, even for an empty query array.
    if (AppSystem.is3TierClient()) {
      // Mark the version tracked entities touched by the queries as unfresh.
      for (int i1 = 0; i1 < query.length; i1++) {
        // This local shadows the field. The home's own entity is reached through this.entityInfo.
        AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(query[i1].getEntityID());
        if (entityInfo.trackVersion()) {
          if (!entityInfo.equals(this.entityInfo)) {
            AppCacheManager.setAsUnFresh(entityInfo.getID().longValue());
          }
        }
      }
      if (this.entityInfo.trackVersion())
        AppCacheManager.setAsUnFresh(this.entityInfo.getID().longValue());
    }
  }
  final Hashtable getCachedRecords() {
    return AppEntityCache.getEntityCache(this).getCachedRecords(this);
  }

  /**
   * Order matters here: view check, preFind, key and lockseq, invisible view columns,
   * computed-field dependencies, filterSelection, and only then the query and its authorization
   * rewrite. attr is changed in place, so the caller's selection comes back holding every column
   * added here.
   */
  private final AppRecordset find(AppAttributeSelection attr, AppWhere where,
                                  AppAttributeSelection groupBy,
                                  AppMap retType, boolean doCheck, boolean add, boolean maintainSelections, boolean applyQueryRestriction) {
    if (AppCompilerDirectives.TRACEQUERY) {
      Throwable tr = new Throwable();
      tr.fillInStackTrace();
      AppDebug.println(AppUtilities.getStackTrace(tr));
    }

    if (doCheck) {
      checkViewAllowed();
    }
    
    AppRecordset rs = null;
    // preFind runs before the key, lockseq and computed columns are added, so a subclass cannot
    // remove those. Whatever it puts into attrs or where stays in the caller's objects.
    preFind(attr, where);
    // Key and lockseq are added only for plain selects. With a group by, the selection is sent as
    // requested.
    if (groupBy == null) {
      attr.putValueIfNotExists(this.entityInfo.getPrimaryKeyID());
      attr.putValueIfNotExists(this.entityInfo.getLockseqID());
      if (maintainSelections) {
        AppAttributeSelection invisibleViewSel = getInvisibleViewSelection();
        if (invisibleViewSel != null && invisibleViewSel.getSize() > 0) {
          AppOID[][] oidsSet = invisibleViewSel.getAttribsSet();
          for (int i = 0; i < oidsSet.length; i++) {
            attr.putValueIfNotExists(oidsSet[i]);
          }
        }
      }
    }
    AppAttributeSelection clientSelection = attr;
    // With maintainSelections false, computed dependencies are not expanded and the selection goes
    // to the server unfiltered, computed attributes included.
    if (maintainSelections) {
      addComputedSelections(attr, false);
      refInt attrSize = new refInt();
      clientSelection = filterSelection(attr, attrSize);
    }
    AppQuery fqw = new AppQuery();
    fqw.setUseQueryRestriction(applyQueryRestriction);
    fqw.setLocale(session.getLocale());
    // The query carries the filtered selection, while attr with its added columns stays with the
    // caller.
    fqw.setSelectQuery(entityInfo.getID(), clientSelection, where);
    fqw.setGroupBy(groupBy);
    fqw.setFunction(retType);
    // The authorization rewrite happens before the cache lookup, so a cached entity is asked the
    // same restricted query the server would get.
    if ( doCheck ){
      session.getRoleInfo().changeQueryForAuthorization(session, fqw);
    }
    // check cacheability
    if (!AppCompilerDirectives.NOCACHE && !add && entityInfo.isCached()) {
        rs = AppEntityCache.getEntityCache(this).doQuery(this, fqw);
    }
    if (rs == null) {
      // The proxy is looked up from the session's current server URL each time, so the single
      // retry after reconnect goes to wherever the session now points. A second AppRemoteException
      // propagates.
      try {
        rs = ((IAppServerEntity) AppORB.proxyOf(IAppServerEntity.class, session.getServerURL())).
          find(session.getID(), fqw);
      } catch (AppRemoteException are1) {
        session.reconnect();
        rs = ((IAppServerEntity) AppORB.proxyOf(IAppServerEntity.class, session.getServerURL())).
          find(session.getID(), fqw);
      }
    }
    // The cursor is placed on the first record only when there is one. An empty recordset is
    // returned as is.
    if (rs != null){
      if (rs.getRecordCount() > 0)
        rs.moveFirst();
    }
    return rs;
  }

  public AppOID getStateAttribute() {
    return null;
  }

  /**
   * Returns true if the entitys from this home are service event relation entity.
   * @return boolean
   */
  public boolean isServiceEventRelationEntity() {
    return false;
  }

  /**
   * Returns the systemType of the entity that is the origin of all the service/event relations
   * @return long
   */
  public long getServiceEventRelatedEntity() {
    return 0;
  }

  /**
   * Returns the systemType of the entity of the service/event relation attribute in the other entity.
   * @return long
   */
  public long getServiceEventRelationsAttribute() {
    return 0;
  }

  /**
   * This method should return the attributes used when creating a solution.
   * If we return null, the solution attribute is not treated.
   *
   * @return AppOID
   */
  public AppOID[] getSolutionAttribute() {
    return null;
  }

  /**
   * This method should return an attribute used when creating an Assignment.
   * @return AppOID
   */
  public AppOID getAssignmentAttributeID() {
    return null;
  }

  /**
   * Returns the status attribute. In the case the entity does not support status
   * management, this method returns null.
   *
   * @return AppOID
   */
  public AppOID getStatusAttributeID() {
    // Any entity that wants status management should overwrite this.
    AppAttributeInfo[] atts = getEntityInfo().getAttributes();
    // First chance, find a Status relation attribute of a non abstract entity.
    for (int i1 = 0; i1 < atts.length; i1++) {
      if (atts[i1].getEntityToInfo() != null &&
          atts[i1].getEntityToInfo().getInheritedFromInfo() != null &&
          !atts[i1].getEntityInfo().isAbstract() &&
          atts[i1].getEntityToInfo().
          isInheritedFrom(AppObjectModel.getEntityInfo(AppOIDPool.getOID(670760961L)))) {
        return atts[i1].getID();
      }
    }
    // Second chance, find any status attribute.
    for (int i1 = 0; i1 < atts.length; i1++) {
      if (atts[i1].getEntityToInfo() != null &&
          atts[i1].getEntityToInfo().getInheritedFromInfo() != null &&
          atts[i1].getEntityToInfo().
          isInheritedFrom(AppObjectModel.getEntityInfo(AppOIDPool.getOID(670760961L)))) {
        return atts[i1].getID();
      }
    }
    return null;
  }

    /**
     * Same two-pass search as getStatusAttributeID, against the entity behind pooled OID
     * 553451521.
     */
    public AppOID getCategoryAttributeID() {
        // Any entity that wants category management should overwrite this.
        AppAttributeInfo[] atts = getEntityInfo().getAttributes();
        // First chance, find a Category relation attribute of a non abstract entity.
        for (int i1 = 0; i1 < atts.length; i1++) {
            if (atts[i1].getEntityToInfo() != null && atts[i1].getEntityToInfo().getInheritedFromInfo() != null
                    && !atts[i1].getEntityInfo().isAbstract() &&
                    atts[i1].getEntityToInfo().isInheritedFrom(AppObjectModel.getEntityInfo(AppOIDPool.getOID(553451521L)))) {
                return atts[i1].getID();
            }
        }
        // Second chance, find any category attribute.
        for (int i2 = 0; i2 < atts.length; i2++) {
            if (atts[i2].getEntityToInfo() != null && atts[i2].getEntityToInfo().getInheritedFromInfo() != null
                    && atts[i2].getEntityToInfo().isInheritedFrom(AppObjectModel.getEntityInfo(AppOIDPool.getOID(553451521L)))) {
                return atts[i2].getID();
            }
        }
        return null;
    }

  /**
   * Converts a selection into the flat form sent to the server. Attributes without model info, or
   * of system type 372965378, are dropped. Computed leaves become the pooled OID of their
   * primitive type when that type is 0 to 4, and are dropped otherwise. size counts every leaf
   * that passed the first filter, dropped computed ones included. Example: {a, b computed of type
   * 2, c{d}} gives {a, OID of 2, c{d}}, and size grows by 3.
   */
  private final AppAttributeSelection filterSelection(AppAttributeSelection s, refInt size) {

    // we want to convert selections into a more server friendly format,
    // specifically arrays.

    int inputSize = s.getSize();
    AppAttributeSelection ret = new AppAttributeSelection();
   AppOID oid;

    for (int i1 = 0; i1 < inputSize; i1++) {
      oid = s.getAttributeId(i1);
      AppAttributeInfo ai = AppObjectModel.getAttributeInfo(oid);
      if (null != ai && ai.getSystemType() != 372965378L){
        // Sub-selections are kept even when filtering empties them.
        if (s.containsSubSelection(i1)) {
          ret.putValue(oid, filterSelection(s.getSubSelection(i1),size));
        }
        else {
          // computed attributes are replaced by the OID of their primitive type

          if (ai.isComputed()) {
            long type = ai.getPrimitiveType();

            if (type == 3L || type == 1L ||
                type == 0L ||
                type == 4L || type == 2L) {

              ret.putValue(AppOIDPool.getOID(type));
            }
          } else {
            ret.putValue(oid);
          }
          size.increase();
        }
      }
    }
    return ret;
  }

  /**
   * Appends only concrete descendants, descending depth-first through abstract ones. The list is
   * not cleared, and a null children array adds nothing.
   */
  private void getChildren(AppEntityInfo entity, AppList list) {

    AppEntityInfo[] children = entity.getChildren();

    if (children != null) {
      for (int i1 = 0; i1 < children.length; i1++) {
        if (children[i1].isAbstract()) {

          // we need to recurse to find potential children

          getChildren(children[i1], list);
        } else {

          // add this non-abstract child
          list.addItem(children[i1]);
        }
      }
    }
  }

  private void checkViewAllowed() throws AppException {
    // Reads the current flag, so setViewAllowed takes effect on the next query. Throws message 3
    // with the entity ID.
    if (!viewAllowed) {
      throw AppMsg.create(3L, ((AppAbstractInfo) entityInfo).getID());
    }
  }

   /**
    * Iterates over a clone up to the original count, so entries added to attr during the loop are
    * not expanded themselves. With il set, each dependency selection is merged as a whole and
    * sub-selections are not recursed into.
    */
   protected final void addComputedSelections(AppAttributeSelection attr, boolean il) {

    // this method will ensure that the correct
    // selections are returned for our custom computed fields

    int cnt =  attr.getSize();
    Hashtable hash = getComputedFieldDependencies();
    // Without a dependency table the selection is returned untouched, sub-selections included.
    if (hash == null) return;
    AppAttributeSelection copy = (AppAttributeSelection)attr.clone();


    for (int i1 = 0; i1 < cnt; i1++) {
      // check if we have a computation requirement based on this attribute
      AppAttributeSelection fieldRequirements = (AppAttributeSelection)hash.get(copy.getAttributeId(i1));

      if (fieldRequirements != null) {
        if (!il) {
          for (int i2 = 0; i2< fieldRequirements.getSize(); i2++) {
            if (fieldRequirements.containsSubSelection(i2)) {

              // use any adjusted selection for merge

              AppAttributeSelection sel1 =
                  fieldRequirements.getSubSelection(i2);

              // A dependency sub-selection is widened with the target home's invisible detail
              // selection before it is added.
              AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(fieldRequirements.getAttributeId(i2));
              AppOID entOid = ( (AppAbstractInfo) attrInfo.getEntityToInfo()).getID();

              AppEntityHome home = session.getEntityHome(entOid);
              AppAttributeSelection sel2 = home.getInvisibleDetailSelection();

              AppEntityCheck.mergeInvisibleSelections(
                  session, sel1, sel2);

              attr.putValueIfNotExists(fieldRequirements.getAttributeId(i2), sel1);
            }
            else {
              // no subselection so must be an individual field
              attr.putValueIfNotExists(fieldRequirements.getAttributeId(i2));
            }
          }
        }
        else {   // INVISIBLE LOAD - merge selection
          attr.merge(fieldRequirements);
        }
      }
      if (!il){
        // we now need to recurse over the values of the local
        // selection we are going to return


        if (copy.containsSubSelection(i1)) {
          // use any adjusted selection for merge

          AppAttributeSelection sel1 =
              (AppAttributeSelection)copy.getSubSelection(i1).clone();

          AppAbstractInfo attAbs = (AppAbstractInfo)
              AppObjectModel.getAttributeInfo(copy.getAttributeId(i1)).getEntityToInfo();

          // Recurses with the target entity's home. Of the expanded sub-selection only
          // non-computed attributes are kept, and nothing is added when none remain.
          AppEntityHome home = session.getEntityHome(
              attAbs.getID());
          home.addComputedSelections(sel1, il);

          // we don't want normal computed selections at this point

          AppAttributeSelection newSel = new AppAttributeSelection();


          for (int i2 = 0; i2 < sel1.getSize(); i2++) {
            AppOID oid = sel1.getAttributeId(i2);
            if (!AppObjectModel.getAttributeInfo(oid).isComputed()) {
              newSel.putValueIfNotExists(oid, sel1.getSubSelection(i2));
            }
          }
          if (newSel.getSize() > 0) {
            attr.putValueIfNotExists(copy.getAttributeId(i1), newSel);
          }
        }
      }
    }
  }

  public long[] getAttributesForEmail() {
    return null;
  }

   public boolean isPredecessorEntity() {
    return false;
  }

  //Selection built from the required attributes of this entity.
  public AppAttributeSelection getInvisibleSelection(){
    // A fresh selection on every call, so callers may change it.
    AppAttributeSelection reqAttr = new AppAttributeSelection();
    reqAttr.merge(getRequiredAttributesSelection());

    return reqAttr;
  }

  //This selection is merged to the subselections of computed field dependencies.
  public AppAttributeSelection getInvisibleDetailSelection(){
    AppAttributeSelection reqAttr = new AppAttributeSelection();
    return reqAttr;
  }

  //This selection is merged to the selection of find queries.
  protected AppAttributeSelection getInvisibleViewSelection(){
    // Merged into find selections only when maintainSelections is set and it is non-empty. Each
    // leaf path is added separately.
    AppAttributeSelection reqAttr = new AppAttributeSelection();
    return reqAttr;
  }

  public AppWhere getAddedWhere() {
    return new AppWhere();
  }

  protected Hashtable getComputedFieldDependencies() {
    return AppCustomComputedFields.getComputedFieldDependencies(new Hashtable(), getEntityInfo());
  }

  public boolean createTemplatesAllowed(){
    // Templates need a template attribute, a concrete entity, and one not used in the designer.
    return getEntityInfo().getTemplateAttributeID()!= null &&
           !getEntityInfo().isAbstract() &&
           !getEntityInfo().isUsedInDesigner();
  }

  /**
   * This method tells if a required field should go to the templates or not.
   * If we want by default that a field goes in our templates, don't implement this method in the correct entityHome.
   */
  public boolean isAttributeForTemplate(long sType){
    return true;
  }

  /**
   * @return true if we want to force fields to be saved anyway in the templates.
   */
  public boolean isAttributeForRequired(long sType){
    return false;
  }

   public boolean isAttributeForRuleButNotForTemplate(long sType) {
      return false;
   }

  /**
   * Returns the selection of the attributes that are required, enabled and licensed.
   */
  public final AppAttributeSelection getRequiredSelection(){
    AppEntityInfo entityInfo = getEntityInfo();
    AppAttributeInfo[] attributes = entityInfo.getAttributes();
    AppAttributeSelection requiredAttrSelection = new AppAttributeSelection();
    // Property and licensing checks go through a ghost entity created on every call.
    AppEntity ghostEntity = getGhostEntity();
    AppOID[] allRequiredAttrs = WFRequiredAttrPerStatus.getAllRequiredAttributes(getEntityInfo().getID());
    Vector<AppOID> allRequiredAttrsVector = new Vector<AppOID>();
    // Vector.contains is a linear equals scan. A null array means there are no per-status required
    // attributes.
    if (allRequiredAttrs != null) {
      for (int i = 0; i < allRequiredAttrs.length; i++) {
        allRequiredAttrsVector.addElement(allRequiredAttrs[i]);
      }
    }
    for (int i = 0; i < attributes.length; i++) {
      AppOID oid = attributes[i].getID();
      // Because && binds tighter than ||, the primitive-type-3 exclusion applies only to
      // attributes the model marks required. An attribute of that type is still taken when the
      // ghost entity's properties or the per-status list require it.
      if (entityInfo.isRequired(attributes[i]) && attributes[i].getPrimitiveType() != 3
          || ghostEntity.getProperties().isRequired(oid) || allRequiredAttrsVector.contains(oid)) {
        // A candidate is then dropped if it is a custom field disabled in the ghost entity's
        // properties, or if the session role is not licensed for it.
        if (!(attributes[i].isCustomField() && !ghostEntity.getProperties().isEnabled(oid)) &&// customfields
            ghostEntity.getSession().getRoleInfo().isLicensedForThisAttribute(attributes[i])){ // licensing
          // Attributes of system type 372965377 get an empty sub-selection instead of a plain
          // entry.
          if (attributes[i].getSystemType() == 372965377L)
            requiredAttrSelection.putValue(oid, new AppAttributeSelection());
          else
            requiredAttrSelection.putValue(oid);
        }
      }
    }
    return requiredAttrSelection;
  }

  /**
   * Returns the selection of the attributes that are required, enabled and licensed,
   * without subselections and without virtual recordset attributes.
   */
  private final AppAttributeSelection getRequiredAttributesSelection(){
    AppEntityInfo entityInfo = getEntityInfo();
    AppAttributeInfo[] attributes = entityInfo.getAttributes();
    AppAttributeSelection requiredAttrSelection = new AppAttributeSelection();
    AppEntity entity = getGhostEntity();
    AppOID[] allRequiredAttrs = WFRequiredAttrPerStatus.getAllRequiredAttributes(getEntityInfo().getID());
    Vector<AppOID> allRequiredAttrsVector = new Vector<AppOID>(); // To avoid searching each time...
    if (allRequiredAttrs != null) {
      for (int i = 0; i < allRequiredAttrs.length; i++) {
        allRequiredAttrsVector.addElement(allRequiredAttrs[i]);
      }
    }
    for (int i = 0; i < attributes.length; i++) {
      AppOID attributeID = attributes[i].getID();
      // Same inclusion rule as getRequiredSelection. The primitive-type-3 exclusion again applies
      // only to the model-required branch.
      if (entityInfo.isRequired(attributes[i]) && attributes[i].getPrimitiveType() != 3
          || entity.getProperties().isRequired(attributeID) || allRequiredAttrsVector.contains(attributeID)) {
        if (!(attributes[i].isCustomField() && !entity.getProperties().isEnabled(attributeID)) &&// customfields
            entity.getSession().getRoleInfo().isLicensedForThisAttribute(attributes[i])){ // licensing
          // Unlike getRequiredSelection, attributes of system type 372965378 are left out and none
          // gets a sub-selection, so the result stays flat.
          if (attributes[i].getSystemType() != 372965378L){
            requiredAttrSelection.putValueIfNotExists(attributeID);
          }

        }
      }
    }

    return requiredAttrSelection;
  }
}
