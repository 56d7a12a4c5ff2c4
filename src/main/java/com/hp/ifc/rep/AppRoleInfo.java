/*
 * Decides what a role may do: which entities, records, attributes and UI elements it may view,
 * insert, modify or delete, and which conditions to add to queries so that only permitted records
 * come back. Settings are kept in hash tables keyed by entity ID or by entity and folder, and are
 * written by save and read back by load in the same order. merge folds in the roles listed by
 * addRoleToInclude, and initialize then builds the per-entity summary records, pushes
 * parent-folder settings down to child folders and fills the per-entity folder lists. The check
 * methods read those tables together with compile-time directives, an optional licensing hook and,
 * for single records, the record's folder, assignment, creator and status.
 */
package com.hp.ifc.rep;

import com.hp.idk.rep.WFStatusHome;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppLongList;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMarshal;
import com.hp.ifc.util.marshal.AppQuery;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Fields written by save are the UI access, the six hash tables and the two role flags. The
 * transient fields are not written: the include list is used up by merge, the attribute cache
 * fills as queries arrive, and the two group flags are set again by initialize.
 */
public final class AppRoleInfo extends AppAbstractInfo
{

    /**
     * Attribute access levels. The code compares them with < and >, so their order HIDE < VIEW <
     * WRITE must be kept. An attribute with no stored level counts as WRITE (see
     * getAttributeAccess).
     */
    public static final int ATTR_HIDE = 0;
    public static final int ATTR_VIEW = 1;
    public static final int ATTR_WRITE = 2;

    // Attributes
    public static final long attrAssignmentToPerson = 665649185L;
    /**
     * Attribute IDs read from the record's assignment sub-entity by checkAssignedToUser and
     * checkAssignedToWorkgroup. changeWhereForAuthorization also uses them as the second step of
     * the path from the assignment attribute in query criteria.
     */
    public static final long attrAssignmentToWorkgroup = 665649183L;

    // Entities
    public static final long typeCiComponent = 801767433L;
    /**
     * Queries on typeCiComponent or typeCiRelation are sent to
     * changeQueryForRelatedCIAuthorization. That method uses the folder attribute and folder lists
     * of typeCI.
     */
    public static final long typeCiRelation = 1137770499L;
    public static final long typeCI = 796000260L;

    // Attributes referring to related CIs
    public static final long relatedTypeCiChild = 801767438L;
    /**
     * Reference attributes of the component and relation entities. The first of these four found
     * in a query's attribute selection decides which related item the folder filter is applied to.
     */
    public static final long relatedTypeCiParent = 801767440L;
    public static final long relatedTypeCiFrom = 1137770502L;
    public static final long relatedTypeCiTo = 1137770506L;

    /**
     * Per-entity folder lists built by initialize. While they are being built each value is a
     * Vector of folder IDs. Afterwards each value is an AppOID[] in which folder ID 0 stands for
     * an entity-level record that has no folder.
     */
    private AppHashTable htInsertFolders;
    private AppHashTable htViewFolders;
    private AppHashTable htAssignedToPersonFolders;
    private AppHashTable htAssignedToWorkgroupFolders;
    /**
     * htItemFolderAccess holds one access record per AppItemFolderAccessKey (entity plus folder,
     * with a null folder meaning the whole entity). htItemAccess holds one record per entity ID
     * that initialize merges from all of that entity's folder records.
     */
    private AppHashTable htItemFolderAccess;
    private AppHashTable htItemAccess;

    private AppUIAccess uiAccess;
    /**
     * Each inner table maps an attribute ID to an Integer level. An entity or attribute that is
     * missing resolves to ATTR_WRITE.
     */
    private AppHashTable htAttributeAccess;    // per entity: a hashtable of attribute IDs with their access level
    private boolean bSystemAdministrator;
    private boolean bAuditor;

    private transient boolean bIgnoreAuthorizations = false;
    /**
     * Cache for getAccessAttributes, keyed by entity ID. Field initializers run in every
     * constructor, so it exists even for roles created with the no-argument constructor and then
     * loaded.
     */
    private transient AppHashTable htAccessAttributes = new AppHashTable();
    /**
     * Role IDs waiting to be merged in. merge sets this to null before it recurses, so each role
     * is merged at most once and a cycle of includes ends.
     */
    private transient AppLongList vRolesInclude;
    /**
     * Set by initialize when any folder record grants rights through assignment to a workgroup, or
     * through creation by someone in the same workgroup.
     */
    private transient boolean bAuthorizedByAssignmentGroup = false;
    private transient boolean bAuthorizedByCreatorGroup = false;
    /**
     * Optional licensing hook. Both fields stay null if the class cannot be loaded, and
     * isLicensedForThisEntity then treats every entity as licensed.
     */
    private static Class itsmLicensedItems = null;
    private static Method isLicensedForThisEntityMethod = null;
    static Class appOidClass;

    /**
     * The static block looks up a static method that takes an AppOID. Any failure, including a
     * missing class, is swallowed, and licensing checks are then switched off.
     */
    static
    {
        try
        {
            itsmLicensedItems = Class.forName("com.hp.itsm.common.cl.ITSMLicensedItems");
            if (itsmLicensedItems != null)
            {
                // appOidClass is filled lazily through loadClass, which turns
                // ClassNotFoundException into NoClassDefFoundError. The catch below also swallows
                // that error.
                Class[] method_args = { (appOidClass == null) ? (appOidClass = loadClass("com.hp.ifc.types.AppOID")) : appOidClass };
                isLicensedForThisEntityMethod = itsmLicensedItems.getMethod("isLicensedForThisEntity", method_args);
            }
        }
        catch (Throwable ignore) { }
    }

    public static final String REVISION = "$Revision: 78 $";

    /**
     * Starts with empty tables and an empty include list. Roles can therefore be included and
     * access records set before merge and initialize run. A new role is neither administrator nor
     * auditor.
     */
    public AppRoleInfo(AppOID id)
    {
        super.setID(id);
        this.uiAccess = new AppUIAccess();
        this.htItemFolderAccess = new AppHashTable();
        this.htItemAccess = new AppHashTable();
        this.htAttributeAccess = new AppHashTable();
        this.vRolesInclude = new AppLongList();

        htInsertFolders = new AppHashTable();
        htViewFolders = new AppHashTable();
        htAssignedToPersonFolders = new AppHashTable();
        htAssignedToWorkgroupFolders = new AppHashTable();

        this.bSystemAdministrator = false;
        this.bAuditor = false;
    }

    /**
     * Leaves every field except the transient initializers null. load then creates the persisted
     * tables, but vRolesInclude stays null, so a loaded role's merge returns at once.
     */
    public AppRoleInfo()
    {
    }

    /**
     * Reads in exactly the order save writes: base data, format version, UI access, item-folder,
     * item, attribute and folder tables with the administrator flag among them, and the auditor
     * flag last. A version below 1 is rejected. Changing the order here means changing save too.
     */
    public void load(final IAppDataStream r)
    {
        super.load(r);
        int version = r.readInt();
        if (version < 1) throw new AppClassVersionException();

        uiAccess = new AppUIAccess();
        uiAccess.load(r);

        htItemFolderAccess = new AppHashTable();
        htItemFolderAccess.load(r);
        // Version 1 stored string keys. The text between the first 'E' and the first 'F' is the
        // entity ID, and the rest after the 'F' is the folder ID. For example, "E12F34" gives
        // entity 12 and folder 34. The loop walks a clone so the field can be replaced while it
        // runs.
        if (version == 1)
        {
            // version 1 stored string keys; convert them to AppItemFolderAccessKey
            AppHashTable localCopy = (AppHashTable) htItemFolderAccess.clone();
            htItemFolderAccess = new AppHashTable();
            IAppIterator it = localCopy.getIterator();
            while (!it.atEnd())
            {
                String key = (String) it.key();
                int from = key.indexOf('E');
                int to = key.indexOf('F');
                AppOID entityID = new AppOID(key.substring(from + 1, to));
                AppOID itemFolderID = new AppOID(key.substring(to + 1));

                AppItemFolderAccessKey aifakey = new AppItemFolderAccessKey(entityID, itemFolderID);
                htItemFolderAccess.put(aifakey, it.value());
                it.advance();
            }
        }

        htItemAccess = new AppHashTable();
        htItemAccess.load(r);

        htAttributeAccess = new AppHashTable();
        htAttributeAccess.load(r);

        // The administrator flag sits between the attribute table and the folder lists in the
        // stream, matching its position in save.
        bSystemAdministrator = r.readBoolean();

        htInsertFolders = new AppHashTable();
        htInsertFolders.load(r);
        htViewFolders = new AppHashTable();
        htViewFolders.load(r);
        htAssignedToPersonFolders = new AppHashTable();
        htAssignedToPersonFolders.load(r);
        htAssignedToWorkgroupFolders = new AppHashTable();
        htAssignedToWorkgroupFolders.load(r);

        bAuditor = r.readBoolean();
    }

    public void save(final IAppDataStream w)
    {
        super.save(w);
        // Writes format version 2. load treats every version other than 1 as needing no key
        // conversion.
        w.writeInt(2);

        uiAccess.save(w);

        htItemFolderAccess.save(w);
        htItemAccess.save(w);
        htAttributeAccess.save(w);

        w.writeBoolean(bSystemAdministrator);

        htInsertFolders.save(w);
        htViewFolders.save(w);
        htAssignedToPersonFolders.save(w);
        htAssignedToWorkgroupFolders.save(w);

        w.writeBoolean(bAuditor);
    }

    public AppUIAccess getUIAccess()
    {
        return uiAccess;
    }

