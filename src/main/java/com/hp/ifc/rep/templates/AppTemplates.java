package com.hp.ifc.rep.templates;

import com.hp.ifc.rep.AppAbstractDBInfoManager;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRepository;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Holds all templates.<br>
 * Provides a method <code>setTemplateValues</code>.<br> It sets values in an
 * entity with the help of the stored templates.<br>
 * Access to this class is done through class methods.
 */
public final class AppTemplates extends AppAbstractDBInfoManager {
    // Revision information:
    public static final String REVISION = "$Revision: 35 $";

    /**
     * The instance is created when the class is initialised, and its constructor registers it as a
     * cache listener.
     */
    private static AppTemplates instance = new AppTemplates();
    private static String filename = "templates.rep";


    /**
     * The private Constructor. The Constructor must be private, because this
     * class is a singleton!
     */
    private AppTemplates() {
        AppCacheManager.addListener(this);
    }


    /**
     * Returns the singleton instance.
     */
    public static AppAbstractDBInfoManager getSingleton() {
        return instance;
    }


    /**
     * Refreshes the data manager.
     */
    public synchronized void refreshData(AppSession aSession) {
	// Only client sessions outside the web console for accounts that are neither system accounts
	// nor system administrators pass their account ID to loadTemplates. Every other case passes
	// null.
	if (AppSystem.isClient() && !AppSystem.isWebconsole())
	    if (! aSession.getAccount().isSystemAccount() && 
		! aSession.getRoleInfo().isSystemAdministrator()) {
		Object params[] = new Object[1];
		params[0] = aSession.getAccountID();
	
		setInfos((AppHashTable) AppRepository.refresh(getEntityID().longValue(), getFilename(), "com.hp.ifc.bus.AppSrvRepository", "loadTemplates", params));
	    } else {
		setInfos((AppHashTable) AppRepository.refresh(getEntityID().longValue(), getFilename(), "com.hp.ifc.bus.AppSrvRepository", "loadTemplates", null));
	    }
	else 
	  setInfos((AppHashTable) AppRepository.refresh(getEntityID().longValue(), getFilename(), "com.hp.ifc.bus.AppSrvRepository", "loadTemplates", null));
    }


    /**
     * Returns the name of the file for serializing or loading and saving.
     *
     * @return the file name.
     */
    public String getFilename() {
        return filename;
    }


    /**
     * Returns the entity ID of the entity represented by this info object.
     *
     * @return the entity ID.
     */
    public AppOID getEntityID() {
        return AppOIDPool.getOID(81687L);
    }


    /**
     * Returns all templates.
     *
     * @return an array of AppTemplateInfo objects
     */
    public static synchronized AppTemplateInfo[] getTemplates() {
        return (AppTemplateInfo[]) instance.getInfos().getValueList(AppTemplateInfo.class);
    }


    /**
     * Returns the template specified with the ID.
     *
     * @param id
     *            the ID of the template
     *
     * @return the AppTemplateInfo
     */
    public static AppTemplateInfo getTemplate(AppOID id) {
        return (AppTemplateInfo) instance.getInfos().get(id);
    }


    /**
     * Returns the templates for one entity that the given role may access.
     *
     * @param entityID
     *            the ID of the the entity
     * @param roleInfo
     *            the role, or null for all templates of the entity
     *
     * @return an array of AppTemplateInfo objects
     */
    public static AppTemplateInfo[] getTemplates(AppOID entityID, AppRoleInfo roleInfo) {
        AppList list = new AppList();
        AppTemplateInfo templates[] = getTemplates();
        AppEntityInfo eInfo = AppObjectModel.getEntityInfo(entityID);
        for (int i = 0; i < templates.length; i++)
          if (templates[i].getEntityID().equals(entityID))
            if (roleInfo == null || roleInfo.accessToTemplate(templates[i]) || roleInfo.modifyTemplateAllowed(eInfo))  
              list.addItem(templates[i]);

        return (AppTemplateInfo[]) list.getAllItems(AppTemplateInfo.class);
    }


