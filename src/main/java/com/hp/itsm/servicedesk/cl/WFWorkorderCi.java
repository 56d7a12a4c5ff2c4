/*
 * Keeps a child set of per-attribute value records, held under attribute 281484194938883L, in step
 * with the item referenced by attribute 1135280139L. After a query, or on entity event reason 1,
 * fillDummyAttributes builds that set once. It hides records the role may not view by deleting
 * them and keeping their IDs in limitedItems, adds a record for each missing viewable templatable
 * attribute of the item, and refreshes stored values. setCI stores a new reference, resets or
 * rewrites record values from the new item, and raises a message event when other active records
 * of entity 556859410L point at the same item. Before insert or update, hidden records are
 * restored and unselected empty records are dropped, and cisUpdated decides whether the set is
 * read-only at initialize and after each save.
 */
package com.hp.itsm.servicedesk.cl;

import com.hp.idk.rep.Entity;
import com.hp.idk.rep.WFAttributesPerCategory;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Vector;

public class WFWorkorderCi extends Entity
{
    /**
     * Once true, later calls to fillDummyAttributes return at once, so the records are built at
     * most once per instance.
     */
    private boolean bDummyAttributesLoaded = false;
    // View Containment - items hidden from the user, restored before saving
    private Vector limitedItems = new Vector();
    public static final String REVISION = "$Revision: 18 $";

    /**
     * Adds, after the superclass registrations, a specific getWhere and a specific setter for
     * attribute 1135280139L and a specific setter for 281484025135137L; each closure is given this
     * entity.
     */
    protected void register()
    {
        super.register();
        // Registrations
        registerSpecificGetWhere(1135280139L, new WFWorkorderCiClosure(this));
        registerSpecificSet(1135280139L, new WFWorkorderCiClosure2(this));
        registerSpecificSet(281484025135137L, new WFWorkorderCiClosure3(this));
    }

    public void initialize()
    {
        super.initialize();
        // Field 281484031819963L is enabled only while boolean 281484025135137L is true;
        // setOutageAffected reapplies this rule whenever that boolean is set.
        setEnabled(281484031819963L, getValueAsBoolean(281484025135137L));
        // The record set turns read-only as soon as cisUpdated reports true.
        setReadOnly(281484194938883L, cisUpdated());
        // The entity listens to its own events so entityEvent can build the records on reason 1.
        addEntityListener(this);
    }

    /**
     * Resolves flag 281484348096523L of the related record of entity 556859410L, trying three
     * sources in order. First the owner, when this entity sits in a set owned by that entity. Then
     * the loaded value of 1135280137L, if its selection includes the flag. Last, a query by the
     * sub-OID of 1135280137L. Returns false when none applies.
     */
    private boolean cisUpdated()
    {
        if (getParent() instanceof IAppEntitySet)
        {
            IAppEntity app = ((IAppEntitySet) getParent()).getParent();
            // Owners of any other entity fall through to the lookups below instead of returning
            // here.
            if ((app != null) && (AppOID.equals(app.getEntity(), AppOIDPool.getOID(556859410L))))
            {
                return (app.getValueAsBoolean(281484348096523L));
            }
        } //end if(parent instanceof IAppEntitySet)
        boolean cisUpdated = false;
        Object workflowItem = getValue(1135280137L);
        // The in-memory value is used only when the flag is part of that entity's selection;
        // otherwise the database is asked.
        if ((workflowItem instanceof IAppEntity) && (((IAppEntity) workflowItem).getSelection().contains(AppOIDPool.getOID(281484348096523L))))
        {
            cisUpdated = ((IAppEntity) workflowItem).getValueAsBoolean(281484348096523L);
        }
        else
        {
            AppOID entityID = getSubOID(1135280137L);
            if (entityID != null)
            {
                AppEntityHome eh = getSession().getEntityHome(556859410L);
                // The where pairs entityID under 21L with the flag being TRUE, so any hit means
                // the flag is set for that record.
                AppWhere where = new AppWhere(21L, entityID);
                where.putValue(1, new AppCriterium(281484348096523L, Boolean.TRUE));
                // An empty attribute selection is enough because only the count of results is
                // read.
                IAppEntitySet wfSet = eh.find(new AppAttributeSelection(), where, false);
                cisUpdated = ((wfSet != null) && (wfSet.getEntityCount() > 0));
            }
        }
        return (cisUpdated);
    }