    /**
     * Entity-level view check. Licensing is checked before administrator status, so an
     * administrator is still refused an unlicensed entity. A null entity, or an authorizable
     * entity with no summary record, is refused.
     */
    public boolean viewAllowed(AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;

        if (entityInfo != null)
        {
            if (!isLicensedForThisEntity(entityInfo)) return false;
            if (isSystemAdministrator()) return true;

            // Such an abstract entity counts as viewable when at least one child is, checked
            // recursively. A null or empty child array refuses.
            if ((entityInfo.isAbstract()) && (!entityInfo.isUsedInDesigner()) && (!entityInfo.isAuthorizable()))
            {
                // abstract classes which are not used in the designer can not be authorized
                // so we return true if one of the childs is authorized.
                AppEntityInfo[] children = entityInfo.getChildren();
                if (children != null)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        if (viewAllowed(children[i])) return true;
                    }
                    return false;
                }
                else
                    return false;
            }
            else
            {
                // The summary record is looked up for the owning entity of a history line, or for
                // the generic base entity, as chosen by getItemFolderAccessOverAll.
                AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
                // if item is HistoryLine, and a itemFolderAccess exists, there is a seperate AppRoleEntityRelation setting for the history_line
                if ((entityInfo.isHistoryLine()) && (itemFolderAccess != null))
                {
                    // in this case the history_line and master have the same folder access
                    return itemFolderAccess.historyLineViewAllowed();
                }
                else
                {
                    // Entities that cannot be authorized are visible even when no access record
                    // exists.
                    if (!entityInfo.isAuthorizable())
                        return true;
                    if (itemFolderAccess != null)
                    {
                        return (itemFolderAccess != null) &&
                                ((itemFolderAccess.viewAllowed()) || (itemFolderAccess.viewWhenAssignedToUser()) ||
                                (itemFolderAccess.viewWhenAssignedToWG()));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Record-level view. It first requires the entity-level view to pass. If either argument is
     * null, or no record matches the record's folder, the entity-level result is returned instead.
     */
    public boolean viewAllowed(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        if (AppCompilerDirectives.NOAUTH) return true;

        if ((entityInfo != null) && (iEntity != null))
        {
            //0. base on result from viewAllowed(AppEntityInfo)
            if (!viewAllowed(entityInfo)) return false;
            if (isSystemAdministrator()) return true;

            // For a history line the lookup uses the owning record's folder, so lines follow their
            // master's folder.
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, iEntity);
            if (itemFolderAccess != null)
            {
                if (entityInfo.isHistoryLine())
                {
                    if (itemFolderAccess.historyLineViewAllowed()) return true;
                }   
                else
                {
                    // If the role has any view, assigned-to-person or assigned-to-workgroup folder
                    // list for this entity, the record is allowed at once. The assignment checks
                    // below are therefore reached only when no such list exists.
                    boolean bViewFolderUsageDetected = false;
                    AppOID[] viewFolders = (AppOID[]) htViewFolders.get(entityInfo.getID());
                    AppOID[] assignedToPersonFolders = (AppOID[]) htAssignedToPersonFolders.get(entityInfo.getID());
                    AppOID[] assignedToWorkgroupFolders = (AppOID[]) htAssignedToWorkgroupFolders.get(entityInfo.getID());
                    if (viewFolders != null || assignedToPersonFolders != null || assignedToWorkgroupFolders != null)
                        bViewFolderUsageDetected = true;

                    //1. base on ItemFolderAccess, superceded by insertAllowed, modifyAllowed, deleteAllowed (all from left pane of ItemFolderAccess)
                    //   view allowed if right top is set;
                    if (itemFolderAccess.viewAllowed() || bViewFolderUsageDetected) return true;

                    // Assignment checks need the entity's assignment attribute. Without one, only
                    // the direct view flag above can grant access.
                    AppEntityHome home = iEntity.getSession().getEntityHome(entityInfo.getID());
                    //Two remaining options only if assignment attribute exists:
                    if (home.getAssignmentAttributeID() != null)
                    {
                        //2. base on Assignment, but only when assigment attribute exists
                        //   - assigment-attr is user ID
                        //   - view allowed if also viewWhenAssignedToUser is true (set on roles menu)
                        if ((itemFolderAccess.viewWhenAssignedToUser() || bViewFolderUsageDetected) && this.checkAssignedToUser(entityInfo, iEntity))
                            return true;
                        //3. base on Assignment, but only when assigment attribute exists
                        //   - assigment-attr is workgroup ID
                        //   - view allowed if also viewWhenAssignedToWorkgroup is true (set on roles menu)
                        if ((itemFolderAccess.viewWhenAssignedToWG() || bViewFolderUsageDetected) && this.checkAssignedToWorkgroup(entityInfo, iEntity))
                            return true;
                    }
                }
                // A folder record exists but grants nothing for this record, so access is refused
                // rather than falling back to the entity-level result.
                return false;
            }

        }
        // Also reached when no folder record matches. Since the entity-level check already passed
        // above, this then returns true.
        return viewAllowed(entityInfo);
    }

    /**
     * The same two fixed entity IDs pass insert, modify and delete without a folder record. Each
     * caller decides where in its chain of checks the exception applies.
     */
    protected boolean insertAllowedException(long entityID)
    {
        return (entityID == 81687L) || (entityID == 633318787317840L);
    }

    protected boolean modifyAllowedException(long entityID)
    {
        return (entityID == 81687L) || (entityID == 633318787317840L);
    }

    protected boolean deleteAllowedException(long entityID)
    {
        return (entityID == 81687L) || (entityID == 633318787317840L);
    }

    /**
     * Entity-level insert. The kernel designer bypasses even licensing. For other roles the order
     * is: license, administrator, the history-line record, detail-only entities without a record
     * (allowed), the fixed exceptions, and finally the summary record's insert flag.
     */
    public boolean insertAllowed(AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH)
            return true;

        if (entityInfo != null)
        {
            if (isKernelDesigner())
                return true;

            if (!isLicensedForThisEntity(entityInfo))
                return false;

            if (isSystemAdministrator())
                return true;

            AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
            // if item is HistoryLine, and a itemFolderAccess exists, there is a seperate AppRoleEntityRelation setting for the history_line
            if ((entityInfo.isHistoryLine()) && (itemFolderAccess != null))
                // in this case the history_line and master have the same folder access
                return itemFolderAccess.historyLineInsertAllowed();
            else
            {
                // A detail-only entity without its own record is allowed, because it has no
                // separate insert setting.
                if ((entityInfo.isOnlyDetail()) && (itemFolderAccess == null))
                    return true;

                if (insertAllowedException(entityInfo.getID().longValue()))
                    return true;

                if (itemFolderAccess != null)
                    return itemFolderAccess.insertAllowed();
            }
        }
        return false;
    }

    /**
     * Tells callers whether a folder record exists and forbids insert. No record, or a history
     * line, gives false. No directive or administrator check is made here.
     */
    public boolean insertNotAllowedDueToFolder(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, iEntity);
        if (itemFolderAccess != null)
        {
            if (entityInfo.isHistoryLine()) return false;
            return (!itemFolderAccess.insertAllowed());
        }
        return false;
    }