    /**
     * Adds a template.
     *
     * @param templateInfo
     *            the template to add
     */
    public static void addTemplate(AppTemplateInfo templateInfo) {
        instance.addInfo(templateInfo);
    }


    /**
     * Removes a template.
     *
     * @param id
     *            the ID of the template
     */
    public static void removeTemplate(AppOID id) {
        instance.removeInfo(id);
    }


    /**
     * Sets the template values into an entity which is passed as a parameter
     * into this method.
     *
     * @param entity
     * @param templateOID
     *            OID or IAppEntity object of the template to apply
     */
    public static void setTemplateValues(IAppEntity entity, Object templateOID) {
        setTemplateValues(entity, templateOID, false);
    }


    /**
     * Sets the template values into an entity which is passed as a parameter
     * into this method.
     *
     * @param entity
     * @param templateOID
     * @param validateTemplates
     *            true, if the created entities shall be validated when applying the template
     */
    public static void setTemplateValues(IAppEntity entity, Object templateOID, boolean validateTemplates) {
        setTemplateValues(entity, templateOID, 0, validateTemplates);
    }


    /**
     * Accepts a Long, an AppOID or an IAppEntity as the template. A Long is turned into its pooled
     * OID first. Anything else, including null, makes the method return without changes, as do an
     * entity whose state is not 0, a template without an ID, and an ID with no stored template.
     */
    private static void setTemplateValues(IAppEntity entity, Object templateOID, int level, boolean validateTemplates) {
      if (templateOID instanceof Long)
	templateOID = AppOIDPool.getOID((Long)templateOID);

        if (entity.getEntityState() != 0 || 
	    (! (templateOID instanceof AppOID) && ! (templateOID instanceof IAppEntity)))
            return;

	AppOID templateID = (templateOID instanceof IAppEntity)
	    ? ((IAppEntity)templateOID).getID()
	    : (AppOID)templateOID;

        if (templateID == null)
            return;

        AppTemplateInfo info = AppTemplates.getTemplate(templateID);

        if (info == null)
            return;

        AppTemplateValueInfo[] tval = info.getValues();
	rearrangeTemplateInfoArray(tval);

        if (tval == null)
            return;

        for (int i = 0; i < tval.length; i++) {
            AppOID attributeAggregationID = tval[i].getAttrAggrID();

            // Values with an aggregation attribute go into the entity held by that attribute. That
            // entity is always transferred without validation, whatever validateTemplates says. If
            // the attribute holds no entity, the value is skipped.
            if (attributeAggregationID != null) {
                IAppEntity aggEntity = (IAppEntity) entity.getValue(attributeAggregationID);
                              

                if (aggEntity != null) {                    
                      copyValue(aggEntity, tval[i], validateTemplates);  
                      aggEntity.transferWithoutValidation();    
                    }
            } else {
                // Each value is guarded on its own, so one failing value is logged and the
                // remaining values are still applied.
                try {
                    copyValue(entity, tval[i], validateTemplates);
                } catch (Throwable t) {

                    AppDebug.println(t);
                }
            }
        }

	return;
    }

