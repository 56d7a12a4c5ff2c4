/*
 * Turns entity inserts, updates and deletes, set changes, general-setting changes, logins and
 * logouts into readable audit text and stores each as a new audit-log record. The public audit
 * methods filter through accept, acceptAttribute and auditEnabled. They build the text with
 * getContext, getFieldName and getFieldRepresentation, then pass it to saveAuditEntry, which
 * splits long text and writes one record per piece. Per-type on/off flags are kept as '0'/'1'
 * characters in one string-valued general setting; an OID's position in the two lists filled by
 * the static block gives its character. Static state (PROPERTYSHEET_CONTEXT, FIELD, setting and
 * the ignore flag) is shared by every call: it changes the wording or suppresses writing until it
 * is reset.
 */
package com.hp.ifc.wf;

import com.hp.ifc.bus.common.AppLoginArguments;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppAttributeTypeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.dbrules.AppDBRules;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppMap;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.util.marshal.recordset.AppField;

import java.util.Enumeration;
import java.util.Vector;

/**
   The class AppAudit is responsible for writing audit lines.
   This can either be done with explicit calls of audit methods from other classes, or by an
   automatic audit when an action occurs on an entity.
   <br>Automatic auditing is:<br>
   <ul>
     <li>insert, update or delete of an item. On insert or update the changed fields are
          mentioned in the audit lines.</li>
     <li>update on a general setting will audit the change done</li>
   </ul>
   
   Whether an entity or setting is audited is kept as a flag in a bit string general setting,
   use getValueAsBoolean(...) and saveBooleanSetting(...) to read and set the flag.
 */
public class AppAudit
{
  /**
   * Action discriminators. saveAuditEntry stores the chosen one as the record's action OID, and
   * getActionText maps each back to a word; any other value gets an empty text.
   */
  public final static long CREATED        = 633318752190539L; // discriminator
  public final static long MODIFIED       = 633318752190542L; // discriminator
  public final static long DELETED        = 633318752190545L; // discriminator
  public final static long LOGIN          = 633318752190548L; // discriminator
  public final static long LOGOUT         = 633318752190551L; // discriminator
  /**
   * Object id used for login and logout lines, which concern no item. auditEnabled compares it
   * with ==, so only this same reference short-circuits to enabled; an equal OID built elsewhere
   * goes through the normal flag checks.
   */
  public final static AppOID EMPTYID      = AppOIDPool.getOID(-5L);

  /**
   * When non-empty, this replaces the entity name in getContext and the entity text in
   * general-setting lines. It is static, so a value left set changes every later line until it is
   * cleared; null and "" both mean no override.
   */
  public static String PROPERTYSHEET_CONTEXT = ""; 
    
  /**
   * Display-text overrides keyed by OID. getFieldName looks them up by attribute OID and
   * getContext by entity type OID. The filter branches of getContext read them directly as labels.
   * The static block adds the entry for attribute 1023L.
   */
  public static AppHashTable FIELD = new AppHashTable();
  
  /*
   * Setting to check before auditing. When set, this setting is checked instead of the
   * flag of the specific entity (except for entities shown in the code screen).
   */
  public static AppOID setting = null;
  
  /**
   * Every member is static, so the class is used without instances.
   */
  private AppAudit()
  {
  }
  
  /**
   * Method retrieveAttributeValue
   *
   * @param entity a IAppEntity
   * @param attributeId a long
   *
   * @return a String
   *
   */
  private static String retrieveAttributeValue(IAppEntity entity, long attributeId)
  {
    // Reads the attribute from the in-memory entity first. Only when that gives null, and the
    // entity has both type info and an ID, is the record reopened from its entity home with a
    // selection holding just that attribute. A record without an ID is never reloaded. A failed
    // load leaves the value null instead of throwing, and a null entity also yields null, so
    // callers must accept null text.
    String value = null;
    
    if (entity != null)
    {
      value = entity.getValueAsString(attributeId);
      
      if (null == value && entity.getEntityInfo() != null && entity.getID() != null)
      {
        try
        {
          value = entity.getSession()
                        .getEntityHome(((AppAbstractInfo)
                                            entity.getEntityInfo())
                                            .getID())
                        .open(entity.getID(),
                             new AppAttributeSelection(attributeId))
                        .getValueAsString(attributeId);
        }
        catch (AppException e)
        {
          // the value stays unknown
        }
      }
    }
    
    return value;
  }
  
  /**
   * Global suppression flag, checked only by saveAuditEntry. While it is true, the audit methods
   * still build their text but no record is written, and it stays set until
   * setIgnoreFollowingAuditLines(false) is called.
   */
  private static boolean ignoreFollowingLines=false;
  
  /**
   * Method ignoreFollowingAuditLines returns true if saving of audit lines is suppressed.
   */
  public static boolean ignoreFollowingAuditLines()
  {
    return ignoreFollowingLines;
  }
  
  /**
   * Method setIgnoreFollowingAuditLines sets the flag preventing saving audit lines.
   */
  public static void setIgnoreFollowingAuditLines(boolean ignore)
  {
    ignoreFollowingLines=ignore;
  }
  
  /*
   * The position of an entity or setting in these lists is the index of its flag
   * in the audit bit string.
   */
  private static AppList firstAlternative;
  private static AppList secondAlternative;

  // general settings having a place in the audit bit string
  public final static AppOID CalculatedFieldSetting = AppOIDPool.getOID(281484053250781L);
  /**
   * This constant and its neighbours are the general settings that own a bit. Each one's bit is
   * its position in firstAlternative, so reading or saving its flag goes through getValueAsBoolean
   * and saveBooleanSetting with the constant itself.
   */
  public final static AppOID ClassificationChecklistSetting = AppOIDPool.getOID(281483905008354L);
  public final static AppOID GeneralChecklistSetting = AppOIDPool.getOID(281483905008349L);
  public final static AppOID ServiceChecklistSetting = AppOIDPool.getOID(281483905008350L);
  /**
   * auditEnabled checks this flag, instead of the type's own bit, for non-delete changes to any
   * entity type shown in the code screen.
   */
  public final static AppOID CodeSetting = AppOIDPool.getOID(1000073L);
  public final static AppOID CopyFieldSetting = AppOIDPool.getOID(281480777629712L);
  public final static AppOID CustomFieldSetting = AppOIDPool.getOID(1083310084L);
  /**
   * auditEnabled uses this flag to gate entity type 102, which is never audited for application
   * designers. getContext also uses its label text as the name of that type.
   */
  public final static AppOID CustomCodeSetting = AppOIDPool.getOID(633318814646814L);
  public final static AppOID IconSetting = AppOIDPool.getOID(281479176585217L);
  public final static AppOID CodeTextSetting = AppOIDPool.getOID(73987L);
  public final static AppOID SearchSetting = AppOIDPool.getOID(281479176585220L);
  public final static AppOID ShortcutBarSetting = AppOIDPool.getOID(4787208205L);
  public final static AppOID GeneralSettingsSetting = AppOIDPool.getOID(155817L);
  public final static AppOID RegionalSettingsSetting = AppOIDPool.getOID(1000117L);
  public final static AppOID AttachmentSettingsSetting = AppOIDPool.getOID(281479345733635L);
  public final static AppOID SDPasswordSettingsSetting = AppOIDPool.getOID(281483750408194L);
  public final static AppOID AcesSettingsSetting = AppOIDPool.getOID(281479476020624L);
  public final static AppOID SDMailSettingsSetting = AppOIDPool.getOID(3983933459L);
  public final static AppOID ReportSettingsSetting = AppOIDPool.getOID(281479487553541L);
  public final static AppOID ArchiveSettingsSetting = AppOIDPool.getOID(281479227769330L);
  public final static AppOID SPMailSettingsSetting = AppOIDPool.getOID(281481769713671L);
  public final static AppOID SPTemplateSetting = AppOIDPool.getOID(281481384558595L);
  public final static AppOID SPViewSettingsSetting = AppOIDPool.getOID(281481384558596L);
  public final static AppOID SPViewSetting = AppOIDPool.getOID(281481370468353L);
  public final static AppOID SPPasswordSetting = AppOIDPool.getOID(281483750408197L);
  /**
   * One flag for DELETED on every entity type except 555155499L, which has its own bit.
   */
  public final static AppOID ItemsDeletionSetting = AppOIDPool.getOID(70821L);
  
  /**
   * Method getActionText provide a text for specified action.
   * 
   * @param action it's the action to get a text representation
   * 
   * @return a String
   */
  public static String getActionText(long action)
  {
    // Plain comparisons against the five discriminators. Any other action, including 0, falls
    // through to the empty string.
    if (action == CREATED)        return "created";
    if (action == MODIFIED)       return "modified";
    if (action == DELETED)        return "deleted";
    if (action == LOGIN)          return "login";
    if (action == LOGOUT)         return "logout";
    
    return "";
  }

  /**
   * Method removeAmpersand remove characters '&' in a string. Used to build audit log text.
   * 
   * @param str a String
   * 
   * @return a String
   * 
   */
  public static String removeAmpersand(String str)
  {
    // Each pass removes the first '&' still present, until none remain. For example, "Sa&ve &&
    // Exit" becomes "Save  Exit" after three passes, so a doubled ampersand is removed entirely. A
    // null input is returned as null.
    String s = str;
    char ampersand = '&';
        
    while (null != s && -1 != s.indexOf(ampersand))
    {
      s = (new StringBuffer())
            .append(s.substring(0, s.indexOf(ampersand)))
            .append(s.substring(s.indexOf(ampersand) + 1))
            .toString();
    }
    return s;
  }

