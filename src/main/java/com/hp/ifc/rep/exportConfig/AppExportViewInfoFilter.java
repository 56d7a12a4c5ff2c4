package com.hp.ifc.rep.exportConfig;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppConditionInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppList;

import java.util.Enumeration;

/**
 * Managing filter export specific function. <BR>
 *
 */
public class AppExportViewInfoFilter extends AppAbstractExportViewInfo {
    protected AppFilterInfo         filter;
    private AppList                 wantedAssociatedEntityIds;
    private AppOID                  fixedAttributeItem;

    /**
     * needed for load (ClassLoader)
     */
    public AppExportViewInfoFilter() {}

    /**
     * filter info is needed
     * @param filterItem - filter item
     * @param fullCheckRequired - indicator if full check is requested
     * @param extractionPathItemIds - list of item ids (filter item,
     *                                optional fixed item param)
     */
    public AppExportViewInfoFilter(AppOID filterItem,
                                   boolean fullCheckRequired,
                                   AppOID[] extractionPathItemIds)
    {
        // The path array needs at least one element, and element 0 must resolve to an entity info.
        // Otherwise getText() fails before any field is set.
        super(filterItem,
              fullCheckRequired,
              extractionPathItemIds,
              AppObjectModel.getEntityInfo(extractionPathItemIds[0]).
                  getText());
        filter = new AppFilterInfo(extractionPathItemIds[0]);
        // The second path id is optional. If it is absent, null or zero, there is no fixed value.
        // If the entity has no matching attribute, the value is dropped and fixedAttributeItem
        // stays null.
        if (extractionPathItemIds.length > 1 &&
            extractionPathItemIds[1] != null &&
            extractionPathItemIds[1].longValue() != 0) {
            // we have also a fixed operator -> we need to store the item to
            // which we make the comparison
            AppOID itemAttributeOid = determineItemAttributeOf(
                extractionPathItemIds[0]);
            if (itemAttributeOid != null) {
                fixedAttributeItem = itemAttributeOid;
                AppConditionInfo condition = new AppConditionInfo(
                    new AppOID[]{itemAttributeOid},
                    0,
                    new Object[]{extractionPathItemIds[1]});
                // This replaces the filter's condition list with the single fixed-item comparison.
                filter.setConditionInfo(new AppConditionInfo[]{condition});
            }
        }
    }

    /**
     * loads items from stream
     */
    public void load(IAppDataStream is) {
        super.load(is);
        // Streams of version 2 or lower are accepted. Anything newer throws rather than being read
        // with the wrong field layout.
        int version = is.readInt();
        if (version > 2) {
            // we need tolerance for load objects of lower version !
            throw new AppClassVersionException();
        }
        filter = (AppFilterInfo) is.readObject();
        wantedAssociatedEntityIds = (AppList) is.readObject();
        // Version 1 streams stop after the wanted list, so fixedAttributeItem keeps its null
        // default.
        if (version > 1) {
            fixedAttributeItem = (AppOID) is.readObject();
        }
    }

    /**
     * saves items into stream
     */
    public void save(IAppDataStream os) {
        super.save(os);
        // The written version must match the highest version load accepts. The write order here
        // must match the read order in load.
        os.writeInt(2);
        os.writeObject(filter);
        os.writeObject(wantedAssociatedEntityIds);
        os.writeObject(fixedAttributeItem);
    }

    /**
     * This walks the object model, so filter must be set. The wanted list is handed over as a
     * clone, or null.
     */
    public Object getSelectionData() {
        return new AppExportViewInfoFilterSelectionData(
            filter, fixedAttributeItem, getAllAssociatedEntityIds(),
            getWantedAssociatedEntityIds());
    }

    /**
     * This throws ClassCastException unless it is given this class's selection data. All three
     * fields are replaced together.
     */
    public void setSelectionData(Object selectionData) {
        AppExportViewInfoFilterSelectionData data =
            (AppExportViewInfoFilterSelectionData) selectionData;
        // set filter
        filter = data.getFilterInfo();
        // set fixed attribute value
        fixedAttributeItem = data.getFixedAttributeItem();
        // set wanted selection
        wantedAssociatedEntityIds = data.getSelectedAssociatedItems();
    }