  // Moves certain attributes in front of their partner attribute,
  // so that their values are set first.
  private static void rearrangeTemplateInfoArray(AppTemplateValueInfo[] tval) {
    int dateAttr=-1;
    int timeAttr=-1;
    int detailEntAttr=-1;
    int detailEntIDAttr=-1;
    int parameterIndicator=-1;
    int parameterReference=-1;
    int parameterTitle=-1;
    int parameterAttribute=-1;
    int categoryAttr=-1;
    int dimExtract=-1;

    if (tval == null) return;
    // If an attribute ID occurs more than once, the last occurrence wins, because later indexes
    // overwrite earlier ones. The array passed in is reordered in place.
    for (int i=0;i<tval.length;i++) {
      AppTemplateValueInfo value=tval[i];
      if (value==null || value.getAttributeID()==null) continue;
      long attrID=value.getAttributeID().longValue();
      if (attrID==665649185L)
        dateAttr=i;
      else if (attrID==665649183L)
        timeAttr=i;
      else if (attrID==2747334662L)
        detailEntAttr=i;
      else if (attrID==2747334667L)
        detailEntIDAttr=i;
      else if (attrID==1062338569L)
        parameterIndicator=i;
      else if (attrID==1062338573L)
        parameterReference=i;
      else if (attrID==281484379160897L)
        parameterTitle=i;
      else if (attrID==281484379160899L)
        parameterAttribute=i;
      else if (attrID==281484399214608L)
        categoryAttr=i;
      else if (attrID==281484379160895L)
        dimExtract=i;
    }
    // Each swap exchanges two positions only when the first index lies after the second. For
    // example, [date at 1, x at 2, time at 3] becomes [time, x, date], so the partner named first
    // is applied first. If either partner is absent (-1), the array is left alone.
    swap(tval,timeAttr,dateAttr);
    swap(tval,detailEntIDAttr,detailEntAttr);
    swap(tval,parameterIndicator,parameterReference);
    swap(tval,parameterAttribute,parameterTitle);
    swap(tval,categoryAttr,dimExtract);
  }


  private static void swap(AppTemplateValueInfo[] templateValues,int a,int b) {
    if (a==-1 || b==-1) return;
    if (a>b) {
      AppTemplateValueInfo tmp=templateValues[a];
      templateValues[a]=templateValues[b];
      templateValues[b]=tmp;
    }
  }

