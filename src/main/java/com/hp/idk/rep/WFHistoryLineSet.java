/*
 * Records an audit trail for a parent entity as WFHistoryLine entries in this set, turning
 * attribute changes and related-set changes into localized text lines. parentEvent handles value
 * changes on the parent or its aggregated children, and entitySetEvent handles records added to or
 * removed from related sets. Both consult the static audit policy check and can also write reverse
 * items into the entity on the other side of a relation through WFLFC.addReverseHistoryItem. The
 * lines and aggregatedItems tables are null until register runs. They are rebuilt by postSave or
 * cancelEdit, so one edit session yields at most one line per attribute.
 */
package com.hp.idk.rep;

import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityCheck;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppEntitySet;
import com.hp.ifc.wf.AppFreeEntitySet;
import com.hp.ifc.wf.AppMultiEntitySet;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntityListener;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;
import com.hp.ifc.wf.SpecificSetAuditor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class WFHistoryLineSet extends AppEntitySet implements IAppEntitySetListener {
  /**
   * Identifiers used only by parentEvent. When the changed source is of type iAssignmentEntity and
   * the attribute is one of the four following IDs, the value of iAssToInformation becomes the
   * line's distinct text. iAssToInformation needs the L suffix because it exceeds the int range.
   */
  private static final long iAssignmentEntity = 665649174;
  private static final long iAssigneePerson = 665649185;
  private static final long iAssWorkgroup = 665649183;
  private static final long iAssContrOutPers = 1062338573;
  private static final long iAssContrOutOrg = 1062338569;

  private static final long iAssToInformation = 281479330922531L;

  /**
   * Subscribes this set to its parent entity so that parentEvent is called. It also creates the
   * two tables that parentEvent and hasNewLines read, so it must run before the first parent event
   * arrives.
   */
  protected void register() {
    getParent().addEntityListener(this);
    lines = new Hashtable();
    aggregatedItems = new Hashtable();
  } /* register */

  /**
   * Walks the attribute infos of an entity. For each set-reference attribute (the code labels
   * system type 372965378 "Entity Set Ref") it subscribes to the value set, so that set changes
   * reach entitySetEvent. For each aggregated entity-reference attribute it recurses into the
   * referenced entity. A null entity or null array entries are ignored.
   */
  public void addEntitySetListeners(IAppEntity entity, AppAttributeInfo infos[]) {
    if ( entity != null ) {
      for ( int i = 0; i < infos.length; i++ ) {
        AppAttributeInfo info = infos[i];
        if ( info == null ) {
          continue;
        }
        if ( info.getSystemType() == 372965378 ) {
          // Relation

          AppRoleInfo rInfo = entity.getSession().getRoleInfo();
          AppEntityInfo eInfo = info.getEntityToInfo();
          // Skips the attribute when the session has no role info, the target type is unknown, or
          // the role may not view the target type.
          if ( rInfo == null || eInfo == null || !rInfo.viewAllowed(eInfo) ) {
            continue;
          }

          // audit only accepts reason 1, so the event is built with reason 1 just to ask the
          // policy whether this path and attribute are audited.
          if ( audit(entity, new AppEntityEvent(1, info.getID(), null)) ) {
            IAppEntitySet set = entity.getValueAsSet(info.getID().longValue());

            if ( set != null ) {
              set.addEntitySetListener(this);
              // Remembered so removeEntitySetListeners can unsubscribe later. Reaching the same
              // set twice stores it twice.
              entitySetListeners.addElement(set);
            }
          }
        } else if ( info.getSystemType() == 372965377 && info.isAggregation() ) {
          // References to the target type with this identifier are never followed into.
          if ( info.getEntityToInfo().getID().equals(555024385L) ) {
            continue;
          }
          if ( info.getEntityToInfo() != null ) {
            Object value = entity.getValue(info.getID().longValue());

            // Recursion happens only when the stored value is a loaded entity. An OID or a null
            // value is not followed.
            if ( value instanceof IAppEntity ) {
              addEntitySetListeners((IAppEntity) value, info.getEntityToInfo().getAttributes());
            }
          }
        }
      }
    }
  }

  /**
   * Unsubscribes from every set collected by addEntitySetListeners. The vector keeps its entries,
   * so calling this again repeats the same removals.
   */
  public void removeEntitySetListeners() {
    for ( Enumeration e = entitySetListeners.elements(); e.hasMoreElements(); ) {
      IAppEntitySet set = (IAppEntitySet) e.nextElement();

      set.removeEntitySetListener(this);
    }
  }

  /**
   * Forward form of the audit line; the description is built with reverse set to false.
   */
  private String createAuditLine(IAppEntity entity, AppAttributeInfo attributeInfo) {
    return createAuditLine(entity, attributeInfo, false);
  }

  /**
   * Builds label, quoted attribute caption, second label, ": ", entity name, the quoted
   * description and the bracketed detail. Example: "<label> 'Contacts' <label>: Person 'Smith'
   * [Open] ". Callers append the suffix from getSuffix.
   */
  private String createAuditLine(IAppEntity entity, AppAttributeInfo attributeInfo, boolean reverse) {
    return AppDictionary.getInstance().getLabelText(281478303711554L) + " '" + attributeInfo + "' " +

    AppDictionary.getInstance().getLabelText(281478303711556L) + ": " + getEntityName(entity, attributeInfo) + " '" + getEntityDescription(entity, attributeInfo, reverse) + "' " +

    getDetail(entity);
  }

  /**
   * Same layout as createAuditLine, but only the type name comes from entity. The description
   * (with reverse true) and the detail come from parentEntity, so a line written into the related
   * entity names the entity it was related from.
   */
  private String createReverseAuditLine(IAppEntity entity, AppAttributeInfo attributeInfo, IAppEntity parentEntity, AppAttributeInfo parentAttribute) {
    return AppDictionary.getInstance().getLabelText(281478303711554L) + " '" + attributeInfo + "' " +

    AppDictionary.getInstance().getLabelText(281478303711556L) + ": " + getEntityName(entity, attributeInfo) + " '" + getEntityDescription(parentEntity, attributeInfo, true) + "' " +

    getDetail(parentEntity);
  } /* createReverseAuditLine */

  /**
   * Starts from the display text of the entity's type. The type 633318790267031 returns it
   * unchanged. An empty name for a target of type 923336728 is rebuilt from attribute values.
   * Finally, a target type with at most three own attributes may replace the name with the target
   * type of a required entity reference.
   */
  private String getEntityName(IAppEntity entity, AppAttributeInfo attributeInfo) {
    String retValue = entity.getEntityInfo().toString();

    if ( entity.getEntityInfo().getID().longValue() == 633318790267031L ) {
      return retValue;
    }

    // Workaround for not configured information - begin
    if ( retValue != null &&
         retValue.length() == 0 &&
         attributeInfo.getEntityToInfo() != null &&
         attributeInfo.getEntityToInfo().getID().longValue() == 923336728 ) {
      // The base text is the value of attribute 923336769. Each known, non-empty attribute from
      // the list is then appended as ", caption: value". Attributes missing from the object model,
      // or equal to the relation back to the parent, are skipped.
      retValue = entity.getValueAsString(923336769);

      long[] attributes = { 936837133, 166265, 936837137, 936837135}; // NAME, PROBLEM, TOPIC

      for ( int i = 0; i < attributes.length; i++ ) {
        AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attributes[i]);

        if ( attrInfo == null || attrInfo.getID().equals(attrInfo.getRelationToParent()) ) {
          continue;
        }

        String value = entity.getValueAsString(attributes[i]);

        if ( value != null && value.length() > 0 ) {
          retValue += ", " + attrInfo + ": " + value;
        }
      }
    }
    // Workaround - end

    // add classname to entityname in case of single required attribute
    if ( retValue != null && attributeInfo != null ) {
      AppAttributeInfo[] attInfo = attributeInfo.getEntityToInfo().getOwnAttributes();

      // The length check sits in the loop condition, so types with more than three own attributes
      // are never scanned. If several attributes match, the last one wins.
      for ( int i = 0; i < attInfo.length && attInfo.length <= 3; i++ ) {
        if ( attInfo[i].isAllwaysRequired() &&
             !attInfo[i].getID().equals(attributeInfo.getRelationToParent()) &&
             attInfo[i].getSystemType() == 372965377 ) {
          retValue = attInfo[i].getEntityToInfo().toString();
        }
      }
    }

    return retValue;
  } /* getEntityName */

  /**
   * Returns "[value] " with a trailing space so callers can concatenate it, or "" when no detail
   * applies. A null entity or one without type info has id 0 and falls through every branch to "".
   */
  private String getDetail(IAppEntity entity) {
    String retStr = null;
    long id = 0;

    if ( entity != null && entity.getEntityInfo() != null && entity.getEntityInfo().getID() != null ) {
      id = entity.getEntityInfo().getID().longValue();
    }

    // These entity types all show attribute 749535233 as their detail.
    if ( id == 281478598230022L || // Appointment
         id == 724041768 || // Task
         id == 717488173 || // ToDo info
         id == 743309320 || // Timerec
         id == 563019801 || // Incident
         id == 556859410 ) { // Problem record
      retStr = entity.getValueAsString(749535233);
    } else if ( id == 281478453133419L ) { // AppRefDocu
      retStr = entity.getValueAsString(281478432555124L); // REFDOCPHYSTYPE
    } else if ( id == 281478419251378L ) { // AppRefLink
      retStr = entity.getValueAsString(281478426329192L); // IRELLINKTYPE
    } else if ( id == 797704193 ) { // InterruptLog
      // These types explicitly get no detail, the same result as an unlisted type.
      retStr = null;
    } else if ( id == 555155488 ) { // CCode
      retStr = entity.getValueAsString(735969287); // CCODETEXT
    } else if ( id == 555155484 ) { // CClass
      retStr = entity.getValueAsString(757989495); // PPLCLASSGENTEXT
    } else if ( id == 796000260 ) { // InComplaint
      retStr = null;
    } else if ( id == 555679840 ) { // CClass
      retStr = entity.getValueAsString(614531150); // CPROVDOCTEXT
    } else if ( id == 71471L ) { // Notification received
      retStr = entity.getValueAsString(71476L); // NOTIFICATION
    }
    String ret = "";

    if ( retStr != null ) {
      ret = "[" + retStr + "] ";
    }
    return ret;
  } /* getDetail */

  /**
   * Opens the record with the given ID through the entity home of type 923336711, loading only
   * attribute 154013, and returns that value as a string. It returns "" when open yields null. The
   * session comes from this set's home.
   */
  private String getReverseRelationType(AppOID entityID) {
    AppAttributeSelection selection1 = new AppAttributeSelection();
    AppAttributeSelection selection = new AppAttributeSelection(154013, selection1); // RELTYPE

    AppEntityHome homeRelType = ( (AppAbstractEntitySet) this ).getHome().getSession().getEntityHome(923336711); // RELTYPE

    IAppEntity relType = homeRelType.open(entityID, selection);

    if ( relType != null ) {
      return relType.getValueAsString(154013); // RELTYPE
    }

    return "";
  }

  /**
   * Public form that always builds the forward (non-reverse) description.
   */
  public String getEntityDescription(IAppEntity entity, AppAttributeInfo attributeInfo) {
    return getEntityDescription(entity, attributeInfo, false);
  }

  /**
   * Marker placed in a description whose value cannot be resolved. addHistoryLine and
   * addHistoryLineWithoutTransfer discard any text containing it, so such lines are never stored.
   */
  public static final String UNRESOLVED = "&%###@*";

  /**
   * The type's default show attribute takes precedence when one is defined, and a null value
   * becomes UNRESOLVED. Otherwise the special cases below run in order, and a later match
   * overwrites an earlier one. The composite fallback runs only if the text is still empty.
   */
  private String getEntityDescription(IAppEntity entity, AppAttributeInfo attributeInfo, boolean reverse) {
    String retString = "";

    if ( entity.getEntityInfo() != null ) {
      if ( entity.getEntityInfo().getDefaultShowAttributeID() != null ) {
        retString = entity.getValueAsString(entity.getEntityInfo().getDefaultShowAttributeID());
        if ( retString == null ) {
          retString = UNRESOLVED;
        }
      } else {
        if ( attributeInfo.getEntityToInfo().getID().longValue() == 923336728 || // SERVICEEVENT
             entity.getEntityInfo().getID().longValue() == 923336728 ) { // SERVICEEVENT
          // incoming is true when the FILEIN reference equals this set's parent entity. Example:
          // reverse false and incoming true selects the second branch (923336769). Reverse false
          // and incoming false selects FILEINSUBJECT.
          boolean incoming = ( (AppOID) entity.getValue(78191) ). // FILEIN
          equals(( (AppAbstractEntitySet) this ).getParent().getEntity());

          if ( ( reverse && incoming ) || ( !reverse && !incoming ) ) {
            retString = entity.getValueAsString(78187); // FILEINSUBJECT
          } else {
            retString = entity.getValueAsString(923336769); // SEASONALIMAGE
          }
          // The base text gets ", caption: value" for every non-empty listed attribute. Any
          // attribute equal to the relation back to the parent is skipped.
          long[] attributes = { 936837133, 166265, 936837137, 936837135}; // NAME, PROBLEM, TOPIC

          for ( int i = 0; i < attributes.length; i++ ) {
            AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attributes[i]);

            if ( attrInfo == null || attrInfo.getID().equals(attributeInfo.getRelationToParent()) ) {
              continue;
            }

            String value = entity.getValueAsString(attributes[i]);

            if ( value != null && value.length() > 0 ) {
              retString += ", " + attrInfo + ": " + value;
            }
          }
        }

        if ( entity.getEntityInfo().getID().longValue() == 1137770499 ) { // CPartyClassContact
          // In reverse form the text is the contact person's relation type, " - ", then attribute
          // 1137770502. When the entity state is 0 the text contains UNRESOLVED, and the line is
          // later dropped. The forward form gives "person - relationship type".
          if ( reverse ) {
            IAppEntity contactPerson = (IAppEntity) entity.getValue(1137770515); // Contact person

            String relType = getReverseRelationType(contactPerson.getID());

            relType += " - ";

            if ( entity.getEntityState() == 0 ) {
              retString = relType + UNRESOLVED;
            } else {
              retString = relType + entity.getValueAsString(1137770502);
            }
          } else {
            String contactPerson = entity.getValueAsString(1137770515); // Contact person

            contactPerson += " - ";

            retString = contactPerson + entity.getValueAsString(1137770506); // Relationship type
          }
        }

        if ( entity.getEntityInfo().getID().longValue() == 633318790267031L ) { // CSRestrictionClass
          retString = entity.getValueAsString(633318790267007L); // CSTIMEGROUPTEXT
        }

        // Fallback for dependent aggregations with no text yet. It joins each always-required
        // attribute that is not of primitive type 3 and not the back relation. If none qualify and
        // the type has exactly two own attributes, it uses the one that is not the back relation
        // instead.
        if ( retString != null &&
             retString.length() == 0 &&
             attributeInfo != null &&
             attributeInfo.getEntityToInfo() != null &&
             attributeInfo.isAggregation() &&
             attributeInfo.isDependent() ) {
          String separator = " - ";
          AppAttributeInfo[] attInfo = entity.getEntityInfo().getOwnAttributes();

          for ( int i = 0; i < attInfo.length; i++ ) {
            if ( attInfo[i].isAllwaysRequired() &&
                 attInfo[i].getPrimitiveType() != 3 &&
                 !attInfo[i].getID().equals(attributeInfo.getRelationToParent()) ) {
              retString += entity.getValueAsString(attInfo[i].getID()) + separator;
            }
          }
          if ( retString.length() == 0 && attInfo.length == 2 ) {
            for ( int i = 0; i < attInfo.length; i++ ) {
              if ( !attInfo[i].getID().equals(attributeInfo.getRelationToParent()) ) {
                retString += entity.getValueAsString(attInfo[i].getID()) + separator;
              }
            }
          }
          if ( retString.length() > 0 ) {
            // Removes the trailing " - " left after the last value. Example: values "A" and "B"
            // give "A - B - ", trimmed to "A - B".
            retString = retString.substring(0, Math.max(0, retString.length() - separator.length()));
          }
        }
      }

    }

    return retString;
  } /* getEntityDescription */

  /**
   * For a dependent aggregation, finds the far end of the objectified relation. This is the first
   * own attribute of the target that is a required, non-aggregated, non-dependent entity reference
   * to a non-code type and is not the back relation. It returns null when the input is not a
   * dependent aggregation or no attribute qualifies.
   */
  private static AppAttributeInfo getObjectifiedRelationToAttribute(AppAttributeInfo attributeInfo) {
    AppAttributeInfo attrToEntity = null;

    if ( attributeInfo == null ||
         !attributeInfo.isDependent() ||
         !attributeInfo.isAggregation() ||
         attributeInfo.getEntityToInfo() == null ) {
      return attrToEntity;
    }

    AppAttributeInfo[] attrs = attributeInfo.getEntityToInfo().getOwnAttributes();

    for ( int i = 0; i < attrs.length; i++ ) {
      AppAttributeInfo ai = attrs[i];

      if ( ai.getSystemType() == 372965377L &&
           !ai.isAggregation() &&
           !ai.isDependent() &&
           ai.isAllwaysRequired() &&
           !ai.getEntityToInfo().isCode() &&
           !attributeInfo.getRelationToParent().equals(ai.getID()) ) {
        return ai;
      }
    }
    return null;
  }

  /**
   * Returns true if the relation is objectified and inuses the entityInformation In principle there is a 1-relation to 'this' by the relation and a one-2 - relation to the information entity.
   */
  public static boolean isObjectifiedRelationWithInformation(AppAttributeInfo attributeInfo) {
    // Targets of type 923336728, 1137770499 or 281478685130758 always count as objectified
    // relations with information, before the general rule below is applied.
    if ( ( attributeInfo.getEntityToInfo() != null && ( attributeInfo.getEntityToInfo().getID().longValue() == 923336728 || attributeInfo.getEntityToInfo().getID().longValue() == 1137770499 ) ) || attributeInfo.getEntityToInfo().getID().longValue() == 281478685130758L ) {
      return true;
    }

    // The general rule needs a far-end attribute. The target then counts as holding information if
    // it has more than two own attributes, or any own attribute that is aggregated, dependent or
    // not always required. Example: exactly two required plain references give false. Three
    // attributes return true on the first iteration.
    if ( attributeInfo == null ||
         getObjectifiedRelationToAttribute(attributeInfo) == null ||
         !attributeInfo.isDependent() ||
         !attributeInfo.isAggregation() ||
         attributeInfo.getEntityToInfo() == null ) {
      return false;
    }

    AppAttributeInfo[] attrs = attributeInfo.getEntityToInfo().getOwnAttributes();

    for ( int i = 0; i < attrs.length; i++ ) {
      if ( attrs.length > 2 || attrs[i].isAggregation() || attrs[i].isDependent() || !attrs[i].isAllwaysRequired() ) {
        return true;
      }
    }

    return false; // in any other case it is only a objectification of a relation
  }

  /**
   * Picks the entity a set event refers to, depending on the reason. Reason 1 opens it from the
   * set. Reason 4 opens it only for an objectified relation. Reason 128 searches the unrelated
   * records, then the entity home. Reason 2 searches the deleted records. Any other reason yields
   * null.
   */
  private IAppEntity getEntity(IAppEntitySet parentSet, AppOID entityID, int reason, boolean isObjRelation) {
    IAppEntity obj = null;

    if ( reason == 1 ) {
      obj = parentSet.open(entityID);
    } else if ( reason == 4 && isObjRelation ) {
      obj = parentSet.open(entityID);
    } else if ( reason == 128 && parentSet instanceof AppAbstractEntitySet ) {
      // look the entity up among the unrelated records first
      Enumeration e = ( (AppAbstractEntitySet) parentSet ).getUnrelatedRecordEntities();

      // This loop has no break, so if the ID occurs twice the last match is used.
      while ( e.hasMoreElements() ) {
        IAppEntity newObj = (IAppEntity) e.nextElement();

        if ( newObj.getID().equals(entityID) ) {
          obj = newObj;
        }
      }
      if ( obj != null ) {
        return obj;
      }
      try { // fallback in case the entity is not yet available for audit trail
        // Reopens the record through the session's home for the set's entity type with an empty
        // selection. An AppException leaves the result null.
        return parentSet.getParent().getSession().getEntityHome( ( (AppAbstractInfo) parentSet.getEntityInfo() ).getID() ).open(entityID, new AppAttributeSelection());
      } catch ( AppException ex ) {
        // no entity found, null is returned
      }
      return obj;
    } else if ( reason == 2 && parentSet instanceof AppAbstractEntitySet ) {
      // the entity can only be found among the deleted records
      Enumeration e = ( (AppAbstractEntitySet) parentSet ).getDeletedRecordsEntities();
      IAppEntity tempObj;

      while ( e.hasMoreElements() ) {
        tempObj = (IAppEntity) e.nextElement();
        if ( tempObj.getID().equals(entityID) ) {
          obj = tempObj;
          break;
        }
      }
    }

    return obj;
  } // getEntity()

  private IAppEntity getReverseRelationToEntity(IAppEntitySet parentSet, int reason, AppAttributeInfo parentAttribute, AppOID entityID, AppAttributeInfo attrToEntity) {
    IAppEntity obj = null;

    // For reasons 128 and 2 the record is no longer in the set, so only the deleted records are
    // searched, stopping at the first ID match. Other reasons open the record with only the parent
    // attribute selected.
    if ( reason == 128 || reason == 2 ) {
      // look the entity up among the deleted records
      Enumeration e = ( (AppAbstractEntitySet) parentSet ).getDeletedRecordsEntities();

      while ( e.hasMoreElements() && obj == null ) {
        IAppEntity newObj = (IAppEntity) e.nextElement();

        if ( entityID.equals(newObj.getID()) ) {
          obj = newObj;
        }
      }
    } else {
      obj = parentSet.open(entityID, new AppAttributeSelection(parentAttribute.getID()));
    }
    return obj;
  }

  /**
   * Writes the reverse side of a plain relation change. It finds the far end of the relation,
   * loads the related entity through it, and writes a reverse item into that entity for each of
   * its set attributes whose back relation is the far-end attribute, if audit accepts it.
   */
  private void auditReverseRelation(IAppEntitySet parentSet, int reason, Object entityID, IAppEntity parentEntity, AppAttributeInfo parentAttribute) {
    AppAttributeInfo attrToParentEntity = null;
    IAppEntity reverseEntity = null;
    AppOID itemFromID = (AppOID) entityID;
    AppAttributeInfo parentEntityRelAttr = AppObjectModel.getAttributeInfo(parentSet.getParentAttribute());

    AppAttributeInfo relToInfoAttr = getObjectifiedRelationToAttribute(parentEntityRelAttr);

    // A far end equal to the parent's history line attribute is skipped, so history lines never
    // audit their own relation.
    if ( relToInfoAttr != null && !relToInfoAttr.getID().equals(parentSet.getParent().getEntityInfo().getHistoryLineAttributeID()) ) {
      IAppEntity rs = getReverseRelationToEntity(parentSet, reason, parentEntityRelAttr, itemFromID, relToInfoAttr);
      reverseEntity = rs == null ? null : rs.getValueAsEntity(relToInfoAttr.getID().longValue());
    }

    if ( reverseEntity != null ) {
      AppAttributeInfo[] attr = reverseEntity.getEntityInfo().getOwnAttributes();

      for ( int i = 0; i < attr.length; i++ ) {
        if ( attr[i].getSystemType() == 372965378L && attr[i].getRelationToParent() != null && attr[i].getRelationToParent().equals(relToInfoAttr.getID()) ) {
          attrToParentEntity = attr[i];

          if ( !audit(reverseEntity, new AppEntityEvent(1, attr[i].getID(), reverseEntity.getID())) ) {
            continue;
          }
          String entryText = createReverseAuditLine(reverseEntity, attrToParentEntity, parentSet.getParent(), AppObjectModel.getAttributeInfo(parentSet.getParentAttribute()));
          String suffix = getSuffix(reason);

          entryText += suffix;

          ( (WFLFC) parentSet.getParent() ).addReverseHistoryItem(entryText, attrToParentEntity, reverseEntity, AppTimeZone.getCurrentUTC().toDouble());
        }
      }
    }
  } // auditReverseRelation()

  /**
   * Writes a line about an entity outside this set's relations. The reverse flag for the
   * description follows isObjectifiedRelation, and the suffix comes from the event's reason. The
   * line is stored with saveEdit instead of transferWithoutValidation.
   */
  public void auditRelationWithExternalEntity(AppEntityEvent event, IAppEntity itemTo, AppAttributeInfo attributeTo, boolean isObjectifiedRelation) {
    String entryText = createAuditLine(itemTo, attributeTo, isObjectifiedRelation);
    String suffix = getSuffix(event.reason);

    entryText += suffix;

    addHistoryLineWithoutTransfer(this, entryText, "", attributeTo.getID(), null, itemTo, attributeTo);
  }

  private void auditObjectifiedRelationWithInfo(IAppEntitySet parentSet, int reason, Object entityID, IAppEntity parentEntity, AppAttributeInfo parentAttribute) {
    auditObjectifiedRelationWithInfo(parentSet, reason, entityID, parentEntity, parentAttribute, false);
  }

  /**
   * For objectified relations that hold information, it resolves the information attribute, loads
   * the relation record, and then the information entity it points to. It writes the forward line
   * unless isDiffEntityEvent is set, then a reverse item into the information entity when a back
   * attribute is found and audited.
   */
  private void auditObjectifiedRelationWithInfo(IAppEntitySet parentSet, int reason, Object entityID, IAppEntity parentEntity, AppAttributeInfo parentAttribute, boolean isDiffEntityEvent) {
    IAppEntity reverseEntity = null;
    IAppEntity reverseEntityRel = null;
    AppOID itemFromID = (AppOID) entityID;
    AppAttributeInfo attrOfReverseEntity = null;
    AppAttributeInfo parentEntityRelAttr = AppObjectModel.getAttributeInfo(parentSet.getParentAttribute());
    AppAttributeInfo relToInfoAttr = null;

    if ( parentEntityRelAttr.getEntityToInfo() != null && parentEntityRelAttr.getEntityToInfo().getID().longValue() == 923336728 ) { // ServiceEvent
      // For SERVICEEVENT targets, the information attribute is the first of the listed attributes
      // that has a value on the entity, rather than the generic far-end attribute.
      relToInfoAttr = getServiceEventRelationToAttribute(parentSet, reason, itemFromID, parentEntityRelAttr, parentEntity, parentAttribute);
    } else {
      relToInfoAttr = getObjectifiedRelationToAttribute(parentEntityRelAttr);
    }

    if ( relToInfoAttr != null && !relToInfoAttr.getID().equals(parentSet.getParent().getEntityInfo().getHistoryLineAttributeID()) ) {

      reverseEntityRel = getReverseRelationToEntity(parentSet, reason, parentEntityRelAttr, itemFromID, relToInfoAttr);

      reverseEntity = reverseEntityRel == null ? null : reverseEntityRel.getValueAsEntity(relToInfoAttr.getID().longValue());
    }

    if ( reverseEntity != null ) {
      AppAttributeInfo[] attr = reverseEntity.getEntityInfo().getOwnAttributes();

      // Objectified Relations with CPartyClassContact object

      if ( parentEntityRelAttr.getEntityToInfo() == null || parentEntityRelAttr.getEntityToInfo().getID().longValue() != 1137770499 ) {
        for ( int i = 0; i < attr.length; i++ ) {
          if ( attr[i].getSystemType() == 372965378L && attr[i].getRelationToParent() != null && attr[i].getRelationToParent().equals(relToInfoAttr.getID()) ) {
            attrOfReverseEntity = attr[i];
            break;
          }
        }
      } else {
        attrOfReverseEntity = parentEntityRelAttr; // CPartyClassContact.CONTACTPERSON object has the back relation
      }
    }

    // The diff loop in entitySetEvent passes isDiffEntityEvent true, because it has already
    // written the forward "modified" line once.
    if ( !isDiffEntityEvent && audit(parentSet.getParent(), new AppEntityEvent(1, parentSet.getParentAttribute(), entityID)) ) {
      String suffix = getSuffix(reason);

      addHistoryLine(this, createAuditLine(parentEntity, parentAttribute) + suffix, "", parentAttribute.getID(), null, parentEntity, parentAttribute);
    }

    if ( attrOfReverseEntity != null && audit(reverseEntity, new AppEntityEvent(1, attrOfReverseEntity.getID(), reverseEntity.getID())) ) {
      String entryText = createReverseAuditLine(reverseEntityRel, attrOfReverseEntity, parentEntity, parentAttribute);
      String suffix = getSuffix(reason);

      entryText += suffix;

      ( (WFLFC) parentSet.getParent() ).addReverseHistoryItem(entryText, attrOfReverseEntity, reverseEntity, AppTimeZone.getCurrentUTC().toDouble());
    }
  } /* auditObjectifiedRelationWithInfo */

  /**
   * Create the suffix of a history entry.
   */
  private String getSuffix(int reason) {
    String suffix = "";
    AppDictionary dictionary = AppDictionary.getInstance();

    // Maps a set-event reason to a localized ending plus ".". Reasons 2 and 128 both give the "Was
    // removed" text, and any other unlisted reason gives "", leaving the line without an ending.
    switch ( reason ) {
    case 1:
      suffix = dictionary.getLabelText(281478303711558L) + /* Created */ ".";
      break;
    case 2:
      suffix = dictionary.getLabelText(281478303711562L) + /* Was removed */ ".";
      break;
    case 4:
      suffix = dictionary.getLabelText(281478303711560L) + /* Was modified */ ".";
      break;
    case 128:
      suffix = dictionary.getLabelText(281478303711562L) + /* Was removed */ ".";
      break;
    default:
      suffix = "";
      break;
    }

    return suffix;
  }
  /**
   * In this method the relation to the service event entity is checked. Currently the map, problem and topic is evaluated. Return null if the relation is not set.
   * 
   * @return the attribute to the information entity
   */
  private AppAttributeInfo getServiceEventRelationToAttribute(IAppEntitySet parentSet, int reason, AppOID itemFromID, AppAttributeInfo parentEntityRelAttr, IAppEntity entity, AppAttributeInfo parentAttribute) {

    AppAttributeInfo informationAttribute = null;
    long[] attributes = { 936837133, 166265, 936837137, 936837135}; // name, problem, topic

    // Returns the first listed attribute, in array order, that is known to the object model, is
    // not the back relation, and has a non-empty value on entity. With a null entity or all values
    // empty the result is null. Example: an empty name and a set problem return the problem
    // attribute.
    for ( int i = 0; i < attributes.length && informationAttribute == null; i++ ) {
      AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attributes[i]);

      if ( attrInfo == null || attrInfo.getID().equals(parentEntityRelAttr.getRelationToParent()) ) {
        continue;
      }

      if ( entity == null ) {
        continue;
      }

      String value = entity.getValueAsString(attributes[i]);

      if ( value != null && value.length() > 0 ) { // at least one must be set otherwise it is only the relation which is created
        return attrInfo;
      }
    }
    return informationAttribute;
  }

  /**
   * Returns the parent's history line set. If that set is not loaded, it adds the history line
   * attribute (selecting 571146243) to the parent's selection and reopens the parent to read it.
   */
  private IAppEntitySet getHistoryLines(IAppEntity parentEntity) {
    IAppEntitySet historyLines = parentEntity.getValueAsSet(parentEntity.getEntityInfo().getHistoryLineAttributeID().longValue());

    if ( historyLines == null ) {
      AppAttributeSelection selection = parentEntity.getSelection();

      selection.putValue(parentEntity.getEntityInfo().getHistoryLineAttributeID(), new AppAttributeSelection(571146243L)); // attribute HISLINESSUBJECT
      IAppEntity loadedEn = parentEntity.getHome().open(parentEntity.getID(), selection);

      historyLines = loadedEn.getValueAsSet(loadedEn.getEntityInfo().getHistoryLineAttributeID().longValue());
    }

    return historyLines;
  }

  /**
   * Only a top-level entity reference (no back relation) to a non-code type qualifies. The result
   * is the target type's set attribute pointing back: either the set whose back relation is this
   * attribute, or, for attribute 1137770506, the set whose target is the owning type. Otherwise it
   * returns null.
   */
  private AppAttributeInfo getOneToManyAttribute(AppAttributeInfo parentEntityAttribute) {
    if ( parentEntityAttribute.getSystemType() != 372965377 || parentEntityAttribute.getEntityToInfo() == null || parentEntityAttribute.getEntityToInfo().isCode() || parentEntityAttribute.getRelationToParent() != null ) {
      return null;
    }

    AppAttributeInfo[] attrs = parentEntityAttribute.getEntityToInfo().getOwnAttributes();

    for ( int i = 0; i < attrs.length; i++ ) {
      AppAttributeInfo oneToManyAttribute = attrs[i];

      if ( oneToManyAttribute.getSystemType() == 372965378 &&
           oneToManyAttribute.getEntityToInfo() != null &&
           oneToManyAttribute.getRelationToParent() != null &&
           ( ( parentEntityAttribute.getID().longValue() == 1137770506 && oneToManyAttribute.getEntityToInfo().getID().longValue() == parentEntityAttribute.getEntityInfo().getID().longValue() ) || oneToManyAttribute.getRelationToParent().longValue() == parentEntityAttribute.getID().longValue() ) ) {
        return oneToManyAttribute;
      }
    }
    return null;
  }

  /**
   * Prints to standard output every association owned by a type that has history lines and that
   * isObjectifiedRelationWithInformation accepts.
   */
  private void zprintObjWitNfo() {
    AppAttributeInfo[] attrs = AppObjectModel.getAllAssociations();

    for ( int i = 0; i < attrs.length; i++ ) {
      if ( attrs[i].getEntityInfo().getHistoryLineAttributeID() != null ) {
        if ( isObjectifiedRelationWithInformation(attrs[i]) ) {
          System.out.println(attrs[i].getEntityInfo() + " - " + attrs[i]);
        }
      }
    }
  }

  /**
   * Handles add, remove and change events from subscribed sets. Reasons 64, 32, 8 and 16 are
   * ignored. A specific auditor registered for the set attribute and parent ID takes over
   * completely. Otherwise it writes the forward line for plain relations, and then either the
   * reverse side or the objectified-relation handling.
   */
  public void entitySetEvent(IAppEntitySet source, int reason, Object entityID) {
    if ( reason == 64 || reason == 32 || reason == 8 || reason == 16 ) {
      return;
    }
    Hashtable hashtableBySetType = (Hashtable) specificSetAuditors.get(source.getParentAttribute());

    if ( hashtableBySetType != null ) {
      SpecificSetAuditor specificAuditor = (SpecificSetAuditor) hashtableBySetType.get(source.getParent().getID());

      if ( specificAuditor != null ) {
        specificAuditor.audit(source, reason, entityID);
        return;
      }
    }

    AppOID itemFromID = (AppOID) entityID;
    IAppEntity entity = null;
    AppAttributeInfo attributeObjInfo = null;

    AppAttributeInfo parentAttribute = AppObjectModel.getAttributeInfo(source.getParentAttribute());
    boolean objectifiedRelationWithInformation = false;

    // && binds tighter than ||, so this reads as (parent exists and audit disabled) or (the source
    // is the history line set itself).
    if ( source.getParent() != null && isAuditDisabled(source.getParent().getID()) ||
    // do not audit the history line set itself
        parentAttribute.getID().equals(source.getParent().getEntityInfo().getHistoryLineAttributeID()) ) {
      return;
    }

    // The event is built with reason 1 whatever the real reason, because audit rejects every other
    // reason. The policy therefore decides only by path and attribute.
    if ( audit(source.getParent(), new AppEntityEvent(1, source.getParentAttribute(), entityID)) ) {
      objectifiedRelationWithInformation = isObjectifiedRelationWithInformation(parentAttribute);

      // Open the entity
      entity = getEntity(source, itemFromID, reason, objectifiedRelationWithInformation);

      // Objectified relations are not written here; auditObjectifiedRelationWithInfo writes their
      // forward and reverse lines together.
      if ( entity != null && !objectifiedRelationWithInformation ) {
        String entryText = createAuditLine(entity, parentAttribute);
        String suffix = getSuffix(reason);

        entryText += suffix;

        addHistoryLine(this, entryText, "", parentAttribute.getID(), null, entity, parentAttribute);
      }
    }

    // Without a resolved entity there is nothing to describe, so neither the reverse nor the
    // objectified handling runs.
    if ( source.getParentAttribute() == null || entity == null) {
      return;
    }

    if ( !objectifiedRelationWithInformation ) {
      auditReverseRelation(source, reason, entityID, entity, parentAttribute);
    } else {
      // A changed objectified relation first gets one "modified" line. Then each changed attribute
      // in the record's differences is audited separately, and the method returns without the
      // generic objectified call below.
      if ( reason == 4 ) { // Changing the relation type
        String entryText = createAuditLine(entity, parentAttribute);
        String suffix = getSuffix(reason);

        entryText += suffix;

        addHistoryLine(this, entryText, "", parentAttribute.getID(), null, entity, parentAttribute);

        AppEntity appItem = (AppEntity) entity;
        // getDifferences yields a map from attribute OID to the new value. The old value is read
        // separately through getOriginalValue.
        AppMap diffs = (AppMap) appItem.getDifferences(new Vector()); // yields modified
        // attributes

        IAppIterator iter = diffs.begin();

        while ( !iter.atEnd() ) {
          attributeObjInfo = AppObjectModel.getAttributeInfo( (AppOID) iter.key());

          Object oldValue = entity.getOriginalValue(attributeObjInfo.getID());
          Object value = iter.value();

          // If the attribute is an associationReference
          if ( attributeObjInfo != null && attributeObjInfo.getEntityToInfo() != null && attributeObjInfo.getEntityToInfo().isCode() && attributeObjInfo.getID() != null && !attributeObjInfo.getID().equals(923336769L) ) { // WFServiceEvent.SEASONALIMAGE

            auditObjectifiedRelationWithInfo(source, reason, entityID, entity, attributeObjInfo, true);

          } else { // If the attribute is not a AssociationReference then it is possible that the entity is
                   // changed and this is relation from 1 to many dependent objects
            auditOneToManyRelation( this.getParent(), entity, attributeObjInfo, oldValue,
                value);
          }
          iter.advance();
        }
        return;
      }
      auditObjectifiedRelationWithInfo(source, reason, entityID, entity, parentAttribute);
    }
  } // entitySetEvent

  /**
   * Drops any text containing UNRESOLVED. A target that is not a WFHistoryLineSet is ignored.
   * distinct2 is stored through string concatenation, so null is stored as "null". The entry is
   * transferred without validation.
   */
  private void addHistoryLine(IAppEntitySet historyLines, String from, String attrn, AppOID newVal, Object oldVal,
      Object distinct, Object distinct2) {
    if ( from.indexOf(UNRESOLVED) != -1 ) {
      return;
    }
    if ( historyLines != null && historyLines instanceof WFHistoryLineSet ) {
      WFHistoryLine entry = (WFHistoryLine) historyLines.addNew(null, false);

      entry.setValues(from, attrn, newVal, oldVal, distinct, "" + distinct2);
      ( (AppEntity) entry ).transferWithoutValidation();
    }
  }

  /**
   * Same as addHistoryLine, except that the new entry is committed with saveEdit.
   */
  private void addHistoryLineWithoutTransfer(IAppEntitySet historyLines, String from, String attrn, AppOID newVal, Object oldVal,
      Object distinct, Object distinct2) {
    if ( from.indexOf(UNRESOLVED) != -1 ) {
      return;
    }
    if ( historyLines != null && historyLines instanceof WFHistoryLineSet ) {
      WFHistoryLine entry = (WFHistoryLine) historyLines.addNew(null, false);

      entry.setValues(from, attrn, newVal, oldVal, distinct, "" + distinct2);
      ( (AppEntity) entry ).saveEdit();
    }
  }

  /**
   * Static policy check shared by both event paths. It rejects any reason other than 1. It then
   * climbs from the source toward the entity owning history lines, collecting the hash of each
   * type ID, and stops early with false when a parent is neither an entity nor one of the three
   * set classes.
   */
  public static boolean audit(IAppEntity source, AppEntityEvent e) {
    if ( e.reason != 1 ) {
      return false;
    }
    IAppEntity entity = source;
    int index = 0;
    int hash = 0;
    int hashes[] = new int[10];

    while ( entity.getParent() != null ) {
      hashes[index++] = entity.getEntity().hashCode();
      if ( ! ( entity.getParent() instanceof IAppEntity ) ) {
        if ( entity.getParent() instanceof AppFreeEntitySet || entity.getParent() instanceof AppMultiEntitySet || entity.getParent() instanceof AppEntitySet ) {
          // Stopping at a set or at the history-owning entity removes the last hash pushed, so the
          // host's own type is left out of the path hash and passed to AuditPolicies separately.
          index--;
          break;
        }
        return false;
      }
      if ( entity.getEntityInfo().getHistoryLineAttributeID() != null ) {
        index--;
        break;
      }
      entity = (IAppEntity) entity.getParent();
    }

    // Combines the hashes from the one nearest the host down to the source. The attribute ID's
    // hash is added last. Example: a source that is itself the host gives hash = hash(0, attribute
    // hash).
    while ( index > 0 ) {
      index--;
      hash = AppUtilities.hash(hash, hashes[index]);
    }

    hash = AppUtilities.hash(hash, e.attribute[0].hashCode());
    // One combination of path hash and attribute ID is refused before the policy is asked.
    if ( hash == 237568 && e.attribute[0].equals(29L) ) { // servicegroup.serviceaccount
      return false; // excludes servicesubject.servicegroup
    }
    return AuditPolicies.audit(entity.getEntity(), hash);
  }

  /**
   * Turns a changed attribute value into a history line. It skips unaudited events and set
   * attributes, which entitySetEvent handles. Any line already written for the same attribute in
   * this edit session is replaced, so repeated edits before a save leave one line built from the
   * original value and the current value.
   */
  public void parentEvent(IAppEntity source, AppEntityEvent e) {
    if ( !audit(source, e) ) {
      return;
    }

    AppAttributeInfo attr = AppObjectModel.getAttributeInfo(e.attribute[0]);
    if ( attr.getSystemType() == 372965378L ) {
      return;
    }

    Hashtable aggregatedItems = null;
    
    // For an aggregated source, one AggregatedItem per source records the lines it displaced so
    // they can be restored later.
    if ( source.isAggregated() ) {
      aggregatedItems = (AggregatedItem) this.aggregatedItems.get(source);
      if ( aggregatedItems == null ) {
        aggregatedItems = new AggregatedItem(this, source);
        this.aggregatedItems.put(source, aggregatedItems);
      }
    }
    
    // The previous line is deleted only if this set still holds it. For aggregated sources only
    // the first displaced line per attribute is kept, so restoring brings back the earliest one.
    IAppEntity line = (IAppEntity) lines.get(attr);

    if ( line != null ) {
      AppOID oid = line.getID();

      if ( containsOID(oid) ) {
        delete(oid, false);
      }
      lines.remove(attr);
      if ( aggregatedItems != null ) {
        if ( !aggregatedItems.containsKey(attr) ) {
          aggregatedItems.put(attr, line);
        }
      }
    }

    Object newValue = source.getValue(attr.getID());
    String newString = attr.valueToString(source.getSession(), newValue);
    Object oldValue = source.getOriginalValue(attr.getID());
    String oldString = attr.valueToString(source.getSession(), oldValue);

    // Primitive type 1 values get the current timezone ID appended, but only when non-empty, so
    // empty values stay empty for the checks below.
    if ( attr.getPrimitiveType() == 1 ) {
      // special handling for date and times
      // add timezone information
      if ( newString != null && !newString.equals("") ) {
        newString += " " + AppTimeZone.getCurrentID();
      }
      if ( oldString != null && !oldString.equals("") ) {
        oldString += " " + AppTimeZone.getCurrentID();
      }
    }

    if ( AppEntityCheck.isChanged(oldValue, newValue) ) {
      String entryText = "";
      String distinctStuff = "";
      String attrString = AppUtilities.toCaptionWithoutAmpersand(attr.getText()); // is
                                                                                  // localized
                                                                                  // beforeward
      AppDictionary dictionary = source.getSession().getDictionary();

      // Chooses the template by which sides are empty. Empty to value uses the "to" template,
      // value to empty uses the "from" template, and both set uses the two-value template.
      // Example: Status from Open to Closed replaces %a, %1 and %2 with Status, Open and Closed.
      // Both empty produces no line.
      if ( isEmpty(oldString) ) {
        if ( isEmpty(newString) ) {
          if ( AppCompilerDirectives.DEBUG ) {
            AppDebug.println("WFHistoryLineSet: old and new are empty and changed, attribute: " + attrString + " old: " + oldString + " new:" + newString);
          }
          return;
        } else {
          entryText = AppUtilities.replace(AppUtilities.replace(dictionary.getLabelText( /* WFHISLINETOMAP */
          4045996040L), "%a", attrString, true), "%1", newString, false);
        }
      } else {
        if ( isEmpty(newString) ) {
          entryText = AppUtilities.replace(dictionary.getLabelText( /* WFHISLINEFROMMAP */
          4045996039L), "%a", attrString, true);
        } else {
          String temp = AppUtilities.replace(dictionary.getLabelText( /* WFHISLINE2MAP */
          4045996041L), "%a", attrString, true);

          temp = AppUtilities.replace(temp, "%1", oldString, false);
          entryText = AppUtilities.replace(temp, "%2", newString, false);
        }
      }

      long attributeID = ( (AppAbstractInfo) attr ).getID().longValue();

      /*
       * Begin Handling for specific situations
       */

      // Assignee changes of an assignment record the assigned-to information as distinct value
      if ( source.getEntity().longValue() == iAssignmentEntity &&
           ( attributeID == iAssigneePerson ||
             attributeID == iAssWorkgroup ||
             attributeID == iAssContrOutPers ||
             attributeID == iAssContrOutOrg ) ) {
        Object cOutExtRef = source.getValue(iAssToInformation);

        if ( cOutExtRef != null ) {
          distinctStuff = cOutExtRef.toString();
        }
      }

      /*
       * End Handling for specific situations
       */

      WFHistoryLine entry = (WFHistoryLine) addNew(null, false);

      // transferChanges commits the new entry, and lines remembers it so a later change to the
      // same attribute can replace it.
      entry.setValues(entryText, distinctStuff, ( (AppAbstractInfo) attr ).getID(), oldValue, newValue, newString);
      ( (AppEntity) entry ).transferChanges();
      lines.put(attr, entry);
      if ( aggregatedItems != null ) {
        if ( !aggregatedItems.containsKey(attr) ) {
          // The "" placeholder marks an attribute that had no earlier line. When AggregatedItem
          // restores, it then only deletes the current line and has nothing to bring back.
          aggregatedItems.put(attr, "");
        }
      }

      // Save history line for the parent object if relation to parent objectified relation
      if ( attr.getSystemType() == 372965377L && !isAuditDisabled(source.getID()) ) {
        auditOneToManyRelation(source, source, attr, oldValue, newValue);
      }
    }
  } // parentEvent

  /**
   * Debug output. For each association, owned by a type with history lines, whose objectified far
   * end targets the source's type, it prints the pair and runs zperformSelection.
   */
  private void zprintAssociations(IAppEntity source) {
    System.out.println("printAso");
    AppEntityInfo entityInfo = source.getEntityInfo();

    System.out.println("Here it BeginZ: " + entityInfo + " - " + source);

    AppAttributeInfo[] attrs = AppObjectModel.getAllAssociations();

    for ( int i = 0; i < attrs.length; i++ ) {
      AppAttributeInfo currentAttr = attrs[i];

      if ( attrs[i].getEntityInfo().getHistoryLineAttributeID() != null ) {
        AppAttributeInfo relatedAttr = getObjectifiedRelationToAttribute(attrs[i]);

        if ( relatedAttr != null && relatedAttr.getEntityToInfo() != null ) {
          if ( entityInfo.equals(relatedAttr.getEntityToInfo()) ) {
            String attrType = "";

            if ( currentAttr.getSystemType() == 372965377L ) {
              attrType = "Entity Ref";
            } else if ( currentAttr.getSystemType() == 372965378L ) {
              attrType = "Entity Set Ref";
            }
            System.out.println(attrType + " - " + currentAttr.getEntityInfo() + " - " + currentAttr + " relTo: " + relatedAttr + " - " + relatedAttr.getEntityToInfo());
            zperformSelection(currentAttr, relatedAttr, source);
          }
        }
      }
    }
  } /* zprintAssociations */

  private void zperformSelection(AppAttributeInfo sideA, AppAttributeInfo sideB, IAppEntity entity) {
    System.out.println("leftSide entityTo : " + sideA.getEntityInfo() + " - " + sideA.getEntityToInfo());
    System.out.println("rightSide entityTo: " + sideB.getEntityInfo() + " - " + sideB.getEntityToInfo());
    System.out.println("EntityID          : " + entity.getID());

    // Finds records of sideB's owning type whose sideB attribute equals the entity's ID, selecting
    // all their attributes, and prints how many were found.
    AppCriterium crit = new AppCriterium(sideB.getID().longValue(), entity.getID());
    AppWhere where = new AppWhere();

    where.putValue(1, crit);

    AppAttributeSelection selection = new AppAttributeSelection();

    selection.putValue(sideB.getEntityInfo().getAttributeIds());

    AppEntityHome home = entity.getSession().getEntityHome(sideB.getEntityInfo().getID());

    System.out.println("Home: " + home);

    IAppEntitySet set = home.find(selection, where);

    System.out.println("Items; " + set);
    System.out.println("entityCound: " + set.getEntityCount());
  } /* zperformSelection */

  /**
   * Writes reverse items for an entity-reference change. The new referenced entity gets "Created"
   * and the previous one gets "Was removed". Writing happens only when the referenced type has a
   * set pointing back and audit accepts it for removedItem. removedItem holds the entity currently
   * referenced, not the old one.
   */
  private void auditOneToManyRelation(IAppEntity hostEntity, IAppEntity entity, AppAttributeInfo parentAttribute, Object oldValue, Object value) {
    AppAttributeInfo otmAttribute = null;
    // get the OneToMany relation
    IAppEntity removedItem = entity.getValueAsEntity(parentAttribute.getID().longValue());
    String oldString = parentAttribute.valueToString(hostEntity.getSession(), oldValue);
    String newString = parentAttribute.valueToString(hostEntity.getSession(), value);

    otmAttribute = getOneToManyAttribute(parentAttribute);

    // 281484269453327L Resolution Attachment
    // Problem: Objectified relation dependent from resolution exists and the object is a attachment
    // the reverse history line will made also for the resolution
    if ( hostEntity.getEntity() != null && hostEntity.getEntity().equals(281484269453327L) ) {
      if ( value instanceof AppOID ) { // return the entity reference
        // entitySet back reference
        parentAttribute.getEntityToInfo();
        value = hostEntity.getSession().getEntityHome(parentAttribute.getEntityToInfo().getID()).open( (AppOID) value, new AppAttributeSelection());
      }
      if ( oldValue instanceof AppOID ) { // return the entity reference
        // entitySet back reference
        parentAttribute.getEntityToInfo();
        oldValue = hostEntity.getSession().getEntityHome(parentAttribute.getEntityToInfo().getID()).open( (AppOID) oldValue, new AppAttributeSelection());
      }
      hostEntity = (IAppEntity) hostEntity.getParent();
    }

    // Reverse History Line for OneToMany entitysets
    if ( otmAttribute != null && removedItem != null && audit(removedItem, new AppEntityEvent(1, otmAttribute.getID(), removedItem.getID())) ) {

      // In case the item was removed
      if ( !isEmpty(oldString) && oldValue instanceof WFLFC ) {
        WFLFC removedRS = (WFLFC) oldValue;
        String entryText = createAuditLine(hostEntity, otmAttribute) + AppDictionary.getInstance().getLabelText(281478303711562L/* Was removed */) + ".";

        ( (WFLFC) hostEntity ).addReverseHistoryItem(entryText, otmAttribute, removedRS, AppTimeZone.getCurrentUTC().toDouble());
      }
      // In case the Item was newly added
      if ( !isEmpty(newString) && value instanceof WFLFC ) {
        WFLFC addedItem = (WFLFC) value;

        // A newly referenced record is written only when it has no pending changes of its own.
        if ( !addedItem.isChanged() ) { // check the state of the rs, if it has included the records are
                                        // not changed
          String entryText = createAuditLine(hostEntity, otmAttribute) +  AppDictionary.getInstance().getLabelText(281478303711558L/* Created */) + ".";

          ( (WFLFC) hostEntity ).addReverseHistoryItem(entryText, otmAttribute, addedItem, AppTimeZone.getCurrentUTC().toDouble());
        }
      }
    }
  } // auditOneToManyRelation()

  /**
   * Ends an edit session. It releases every AggregatedItem listener, clears every specific set
   * auditor, and replaces both tables. Edits after a save therefore add new lines instead of
   * replacing saved ones.
   */
  protected void postSave() {
    for ( Enumeration e = aggregatedItems.elements(); 
        e.hasMoreElements();
        ) {
      AggregatedItem ai = (AggregatedItem) e.nextElement();
      ai.release();
    }
    if ( AppCompilerDirectives.DEBUG ) {
      AppDebug.println("[WFHistoryLineSet] postSave - to clear specificSetAuditors");
    }
    for ( Enumeration enumAuditorsListByType = specificSetAuditors.elements(); enumAuditorsListByType.hasMoreElements(); ) {
      Hashtable auditorsListByType = (Hashtable) enumAuditorsListByType.nextElement();

      for ( Enumeration enumAudit = auditorsListByType.elements(); enumAudit.hasMoreElements(); ) {
        SpecificSetAuditor auditor = (SpecificSetAuditor) enumAudit.nextElement();

        auditor.clear();
      }
    }
    lines = new Hashtable();
    aggregatedItems = new Hashtable();
  } // postSave()
  
  /**
   * A cancelled edit resets the same state as a save, after the base class has cancelled.
   */
  protected void cancelEdit(int kind) {
    super.cancelEdit(kind);
    postSave();
  }

  /**
   * Only null and "" count as empty; whitespace does not.
   */
  private boolean isEmpty(String s) {
    return s == null || s.equals("");
  }

  /**
   * True when a line has been written since the last reset. It is false before register has run.
   */
  public boolean hasNewLines() {
    return lines != null && !lines.isEmpty();
  }

  private Hashtable lines;
  private Hashtable aggregatedItems;

  public static final String REVISION = "$Revision: 49 $";

  /**
   * Shared by every instance, so disabling an entity ID affects all history line sets in the
   * process. Each disable adds a Long entry and each enable removes one, so two disables need two
   * enables.
   */
  private static Vector auditDisabled = new Vector(); // Support for temporary disable the audit trail

  private Vector entitySetListeners = new Vector();

  /**
   * Maps a set attribute ID to a table keyed by parent OID, with one SpecificSetAuditor per
   * parent.
   */
  private Hashtable specificSetAuditors = new Hashtable(); // cache of specificSetAuditors per attribute and parent entity

  public boolean isAuditDisabled(AppOID entityID) {
    return auditDisabled.contains(new Long(entityID.longValue()));
  }

  public void setAuditDisabled(boolean disabled, AppOID entityID) {
    if (disabled ){
      auditDisabled.addElement(new Long(entityID.longValue()));
    } else {
      auditDisabled.removeElement(new Long(entityID.longValue()));
    }
  }
  /**
   * Table from attribute info to the line that parentEvent displaced for one aggregated source, or
   * "" when there was none. On reason 4 it deletes the current lines for those attributes,
   * undeletes the earlier ones and puts them back in lines. On reason 2 it forgets them.
   */
  static final class AggregatedItem extends Hashtable implements IAppEntityListener {
    AggregatedItem(WFHistoryLineSet owner, IAppEntity source) {
      this.owner = owner;
      this.source = source;
      // In debug builds, a source that is not aggregated raises an Error.
      if (AppCompilerDirectives.DEBUG) {
        if ( !source.isAggregated() ) {
          throw new Error("Source is not aggregated.");
        }
      }
      source.addEntityListener(this);
    }
    public void entityEvent(IAppEntity source, AppEntityEvent e) {
      if ( e.reason == 4 ) {
        // Holds the lock on this table while it is iterated and then cleared, so entries are not
        // changed mid-restore by another thread that also synchronizes on it.
        synchronized (this) {
          for ( Enumeration h = keys(); h.hasMoreElements(); ) {
            AppAttributeInfo key = (AppAttributeInfo) h.nextElement();
            IAppEntity del = (IAppEntity) owner.lines.get(key);
            if ( del != null ) {
              AppOID oid = del.getID();
              if ( owner.containsOID(oid) ) {
                owner.delete(oid, false);
              }
              owner.lines.remove(key);
            }
            Object o = this.get(key);
  
            if ( o instanceof WFHistoryLine ) {
              owner.undelete( ( (IAppEntity) o).getID());
              owner.lines.put(key, o);
            }
          }
          clear();
        }
      } else if ( e.reason == 2 ) {
        clear();
      }
    }
    /**
     * Called from postSave. It unsubscribes from the source and forgets the displaced lines.
     */
    void release() {
      source.removeEntityListener(this);
      clear();
    }
    IAppEntity source;
    private final WFHistoryLineSet owner;
  }	

  /**
   * Registers an auditor under its set attribute ID and parent OID. Only the first auditor per
   * parent is stored and linked to this set. Later ones for the same parent, or ones with a null
   * parent ID, are ignored, although the per-attribute table is still created.
   */
  void addSpecificSetAuditor(SpecificSetAuditor auditor) {
    Hashtable hashtableBySetType = (Hashtable) specificSetAuditors.get(auditor.getSetAttributeID());

    if ( hashtableBySetType == null ) {
      hashtableBySetType = new Hashtable();

      if ( AppCompilerDirectives.DEBUG ) {
        AppDebug.println("[WFHistoryLineSet] addSpecificSetAuditor - new auditor type " + auditor.getSetAttributeID());
      }
      specificSetAuditors.put(auditor.getSetAttributeID(), hashtableBySetType);
    }

    AppOID hostID = auditor.getParentID();

    if (null != hostID &&
        !hashtableBySetType.containsKey(hostID) ) {
      if ( AppCompilerDirectives.DEBUG ) {
        AppDebug.println("[WFHistoryLineSet] addSpecificSetAuditor - new auditor instance " + auditor.getParentID());
      }
      hashtableBySetType.put(auditor.getParentID(), auditor);
      auditor.setHistoryLineSet(this);
    }
  }

} // WFHistoryLineSet