  /**
   * Method getGeneralSettingsAuditLine use the changes done to generate
   * a audit line, with property sheet context.
   * 
   * @param entity a AppEntity
   * 
   * @return a String
   *
   */
  private static String getGeneralSettingsAuditLine(AppEntity entity)
  {
    // Builds "Field '<setting label>' of <context>" and adds a suffix describing how the setting's
    // value attribute 155826L changed, comparing the original value with the current one. The
    // caller saves the result as MODIFIED.
    String value = null;
    String newValue = null;
    String result = null;
    String settingName = "";

    // audit() calls this only after the same check for entity type 155814L, so the fixed error
    // text in the else branch only guards against other callers.
    if (((AppAbstractInfo) entity.getEntityInfo()).getID().equals(155814L))
    {
      // The setting's name is the dictionary label of the OID held in attribute 155819L.
      settingName = AppDictionary.getInstance().getLabelText((AppOID) entity.getValue(155819L));

      // A non-empty PROPERTYSHEET_CONTEXT replaces the entity type's text as the context part.
      if (null != PROPERTYSHEET_CONTEXT && 0 < PROPERTYSHEET_CONTEXT.length())
      {
        result = (new StringBuffer())
            .append("Field '")
            .append(settingName)
            .append("' of ")
            .append(PROPERTYSHEET_CONTEXT)
            .toString();        
      }
      else
      {
        result = (new StringBuffer()).append("Field '")
                                     .append(settingName)
                                     .append("' of ")
                                     .append(entity.getEntityInfo().getText())
                                     .toString();
      }

      // For these two settings only the fact of a change is logged, never the old or new value.
      if (entity.getID().equals(281479567769740L) ||
        entity.getID().equals(633318810255444L))
      {
        result = (new StringBuffer())
              .append(result)
              .append(" changed.")
              .toString();
      }
      else
      {
        // Get the different data types
        value = (String) entity.getOriginalValue(155826L);
        // The old value comes from the original snapshot as a String cast, the new one from
        // getValueAsString. Both stay raw until they are formatted below.
        newValue = entity.getValueAsString(155826L);
        
        // The type attribute may hold a bare OID or an opened entity, and both are reduced to a
        // type OID. Anything else leaves typeID null; if no type info comes back, the raw strings
        // are compared without formatting.
        Object type = entity.getValue(281478377112020L);
        AppOID typeID = null;
        
        if (type instanceof AppOID)
        {
          typeID = (AppOID) type;
        }
        else if (type instanceof IAppEntity)
        {
          typeID = ((IAppEntity) type).getID();
        }
        
        AppAttributeTypeInfo typeInfo = AppObjectModel.getAttributeTypeInfo(typeID);

        if (typeInfo != null)
        {
          // System type 372965377L marks a setting that refers to an entity. Its stored ids must
          // be turned into the display text of the referenced records, or the log would show only
          // numbers.
          if (typeInfo.getSystemType() == 372965377L)
          {
            // The setting refers to an entity: find which entity it refers to
            
            long entityID = (entity.getID()).longValue();
            long hrefEntityID = -1;
                        
            // The referenced entity type is fixed for each setting ID: each group of setting IDs
            // maps to one target type. The checks are independent ifs, so a later match would
            // overwrite an earlier one.
            if (entityID == 281483244011542L    ||
                entityID == 281483244011552L    ||
                entityID == 281483244011532L    ||
                entityID == 281483244011572L    ||
                entityID == 281483244011522L    ||
                entityID == 281483244011562L    ||
                entityID == 281483244011547L    ||
                entityID == 281483244011557L    ||
                entityID == 281483244011537L    ||
                entityID == 281483244011577L    ||
                entityID == 281483244011527L    ||
                entityID == 281483244011567L)
            {
              hrefEntityID = 670760961L;
            }
            
            // settings referring to a view
            if (entityID == 281479227769350L    ||
                entityID == 281479227769362L    ||
                entityID == 281479227769378L    ||
                entityID == 281479227769370L    ||
                entityID == 281479227769366L    ||
                entityID == 281479227769374L    ||
                entityID == 281479227769358L)
            {
              hrefEntityID = 476381185L; // view
            }
            
            if (entityID == 366265L)
            {
              hrefEntityID = 204L;
            }
            
            if (entityID == 281478308298754L)
            {
              hrefEntityID = 281484263424002L;
            }
            
            if (entityID == 2735931395L ||
                entityID == 281476946395247L)
            {
              hrefEntityID = 2690908176L;
            }
            
            // A reference-typed setting outside these groups returns this message in place of the
            // field prefix; saveAuditEntry appends the final dot.
            if (hrefEntityID == -1)
            {
              return "no reference entity found while setting is an entity reference.";
            }
            
            // Get the target entities
            AppOID oldOID = new AppOID(value);
            // Both stored strings are parsed as OIDs. Views are looked up in AppViews; other
            // targets are opened, and their default show attribute gives the text.
            AppOID newOID = new AppOID(newValue);
            
            if (hrefEntityID == 476381185L)
            {
              // Appending a view that is not found gives the text "null", which the comparison
              // below treats as no value.
              value = (new StringBuffer()).append("").append(AppViews.getView(oldOID)).toString();
              newValue = (new StringBuffer()).append("").append(AppViews.getView(newOID)).toString();
            }
            else if (hrefEntityID != -1)
            {
              // The target type's default show attribute supplies the display text. Without
              // attribute info for it, the raw id strings are kept and compared.
              AppOID attrID = AppObjectModel.getEntityInfo(hrefEntityID).getDefaultShowAttributeID();
              AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrID);

              if (attrInfo != null)
              {
                // Old and new targets are opened with an empty selection; retrieveAttributeValue
                // then reloads the one attribute if the open record does not hold it.
                AppEntityHome home = entity.getSession().getEntityHome(new AppOID(hrefEntityID));
                IAppEntity oldEntity = home.open(oldOID, new AppAttributeSelection());
                IAppEntity newEntity = home.open(newOID, new AppAttributeSelection());
            
                value = attrInfo.format(oldEntity.getSession(),
                                        retrieveAttributeValue(oldEntity,
                                                               attrID.longValue()));
                newValue = attrInfo.format(newEntity.getSession(),
                                           retrieveAttributeValue(newEntity,
                                                                  attrID.longValue()));
              }
            }
          }
          else
          {
            // format the values according to the attribute type
            value = typeInfo.format(entity.getSession(), value);
            newValue = typeInfo.format(entity.getSession(), newValue);
          }
        }

        // Null and the literal "null" both count as no value. Old present and new absent gives
        // "cleared"; old absent and new present gives "set"; both present and different gives
        // "changed". Equal values, or two absent ones, add nothing and leave "Field '<name>' of
        // <context>.". Example: old "5" and new "7" give "Field '<name>' of <context> changed from
        // '5' to '7'."
        if (value != null && !"null".equals(value) &&
            (newValue == null || "null".equals(newValue)))
        {
          // the case to clear text value
          result = (new StringBuffer())
                .append(result)
                .append(" cleared from '")
                .append(value)
                .append("'")
                .toString();
        }
        else if (newValue != null && !"null".equals(newValue) &&
                 (value == null || "null".equals(value)))
        {
          // the case to add text value
          result = (new StringBuffer())
                .append(result)
                .append(" set to '")
                .append(newValue)
                .append("'")
                .toString();
        }
        else if (newValue != null && !"null".equals(newValue) &&
                 value != null && !"null".equals(value) &&
                 !value.equals(newValue))
        {
          result = (new StringBuffer())
                .append(result)
                .append(" changed from '")
                .append(value)
                .append("' to '")
                .append(newValue)
                .append("'")
                .toString();
        }

        // The text always ends with a dot here, so saveAuditEntry adds none.
        result = (new StringBuffer())
            .append(result)
            .append(".")
            .toString();
      }
    }
    else
    {
        result = "Program error! Tried to audit a general setting without entity being a general setting.";
    }

