package com.hp.ifc.rep.actions;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppAbstractNumber;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.IAppComparable;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * This class represents the action information for an Smart Link action.
 *
 */
public class AppSmartLinkActionInfo extends AppAbstractActionInfo
{
  //--------------------------------------------------------------------------
  //       VARIABLES
  //--------------------------------------------------------------------------
  private static final String commandID = "ActionsSmartLink";
  private static final String iconName   = "SmartAction";
  private static final String actionClassName = "com.hp.ifc.ui.cmd.ActionsSmartLink";

  /** 
   * Resource manager for the linked applications. 
   */
  private static final AppResourceManager rsApplications = AppResourceManager.get(AppSystem.getUserFolder() + "applications.dat");
 
  /**
   * Simple date formatter for  dotted notation (yyyy.MM.dd.HH.mm.ss).
   */
  private static final SimpleDateFormat sdfDotted = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss"); 
  
  private AppOID applicationID;
  private AppSmartLinkParameterInfo[] parameters;
  private boolean useURLEncoding;

  //--------------------------------------------------------------------------
  //       METHODS
  //--------------------------------------------------------------------------

  /**
   * The constructor for the smart link action information object.
   */
  public AppSmartLinkActionInfo(long actionID, boolean isVisible, long parentID, String fgName, long applicationid,
                                AppSmartLinkParameterInfo[] params, boolean bUseURLEncoding)
  {
    super(actionID, isVisible, parentID, fgName);
    this.applicationID = new AppOID(applicationid);
    this.useURLEncoding = bUseURLEncoding;
    this.parameters = params;
  }

  /**
   * The AppSmartLinkActionInfo default constructor.
   */
  public AppSmartLinkActionInfo()
  {
    super();
  }

  /**
   * Loads the instance from the stream.
   */
  public void load(IAppDataStream stream)
  {
    super.load(stream);
    if (stream.readInt() != 1)
      throw new AppClassVersionException();
    applicationID = new AppOID(stream.readLong());
    parameters = (AppSmartLinkParameterInfo[])AppStreamer.readValue(stream);
    // The field order here is ID, parameters, flag, and it must match save. It differs from the
    // overview action's order.
    useURLEncoding = stream.readBoolean();
  }

  /**
   * Saves the instance on the stream.
   */
  public void save(IAppDataStream stream)
  {
    super.save(stream);
    stream.writeInt(1);
    stream.writeLong(applicationID.longValue());
    AppStreamer.writeValue(stream, parameters);
    stream.writeBoolean(useURLEncoding);
  }

  /**
   * Returns application resources.
   */
  public static AppResourceManager getResourcesApplications()
  {
    return rsApplications;
  }

  /**
   * Returns the type of the action. 
   */
  public int getType()
  {
    return 2;
  }

  /**
   * Returns the command ID.
   */
  public String getCommandID()
  {
    return commandID;
  }

  /**
   * Returns the icon name.
   */
  public String getIconName()
  {
    return iconName;
  }

  /**
   * Returns the command.
   */
  public IAppCommand getCommand()
  {
    return getCommand(actionClassName);
  }

  /**
   * Returns the smart link parameters.
   * @return the smart link parameters 
   */
  public AppSmartLinkParameterInfo[] getParameters()
  {
    return parameters;
  }

  /**
   * Returns the identifier of the application.
   * @return the identifier of the application. 
   */
  public AppOID getApplicationID()
  {
    return applicationID;
  }

  /**
   * Checks if the action is enabled for the specified entity.
   */
  public boolean isEnabled(IAppEntity ent)
  {
    // Enabled for any stored entity whose home allows viewing. The application itself is not
    // checked.
    return ent != null && (ent.getID() != null) && ent.getHome().viewAllowed();
  }

  /**
   * Sets smart link parameters.
   * @param parameters
   *          smart link parameters
   */
  public void setParameters(AppSmartLinkParameterInfo[] parameters)
  {
    this.parameters = parameters;
  }

  /**
   * Set the application identifier.
   * @param value
   *          the application identifier
   */
  public void setApplicationID(AppOID value)
  {
    this.applicationID = value;
  }

  /**
   * Returns <tt>true</tt> when URL encoding is necessary.
   */
  public boolean isUseURLEncoding()
  {
    return useURLEncoding;
  }

