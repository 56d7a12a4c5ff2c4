package com.hp.ifc.rep.rules.uirules;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.rules.AppAbstractRuleInfo;
import com.hp.ifc.rep.rules.AppRuleConditionCompound;
import com.hp.ifc.rep.rules.actions.AppRuleActionRefInfo;
import com.hp.ifc.rep.rules.actions.AppRuleActionTypeEnum;
import com.hp.ifc.rep.rules.actions.AppRuleNotificationActionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

/**
 * AppUIRuleInfo is an Rule on the client UI-side, defines the setup of the rule-manager for
 * executing rules. AppUIRuleInfo has a condition and action part.
 */
public class AppUIRuleInfo extends AppAbstractRuleInfo implements Cloneable
{
  /**
   * Written after the superclass data by save; load treats a stored value of 1 or less as the
   * older single-event-type format and converts it.
   */
  private static final int CLASSVERSION = 2;
  
  /**
   * $Revision: 7 $
   */
  public static final String REVISION = "$Revision: 7 $";

  /**
   * default constructor
   */
  public AppUIRuleInfo()
  {
    super();
  }

  /**
   * constructor for elements managed by the resource-manager
   * @param sName Name of Rule-Element
   * @param oId Rule-Element-ID
   * @param oCond AppRuleCondition of the rule
   * @param oMainActions main actions of the rule
   * @param oActionRefs Action References of the rule
   * @param oParentRuleSetId OID of the AppRuleSet this rule is managed in
   * @param bEnabled indicates if the rule is enabled
   * @param iEntityID EntityID for which the rule is defined
   * @param oEventTypes indicates on which events the rule should be executed 
   * {@link com.hp.ifc.rep.rules.uirules.AppUIRuleEventTypeEnum}
   */  
  public AppUIRuleInfo( String sName, AppOID oId, AppRuleConditionCompound oCond,
	                      com.hp.ifc.rep.actions.IAppActionInfo[] oMainActions, AppRuleActionRefInfo[] oActionRefs,
	                      AppOID oParentRuleSetId, boolean bEnabled, int iEntityID, java.util.Vector oEventTypes)
  {
    super(sName, oId, oCond, oMainActions, oActionRefs, oParentRuleSetId, bEnabled, iEntityID, oEventTypes);
  }


  /**
   * constructor for elements wrapped spontaneously by a resource-manager
   * @param sName Name of Rule-Element
   * @param oId Rule-Element-ID
   * @param oCond AppRuleCondition of the rule
   * @param oMainActions main actions of the rule
   * @param oActionRefs Action References of the rule
   * @param oParentRuleSetId OID of the AppRuleSet this rule is managed in
   * @param bEnabled indicates if the rule is enabled
   * @param iEntityID EntityID for which the rule is defined
   * @param iEventType indicates on which event the rule should be executed
   * {@link com.hp.ifc.rep.rules.uirules.AppUIRuleEventTypeEnum}
   */
  public AppUIRuleInfo( String sName, AppOID oId, AppRuleConditionCompound oCond,
                        com.hp.ifc.rep.actions.IAppActionInfo[] oMainActions, AppRuleActionRefInfo[] oActionRefs,
                        AppOID oParentRuleSetId, boolean bEnabled, int iEntityID, int iEventType)
  {
    super(sName, oId, oCond, oMainActions, oActionRefs, oParentRuleSetId, bEnabled, iEntityID, iEventType);
  }

  /**
   * load this object from a data-stream
   *
   * @param oStream input-data-stream
   */
  public void load(IAppDataStream oStream)
  {
    super.load(oStream);
    // Must be read right after super.load, in the same position save writes it, or every later
    // field in the stream is misread.
    int iClassVersion = oStream.readInt();
    // For old data the single _iEventType is turned into the event list. 1 becomes the two types 3
    // and 2; a value outside 0..4 matches no case and adds no event type.
    if (iClassVersion <= 1)
    {
      // older versions stored a single event type; event type 1 stands for the two types 3 and 2
      switch(_iEventType)
      {
        case 0:
        case 2:
        case 3:
        case 4:
          addEventType(_iEventType);
          break;
        case 1:
          addEventType(3);
          addEventType(2);
          break;
      }
    }
  }