    /**
     * If a template is set in a new entity, then this method sets the attribute 
     * value specified in the template. Especially in the case that the attribute 
     * is an entity-valued attribute we create a new entity and assign it to the 
     * specified attribute.
     *
     * @param entity
     * @param value
     * @param validateTemplates
     */
    protected static void copyValue(IAppEntity entity, AppTemplateValueInfo value, boolean validateTemplates) {
        try {
            if (AppCompilerDirectives.TEMPLATEDEBUG)
                AppDebug.println("TEMPLATEDEBUG: " + entity.toString() + "." + value.toString());

            AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(value.getAttributeID());
	    
            if (attrInfo.getSystemType()==372965378L) {
                IAppEntitySet entitySet = entity.getValueAsSet(value.getAttributeID().longValue());
		// If no set is loaded yet, it is fetched with an empty selection before entries are added.
		if (entitySet == null)
		  entitySet = entity.getValueAsSet(value.getAttributeID().longValue(), new AppAttributeSelection());
	      
                if (entitySet != null) {
                    AppEntityInfo entityInfo = AppObjectModel.getEntityInfo(entitySet.getEntity());

                    // Pending changes in the set are discarded before the template entries are
                    // appended.
                    if (entitySet.isChanged())
                        entitySet.cancelEdit();

                    AppTemplateEntitySetValueInfo[] entitySetValues = value.getEntitySetValues();
                    IAppEntity setEntity;

                    if (entitySetValues != null)
		      for (int j = 0; j < entitySetValues.length; j++) {
                        setEntity = entitySet.addNew(getDefaultSelection(entityInfo, entity.getSession()));

                        try {
                            setEntity.setDefault(entityInfo.getTemplateAttributeID(),
                                    		 entitySetValues[j].getTemplate());

                            if (validateTemplates)
                                setEntity.transferChanges();
                            else 
                                setEntity.transferWithoutValidation();
                        } catch (AppException ae) {
                            // A failing entry is cancelled so it does not stay in the set. The
                            // loop continues with the next entry.
                            setEntity.cancelEdit();

                            if (AppCompilerDirectives.TEMPLATEDEBUG)
                                AppDebug.println("TEMPLATE ERROR: " + ae.toString());
                        }
		      }
                }
            } else if (value.getValueTemplate() != null && attrInfo.getSystemType()==372965377L) {
	      
	    // If the entity lies in a set whose owner lies in a set of the
	    // target entity type, the new entity is added to that set
	    // instead of being opened on its own.
		boolean alreadyHandled = false;
		if(entity.getParent() instanceof IAppEntitySet) {
		  IAppEntitySet entityS = (IAppEntitySet) entity.getParent();
		  if(entityS.getParent() != null) {
		    IAppEntity parent = entityS.getParent();
		    // Only a concrete AppEntitySet qualifies as the grandparent set here, while the direct
		    // parent may be any IAppEntitySet.
		    if(parent.getParent() instanceof AppEntitySet){
		      AppEntitySet entitySS = (AppEntitySet)parent.getParent();
		      if(entitySS.getEntity().equals(attrInfo.getEntityToInfo().getID())) {
		      try {
			    // The flag is set before the work is tried, so a failure inside this branch is
			    // only logged. It does not fall back to opening a separate entity below.
			    alreadyHandled = true;
			    IAppEntity relationshipEntity = entitySS.addNew(getDefaultSelection(attrInfo.getEntityToInfo(), entity.getSession()));
                relationshipEntity.setDefault(attrInfo.getEntityToInfo().getTemplateAttributeID(),
					      value.getValueTemplate());
		      if (validateTemplates)
                relationshipEntity.transferChanges();
		      else 
                relationshipEntity.transferWithoutValidation();
			  
			  entity.setValue(value.getAttributeID(), relationshipEntity);
		      } catch (Throwable t) {
                         AppDebug.println(t);
                      }
		      }
		    }
		  }
		}
	     
		if(alreadyHandled == false) {
            try {
                IAppEntity relationshipEntity = entity.getSession().getEntityHome(attrInfo.getEntityToInfo().getID()).openNew(
                        getDefaultSelection(attrInfo.getEntityToInfo(), entity.getSession()));

                relationshipEntity.setDefault(attrInfo.getEntityToInfo().getTemplateAttributeID(),
                        value.getValueTemplate());

                if (validateTemplates)
                    relationshipEntity.transferChanges();
                else 
                    relationshipEntity.transferWithoutValidation();

                entity.setValue(value.getAttributeID(), relationshipEntity);
            } catch (Throwable t) {
                AppDebug.println(t);
            }
		 }
            } else if (value.getValueCurrentPerson() != null) {
                AppOID personID = entity.getSession().getCurrentPerson();

                // The session's current person is defined on demand when none is set yet.
                if (personID == null) {
                    entity.getSession().defineCurrentPerson();
                    personID = entity.getSession().getCurrentPerson();
                }

                entity.setDefault(value.getAttributeID(), personID);
           } else if (value.getValue() != null) {

		Object obj;

		// Primitive type 1 values are stored as an integer offset by saveTemplateValueAttribute,
		// so they are parsed back as Integer rather than converted through the attribute type.
		if (attrInfo.getPrimitiveType() == 1) {
		    obj = new Integer(value.getValue());
		}
		else if ((value.getValue() instanceof String) &&
			 ! "".equals(value.getValue()) &&
			 "com.hp.ifc.types.AppDouble".equals(attrInfo.getTypeClass().getName())) { 
		    obj = attrInfo.toObject(entity.getSession(), new Double(value.getValue()));
		}
		else if ((value.getValue() instanceof String) &&
			 ! "".equals(value.getValue()) &&
			 "com.hp.ifc.types.AppFloat".equals(attrInfo.getTypeClass().getName())) { 
		    obj = attrInfo.toObject(entity.getSession(), new Float(value.getValue()));
		}
		else {
		    obj = attrInfo.toObject(entity.getSession(), value.getValue());
		}

		entity.setDefault(value.getAttributeID(), obj);
            }
        } catch (AppException e) {
            if (AppCompilerDirectives.TEMPLATEDEBUG)
                AppDebug.println("TEMPLATE ERROR: " + e.toString());
        }
    }


