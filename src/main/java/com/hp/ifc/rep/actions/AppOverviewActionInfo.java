/*
 * Describes an action that opens a view: it stores the target view's ID, a read-only flag (true
 * unless set otherwise) and an array of overview conditions. It writes and reads these to and from
 * a stream after the superclass fields, tagged with version 1. isEnabled checks the entity and the
 * role's access to the view. getWhere turns each condition into a criterion whose value is read
 * from the superclass's parameter entity.
 */
package com.hp.ifc.rep.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

/**
 * This class represents the action information for an Overview group action.
 *
 */
public class AppOverviewActionInfo extends AppAbstractActionInfo
{
  private static final String commandID  = "ActionsOverview";
  private static final String iconName   = "OverviewAction";
  private static final String actionClassName = "com.hp.ifc.ui.cmd.ActionsOverview";
  
  /**
   * Resolved to a view through AppViews in isEnabled, and written as a plain long by save.
   */
  private AppOID viewID;
  private boolean readOnly =true;
  private AppOverviewConditionInfo[] conditions;
  
  public AppOverviewActionInfo(long actionID, boolean isVisible, long parentID, String fgName, long viewid,
  							   boolean bRead, AppOverviewConditionInfo[] cnd)
  {
    super(actionID, isVisible, parentID, fgName);
	    this.readOnly = bRead;
	    this.viewID = new AppOID(viewid);
    this.conditions = cnd;
  }
  
  /**
   * Leaves viewID and conditions null and readOnly true until load or the setters fill them.
   */
  public AppOverviewActionInfo()
  {
    super();
  }

  /**
   * Loads this instance from the stream.
   */
  public void load(IAppDataStream stream)
  {
    super.load(stream);
    // A version tag other than 1 stops loading before any field of this class is read; the read
    // order after it must match save exactly.
    if (stream.readInt() != 1) throw new AppClassVersionException();     
    viewID = new AppOID(stream.readLong());
    readOnly = stream.readBoolean();
    // Read through AppStreamer, so the array may come back null, as toString and getWhere allow.
    conditions = (AppOverviewConditionInfo[])AppStreamer.readValue(stream);
  }

  /**
   * Saves this instance on the stream.
   */
  public void save(IAppDataStream stream)
  {
    super.save(stream);
    stream.writeInt(1);
    stream.writeLong(viewID.longValue());
    stream.writeBoolean(readOnly);
    AppStreamer.writeValue(stream, conditions);
  }

  
  /**
   * Returns the type of action.
   */
  public int getType()
  {
    return 1;
  }
  /**
   * Returns the command ID.
   */
  public String getCommandID()
  {
    return commandID;
  }

  public AppOID getViewID()
  {
    return viewID;
  }

  
  /**
   * Gets the icon name.
   */
  public String getIconName()
  {
    return iconName;
  }

  //--------------------------------------------------------------------------
  //       GET/SET METHODS
  //--------------------------------------------------------------------------
/**
   * @param viewID
   *            the viewID to set
   */
  public void setViewID(AppOID viewID)
  {
    this.viewID = viewID;
  }

  /**
   * @param conditions
   *            the conditions to set
   */
  public void setConditions(AppOverviewConditionInfo[] conditions)
  {
    this.conditions = conditions;
  }
  
  /**
   * Set ReadOnly flag
   */
  public void setReadOnly(boolean value)
  {
	 this.readOnly = value; 
  }
  
  public boolean isReadOnly()
  {
	  return this.readOnly;  
  }
  
  /**
   * Returns the conditions.
   */
  public AppOverviewConditionInfo[] getConditions()
  {
    return conditions;
  }

  public IAppCommand getCommand()
  {
    return getCommand(actionClassName);
  }
  
  public boolean isEnabled(IAppEntity ent)
  {
    IAppViewInfo view = AppViews.getView(viewID);
    // False for a null entity, an entity without an ID, a home that forbids viewing, a view ID
    // that AppViews cannot resolve, or a role with no access to that view; the checks
    // short-circuit in that order.
    return ent != null &&
           ent.getID() != null &&
           ent.getHome().viewAllowed() &&
           (view != null) &&
           ent.getSession().getRoleInfo().accessToView(view);
  }

