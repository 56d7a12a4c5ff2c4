package com.hp.ifc.ev.rules;

import com.hp.idk.rep.Entity;
import com.hp.idk.rep.WFAttributesPerCategory;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.functions.AppExecuteValueFunction;
import com.hp.ifc.rep.functions.AppValueContainer;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.rep.rules.actions.AppRuleDataUpdatesInfo;
import com.hp.ifc.rep.rules.actions.AppRuleUpdateDataInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppLogWriter;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.Enumeration;

/**
 *  <p><strong><font color="#880022">Description</font></strong>:
 *  Backend rule data update
 *  <p>
 *  $Revision: 22 $
 *
 * @see AppExecuteValueFunction
 */
public class AppExecuteDataUpdate
{
  private static final String _context = "RuleManager:Update";
  private static final String _contextWarning = "RuleManager Warning:Update";
  private static final String _contextError = "RuleManager Error:Update";


  /**
   *  The maximal number of retries if saving the edition failed with a conflict.
   */
  protected static final int MAX_RETRY_COUNT = 3;

  public static final String REVISION = "$Revision: 22 $";


  /**
   *  Executes the data update of a rule.
   *
   *  @param	logging
   *  Flag to log the execution of the rule.
   *
   *  @param	entity
   *  The entity of which the rule is triggered.
   *
   *  @param	action
   *  The rule info.
   *
   *  @param	ReverseAttributeInfo
   *  The info of the reverse related attribute. This is needed for remember the updated entity
   *  in the AppUpdatedByDBRuleQueue queue.
   *
   *  @param	entityId
   *  The id of the trigger entity, remembered additionally in the
   *  AppUpdatedByDBRuleQueue queue.
   *
   *  @param  rulename
   *  Name of the rule, only used for logging.
   *
   *  @param  editing
   *  Indicates, if for the execution of this action a new edition should be
   *  started. This is only <strong>false</strong>, if the execution shall be done
   *  in an already edition.
   */
  public static void execute(boolean logging, IAppEntity entity, AppRuleDataUpdatesInfo action, long ReverseAttributeInfo, long entityId, String rulename, boolean editing)
  {
  	execute(logging, entity, action, ReverseAttributeInfo, entityId, rulename, editing, null);
  }