  /**
   * Sets URL encoding.
   */
  public void setUseURLEncoding(boolean useURLEncoding)
  {
    this.useURLEncoding = useURLEncoding;
  }
  
  
  /**
   * Returns attribute selectors for the smart link action info.
   */
  public static AppAttributeSelection getAttributeSelection()
  {
    AppAttributeSelection selection = AppAbstractActionInfo.getAttributeSelection(); // Abstract action attributes
    AppAttributeSelection aggregated = new AppAttributeSelection();
    aggregated.putValue(21L);
    aggregated.putValue(415969L);
    aggregated.putValue(415980L);
    selection.putValue(416364L, aggregated);
    selection.putValue(416495L, AppSmartLinkParameterInfo.getAttributeSelection());
    return selection;
  }
  
  /**
   * Returns the parameter string. When unknown parameters detected, the variables are skipped.
   * @return parameters string
   */
  public String getParameterString()
  {
    return getParameterString(getParameters(), getParamEntity(), isUseURLEncoding());
  }
  
  /**
   * Returns the parameter string. When unknown parameters detected, the variables are skipped.
   * @param params
   *            the parameters
   * @param paramEntity
   *            entity used as a reference for the attribute values
   * @return parameters string
   */
  
  public static String getParameterString(AppSmartLinkParameterInfo[] params, IAppEntity paramEntity)
  {
      // Without a flag, no URL encoding is applied.
      return getParameterString(params, paramEntity, false);    
  }
  
  /**
   * Returns the parameter string. When unknown parameters detected, the variables are skipped.
   * @param params
   *            the parameters
   * @param paramEntity
   *            entity used as a reference for the attribute values
   * @param bUseURLEncoding
   *            <tt>true</tt> when URL encoding is necessary
   * @return parameters string
   */
  public static String getParameterString(AppSmartLinkParameterInfo[] params, IAppEntity paramEntity,
										  boolean bUseURLEncoding)
  {
	  // Sorts the caller's array in place. Parameters are concatenated in sorted order, not in the
	  // order given.
	  AppArrays.sort((IAppComparable[]) params);  
    String parms = "";

    // With no entity, each parameter is rendered with its own toString, and variable replacement
    // is skipped.
    if (paramEntity == null)
    {
      for (int i = 0; i < params.length; i++)
        parms += params[i].toString();
      return parms;
    }

    if (params != null)
    {
      for (int i = 0; i < params.length; i++)
      {
        String parmValue;
        AppOID attr[] = params[i].getAttribute();
        // An empty or null path yields "", so the pre- and post-text are still emitted. A null
        // value, by contrast, skips only the value.
        if (attr != null && attr.length > 0)
        {
        	AppAttributeInfo attrinfo = AppObjectModel.getAttributeInfo(attr[attr.length - 1]);
        	// For attributes with this system type or a numeric data type, the raw value's
        	// toString is used instead of the attribute's string formatting.
        	if (attrinfo.getSystemType() == 372965382L || (attrinfo.getAttributeTypeInfo() != null && attrinfo.getAttributeTypeInfo().getAppDataType() instanceof AppAbstractNumber))  {
        		Object obj = AppSmartLinkActionInfo.getValue(paramEntity, attr);        		 
        		parmValue = (obj != null) ? obj.toString() : null;        	
        	} else   {
        	    parmValue = AppSmartLinkActionInfo.getValueAsString(paramEntity, attr);
        	} 
        }
        else
          parmValue = "";
        
        // URLEncoder uses form encoding, so spaces become "+". The replace turns them into "%20".
        // For example, "a b&c" becomes "a+b%26c" and then "a%20b%26c". A literal "+" is already
        // "%2B", so it is left alone.
        if (parmValue != null && bUseURLEncoding)
        { 
          parmValue = URLEncoder.encode(parmValue);          
          parmValue = AppUtilities.replace(parmValue, "+", "%20", false);          
        }

		//When unknown parameters detected, the variables are skipped.
		if ( parmValue == null )
			parms += ((params[i].getPreText()  != null) ? params[i].getPreText()  : "")
							+ ((params[i].getPostText() != null) ? params[i].getPostText() : "");
		else        
			parms += ((params[i].getPreText()  != null) ? params[i].getPreText()  : "")
							+ parmValue
							+ ((params[i].getPostText() != null) ? params[i].getPostText() : "");
      }
    }      
    // Variables are replaced after encoding, so substituted text, and pre- and post-text, are
    // never URL-encoded.
    parms = AppUtilities.replaceVariables(parms, paramEntity.getEntityInfo(), paramEntity.getSession());
    return parms;
  }
  