    /**
     * @param entityOid entity whose attributes are searched
     * @return item oid for relation type - null if not existing
     */
    private AppOID determineItemAttributeOf(AppOID entityOid) {
        AppOID result = null;
        // get attribute's of entity
        AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityOid);
        if (entityInfo != null) {
            AppAttributeInfo[] attributes = entityInfo.getAttributes();
            for (int i=0; i<attributes.length; i++) {
                // The first attribute of this system type whose target entity has id 102 wins. If
                // none match, the result stays null and the constructor adds no condition.
                if (attributes[i].getSystemType() == 372965377L &&
                    ((AppAbstractInfo)attributes[i].getEntityToInfo()).
                          getID().longValue() == 102L) {
                    return ((AppAbstractInfo) attributes[i]).getID();
                }
            }
        }
        return result;
    }

    /**
     * Implements the method of the super class,which is
     * an element of the 'Visitor' pattern.
     */
    public AppAbstractExtractionVisitor getExtractionVisitor() {
        return new AppExtractionVisitorFilter(this);
    }

    /**
     * gets the entity info of attribute
     * @see com.hp.ifc.rep.exportConfig.AppAbstractExportViewInfo#
     *                                            getEntityInfo()
     */
    public AppEntityInfo getEntityInfo() {
        // filter is null after the no-argument constructor until load or setSelectionData runs.
        if (filter == null) {
            return null;
        }
        return filter.getEntityInfo();
    }

    /**
     * Returns all entities which may are included into the export
     * because they are associated to the selected entity.
     * @return AppList with AppOID's
     * @see com.hp.ifc.rep.exportConfig.AppAbstractExportViewInfo#
     *              getAllAssociatedEntityIds()
     */
    public AppList getAllAssociatedEntityIds() {
        // Unlike getEntityInfo(), this throws when filter is null.
        AppDebug.println("getAllAssociatedEntityIds of:" +
                         filter.getEntityInfo().getName());
        return getAllAssociatedEntityIds(
            filter.getEntityInfo(), null, 0, new AppList());
    }

    /**
     * Returns all related entities restricted by the filter.
     * @param entity current entity
     * @param parentEntity parent from current entity
     * @param recursionCount detection of infinitive loops
     * @param visitedAttributes AppList,which contains already visited
     *                          attribute. Needed detection of loops.
     * @return AppList with entity infos of those entities which are only
     *         components, weak entities or associations between weak
     *         entities or between components.
     */
    private AppList getAllAssociatedEntityIds(AppEntityInfo entity,
                                              AppEntityInfo parentEntity,
                                              int recursionCount,
                                              AppList visitedAttributes) {
        // Depth runs from 0 at the root. Levels 0 to 20 are walked, and reaching 21 throws instead
        // of returning a partial list. The whole call fails, and none of the ids found so far are
        // returned.
        if (recursionCount > 20) {
            throw new AppException(
                "Max recursion level reached for: getAllAssociatedEntityIds()");
        }
        AppList result = new AppList();
        // get attribute's of entity
        AppAttributeInfo[] attributes = entity.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            AppAttributeInfo currAttribute = attributes[i];
            // visitedAttributes acts as a path stack. Each attribute is added just before the
            // recursive call and removed right after it, so it only blocks a cycle along the
            // current path. The same attribute can still be walked again in a sibling branch, and
            // longer cycles through different attributes are stopped only by the depth limit.
            if (!visitedAttributes.containsItem(currAttribute) &&
                isValidAttribute(currAttribute, entity, parentEntity)
                ) {
                // we have valid attribute but is it a association attribute?
                if ((currAttribute.getSystemType() == 372965378L ||
                     currAttribute.getSystemType() == 372965377L)
                    &&
                    currAttribute.isDependent()) {
                    if (isAttributeToAssociatedEntity(currAttribute, entity)
                        ) {
                        // we know now, that the attribute references
                        // a Associated entity
                        /*
                        the first condition ensures, that we have a
                        association (1),
                        the second, that both sides of the association,
                        are dependent from the parent (2,3).
                                entity                parentEntity
                        (1)      X                        O
                        (2)      X                        O
                        (3)      O                        X
                        */
                        // we have found a associated entity, which may be included
                        // into the export because a client has selected this entity
                        // to include it into the export section
                        AppDebug.println("associated attr: "+entity.getName());
                        // Associated entities are collected but not descended into.
                        result.addItem(((AppAbstractInfo)
                            currAttribute.getEntityToInfo()).getID());
                    }
                    else {
                        AppDebug.println(currAttribute.getName()+" "+
                            currAttribute.getEntityToInfo().
                            getName());
                        // irrelevant of attribute type (Composition/Aggregation)
                        // we have a strong entity that must be handled as
                        // Associated entity.
                        // Here we have to handle the recursion.
                        visitedAttributes.addItem(currAttribute);
                        // The current entity is passed as parentEntity so isValidAttribute can
                        // skip the attribute that leads back to it.
                        result.addItems(getAllAssociatedEntityIds(currAttribute.
                            getEntityToInfo(), entity, recursionCount +1,
                             visitedAttributes));
                        visitedAttributes.removeItem(currAttribute);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns all entities which may are included into the export
     * but which are only available as Selection entries.
     * Entities that are associated in the related entities collection
     * are returned by getAllAssociatedEntityIds()
     *
     * It is actually not used, see: getAllRelatedEntityRefAttributeIds();
     *
     * @return AppList with AppOID's
     * @see com.hp.ifc.rep.exportConfig.AppAbstractExportViewInfo#
     *                      getAllRelatedEntityIds()
     */
    public AppList getAllRelatedEntityIds() {
        // Callers receive null, not an empty list.
        return null;   // not used
    }

    /**
     * @return AppList with AppOID's of attributes,which references entities
     *         that related (should be enabled for selection by the user)
     * @see com.hp.ifc.rep.exportConfig.AppAbstractExportViewInfo#
     *                          getAllRelatedEntityRefAttributeIds()
     */
    public AppList getAllRelatedEntityRefAttributeIds() {
        return getAllRelatedEntityRefAttributeIds(filter.getEntityInfo(),
                                                  null, 0, new AppList());
    }

    /**
     * Returns all attribute which are related (and may be entries in
     * a filter criterion)
     * @param entity current entity
     * @param parentEntity parent from current entity
     * @param recursionCount detection of infinitive loops
     * @param visitedAttributes AppList,which contains already visited
     *                          attribute. Needed detection of loops.
     * @return AppList with OID's of AttributeInfo of those entities which are
     *         only components, weak entities or associations between weak
     *         entities or between components.
     */
    private AppList getAllRelatedEntityRefAttributeIds(AppEntityInfo entity,
                                                      AppEntityInfo parentEntity,
                                                      int recursionCount,
                                                      AppList visitedAttributes) {
        if (recursionCount > 20) {
            throw new AppException(
                "Max recursion level reached for: getAllRelatedEntityIds()");
        }
        AppList result = new AppList();
        // get attribute's of entity
        AppAttributeInfo[] attributes = entity.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            AppAttributeInfo currAttribute = attributes[i];
            if (!visitedAttributes.containsItem(currAttribute) &&
                isValidAttribute(currAttribute, entity, parentEntity)
                ) {
                // we have valid attribute but is it a association attribute?
                if (currAttribute.getSystemType() == 372965378L ||
                    currAttribute.getSystemType() == 372965377L
                    ) {
                    // check first if we have a strong relation - against we
                    // have to handle it as association
                    AppOID targetId = ((AppAbstractInfo)
                            currAttribute.getEntityToInfo()).getID();
                    // This list is filled before self and system entities are filtered out, so it
                    // can contain the current entity itself. It is only read for the debug message
                    // in isAssociatedEntityWanted.
                    AppList sharedAggParents = new AppList();
                    boolean isAssociation =
                        isAttributeToAssociatedEntity(currAttribute, entity,
                                                      sharedAggParents);
                    // The walk descends in two cases: a dependent attribute that is not an
                    // association, or an association that is wanted. Any other relation attribute
                    // becomes a selectable entry. So this result holds attribute ids, while
                    // getAllAssociatedEntityIds returns target entity ids.
                    if ((currAttribute.isDependent() && !isAssociation ) ||
                        (isAssociation &&
                        isAssociatedEntityWanted(currAttribute, entity,
                                                 sharedAggParents))
                        ){
                        // we have found a strong relation/association - irrelevant of attribute
                        // type (Composition/Aggregation) in this cases
                        // the related entities must be handled as Associated
                        // entity.
                        // We have to handle the recursion.
                        //
                        // In special cases such as shared aggregated parents exists, only
                        // if entity refers to the wanted parent the associated entity
                        // is taken into account.
                        AppDebug.println(currAttribute.getName()+" "+
                            currAttribute.
                            getEntityToInfo().getName());
                        visitedAttributes.addItem(currAttribute);
                        result.addItems(getAllRelatedEntityRefAttributeIds(
                            currAttribute.getEntityToInfo(), entity, recursionCount +1,
                            visitedAttributes));
                        visitedAttributes.removeItem(currAttribute);
                    }
                    else {
                        // A relation to a system entity yields neither a descent nor a selectable
                        // entry.
                        if (!systemEntities.containsItem(targetId)) {
                            // we have a reference to a non system entity
                             result.addItem(((AppAbstractInfo)
                                 currAttribute).getID());
                        }
                    }
                }
            }
        }
        return result;
    }

    // checks if the attribute is valid (to be add to the filter create)
    public boolean isValidAttribute(AppAttributeInfo attrInfo,
                                            AppEntityInfo entity,
                                            AppEntityInfo parentEntity)
    {
        // This skips the back-reference to the entity we just came from. When the relation's
        // parent attribute is dependent and points at parentEntity or one of its supertypes, the
        // attribute is dropped. At the root parentEntity is null, so nothing is dropped here.
        if (isFullyDependParentRelation(attrInfo)) {
            AppEntityInfo entityToInfo = attrInfo.getEntityToInfo();
            if (entityToInfo != null &&
                parentEntity != null &&
                (parentEntity.equals(entityToInfo) ||
                parentEntity.isInheritedFrom(entityToInfo))) {
                /*
                we have a parent, which is strongly depended,
                then the attribute related to parent will be not included
                (ASS/REL) (Because it would creates a circle!!)
                */
                AppDebug.println("Entity: " + entity.getName()+
                    " is a aggregated entity of " +
                    parentEntity.getName() +
                    "(Parent) and the attribute that defines the relation: " +
                    attrInfo.getName() + "(" +
                    ((AppAbstractInfo)attrInfo).getID() +
                    ") will be skipped");
                return false;
            }
            else {
                // The shared-aggregation case is only logged. The attribute still goes through the
                // computed, id and localized-text checks below.
                AppDebug.println("Entity: " + entity.getName()+
                    " is a shared aggregated class between " +
                    (parentEntity != null ?
                        parentEntity.getName() : "ParentNULL") +
                    "(Parent) and " +
                    attrInfo.getEntityToInfo().getName() +
                    " the attribute that defines the last relation: " +
                    attrInfo.getName()
                    + "(" + ((AppAbstractInfo)attrInfo).getID() + ")");
        }
        }

        // computed attributes not editable.
        // take out id attribute, not editable too.
        if (attrInfo.isComputed() ||
            ((AppAbstractInfo)attrInfo).getID().longValue() == 29) {
            return false;
        }

        // additionally check, if this is a attribute with a link
        // to a language specific entity - they must not included into the filter
        // for the system.
        AppEntityInfo entityToInfo = attrInfo.getEntityToInfo();
        // Attributes whose target derives from LOCALIZED_TEXT are never offered.
        if (entityToInfo != null &&
            entityToInfo.isInheritedFrom(LOCALIZED_TEXT))
        {
            // => skip
            return false;
        }
        return true;
    }

    /**
     * Returns a indicator, whether the specified Attribute is relating to an
     * associated Entity.<br>
     * Therefore the entity that is related from this Entity, must have
     * no Aggregation to the "parent". The attribute must be dependent
     * and relates to not all Access Paths.
     * @param attrInfo AppAttributeInfo
     * @param entity Entity (Parent) of attribute
     * @return boolean true if Attribute is related to any kind of
     *         associated Entity
     */
    public boolean isAttributeToAssociatedEntity(AppAttributeInfo attrInfo,
                                                  AppEntityInfo entity) {
        return isAttributeToAssociatedEntity(attrInfo, entity, null);
    }

    /**
     * Returns a indicator, whether the specified Attribute is relating to an
     * associated Entity.<br>
     * Therefore the entity that is related from this Entity, must have
     * no Aggregation to the "parent". The attribute must be dependent
     * and relates to not all Access Paths.<br>
     * Additionally can be returned, the List of Parent entities, if
     * the attribute relates to a shared aggregated entity.
     *
     * @param attrInfo AppAttributeInfo
     * @param entity Entity (Parent) of attribute
     * @param sharedAggParents receives the parent entities, may be null
     * @return boolean true if Attribute is related to any kind of
     *         associated Entity
     */
    private boolean isAttributeToAssociatedEntity(AppAttributeInfo attrInfo,
                                                  AppEntityInfo entity,
                                                  AppList sharedAggParents) {
        // A non-dependent attribute is never treated as an association.
        if (attrInfo.isDependent()) {
            // get list of parentEntities of relatedEntity
            AppList parentEntities = getParentEntitiesOfSharedEntity(
                attrInfo.getEntityToInfo());
            // Parents are copied here before removeReferencesToSelfOrSystemEntities runs. The
            // caller's list therefore sees every parent, not only the ones that make this an
            // association.
            if (sharedAggParents != null) {
                // store entities relating to shared profile parents for later access
                sharedAggParents.addItems(parentEntities);
            }
            // remove references of relatedEntity to itself
            parentEntities = removeReferencesToSelfOrSystemEntities(
                    entity, parentEntities);
            // any remaining parent means this is a associated entity
            if (parentEntities.getSize() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a indicator, whether the specified Entity should be exported.
     * @param attrInfo AppAttributeInfo
     * @param entity Entity (Parent) of attribute
     * @return boolean true if Entity should be exported.
     */
    public boolean isAssociatedEntityWanted(AppAttributeInfo attrInfo,
                                            AppEntityInfo entity) {
        return isAssociatedEntityWanted(attrInfo, entity, null);
    }

    /**
     * The two-argument overload passes null here, which suppresses the shared-parent log output.
     */
    private boolean isAssociatedEntityWanted(AppAttributeInfo attrInfo,
                                             AppEntityInfo entity,
                                             AppList sharedAggParents) {
        AppEntityInfo relatedEntity = attrInfo.getEntityToInfo();
        // A null wanted list means nothing was selected explicitly. The fallback check below still
        // applies.
        if (wantedAssociatedEntityIds != null) {
            // evaluate entity
            if (wantedAssociatedEntityIds.containsItem(
                ((AppAbstractInfo)relatedEntity).getID())) {
                // wanted entity set
                return true;
            }
        }
        // This block only builds a log line and does not affect the result.
        if (sharedAggParents != null) {
            StringBuffer buffer = new StringBuffer()
                .append("Entity: ")
                .append(entity.getName())
                .append(" Attribute: ")
                .append(attrInfo.getName())
                .append("(" + ((AppAbstractInfo)attrInfo).getID() + ")")
                .append(" References to ")
                .append(relatedEntity.getName())
                .append(" Which is a shared aggregated entity that is shared with: ");
            Enumeration e = sharedAggParents.getItemEnumerator();
            boolean firstItem = true;
            while (e.hasMoreElements()) {
                AppEntityInfo info = (AppEntityInfo)e.nextElement();
                buffer.append(firstItem ? "" : ", ")
                      .append(info.getName());
                firstItem = false;
            }
            buffer.append(". Shared aggregated entity skipped.");
            AppDebug.println(buffer.toString());
        }
        try {
            // This is the fallback when the target is not in the wanted list. It reads the first
            // value the entity holds under this attribute's name and compares it with 416485. An
            // empty value array, or any other exception, ends up as false.
            if (entity.getAttribute(attrInfo.getName())[0].longValue() ==
                416485L) {
                return true;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // we can ignore this, if attribute not set for entity
        }
        catch (Exception e) {
            // we handle all exceptions to be robust and avoid crashes.
        }
        return false;
    }

    /**
     * Retrieves all Entities from the specified Entity which relates
     * dependent to other "parent" Entities.
     * @param entity shared entity
     * @return AppList of entity infos
     */
    private AppList getParentEntitiesOfSharedEntity(
        AppEntityInfo entity)
    {
        // Each attribute with a dependent parent relation adds its target. A target reached by
        // several attributes is added once per attribute.
        AppList list = new AppList();
        AppAttributeInfo [] attrs = entity.getAttributes();
        for (int i = 0; i < attrs.length; i++) {
            if (isFullyDependParentRelation(attrs[i])) {
                // we have found a parent relation
                list.addItem(attrs[i].getEntityToInfo());
            }
        }
        return list;
    }

    /**
     * Returns a boolean indicator, whether the Attribute is part of
     * a fully depend "parent" relation.
     * @param attrInfo
     * @return boolean true if Attribute represents a dependent parent relation
     */
    private boolean isFullyDependParentRelation(AppAttributeInfo attrInfo) {
        // A missing parent relation, or one that does not resolve to an attribute info, counts as
        // not dependent.
        AppOID linkWithParentAttr = attrInfo.getParentOfRelation();
        if (linkWithParentAttr != null) {
            AppAttributeInfo linkWithParentAttrInfo =
                AppObjectModel.getAttributeInfo(linkWithParentAttr);
            if (linkWithParentAttrInfo != null) {
                return linkWithParentAttrInfo.isDependent();
            }
        }
        return false;
    }

    /**
     * Removes entities that references to itself but which are forbidden because they
     * would result in a loop or they are system entities.
     *
     * @param current
     * @param entities
     * @return AppList
     */
    private AppList removeReferencesToSelfOrSystemEntities(AppEntityInfo current,
                                                          AppList entities)
    {
        AppList result = new AppList();
        // sort out entity info that refers to the current entity or to a system
        // entities (entity 104 is always kept for entities inherited from
        // entity 553451521)
        Enumeration list = entities.getItemEnumerator();
        while (list.hasMoreElements()) {
            AppEntityInfo nextEntity =
                (AppEntityInfo) list.nextElement();
            // Id 104 is also in systemEntities, so the test below never adds it. This branch is
            // the only way it reaches the result.
            if (((AppAbstractInfo)nextEntity).getID().equals(104L) &&
                current.isInheritedFrom(
                    new AppOID(553451521L))) {
                result.addItem(nextEntity);
            }
            // This drops the current entity, any entity it inherits from, and system entities.
            // Whatever remains marks the target as shared with another parent.
            if (!nextEntity.equals(current) && !current.isInheritedFrom(
                    nextEntity) && !systemEntities.containsItem(
                            ((AppAbstractInfo)nextEntity).getID())) {
                result.addItem(nextEntity);
            }
        }
        return result;
    }

    public AppList getWantedAssociatedEntityIds() {
        if (wantedAssociatedEntityIds == null) {
            return null;
        }
        // Callers get a clone, so adding to or removing from it leaves this view's selection
        // unchanged.
        return (AppList) wantedAssociatedEntityIds.clone();
    }

    /**
     * This is resolved once, when the class is initialised. The object model must be loadable at
     * that point.
     */
    private static final AppEntityInfo LOCALIZED_TEXT =
        AppObjectModel.getEntityInfo(new AppOID(281478465716315L));

    /**
     * This list is static and shared by every instance and subclass. It is filled once by the
     * static block below, and lookups compare entity ids.
     */
    protected static AppList systemEntities = new AppList();

    static { // static initializer block
        // adding system entities
        systemEntities.addItem(new AppOID(106L));
        systemEntities.addItem(new AppOID(211L));
        systemEntities.addItem(new AppOID(104L));
        systemEntities.addItem(new AppOID(105L));
        systemEntities.addItem(new AppOID(370671617L));
        systemEntities.addItem(new AppOID(370409482L));
        systemEntities.addItem(new AppOID(102L));
        systemEntities.addItem(new AppOID(2827943986L));
        systemEntities.addItem(new AppOID(113L));
        systemEntities.addItem(new AppOID(112L));
        systemEntities.addItem(new AppOID(281478796870096L));
        systemEntities.addItem(new AppOID(281478384255451L));
        systemEntities.addItem(new AppOID(370409491L));
        systemEntities.addItem(new AppOID(370409495L));
        systemEntities.addItem(new AppOID(370409473L));
        systemEntities.addItem(new AppOID(103L));
        systemEntities.addItem(new AppOID(281484260934366L));
        systemEntities.addItem(new AppOID(155814L));
        systemEntities.addItem(new AppOID(206L));
        systemEntities.addItem(new AppOID(73876L));
        systemEntities.addItem(new AppOID(204L));
        systemEntities.addItem(new AppOID(205L));
        systemEntities.addItem(new AppOID(73949L));
        systemEntities.addItem(new AppOID(374286L));
        systemEntities.addItem(new AppOID(2690908176L));
        systemEntities.addItem(new AppOID(210L));
        systemEntities.addItem(new AppOID(220L));
        systemEntities.addItem(new AppOID(73996L));
    }
}