  /**
   * The session is used only to compute the value from the trigger entity, and it is null when
   * called through the shorter overload.
   */
  public static void execute(boolean logging, IAppEntity entity, AppRuleDataUpdatesInfo action, long ReverseAttributeInfo, long entityId, String rulename, boolean editing, AppSession session)
  {
    if (logging)
	{
      AppLog.log(_context, "Rule: " + rulename + ", " +
                 ((AppAbstractRuleActionInfo)action).toStringEx());
	}

    AppRuleUpdateDataInfo aUpdateDataInfos[] = action.getUpdateDataInfos();
    try
    {
      //
      // Retry the complete edition, if saving it failed with a conflict.
      //
      int retryCounter = 0;
      boolean retry;
      do
      {
        retry = false;

        if (editing)
          entity.beginEdit(false);

        for (int i = 0; i < aUpdateDataInfos.length; i++)
        {
          AppRuleUpdateDataInfo data = aUpdateDataInfos[i];

          //
          // Get the new value and the old value of the entity.
          //
          AppOID attributeIds[] = data.getAttribute();
          // The last id of the path is the attribute to set, and the earlier ids lead to its
          // owner. An empty path throws here, before update's case 0 is reached.
          AppAttributeInfo attr = AppObjectModel.getAttributeInfo(attributeIds[attributeIds.length - 1]);
          Object newValue = null;

          AppValueContainer vcFrom = data.getValueFromField();
          // With related-item values, newValue stays null here and is computed per related entity
          // in updateRelatedItems.
          if (!vcFrom.getUseRelatedItemValues())
            newValue = vcFrom.getRealValue(entity, session);

          if (logging)
          {
            StringBuffer sb = new StringBuffer("Rule: ");
            sb.append(rulename);
            sb.append(", ");
            sb.append(data.toString(entity.getSession()));
            sb.append(", Value: ");
            sb.append(attr.valueToString(entity.getSession(), newValue));

            AppLog.log(_context, sb.toString());
          }

          Object oldValue = entity.getValue(attributeIds);

          // Function 21 clears the value
          boolean clear = false;
          if ((vcFrom.getFunctionInfo() != null) && (vcFrom.getFunctionInfo().getFunction().iValue == 21))
            clear = true;

          //
          // Reverse related
          //
          if (data.getRelatedEntityID() != null)
            updateRelatedItems(attributeIds, entity, attr, newValue, oldValue, data.getReverseServiceEventRelationAttribute(), data.getRelatedAttribute(), data.getRelatedEntityID(), data.getReverseServiceEventRelationEntityID(), vcFrom, clear, editing);
          else
            //
            // Related/not related
            //
            update(attributeIds, entity, attr, newValue, oldValue, clear, editing);
        }

        if (editing)
        {
          //
          // Check the changes
          //
          AppUpdatedByDBRuleEntry man = new AppUpdatedByDBRuleEntry(ReverseAttributeInfo, entityId);
          // The queue entry is put before saveEdit. It is taken out again when nothing changed or
          // the save failed with id 18, so it stays only after a successful save or when another
          // error is rethrown.
          AppUpdatedByDBRuleQueue.put(man);
          if (entity.isChanged())
          {
            try
            {
              entity.saveEdit();
            }
            catch (AppException e)
            {
              if (e.getId() == 18L)
              {
                AppUpdatedByDBRuleQueue.remove(man);

                // With MAX_RETRY_COUNT 3, a save failing with id 18 is retried up to three times,
                // so four saves in all. After the last one retry stays false and the loop ends
                // without rethrowing, so the outer handler does not log it.
                if (retryCounter++ < MAX_RETRY_COUNT)
                {
                  retry = true;
                  // The next pass starts a new edition when editing is set and applies every
                  // update again, so values are recomputed from the refreshed state.
                  entity.refreshEdit();
                }
              }
              else
                throw e;
            }
          }
          else
            AppUpdatedByDBRuleQueue.remove(man);
        }
      }
      while (retry);
    }
    catch (AppException e)
    {
      // Id 18 escaping from a nested save is logged briefly with the entity's name and functional
      // id. Other errors are logged in full. No exception ever leaves execute.
      if ((e.getId() == 18L) && (entity != null))
      {
        StringBuffer sb = new StringBuffer("A problem occured while executing rule \"");
        sb.append(rulename);
        sb.append("\" for \"");
        sb.append(entity.getEntityInfo().getName());
        sb.append("\" with ID ");
        sb.append(entity.getFunctionalId());
        sb.append(" :\n");
        sb.append(e.getMessage());

        AppLog.log(_contextError, sb.toString());
      }
      else
      {
        AppLogWriter.logContext(_contextError);
		AppLog.log(_contextError, "Rule: " + rulename + " " + ((AppAbstractRuleActionInfo)action).toStringEx());
        AppLog.log(_contextError, e);
      }
    }
    catch (RuntimeException e)
    {
      AppLogWriter.logContext(_contextError);
      AppLog.log(_contextError, "Rule: " + rulename + " " + ((AppAbstractRuleActionInfo)action).toStringEx());
      AppLog.log(_contextError, e);
    }
    catch (Throwable e)
    {
      AppLog.log(_contextError, "Rule: " + rulename + " " + ((AppAbstractRuleActionInfo)action).toStringEx());
      AppLog.log(_contextError, e);
    }
  }

  /**
   *  Executes the data update of a rule.
   *
   *  @param	logging
   *  Flag to log the execution of the rule.
   *
   *  @param	action
   *  The rule info.
   *
   *  @param	ReverseAttributeInfo
   *  The info of the reverse related attribute. This is needed for remember the updated entity
   *  in the AppUpdatedByDBRuleQueue queue.
   *
   *  @param  rulename
   *  Name of the rule, only used for logging.
   *
   *  @param  editing
   *  Indicates, if for the execution of this action a new edition should be
   *  started. This is only <strong>false</strong>, if the execution shall be done
   *  in an already edition.
   */
  public static void execute(boolean logging, AppRuleDataUpdatesInfo action, long ReverseAttributeInfo, String rulename, boolean editing)
  {
    // The trigger is the action's parameter entity, and the trigger id passed is 0.
    execute(logging, ((AppAbstractRuleActionInfo)action).getParamEntity(), action, ReverseAttributeInfo, 0, rulename, editing);
  }