    /**
     * Record-level insert. A folder record found for the record decides outright. Without one,
     * detail-only entities and the fixed exceptions pass. Null arguments fall back to the
     * entity-level check.
     */
    public boolean insertAllowed(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if ((entityInfo != null) && (iEntity != null))
        {
            //0. base on result from insertAllowed(AppEntityInfo)
            if (!insertAllowed(entityInfo)) return false;
            if (isSystemAdministrator()) return true;

            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, iEntity);
            if (itemFolderAccess != null)
            {
                // if item is HistoryLine, and a itemFolderAccess exists, there is a seperate AppRoleEntityRelation setting for the history_line
                if (entityInfo.isHistoryLine()) return itemFolderAccess.historyLineInsertAllowed();
                else return itemFolderAccess.insertAllowed();
            }
            else
            {
                // Inside this branch no folder record exists, so only the detail-only flag
                // matters.
                if ((entityInfo.isOnlyDetail()) && (itemFolderAccess == null)) return true;
                if (insertAllowedException(entityInfo.getID().longValue())) return true;
            }
            return false;
        }
        return insertAllowed(entityInfo);
    }

    /**
     * The three root checks are bypassed for the kernel designer, the administrator and the
     * auditor on entity 155814. Other roles need the entity-level record (folder null). Licensing
     * is not checked here.
     */
    public boolean modifyRootAllowed(final AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if (!isKernelDesigner() && !isSystemAdministrator() && !(isAuditor() && entityInfo.getID().longValue() == 155814L))
        {
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, null);
            if (itemFolderAccess == null) return false;
            return itemFolderAccess.modifyAllowed();
        }
        return true;
    }

    public boolean insertRootAllowed(final AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if (!isKernelDesigner() && !isSystemAdministrator() && !(isAuditor() && entityInfo.getID().longValue() == 155814L))
        {
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, null);
            if (itemFolderAccess == null) return false;
            return itemFolderAccess.insertAllowed();
        }
        return true;
    }

    /**
     * Looks up the exact entity-and-folder key. Parent-folder settings count only because
     * initialize has already merged them into each folder's record.
     */
    public boolean insertFolderAllowed(final AppEntityInfo entityInfo, final AppOID itemFolderId)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if (!isKernelDesigner() && !isSystemAdministrator() && !(isAuditor() && entityInfo.getID().longValue() == 155814L))
        {
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo.getID(), itemFolderId);
            if (itemFolderAccess == null) return false;
            return itemFolderAccess.insertAllowed();
        }
        return true;
    }

    /**
     * Entity-level modify. It is bypassed by isApplicationDesigner, which is also true under the
     * kernel designer directive. An access record passes if direct modify or modify-when-assigned
     * (to a user or to a workgroup) is set. For history lines the history modify flags are used
     * instead.
     */
    public boolean modifyAllowed(final AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;

        if (entityInfo != null)
        {
            // The designer bypass comes before the license check, so designers can modify
            // unlicensed entities.
            if (isApplicationDesigner())
                return true;

            if (!isLicensedForThisEntity(entityInfo))
                return false;

            if (isSystemAdministrator())
                return true;
            if (isAuditor() && entityInfo.getID().longValue() == 155814L)
                return true;

            AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
            // At this level, the "when created by" flags for history lines are accepted without
            // checking the creator. The record-level overload performs that check.
            if ((entityInfo.isHistoryLine()) && (itemFolderAccess != null))
                return itemFolderAccess.historyLineModifyAllowed() || itemFolderAccess.historyModifyWhenCreatedByUser() || itemFolderAccess.historyModifyWhenCreatedByWG();

            if ((entityInfo.isOnlyDetail()) && (itemFolderAccess == null))
                return true;

            if (modifyAllowedException(entityInfo.getID().longValue()))
                return true;

            if (itemFolderAccess != null)
            {
                return itemFolderAccess.modifyAllowed() || itemFolderAccess.modifyWhenAssignedToUser() || itemFolderAccess.modifyWhenAssignedToWG();
            }
        }
        return false;
    }

    /**
     * Record-level modify. The entity-level check must pass first. For ordinary records the status
     * range is then checked before the folder flags. Assignment grants apply only if the entity
     * has an assignment attribute.
     */
    public boolean modifyAllowed(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if ((entityInfo != null) && (iEntity != null))
        {
            //0. base on result from modifyAllowed(AppEntityInfo)
            if (!modifyAllowed(entityInfo)) return false;
            if (isSystemAdministrator()) return true;
            if (isAuditor() && entityInfo.getID().longValue() == 155814L) return true;

            // A history line is looked up through its owning record, so the folder is the
            // master's. Its own history flags still decide the result.
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, iEntity);
            if (itemFolderAccess != null)
            {
                //3. base on folder access, modify allowed if top right is set on folder maintenance screen
                if (entityInfo.isHistoryLine())
                {
                    // in case of history_line, decide on constraints of history_line
                    if (itemFolderAccess.historyLineModifyAllowed()) return true;
                    if (itemFolderAccess.historyModifyWhenCreatedByUser())
                    {
                        if (this.checkCreatedByUser(entityInfo, iEntity))
                            return true;
                    }
                    if (itemFolderAccess.historyModifyWhenCreatedByWG())
                    {
                        if (this.checkCreatedByWorkgroup(entityInfo, iEntity))
                            return true;
                    }
                }
                else
                {
                    // is iEntity out of status range, then deny
                    if (!statusInRange(iEntity)) return false;

                    // statusInRange has already passed at this point. A direct modify flag then
                    // wins without looking at assignment.
                    if (itemFolderAccess.modifyAllowed())
                        return true;
                    AppEntityHome home = iEntity.getSession().getEntityHome(entityInfo.getID());
                    //Two remaining options only if assignment attribute exists:
                    if (home.getAssignmentAttributeID() != null)
                    {
                        //4. drill down, updated allowed if
                        //   - user ID is list, and
                        //   - current user's ID is same as user ID in list, and
                        //   - updateWhenAssignedtoUser is true (set on roles menu)
                        if (itemFolderAccess.modifyWhenAssignedToUser() && this.checkAssignedToUser(entityInfo, iEntity))
                            return true;
                        //5. drill down, updated allowed if
                        //   - workgroup ID is list, and
                        //   - current workgroup's ID is same as user ID in list, and
                        //   - updateWhenAssignedtoWorkgroup is true (set on roles menu)
                        if (itemFolderAccess.modifyWhenAssignedToWG() && this.checkAssignedToWorkgroup(entityInfo, iEntity))
                            return true;
                    }
                }
            }
            else
            {
                // The fixed exceptions apply only when no folder record exists. When a record
                // exists but denies, the result is false.
                if (modifyAllowedException(entityInfo.getID().longValue()))
                    return true;
            }

            return false;
        }
        else
            return modifyAllowed(entityInfo);
    }

    /**
     * Entity-level delete. Unlike insert and modify, the fixed exceptions are checked only when no
     * summary record exists, because a record's delete flag returns first.
     */
    public boolean deleteAllowed(final AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if (entityInfo != null)
        {
            if (isKernelDesigner())
                return true;

            if (!isLicensedForThisEntity(entityInfo))
                return false;

            // system administrators may delete everything except entity 104
            if (isSystemAdministrator() && entityInfo.getID().longValue() != 104L)
                return true;

            // For history lines, any of the three history delete flags allows delete at this
            // level. The creator is checked only in the record-level overload.
            AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
            // in case of history_line, decide on constraints of history_line
            if ((entityInfo.isHistoryLine()) && (itemFolderAccess != null))
                return itemFolderAccess.historyLineDeleteAllowed() || itemFolderAccess.historyDeleteWhenCreatedByUser() || itemFolderAccess.historyDeleteWhenCreatedByWG();

            if ((entityInfo.isOnlyDetail()) && (itemFolderAccess == null))
                return true;

            if (itemFolderAccess != null)
                return itemFolderAccess.deleteAllowed();

            if (deleteAllowedException(entityInfo.getID().longValue()))
                return true;
        }
        return false;
    }

    /**
     * Record-level delete. An administrator returns true once the entity-level check passes, which
     * for entity 104 depends on that entity's records.
     */
    public boolean deleteAllowed(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        if (AppCompilerDirectives.NOAUTH) return true;
        if ((entityInfo != null) && (iEntity != null))
        {
            //0. base on result from deleteAllowed(AppEntityInfo)
            if (!deleteAllowed(entityInfo)) return false;
            // Folder records are consulted only for non-administrators. For ordinary records the
            // status range is checked before the delete flag.
            if (isSystemAdministrator()) return true;

            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityInfo, iEntity);
            if (itemFolderAccess != null)
            {
                //3. base on ItemFolderAccess, delete allowed if left is set
                if (entityInfo.isHistoryLine())
                {
                    // in case of history_line, decide on constraints of history_line
                    if (itemFolderAccess.historyLineDeleteAllowed()) return true;
                    if (itemFolderAccess.historyDeleteWhenCreatedByUser() && this.checkCreatedByUser(entityInfo, iEntity))
                        return true;
                    if (itemFolderAccess.historyDeleteWhenCreatedByWG() && this.checkCreatedByWorkgroup(entityInfo, iEntity))
                        return true;
                }
                else
                {
                    // is iEntity out of status range, then deny
                    if (!statusInRange(iEntity)) return false;
                    if (itemFolderAccess.deleteAllowed())
                        return true;
                }
            }
            // The fixed exceptions allow delete both when no folder record exists and when the
            // record denied it.
            if (deleteAllowedException(entityInfo.getID().longValue()))
            {
                return true;
            }
            else
                return false;
        }
        else
            return deleteAllowed(entityInfo);
    }

    /**
     * Callers must make sure the entity's home has an assignment attribute, because its ID is
     * unboxed here without a null check.
     */
    private boolean checkAssignedToUser(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        AppEntityHome home = iEntity.getSession().getEntityHome(entityInfo.getID());
        IAppEntity assignment = iEntity.getValueAsEntity(home.getAssignmentAttributeID().longValue());
        if (assignment != null)
        {
            // Uses the original stored value, so a reassignment not yet saved does not change the
            // answer. The person is compared by numeric ID with the session's current person.
            AppOID assignedToUser = assignment.getOriginalValueAsOID(attrAssignmentToPerson);
            if (assignedToUser != null)
            {
                if ((iEntity.getSession().getCurrentPerson() != null) && (iEntity.getSession().getCurrentPerson().longValue() == assignedToUser.longValue()))
                    return true;
            }
        }
        return false;
    }

    /**
     * True when the assigned workgroup's ID equals any of the session's current workgroups. A null
     * workgroup list or no assignment gives false.
     */
    private boolean checkAssignedToWorkgroup(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        AppEntityHome home = iEntity.getSession().getEntityHome(entityInfo.getID());
        IAppEntity assignment = iEntity.getValueAsEntity(home.getAssignmentAttributeID().longValue());
        if (assignment != null)
        {
            AppOID assignedToWG = assignment.getOriginalValueAsOID(attrAssignmentToWorkgroup);
            if (assignedToWG != null)
            {
                if (iEntity.getSession().getCurrentWorkgroups() != null)
                {
                    for (int i = 0; i < iEntity.getSession().getCurrentWorkgroups().length; i++)
                    {
                        if (iEntity.getSession().getCurrentWorkgroups()[i].longValue() == assignedToWG.longValue())
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the creator from the registration sub-entity and compares it with the session's
     * account ID. A missing registration or creator gives false.
     */
    private static boolean checkCreatedByUser(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        IAppEntity registration = (IAppEntity) iEntity.getValue(entityInfo.getRegistrationAttributeID());
        if (registration != null)
        {

            AppOID createdBy = registration.getSubOID(645332993L);  // AppRegistrationInfo.attrCreatedBy
            if (createdBy != null)
            {
                if (AppUtilities.equals(createdBy, iEntity.getSession().getAccountID()))
                    return true;
            }
        }
        return false;
    }

    /**
     * True when the creator is one of the accounts the session reports as sharing a workgroup with
     * the current user.
     */
    private boolean checkCreatedByWorkgroup(final AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        IAppEntity registration = (IAppEntity) iEntity.getValue(entityInfo.getRegistrationAttributeID());
        if (registration != null)
        {

            AppOID createdBy = registration.getSubOID(645332993L);  // AppRegistrationInfo.attrCreatedBy
            if (createdBy != null)
            {
                // The array is fetched once for its length, but the loop fetches it again on each
                // step, so it must stay the same size during the loop.
                AppOID[] workgroups = iEntity.getSession().getCurrentAccountsWithSameWorkgroup();
                if (workgroups != null)
                {
                    for (int i = 0; i < workgroups.length; i++)
                    {
                        if (iEntity.getSession().getCurrentAccountsWithSameWorkgroup()[i].longValue() == createdBy.longValue())
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Template changes are allowed for the kernel designer and administrators. Other roles need an
     * authorizable entity with a summary record whose template flag is set. Licensing is not
     * checked.
     */
    public boolean modifyTemplateAllowed(AppEntityInfo entityInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;

        if (isKernelDesigner() || isSystemAdministrator())
            return true;

        if (entityInfo == null)
            return false;

        // Unlike viewAllowed, an entity that cannot be authorized is refused here.
        if (!entityInfo.isAuthorizable())
            return false;

        AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
        if (itemFolderAccess == null)
            return false;

        return itemFolderAccess.modifyTemplateAllowed();
    }

    /**
     * Two-level lookup of entity, then attribute. A missing level at either step gives 2
     * (ATTR_WRITE). For example, an entity with no inner table yields 2, and an inner table
     * storing 1 for the attribute yields 1.
     */
    private static int getAttributeAccess(final AppHashTable htAttributeAccess, final AppOID entityID, final AppOID attributeID)
    {
        int accessLevel = 2; // updateable by default
        AppHashTable htEntityAttributeAccess = (AppHashTable) htAttributeAccess.get(entityID);
        if (htEntityAttributeAccess != null)
        {
            Integer attributeAccess = (Integer) htEntityAttributeAccess.get(attributeID);
            if (attributeAccess != null)
                return attributeAccess.intValue();
        }
        return accessLevel;
    }

    /**
     * Attribute-level view. Null arguments allow. A reference attribute needs its target entity
     * licensed and viewable. The attribute that holds history lines also needs the history-line
     * view flag. The stored level must be at least VIEW, and finally the owning entity must be
     * viewable.
     */
    public boolean viewAllowed(final AppEntityInfo entityInfo, final AppAttributeInfo attributeInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;

        if ((entityInfo != null) && (attributeInfo != null))
        {
            if ((attributeInfo.getEntityToInfo() != null) && (!isLicensedForThisEntity(attributeInfo.getEntityToInfo()))) return false;
            if (isSystemAdministrator()) return true;
            // This viewability check of the target comes after the administrator shortcut, so
            // administrators see references to entities they could not otherwise view. Licensing
            // is checked before the shortcut.
            if ((attributeInfo.getEntityToInfo() != null) && (!viewAllowed(attributeInfo.getEntityToInfo())))
                return false;

            if ((entityInfo.getHistoryLineAttributeID() != null) && (entityInfo.getHistoryLineAttributeID().equals(attributeInfo.getID())))
            {
                // if the attribute is the history line
                // we have to handle this attribute even when he's not handled by the attributeAccess table ...
                AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
                if (itemFolderAccess != null)
                {
                    if (!itemFolderAccess.historyLineViewAllowed())
                        return false;
                }
            }

            // A level missing from the table counts as WRITE, so unlisted attributes pass this
            // check.
            int attributeAccess = getAttributeAccess(htAttributeAccess, entityInfo.getID(), attributeInfo.getID());
            if (attributeAccess < ATTR_VIEW)
                return false;
            return viewAllowed(entityInfo);
        }
        else
        {
            return true;
        }
    }

    /**
     * Attribute-level modify. Unlike the view check, null arguments refuse. The administrator
     * shortcut applies only when the entity itself may be modified.
     */
    public boolean modifyAllowed(final AppEntityInfo entityInfo, final AppAttributeInfo attributeInfo)
    {
        if (AppCompilerDirectives.NOAUTH) return true;

        if ((entityInfo != null) && (attributeInfo != null))
        {
            // If the user is system admin he has always permission to view && modify
            if (modifyAllowed(entityInfo))
                if (isSystemAdministrator()) return true;

            // A reference attribute can be changed only if its target entity can be viewed.
            if ((attributeInfo.getEntityToInfo() != null) && (!viewAllowed(attributeInfo.getEntityToInfo())))
                return false;

            if ((entityInfo.getHistoryLineAttributeID() != null) && (entityInfo.getHistoryLineAttributeID().equals(attributeInfo.getID())))
            {
                AppItemFolderAccess itemFolderAccess = getItemFolderAccessOverAll(entityInfo);
                if (itemFolderAccess != null)
                {
                    if (!itemFolderAccess.historyLineModifyAllowed() && !itemFolderAccess.historyModifyWhenCreatedByUser() && !itemFolderAccess.historyModifyWhenCreatedByWG() && !itemFolderAccess.historyLineInsertAllowed())
                        return false;
                }
            }

            int attributeAccess = getAttributeAccess(htAttributeAccess, entityInfo.getID(), attributeInfo.getID());
            if (attributeAccess < ATTR_WRITE)
                return false;

            // For authorizable entities, insert rights alone are enough, so fields of a new record
            // can be edited by a role that may insert but not modify.
            if (entityInfo.isAuthorizable())
            {
                if (modifyAllowed(entityInfo))
                    return true;
                if (insertAllowed(entityInfo))
                    return true;
                return false;
            }
            else
                return true;
        }
        else
        {
            // Null entity or attribute refuses, the opposite of the attribute-level view check.
            return false;
        }
    }

    /**
     * UI checks are delegated to the UI access object, which receives this role so it can consult
     * the role's other rights.
     */
    public boolean accessToForm(AppFormInfo formInfo)
    {
        return uiAccess.accessToForm(this, formInfo);
    }

    public boolean accessToAction(IAppActionInfo actionInfo)
    {
        return uiAccess.accessToAction(this, actionInfo);
    }

    public boolean accessToView(IAppViewInfo viewInfo)
    {
        return uiAccess.accessToView(this, viewInfo);
    }

    public boolean accessToTemplate(AppTemplateInfo templInfo)
    {
        return uiAccess.accessToTemplate(this, templInfo);
    }

    /**
     * Shown in the console when the entity is viewable, is not a code entity, and is either a
     * master or an abstract entity that is neither used in the designer nor detail-only.
     */
    public boolean isShowInConsole(AppEntityInfo entityInfo)
    {
        return (viewAllowed(entityInfo)) && (((entityInfo.isMaster())) ||
                ((!entityInfo.isUsedInDesigner()) && (entityInfo.isAbstract()) && (!entityInfo.isOnlyDetail()))) &&
                (!entityInfo.isCode());
    }

    /**
     * Administrators always see subtypes of the generic base entity. Other roles need the entity
     * to be viewable and authorizable.
     */
    public boolean isShowInAdvancedFind(AppEntityInfo entityInfo)
    {
        if (isSystemAdministrator() && (entityInfo.isInheritedFrom(AppObjectModel.getEntityInfo(281478465716315L))))
        {
            // always shown to system administrators
            return true;
        }
        else
        {
            return (viewAllowed(entityInfo)) &&
                    (entityInfo.isAuthorizable());
        }
    }

    /**
     * The kernel designer and system designer directives, the stored flag, the designer checks and
     * bIgnoreAuthorizations all make a role administrator. Folder and status entitlement are
     * switched off for administrators.
     */
    public boolean isSystemAdministrator()
    {
        if (AppCompilerDirectives.KERNELDESIGNER)
            return true;
        if (AppCompilerDirectives.SYSTEMDESIGNER)
            return true;
        return (bSystemAdministrator) || (isKernelDesigner()) || (isApplicationDesigner()) || (bIgnoreAuthorizations);
    }

    /**
     * Returns the stored auditor flag, which merge sets for one fixed role ID or for any included
     * auditor role.
     */
    public boolean isAuditor()
    {
        if (this.getID() != null && this.getID().longValue() == 633318770737253L)
        {
            int stop = 1;
        }
        return bAuditor;
    }

    /**
     * Picks whose summary record applies. A history line used by exactly one entity takes that
     * entity's record. A subtype of the generic base entity takes the base entity's record.
     * Otherwise the entity's own record is used.
     */
    private AppItemFolderAccess getItemFolderAccessOverAll(AppEntityInfo entityInfo)
    {
        AppEntityInfo actualEntityDef = entityInfo;
        if (entityInfo.isHistoryLine())
        {
            if (entityInfo.getUsedBy() != null && entityInfo.getUsedBy().length == 1)
                actualEntityDef = entityInfo.getUsedBy()[0];
        }
        else
        {
            // in case of generics we have always hit the generics anyway
            if (actualEntityDef.isInheritedFrom(AppObjectModel.getEntityInfo(281478465716315L)))
                actualEntityDef = AppObjectModel.getEntityInfo(281478465716315L);
        }

        return _getItemFolderAccessOverAll(actualEntityDef.getID());
    }

    /**
     * Finds the folder-specific record for a record. The entity and record are first redirected
     * for history lines and generic subtypes, then the record's folder is read, and the lookup
     * uses the exact entity-and-folder key.
     */
    private AppItemFolderAccess getItemFolderAccess(AppEntityInfo entityInfo, final IAppEntity iEntity)
    {
        AppEntityInfo actualEntityDef = entityInfo;  // in case of historyline, and there is custom history line, track the customnode because that is the one with its own authorization setting
        IAppEntity actualEntity = iEntity;

        if (entityInfo.isHistoryLine())
        {
            if (entityInfo.getUsedBy() != null && entityInfo.getUsedBy().length == 1)
                actualEntityDef = entityInfo.getUsedBy()[0];
        }
        if (entityInfo.isHistoryLine())
        {
            // A history line sits in an entity set whose parent is the owning record. That owning
            // record's folder decides access.
            if (iEntity.getParent() instanceof IAppEntitySet)
                if (((IAppEntitySet) iEntity.getParent()).getParent() != null)
                    actualEntity = ((IAppEntitySet) iEntity.getParent()).getParent();
        }
        // in case of generics we have always hit the generics anyway
        if (actualEntityDef.isInheritedFrom(AppObjectModel.getEntityInfo(281478465716315L)))
            actualEntityDef = AppObjectModel.getEntityInfo(281478465716315L);

        // The folder is used only with folder entitlement on, a folder attribute on the entity and
        // a record present. Otherwise the entity-level key (null folder) is used.
        if ((getFolderEntitlement()) && (actualEntityDef.getFolderAttributeID() != null) && (iEntity != null))
        {
            AppOID folderID = null;
            // A new record (state 0) is judged by its current folder. Other records are judged by
            // the folder stored before any unsaved change.
            if (actualEntity.getEntityState() == 0)
                folderID = actualEntity.getSubOID(actualEntityDef.getFolderAttributeID().longValue());
            else
                folderID = actualEntity.getOriginalValueAsOID(actualEntityDef.getFolderAttributeID().longValue());
            return getItemFolderAccess(actualEntityDef.getID(), folderID);
        }
        else
        {
            return getItemFolderAccess(actualEntityDef.getID(), null);
        }
    }

    /**
     * Attributes a role may set access on, cached per entity ID after mapping generic subtypes to
     * the base entity. The entity's template attribute is left out. Each entry is computed once
     * and then reused.
     */
    public AppAttributeInfo[] getAccessAttributes(AppEntityInfo entityInfo)
    {
        if (entityInfo.isInheritedFrom(AppObjectModel.getEntityInfo(281478465716315L)))
            entityInfo = AppObjectModel.getEntityInfo(281478465716315L);
        AppAttributeInfo[] attrs = (AppAttributeInfo[]) htAccessAttributes.get(entityInfo.getID());
        // The first call for an entity builds the list. Later calls return the same cached array.
        if (attrs == null)
        {
            Vector attrList = new Vector();
            AppAttributeInfo[] all = entityInfo.getAttributes();
            for (int i = 0; i < all.length; i++)
            {
                AppAttributeInfo attributeInfo = all[i];
                if ((isAttributeForAccess(attributeInfo)) && (!attributeInfo.getID().equals(entityInfo.getTemplateAttributeID())))
                    attrList.addElement(attributeInfo);
            }
            attrs = new AppAttributeInfo[attrList.size()];
            attrList.copyInto(attrs);

            htAccessAttributes.put(entityInfo.getID(), attrs);
        }
        return attrs;
    }

    /**
     * Excludes four system types, computed attributes and attributes hidden from the field
     * selector.
     */
    public static boolean isAttributeForAccess(AppAttributeInfo attributeInfo)
    {
        long type = attributeInfo.getSystemType();
        if ((type == 372965382L) || (type == 157308L) || (type == 372965379L) ||
                (type == 372965381L) || (attributeInfo.isComputed()) || (!attributeInfo.isShowInFieldSelector()))
            return false;
        return true;
    }

    public AppFormInfo getDefaultForm(AppEntityInfo entityInfo)
    {
        return uiAccess.getDefaultForm(this, entityInfo);
    }

    public AppOID getDefaultTemplate(AppEntityInfo entityInfo)
    {
        return uiAccess.getDefaultTemplate(this, entityInfo);
    }

    public AppOID getDefaultView(AppEntityInfo entityInfo)
    {
        return uiAccess.getDefaultView(this, entityInfo);
    }

    /**
     * Depends only on the kernel designer directive, so it is static and the same for every role.
     */
    public static boolean isKernelDesigner()
    {
        if (AppCompilerDirectives.KERNELDESIGNER)
            return true;
        else
            return false;
    }

    /**
     * True under any of the three designer directives, including the kernel designer.
     */
    public static boolean isApplicationDesigner()
    {
        if (AppCompilerDirectives.SYSTEMDESIGNER)
            return true;
        if (AppCompilerDirectives.APPDESIGNER)
            return true;
        if (AppCompilerDirectives.KERNELDESIGNER)
            return true;
        return false;
    }

    /**
     * Each UI permission is the UI access flag, or administrator status.
     */
    public boolean defineViewsAllowed()
    {
        return (uiAccess.bDefineViewsAllowed) || (isSystemAdministrator());
    }

    public boolean defineShortcutsAllowed()
    {
        return (uiAccess.bDefineShortcutsAllowed) || (isSystemAdministrator());
    }

    public boolean defineShortcutGroupAllowed()
    {
        return (uiAccess.bDefineShortcutGroupAllowed) || (isSystemAdministrator());
    }

    public boolean customizeToolbarAllowed()
    {
        return (uiAccess.bCustomizeToolbarAllowed) || (isSystemAdministrator());
    }

    public boolean changeOptionsAllowed()
    {
        return (uiAccess.bChangeOptionsAllowed) || (isSystemAdministrator());
    }

    public boolean internetBrowserAllowed()
    {
        return (uiAccess.bInternetBrowserAllowed) || (isSystemAdministrator());
    }

    public boolean updateAllAllowed()
    {
        return (uiAccess.bUpdateAllAllowed) || (isSystemAdministrator());
    }

    public boolean customizeSystemViewsAllowed()
    {
        return (uiAccess.bCustomizeSystemViewsAllowed) || (isSystemAdministrator());
    }

    public boolean ORFilterAllowed()
    {
        return (uiAccess.bORFilterAllowed) || (isSystemAdministrator());
    }

    /**
     * Attributes that do not reference an entity are always licensed. References follow their
     * target entity.
     */
    public boolean isLicensedForThisAttribute(AppAttributeInfo attrInfo)
    {
        if ((attrInfo != null) && (attrInfo.getEntityToInfo() != null))
            return isLicensedForThisEntity(attrInfo.getEntityToInfo());
        else
            return true;
    }

    /**
     * Invokes the static licensing method with the entity ID. A missing method, a null entity, a
     * non-Boolean result or any exception all give true.
     */
    public boolean isLicensedForThisEntity(AppEntityInfo entityInfo)
    {
        try
        {
            if (isLicensedForThisEntityMethod != null)
            {
                return ((Boolean) isLicensedForThisEntityMethod.invoke(null, new Object[] { entityInfo.getID() })).booleanValue();
            }
        }
        catch (Throwable ignore)
        {
        }
        return true;
    }

    /**
     * Folder-based rules apply only when the general setting is on and the role is not
     * administrator.
     */
    public boolean getFolderEntitlement()
    {
        return (AppGeneralSettings.getValueAsBoolean(281480611561473L)) && (!isSystemAdministrator());
    }

    public boolean getStatusEntitlement()
    {
        return (AppGeneralSettings.getValueAsBoolean(281484121735913L)) && (!isSystemAdministrator());
    }

    /**
     * With status entitlement on, checks the record's status ordering against the folder record's
     * from/to orderings, where a value of 0 or less leaves that side open. For example, from 3 and
     * to 0 with status ordering 2 is out of range, while ordering 5 is in range.
     */
    private boolean statusInRange(IAppEntity entity)
    {
        if (!getStatusEntitlement()) return true;
        boolean statusInRange = true;
        if ((entity != null) && (entity.getHome().getStatusAttributeID() != null))
        {
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entity.getEntityInfo(), entity);
            int statusFromOrdering = itemFolderAccess.getStatusFromOrdering(entity.getSession());
            int statusToOrdering = itemFolderAccess.getStatusToOrdering(entity.getSession());
            // Only positive bounds are checked, so a record with both orderings at 0 or less is
            // always in range.
            if ((statusFromOrdering > 0) || (statusToOrdering > 0))
            {
                AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(entity.getHome().getStatusAttributeID());
                AppOID statusOID = entity.getSubOID(entity.getHome().getStatusAttributeID().longValue());
                // The status attribute refers to a status entity. The ordering is looked up for
                // the record's current status ID in that entity.
                int ordering = WFStatusHome.getOrdering(entity.getSession(), attrInfo.getEntityToInfo().getID(), statusOID);
                if (((ordering < statusFromOrdering) && (statusFromOrdering > 0)) ||
                        ((ordering > statusToOrdering) && (statusToOrdering > 0)))
                    statusInRange = false;
            }
        }
        return statusInRange;
    }

    /**
     * Adds a condition on attribute 21, listing the status IDs whose ordering lies in the folder
     * record's range. Nothing is added when status entitlement is off, no folder record exists or
     * both bounds are open.
     */
    public void getWhereStatus(IAppEntity entity, AppWhere where)
    {
        if (!getStatusEntitlement()) return;

        if ((entity != null) && (where != null))
        {
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entity.getEntityInfo(), entity);
            if (itemFolderAccess != null)
            {
                int statusFromOrdering = itemFolderAccess.getStatusFromOrdering(entity.getSession());
                int statusToOrdering = itemFolderAccess.getStatusToOrdering(entity.getSession());
                if ((statusFromOrdering > 0) || (statusToOrdering > 0))
                {
                    AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(entity.getHome().getStatusAttributeID());
                    AppEntityHome home = entity.getSession().getEntityHome(attrInfo.getEntityToInfo().getID());
                    AppAttributeSelection selection = new AppAttributeSelection();
                    selection.putValue(21L);
                    selection.putValue(attrInfo.getEntityToInfo().getOrderingAttributeID());
                    // Loads field 0 (attribute 21) and field 1 (the ordering attribute) for the
                    // status records matching a fixed condition, then filters them in the loop
                    // below.
                    AppRecordset recordSet = home.load(selection, new AppWhere(281480895201284L, Boolean.FALSE));
                    if (recordSet != null)
                    {
                        recordSet.moveFirst();
                        Vector vClosedIDs = new Vector();
                        AppField fldID = recordSet.getField(0);
                        AppField fldOrdering = recordSet.getField(1);
                        for (int i = 0; i < recordSet.getRecordCount(); i++)
                        {
                            int ordering = fldOrdering.getInt();
                            // A bound of 0 or less is open, so with from 2 and to 0 every ordering
                            // of 2 or more is kept. An empty result adds a criterion with an empty
                            // array.
                            if (((ordering >= statusFromOrdering) || (statusFromOrdering <= 0)) && ((ordering <= statusToOrdering) || (statusToOrdering <= 0)))
                                vClosedIDs.addElement(AppOIDPool.getOID(fldID.getLong()));
                            recordSet.moveNext();
                        }
                        AppOID[] closedIDs = new AppOID[vClosedIDs.size()];
                        vClosedIDs.copyInto(closedIDs);
                        where.putValue(1, new AppCriterium(21L, closedIDs));
                    }
                }
            }
        }
    }

    public boolean isAuthorizedByAssignmentGroup()
    {
        return bAuthorizedByAssignmentGroup;
    }

    public boolean isAuthorizedByCreatorGroup()
    {
        return bAuthorizedByCreatorGroup;
    }

    /**
     * With status or folder entitlement on, stores the record-level modify and delete answers in
     * the record's properties. With folder entitlement it also locks the folder attribute on
     * records that already have a folder the session's role cannot modify.
     */
    public void setPermissions(IAppEntity iEntity)
    {
        if ((getStatusEntitlement()) || (getFolderEntitlement()))
        {
            boolean modifyAllowed = modifyAllowed(iEntity.getEntityInfo(), iEntity);
            iEntity.getProperties().setModifyAllowed(modifyAllowed);
            boolean deleteAllowed = deleteAllowed(iEntity.getEntityInfo(), iEntity);
            iEntity.getProperties().setDeleteAllowed(deleteAllowed);
        }

        if ((getFolderEntitlement()) && (iEntity.getEntityInfo().getFolderAttributeID() != null))
        {
            // if updating an existing entity and the role can't write the current assigned folder, then disable the folder attribute
            AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(iEntity.getEntityInfo().getFolderAttributeID());
            // The check uses the session's role info rather than this object. A record without a
            // folder keeps the attribute editable, so a folder can be picked.
            boolean bReadonly = (iEntity.getSubOID(iEntity.getEntityInfo().getFolderAttributeID().longValue()) == null) ? false : !(iEntity.getSession().getRoleInfo().modifyAllowed(iEntity.getEntityInfo(), attributeInfo));
            iEntity.setReadOnly(iEntity.getEntityInfo().getFolderAttributeID(), bReadonly);
        }
    }

    /**
     * Used only while the where is empty. It restricts the choice to the role's insert folders, or
     * to the single ID -1 when the role has none.
     */
    public void getWhereFolder(IAppEntity iEntity, AppWhere where)
    {
        if (!getFolderEntitlement()) return;

        if (where.getSize() == 0)
        {
            AppOID[] folders = (AppOID[]) htInsertFolders.get(iEntity.getEntityInfo().getID());
            // -1 is placed in the criterion where a folder list is missing, so the criterion is
            // always added.
            Object allowedFolders = (folders != null) ? folders : AppOIDPool.getOID(-1L);
            where.putValue(1, new AppCriterium(21L, allowedFolders));
        }
    }

    /**
     * Adds folder and assignment restrictions to a query on an entity that has a folder attribute.
     * The where is cloned before it is changed, so any where object shared with the caller is left
     * untouched.
     */
    public void changeQueryForAuthorization(AppSession session, AppQuery query)
    {
        // Component and relation queries get only the related-item folder filter. They return
        // here.
        if (query.getEntityID().equals(typeCiComponent) || query.getEntityID().equals(typeCiRelation))
        {
            // only apply authorization to related table
            changeQueryForRelatedCIAuthorization(session, query);
            return;
        }

        AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(query.getEntityID());
        AppOID folderAttrID = entityInfo.getFolderAttributeID();
        if (folderAttrID != null)
        {
            // add conditions to focus on folder attribute
            AppMarshal q = query.getWhere();
            AppWhere where;
            // The clone is set on the query before anything is added, so the additions below land
            // on the query's where.
            if (q != null)
                where = (AppWhere) q.clone();
            else
                where = new AppWhere();

            query.setWhere(where);

            // An abstract entity gets one sub-where for each descendant type. Each sub-where
            // starts with a type criterion (attribute 28 equals the child ID) and is kept only if
            // changeWhereForAuthorization added something to it.
            if (entityInfo.isAbstract())
            {
                AppWhere childrenWhere;
                AppEntityInfo[] childrenRecursive = entityInfo.getChildrenRecursive(false);
                for (int i = 0; i < childrenRecursive.length; i++)
                {
                    childrenWhere = new AppWhere();
                    AppAbstractInfo ai = (AppAbstractInfo) childrenRecursive[i];
                    // The type criterion limits each descendant's conditions to rows of that type.
                    AppCriterium criterium = new AppCriterium();
                    criterium.putValue(28L, ai.getID());
                    criterium.setCriteriumOperator(1);
                    childrenWhere.putValue(1, criterium);
                    this.changeWhereForAuthorization(session, childrenWhere, ai.getID());
                    // A size of 1 means only the type criterion is present. Adding such a
                    // sub-where would put in a term with no authorization content.
                    if (childrenWhere.getSize() > 1)
                        where.putValue(1, new AppCriterium(childrenWhere));
                }
            }
            else
            {
                AppWhere childrenWhere = new AppWhere();
                this.changeWhereForAuthorization(session, childrenWhere, query.getEntityID());
                if (childrenWhere.getSize() > 0)
                    where.putValue(1, new AppCriterium(childrenWhere));
            }
        }
    }

    /**
     * Appends terms for one entity. First comes the folder restriction when the entity-level
     * record denies view. Then come assignment terms for the person and workgroup folder lists,
     * combining folder and assignment, or only assignment when folder entitlement is off.
     */
    private void changeWhereForAuthorization(final AppSession session, final AppWhere where, final AppOID entityID)
    {
        AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
        AppOID folderAttrID = entityInfo.getFolderAttributeID();

        // The folder restriction is added only when an entity-level record exists and denies view.
        // A role with no entity-level record gets no folder term.
        if (getFolderEntitlement())
        {
            AppOID[] folders = (AppOID[]) htViewFolders.get(entityID);
            // The entity-level record is used here (null folder), not the summary record.
            AppItemFolderAccess itemFolderAccess = getItemFolderAccess(entityID, null);
            // if all folders are not allowed, then apply the folders
            if ((itemFolderAccess != null) && (!itemFolderAccess.viewAllowed()))
            {
                if (folders != null)
                    where.putValue(2, new AppCriterium(folderAttrID.longValue(), folders));
                else
                    where.putValue(2, new AppCriterium(folderAttrID.longValue(), AppOIDPool.getOID(-1L)));
            }
        }

        // Assignment terms are built only when the entity has an assignment attribute.
        AppEntityHome home = session.getEntityHome(entityID);
        if (home.getAssignmentAttributeID() != null)
        {
            AppOID[] attrs = new AppOID[1];
            // Single-element path on the folder attribute, used by the chunked folder criteria
            // below.
            attrs[0] = AppOIDPool.getOID(folderAttrID.longValue());

            // The person terms need a non-empty folder list and a current person in the session.
            AppOID[] folders = (AppOID[]) htAssignedToPersonFolders.get(entityID);
            if ((folders != null) && (folders.length > 0) && (session.getCurrentPerson() != null))
            {
                AppOID[] assignattrs = new AppOID[2];
                assignattrs[0] = session.getEntityHome(entityID).getAssignmentAttributeID();
                assignattrs[1] = AppOIDPool.getOID(attrAssignmentToPerson);

                if (getFolderEntitlement())
                {
                    boolean bChunkReady = false;
                    // Folder 0 in the list means an entity-level record allows view when assigned.
                    // That adds the extra term for records with no folder.
                    if (useTopLevelAuthorization(folders))
                    {
                        // case for top level locations authorization
                        // where cond[0] or ... or cond[n] or
                        //       (		   (folderAttr = <top-level location>
                        //              and  assignment.assignedToPersonID = @me
                        //             )
                        //       )
                        AppWhere orWhere = new AppWhere();
                        orWhere.putValue(1, new AppCriterium(folderAttrID.longValue(), null));
                        orWhere.putValue(1, new AppCriterium(assignattrs, session.getCurrentPerson(), null));
                        where.putValue(2, new AppCriterium(orWhere));
                    }

                    // case for normal locations authorization
                    // where cond[0] or ... or cond[n] or
                    //       ((folderAttr = location[1] OR ... OR folderAttr = location[n])
                    //              and  assignment.assignedToPersonID = @me
                    //       )
                    int chunkSeq = 0;
                    // AppCriterium.getChunk splits the folder list into successive pieces. The
                    // loop adds one combined term per piece and stops at the first null piece.
                    while (!bChunkReady)
                    {
                        AppOID[] chunk = AppCriterium.getChunk(folders, chunkSeq);
                        if (chunk != null)
                        {
                            AppWhere orWhere = new AppWhere();
                            orWhere.putValue(1, new AppCriterium(attrs, chunk, null));
                            orWhere.putValue(1, new AppCriterium(assignattrs, session.getCurrentPerson(), null));
                            where.putValue(2, new AppCriterium(orWhere));
                        }
                        else
                            bChunkReady = true;
                        chunkSeq++;
                    }
                }
                else
                {
                    // case for folder authorization for single user
                    // where cond[0] or ... or cond[n] or
                    //              assignment.assignedToPersonID = @me
                    for (int i = 0; i < folders.length; i++)
                    {
                        // Without folder entitlement only entity-level grants (folder 0) matter.
                        // Each one adds the same assigned-to-me term.
                        if (folders[i].longValue() == 0) // i.e. any folder
                            where.putValue(1, new AppCriterium(assignattrs, session.getCurrentPerson(), null));
                    }
                }
            }

            // The same logic as the person block, using the workgroup list and all of the
            // session's current workgroups.
            folders = (AppOID[]) htAssignedToWorkgroupFolders.get(entityID);
            if ((folders != null) && (folders.length > 0) && (session.getCurrentWorkgroups() != null))
            {
                AppOID[] assignattrs = new AppOID[2];
                assignattrs[0] = session.getEntityHome(entityInfo.getID()).getAssignmentAttributeID();
                assignattrs[1] = AppOIDPool.getOID(attrAssignmentToWorkgroup);

                if (getFolderEntitlement())
                {
                    boolean bChunkReady = false;
                    if (useTopLevelAuthorization(folders))
                    {
                        // case for top level locations authorization
                        // where cond[0] or ... or cond[n] or
                        //       (					(folderAttr = <top-level location>
                        //              and  assignment.assignedToWorkgroupID in @myW
                        //             )
                        //       )
                        AppWhere orWhere = new AppWhere();
                        orWhere.putValue(1, new AppCriterium(folderAttrID.longValue(), null));
                        orWhere.putValue(1, new AppCriterium(assignattrs, session.getCurrentWorkgroups(), null));
                        where.putValue(2, new AppCriterium(orWhere));
                    }

                    // case for normal locations authorization
                    // where cond[0] or ... or cond[n] or
                    //       (( folderAttr = location[1] OR ... OR folderAttr = location[n])
                    //              and  assignment.assignedToWorkgroupID in @myW
                    //       )
                    int chunkSeq = 0;
                    while (!bChunkReady)
                    {
                        AppOID[] chunk = AppCriterium.getChunk(folders, chunkSeq);
                        if (chunk != null)
                        {
                            AppWhere orWhere = new AppWhere();
                            orWhere.putValue(1, new AppCriterium(attrs, chunk, null));
                            orWhere.putValue(1, new AppCriterium(assignattrs, session.getCurrentWorkgroups(), null));
                            where.putValue(2, new AppCriterium(orWhere));
                        }
                        else
                            bChunkReady = true;
                        chunkSeq++;
                    }
                }
                else
                {
                    // case for folder authorization for single user
                    // where cond[0] or ... or cond[n] or
                    //              assignment.assignedToWorkgroupID in @myW
                    for (int i = 0; i < folders.length; i++)
                    {
                        if (folders[i].longValue() == 0) // i.e. any folder
                            where.putValue(1, new AppCriterium(assignattrs, session.getCurrentWorkgroups(), null));
                    }
                }
            }
        }
    }

    /**
     * Filters component and relation queries through the related item. The first matching
     * reference attribute is used, and the typeCI folder restriction is nested under it. Only the
     * folder restriction applies here, with no assignment terms.
     */
    private void changeQueryForRelatedCIAuthorization(final AppSession session, final AppQuery query)
    {
        AppOID typeCi = AppOIDPool.getOID(typeCI);
        AppOID attr = null;
        AppAttributeSelection fields = query.getAttributeSelection();
        // Only the first matching attribute is used. If several of the four are selected, the rest
        // are not filtered.
        for (int i = 0; i < fields.getSize(); i++)
        {
            AppOID oid = fields.getAttributeId(i);
            if ((oid.equals(relatedTypeCiChild)) ||
                    (oid.equals(relatedTypeCiParent)) ||
                    (oid.equals(relatedTypeCiFrom)) ||
                    (oid.equals(relatedTypeCiTo)))
            {
                attr = oid;
                break;
            }
        }
        // A query that selects none of the four attributes is left unchanged, and its where is not
        // even cloned.
        if (attr == null) return;

        AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(typeCi);
        AppOID folderAttrID = entityInfo.getFolderAttributeID();
        if (folderAttrID != null)
        {
            // add conditions to focus on folder attribute
            //
            // where cond[0] or ... or cond[n] or
            //        (ciChild in (
            //					select H_PAR3_ID_5	// id of the item in the history table that satisfies the authorization
            //					from H_ci_parent_5		// related table
            //					where H_last				// only the last instance
            //					and ((internalID in (-1000,100,200)
            //						 )
            //					 or (branchName = 'any'
            //					 	)
            //					)
            //				   )
            //       )
            AppMarshal q = query.getWhere();
            AppWhere where;
            if (q != null)
                where = (AppWhere) q.clone();
            else
                where = new AppWhere();

            query.setWhere(where);

            AppWhere orwhere = new AppWhere();

            // The folder term is built only when the typeCI entity-level record denies view.
            // Otherwise orwhere stays empty and nothing is added.
            if (getFolderEntitlement())
            {
                AppOID[] folders = (AppOID[]) htViewFolders.get(typeCi);
                AppItemFolderAccess itemFolderAccess = getItemFolderAccess(typeCi, null);
                // if all folders are not allowed, then apply the folders
                if ((itemFolderAccess != null) && (!itemFolderAccess.viewAllowed()))
                {
                    if (folders != null)
                        orwhere.putValue(2, new AppCriterium(folderAttrID.longValue(), folders));
                    else
                        orwhere.putValue(2, new AppCriterium(folderAttrID.longValue(), AppOIDPool.getOID(-1L)));
                }
            }
            // The nested where is keyed by the reference attribute, so the condition applies to
            // the related item rather than to the component or relation row.
            if (orwhere.getSize() > 0)
            {
                AppWhere inwhere = new AppWhere();
                inwhere.putValue(attr, orwhere);
                where.putValue(1, new AppCriterium(inwhere));
            }
        }
    }

    /**
     * True when folder ID 0 is in the list. addToHashTable puts it there for records that have no
     * folder.
     */
    private boolean useTopLevelAuthorization(final AppOID[] folders)
    {
        if (folders != null)
        {
            for (int i = 0; i < folders.length; i++)
            {
                if (folders[i].longValue() == 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the array built by initialize, or null when the role has no view folders for the
     * entity.
     */
    public AppOID[] getViewFolders(AppEntityInfo entityInfo)
    {
        return (AppOID[]) htViewFolders.get(entityInfo.getID());
    }

    /**
     * Appends the ID without checking for duplicates. Repeats do no harm, because the included
     * role's list is cleared after its first merge.
     */
    public void addRoleToInclude(long roleID)
    {
        // read the role into the roleList
        vRolesInclude.addItem(roleID);
    }

    /**
     * Keyed by the record's own entity and folder. A record with the same pair replaces the
     * earlier one.
     */
    public void setItemFolderAccess(AppItemFolderAccess rae)
    {
        AppItemFolderAccessKey itemFolderAccessKey = new AppItemFolderAccessKey(rae);
        htItemFolderAccess.put(itemFolderAccessKey, rae);
    }

    /**
     * Exact key match only. There is no fallback from a folder to the entity-level record.
     */
    private AppItemFolderAccess getItemFolderAccess(final AppOID entityID, final AppOID folderID)
    {
        AppItemFolderAccessKey itemFolderAccessKey = new AppItemFolderAccessKey(entityID, folderID);
        return (AppItemFolderAccess) htItemFolderAccess.get(itemFolderAccessKey);
    }

    /**
     * Summary record per entity, built by initialize. It is null for entities where the role has
     * no records.
     */
    private AppItemFolderAccess _getItemFolderAccessOverAll(final AppOID entityID)
    {
        return (AppItemFolderAccess) htItemAccess.get(entityID);
    }

    /**
     * Keyed by entity ID alone, so each entity has one summary record.
     */
    private void setItemFolderAccessOverAll(final AppItemFolderAccess rae)
    {
        htItemAccess.put(rae.entityID, rae);
    }

    /**
     * Creates the entity's inner table when it is missing, then overwrites any level already
     * stored for the attribute.
     */
    public void setAttributeAccess(final AppOID entityID, final AppOID attrID, int access)
    {
        Object value = htAttributeAccess.get(entityID);
        AppHashTable entityAttributeAccess = null;
        if (value instanceof AppHashTable)
        {
            entityAttributeAccess = (AppHashTable) value;
        }
        else
        {
            entityAttributeAccess = new AppHashTable();
            htAttributeAccess.put(entityID, entityAttributeAccess);
        }

        entityAttributeAccess.put(attrID, new Integer(access));
    }

    /**
     * This method merges all roles which are defined in the <code>vRolesInclude</code> attribute
     * into this role info.
     */
    public void merge(final AppSession session, final AppHashTable desc)
    {
        // A null list means this role has already been merged, or was loaded without an include
        // list.
        if (vRolesInclude == null) return;

        AppLongList vIncludes = vRolesInclude;
        vRolesInclude = null;

        // The "Any Role" merged with an other roles, so the roles, will be least
        // as powerfull as the "Any Role"!!

        if (getID().longValue() == 0)
        {
            // For the role with ID 0 every access attribute of every authorizable entity starts at
            // HIDE. The loop further down only raises levels, so the result becomes the highest
            // level granted by the included roles instead of the WRITE default.
            AppEntityInfo[] infos = AppObjectModel.getAllAuthorizableEntities();
            for (int i = 0; i < infos.length; i++)
            {
                AppOID[] entityAttrIDs = infos[i].getAttributeIds();

                for (int j = 0; j < entityAttrIDs.length; j++)
                {
                    if (AppRoleInfo.isAttributeForAccess(AppObjectModel.getAttributeInfo(entityAttrIDs[j])))
                        setAttributeAccess(infos[i].getID(), entityAttrIDs[j], ATTR_HIDE);
                }
            }
        }
        if (this.getID().longValue() == 0)
        {
            try
            {
                // Runs after the include list is cleared but before included roles are merged, so
                // their include lists are still there. Errors are logged and merging continues.
                setDefaultAttributeAccess(vIncludes, desc);
            }
            catch (Throwable t)
            {
                AppDebug.error("set default attribute", t);
            }
        }

        int c = vIncludes.getSize();

        for (int i = 0; i < c; i++)
        {
            long role = vIncludes.getItem(i);
            // Every included ID must be a key in desc, because the role found here is merged
            // without a null check.
            AppRoleInfo roleInfo = (AppRoleInfo) desc.get(AppOIDPool.getOID(role));
            // Role 2 and one fixed auditor role ID set the flags directly, before the included
            // role's own settings are read.
            if (role == 2)
            {
                // 2 = SystemAdmistrator, in this case we don't want a role to take away all authorizations
                // by merging it in another role !!
                bSystemAdministrator = true;
            }
            if (role == 633318770737253L)
            {
                bAuditor = true;
            }
            // Merges the included role first, so its own includes are folded in before its tables
            // are copied here.
            roleInfo.merge(session, desc);

            if (roleInfo.isSystemAdministrator())
                bSystemAdministrator = true;

            if (roleInfo.isAuditor())
                bAuditor = true;

            uiAccess.merge(roleInfo.uiAccess);

            // Union of folder records. A key missing here gets a new record with the included
            // record's ID, entity, folder and role. Every key then has the included record merged
            // into it.
            IAppIterator it = roleInfo.htItemFolderAccess.getIterator();
            while (!it.atEnd())
            {
                Object key = it.key();
                AppItemFolderAccess rae = (AppItemFolderAccess) it.value();
                AppItemFolderAccess itemFolderAccess = (AppItemFolderAccess) htItemFolderAccess.get(key);
                if (itemFolderAccess == null)
                {
                    itemFolderAccess = new AppItemFolderAccess(rae.getID());
                    htItemFolderAccess.put(key, itemFolderAccess);
                    itemFolderAccess.entityID = rae.entityID;
                    itemFolderAccess.folderID = rae.folderID;
                    itemFolderAccess.roleID = rae.roleID;
                }
                itemFolderAccess.merge(session, rae);
                it.advance();
            }


            // Attribute levels are raised only for entities and attributes already present in this
            // role's table. Each included folder record caps the included role's level, and the
            // result replaces the stored level only if it is higher.
            int itemFolderAccessAttribute;
            int attributeAccess;
            int defaultAccess;
            IAppIterator itAttr = htAttributeAccess.getIterator();
            while (!itAttr.atEnd())
            {
                AppOID entityID = (AppOID) itAttr.key();
                IAppIterator itItemFolderAccess = roleInfo.htItemFolderAccess.getIterator();
                while (!itItemFolderAccess.atEnd())
                {
                    AppItemFolderAccess rae = (AppItemFolderAccess) itItemFolderAccess.value();
                    if (rae.entityID.equals(entityID))
                    {
                        // -- default itemFolderAccessAttribute
                        boolean bViewAllowed = ((rae.viewAllowed()) || (rae.viewWhenAssignedToUser()) || (rae.viewWhenAssignedToWG()));
                        boolean bUpdateAllowed = ((rae.modifyAllowed()) || (rae.modifyWhenAssignedToUser()) || (rae.modifyWhenAssignedToWG()));
                        boolean bInsertAllowed = rae.insertAllowed();
                        // Cap from the folder record: HIDE, VIEW if any view flag is set, WRITE if
                        // view and modify or insert is set. For example, a view-only record caps
                        // an included level of 2 at 1. If this role stores 0, the level becomes 1.
                        itemFolderAccessAttribute = ATTR_HIDE;
                        if (bViewAllowed) itemFolderAccessAttribute = ATTR_VIEW;
                        if ((bViewAllowed) && ((bUpdateAllowed) || (bInsertAllowed))) itemFolderAccessAttribute = ATTR_WRITE;
                        // --

                        AppHashTable htAttrID = (AppHashTable) itAttr.value();
                        if (htAttrID != null)
                        {
                            IAppIterator itAttrID = htAttrID.getIterator();
                            while (!itAttrID.atEnd())
                            {
                                AppOID attrID = (AppOID) itAttrID.key();
                                // -- default attributeAccess
                                defaultAccess = itemFolderAccessAttribute;
                                attributeAccess = getAttributeAccess(roleInfo.htAttributeAccess, entityID, attrID);
                                // Caps at what the folder record allows, so a role cannot grant
                                // write on an attribute of an entity it can only view.
                                if (attributeAccess > defaultAccess) attributeAccess = defaultAccess;
                                if (attributeAccess > getAttributeAccess(htAttributeAccess, entityID, attrID))
                                    setAttributeAccess(entityID, attrID, attributeAccess);
                                itAttrID.advance();
                            }
                        }
                    }
                    itItemFolderAccess.advance();
                }
                itAttr.advance();
            }
        }
    }

    /**
     * Walks the include tree depth first. For each non-zero role, attributes listed by an included
     * role but missing here get this role's highest entity-wide level from
     * getEntityItemFolderAccess. The role with ID 0 only starts the walk.
     */
    private void setDefaultAttributeAccess(final AppLongList vIncludes, final AppHashTable desc)
    {
        if (vIncludes == null) return;
        int c = vIncludes.getSize();
        for (int i = 0; i < c; i++)
        {
            long role = vIncludes.getItem(i);
            AppRoleInfo roleInfo = (AppRoleInfo) desc.get(AppOIDPool.getOID(role));
            if (roleInfo != null)
            {
                // Recurses with the included role as the target, so it fills its own gaps from its
                // includes before this role reads its table.
                roleInfo.setDefaultAttributeAccess(roleInfo.vRolesInclude, desc);
                if ((this.getID() != null) && (this.getID().longValue() != 0))
                {
                    IAppIterator itAttr = roleInfo.htAttributeAccess.getIterator();
                    while (!itAttr.atEnd())
                    {
                        AppOID entityID = (AppOID) itAttr.key();
                        AppHashTable htAttrID = (AppHashTable) itAttr.value();
                        if (htAttrID != null)
                        {
                            IAppIterator itAttrID = htAttrID.getIterator();
                            while (!itAttrID.atEnd())
                            {
                                AppOID attrID = (AppOID) itAttrID.key();
                                // An existing entry is never overwritten, even if it is HIDE.
                                if (!isAttributeAccessExist(htAttributeAccess, entityID, attrID))
                                {
                                    int access = getEntityItemFolderAccess(entityID, htItemFolderAccess);
                                    setAttributeAccess(entityID, attrID, access);
                                }
                                itAttrID.advance();
                            }
                        }
                        itAttr.advance();
                    }
                }
            }
        }
    }

    /**
     * Checks only whether an entry exists. The stored level does not matter.
     */
    private static boolean isAttributeAccessExist(final AppHashTable htAttributeAccess, final AppOID entityID, final AppOID attrID)
    {
        AppHashTable htEntityAttributeAccess = (AppHashTable) htAttributeAccess.get(entityID);
        if (htEntityAttributeAccess != null)
            return htEntityAttributeAccess.containsKey(attrID);
        return false;
    }

    /**
     * Highest level over all of an entity's folder records, using the same rules as in merge. No
     * records gives HIDE. For example, one view-only record and one view-and-insert record give
     * WRITE.
     */
    private static int getEntityItemFolderAccess(final AppOID entityID, final AppHashTable htItemFolderAccess)
    {
        boolean bViewAllowed = false;
        boolean bModifyAllowed = false;
        boolean bInsertAllowed = false;
        int access = -1;

        IAppIterator it = htItemFolderAccess.getIterator();
        while (!it.atEnd())
        {
            AppItemFolderAccess aifa = (AppItemFolderAccess) it.value();
            if (aifa.entityID.equals(entityID))
            {
                bViewAllowed = ((aifa.viewAllowed()) || (aifa.viewWhenAssignedToUser()) || (aifa.viewWhenAssignedToWG()));
                bModifyAllowed = ((aifa.modifyAllowed()) || (aifa.modifyWhenAssignedToUser()) || (aifa.modifyWhenAssignedToWG()));
                bInsertAllowed = aifa.insertAllowed();
                int tempaccess = ATTR_HIDE;
                if (bViewAllowed) tempaccess = ATTR_VIEW;
                if ((bViewAllowed) && ((bModifyAllowed) || (bInsertAllowed))) tempaccess = ATTR_WRITE;

                // -1 marks that no record has matched yet, so the first match is always taken.
                if (access == -1)
                    access = tempaccess;
                else if (tempaccess > access)
                    access = tempaccess;

            }
            it.advance();
        }
        if (access == -1)
            access = ATTR_HIDE;
        return access;
    }

    /**
     * Run after the role's records are final. It builds summary records per entity. Given folder
     * rows (field 0 is the folder ID, field 1 the parent ID), it creates a record for every folder
     * of each entity and pushes ancestor settings down. It then rebuilds the folder lists and
     * group flags.
     */
    public void initialize(final AppSession session, final AppRecordset folderRecords)
    {
        AppItemFolderAccess itemFolderAccess;

        // htItemAccess is used to quickly check whether an entity
        // has access at all (over all folders)

        // htItemFolderAccess holds the exact authorizations per item folder

        IAppIterator it = htItemFolderAccess.getIterator();
        // Each folder record is merged into one summary record per entity. The first record found
        // supplies the summary record's ID, folder and role.
        while (!it.atEnd())
        {
            AppItemFolderAccess rae = (AppItemFolderAccess) it.value();

            itemFolderAccess = _getItemFolderAccessOverAll(rae.entityID);
            if (itemFolderAccess == null)
            {
                itemFolderAccess = new AppItemFolderAccess(rae.getID());
                itemFolderAccess.entityID = rae.entityID;
                itemFolderAccess.folderID = rae.folderID;
                itemFolderAccess.roleID = rae.roleID;
                setItemFolderAccessOverAll(itemFolderAccess);
            }
            itemFolderAccess.merge(session, rae);

            it.advance();
        }

        // Only entities with a summary record get per-folder records. That loop covers every
        // folder row for every such entity.
        if (folderRecords != null)
        {
            AppField fldOID = folderRecords.getField(0);
            AppField fldParent = folderRecords.getField(1);

            AppEntityInfo[] infos = AppObjectModel.getAllEntities();
            for (int i = 0; i < infos.length; i++)
            {
                AppOID entityID = infos[i].getID();
                if (_getItemFolderAccessOverAll(entityID) != null)
                {
                    // merge adds folder relation records to htItemFolderAccess, based on parent records so first create those
                    if (folderRecords.getRecordCount() > 0)
                    {
                        folderRecords.moveFirst();
                        for (int j = 0; j < folderRecords.getRecordCount(); j++)
                        {
                            AppOID folderID = AppOIDPool.getOID(fldOID.getLong());
                            AppOID parentID = null;
                            // A parent of 0 or less is treated as no parent, so the folder
                            // inherits from the entity-level record instead.
                            if (fldParent.getLong() > 0)
                                parentID = AppOIDPool.getOID(fldParent.getLong());
                            itemFolderAccess = getItemFolderAccess(entityID, folderID);
                            if (itemFolderAccess == null)
                            {
                                // Folders the role has no settings for get a placeholder record
                                // with ID -1, so they can still inherit from their ancestors.
                                itemFolderAccess = new AppItemFolderAccess(AppOIDPool.getOID(-1L));
                                itemFolderAccess.entityID = entityID;
                                itemFolderAccess.folderID = folderID;
                                setItemFolderAccess(itemFolderAccess);
                            }
                            itemFolderAccess.parentFolderID = parentID;
                            folderRecords.moveNext();
                        }
                    }

                    // second, create folder override relations
                    if (folderRecords.getRecordCount() > 0)
                    {
                        folderRecords.moveFirst();
                        for (int j = 0; j < folderRecords.getRecordCount(); j++)
                        {
                            itemFolderAccess = getItemFolderAccess(entityID, AppOIDPool.getOID(fldOID.getLong()));
                            if (itemFolderAccess != null)
                            {
                                // All records and parent links exist after the first pass, so
                                // every ancestor can be found during this pass.
                                merge(session, itemFolderAccess);
                            }
                            else
                            {
                                AppDebug.println("DIT KAN NIET");
                            }
                            folderRecords.moveNext();
                        }
                    }
                }
            }
        }

        // Cleared so that a repeated initialize does not keep folders from earlier data. During
        // the loop the values are Vectors until convertVectorToArray runs.
        htInsertFolders.clear();
        htViewFolders.clear();
        htAssignedToPersonFolders.clear();
        htAssignedToWorkgroupFolders.clear();

        it = htItemFolderAccess.getIterator();
        while (!it.atEnd())
        {
            itemFolderAccess = (AppItemFolderAccess) it.value();

            // The insert and view lists are built only when folder rows were given and folder
            // entitlement is on. The assignment lists are always built.
            if ((folderRecords != null) && (getFolderEntitlement()))
            {
                if ((itemFolderAccess.insertAllowed()) && (itemFolderAccess.folderID != null))
                    // insert folders only work on relation with parent item, so only when parent item is set
                    addToHashTable(htInsertFolders, itemFolderAccess);
                if (itemFolderAccess.viewAllowed())
                    addToHashTable(htViewFolders, itemFolderAccess);
            }

            // The record's entity-level or folder ID goes into the list. An entity-level record
            // appears as folder 0.
            if (itemFolderAccess.viewWhenAssignedToUser())
                addToHashTable(htAssignedToPersonFolders, itemFolderAccess);

            if (itemFolderAccess.viewWhenAssignedToWG())
                addToHashTable(htAssignedToWorkgroupFolders, itemFolderAccess);

            // These flags are only ever set to true here. They are not reset by the clear above.
            if ((itemFolderAccess.modifyWhenAssignedToWG()) || (itemFolderAccess.viewWhenAssignedToWG()))
                bAuthorizedByAssignmentGroup = true;
            if ((itemFolderAccess.historyDeleteWhenCreatedByWG()) || (itemFolderAccess.historyModifyWhenCreatedByWG()))
                bAuthorizedByCreatorGroup = true;


            it.advance();
        }
        // Turns each Vector into the AppOID[] that the query and view code casts to.
        convertVectorToArray(htInsertFolders);
        convertVectorToArray(htViewFolders);
        convertVectorToArray(htAssignedToPersonFolders);
        convertVectorToArray(htAssignedToWorkgroupFolders);
    }

    /**
     * Replaces each value under the same key while iterating, so the set of keys does not change
     * during the loop.
     */
    private static void convertVectorToArray(AppHashTable htFolders)
    {
        IAppIterator it = htFolders.getIterator();
        while (!it.atEnd())
        {
            Vector v = (Vector) it.value();
            AppOID[] folderArray = new AppOID[v.size()];
            v.copyInto(folderArray);
            htFolders.put(it.key(), folderArray);
            it.advance();
        }
    }

    /**
     * Adds the record's folder to the entity's Vector, creating the Vector if needed. Duplicates
     * are skipped.
     */
    private static void addToHashTable(AppHashTable htFolders, AppItemFolderAccess itemFolderAccess)
    {
        Vector v = (Vector) htFolders.get(itemFolderAccess.entityID);
        if (v == null)
        {
            v = new Vector();
            htFolders.put(itemFolderAccess.entityID, v);
        }
        AppOID iF = itemFolderAccess.folderID;
        // A null folder is stored as 0, which useTopLevelAuthorization and the single-user
        // branches read as an entity-level grant.
        if (iF == null) iF = AppOIDPool.getOID(0L);
        if (!v.contains(iF))
            v.addElement(iF);

    }

    /**
     * Pulls settings down from the nearest ancestor: the parent folder's record, or the
     * entity-level record for a top folder. The entity-level record has neither parent nor folder,
     * so the recursion stops there.
     */
    private void merge(final AppSession session, final AppItemFolderAccess itemFolderAccess)
    {
        // this method only merges folder merges.
        AppItemFolderAccess parentItemFolderAccess = null;
        if (itemFolderAccess.parentFolderID != null)
            parentItemFolderAccess = getItemFolderAccess(itemFolderAccess.entityID, itemFolderAccess.parentFolderID);
        else
        {
            if (itemFolderAccess.folderID != null)
                parentItemFolderAccess = getItemFolderAccess(itemFolderAccess.entityID, null);
        }
        if (parentItemFolderAccess != null)
        {
            // Ancestors are merged first. For example, with C under B and B at the top, B takes
            // the entity-level settings before C takes B's.
            merge(session, parentItemFolderAccess); // first recursively merge over seniory folders of this folder
            itemFolderAccess.merge(session, parentItemFolderAccess); // then merge this folder into itemFolderAccess
        }
    }

    /**
     * One line per master entity, shaped like "CR-- name", where a letter means insert, view,
     * modify or delete is allowed and "-" means it is not.
     */
    public String toStringx()
    {
        StringBuffer b = new StringBuffer();
        b.append(super.toString());
        b.append("\r\n");

        AppEntityInfo[] entities = AppObjectModel.getAllEntities();
        for (int i = 0; i < entities.length; i++)
        {
            AppEntityInfo entityInfo = entities[i];
            if (entityInfo.isMaster())
            {
                if (insertAllowed(entityInfo))
                    b.append("C");
                else
                    b.append("-");

                if (viewAllowed(entityInfo))
                    b.append("R");
                else
                    b.append("-");

                if (modifyAllowed(entityInfo))
                    b.append("U");
                else
                    b.append("-");

                if (deleteAllowed(entityInfo))
                    b.append("D");
                else
                    b.append("-");

                b.append(" ");
                b.append(entityInfo.getText());
                b.append("\r\n");
            }
        }
        return b.toString();
    }

    public boolean isDeputyApprover()
    {
        return uiAccess.isDeputyApprover();
    }

    /**
     * Turns a missing class into NoClassDefFoundError. The static block above catches that as a
     * Throwable.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Hash key for folder records. Two keys are equal when both the entity IDs and the folder IDs
     * are equal, where a null folder matches only null. entityID must not be null.
     */
    static private class AppItemFolderAccessKey implements Serializable
    {
        private AppOID entityID;
        private AppOID folderID;

        public AppItemFolderAccessKey(AppItemFolderAccess itemFolderAccess)
        {
            this(itemFolderAccess.entityID, itemFolderAccess.folderID);
        }
        public AppItemFolderAccessKey(AppOID entityID, AppOID folderID)
        {
            this.entityID = entityID;
            this.folderID = folderID;
        }

        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }

            AppItemFolderAccessKey that = (AppItemFolderAccessKey) obj;

            // Dereferenced without a null check, so keys must always carry an entity ID.
            if (!entityID.equals(that.entityID))
            {
                return false;
            }

            // A null folder equals only another null folder. That keeps entity-level records
            // separate from folder records.
            if (folderID != null ? !folderID.equals(that.folderID) : that.folderID != null)
            {
                return false;
            }

            return true;
        }

        /**
         * Matches equals. For example, an entity hash of 5 with a null folder gives 145, and with
         * a folder hash of 7 it gives 152.
         */
        public int hashCode()
        {
            int result;
            result = entityID.hashCode();
            result = 29 * result + (folderID != null ? folderID.hashCode() : 0);
            return result;
        }
    }
}