  /**
   * Returns a Selection for the given EntityInfo, built from the default form
   * of the role or, if there is none, from all attributes of the entity.
   */
  private static AppAttributeSelection getDefaultSelection(AppEntityInfo eInfo, AppSession session) {
    AppAttributeSelection sel=new AppAttributeSelection();
    AppFormInfo form=session.getRoleInfo().getDefaultForm(eInfo); 

    if (form==null) {
      AppAttributeInfo attrInfos[] = eInfo.getAttributes();
      for (int i = 0; i < attrInfos.length; i++) {
        AppAttributeInfo attrInfo = attrInfos[i];
        // Dependent relationships get a full nested selection built recursively. Other
        // relationships and sets get only the default show attribute of their target.
        if (attrInfo.getSystemType() == 372965377L && attrInfo.getEntityToInfo() != null && attrInfo.isDependent())
          sel.putValue(attrInfo.getID(),getDefaultSelection(attrInfo.getEntityToInfo(), session));
        else
            if ( attrInfo.getSystemType() == 372965377L ||
                 attrInfo.getSystemType() == 372965378L){
                AppAttributeSelection relSel = new AppAttributeSelection();
                if(attrInfo.getEntityToInfo() != null && attrInfo.getEntityToInfo().getDefaultShowAttributeID() != null)
                    relSel.putValue(attrInfo.getEntityToInfo().getDefaultShowAttributeID());
                sel.putValue(attrInfo.getID(), relSel);
            }
            else
                sel.putValueIfNotExists(attrInfo.getID());
      }
    } else {
        AppOID[] formAttrIds = form.getAttributeIds();
        getDefaultFormInfoSelection(session, sel, formAttrIds);
	
	// Dynamic form attributes are added only for master entities. If loading them fails, the error
	// is logged and the selection built from the static form is still returned.
	if (eInfo != null && eInfo.isMaster()) {
	    try {
		AppOID[] dynamicAttrIds = (AppOID[]) AppUIRules.getSingleton().getDynamicFormAttributes(form).getAllItems(AppOID.class);

		if (dynamicAttrIds != null) 
		    getDefaultFormInfoSelection(session, sel, dynamicAttrIds);
	    } catch (Throwable t) {
		AppDebug.println(t);
	    }
	}
    }

    return sel;
  }

  private static void getDefaultFormInfoSelection(AppSession session, AppAttributeSelection sel, AppOID[] formAttrIds) {
      for (int i = 0; i < formAttrIds.length; i++) {
        AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(formAttrIds[i]);
	AppAttributeSelection relSel;
        if (attrInfo.getSystemType() == 372965377L && attrInfo.getEntityToInfo() != null && attrInfo.isDependent())
          sel.putValue(attrInfo.getID(),getDefaultSelection(attrInfo.getEntityToInfo(), session));
        else
            if (attrInfo.getSystemType() == 372965377L && attrInfo.getEntityToInfo() != null){
                relSel = new AppAttributeSelection();
		if (attrInfo.getEntityToInfo().getDefaultShowAttributeID() != null)
		    relSel.putValue(attrInfo.getEntityToInfo().getDefaultShowAttributeID());

		if (attrInfo.getEntityToInfo().getFunctionalIDAttributeID() != null)
		    relSel.putValue(attrInfo.getEntityToInfo().getFunctionalIDAttributeID());

                sel.putValue(attrInfo.getID(), relSel);
            }
            else
                if (attrInfo.getSystemType() == 372965378L && attrInfo.getEntityToInfo() != null){
                    relSel = new AppAttributeSelection();
		    AppOID defaultViewID = session.getRoleInfo().getDefaultView(attrInfo.getEntityToInfo());
		    IAppViewInfo viewInfo = defaultViewID == null ? null : AppViews.getView(defaultViewID);
		    if (viewInfo != null) {
			// The view's selection is cloned so that the returned selection is a separate object
			// from the one the view hands out.
			relSel = (AppAttributeSelection) viewInfo.toAttributeSelection().clone();
		    }
		    else {
			if (attrInfo.getEntityToInfo().getDefaultShowAttributeID() != null)
			    relSel.putValue(attrInfo.getEntityToInfo().getDefaultShowAttributeID());

			if (attrInfo.getEntityToInfo().getFunctionalIDAttributeID() != null)
			    relSel.putValue(attrInfo.getEntityToInfo().getFunctionalIDAttributeID());
		    }

                    sel.putValue(attrInfo.getID(), relSel);
                }
                else
                    sel.putValueIfNotExists(attrInfo.getID());
      }
  }


