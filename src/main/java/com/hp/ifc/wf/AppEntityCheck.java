/*
 * Static checks and adjustments for attribute selections and entity values, driven by the object
 * model. The selection checks walk an AppAttributeSelection and recurse into sub-selections
 * through each attribute's target entity info. They either throw AppException or add lock-sequence
 * and primary-key attributes to the selection in place. checkMandatoryFields collects required
 * attributes whose values are empty and throws one message listing them. isChanged compares old
 * and new values with type-specific rules, and filterSelection builds a reduced copy of a
 * selection without computed attributes and without sub-selections the entity cache already
 * covers.
 */
package com.hp.ifc.wf;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.IAppIterator;

import java.util.Vector;

/**
 * This class does some validation on AppEntities.
 */
public final class AppEntityCheck {

    public static final String REVISION = "$Revision: 56 $";

    /**
     * This method checks mandatory fields.
     */
    public static void checkSelection(AppEntityInfo appEntityInfo,
                                      AppAttributeSelection selFromClient) {
        // Each attribute of the entity is checked: a required one must appear by ID in the client
        // selection. Attributes of system type 372965377L that have a target entity are checked
        // recursively against their matching sub-selection.
        AppAttributeInfo[] attributes = appEntityInfo.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            if (appEntityInfo.isRequired(attributes[i])) {
                if (selFromClient.indexOf(((AppAbstractInfo) attributes[i]).getID()) == -1) {
                    throw new AppException("Mandatory field is missing in "
                            + "selection : " + appEntityInfo.getName() +
                            "." + attributes[i].getName());
                }

            }

            // recurse into related entities
            if (attributes[i].getSystemType() == 372965377L &&
                    attributes[i].getEntityToInfo() != null) {
                // The related attribute's position in this selection decides which selection the
                // target entity is checked against: its sub-selection when present, otherwise
                // null.
                int index = selFromClient.indexOf(((AppAbstractInfo) attributes[i]).getID());
                if (index == -1) {
                    checkSelection(attributes[i].getEntityToInfo(), null);
                } else {
                    checkSelection(attributes[i].getEntityToInfo(), selFromClient.getSubSelection(index));
                }
            }
        }
    }


    /**
     * This method checks if the primarykey is on the attribute selection.
     */
    public static void checkPrimaryKeySelected(AppOID entity,
                                               AppAttributeSelection selFromClient) {
        // Every selected attribute is resolved in the object model, and sub-selections are checked
        // against their target entity so nested levels get their own key. If this level's key ID
        // is not among the attribute IDs, it is appended to the selection in place.
        int size = selFromClient.getSize();
        AppOID id = null;
        try {
            // Any exception while looking up the key leaves id null, which is treated the same as
            // an entity without a primary key.
            id = AppObjectModel.getEntityInfo(entity).getPrimaryKeyID();
        } catch (Exception ex) {
        }
        // pkFound starts true when there is no key ID, so the final putValue never receives null.
        boolean pkFound = (id == null);
        long systemType;

        for (int i = 0; i < size; i++) {
            try {
                // A NullPointerException while resolving an attribute's system type is reported as
                // message 12, carrying the entity and the offending attribute ID.
                systemType = AppObjectModel.getAttributeInfo(selFromClient.getAttributeId(i)).getSystemType();
            } catch (java.lang.NullPointerException e) {
                throw AppMsg.create(12L, entity, new AppOID[]{selFromClient.getAttributeId(i)});
            }

            if (id != null &&
                    selFromClient.getAttributeId(i).longValue() == id.longValue()) {
                pkFound = true;
            }

            // recursively check primary keys
            if (selFromClient.containsSubSelection(i) && systemType != 372965378L) {
                // Sub-selections of system type 372965378L are not descended into.
                checkPrimaryKeySelected(AppObjectModel.getAttributeInfo(
                        selFromClient.getAttributeId(i)).getEntityToInfo().getID(), selFromClient.getSubSelection(i));
            }

        }
        if (!pkFound) {
            // This adds the key to this level only; nested levels were already handled by the
            // recursive calls.
            selFromClient.putValue(id);
        }
    }

    /**
     * This method checks if the locksequence is on the attribute selection.
     */
    public static void checkLocksequenceSelected(AppAttributeSelection selFromClient, AppOID lockSeqID) {
        selFromClient.putValueIfNotExists(lockSeqID);
    }

    /**
     * Empty means null, the empty string (whitespace is not empty) or an IAppEntity whose ID is
     * null. Every other value, including zero numbers and Boolean false, counts as present.
     */
    public static boolean isNull(Object value) {
        if (value == null) return true;
        if (value instanceof String) {
            String strValue = (String) value;
            if (strValue.equals("")) return true;
            else return false;
        }
        if (value instanceof IAppEntity) {
            IAppEntity ae = (IAppEntity) value;
            if (ae.getID() == null) return true;
            else return false;
        }
        return false;
    }

    /**
     * This method checks mandatory fields.
     */
    public static void checkMandatoryFields(AppEntity appEntity) {
        // New entities are checked on every attribute of their entity info, and existing ones only
        // on the attributes held in getValues(). Both branches gather all missing IDs before
        // throwing message 1 once. Only the new-entity branch stamps the entity's ID on the
        // exception.
        if (appEntity.isNew()) {
            AppAttributeInfo[] attributes = appEntity.getEntityInfo().getAttributes();
            Vector missingMandatoryFields = new Vector();
            for (int i = 0; i < attributes.length; i++) {
                boolean required = false;
                AppOID attributeID = ((AppAbstractInfo) attributes[i]).getID();

                // For the entity/attribute pair with IDs 281478244794381L and 281478277431308L,
                // requiredness comes only from the entity's properties and not from the entity
                // info.
                if (((AppAbstractInfo) appEntity.getEntityInfo()).getID().longValue() == 281478244794381L
                        && attributeID.longValue() == 281478277431308L) {
                    required = appEntity.getProperties().isRequired(attributeID);
                    // A custom field that the properties mark read-only is not required, and
                    // neither is any attribute the session role is not licensed for.
                    required = required && (!attributes[i].isCustomField() || !appEntity.getProperties().isReadOnly(attributeID));
                    required = required && (appEntity.getSession().getRoleInfo().isLicensedForThisAttribute(attributes[i]));
                } else {
                    required = appEntity.getEntityInfo().isRequired(attributes[i]) || appEntity.getProperties().isRequired(attributeID);
                    required = required && (!attributes[i].isCustomField() || !appEntity.getProperties().isReadOnly(attributeID));
                    required = required && (appEntity.getSession().getRoleInfo().isLicensedForThisAttribute(attributes[i]));
                }

                if (required) {
                    Object obj = appEntity.getValue(attributeID);
                    // A value is empty when isNull says so or it is an entity set with no members.
                    // The functional-ID attribute is exempt only when getIdAfterCreate() is true
                    // and the home defines one. For example, such an entity whose empty attribute
                    // equals getFunctionalIDAttr() is not reported.
                    if ((isNull(obj)
                            || (obj instanceof IAppEntitySet && ((IAppEntitySet) obj).getEntityCount() == 0))
                            && (!appEntity.getIdAfterCreate()
                            || appEntity.getHome().getFunctionalIDAttr() == null
                            || attributeID.longValue() != appEntity.getHome().getFunctionalIDAttr().longValue())) {

                        // Required attributes of primitive type 3 are given Boolean false and
                        // skipped, so they never appear among the missing fields.
                        if (attributes[i].getPrimitiveType() == 3) {
                            appEntity.setValue(attributeID, Boolean.valueOf(false), false);
                            continue;
                        }
                        missingMandatoryFields.addElement(attributeID);
                    }

                }
            }
            // The array is filled in attribute order and becomes the argument list of message 1.
            AppOID[] missingMandatoryIDs = new AppOID[missingMandatoryFields.size()];
            missingMandatoryFields.copyInto(missingMandatoryIDs);

            if (!missingMandatoryFields.isEmpty()) {
                AppException ex = AppMsg.create(1L, appEntity.getEntity(), missingMandatoryIDs);
                // Records the failing entity's ID on the public appOID field of the exception.
                ex.appOID = appEntity.getID();
                throw ex;
            }
        } else { //if not new
            // Only attributes present in the entity's value map are examined here; required
            // attributes missing from that map pass unchecked.
            AppMap changedValues = appEntity.getValues();
            Vector missingMandatoryFields = new Vector();
            AppOID attributeID;
            for (IAppIterator iter = changedValues.begin(); !iter.atEnd(); iter.advance()) {
                attributeID = (AppOID) iter.key();
                AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attributeID);

                boolean required = appEntity.getEntityInfo().isRequired(ai) || appEntity.getProperties().isRequired(attributeID);
                required = required && (!ai.isCustomField() || !appEntity.getProperties().isReadOnly(attributeID));
                required = required && (appEntity.getSession().getRoleInfo().isLicensedForThisAttribute(ai));

                if (required) {
                    Object obj = appEntity.getValue(attributeID);
                    if (isNull(obj) || (obj instanceof IAppEntitySet && ((IAppEntitySet) obj).getEntityCount() == 0)) {

                        boolean setted = false;
                        if (ai.getPrimitiveType() == 3) {
                            // beginEdit is called before the false default is stored, unlike the
                            // new-entity branch.
                            appEntity.beginEdit();
                            appEntity.setValue(attributeID, Boolean.valueOf(false), false);
                            continue; //set booleans to false & do no further check
                        }

                        if (!setted) {
                            // When the session property FROM_WEB_API is Boolean.TRUE and the
                            // attribute has system type 372965378L, an empty value is still
                            // accepted. The condition is that a query on the target entity's home
                            // finds at least one entity whose relation-to-parent attribute holds
                            // this entity's ID.
                            if (Boolean.TRUE.equals(appEntity.getHome().getSession().getProperty("FROM_WEB_API"))
                                    && ai.getSystemType() == 372965378L) {
                                // some relations are mandatory, but we set them afterwards (with set parent) can we check this ?
                                AppEntityHome relatedHome = appEntity.getHome().getSession().getEntityHome(((AppAbstractInfo) ai.getEntityToInfo()).getID());
                                AppCriterium crit = new AppCriterium(new AppOID[]{ai.getRelationToParent()}, appEntity.getID());
                                AppWhere where = new AppWhere();
                                where.putValue(1, crit);
                                AppAttributeSelection sel = new AppAttributeSelection();
                                IAppEntitySet aes = null;
                                try {
                                    // The query uses an empty attribute selection because only the
                                    // number of matches is needed.
                                    aes = relatedHome.find(sel, where);
                                } catch (AppException e) {
                                    String errorMsg = e.getMessage(appEntity.getHome().getSession().getDictionary());
                                    // A query failure is rethrown as a RuntimeException whose text
                                    // is rendered through the session dictionary, so the whole
                                    // check aborts instead of reporting this field.
                                    throw new RuntimeException(errorMsg);
                                }
                                int count = aes.getEntityCount();
                                if (0 != count) {
                                    setted = true;
                                }
                            }
                        }

                        if (!setted) {
                            missingMandatoryFields.addElement(attributeID);
                        }
                    }
                }
            }

            AppOID[] missingMandatoryIDs = new AppOID[missingMandatoryFields.size()];
            missingMandatoryFields.copyInto(missingMandatoryIDs);

            if (!missingMandatoryFields.isEmpty()) {
                // Unlike the new-entity branch, no appOID is set on this exception.
                throw AppMsg.create(1L, appEntity.getEntity(), missingMandatoryIDs);
            }
        }
    }


    /**
     * For non-abstract entity info, first makes sure the lock-sequence ID is in the selection,
     * then adds the primary key at every nested level.
     */
    public static void checkAttributes(AppEntityInfo ei, AppAttributeSelection sel) {
        if (!ei.isAbstract()) {

            checkLocksequenceSelected(sel, ei.getLockseqID());
            checkPrimaryKeySelected(((AppAbstractInfo) ei).getID(), sel);
        }
    }

    /**
     * The same two steps for an entity instance, working on its own selection; aggregated entities
     * are skipped.
     */
    public static void checkAttributes(IAppEntity entity) {
        if (!entity.isAggregated()) {
            checkLocksequenceSelected(entity.getSelection(), entity.getLockSequenceAttr());
            checkPrimaryKeySelected(entity.getEntity(), entity.getSelection());
        }
    }

    /**
     * An AppEntity new value is first reduced to the old value's form. An AppOID or null old value
     * makes it the entity's ID, and a Long old value makes it the ID as a Long, or the functional
     * ID when there is no ID. When both values are entities, both become IDs.
     */
    public static final boolean isChanged(Object newValue, Object oldValue) {
        if (newValue instanceof AppEntity) {
            if (oldValue instanceof AppOID) {
                newValue = ((AppEntity) newValue).getID();
            } else if (oldValue instanceof Long && ((AppEntity) newValue).getID() != null) {
                newValue = Long.valueOf(((AppEntity) newValue).getID().toLong());
            } else if (oldValue instanceof Long) {
                newValue = ((AppEntity) newValue).getFunctionalId();
            } else if (oldValue instanceof AppEntity) {
                oldValue = ((AppEntity) oldValue).getID();
                newValue = ((AppEntity) newValue).getID();
            } else if (oldValue == null) {
                newValue = ((AppEntity) newValue).getID();
            }
        }

        if (oldValue instanceof String && newValue instanceof String) {
            // Strings are compared through AppUtilities.stringsEqual rather than String.equals.
            return !AppUtilities.stringsEqual((String) newValue, (String) oldValue);
        }

        // case of floating point rounding errors
        if (oldValue instanceof Double && newValue instanceof Double) {
            double newDouble = ((Double) newValue).doubleValue();
            double oldDouble = ((Double) oldValue).doubleValue();
            // Doubles differ only by more than 1e-8. For example, old 0.3 and new 0.1+0.2
            // (0.30000000000000004) differ by about 4e-17, so the value is unchanged.
            return (Math.abs(oldDouble - newDouble) > 0.00000001);
        }


        if ((newValue instanceof IAppViewInfo) && (oldValue instanceof IAppViewInfo)) {
            // View infos are compared by their serialized strings rather than by reference.
            String newValueStr = AppUtilities.objectToSerializedString(newValue);
            String oldValueStr = AppUtilities.objectToSerializedString(oldValue);
            return !newValueStr.equals(oldValueStr);
        }

        return !AppUtilities.equals(newValue, oldValue);
    }


    // Returns null when there are no duplicates.
    public static Object checkSelection(AppAttributeSelection sel) {
        // Compares every pair of attribute IDs at this level only; sub-selections are not
        // searched. It returns the first ID that has a later duplicate, so IDs [5, 7, 5] give 5.
        int size = sel.getSize();
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (sel.getAttributeId(i).longValue() == sel.getAttributeId(j).longValue()) {
                    return sel.getAttributeId(i);
                }
            }
        }
        return null;
    }

    public static Vector getComputedFields(AppAttributeSelection sel) {
        // Collects the computed attributes of the top level only, in selection order, as
        // AppAttributeInfo objects rather than IDs.
        Vector ret = new Vector(sel.getSize());

        for (int i = 0; i < sel.getSize(); i++) {
            AppAttributeInfo attr = AppObjectModel.getAttributeInfo(sel.getAttributeId(i));
            if (attr.isComputed()) {
                ret.addElement(attr);
            }
        }
        return ret;
    }


    /**
     * Merges sel in first, then merges the target home's invisible detail selection into each
     * sub-selection, recursively. This adds hidden attributes at every nested level except under
     * system type 372965378L.
     */
    public static void mergeInvisibleSelections(AppSession session, AppAttributeSelection selToExecute, AppAttributeSelection sel) {
        selToExecute.merge(sel);
        // Size is read after the merge, so attributes contributed by sel are walked too.
        int size = selToExecute.getSize();
        for (int i = 0; i < size; i++) {
            AppAttributeInfo attr = AppObjectModel.getAttributeInfo(selToExecute.getAttributeId(i));
            if (selToExecute.containsSubSelection(i)) {
                if (attr.getSystemType() == 372965378L) {
                    continue;
                } else {
                    AppEntityHome home = session.getEntityHome(((AppAbstractInfo) attr.getEntityToInfo()).getID());
                    mergeInvisibleSelections(session, selToExecute.getSubSelection(i), home.getInvisibleDetailSelection());
                }
            }
        }
    }


    /**
     * filterSelection()
     * Deze methode filtert de selectie naar de resultaten die van de server worden
     * afgehaald. Er zijn drie categorieen:
     * - attributen die sowieso mee moeten (basic)
     * - attributen die niet nodig zijn, omdat ze computed zijn
     * - attributen waarvan we stiekem een beetje al afhadden, zoals cached entities.
     */
    public static AppAttributeSelection filterSelection(AppEntityHome home, AppAttributeSelection sel) {
        // Builds a new selection and leaves sel unchanged. Plain attributes are copied unless
        // computed, while dependent attributes and non-cached targets are filtered recursively. A
        // cached target whose cache covers the requested sub-selection is kept as a bare
        // attribute.
        AppAttributeSelection realSelection = new AppAttributeSelection();
        int size = sel.getSize();

        // Traverse through all the attributes in the selection
        for (int i = 0; i < size; ++i) {
            AppOID attr = sel.getAttributeId(i);
            AppAttributeInfo ai = AppObjectModel.getAttributeInfo(attr);

            if (!sel.containsSubSelection(i)) {
                if (!ai.isComputed()) {
                    realSelection.putValue(attr);
                }
            } else {

                // Sub-selections of system type 372965378L are dropped together with their
                // attribute.
                if (ai.getSystemType() == 372965378L) {
                    continue;
                }

                if (ai.isDependent()) {
                    realSelection.putValue(attr, filterSelection(home, sel.getSubSelection(i)));
                } else {
                    AppEntityInfo targetEnt = ai.getEntityToInfo();

                    if (targetEnt.isCached()) {
                        AppAttributeSelection aaSel = sel.getSubSelection(i);
                        AppEntityHome targetEntHome = home.getSession().getEntityHome(((AppAbstractInfo) targetEnt).getID());
                        AppEntityCache cache = AppEntityCache.getEntityCache(targetEntHome);
                        AppAttributeSelection cachedSelection = cache.getCachedSelection(targetEntHome);
                        // When the cached selection holds every requested attribute, only the
                        // attribute ID is kept, without a sub-selection. Otherwise the
                        // sub-selection is filtered like any other.
                        if (cachedSelection.hasSubSet(aaSel)) {
                            // cached.... we kunnen dus gewoon de EntityKeys verwerken.
                            realSelection.putValue(attr);
                        } else {
                            // overige gecachete entities, alleen dan de entity zelf binnenhalen...
                            AppDebug.println(targetEnt.getName() + " : Te weinig attributen voor cache, dus toch maar query");
                            // The recursion passes the original home, not targetEntHome; home is
                            // only used here to reach the session.
                            realSelection.putValue(attr, filterSelection(home, sel.getSubSelection(i)));
                        }

                    } else {
                        // Gewoon malloze recursief.
                        realSelection.putValue(attr, filterSelection(home, sel.getSubSelection(i)));
                    }
                }
            }
        }

        return realSelection;
    }
}