  /**
   * Returns the value as a string.  
   *
   * @param paramEntity the entity
   * @param attr an attribute reference path 
   * @return a string value 
   */
  public static String getValueAsString(IAppEntity paramEntity, AppOID attr[])
  {
	  return getValueAsString(paramEntity, attr, true);
  }
  /**
   * Returns the value as a string.  When asString is false, the value is formatted for a use in smart link.   
   *
   * @param paramEntity the entity
   * @param attr an attribute reference path 
   * @param asString
   *          flag to indicate the value should returned as a string, otherwise as a smart link representation
   * @return a string value 
   */
  public static String getValueAsString(IAppEntity paramEntity, AppOID attr[], boolean asString)
  {
	// Smart link formatting. attr must be non-null and non-empty, because its last element is read
	// directly.
	if (!asString) 
	{   	
	      String rv = null;
	      Object paramValue = getValue(paramEntity, attr);
	      AppAttributeInfo attrinfo = AppObjectModel.getAttributeInfo(attr[attr.length - 1]);
	      // For this system type, an entity gives its ID text and an OID gives its text. Anything
	      // else gives "", which becomes null below.
	      if (attrinfo.getSystemType() == 372965377L)
	      {
	        	if( paramValue instanceof IAppEntity && ((IAppEntity)paramValue).getID() != null)
	        	{
	        		paramValue = ((IAppEntity)paramValue).getID();
	        		rv = paramValue.toString();
	        	} else if (paramValue instanceof AppOID)
	        	{
	        		paramValue = paramValue.toString();
	        		rv = paramValue.toString();
	        	}else {
	        		rv = "";
	        	}
	      } else if( paramValue instanceof Double && attrinfo.getPrimitiveType() == 1) {
	            sdfDotted.setTimeZone(TimeZone.getTimeZone("UTC"));
	    		rv =  sdfDotted.format(AppUtilities.doubleToDate(((Double)paramValue).doubleValue()));	    	
	      } else {
	    	   rv = attrinfo.toString(paramValue);
	      }
	      // Null, "" or "null" after trimming gives null. Whitespace-only text trims to "" and is
	      // returned as "".
	      if(rv == null || rv.length() == 0 || rv.trim().equals("null"))
	    	  rv = null;
	      else
	    	  rv = rv.trim();
	
	      return rv;
	} else {
		// Resolution order: the loaded value, then a known null, then one reopen for a single
		// attribute, then navigation through the first path step for longer paths.
		if( paramEntity == null || attr == null)
			return null;
		
	   String val = paramEntity.getValueAsString(attr);
	   if( val != null )
			return val;
	   // If the path is already in the selection, it was loaded and is really null, so no reopen
	   // happens.
	   if( paramEntity.getSelection().indexOf(attr) > -1 )
		   return null;
	
		// A single attribute is reopened only when the entity state is not 0 and the entity is not
		// detail-only.
		if( attr.length == 1 && paramEntity.getEntityState() != 0 && !paramEntity.getEntityInfo().isOnlyDetail() )
		{
			AppAttributeSelection sel = new AppAttributeSelection();
			sel.putValue(attr);
			IAppEntity  openedEntityList = paramEntity.getHome().open( paramEntity.getID(), sel);       
			return openedEntityList.getValueAsString(attr);
	    } else {
			if( attr.length > 1 ){
				AppAttributeInfo attrinfo =
					AppObjectModel.getAttributeInfo(attr[0]);
				if( attrinfo != null && attrinfo.getEntityToInfo() != null ){ 
					AppOID subID = paramEntity.getSubOID(attr[0].longValue());
					if( subID != null ){
						// This is the path without its first step. For example, [a, b, c] becomes
						// [b, c].
						AppOID attrToSubEntity[] = new AppOID[attr.length-1];
						for(int i = 0; i < attrToSubEntity.length; i++)
							attrToSubEntity[i] = attr[i+1];
						// A dependent sub-entity is read from the parent's loaded value. For a
						// stored parent, an empty result reopens the parent with the full path.
						if( attrinfo.isDependent() ){
							if( paramEntity.isNew() ) {
								return getValueAsString(paramEntity.getValueAsEntity(attr[0].longValue()),
																attrToSubEntity);
							} else {
								val = getValueAsString(paramEntity.getValueAsEntity(attr[0].longValue()),
															attrToSubEntity);
								if( val == null || "".equals(val)){
									AppAttributeSelection sel = new AppAttributeSelection();
									sel.putValue(attr);
									IAppEntity  openedEntityList = paramEntity.getHome().open( paramEntity.getID(), sel);       
									return openedEntityList.getValueAsString(attr);
								}
								return val;
							}
						}else{
							// An independent sub-entity is opened through its own entity home by
							// its sub OID, with the remaining path.
							AppAttributeSelection sel = new AppAttributeSelection();
							sel.putValue(attrToSubEntity);
							IAppEntity  openedEntityList =
								paramEntity.getSession().getEntityHome( ((AppAbstractInfo)attrinfo.getEntityToInfo()).getID()).open( subID, sel);       
							return openedEntityList.getValueAsString(attrToSubEntity);
						}
					}
				}
			}
		}	
	}
	return null;
  }
  