  /**
   *  Creates and checks the new value.
   *
   *  @param	attr
   *  Changing attribute
   *
   *  @param	newValue
   *  New value
   *
   *  @param	oldValue
   *  Old value
   *
   *  @return	Object of the PrimitiveType.
   */
  private static Object getAndCheckNewValue(AppSession session, AppAttributeInfo attr, Object newValue, Object oldValue)
  {
    //
    // Cut the string to the maximal length
    //
    if ((attr.getPrimitiveType() == 2) && (newValue instanceof String) && (((String)newValue).length() > attr.getMaxLength()))
      newValue = ((String)newValue).substring(0, attr.getMaxLength());

    //
    // Use the ID of an entity reference
    //
    if (newValue instanceof IAppEntity)
      newValue = ((IAppEntity)newValue).getID();

    //
    // Set it in the type object
    //
    return attr.toObject(session, newValue);
  }

  /**
   * Fills sel in place and returns it, or returns null if any lookup fails. For related updates
   * only the related attribute is added, with an empty nested selection.
   */
  public static AppAttributeSelection getAttributeSelection(AppAttributeSelection sel, AppRuleDataUpdatesInfo action, AppOID entity)
  {
    AppRuleUpdateDataInfo[] upds = action.getUpdateDataInfos();
    try
    {
      for (int i=0; i<upds.length; i++)
      {
        AppRuleUpdateDataInfo upd = upds[i];

        if (upd.getRelatedEntityID() != null)
        {
          if (upd.getRelatedAttribute() != null)
            sel.putValueIfNotExists(upd.getRelatedAttribute(), new AppAttributeSelection());
        }
        else
        {
          if(upd.getAttribute() != null)
            sel.putValueIfNotExists(upd.getAttribute());
        }

        AppValueContainer vcFrom = upd.getValueFromField();
        // Related-item values are read from each related entity once it is opened, so they are not
        // added to the trigger's selection.
        if (!vcFrom.getUseRelatedItemValues())
        {
          for (Enumeration ae = AppExecuteValueFunction.getAttributesFromStructure(vcFrom).elements(); ae.hasMoreElements();)
          {
            Object field = ae.nextElement();
            if (field instanceof AppOID[])
              sel.putValueIfNotExists((AppOID[])field);
            else
              if (field instanceof AppOID)
                sel.putValueIfNotExists((AppOID)field);
          }
        }
      }

      // Required attributes are added so that the entity can be saved after the update.
      if (entity != null)
      {
        //
        // Add the required attributes of the entity
        //
        AppEntityInfo eInfo = AppObjectModel.getEntityInfo(entity);
        AppAttributeInfo[] attrs = eInfo.getAttributes();
        for (int ii = 0; ii < attrs.length; ii++)
        {
          AppOID attrId = attrs[ii].getID();
          if (eInfo.isRequired(attrs[ii]))
            sel.putValueIfNotExists(attrId);
        }
      }

      return sel;
    }
    catch (AppException e)
    {
      AppLogWriter.logContext(_contextError);
      AppLog.log(_contextError, e);
    }
    catch (Throwable e)
    {
      AppLog.log("AppExecuteUpdateData", e);
    }

    return null;
  }