  /**
   * save this object to a data-stream
   *
   * @param oStream outtput-data-stream
   */
  public void save(IAppDataStream oStream)
  {
    super.save(oStream);
    // Stays after super.save so that load finds the version at the same offset.
    oStream.writeInt(CLASSVERSION);
  }


  /**
   * checked if at least one touched Attribute is used in the condition
   * @param oAttributes OIDs of the touched attributes
   * @param oObj object
   * @return true, if oAttributes are equal with _oTriggerAttributes
   */
  public boolean triggerAttributesInChangedValues(AppOID[] oAttributes, Object oObj)
  {
    // Each entry is one trigger group. The rule fires if any group matches, and a null array never
    // fires.
    AppOID oTriggerAttributes[][] = getTriggerAttributes();
    if (oTriggerAttributes != null)
    {
      for (int i = 0; i < oTriggerAttributes.length; i++)
      {
        boolean bTrig = compareTriggerAttribute(oAttributes, oObj, oTriggerAttributes[i]);
        if (bTrig)
           return bTrig;
      }
    }
    else
    {
      return false;
    }
    return false;
  }
  /**
   * compares the touched attributes with the trigger attributes from the dictionary
   * @param oAttributes OIDs of the touched attributes
   * @param oObj object
   * @return true, if oAttributes are equal with oTriggerAttributes
   */
  private static boolean compareTriggerAttribute(AppOID[] oAttributes, Object oObj, AppOID[] oTriggerAttributes)
  {
    // A null group matches any change.
    if (oTriggerAttributes == null)
      return true;
    // oAttributes must hold at least one element; only its first OID is compared.
    if (oAttributes[0].equals(oTriggerAttributes[0]))
    {
      // A direct match still fails when the only touched attribute is this OID and the group has
      // two entries.
      if (oAttributes.length==1 && oAttributes[0].longValue()==665649208L &&
        oTriggerAttributes.length == 2)
      {
        return false;
      }
      return true;
    }
    else if (oTriggerAttributes.length > 1 && oAttributes[0].equals(oTriggerAttributes[1]))
    {
      // A match on the second group entry counts only when the object sits under its parent
      // through the attribute named by the first entry. For a non-entity object it counts only
      // when the first entry is this fixed OID.
      if (oObj instanceof IAppEntity)
      {
        Object oParent = ((IAppEntity)oObj).getParent();
        if (oParent instanceof IAppEntity)
        {
          AppOID oParentAttributeId = ((IAppEntity)oParent).getParentAttribute();
          if ((oParentAttributeId != null) && (oParentAttributeId.equals(oTriggerAttributes[0])))
            return true;
          else
            return false;
        }
        else
          return false;
      }
      else if (oTriggerAttributes[0].equals(281478248988673L))
        return true;
      else
        return false;
    }
    else
      return false;
  }

  /**
   * gets all event-types as string
   * @return all event-types, each further one on a new line prefixed by an upper-case label
   */
  public String getEventTypesAsString(AppSession oSession)
  {
    // With no event types the result is empty. Each type after the first goes on a new line,
    // preceded by the upper-cased label.
    StringBuffer buff = new StringBuffer();
    java.util.Enumeration oEnum = eventTypes.elements();
    while (oEnum.hasMoreElements())
    {
      if (buff.length() > 0)
      {
        buff.append(" \r\n");
        buff.append(oSession.getDictionary().getLabelText(281478306988136L).toUpperCase()).append(" ");
      }

      int iType = ((Integer)oEnum.nextElement()).intValue();
      buff.append(AppUIRuleEventTypeEnum.toString(iType, iEntityID));
    }
    return buff.toString();
  }