  /**
   * Same resolution as the string variant, but it returns the raw value. It has no detail-only
   * check and no fallback reopen for dependent sub-entities.
   */
  public static Object getValue(IAppEntity paramEntity, AppOID attr[])
  {
	if( paramEntity == null || attr == null)
		return null;

	Object val = paramEntity.getValue(attr);
	if( val != null )
		return val;

	if( paramEntity.getSelection().indexOf(attr) > -1 )
	   return null;

	if( attr.length == 1 && paramEntity.getEntityState() != 0)
	{
		AppAttributeSelection sel = new AppAttributeSelection();
		sel.putValue(attr);
		// The reopen goes through the nearest non-aggregated ancestor's home and ID, and the same
		// path is then read from that ancestor.
		IAppEntity  openedEntityList = getNoAggregatedEntity(paramEntity).getHome().open( getNoAggregatedEntity(paramEntity).getID(), sel);       
		return openedEntityList.getValue(attr);
    } else {
		if( attr.length > 1 ){
			AppAttributeInfo attrinfo =
				AppObjectModel.getAttributeInfo(attr[0]);
			if( attrinfo != null && attrinfo.getEntityToInfo() != null ){ 
				AppOID subID = paramEntity.getSubOID(attr[0].longValue());
				if( subID != null ){
					AppOID attrToSubEntity[] = new AppOID[attr.length-1];
					for(int i = 0; i < attrToSubEntity.length; i++)
						attrToSubEntity[i] = attr[i+1];
					if( attrinfo.isDependent() ){
						return getValue(paramEntity.getValueAsEntity(attr[0].longValue()),
														attrToSubEntity);
					}else{
						AppAttributeSelection sel = new AppAttributeSelection();
						sel.putValue(attrToSubEntity);
						IAppEntity  openedEntityList =
							paramEntity.getSession().getEntityHome( ((AppAbstractInfo)attrinfo.getEntityToInfo()).getID()).open( subID, sel);       
						return openedEntityList.getValue(attrToSubEntity);
					}
				}
			}
		}
	}
	return null;
  }
  /**
   * Walks up the parents while the entity is aggregated and its parent is an entity. Null in gives
   * null out.
   */
  private static IAppEntity getNoAggregatedEntity( IAppEntity ent )
  {
	if (ent == null)
		return ent;
	if (ent.isAggregated())
	{
		if ( ent.getParent() instanceof IAppEntity)
			return getNoAggregatedEntity((IAppEntity)ent.getParent());
		else
			return ent;
	}
	else
		return ent;			
  }

  /**
   * Returns string representation of the smart link action.
   *
   * @param session the session object
   * @return string representation
   * @see com.hp.ifc.rep.actions.AppAbstractActionInfo#toString(com.hp.ifc.wf.AppSession)
   */
  public String toString(AppSession session)
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(super.toString(session));
    if (parameters != null && parameters.length > 0)
    {
      for (int i = 0; i < parameters.length; i++)
      {
        if (i > 0)
          buffer.append("; ");
        buffer.append(parameters[i].toString());
      }
    }
    return buffer.toString();
  }

  public final static String REVISION = "$Revision: 31 $";
}