    public void entityEvent(IAppEntity entity, AppEntityEvent e)
    {
        // Only reason 1 triggers the build; the superclass still sees every event afterwards.
        if (e.reason == 1)
        {
            fillDummyAttributes();
        }
        super.entityEvent(entity, e);
    }

    public void afterQuery()
    {
        super.afterQuery();
        // Runs after the superclass query handling, so fillDummyAttributes reads the set and
        // reference as loaded.
        fillDummyAttributes();
    }

    protected void beforeUpdate()
    {
        super.beforeUpdate();
        // Inserts and updates share the same cleanup in beforeSave, after the superclass hook.
        beforeSave();
    }

    protected void beforeInsert()
    {
        super.beforeInsert();
        beforeSave();
    }

    protected void afterInsert()
    {
        // Re-evaluated after saving, since the stored records may now make cisUpdated return true.
        setReadOnly(281484194938883L, cisUpdated());
    }

    protected void afterUpdate()
    {
        // Same re-evaluation as afterInsert, for updates.
        setReadOnly(281484194938883L, cisUpdated());
    }

    /**
     * Checks mandatory fields, restores each record hidden by fillDummyAttributes, and then
     * deletes records that are unselected (281484260737654L not TRUE) and have no value in
     * 281484187009030L. Example: selected=false with value "" is deleted, while selected=TRUE with
     * an empty value, or any non-empty value, is kept.
     */
    private void beforeSave()
    {
        super.checkMandatoryFields();

        IAppEntitySet cisSet = getValueAsSet(281484194938883L);
        // View Containment - Before any updates, restore the records hidden from the user
        for (int i = 0; i < limitedItems.size(); i++)
        {
            // Undelete reverses the delete made in fillDummyAttributes, so those records are
            // written with the save instead of being removed.
            cisSet.undelete((AppOID) limitedItems.elementAt(i));
        } // end
        if ((cisSet != null) && (cisSet.getEntityCount() > 0))
        {
            // In the beforeSave delete all dummy attributes which are not selected and have no value
            Vector toDelete = new Vector();
            // IDs are collected first and deleted in a second loop, so no record is removed while
            // values are still being read from this ID list.
            AppOID[] cisValues = cisSet.getIdList();
            for (int i = 0; i < cisValues.length; i++)
            {
                String value = (String) cisSet.getAttributeValue(cisValues[i], 281484187009030L);
                Object selected = cisSet.getAttributeValue(cisValues[i], 281484260737654L);
                // A null or non-Boolean selected value counts as unselected.
                boolean isSelected = (selected instanceof Boolean) && ((Boolean) selected).booleanValue();
                if (!isSelected && (value == null || value.length() == 0))
                {
                    toDelete.addElement(cisValues[i]);
                }
            }
            for (int i = 0; i < toDelete.size(); i++)
            {
                // This delete passes false, unlike the one-argument delete used when hiding
                // records.
                cisSet.delete((AppOID) toDelete.elementAt(i), false);
            }
        } // end if cis!=null
    }