  /**
   * gets a string explaining the condition of the rule
   * @return a string describing the condition and events
   * @param oSession 
   */
  public String getConditionsString(AppSession oSession)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(getEventTypesAsString(oSession));
    String res = super.getConditionsString(oSession);
    // The condition part is added on its own line only when the superclass returns non-empty text.
    if ((res != null) && (res.length() > 0))
      buff.append(new StringBuffer().append("\r\n").append(AppDictionary.getInstance().getLabelText(281479615610881L)).append(" ").append(res).toString());
    return buff.toString();
  }

  /**
   * validates if the rule makes sence
   * <p>
   * this means that <br>
   * <ul>
   *  <li>the rule must have at least one action or action-reference</li>
   *  <li>on event type 4 no enabled action of type 12 is allowed</li>
   *  <li>on event type 0 no enabled notification action with a severity other than 0 is allowed</li>
   *  <li>on event type 4 no action-reference to the select action is allowed</li>
   *  <li>a single active action-reference to the select action needs another active action besides</li>
   *  <li>several action-references to the select action are not allowed</li>
   * </ul>
   * </p>
   * @throws AppException containing a user-readable message of the mistake
   */
  public void validate()
  {
    AppDictionary dic = AppDictionary.getInstance();
    // A rule with neither actions nor action-references is rejected by the else branch.
    if ( (oActions != null  && oActions.length > 0) || (oActionRefs != null  && oActionRefs.length > 0) )
	  {
	    // Checking, if there is an enabled action of type 12 on event type 4
      int iEvent = -1;
      IAppActionInfo oAction = null;
      boolean bOtherInfo = false;

      // The event-type-4 check runs first, and the event-type-0 check runs only if it found
      // nothing. Only the first offending action is reported.
      if (oActions != null && hasEventType(4))
      {
        for (int i = 0; i < oActions.length; i++)
        {
          if (oActions[i] != null && oActions[i].isEnabled())
          {
            if (oActions[i].getType() == 12)
            {
              bOtherInfo = true;
              iEvent = 4;
              oAction = oActions[i];
              break;
            }
          }
        }
      }
      if (!bOtherInfo)
      {
        // Checking, if there is an enabled notification action (type 10) with a severity other than 0 on event type 0

        if (oActions != null && hasEventType(0))
        {
          for (int i = 0; i < oActions.length; i++)
          {
            IAppActionInfo oCurr = oActions[i];
            if (oCurr != null && oCurr.isEnabled())
            {
              if (oCurr.getType() == 10)
              {
                // Assumes every type 10 action is an AppRuleNotificationActionInfo, otherwise the
                // cast throws.
                if (((AppRuleNotificationActionInfo) oCurr).getSeverity() != 0)
                {
                  bOtherInfo = true;
                  iEvent = 0;
                  oAction = oCurr;
                  break;
                }
              }
            }
          }
        }
      }
      StringBuffer oExc = new StringBuffer();
      if (bOtherInfo)
      {
        // The message arguments are the event name and the action type name.
        String aStrings[]= new String[] {AppUIRuleEventTypeEnum.toString(iEvent), AppRuleActionTypeEnum.toString(oAction.getType())};
        if (iEvent == 0 && oAction.getType() == 10)
        {
          // add the display text of the notification severity to the message
          AppEntityInfo oSeverityEntity = AppObjectModel.getEntityInfo(372672L);
          AppAttributeSelection oASel = new AppAttributeSelection();
          oASel.putValue(oSeverityEntity.getPrimaryKeyID());
          oASel.putValue(oSeverityEntity.getDefaultShowAttributeID());
      
          int iSeverity = ((AppRuleNotificationActionInfo)oAction).getSeverity();
          AppWhere oWLoadObj = new AppWhere(oSeverityEntity.getPrimaryKeyID().longValue(),new Integer(iSeverity));
          // The primary key was put first, so value 1 is the default show attribute. If nothing
          // loads, the message goes out without the severity text.
          AppRecordset oRes = AppWorkflowManager.getSystemSession().getEntityHome(372672L).load(oASel, oWLoadObj);
          if (oRes != null)
          {
            String aSeverityType = oRes.getValue(1).toString();
            aStrings[1] = new StringBuffer().append(aStrings[1]).append(" '").append(aSeverityType).append("'").toString();
          }
        }
         // Thrown at once, so the action-reference checks below are skipped.
         oExc.append(dic.getMessageText(633318793019906L, aStrings));
        throw new AppException(oExc.toString());
      }
	    // Checking, if there is an action reference to the select action on event type 4
	    // or several action-refs to the select action
      boolean bActionRefOnBeforeSelect = false;
	    int iSelectNotifications = 0; 
	    AppRuleActionRefInfo oActionRef = null;
	    if (oActionRefs != null)
	    {
		    for (int i=0; i<oActionRefs.length; i++)
		    {
			    if (oActionRefs[i] != null)
			    {
			      // remember the action-ref for the error-message
			      if (oActionRefs[i].getActionID().longValue() == 633318793085433L)
			      {
                // Select refs are counted whether blocked or not. oActionRef keeps the last one
                // found.
                if (hasEventType(4))
                {
                  bActionRefOnBeforeSelect = true;
                }
				        oActionRef = oActionRefs[i];
				        iSelectNotifications++;
			      }
		      }
		      // Only a count of 1 or of 2 and more matters, so counting can stop once both facts
		      // are known.
		      if (bActionRefOnBeforeSelect && iSelectNotifications >= 2)
		        break;
		    }
	    }
      // Stays true while oExc holds no message; any message makes it false and leads to the throw
      // at the end.
      boolean bWarnThere = true;
	    if (bActionRefOnBeforeSelect)
	    {
         oExc.append(dic.getMessageText(633318793019906L, new String[] {AppUIRuleEventTypeEnum.toString(4), oActionRef.getName()}));
         bWarnThere = false;
	    }
	    boolean bWarnNoOtherAction = iSelectNotifications == 1;
	    if (bWarnNoOtherAction)
	    {
	      // A blocked sole select ref needs no other action.
	      if (! oActionRef.getBlocked())
	      {
	        // so we have an active action-ref only
	        // but is there any other action?
		      Object[] oActions = getActionObjects();
          boolean bOtherActions = false;
		      for ( int i=0;i<oActions.length;i++ )
		      {
		        if ( oActions[i] instanceof AppRuleActionRefInfo )
		        {
			        AppRuleActionRefInfo oCRef = (AppRuleActionRefInfo)oActions[i];
			        if (oCRef.getActionID().longValue() != 633318793085433L)
			        {
			          if (oCRef.getBlocked() == false)
			          {
			            bOtherActions = true;
                  break;
                }
              }
            }
		        else
		        {
			        if (oActions[i] instanceof IAppActionInfo && ((IAppActionInfo)oActions[i]).isEnabled() )
			        {
                bOtherActions = true;
                break;
			        }
		        }
		      }
		      bWarnNoOtherAction = !bOtherActions;
          // the action-ref to the select action is fine if there's another action besides
	      }
	      else
	        bWarnNoOtherAction = false;
	    }
	    if (bWarnNoOtherAction)
	    {
			  String sProbHint = dic.getMessageText(633318793019900L);
          // A line break separates messages only when one was already added.
          if (bWarnThere == false)
	        oExc.append("\r\n");
        bWarnThere = false;
			  oExc.append(sProbHint);
	    }
	    if (iSelectNotifications >= 2)
	    {
			  String sProbHint = dic.getMessageText(633318793019903L);
          if (bWarnThere == false)
	        oExc.append("\r\n");
        bWarnThere = false;
			  oExc.append(sProbHint);
	    }
      // All collected messages are thrown together in one exception.
      if (bWarnThere == false)
        throw new AppException(oExc.toString());
    }
	  else 
	    throw AppMsg.create(281479176192049L);
  }
}