  /**
   * Searches for a default template and sets it in the given objectholding entity Object.
   *
   * @param entity
   */
  public static void setDefaultTemplate(IAppEntity entity) {
	
    if (entity == null || entity.getEntityInfo() == null)
      return;	                   
    Object templateValue = entity.getEntityInfo().getTemplateAttributeID() == null ? 
      null : entity.getValue(entity.getEntityInfo().getTemplateAttributeID());
	
    // A default template is set only when the entity type has a template attribute and that
    // attribute is empty or holds an entity without an ID. If the role has no default template,
    // nothing changes.
    if (entity.getEntityInfo().getTemplateAttributeID() != null && 
	(templateValue == null || 
	 (templateValue instanceof IAppEntity && ((IAppEntity)templateValue).getID() == null))) {

      AppOID templateOID =  entity.getSession().getRoleInfo().getDefaultTemplate(entity.getEntityInfo());
      if (templateOID != null)
	entity.setDefault(entity.getEntityInfo().getTemplateAttributeID(), templateOID);
    }
  }



  /**
   * Returns true when a text-64K attribute holds more than 4000 characters: 4001 is rejected and
   * 4000 passes. For an entity value, the length of its ID's string form is checked instead.
   */
  private static boolean checkText64KOver4K(IAppEntity entity,AppAttributeInfo attr) {
    if (attr==null) return false;
    if (!attr.isText64KType()) return false;
    Object obj=entity.getValue(attr.getID());
    if (obj!=null && !(obj instanceof IAppEntity)) {
      if (obj.toString().length() > 4000) {
        return true;
      }
    }
    if (obj instanceof IAppEntity) {
      Object value=((IAppEntity)obj).getID();
      if (value!=null && value.toString().length() > 4000) {
        return true;
      }
    }
    return false;
  }