    return result;
  }

  /**
   * Method getFieldName finds the name of a field, since attribute id isn't enough for displaying.
   * 
   * @param entityOID the oid of the entity having the field to mention in the audit line
   * @param attributeOID the oid of the field
   * 
   * @return a String
   * 
   */
  public static String getFieldName(AppOID entityOID, AppOID attributeOID)
  {
    // Starts from the attribute's text in the dictionary's default locale. A FIELD entry for the
    // attribute replaces it, and ampersands are stripped from whichever text is used.
    String fieldName = AppDictionary.getInstance(AppDictionary.getDefaultLocale())
                                    .getAttributeText(attributeOID);
    
    if (null != attributeOID && FIELD.containsKey(attributeOID))
    {
      fieldName = (new StringBuffer())
          .append("")
          .append(FIELD.get(attributeOID)).toString();
    }
    
    // get rid of ampersand sign used to underline the next character in the text string    
    return removeAmpersand(fieldName);
  }
  
  /**
   * Method getContext finds the entity name and the instance attribute value for the context in
   * which a field was changed.
   * 
   * @param entity the entity having the field to mention in the audit line
   * 
   * @return a String
   * 
   */
  public static String getContext(AppEntity entity)
  {
    // Builds "<name> '<instance text>'" for an entity. The name is the FIELD override for the
    // entity type, or else the type's text. A non-empty PROPERTYSHEET_CONTEXT then replaces it,
    // and type 102 finally takes the custom-code label, so that label takes precedence over both.
    String entityName = FIELD.containsKey(((AppAbstractInfo)
                                        entity.getEntityInfo()).getID())
                        ? (new StringBuffer())
                            .append("")
                            .append(FIELD.get(((AppAbstractInfo)
                                           entity.getEntityInfo()).getID()))
                            .toString()
                        : entity.getEntityInfo().getText();
    
    if (null != PROPERTYSHEET_CONTEXT && 0 < PROPERTYSHEET_CONTEXT.length())
    {
      entityName = PROPERTYSHEET_CONTEXT;
    }
    
    // Each following branch chooses, for one entity type, which value names the instance, and
    // returns at once. Types without a branch fall through to the default show attribute at the
    // end.
    long entityID = ((AppAbstractInfo) entity.getEntityInfo()).getID().longValue();
    
    if (entityID == 102L)
    {
      // if code is actually a custom code
      entityName = AppDictionary.getInstance().getLabelText(CustomCodeSetting);
    }
    
    // Type 81687L is shown as "<entity type from 81692L> <name> '<value of 81694L>'". The type
    // prefix comes from the entity info named by attribute 81692L.
    if (entityID == 81687L)
    {
      // shown with name and type
      String tmpStr1 = (new StringBuffer())
          .append( AppObjectModel.getEntityInfo(entity.getSubOID(81692L)) )
          .append(" ")
          .append(entityName)
          .append(" '")
          .append(entity.getValue(81694L))
          .append("'")
          .toString();
      return tmpStr1;
    }
    else if (entityID == 281481595191297L)
    {
      // AppDBRules: rule name must be shown
      String tmpStr1 = (new StringBuffer())
          .append(entityName)
          .append(" '")
          .append(((AppAbstractRuleInfo) AppDBRules.getRule(entity.getID())).getName())
          .append("'")
          .toString();
      return tmpStr1;
    }
    else if (entityID == 281481206431748L)
    {
      // AppUIRules: rule name must be shown
      String tmpStr1 = (new StringBuffer())
          .append(entityName)
          .append(" '")
          .append(((AppAbstractRuleInfo) AppUIRules.getRule(entity.getID())).getName())
          .append("'")
          .toString();
      return tmpStr1;
    }
    else if (entityID == 281478739984466L)
    {
      // lookup must be shown
      String tmpStr1 = (new StringBuffer())
        .append(entityName)
        .append(" '")
        .append(retrieveAttributeValue(entity, 281478739984467L))
        .append("'")
        .toString();
      return tmpStr1;
    }
    else if (entityID == 208L)
    {
      // form must be shown
      String tmpStr1 = (new StringBuffer())
        .append(entityName)
        .append(" '")
        .append(AppForms.getFormInfo( entity.getID() ).toString())
        .append("'")
        .toString();
        
      return tmpStr1;
    }
    else if (entityID == 476381185L)
    {
      // view must be shown with name and type
      String tmpStr1 = AppViews.getView(entity.getID()).getType() == 9 ? ("SP " + entityName) : entityName;
      tmpStr1 += (" '" + AppViews.getView( entity.getID() ).toString() + "'");
      return tmpStr1;
    }
    else if (entityID == 427236L)
    {
      // Types 427236L and 427239L are both named by attribute 427142L, and type 80123L below is
      // named by 80131L.
      String tmpStr1 = (new StringBuffer())
        .append(entityName)
        .append(" '")
        .append(retrieveAttributeValue(entity, 427142L))
        .append("'")
        .toString();
      return tmpStr1;
    }
    else if (entityID == 427239L)
    {
      String tmpStr1 = (new StringBuffer())
        .append(entityName)
        .append(" '")
        .append(retrieveAttributeValue(entity, 427142L))
        .append("'")
        .toString();
      return tmpStr1;
    }
    else if (entityID == 80123L)
    {
      String tmpStr1 = (new StringBuffer())
        .append(entityName)
        .append(" '")
        .append(retrieveAttributeValue(entity, 80131L))
        .append("'")
        .toString();
      return tmpStr1;
    }
    else if (entityID == 281481769713671L)
    {
      // SP mail setting must be shown with title
      String str = (new StringBuffer())
        .append("SP ")
        .append(entityName)
        .append(" '")
        .append(retrieveAttributeValue(entity, 281481769713672L))
        .append("'")
        .toString();
      return str;
    }
    else if (entityID == 281481099018241L)
    {
      // show the referenced attribute
      String str = (new StringBuffer())
        .append(entityName)
        .append(" '")
        .append(removeAmpersand((new StringBuffer())
                                      .append("")
                                      .append(AppObjectModel.getAttributeInfo((AppOID) entity.getValue(281481099935745L)))
                                      .toString()))
        .append("'")
        .toString();
      return str;
    }
    else if (entityID == 224L)
    {
      // Check to find the parent entity
      if (null != entity.getParent() &&
          (iAppEntitySetClass == null? (iAppEntitySetClass =
                       loadClass("com.hp.ifc.wf.IAppEntitySet")):
              iAppEntitySetClass)
              .isInstance(entity.getParent()) &&
          null != ((IAppEntitySet) entity.getParent()).getParent() &&
          (appEntityClass == null ? (appEntityClass =
                        loadClass("com.hp.ifc.wf.AppEntity")) :
                        appEntityClass)
                        .isInstance(((IAppEntitySet)
                                    entity.getParent()).getParent()))
      {
        // The context is nested only when the entity sits in a set whose owner is an AppEntity.
        // The owner's own context comes first, recursively, then "->", the type text, the value of
        // 2243L and the folder. The class objects for the isInstance checks are loaded once and
        // cached in the static fields.
        AppEntity parentEntity = (AppEntity)
              ((IAppEntitySet) entity.getParent()).getParent();
        // Folder lookup: a record of type 396748L whose attribute 21L equals the folder OID is
        // loaded with its primary key and default show attribute, and field 1 of the result gives
        // the name. Without a folder OID the text is "->Folder <empty>".
        AppOID folderOID = entity.getSubOID(281481166520321L);
        String folderName = "->Folder ";
        
        if (null != folderOID)
        {
          AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(new AppOID(396748L));
          
          AppAttributeSelection itemSelection = new AppAttributeSelection();
          
          itemSelection.putValue(entityInfo.getPrimaryKeyID());
          itemSelection.putValue(entityInfo.getDefaultShowAttributeID());
          
          AppWhere where = new AppWhere(21L, folderOID);
          
          AppField option = entity.getSession().getEntityHome(((AppAbstractInfo)
                                                          entityInfo).getID())
                                        .load(itemSelection,
                                              where)
                                              .getField(1);
                                            
          folderName += (new StringBuffer())
                .append("'")
                .append(option.getString())
                .append("'")
                .toString();
        }
        else
        {
          folderName += (new StringBuffer())
                .append("<empty>")
                .toString();
        }
        
        // Result shape, for example "(<owner context>-><type> '<2243L value>' ->Folder 'F')". The
        // parentheses mark the nested part.
        return (new StringBuffer())
            .append("(")
            .append(getContext(parentEntity))
            .append("->")
            .append(entity.getEntityInfo().getText())
            .append(" '")
            .append(retrieveAttributeValue(entity, 2243L))
            .append("' ")
            .append(folderName)
            .append(")")
            .toString();
      }
      else
      {
        // Without an owning entity in a set, the flat "<name> '<2243L value>'" form is used.
        String str = (new StringBuffer())
            .append(entityName)
            .append(" '")
            .append(retrieveAttributeValue(entity, 2243L))
            .append("'")
            .toString();
        return str;
      } 
    }
    else if (entityID == 381193L)
    {
      // Attribute 381211L points to a record of type 381184L. When that record opens as an
      // AppEntity, the text nests its context as "(<item context>-><FIELD label> '<381198L
      // value>')". Otherwise attribute 381230L names the instance.
      AppEntityHome filterRepHome = entity.getSession().getEntityHome(381184L);
      IAppEntity itemEntity = null;
      
      if (null != filterRepHome && null != entity.getSubOID(381211L) &&
        null != (itemEntity = filterRepHome.open(entity.getSubOID(381211L),
                                                 new AppAttributeSelection())) &&
        (appEntityClass == null ? (appEntityClass =
                              loadClass("com.hp.ifc.wf.AppEntity")) :
                                appEntityClass)
                                .isInstance(itemEntity))
      {
        AppEntity item = (AppEntity) itemEntity;
        String str = (new StringBuffer())
            .append("(")
            .append(getContext(item))
            .append("->")
            .append(FIELD.get(((AppAbstractInfo)
                                      entity.getEntityInfo()).getID()))
            .append(" '")
            .append(retrieveAttributeValue(entity, 381198L))
            .append("')")
            .toString();
        return str;
      }
      else
      {
        String str = (new StringBuffer())
            .append(entityName)
            .append(" '")
            .append(retrieveAttributeValue(entity, 381230L))
            .append("'")
            .toString();
        return str;
      }
    }
    else if (entityID == 381221L)
    {
      // Two-level chain: 381235L leads to a 381193L record, and that record's 381211L leads to a
      // 381184L item. The context is built only when both open as AppEntity; otherwise attribute
      // 381230L names the instance.
      AppEntityHome entryRepHome = entity.getSession().getEntityHome(381193L);
      AppEntityHome filterRepHome = entity.getSession().getEntityHome(381184L);
      
      IAppEntity filterEntity = null;
      IAppEntity itemEntity = null;
      
      if (null != entryRepHome && null != entity.getSubOID(381235L) &&
          null != (filterEntity = entryRepHome.open(entity.getSubOID(381235L),
                                                    new AppAttributeSelection())) &&
          (appEntityClass == null ? (appEntityClass =
                               loadClass("com.hp.ifc.wf.AppEntity")) :
                                        appEntityClass)
                                        .isInstance(filterEntity) &&
          null != filterRepHome &&
          null != filterEntity.getSubOID(381211L) &&
          null != (itemEntity = filterRepHome.open(filterEntity.getSubOID(381211L),
                                                   new AppAttributeSelection())) &&
          (appEntityClass == null? (appEntityClass =
                               loadClass("com.hp.ifc.wf.AppEntity")) :
                                            appEntityClass)
                                            .isInstance(itemEntity))
      {
        AppEntity filter = (AppEntity) filterEntity;
        AppEntity item = (AppEntity) itemEntity;

        // Example shape: "(<item context>-><filter label> '<381198L value>' -><entry label>
        // '<281479438532629L value>')", using FIELD for both labels.
        String str = (new StringBuffer())
            .append("(")
            .append(getContext(item))
            .append("->")
            .append(FIELD.get(((AppAbstractInfo)
                                      filter.getEntityInfo()).getID()))
            .append(" '")
            .append(retrieveAttributeValue(filter, 381198L))
            .append("' ->")
            .append(FIELD.get(((AppAbstractInfo)
                                      entity.getEntityInfo()).getID()))
            .append(" '")
            .append(retrieveAttributeValue(entity, 281479438532629L))
            .append("')")
            .toString();
        return str;
      }
      else
      {
        String str = (new StringBuffer())
            .append(entityName)
            .append(" '")
            .append(retrieveAttributeValue(entity, 381230L))
            .append("'")
            .toString();
        return str;
      }
    }
    
    // Add the field name concatenated with the default attribute value (context)
    AppOID id = entity.getEntityInfo().getDefaultShowAttributeID();

    // Default: the type's default show attribute names the instance. Without one, only the type
    // text is returned, and no name override applies.
    if (id != null)
    {
      String str = (new StringBuffer())
          .append(entityName)
          .append(" '")
          .append(retrieveAttributeValue(entity, id.longValue()))
          .append("'")
          .toString();
      return str;
    }
    else
    {
      return entity.getEntityInfo().getText();
    }
  }

  /**
   * Method getFieldRepresentation provides the string that represents a value for an attribute when
   * used as context when auditing.
   *
   * @param session a AppSession
   * @param entity a IAppEntity
   * @param value a Object
   * @param attributeOID a <code>AppOID</code> value
   *
   * @return a String
   *
   */
  public static String getFieldRepresentation(AppSession session,
                                             IAppEntity entity,
                                             Object value,
                                             AppOID attributeOID)
  {
    // A null value always yields the empty string. The literal string "null" is not null, so it
    // goes on to be formatted.
    if (value == null && !"null".equals(value))
    {
      return "";
    }
    
    AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(attributeOID);

    // Values of the two reference-like system types, 372965377L and 372965378L, are resolved to
    // the referenced entity before rendering.
    if (attributeInfo.getSystemType() == 372965377L ||
        attributeInfo.getSystemType() == 372965378L)
    {
      IAppEntity entityTo = null;
      
      // The value may arrive as an OID, an opened entity or a numeric string. For example, "4711"
      // opens record 4711 from the attribute's target home. "abc" fails to parse, leaves entityTo
      // null and falls through to generic formatting further down.
      if (value instanceof AppOID)
      {
        entityTo = session.getEntityHome(((AppAbstractInfo)
                                 attributeInfo.getEntityToInfo()).getID())
                          .open((AppOID) value,
                                new AppAttributeSelection());
      }
      else if (value instanceof IAppEntity)
      {
        entityTo = (IAppEntity) value;
      }
      else if (value instanceof String)
      {
          // The value may be an id given as a string.
          long l = -1L;
          try
          {
            l = Long.parseLong((String) value);
          }
          catch (NumberFormatException nfe)
          {
            l = -1L;
          }
          
          if (-1L != l)
          {
            entityTo = session.getEntityHome(((AppAbstractInfo)
                                     attributeInfo.getEntityToInfo()).getID())
                              .open(new AppOID(l),
                                    new AppAttributeSelection());
          }
      }
      
      if (null != entityTo && null != entityTo.getEntityInfo() &&
                null != ((AppAbstractInfo) entityTo
                                        .getEntityInfo()).getID())
      {
        // For attribute 1023L, two particular target records render as fixed dictionary labels;
        // other targets continue to the type checks.
        if (attributeOID.equals(1023L))
        {
          // Some languages are shown with their own label text
          AppOID entityID = entityTo.getID();
          if (null != entityID && entityID.equals(633318811041876L) )
          {
            return AppDictionary.getInstance().getLabelText(633318814646832L);
          }
          else
            if (null != entityID && entityID.equals(633318811041872L) )
            {
              return AppDictionary.getInstance().getLabelText(633318814646829L);
            }
        }
        // Each following check keys on the target's entity type and mostly returns "<name>
        // (<entity type>)". These checks run only when the target has type info and an ID. A
        // branch whose lookup finds nothing, such as a missing view, falls through to the generic
        // rendering.
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 476381185L)
        {
          // View
          IAppViewInfo view = AppViews.getView(entityTo.getID());
          
          if (view != null)
          {
            return (new StringBuffer())
                .append(view.toString())
                .append(" (")
                .append(view.getEntityInfo())
                .append(")")
                .toString();
          }
        }
        
        // Shows "'Hide'" when 2255L is true, "'View'" when it is false, and nothing when it is
        // unset. The field name from 2253L and its entity follow.
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 225L)
        {
          // Visibility restrictions
          AppOID oid = entityTo.getSubOID(2253L);
          AppAttributeInfo info = AppObjectModel.getAttributeInfo( oid  );
          Boolean show = (Boolean) entityTo.getValue( 2255L );
          String showText = null != show ? ( show.booleanValue() ? "'Hide'" : "'View'" ) : "";
          
          return (new StringBuffer())
              .append(showText)
              .append("' Visability restriction ")
              .append(AppAudit.getFieldName(entityTo.getID(), oid))
              .append(" (")
              .append(info.getEntityInfo())
              .append(")")
              .toString();
        }
        
        // Opens the 416179L record named by 2857959521L and shows its default show value, followed
        // by the entity type held in its 416189L.
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 2857959516L)
        {
          AppOID oid = entityTo.getSubOID(2857959521L);
          AppEntity phase = (AppEntity) session.getEntityHome(416179L).open(oid, new AppAttributeSelection());
          
          return (new StringBuffer())
              .append(retrieveAttributeValue(phase, phase.getEntityInfo().getDefaultShowAttributeID().longValue()))
              .append(" (").append(AppObjectModel.getEntityInfo(phase.getSubOID(416189L)))
              .append(")")
              .toString();
        }
        
        // The form named by 2845376631L is shown with the entity type it belongs to.
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 2842427410L)
        {
          // Forms
          AppOID oid = entityTo.getSubOID(2845376631L);
          
          return (new StringBuffer())
                .append(AppForms.getFormInfo( oid  ).toString())
                .append(" (")
                .append( AppForms.getFormInfo( oid ).getEntityInfo())
                .append(")")
                .toString();
        }
        
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 2858156056L)
        {
          AppOID oid = entityTo.getSubOID(2858156061L);
          // Only 81692L is selected on open; the value of 81694L is fetched on demand by
          // retrieveAttributeValue.
          AppEntity entity1 = (AppEntity) session.getEntityHome(81687L).open(oid, new AppAttributeSelection(81692L));
          
          return (new StringBuffer())
                .append(retrieveAttributeValue(entity1, 81694L))
                .append(" (")
                .append(AppObjectModel.getEntityInfo(entity1.getSubOID(81692L)))
                .append(")")
                .toString();
        }
        
        // The view named by 2848784393L is shown with its entity type.
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 2848784388L)
        {
          // View reference
          IAppViewInfo viewinfo = AppViews.getView(entityTo.getSubOID(2848784393L));
          
          return (new StringBuffer())
                .append(viewinfo.toString())
                .append(" (")
                .append(viewinfo.getEntityInfo())
                .append(")")
                .toString();
        }
        
        // An empty display value returns "" at once. If the open record lacks 81692L, it is
        // reopened with that attribute. When no entity info matches 81692L, rendering falls
        // through to the generic path below.
        if ((((AppAbstractInfo) entityTo.getEntityInfo()).getID()).longValue() == 81687L)
        {
          // must always display entity
          AppOID id = entityTo.getEntityInfo().getDefaultShowAttributeID();
          
          if (id != null)
          {
            String str1 = retrieveAttributeValue(entityTo, id.longValue());
          
            if (str1 == null || "".equals(str1))
            {
              return "";
            }
          
            // make sure the entity is available before asking for the entity info
            if ( null == entityTo.getSubOID( 81692L ) )
            {
              // Attribute 81692L must be retrieved from the db
                entityTo = entityTo.getSession()
                                   .getEntityHome(81687L)
                                   .open(entityTo.getID(),
                                         new AppAttributeSelection(81692L));
            }
            
            if (null != AppObjectModel.getEntityInfo(entityTo.getSubOID( 81692L )))
            {
                return (new StringBuffer())
                .append(str1)
                .append(" (")
                .append(AppObjectModel.getEntityInfo(entityTo.getSubOID( 81692L )))
                .append(")")
                .toString();
            }
          }
        }
      }

      // Generic reference rendering: the target's default show value, formatted by that
      // attribute's type info and stripped of ampersands. An empty value returns "".
      if (entityTo != null)
      {
        AppOID id = entityTo.getEntityInfo().getDefaultShowAttributeID();
        
        if (id != null)
        {
          String str1 = retrieveAttributeValue(entityTo, id.longValue());
          
          if (str1 == null || "".equals(str1))
          {
            return "";
          }
          
          // Display option values for attribute types
          AppAttributeInfo info = AppObjectModel.getAttributeInfo(id);
          if (info != null && str1 != null)
          {
            return removeAmpersand(info.format(session, str1));
          }
          else
          {
            return removeAmpersand(str1);
          }
        }
      }
    }
    
    // The value is an entity id: show the text of the entity
    if (attributeOID != null && attributeOID.longValue() == 281478829769167L)
    {
      // Attribute 281478829769167L holds an entity type ID. Its text is parsed back to a long, for
      // example "102" gives the info for type 102. A non-numeric value makes the Long constructor
      // throw NumberFormatException.
      AppEntityInfo entInfo = AppObjectModel.getEntityInfo(new Long(new StringBuffer()
                                                                    .append("")
                                                                    .append(value)
                                                                    .toString())
                                               .longValue());
      if (entInfo != null)
      {
        return entInfo.getText();
      }
    }
    
    // Non-reference values, and references that resolve to nothing, are rendered by the
    // attribute's own format.
    if (attributeInfo != null)
    {
      // Display option values for attribute types
      return removeAmpersand(attributeInfo.format(session, value));
    }
    else
    {
      // Default
      return removeAmpersand(value.toString());
    }
  }

  /**
   * Method Audit will put an entry in the audit log of an entity.
   *
   * @param entity a IAppEntity
   * @param action a long : CREATED, MODIFIED or DELETED
   */
  public static void audit(AppEntity entity, long action)
  {
    // Stops when accept rejects the entity or the global audit setting 633318734365004L is off.
    // The exception is an entity whose own ID is that setting, which still passes, so a change to
    // the switch itself reaches the log.
    if ((entity == null || !accept(entity, action) ||
      !AppGeneralSettings.getValueAsBoolean(633318734365004L)) &&
      !entity.getID().equals(633318734365004L))
    {
      return;
    }
    else if (((AppAbstractInfo) entity.getEntityInfo()).getID().equals(155814L))
    {
      // General settings of type 155814L get one summary line, always saved as MODIFIED whatever
      // action was passed. The audit bit-string setting 633318753173832L never gets a line here.
      if (!entity.getID().equals(633318753173832L))
      {
        String str = getGeneralSettingsAuditLine(entity);
        
        saveAuditEntry(entity.getSession(), entity.getID(), MODIFIED, str);
      }
      
      return;
    }
    
    // The context is computed once and reused in the deletion line and in every field line.
    String context = getContext(entity);

    if (action == DELETED)
    {
      // Deletion lines add the value of 749535233L in brackets when it is present, for example
      // "<context>  [T] deleted.".
      String title = retrieveAttributeValue(entity, 749535233L);
      String titleString = title != null ? ((new StringBuffer()).append(" [")
                                                                .append(title)
                                                                .append("]").toString())
                                         : "";
      String str = "";
      str = (new StringBuffer())
            .append(context)
            .append(" ")
            .append(titleString)
            .append(" ")
            .append(getActionText(action))
            .append(".")
            .toString();
      saveAuditEntry(entity.getSession(), entity.getID(), action, str);
    }
    
    // Only attributes reported by getDifferences are considered. A line is written only when the
    // rendered old and new texts differ, so an edit that renders the same text stays silent. Both
    // renderings use the system session, not the entity's own session.
    if (action == CREATED || action == MODIFIED)
    {
      AppMap differences = (AppMap)
          entity.getDifferences(new Vector<Object>());
      
      IAppIterator it = differences.begin();
      
      String fieldName = "";
      String value = "";
      String newValue = "";
      
      while (!it.atEnd())
      {
        AppOID attributeID = (AppOID) it.key();
        
        if (acceptAttribute(((AppAbstractInfo) entity.getEntityInfo()).getID(), attributeID, action))
        {
          Object data = entity.getOriginalValue(attributeID);
          
          value = getFieldRepresentation(AppWorkflowManager.getSystemSession(), entity, data, attributeID);
          newValue = getFieldRepresentation(AppWorkflowManager.getSystemSession(),
                                            entity,
                                            entity.getValue(attributeID),
                                            attributeID);
          
          if (!value.equals(newValue))
          {
            String str = "";
            fieldName = (new StringBuffer())
                .append("Field '")
                .append(getFieldName(((AppAbstractInfo)
                                              entity.getEntityInfo()).getID(), attributeID))
                .append("' of ")
                .append(context)
                .toString();
            
            // Special case: only mention that the field changed
            if (attributeID.equals(2013L))
            {
              // For attribute 2013L only the fact of the change is logged.
              str = (new StringBuffer())
                    .append(fieldName)
                    .append(" changed.")
                    .toString();
            }
            else
            {
              // CREATED always reads "set", and so does an empty old text or an old "null" for
              // attributes whose primitive type is not 2. The new text is appended only when
              // non-empty, for example "Field 'Owner' of <ctx> set to 'Team A'". An empty new text
              // reads "cleared from", and anything else reads "changed from ... to ...".
              if (action == CREATED ||
                  // an empty old value, or "null" for non primitive type 2, is treated as "set"
                  "".equals(value) || ( 2 != AppObjectModel.getAttributeInfo(attributeID).getPrimitiveType() && value.trim().equals("null") ))
              {
                str = (new StringBuffer())
                      .append(fieldName)
                      .append(" set").toString();
                
                if (newValue != null && newValue.length() > 0)
                {
                  str = (new StringBuffer())
                        .append(str)
                        .append(" to '")
                        .append(newValue)
                        .append("'")
                        .toString();
                }
              }
              else
                if (newValue != null && newValue.length() == 0)
                {
                  // Second case: removed
                  str = (new StringBuffer())
                        .append(fieldName)
                        .append(" cleared from '")
                        .append(value)
                        .append("'")
                        .toString();
                }
                else
                {
                  // Third case: changed value for field
                  str = (new StringBuffer())
                        .append(fieldName)
                        .append(" changed from '")
                        .append(value)
                        .append("' to '")
                        .append(newValue)
                        .append("'.")
                        .toString();
                }
            }
            
            // One record per changed attribute, each saved with the action passed in.
            saveAuditEntry(entity.getSession(), entity.getID(), action, str);
          }
        }
        it.advance();
      }
    }
  }
  
  /**
   * Method Audit will put an entry in the audit log of an entity.
   *
   * @param session a AppSession
   * @param entityID a AppOID
   * @param objectID a AppOID
   * @param action a long : CREATED, MODIFIED or DELETED
   * @param actionText a String
   */
  public static void audit(AppSession session,
                           AppOID entityID,
                           AppOID objectID,
                           long action,
                           String actionText)
  {
    // Writes the caller's text only when both the global switch and auditEnabled agree. accept and
    // acceptAttribute are not consulted here, and objectID, not entityID, becomes the record's
    // object.
    if (AppGeneralSettings.getValueAsBoolean(633318734365004L) &&
         AppAudit.auditEnabled(session, entityID, action))
    {
      AppAudit.saveAuditEntry(session, objectID, action, actionText);
    }
  }
  
  /**
   * Method Audit will put an entry in the audit log when entity is a set
   *
   * @param entity a AppEntity
   * @param entitySet a AppAbstractEntitySet
   * @param action a long : CREATED, MODIFIED or DELETED
   */
  public static void audit(AppEntity entity, AppAbstractEntitySet entitySet, long action)
  {
    // Check if any changes in this set will be audited
    if (!acceptAttribute(((AppAbstractInfo) entity.getEntityInfo()).getID(), entitySet.getParentAttribute(), action))
    {
      // If the set's parent attribute is filtered out, nothing about the set is logged.
      return;
    }
    else if (accept(entity, action) &&
                 AppGeneralSettings.getValueAsBoolean(633318734365004L))
    {
      // Every line starts with "Set '<attribute name>' of <context> changed: Item " and then names
      // the item and what happened to it.
      String s1 = getFieldName(((AppAbstractInfo) entity.getEntityInfo()).getID(),
                                entitySet.getParentAttribute());
      
      AppAttributeInfo attributeInfo =
        AppObjectModel.getAttributeInfo(entitySet.getParentAttribute());
      
      // Aggregation sets use "inserted" and "removed"; other sets use "added", "created and added"
      // and "deleted". Updates read "updated" in both.
      boolean isAggregation = attributeInfo.isAggregation();
      
      String sourceText = (new StringBuffer())
          .append("Set '")
          .append(s1)
          .append("' of ")
          .append(getContext(entity))
          .append(" changed: Item ")
          .toString();
      
      // Four groups are reported in a fixed order: added, newly created, updated, then deleted.
      // Each item gives one line, saved under the action passed in rather than under a per-item
      // action.
      AppOID addedIDs[] = entitySet.getAddedRecords();
      AppOID createdIDs[] = entitySet.getNewRecords();
      AppOID updatedIDs[] = entitySet.getUpdatedRecords();
      // Deleted entries are passed as they are to getFieldRepresentation, which accepts an OID, an
      // entity or a numeric string for reference attributes.
      Enumeration deletedIDs = entitySet.deletedRecords.elements();
      
      for (int i = 0; i < addedIDs.length; i++)
      {
        Object data = entitySet.open(addedIDs[i]);
        
        String value = getFieldRepresentation(entity.getSession(), entity,
                                              data,
                                              entitySet.getParentAttribute());

        // Example: an item rendered as "Foo" in a non-aggregation set gives "Set 'Items' of
        // <context> changed: Item 'Foo' added.". An empty rendering drops the quoted part, giving
        // "... changed: Item added.".
        String s3 = (new StringBuffer())
              .append(sourceText)
              .append( value != null && value.length() != 0 ? (new StringBuffer())
              .append( "'" )
              .append(value)
              .append( "' " )
              .toString() : "" )
              .append(isAggregation ? "inserted." : "added.")
              .toString();
        saveAuditEntry(entity.getSession(), entity.getID(), action, s3);
      }

      for (int i = 0; i < createdIDs.length; i++)
      {
        Object data = entitySet.open(createdIDs[i]);
        
        String value = getFieldRepresentation(entity.getSession(), entity, data,
                                                entitySet.getParentAttribute());
        
        String s3 = (new StringBuffer())
              .append(sourceText)
              .append( value != null && value.length() != 0 ? (new StringBuffer())
              .append( "'" )
              .append(value)
              .append( "' " )
              .toString() : "" )
              .append(isAggregation ? "inserted." : "created and added.")
              .toString();
        saveAuditEntry(entity.getSession(), entity.getID(), action, s3);
      }

      for (int i = 0; i < updatedIDs.length; i++)
      {
        Object data = entitySet.open(updatedIDs[i]);
        String value = getFieldRepresentation(entity.getSession(), entity, data,
                                                entitySet.getParentAttribute());
        
        String s3 = (new StringBuffer())
              .append(sourceText)
              .append( value != null && value.length() != 0 ? (new StringBuffer())
              .append( "'" )
              .append(value)
              .append( "' " )
              .toString() : "" )
              .append("updated.")
              .toString();
        saveAuditEntry(entity.getSession(), entity.getID(), action, s3);
      }

      Object itemToDeleted = null;
      
      String id = null;
      
      while (deletedIDs.hasMoreElements())
      {
        itemToDeleted = deletedIDs.nextElement();
        String value = getFieldRepresentation(entity.getSession(), entity, itemToDeleted,
                                                entitySet.getParentAttribute());        
        
        id = (new StringBuffer())
              .append(sourceText)
              .append( value != null && value.length() != 0 ? (new StringBuffer())
              .append( "'" )
              .append(value)
              .append( "' " )
              .toString() : "" )
              .append(isAggregation ? "removed." : "deleted.")
              .toString();
        
        saveAuditEntry(entity.getSession(), entity.getID(), action, id);
      }
    }
    
    return;
  }

  /**
   * Method audit will put an entry in the audit log of an entity.
   *
   * @param entitySet a IAppEntitySet
   * @param action an int : 1 added, 2 removed, 4 updated
   * @param dataTo the oid of the item
   */
  public static void audit(IAppEntitySet entitySet, int action, AppOID dataTo)
  {
    // Codes are matched exactly, so a combined value such as 3 reaches the default case and
    // nothing is audited.
    switch(action)
    {
      case 1 :
        // Added items are opened from the set itself and audited as CREATED.
        audit((AppEntity) entitySet.open(dataTo), CREATED);
        break;
      case 2 :
        {
          // Only audit if the item can still be found
          AppWhere where1 = new AppWhere(21L, dataTo);
          // A removed item is audited as DELETED only if a lookup on attribute 21L still finds its
          // id in the home. It is then opened from the home with the set's attribute selection; an
          // id that is already gone leaves no line.
          if (entitySet.getHome().find(
                                    new AppAttributeSelection(),
                                    where1).getIdList().length > 0)
          {
              audit((AppEntity) (entitySet.getHome()).open(dataTo, entitySet.getAttributeSelection()), DELETED);
          }
        }
        break;
      case 4 :
        // Updated items are opened from the set and audited as MODIFIED.
        audit((AppEntity) entitySet.open(dataTo), MODIFIED);
        break;
      default :
        break;
    }
  }
  
  /**
   * Method Audit for logins on specified session
   * @param session The AppSession on which login is performed
   * @param arguments AppLoginArguments with the login arguments, used to
   *        describe the login
   * @param success whether the login succeeded
   */
  public static void auditLogin(AppSession session, AppLoginArguments arguments, boolean success)
  {
    // see if auditing is enabled
    if (AppGeneralSettings.getValueAsBoolean(633318734365004L) &&
        getValueAsBoolean(session, AppOIDPool.getOID(4046520321L)))
    {
      // Runs only when the global switch and the login/logout bit 4046520321L are both on.
      // Argument fields that are null leave their part out of the text.
      String prefix = success ? "Successfull login" : "Failed login";

      String host = arguments.hostName == null ? "" :
        (new StringBuffer())
          .append("host '")
          .append(arguments.hostName)
          .append("'")
          .toString();
      String user = arguments.applAccountName == null ? "" :
        (new StringBuffer())
          .append(" user '")
          .append(arguments.applAccountName)
          .append("'")
          .toString();
      String version = arguments.versionClient == null ? "" :
        (new StringBuffer())
          .append(" client version '")
          .append(arguments.versionClient)
          .append("'")
          .toString();
      String reason;
      if (!success)
      {
        // Failed example: "Failed login from user 'u1', host 'h1', client version 'X'.".
        reason = (new StringBuffer())
                    .append(prefix)
                    .append(" from")
                    .append(user)
                    .append(", ")
                    .append(host)
                    .append(",")
                    .append(version)
                    .append(".")
                    .toString();
         // Failed logins are written through the system session, so the account name, display name
         // and account id on the record come from that session's account.
         session = AppWorkflowManager.getSystemSession();
      }
      else
      {
          // Successful example: "Successfull login from host 'h1'.". The user and client version
          // are not included.
          reason = (new StringBuffer())
                    .append(prefix)
                    .append(" from ")
                    .append(host)
                    .append(".")
                    .toString();
      }
      
      // Both outcomes are logged against EMPTYID with the LOGIN action; only the prefix tells them
      // apart.
      saveAuditEntry(session, EMPTYID, LOGIN, reason);
    }
  }
  
  /**
   * Method Audit for logouts on specified AppSession
   * @param session The AppSession the logout are performed from
   */
  public static void auditLogout(AppSession session)
  {
    // see if auditing is enabled
    if (AppGeneralSettings.getValueAsBoolean(633318734365004L) &&
        getValueAsBoolean(session, AppOIDPool.getOID(4046520321L)))
    {
      // Example with host "h1": "Logout  from host 'h1'.". The closing quote and dot are added in
      // the save call below.
      String reason = session.getHostName() == null ? "" :
          (new StringBuffer())
            .append(" from host '")
            .append(session.getHostName())
            .toString();
    
      saveAuditEntry(session, EMPTYID, LOGOUT,
        (new StringBuffer())
          .append("Logout ")
          .append(reason)
          .append("'.").toString());
    }
  }
  
  private static void saveAuditEntry(AppSession session,
                                    AppOID objectID,
                                    long action,
                                    String actionText)
  {
    // Sole writer of audit records. Nothing is saved without a session or while the ignore flag is
    // set.
    if (session == null || ignoreFollowingAuditLines() )
    {
      return;
    }
    
    // Make sure that action text end with a point (dot "."):
    
    if ( ! actionText.endsWith(".") )
    {
      // The dot is added before splitting, so it ends up on the last piece.
      actionText = (new StringBuffer())
                .append(actionText)
                .append(".")
                .toString();
    }
    
    /*
     * Texts longer than 3800 characters are split into several numbered audit lines.
     * EMPTYID is used as object id on login/logout.
     */
    final String newline = "[continued from auditline ";
    // Pieces are at most 3800 characters. A cut piece ends with " [auditline n]", and the next
    // starts with "[continued from auditline n]". Trace for 8000 characters: the marker "
    // [auditline 1]" has 14 characters, so the cut falls at 3786. The 4214-character remainder
    // gains a 28-character prefix (4242), is cut again at 3786 and leaves 456 characters, so three
    // records are written.
    final String continuing = " [auditline ";

    Vector<String> lines = new Vector<String>();
    
    int lineNum = 1;
    
    while (actionText.length() > 0)
    {
      if (lines.size() > 0)
      {
        actionText = (new StringBuffer())
                          .append(newline)
                          .append(lineNum)
                          .append("]")
                          .append(actionText)
                          .toString();
        ++ lineNum;
      }
      
      if (actionText.length() > 3800)
      {
        // The cut position leaves exactly enough room for this piece's trailing marker, keeping
        // each stored line within 3800 characters.
        int cutPos = 3800 -
              (new StringBuffer())
                        .append(continuing)
                        .append(lineNum)
                        .append("]")
                        .toString().length();
        
        lines.addElement((new StringBuffer())
                            .append(actionText.substring(0, cutPos))
                            .append(continuing)
                            .append(lineNum)
                            .append("]")
                            .toString());
        actionText = actionText.substring(cutPos);
      }
      else
      {
        lines.addElement(actionText);
        actionText = "";
      }
    }
    
    for (int i = 0; i < lines.size(); i ++)
    {
      // Each piece becomes its own new record of type 633318734364993L, the same type that accept
      // excludes from auditing.
      IAppEntity newEntity = session.getEntityHome(
                                             new AppOID(633318734364993L)).openNew(
                                                         new AppAttributeSelection(),
                                                         false);
      
      // Account name, display name and account id come from the session's account.
      newEntity.setValue(633318734365003L, session.getApplAccount().getApplAccountName());
      newEntity.setValue(281478296436815L, session.getApplAccount().getDisplayName());
      newEntity.setValue(633318751732045L, (((AppAbstractInfo) session.getApplAccount()).getID()));
      // The timestamp is the current UTC time stored as a double.
      newEntity.setValue(633318734364997L, new Double(AppTimeZone.getCurrentUTC().toDouble()));
      newEntity.setValue(633318751732039L, objectID);
      // The action is stored as an OID wrapping the discriminator value.
      newEntity.setValue(633318751732043L, new AppOID(action));
      newEntity.setValue(633318734364999L, lines.elementAt(i));

      newEntity.saveEdit();
    }
  }

  /*
   * Returns true if the entity should be audited for the given action,
   * including the audit flag of the entity (see auditEnabled).
   */
  private static boolean accept(AppEntity entity, long action)
  {
    // No entity at all: don't audit!
    boolean accept = false;

    // A null entity is never accepted.
    if (null != entity)
    {
      // if Audit Log: skip.
      AppOID id = ((AppAbstractInfo) entity.getEntityInfo()).getID();
      // The audit-log type itself is always rejected. Otherwise a type passes this first test if
      // it belongs to the kernel module, the action is DELETED, it is shown in the code screen, or
      // it is one of the listed types.
      accept = ( ! id.equals(633318734364993L)) &&
                ( entity.getEntityInfo().getModule().equals(AppEntityInfo.KERNEL_MODULE) ||
                    action == DELETED ||
                    entity.getEntityInfo().isShowInCodeScreen() ||
                    id.equals(80123L) ||
                    id.equals(281483905008349L) ||
                    id.equals(281483905008350L) ||
                    id.equals(281483905008354L) ||
                    id.equals(73987L) ||
                    id.equals(281482598023170L) || 
                    id.equals(281481769713671L));
        
      if (accept)
      {
        // These types are then excluded outright, even when they passed the first test.
        accept = !( id.equals(476381185L) ||           // view
                      id.equals(281478807028198L) ||
                      id.equals(68424L) ||
                      id.equals(231626L) ||
                      id.equals(423348L) ||
                      id.equals(281480818655240L) ||
                      id.equals(381334L) ||
                      id.equals(1053032449L) ||
                      id.equals(428277761L) ||
                      id.equals(428015625L) ||
                      id.equals(281481595191297L) ||   // AppDBRules
                      id.equals(281481206431748L) ||   // AppUIRules
                      id.equals(208L) ||               // Forms
                      id.equals( 633318753173832L ) ); // audit bit string setting
      }
      if (accept)
      {
         // Finally the per-type flag, or its substitute, must be on.
         accept = auditEnabled(entity.getSession(), ((AppAbstractInfo)
                                                entity.getEntityInfo()).getID(), action);
      }
    }
    
    return accept;
  }

  /**
   * Method auditEnabled
   * 
   * @param entityID an AppOID
   *
   * @return a boolean
   *
   */
  private static boolean auditEnabled(AppSession session, AppOID entityID, long action)
  {
    boolean enabled = false;
    // EMPTYID, checked by reference, is always enabled, so login and logout rely only on their
    // callers' checks.
    if (entityID == EMPTYID) // login/logout
    {
        return true;
    }
    else if (null != entityID && entityID.equals(102L))
    {
      // if code is actually a custom code
      enabled = getValueAsBoolean(session, CustomCodeSetting) &&
                  !AppRoleInfo.isApplicationDesigner();
    }
    else
    {
      // For deletes, type 555155499L has its own bit and every other type uses
      // ItemsDeletionSetting. A null entity ID stays disabled.
      if (action == AppAudit.DELETED)
      {
        if (null != entityID)
        {
            if ( entityID.longValue() == 555155499L  )
          {
            enabled = getValueAsBoolean( session, AppOIDPool.getOID(555155499L) );
          }
          else
          {
            enabled = getValueAsBoolean( session, AppAudit.ItemsDeletionSetting );
          }
              
        }
      }
      else
      {
        // Non-delete actions: code-screen types use CodeSetting. Other types use the static
        // setting override when it is set, and their own bit when it is not.
        AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entityID);
        if (null != entityInfo && entityInfo.isShowInCodeScreen())
        {
            enabled = getValueAsBoolean(session, CodeSetting);
        }
        else
        {
          // if setting != null, it is checked instead of the entity's own flag
          if (setting == null)
          {
            enabled = getValueAsBoolean(session, entityID);
          }
          else
          {
              enabled = getValueAsBoolean(session, setting);
          }
        }
      }
    }
        
    return enabled;
  }

  /**
   * Returns true if the attribute should be audited for the given entity.
   */
  private static boolean acceptAttribute(AppOID entityID, AppOID attributeOID, long action)
  {
    // Entity type 102 passes only its four listed attributes. Any other type needs a non-null
    // attribute that is neither on the global deny list nor one of the two pairs excluded for type
    // 281481481158664L. Types 104, 281481481158664L, 68424L and 281481099018241L are further
    // limited to their listed attributes; for example, 2013L on type 281481481158664L passes.
    if (null != entityID && entityID.equals(102L))
    {
      // for custom codes only these attributes are audited
      final long[] allowed = { 1023L, 281478647382017L, 10290L, 236781569L };
      
      for (int i = 0; i < allowed.length; i ++)
      {
        if (attributeOID.equals(allowed[i]))
        {
          return true;
        }
      }
      
      // For type 102, every attribute outside the list is rejected.
      return false;
    }

    // attributes that are never audited, followed by entities for which only
    // the listed attributes are audited
    return (null != attributeOID)
             && !(attributeOID.equals(281479141720587L) && entityID.equals(281481481158664L))
             && !(attributeOID.equals(281479141720538L) && entityID.equals(281481481158664L))
             && !attributeOID.equals(381211L)
             && !attributeOID.equals(381235L)
             && !attributeOID.equals(81795L)
             && !attributeOID.equals(152793L)
             && !attributeOID.equals(281481099935745L)
             && !attributeOID.equals(281481099018248L)
             && !attributeOID.equals(428802053L)
             && !attributeOID.equals(428802057L)
             && !attributeOID.equals(281484041126184L)
             && !attributeOID.equals( 28L )
             && !attributeOID.equals( 29L )
             && !attributeOID.equals( 21L )
             && !attributeOID.equals( 25L )
             && !attributeOID.equals( 428802053L )
             && !attributeOID.equals( 428802057L )
             && !attributeOID.equals( 281478478233691L )
             && !attributeOID.equals( 281480895201282L )
             && !attributeOID.equals( 281478499991644L )
             && !attributeOID.equals( 428539906L )
             && !attributeOID.equals( 281478530138208L )
             && !attributeOID.equals( 281478530138206L )
             && !attributeOID.equals( 281478530138216L )
             && !attributeOID.equals( 416485L )
             && !attributeOID.equals( 281478807028188L )
             && !attributeOID.equals( 281478530138216L )
             && !attributeOID.equals( 2730885129L )
             && !attributeOID.equals( 2014L )
             && !attributeOID.equals( 70544L )
             && !attributeOID.equals( 281478463357019L )
             && !attributeOID.equals( 2024L )
             && !attributeOID.equals( 2025L )
             && !attributeOID.equals( 281479438532629L )
             && !attributeOID.equals( 2244L )
             && !attributeOID.equals( 2246L )
             && !attributeOID.equals( 2245L )
             && !attributeOID.equals( 2247L )
             && !attributeOID.equals( 281478735659009L )
             && (
                   !entityID.equals(104L) ||
                   attributeOID.equals(281484035489799L) ||
                   attributeOID.equals(352039L) ||
                   attributeOID.equals(281484041126182L) ||
                   attributeOID.equals(281484041126184L) ||
                   attributeOID.equals( 1080295428L ) ||
                   attributeOID.equals( 10412L ) ||
                   attributeOID.equals( 10413L ) ||
                   attributeOID.equals( 69471L )
                )
             && (
                   !entityID.equals(281481481158664L) ||
                   attributeOID.equals(71343L) ||
                   attributeOID.equals(2012L) ||
                   attributeOID.equals(2013L) ||
                   attributeOID.equals(281483615010818L) ||
                   attributeOID.equals(150875L) ||
                   attributeOID.equals(281478548619265L) ||
                   attributeOID.equals(281483296244209L) ||
                   attributeOID.equals(281483296244214L)
                )
             && (
                   !entityID.equals(68424L) ||
                   attributeOID.equals(68433L) ||
                   attributeOID.equals(68431L)
                )
             && (
                   !entityID.equals( 281481099018241L ) ||
                   attributeOID.equals(281481099935745L) ||
                   attributeOID.equals(281481099935747L) ||
                   attributeOID.equals(281481099018248L)
                );
  }
  
  /**
   * Method getValueAsBoolean for private Settings that's attached to the
   * unique id of the setting entity.
   * 
   * @param entityID is the unique entityID of the entity to get settings
   * @return a boolean value for entityID, or false if not found any.
   *
   */
  public static boolean getValueAsBoolean(AppSession session, AppOID entityID)
  {
    AppObjectModel.getEntityInfo(entityID);
    
    // The flags live in the string value of general setting 633318753173832L, one '0' or '1'
    // character per position. A missing string is treated as empty.
    String bitString =
                AppGeneralSettings
                            .getValueAsString(633318753173832L);
    if (null == bitString)
    {
      bitString = "";
    }
    int bitLength = (null == bitString ? 0 : bitString.length());
    
    //  Get index to where we store this entity
    int bitIndex = firstAlternative.findIndex(entityID) + secondAlternative.findIndex(entityID) + 1;
    
    boolean bitSetting = false;
    
    // The position is the sum of both list lookups plus one. With a missing entry counting as -1,
    // an OID at position 3 of the first list gives 3 + (-1) + 1 = 3. A negative result means the
    // OID owns no flag and gives false.
    if (-1 < bitIndex)
    {
      // A position past the end extends the string with '0's up to and including it, and saves it.
      // For example, length 10 and position 12 append three '0's, so the length becomes 13, and
      // false is returned.
      if (bitIndex >= bitLength)
      {
        // The bit for this setting doesn't exist yet,
        // extend the bit string with cleared bits.
        int pos = bitLength;
        for (; pos <= bitIndex; pos ++)
        {
          bitString = (new StringBuffer())
                            .append(bitString)
                            .append('0')
                            .toString();
        }
        
        AppGeneralSettings.saveStringSetting(session,
                                             633318753173832L,
                                             bitString);
      }
      else
      {
        // Any character other than '1' reads as false.
        bitSetting = (('1' == bitString.charAt(bitIndex)) ? true : false);
      }
    }
    
    return bitSetting;
  }

  /**
   * Method saveBooleanSetting for setting attached to the
   * unique id of the setting entity. Boolean values are kept in a string
   * saved as a AppGeneralSetting.
   *
   * @param entityID is the unique entityID of the entity to save flag to
   * @param value is the boolean to save onto the database
   */
  public static void saveBooleanSetting(AppSession session, AppOID entityID, boolean value)
  {
    // Writes one flag character at the OID's position, found the same way as in getValueAsBoolean,
    // and saves the whole string back. An OID that owns no position changes and saves nothing.
    String bitString  =
          AppGeneralSettings
                      .getValueAsString(633318753173832L);
    
    if (null == bitString)
    {
      bitString = "";
    }
    
    AppGeneralSettings.getValueAsString(633318753173832L);
    
    int bitLength = (null == bitString ? 0 : bitString.length());
    
    // Now set the bit in the string
    int bitIndex = firstAlternative.findIndex(entityID) + secondAlternative.findIndex(entityID) + 1;

    if (-1 < bitIndex)
    {
      // Check if bit string need to be extended
      if (bitIndex >= bitLength)
      {
        // The bit for this setting doesn't exist yet,
        // extend the bit string with cleared bits.
        for (int pos = bitLength; pos < bitIndex; pos ++)
        {
          bitString = (new StringBuffer())
                            .append(bitString)
                            .append('0')
                            .toString();
        }
        
        // Padding stops one short of the position so that the new character lands on it. For
        // example, length 10 and position 12 append '0' at 10 and 11, then the value at 12.
        bitString = (new StringBuffer())
                                 .append(bitString)
                                 .append(value ? '1' : '0')
                                 .toString();
      }
      else
      {
        // An existing position is replaced in place. For example, "0100" with position 2 and true
        // becomes "0110".
        bitString = (new StringBuffer())
                            .append(bitString.substring(0, bitIndex ))
                            .append(value ? '1' : '0')
                            .append(bitString.substring(bitIndex + 1))
                            .toString();
      }

      // Save the bitstring
      AppGeneralSettings.saveStringSetting(session,
                                       633318753173832L,
                                       bitString);
    }
    return;
  }
  
  /**
   * Class objects used by the isInstance checks in getContext. Each is filled on first use through
   * loadClass and reused afterwards.
   */
  static Class iAppEntitySetClass;
  static Class appEntityClass;
  
  /**
   * Method loadClass
   * 
   * @param className a String
   *
   * @return a Class
   *
   */
  static Class loadClass(String className)
  {
    try
    {
      // Loads by name through Class.forName.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception is rethrown as an error, so the inline lazy-initialisation
      // expressions in getContext need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Runs once at class load. It fills both flag lists, whose order fixes every flag's bit
   * position, and registers the FIELD label for attribute 1023L. Inserting an entry anywhere but
   * at the end shifts every later position and so reinterprets flags already stored.
   */
  static 
  {
    // The position of an entity or setting in these lists is the index
    // of its flag in the audit bit string.
    firstAlternative = new AppList(new Object[] {
                  AppOIDPool.getOID(2720202755L),
                  AppOIDPool.getOID(416361L),
                  AppOIDPool.getOID(415961L),
                  AppOIDPool.getOID(281481595191297L),        // AppDBRules
                  AppOIDPool.getOID(281481206431748L),        // AppUIRules
                  AppOIDPool.getOID(281478807028183L),
                  AppOIDPool.getOID(281478807028206L),
                  CalculatedFieldSetting,

                  // Code Screen Settings                  
                  ClassificationChecklistSetting,
                  GeneralChecklistSetting,
                  ServiceChecklistSetting,
                  CodeSetting,
                  CopyFieldSetting,
                  CustomFieldSetting,
                  
                  AppOIDPool.getOID(281478739984466L),
                  AppOIDPool.getOID(281484122915549L),
                  AppOIDPool.getOID(381184L),
                  AppOIDPool.getOID(81687L),
                  AppOIDPool.getOID(281479359431141L),
                  AppOIDPool.getOID(208L),                    // forms
                  IconSetting,
                  AppOIDPool.getOID(281478499795042L),
                  CodeTextSetting,
                  AppOIDPool.getOID(281478506086515L),
                  AppOIDPool.getOID(281480891531290L),

                  AppOIDPool.getOID(73949L),
                  AppOIDPool.getOID(73876L),
                  
                  AppOIDPool.getOID(281478972309966L),
                  AppOIDPool.getOID(281478507003995L),
                  AppOIDPool.getOID(281478485114977L),
                  AppOIDPool.getOID(281478530138211L),
                  
                  AppOIDPool.getOID(73996L),
                  
                  SearchSetting,
                  ShortcutBarSetting,
                  AppOIDPool.getOID(281478530138201L),
                  AppOIDPool.getOID(281481481158663L),
                  AppOIDPool.getOID(202L),
                  
                  AppOIDPool.getOID(1053032449L),
                  AppOIDPool.getOID(4046520321L),             // login/logout auditing

                  AppOIDPool.getOID(281481099018241L),
                   
                  GeneralSettingsSetting,
                  AppOIDPool.getOID(281480198029313L),
                  RegionalSettingsSetting,
                  AttachmentSettingsSetting,
                  SDPasswordSettingsSetting,
                  
                  AcesSettingsSetting,

                  SDMailSettingsSetting,
                  ReportSettingsSetting,
                  ArchiveSettingsSetting,
                  AppOIDPool.getOID(555155499L),
                  ItemsDeletionSetting,                       // audit of deleted items
                  
                  AppOIDPool.getOID(281481481158664L),
                  SPMailSettingsSetting,
                  SPTemplateSetting,
                  SPViewSettingsSetting,
                  
                  SPViewSetting,
                  SPPasswordSetting,
                  CustomCodeSetting
              });
    
    // Entries line up by position with firstAlternative. The OIDs at positions 1 and 2 share the
    // bits of 416361L and 415961L, and the nulls fill the remaining positions.
    secondAlternative = new AppList(new Object[] {
               null,
               AppOIDPool.getOID(2720268301L),
               AppOIDPool.getOID(2720071686L),
               null, null, null, null, null, null, null, null, null, null, null, null,
               null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
               null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
               } );
	               
	// Attribute 1023L is displayed with the dictionary label 633318814646826L instead of its
	// attribute text.
	FIELD.put(AppOIDPool.getOID(1023L), AppDictionary.getInstance().getLabelText(633318814646826L)) ;
  }
}