  /**
   * For custom fields the value is set only if the category allows it. If the category lookup
   * throws, allowed stays true and the value is set.
   */
  private static void setNewValue(IAppEntity e2, AppAttributeInfo pos1, Object newValue, Object oldValue, boolean clear)
  {
	boolean allowed = true;
	
	if ( null != pos1 && pos1.isCustomField() ){
		try
		{
			AppOID catAtt = ( (Entity) e2 ).getHome().getCategoryAttributeID();
					    
			if ( null != catAtt ){
			    Object catItemId = e2.getValue(catAtt);
				allowed = WFAttributesPerCategory.isEnabled(pos1.getID(), catItemId);
			}
		}
		catch (Throwable th)
		{
			AppLog.log(_contextError, th);
		}

		try
		{
			// The rejection is created as an exception only to be logged here. The method returns
			// without touching the value.
			if (!allowed)  {
				throw AppMsg.create(337313793L, e2.getEntity(), new AppOID[] {pos1.getID()});
			}
		} catch (RuntimeException rt){
			AppLogWriter.logContext(_contextError);
		    AppLog.log(_contextError, rt);
		    return;
		}
	}
	
  	if (clear)
  	{
      e2.setValue(pos1.getID(), null, false);
  	}
  	else
  	{
      Object value = getAndCheckNewValue(e2.getSession(), pos1, newValue, oldValue);
      // If conversion yields null for a non-null input, the old value is kept. Only an input that
      // is null itself clears the attribute.
      if (value != null)
        e2.setValue(pos1.getID(), value, false);
      else
        if (newValue == null)
          e2.setValue(pos1.getID(), value, false);
  	}
  }

  /**
   * Sets the value along an attribute path. Master entities on the path are opened and saved on
   * their own. Non-master ones are changed inside the caller's edition through transferChanges.
   */
  static void update(AppOID[] attributeIds, IAppEntity entity, AppAttributeInfo attr, Object newValue, Object oldValue, boolean clear, boolean editing)
  {
    //
    // Set the value depending on the length of the attribute path
    //
    switch (attributeIds.length)
    {
      case 0:
        break;

      case 1:
        // An edition is started only when the entity state is 2.
        if (entity.getEntityState() == 2)
          entity.beginEdit(false);

        setNewValue(entity, attr, newValue, oldValue, clear);
        break;

      case 2:
      	// A master target is reopened with only the attribute being set selected, then edited and
      	// saved apart from the trigger entity.
      	if (AppObjectModel.getAttributeInfo(attributeIds[0]).getEntityToInfo().isMaster())
        {
          IAppEntity e = (IAppEntity)entity.getValue(attributeIds[0]);
          if ((e != null) && (e.getID() != null))
          {
            AppEntityInfo ei = AppObjectModel.getAttributeInfo(attributeIds[0]).getEntityToInfo();
            e = entity.getSession().getEntityHome(ei.getID().longValue()).open(e.getID(), new AppAttributeSelection(attributeIds[1]));
            e.beginEdit(false);
            setNewValue(e, attr, newValue, oldValue, clear);
            if (e.isChanged())
              e.saveEdit();
          }
        }
        else
        {
          IAppEntity e = (IAppEntity)entity.getValue(attributeIds[0]);
          if (editing)
            e.beginEdit(false);

          setNewValue(e, attr, newValue, oldValue, clear);

          //
          // Transfer the changes to the entity
          //
          if (editing)
            e.transferChanges();
        }
        break;

      default:
      	//
        // Open the master entity of the path in edit mode, set the value and save it
        //
        AppEntityInfo ei = AppObjectModel.getAttributeInfo(attributeIds[attributeIds.length-2]).getEntityToInfo();
        // Example: for the path [a,b,c,d], ids is [a,b,c], which reaches the entity that owns d.
        // If neither of the last two hops ends at a master, nothing is set.
        if (ei.isMaster())
        {
          AppOID[] ids = new AppOID[attributeIds.length-1];
          for (int j=0; j<ids.length; j++)
            ids[j] = attributeIds[j];

          IAppEntity e2 = (IAppEntity) entity.getValue(ids);
          if ((e2 != null) && (e2.getID() != null))
          {
            //
            // Reopen the entity with the selection of the loaded entity
            //
            ei = AppObjectModel.getAttributeInfo(attributeIds[attributeIds.length-2]).getEntityToInfo();
            // A new instance is opened from its home with the loaded selection, so the edit and
            // save do not run on the copy held by the trigger entity.
            e2 = e2.getSession().getEntityHome(ei.getID().longValue()).open(e2.getID(), e2.getSelection());

            e2.beginEdit(false);
            setNewValue(e2, attr, newValue, oldValue, clear);
            if (e2.isChanged())
              e2.saveEdit();
          }
        }
        else
        {
          // The child reached by the last hop is edited inside the master parent's edition, and
          // the parent is then saved.
          ei = AppObjectModel.getAttributeInfo(attributeIds[attributeIds.length-3]).getEntityToInfo();
          if (ei.isMaster())
          {
            //
            // Open parent/master
            //
            AppOID[] ids = new AppOID[attributeIds.length-2];
            for (int j=0; j<ids.length; j++)
              ids[j] = attributeIds[j];

            IAppEntity parent = (IAppEntity) entity.getValue(ids);
            if ((parent != null) && (parent.getID() != null))
            {
              //
              // Reopen the parent with the selection of the loaded entity
              //
              ei = AppObjectModel.getAttributeInfo(attributeIds[attributeIds.length-3]).getEntityToInfo();
              parent = parent.getSession().getEntityHome(ei.getID().longValue()).open(parent.getID(), parent.getSelection());
              parent.beginEdit(false);

              //
              // Get the child: r/r-->m
              //
              IAppEntity child = (IAppEntity) parent.getValue(attributeIds[attributeIds.length-2]);
              if (editing)
                child.beginEdit(false);

              setNewValue(child, attr, newValue, oldValue, clear);

              //
              // Transfer the changes to the parent
              //
              if (editing)
                child.transferChanges();

              if (parent.isChanged())
                parent.saveEdit();
            }
          }
        }
        break;
    }
  }