  /**
   * Saves the values in all templatable fields of an entity into a template for this entity.
   *
   * @param entity The entity to use as template source
   * @param savedTemplate the newly saved template
   */
  public static void copyToTemplate(IAppEntity entity, IAppEntity savedTemplate) {
    AppAttributeInfo[] info;    
    long typeID;
    
    if (! entity.getHome().createTemplatesAllowed() || entity.getEntityInfo().getTemplateAttributeID() == null)
      return;
    
    info=entity.getEntityInfo().getAttributes();
    boolean error=false;
    for (int i=0;i<info.length;i++) {	
      typeID=info[i].getSystemType();
      // Attributes of system type 372965378 are never copied into a template here, even when
      // isTemplatable accepts them.
      if (isTemplatable(info[i],entity.getHome()) && (typeID  != 372965378L)) {
	// A dependent attribute of system type 372965377 is not stored itself. The attributes of the
	// entity it holds are stored instead, one level deep, with the aggregating attribute recorded.
	// Nested dependent attributes inside it are skipped.
	if (typeID == 372965377L && info[i].isDependent()) {
	  if (typeID == 372965377L && info[i].isDependent()) {
	    AppAttributeInfo[] subInfo = info[i].getEntityToInfo().getAttributes();					
	    for (int j=0;j<subInfo.length;j++) {
	      typeID = subInfo[j].getSystemType(); 
	      if (isTemplatable(subInfo[j],entity.getHome()) && !(typeID == 372965377L && subInfo[j].isDependent())) {
		Object value = entity.getValue(info[i].getID());  
		if (value != null && value instanceof IAppEntity) {
		  if (checkText64KOver4K((IAppEntity)value,subInfo[j]))
		    error=true;
		  else
		    saveTemplateValueAttribute((IAppEntity)value,subInfo[j], savedTemplate, info[i]);
		}
	      }
	    }
	  }								
	} else {
	  if (checkText64KOver4K(entity,info[i]))
	    error=true;
	  else 
	    saveTemplateValueAttribute(entity,info[i], savedTemplate, null);
	}
      } 
    }
    // Only an entity in state 0 gets the saved template written into its template attribute.
    if(entity.getEntityState() == 0) { 
      entity.setValue(entity.getEntityInfo().getTemplateAttributeID(), savedTemplate.getID());
    }
    // The error is raised only after every other value was saved and the template link was set.
    // Values over the limit are skipped, but the rest of the template persists.
    if (error)
      throw AppMsg.create(281478294864193L, new Integer(4000));
  }
	
			
  /**
   * saves the value and according attribute for the current templated value
   */
  private static void saveTemplateValueAttribute(IAppEntity entity, AppAttributeInfo attribute, IAppEntity savedTemplate, AppAttributeInfo aggregationAttribute) {
    // Null values are not stored. Entity values are stored by their ID.
    Object contactValue = entity.getValue(attribute.getID()); 
    if (contactValue == null)
      return;

    if (contactValue instanceof IAppEntity)
      contactValue = ((IAppEntity)contactValue).getID(); 

    AppAttributeSelection sel = new AppAttributeSelection();
    sel.putValue(21L);
    sel.putValue(81769L);
    sel.putValue(81771L);
    sel.putValue(151676L);
    sel.putValue(81776L);
    sel.putValue(281478711672833L);
			
    Object value = savedTemplate.getValue(81795L); 
    // If the template's attribute 81795 is not an entity set, nothing is saved. Each value row is
    // saved by itself.
    if (value instanceof IAppEntitySet) {
      IAppEntity templateValue = ((IAppEntitySet)value).addNew(sel);
      templateValue.setValue(81771L, attribute.getID());
				
      //save the time as an offset to the current time, if the attribute is of primitive type time 
      String strVal = attribute.getPrimitiveType() == 1 ? 
	new Integer(
	(int)((Double)contactValue).doubleValue() -
	(int)(new Double(new AppCalendar().toDouble()).doubleValue())).toString() :
	attribute.toString(contactValue); 

      templateValue.setValue(81776L, strVal);

      //if the value of the attribute is of an aggregated entity, then we save a reference to the aggregating attribute
      if (aggregationAttribute != null)
	templateValue.setValue(151676L, aggregationAttribute.getID());

      templateValue.setValue(281478711672833L, null);	    
      templateValue.saveEdit();
    }	
  }


  /**
   * Returns true if the attribute may be stored in a template.
   */
  public static boolean isTemplatable(AppAttributeInfo curAttr, AppEntityHome md) {
    AppOID orderingAttributeOID = curAttr.getEntityInfo().getOrderingAttributeID();
    long typeID = curAttr.getSystemType();

    // Computed attributes, attribute 25, attribute 899743748, the entity's ordering attribute and
    // attributes hidden from the field selector are excluded. The home check is skipped when md is
    // null. Beyond that, only system type 372965377 with a non-abstract target, 372965378
    // aggregations whose target has a template attribute, and types 372965383 and 372965384
    // qualify.
    return (! curAttr.isComputed() && !curAttr.getID().equals(25L) &&
	    (md == null || md.isAttributeForTemplate(curAttr.getID().longValue())) &&
	    (orderingAttributeOID == null || ! orderingAttributeOID.equals(curAttr.getID())) &&
	    curAttr.isShowInFieldSelector() &&
	    curAttr.getID().longValue() != 899743748L &&
	    ((typeID == 372965377L && 
	      curAttr.getEntityToInfo() != null && !curAttr.getEntityToInfo().isAbstract()) ||
	     (typeID == 372965378L &&
	      curAttr.getEntityToInfo() != null && curAttr.getEntityToInfo().getTemplateAttributeID() != null && curAttr.isAggregation()) ||
	     typeID == 372965383L ||
	     typeID == 372965384L));
  }

         
  /**
   * Checks if one or more templates exists for the given name.
   *
   * @param name the template name
   *
   * @return true, if a(one) template(s) exists for the given name, otherwise false
   */
  public static boolean exists(String name) {

    AppTemplateInfo templateInfos[] = getTemplates();
    
    if (name == null || templateInfos == null)
      return false;
    
    for (int i=0; i < templateInfos.length; i++)  
      if (name.equalsIgnoreCase(templateInfos[i].toString()))
	return true;
    
    return false;
  }