    /**
     * Stores the new reference, then for each record resets custom-field records whose attribute
     * is disabled for the new item's category. It rewrites 281484260737659L wherever it differs
     * from the value read off the new item, then warns listeners about other active records that
     * use the same item.
     */
    final void setCI(Object value)
    {
        standardSetValue(1135280139L, value);
        IAppEntitySet cis = getValueAsSet(281484194938883L);
        // Read after standardSetValue, so referredCi is the newly stored reference.
        AppOID referredCi = getSubOID(1135280139L);
        if ((cis != null) && (cis.getEntityCount() > 0))
        {
            IAppEntity oldCI = null;
            Object newCI = getValue(1135280139L);
            if (newCI != null)
            {
                AppEntityHome ch = getSession().getEntityHome(796000260L);
                // oldCI is loaded from the newly set value with all main templatable attributes,
                // so values can be read by path below.
                oldCI = getEntityForCurrentValues(ch, newCI);
            }
            for (int i = 0; i < cis.getIdList().length; i++)
            {
                // parentID is set only on records created under a dependent attribute; attrID is
                // then the child attribute.
                AppOID attrID = (AppOID) cis.getAttributeValue(cis.getIdList()[i], 281484190089490L);
                AppOID parentID = (AppOID) cis.getAttributeValue(cis.getIdList()[i], 281484265914370L);
                String originalValue = (String) cis.getAttributeValue(cis.getIdList()[i], 281484260737659L);
                String newValue = null;
                AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrID);
                // Disabled custom fields are cleared to this empty string.
                String defaultValue = "";
                // Reset custom fields that are not enabled for the category of the new CI
                if ((newCI != null) && (attrInfo != null) && (attrInfo.isCustomField()))
                {
                    Object category = ((AppEntity) newCI).getValue(801767462L);
                    Object reviewed = cis.getAttributeValue(cis.getIdList()[i], 281484260737654L);
                    boolean isReviewed = (reviewed instanceof Boolean) && ((Boolean) reviewed).booleanValue();
                    // A record is reset only if it was reviewed or the new item has a category.
                    // Example: category null and reviewed false leaves it untouched even when the
                    // field is disabled.
                    if ((isReviewed || category != null) && !WFAttributesPerCategory.isEnabled(attrInfo.getID(), category))
                    {
                        IAppEntity newChoice = cis.open(cis.getIdList()[i], false);
                        // Each edit follows beginEdit, setDefault and transferChanges, which
                        // writes the change back into the set.
                        newChoice.beginEdit(false);
                        newChoice.setDefault(AppOIDPool.getOID(281484187009030L), defaultValue);
                        if (isReviewed)
                        {
                            // Clearing the reviewed flag leaves the record unselected and empty,
                            // so beforeSave deletes it.
                            newChoice.setDefault(AppOIDPool.getOID(281484260737654L), Boolean.FALSE);
                        } // end if
                        newChoice.transferChanges();
                    }
                } // end if newci!=null
                if (oldCI != null)
                {
                    if (parentID != null)
                    {
                        // With a parent, the value is read along the path parent then attribute;
                        // otherwise the attribute is read directly.
                        newValue = oldCI.getValueAsString(new AppOID[]{parentID, attrID});
                    }
                    else
                    {
                        newValue = oldCI.getValueAsString(new AppOID[]{attrID});
                    }
                }
                // newValue stays null when no item is referenced, so an existing value is cleared;
                // equal values skip the edit.
                if (!AppUtilities.equals(originalValue, newValue))
                {
                    IAppEntity newChoice = cis.open(cis.getIdList()[i], false);
                    newChoice.beginEdit(false);
                    newChoice.setDefault(281484260737659L, newValue);
                    newChoice.transferChanges();
                }
            } // end for
        } //end if !=null
        // Check if the CI is referred by other active planned changes as well
        if (referredCi != null)
        {
            // The active-reference check only runs when this entity belongs to a set whose owner
            // is a record of entity 556859410L.
            if ((getParent() instanceof IAppEntitySet) && (((IAppEntitySet) getParent()).getParent() != null))
            {
                IAppEntity fixedpc = ((IAppEntitySet) getParent()).getParent();
                if (AppOID.equals(fixedpc.getEntity(), AppOIDPool.getOID(556859410L)))
                {
                    AppWhere where = new AppWhere();
                    AppOID wfcID = fixedpc.getID();
                    if (wfcID != null)
                    {
                        // The negated criterion excludes the owning record itself; an owner
                        // without an ID adds no exclusion.
                        AppCriterium notThis = new AppCriterium(21L, wfcID);
                        notThis.setNegator(true);
                        where.putValue(1, notThis);
                    }
                    // Matches records whose path 1135280141L then 1135280139L leads to the same
                    // referenced item.
                    AppOID[] ciRel = {AppOIDPool.getOID(1135280141L), AppOIDPool.getOID(1135280139L)};
                    // next term is the real search
                    where.putValue(1, new AppCriterium(ciRel, referredCi));
                    // and here, we want only active ones
                    AppWhere whereActive = new AppWhere();
                    AppOID[] startDTime = {AppOIDPool.getOID(556335112L)};
                    // Both criteria compare 556335112L with the current UTC time as a double,
                    // using operators 2 and 11, and are grouped as one nested where.
                    double now = AppTimeZone.getCurrentUTC().toDouble();
                    whereActive.putValue(1, AppCriterium.create(startDTime, 2, new Double(now), null, getSession()));
                    whereActive.putValue(2, AppCriterium.create(startDTime, 11, new Double(now), null, getSession()));
                    where.putValue(1, new AppCriterium(whereActive));
                    AppEntityHome foc = getSession().getEntityHome(AppOIDPool.getOID(556859410L));
                    // Only 749535233L is selected because its values are what the message lists.
                    IAppEntitySet wfcilist = foc.find(new AppAttributeSelection(749535233L), where, false);
                    if ((wfcilist != null) && (wfcilist.getIdList() != null) && (wfcilist.getIdList().length > 0))
                    {
                        // collect the planned changes to be listed in the message
                        AppOID[] wfiKeys = wfcilist.getIdList();
                        // Contains attribute value objects
                        Vector messageArguments = new Vector();
                        for (int count = 0; count < wfiKeys.length; count++)
                        {
                            Object ordidObject = wfcilist.getAttributeValue(wfiKeys[count], 749535233L);
                            // Null values are skipped so only present identifiers reach the
                            // message.
                            if (ordidObject !=null)
                            {
                                    messageArguments.addElement(ordidObject);
                            }
                        }
                        // In case that at least one planned change was found, display the message
                        if (messageArguments.size() > 0)
                        {
                            Object[] arrParams = new Object[messageArguments.size()];
                            messageArguments.copyInto(arrParams);
                            // The reference is already stored; event reason 13 only carries
                            // message 281484238061870L with the collected values as parameters to
                            // listeners.
                            notifyListeners(new AppEntityEvent(13, (AppOID) null, (Object) AppMsg.create(281484238061870L, arrParams)));
                        } // end if
                    }
                }
            }
        } // end referredCI
    }

    /**
     * Stores the flag and then reapplies the enable rule from initialize.
     */
    final void setOutageAffected(Object value)
    {
        standardSetValue(281484025135137L, value);
        setEnabled(281484031819963L, getValueAsBoolean(281484025135137L));
    }

    /**
     * Delegates to makeWhereUniqueAttribute for 1135280139L.
     */
    final void getWhereCI(AppWhere where)
    {
        makeWhereUniqueAttribute(where, 1135280139L);
    }

    /**
     * Returns an entity for a reference given as an entity or as an OID. A new entity that already
     * has an ID is returned as it is. Otherwise the ID is reopened through eh with a selection
     * built from getMainTemplatableAttributes. Other types, a null ID or an empty selection give
     * null.
     */
    private IAppEntity getEntityForCurrentValues(AppEntityHome eh, Object refCI)
    {
        IAppEntity cEntity = null;
        AppOID entityOID = null;
        if (refCI instanceof IAppEntity)
        {
            // a new entity with an ID is used as it is
            if (((IAppEntity) refCI).isNew() && ((IAppEntity) refCI).getID() != null)
            {
                cEntity = (IAppEntity) refCI;
            }
            else
            {
                entityOID = ((IAppEntity) refCI).getID();
            }
        }
        else if (refCI instanceof AppOID)
        {
            entityOID = (AppOID) refCI;
        }
        if (entityOID != null)
        {
            AppAttributeInfo[] firstLevelAttrs = getMainTemplatableAttributes(eh);
            AppAttributeSelection aselection = new AppAttributeSelection();
            for (int count = 0; count < firstLevelAttrs.length; count++)
            {
                AppAttributeInfo currInfo = firstLevelAttrs[count];
                long systemType = currInfo.getSystemType();
                if (systemType == 372965377L)
                {
                    // Non-dependent attributes of type 372965377L fetch only the target's default
                    // show attribute, or the attribute alone when the target has none.
                    if (!currInfo.isDependent()) {
                        AppOID subEntityShowID = currInfo.getEntityToInfo().getDefaultShowAttributeID();
                        if (subEntityShowID != null)
                        {
                            aselection.putValue(currInfo.getID(), new AppAttributeSelection(subEntityShowID));
                        } //end if (subEntityShowID!=null)
                        else
                        {
                            aselection.putValue(currInfo.getID());
                        } // end else if
                    } // end if !isDependent
                    else
                    {
                        // select the templatable attributes of the dependent entity
                        AppAttributeInfo[] subAttrs = getTemplatableAttributesInAggregation(currInfo.getEntityToInfo(), eh);
                        // Dependent ones get a nested selection of the child's templatable
                        // attributes, with each child of type 372965377L narrowed to its show
                        // attribute when it has one.
                        AppAttributeSelection selection = new AppAttributeSelection();
                        for (int c = 0; c < subAttrs.length; c++)
                        {
                            AppAttributeInfo ai = subAttrs[c];
                            int tp =  ai.getSystemType();
                            AppOID showAttribute = null;
                            if (tp == 372965377L)
                            {
                                showAttribute = ai.getEntityToInfo().getDefaultShowAttributeID();
                            } // end if
                            if (showAttribute != null)
                            {
                                selection.putValue(ai.getID(), new AppAttributeSelection(showAttribute));
                            }
                            else
                            {
                                selection.putValue(ai.getID());
                            }
                        } // end for
                        // An empty nested selection is left out, so that attribute is not fetched
                        // at all.
                        if (selection.getSize() > 0)
                        {
                            aselection.putValue(currInfo.getID(), selection);
                        } // end if
                    } // end if isDependent
                } // end if reference attribute
                else if (systemType != 372965378L)
                {
                    // Attributes of system type 372965378L are not selected; every other type is
                    // added plainly.
                    aselection.putValue(currInfo.getID());
                }
            }
            // If nothing is selectable the entity is not opened and null is returned.
            if (aselection.getSize() > 0)
            {
                cEntity = eh.open(entityOID, aselection, false);
            }
        } // end if entityOID!=null
        return (cEntity);
    }

    /**
     * Lists ei's attributes that are templatable for eh, leaving out type 372965378L and dependent
     * attributes of type 372965377L, so nesting stops at one level. A null ei gives an empty
     * array.
     */
    private AppAttributeInfo[] getTemplatableAttributesInAggregation(AppEntityInfo ei, AppEntityHome eh)
    {
        Vector attrs = new Vector();
        if (ei != null)
        {
            AppAttributeInfo[] allAttrs = ei.getAttributes();
            for (int i = 0; i < allAttrs.length; i++)
            {
                AppAttributeInfo ai = allAttrs[i];
                long systemType = ai.getSystemType();
                if (AppTemplates.isTemplatable(ai, eh))
                {
                    // Logic on when to add a column is here
                    if ((systemType != 372965378L) && !((systemType == 372965377L) && ai.isDependent()))
                    {
                        attrs.addElement(allAttrs[i]);
                    }
                }
            }
        }
        AppAttributeInfo[] retValue = new AppAttributeInfo[attrs.size()];
        attrs.copyInto(retValue);
        return (retValue);
    } // end getTemplatableAttributesInAggregation

    /**
     * Lists eh's attributes that pass, in order, the role's license check, the template check, the
     * 372965378L exclusion and the role's view permission, keeping the order of getAttributes.
     */
    private AppAttributeInfo[] getMainTemplatableAttributes(AppEntityHome eh)
    {
        AppEntityInfo ei = eh.getEntityInfo();
        AppAttributeInfo[] allAttrs = ei.getAttributes();
        Vector attrs = new Vector();
        // Get all attributes
        for (int i = 0; i < allAttrs.length; i++)
        {
            AppAttributeInfo ai = allAttrs[i];
            int systemType = ai.getSystemType();
            // Logic on when to add a column is here
            if (getSession().getRoleInfo().isLicensedForThisAttribute(ai))
            {
                if (AppTemplates.isTemplatable(ai, eh))
                {
                    // Skip computed fields
                    if (systemType != 372965378L)
                    {
                        // Only add fields which can be viewed by this user
                        if (getSession().getRoleInfo().viewAllowed(ei, ai))
                        {
                            attrs.addElement(allAttrs[i]);
                        } // end if
                    } // end if systemType
                } // end if templatable
            } // end if licensed
        } // end for
        AppAttributeInfo[] retValue = new AppAttributeInfo[attrs.size()];
        attrs.copyInto(retValue);
        return (retValue);
    } // end getMainTemplatableAttributes

    protected void fillDummyAttributes()
    {
        if (bDummyAttributesLoaded)
        {
            return;
        }
        // Dummy attributes have not yet been loaded
        IAppEntitySet cisSet = getValueAsSet(281484194938883L);
        if (cisSet == null)
        {
            return;
        } // end if
        // View Containment - Initialization of the limited viewed data list
        AppRoleInfo ri = null;
        AppEntityInfo cei = null;
        // With no session, ri stays null and every viewAllowed check below is skipped.
        if (null != getSession())
        {
            ri = getSession().getRoleInfo();
            cei = AppObjectModel.getEntityInfo(796000260L);
        }
        // The flag is set before the work, so a call made while the build is running returns at
        // once.
        bDummyAttributesLoaded = true;
        // Step 1: iterate over all attributes of the record
        Vector attrNames = new Vector();
        // Keep a vector with the records already there
        Vector usedAttrs = new Vector();
        if (cisSet.getEntityCount() > 0)
        {
            AppOID[] cisValues = cisSet.getIdList();
            for (int i = 0; i < cisValues.length; i++)
            {
                // Every existing record ID is kept, hidden ones included, for the value refresh in
                // step 5.
                usedAttrs.addElement(cisValues[i]);
                AppOID attrID = (AppOID) cisSet.getAttributeValue(cisValues[i], 281484190089490L);
                if ((ri != null) && (!ri.viewAllowed(cei, (AppObjectModel.getAttributeInfo(attrID)))))
                {
                    // Deleting hides the record from the user; beforeSave undeletes each ID kept
                    // in limitedItems.
                    cisSet.delete(cisValues[i]);
                    // View Containment - Add the deleted CIs to a list, so that this will NOT be saved...
                    limitedItems.addElement(cisValues[i]);
                }
                else
                {
                    // attrNames holds the attribute IDs of visible records; step 4 adds nothing
                    // for an ID listed here.
                    attrNames.addElement(attrID);
                } // end else if
            }
        }
        // Step 2: find the entity configuration item for the referredCI if any
        AppEntityHome ch = getSession().getEntityHome(796000260L);
        // ci is null when nothing is referenced; records are still added, but without values.
        IAppEntity ci = getEntityForCurrentValues(ch, getValue(1135280139L));
        // Step 3: get all attributes for the configuration item
        AppAttributeInfo[] ciAttrs = getMainTemplatableAttributes(ch);
        // Step 4: for each attribute that does not exist in step 1
        for (int i = 0; i < ciAttrs.length; i++)
        {
            AppAttributeInfo currAttr = ciAttrs[i];
            // Attributes the role may not view get no new record.
            if ((ri != null) && (!ri.viewAllowed(cei, currAttr)))
            {
                continue;
            } // end if
            // Handle the case where the main entity has a reference to an entity, not recursively, in a dependent relation
            long systemType = currAttr.getSystemType();
            if ((systemType == 372965377L) && currAttr.isDependent())
            {
                // iterate over all attrs in the reference attribute and create a new attrID-value combination
                // for each of them
                AppAttributeInfo[] childAttrs = getTemplatableAttributesInAggregation(currAttr.getEntityToInfo(), ch);
                for (int c = 0; c < childAttrs.length; c++)
                {
                    AppAbstractInfo currentChildAttr = childAttrs[c];
                    // Presence is tested by the child attribute ID alone, without the parent ID.
                    if (!attrNames.contains(currentChildAttr.getID()))
                    {
                        // create a new entity from the selection
                        IAppEntity newEntity = cisSet.addNew(WFPlannedCIValue.getAttributeSelection());
                        // The new record stores the child attribute ID and its parent attribute
                        // ID, and gets a value read along the parent-to-child path when an item is
                        // loaded.
                        newEntity.setDefault(AppOIDPool.getOID(281484190089490L), currentChildAttr.getID());
                        newEntity.setDefault(AppOIDPool.getOID(281484265914370L), currAttr.getID());
                        if (ci != null)
                        {
                            AppOID[] pathOID = {currAttr.getID(), currentChildAttr.getID()};
                            newEntity.setDefault(AppOIDPool.getOID(281484260737659L), ci.getValueAsString(pathOID));
                        } // end if ci !=null
                        newEntity.transferChanges();
                    } // end if
                } // end for
            } // end if is dependent attr
            // else handle as usual
            else if (!attrNames.contains(currAttr.getID()))
            {
                // A new record for a plain attribute stores only the attribute ID, with no parent,
                // plus its value when an item is loaded.
                IAppEntity newEntity = cisSet.addNew(WFPlannedCIValue.getAttributeSelection());
                newEntity.setDefault(AppOIDPool.getOID(281484190089490L), currAttr.getID());
                if (ci != null)
                {
                    newEntity.setDefault(AppOIDPool.getOID(281484260737659L), ci.getValueAsString(currAttr.getID()));
                } // end if
                newEntity.transferChanges();
            } // end else
        }
        // Errors of this transfer are ignored
        if ((ci != null) && (ciAttrs.length > 0))
        {
            try
            {
                transferWithoutValidation();
            } catch (Throwable e)
            {
                ;
            }
        }
        if (ci != null)
        {
            // Step 5: update the config items values for the records that existed before
            AppOID[] attrKeys = new AppOID[usedAttrs.size()];
            usedAttrs.copyInto(attrKeys);
            // Refreshes only the records found in step 1 and overwrites 281484260737659L only with
            // a non-empty value. Example: stored "A" and the item gives "" stays "A", while the
            // item giving "B" makes it "B".
            for (int i = 0; i < attrKeys.length; i++)
            {
                AppOID attrOID = (AppOID) cisSet.getAttributeValue(attrKeys[i], 281484190089490L);
                AppOID parentOID = (AppOID) cisSet.getAttributeValue(attrKeys[i], 281484265914370L);
                String finalValue = null;
                if (parentOID != null)
                {
                    finalValue=ci.getValueAsString(new AppOID[]{ parentOID, attrOID});
                } //end if parentOID !=null
                else
                {
                    finalValue = ci.getValueAsString(new AppOID[]{attrOID});
                }
                if ((null != finalValue) && (finalValue.length() > 0))
                {
                    IAppEntity updatedEntity = cisSet.open(attrKeys[i], false);
                    updatedEntity.beginEdit(false);
                    updatedEntity.setDefault(281484260737659L, finalValue);
                    updatedEntity.transferChanges();
                } // end if(finalValue!=null)&&(finalValue.length()>0)
            }
        } // end if(ci!=null)
    }
}