  /**
   * Returns attribute selectors for the Overview action info.
   */
  public static AppAttributeSelection getAttributeSelection()
  {
    // Starts from the base action selection, then adds one nested selection under a single key and
    // two flat keys.
    AppAttributeSelection selection = AppAbstractActionInfo.getAttributeSelection(); // Abstract action attributes
    AppAttributeSelection aggregated = new AppAttributeSelection();
    aggregated.putValue(21L);
    aggregated.putValue(2807365726L);
    aggregated.putValue(2807365727L);
    aggregated.putValue(2807365732L);
    aggregated.putValue(2807365737L);
    aggregated.putValue(2807365742L);
    aggregated.putValue(2807365752L);
    aggregated.putValue(2807365747L);
    selection.putValue(2807431170L, aggregated);
    selection.putValue(2720202761L);
    selection.putValue(2720268290L);
    return selection;
  }

  /**
   * Returns the generated where.
   */
  public AppWhere getWhere()
  {
    AppWhere where = new AppWhere();
    AppOverviewConditionInfo[] cond = getConditions();
    // Set when a value is missing on a parameter entity whose state is not 0; that case abandons
    // the loop and rebuilds every criterion from a freshly opened copy.
    boolean bReopen = false;
    if(cond != null)
    {
      for(int i = 0; i < cond.length; i++)
      {
        AppOverviewConditionInfo ci = cond[i];
        Object paramValue = getParamEntity().getValue(ci.getFromAttribute());        
        if (((paramValue == null) && (getParamEntity().getEntityState() != 0)))
        {
          bReopen = true;
          break;
        }                
        AppOID[] fromAttr = ci.getFromAttribute();
        // For a path longer than one step with no loaded value, the first step is read as a parent
        // entity; if that entity is saved, it is reopened with only the rest of the path selected.
        // For path [a, b, c], attr becomes [b, c].
        if ((paramValue == null) && (fromAttr != null) && (fromAttr.length > 1) )
        {        	
        	Object parentValue = getParamEntity().getValue(fromAttr[0]);
        	if ((parentValue instanceof IAppEntity) && (!((IAppEntity)parentValue).isNew()))
        	{
        		IAppEntity ent = ((IAppEntity)parentValue); 
              AppAttributeSelection sel = new AppAttributeSelection();
              AppOID[] attr = new AppOID[fromAttr.length - 1];
              System.arraycopy(fromAttr, 1, attr, 0, attr.length);
              sel.putValue(attr);                            
              IAppEntity arr = ent.getHome().open(ent.getID(), sel);              
              paramValue = arr.getValue(attr);
        	}
        }
        
        AppCriterium crit = new AppCriterium();
        // Entity values are matched by their ID, not by the entity object.
        Object val =  (paramValue instanceof IAppEntity) ? ((IAppEntity)paramValue).getID() : paramValue;    		  
        crit.setValue(ci.getToAttribute(), ci.getOperator(), val, null, AppTimeZone.getCurrentID());
        where.putValue(1, crit);
      }      	  	
    } 
    
    // bReopen is only set inside the null check above, so cond is non-null here.
    if (bReopen)
    {
      where = new AppWhere();
      AppAttributeSelection sel = new AppAttributeSelection();
      for (int i = 0; i < cond.length; i++)
      {
         // Collects every condition's source path once, so a single open call loads them all.
         sel.putValueIfNotExists(cond[i].getFromAttribute());
      }
      IAppEntity arr = getParamEntity().getHome().open(getParamEntity().getID(), sel);
      
      for(int i = 0; i < cond.length; i++)
      {
        AppOverviewConditionInfo ci = cond[i];
        // Read from the reopened entity; a value still null is passed to the criterion as null.
        Object paramValue = arr.getValue(ci.getFromAttribute());
        paramValue =  (paramValue instanceof IAppEntity) ? ((IAppEntity)paramValue).getID() : paramValue;
        AppCriterium crit = new AppCriterium();    		  
        crit.setValue(ci.getToAttribute(), ci.getOperator(), paramValue, null, AppTimeZone.getCurrentID());
        where.putValue(1, crit);
      }        	
    }
    return where;
  }    	
  

  /**
   * Returns string reperesentation of the overview action info.
   * @param session
   *          the session object.
   * @return string representation
   * @see com.hp.ifc.rep.actions.AppAbstractActionInfo#toString(com.hp.ifc.wf.AppSession)
   */
  public String toString(AppSession session)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(super.toString(session));
    // Appends the conditions after the base text, separated by "; ". With two conditions c0 and c1
    // this gives base + c0 + "; " + c1, and with none only the base text.
    if (conditions != null && conditions.length > 0)
    {

      for (int i = 0; i < conditions.length; i++)
      {
        if (i > 0)
        {
          buffer.append("; ");
        }
        buffer.append(conditions[i].toString());
      }
    }
    return buffer.toString();
  }

  //--------------------------------------------------------------------------
  //       INTERNALS
  //--------------------------------------------------------------------------
  public final static String REVISION = "$Revision: 24 $";
}