  /**
   * Searches all attributes defined in the template entity info and checks 
   * if they are valid for templating. If so and the attribute is required
   * the template attribute list will be searched for this attribute.
   *
   * @return true if all required fields are filled
   */
  public static boolean getAllRequiredFieldsFilled(AppSession session, AppOID templateOID) {
    AppTemplateInfo templateInfo;
    AppTemplateValueInfo[] templateValues;
    AppEntityInfo entityInfo;
    AppEntityHome entityHome;
    AppAttributeInfo[] allAttrs;
    boolean required = true;
    
    if (templateOID != null) {    
      templateInfo = AppTemplates.getTemplate(templateOID);      
      
      if (templateInfo != null) {
	entityInfo = templateInfo.getEntityInfo();
	allAttrs = getAllRequiredAttributes(entityInfo);
	entityHome = session.getEntityHome(entityInfo.getID());
	templateValues = templateInfo.getValues();

	if (allAttrs != null && allAttrs.length > 0) {
	  int i = 0;
	  
	  // The loop stops at the first templatable required attribute that the template does not fill
	  // with a value or with current person "true", and then returns false. Required attributes
	  // that are not templatable are ignored. A null or unknown template, or no required
	  // attributes, gives true.
	  while (required && i < allAttrs.length) {
	    if (isTemplatable(allAttrs[i], entityHome)) {
	      required = false;

	      if (templateValues != null) {
		for (int j = 0; j < templateValues.length; j++) {
		  if (allAttrs[i].getID().equals(templateValues[j].getAttributeID()) &&
		      (templateValues[j].getValue() != null || 
		       "true".equals(templateValues[j].getValueCurrentPerson()))) {
		    required = true;
		    break;
		  }
		}
	      }
	    }

	    i++;
	  } 
	}
      }    
    }

    return required;
  }

  
  /**
   * Looks for all mandatory attributes, but switches into dependent sub entities.
   */
  private static AppAttributeInfo[] getAllRequiredAttributes(AppEntityInfo entity) {
    AppAttributeInfo[] allAttrs;    
    AppList list = new AppList();

    if (entity != null) {
      allAttrs = entity.getAttributes();

      for (int i = 0; i < allAttrs.length; i++) {
	// Dependent attributes of system type 372965377 are not listed themselves. The required
	// attributes of their target entity are collected recursively instead. A null entity yields an
	// empty array.
	if (allAttrs[i].isDependent() && 
	    allAttrs[i].getSystemType() == 372965377L) {
	  list.addItems(getAllRequiredAttributes(allAttrs[i].getEntityToInfo()));
	}
	else if (getAttributeIsRequired(entity, allAttrs[i])) {
	  list.addItem(allAttrs[i]);
	}
      }
    }
    
    return (AppAttributeInfo[])list.getAllItems(AppAttributeInfo.class);
  }

  
  /**
   * Returns true if the attribute is required in the entity and is not of
   * primitive type 3.
   */
  private static boolean getAttributeIsRequired(AppEntityInfo eInfo, AppAttributeInfo aInfo) {
    boolean ret = false;  

    if (aInfo != null) {
      ret = eInfo.isRequired(aInfo) && aInfo.getPrimitiveType() != 3;
    }

    return ret;
  }
}