  /**
   * The last two long parameters receive the reverse relation attribute and entity id of the
   * update data, not the values of the same names given to execute.
   */
  private static void updateRelatedItems(AppOID[] attributeIds, IAppEntity entity, AppAttributeInfo attr, Object newValue, Object oldValue, long ReverseAttributeInfo, AppOID relatedAttribute, AppOID relatedEntity, long entityId, AppValueContainer vcFrom, boolean clear, boolean editing) throws Exception
  {
    IAppEntitySet eSet = null;

    Object value = null;

    //
    // Build the attribute selection for the query
    //
    AppAttributeSelection sel = new AppAttributeSelection();
	sel.putValueIfNotExists(attributeIds);

    // The reverse query is used only when a reverse attribute is given and no related attribute
    // is. Otherwise the related attribute's set is used, even if a reverse attribute is also
    // given.
    if ((ReverseAttributeInfo != 0) && (relatedAttribute == null))
    {
      AppEntityHome home = entity.getSession().getEntityHome(relatedEntity);

      //
      // Build where clause
      //
      AppWhere w = new AppWhere();
      AppCriterium c1 = new AppCriterium();
      // The criterion follows the reverse attribute and then entityId, and it must match the
      // trigger entity's ID.
      long[] path = {ReverseAttributeInfo, entityId};
      c1.putValue(path, entity.getID());
      w.putValue(0x1, c1);

      eSet = home.find(sel, w);
    }
    else
      eSet = entity.getValueAsSet(relatedAttribute.longValue());

    //
    // Update the attribute for all related entities
    //
    AppOID[] ids = eSet.getIdList();
    for (int ii = 0; ii < ids.length; ii++)
    {
    	IAppEntity entity2 = eSet.open(ids[ii], sel, false);

        // Per-item values replace newValue and oldValue on every iteration. Otherwise every
        // related entity gets the same value computed from the trigger entity.
        if (vcFrom.getUseRelatedItemValues())
        {
          newValue = vcFrom.getRealValue(entity2);
          oldValue = entity2.getValue(attributeIds);
        }

        //
        // An entity of the set can already be in edition, so this
        // error must not stop the execution for the rest of the set.
        //
        try
        {
          update(attributeIds, entity2, attr, newValue, oldValue, clear, editing);
        }
    	catch (AppException e)
    	{
    	  //
    	  // Only this error is ignored with a warning,
    	  // all other cases must be forwarded.
    	  //
          if (e.getId() != 281479927169637L)
             throw e;
          AppLog.log(_contextWarning, e.getMessage());
        }

        // Save entity
        if (entity2.isChanged())
          entity2.saveEdit();
      }
  }
}
