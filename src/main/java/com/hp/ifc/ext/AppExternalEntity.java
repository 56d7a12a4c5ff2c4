/*
 * Wraps one IAppEntity so callers can read and write its attributes by numeric or AppOID IDs,
 * including paths of IDs that step through related entities. Each read or write first checks the
 * ID against the entity's attribute list, and the confirmed IDs are kept in mAttribs. Writes open
 * one edit through beginEdit, and save, cancel or delete reset bEditing so the next write opens a
 * new one. String input is converted to the attribute's value type through the object model before
 * it is written. Save and delete also record history lines on referenced entities through
 * auditExternalRelation. Most failures go to access.getMessage instead of being thrown, so callers
 * get null, 0 or no effect.
 */
package com.hp.ifc.ext;

import com.hp.idk.rep.WFHistoryLineSet;
import com.hp.ifc.rep.AppAbstractInfo;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.wf.AppAbstractEntitySet;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntitySet;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.itsm.common.cl.WFServiceDeskLFC;

import java.util.Hashtable;
import java.util.Vector;

public class AppExternalEntity{

	/**
	 * Supplies the session, the migration-session flag, find queries and the getMessage error sink
	 * used by nearly every method.
	 */
	AppExternalAccess access;
	/**
	 * Null when built with the one-argument constructor; most methods use it without a null check,
	 * while stringToServiceDeskObject falls back to the session from access.
	 */
	IAppEntity entity;
	/**
	 * Attribute IDs already confirmed by isValidAttribute, so later checks skip the scan of the
	 * entity's attribute list; entries are only ever added.
	 */
	Vector mAttribs = new Vector();
	/**
	 * Cache from attribute ID to type class name, filled lazily by getValidationClass.
	 */
	Hashtable mValidClass = new Hashtable();
	Hashtable children;
	AppExternalEntity parent;
	/**
	 * True once beginEdit has opened an edit on the entity; save, cancel and delete clear it so
	 * the next write opens a fresh edit.
	 */
	boolean bEditing = false;
	/**
	 * When true, setValue(AppOID, String) cuts strings longer than the attribute's maximum length
	 * before conversion.
	 */
	boolean bTruncateValues = false;
        public static final String REVISION = "$Revision: 21 $";	

 	/**
 	 * Constructs a new <code>AppExternalEntity</code> object.
 	 *
 	 * @param access - The <code>AppExternalAccess</code> object
 	 */
 	AppExternalEntity(AppExternalAccess access) {
 		this.access = access;
 	}
 
        /**
         * Used by the path methods to wrap each intermediate related entity with the same access
         * object.
         */
        public AppExternalEntity(IAppEntity entity,AppExternalAccess access) {
                this.entity = entity;
                this.access = access;
        }
        /**
         * Get the object key for this object as a long.
         *
         * @return the key of this object
         */
       public long getKeyAsLong(){
		// Stays 0 when getKey fails: getKey then returns null, longValue throws a
		// NullPointerException, and that exception is caught here.
		long key = 0;
		try{
			key = getKey().longValue();
		}catch(Exception e){
			access.getMessage(e);
		}
		return key;
	}
        
        public void setTruncateValues(boolean value) {
            this.bTruncateValues = value;
        }
        
        /**
         * Get the key for this object.
         *
         * @return the key of this object.
         */
       public AppOID getKey(){
		AppOID key = null;
		try{
			key = entity.getID();
		}catch(Exception e){
			access.getMessage(e);
		}
		return key;
	}

       public AppEntityInfo getEntityInfo(){
		AppEntityInfo einfo = null;
		try{
			einfo = entity.getEntityInfo();
		}catch(Exception e){
			access.getMessage(e);
		}
		return einfo;
	}

       public Object getValue(long attrID){
		Object value = null;
		try{
        		// isValidAttribute throws AppMsg.create(12L) for an ID the entity does not have;
        		// the catch skips the read and the result stays null.
        		isValidAttribute(new AppOID(attrID));
                	value = entity.getValue(attrID);
       		}catch(Exception e){
			access.getMessage(e);
		}
		return value;
	}

       public Object getValue(AppOID attrID){
		Object value = null;
		try{
			isValidAttribute(attrID);
			value = entity.getValue(attrID);
		}catch(Exception e){
			access.getMessage(e);
		}
		return value;
	}  

	public Object getValue(long[] attr){
		return getValue(AppExternalUtilities.convertLongArray(attr));
	}

	/**
	 * Follows a path of attribute IDs: the first ID must hold a related AppEntity, which is
	 * wrapped and asked for the rest. For [a, b] the result is getValue(b) on the entity in a; for
	 * [a, b, c] it recurses with [b, c] until two IDs remain.
	 */
	public Object getValue(AppOID[] attr){
		Object value = null;
		try{
	         	// The first ID is passed through the object model's attribute info before it is
	         	// used for the read.
	         	AppOID attrID = ((AppAbstractInfo)AppObjectModel.getAttributeInfo(attr[0])).getID();
        	 	AppOID nextAttr;
        	 	int size = attr.length;
         		if (size == 2)
                		nextAttr = attr[1];
         		else
	         		nextAttr = null;
        	 	// With exactly two IDs the last one is read directly; longer paths copy every ID
        	 	// after the first into nextArray for the recursive call.
        	 	AppOID[] nextArray = (size == 2) ? null : new AppOID[size - 1];
        	 	AppExternalEntity ae = null;
         		if (null != nextArray)
	         		for (int i = 1; i < size; i++)
        		            	nextArray[i - 1] = attr[i];
		        // If attribute a holds something other than an AppEntity, the cast fails and the
		        // whole read yields null; a null link also ends in null, because the inner read
		        // fails.
		        ae = new AppExternalEntity((AppEntity)getValue(attrID),access);

        		if (null != nextArray)
	         		value = ae.getValue(nextArray);
	         	else
    		          	value = ae.getValue(nextAttr);
		}catch(Exception e){
			access.getMessage(e);
		}

		return value;
	}

        
       public long[] getSet(long attrID){
		return getSet(getValue(attrID));
	}

	public long[] getSet(long[] attr){
		return getSet(getValue(attr));
	}

	public long[] getSet(AppOID attrID){
		return getSet(getValue(attrID));
	}

	public long[] getSet(AppOID[] attr){
		return getSet(getValue(attr));
	}

	/**
	 * Converts the ID list of an IAppEntitySet to longs; any other value, including null, gives
	 * null.
	 */
	private long[] getSet(Object value){
		long[] list = null;
		try{
			if (value instanceof IAppEntitySet) {
				list = AppExternalUtilities.convertOIDArray(((IAppEntitySet) value).getIdList());
			}
		}catch(Exception e){
			access.getMessage(e);
		}
		return list;
	}
        

       public void setValue(long attrID,String value){
                try{
                	setValue(new AppOID(attrID), value);
		}catch(Exception e){
			access.getMessage(e);
		}
	}

	public void setValue(AppOID attrID,String value){
       		Object oValue = null;
       		AppOID ref = null;
		
		try{
			// Picks the attribute whose type drives the conversion: for system type 372965377L it
			// is the target entity's search attribute, otherwise the attribute itself.
			AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrID);
			// check for option sets
			if (attrInfo.getSystemType()==372965377L) {
				ref = attrInfo.getEntityToInfo().getSearchAttributeID();
			} else {
				ref = attrID;
				// A maximum length of 0 or less applies no limit. Example: with a maximum of 10
				// and truncation on, "ABCDEFGHIJKL" becomes "ABCDEFGHIJ".
				if (attrInfo.getMaxLength()>0) {
					if (bTruncateValues && attrInfo.getMaxLength()<value.length()) {
						value = value.substring(0,attrInfo.getMaxLength());
					}
				}
			}
			// A conversion error arrives as an AppException and is passed to access.getMessage, so
			// nothing is written.
			oValue = stringToServiceDeskObject(ref,value);
               	setValue(attrID,oValue);
		}catch(Exception e){
			access.getMessage(e);
		}
       	}
        

	public void setValue(long[] attrID,String value){
		setValue(AppExternalUtilities.convertLongArray(attrID),value);
	}

	public void setValue(AppOID[] attrID,String value){
                // The last ID of the path decides the conversion; this form applies no truncation,
                // and conversion errors are not caught here, so they reach the caller.
                AppOID ref = attrID[attrID.length - 1];
                setValue(attrID, stringToServiceDeskObject(ref,value));
	}
       /**
        * Uses the entity's long-ID setter with its third argument false and skips the migration
        * handling of the AppOID overload.
        */
       public void setValue(long attrID,Object value) {
                  try {
                	  isValidAttribute(new AppOID(attrID));
                	  beginEdit();
                	  entity.setValue(attrID,value,false);
                  }catch(Exception e){
          			access.getMessage(e);
        		}
	}

       public void setValue(AppOID attrID,Object value) {
                try{
                	isValidAttribute(attrID);
                	// Only the first write opens an edit, so several setValue calls share it until
                	// save, cancel or delete.
                	beginEdit();
			// in a migration session the value may be set even if the attribute is read only
			if (access.isMigrationSession()) {
				entity.setReadOnly(attrID,false);
			}
			// new entity in a migration session: set the external reference on the objectified relation
			if (value instanceof AppOID && access.isMigrationSession() && entity.getEntityState()==0) {
  				// When the attribute currently holds an IAppEntity, the given OID is written to
  				// attribute 21L of that related entity instead of replacing the link.
  				Object temp = entity.getValue(attrID);
				if (temp instanceof IAppEntity) {
					IAppEntity objectifiedRelation = (IAppEntity) temp;
					objectifiedRelation.beginEdit(false);
					objectifiedRelation.setValue(21L,value,false);
				} else {
                		        entity.setValue(attrID,value);
                		}
			} else {
                		entity.setValue(attrID,value);
                	}
		}catch(Exception e){
			access.getMessage(e);
		}
	}

	public void setValue(long[] attrID,Object value){
		setValue(AppExternalUtilities.convertLongArray(attrID),value);
	}

	/**
	 * Writes through a path of attribute IDs. The first attribute decides how: an aggregation is
	 * edited in place on the linked entity, a plain association is relinked, and any other
	 * attribute gets no write.
	 */
	public void setValue(AppOID[] attrID,Object value) {

		try{
		         AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(attrID[0]);
		         AppOID nextAttr;
        		 int size = attrID.length;
		         if (size == 2)
        		       nextAttr = attrID[1];
		         else
	        	 	nextAttr = null;

         		 AppOID[] nextArray = (size == 2) ? null : new AppOID[size - 1];
         		 boolean isAssociation = attrInfo.getEntityToInfo() != null;
		         boolean isCompositeRelation = isAssociation ? attrInfo.isAggregation() : false;
		         AppExternalEntity ae = null;
			// The edit on this entity is opened before descending, so a relink further down falls
			// into the same edit.
			beginEdit();
		         if (null != nextArray)
        		        for (int i = 1; i < size; i++)
                		     nextArray[i - 1] = attrID[i];
		         // Wraps the entity currently held in the first attribute; a value that is not an
		         // AppEntity makes the cast fail, and the write is reported and dropped.
		         ae = new AppExternalEntity((AppEntity) getValue(attrInfo.getID()),access);
		         if (isCompositeRelation) {
        		         if (null != nextAttr){
						// Reaching the leaf attribute
						if (value instanceof AppOID && access.isMigrationSession()) {
  							Object temp = ae.getValue(nextAttr);
							if (temp instanceof IAppEntity) {
								IAppEntity objectifiedRelation = (IAppEntity) temp;
								objectifiedRelation.beginEdit(false);
								objectifiedRelation.setValue(21L,value,false);
							} else {
    		                   	 			ae.setValue(nextAttr,value);
    		                   	 		}
                			} else {
    		                   	 		ae.setValue(nextAttr,value);
                			}
		         }else
        		         {
					ae.setValue(nextArray,value);
					}
			// Outside migration sessions the linked entity's changes are pushed with
			// transferChanges after the write; in migration sessions they stay on that entity.
			if (!access.isMigrationSession()) {
		        	ae.entity.transferChanges();
			}
			}else if (isAssociation) {
        	 		if (null != nextAttr) {
					// For an association the last ID acts as a lookup key: the related entity type
					// is searched for records whose nextAttr equals value.
					AppOID[] ids = access.find(ae.getEntityInfo().getID(), new AppAttributeSelection(nextAttr), new AppCriterium[]{new AppCriterium(new AppOID[]{nextAttr}, value)});
                                 	// Exactly one match relinks the first attribute to it, no
                                 	// match leaves the link unchanged, and several matches throw
                                 	// AppMsg.create(5L), which is then reported.
                                 	int idSize = ids.length;
                                 	if (idSize == 1)
                                 		setValue(attrInfo.getID(),ids[0]);
                                 	else if (idSize > 1)
                                 		throw AppMsg.create(5L);

				}else
				{
					// For longer paths the value is written on the currently linked entity, and
					// the first attribute is then set to that entity's key.
					ae.setValue(nextArray, value);
		                         	setValue(attrInfo.getID(),ae.getKey());
				}
			}
		}catch(Exception e){
			access.getMessage(e);
		}
		
	}
        public void addSetReference(AppAttributeSelection aivSet, long aoidID, long aoidGroup, long aoidType) 
	{
        	addSetReference(aivSet, new AppOID(aoidID), new AppOID(aoidGroup), new AppOID(aoidType));
	}
       /**
        * Adds a member to the set held in aoidID using the selection aivSet and sets its aoidGroup
        * attribute to aoidType. The set is saved at once, apart from this entity's edit.
        */
       public void addSetReference(AppAttributeSelection aivSet, AppOID aoidID, AppOID aoidGroup, AppOID aoidType) {
        		try {
                		AppAbstractEntitySet set = (AppEntitySet) getValue(aoidID);
                		set.addNew(aivSet).setValue(aoidGroup, aoidType);
                		set.saveChanges();
			}catch(Exception e){
				access.getMessage(e);
			}
       	}

	/**
	 * Scans the entity's full attribute list only the first time an ID is seen. The AppMsg
	 * exception it throws is not caught here, so the caller's try block skips the read or write.
	 */
	private void isValidAttribute(AppOID id){
		boolean isValid = false;
		if (!mAttribs.contains(id)) {
			AppOID[] attrs = getEntityInfo().getAttributeIds();
                	for (int i = 0; i < attrs.length; i++) {
		                if (attrs[i].equals(id) ) {
					isValid = true;
                		        mAttribs.addElement(id);
		                }
			}
        	}else
                	isValid = true;

		if (!isValid)
               		throw AppMsg.create(12L);
	}

	private void beginEdit(){
		try{	
			if (!bEditing) {
				// If entity.beginEdit fails, bEditing stays false and the next write tries again.
				entity.beginEdit();
				bEditing = true;
			}
		}catch(Exception e){
			access.getMessage(e);
		}
	}
	/**
	 * Converts a string to the value type of attribute al_id. Non-empty strings for AppDouble or
	 * AppFloat attributes are parsed to Double or Float first; any other string, including the
	 * empty one, goes to toObject unchanged.
	 */
	Object stringToServiceDeskObject(AppOID al_id, String value){
        		AppAttributeInfo attr_info = null;
		        Object obj = null;
	        	attr_info = AppObjectModel.getAttributeInfo(al_id);
		        if (null != attr_info) {
                		try {
                        		AppSession session = null;
                        		if (null != entity)
                                		session = entity.getSession();
                        		else if (null != access)
                                		session = access.getSession();

		                	if (value instanceof String && !"".equals(value)
                                	&& "com.hp.ifc.types.AppDouble"
                                	.equals(attr_info.getTypeClass().getName()))
                                		obj = attr_info.toObject(session, new Double(value));
                        		else if (value instanceof String && !"".equals(value)
                                	&& "com.hp.ifc.types.AppFloat"
                                	.equals(attr_info.getTypeClass().getName()))
                                		obj = attr_info.toObject(session,new Float(value));
		                	else
               		                 	obj = attr_info.toObject(session,value);
                		} catch (Exception ex) {
					// Any conversion failure, for example the NumberFormatException that "1,5"
					// gives for a double attribute, is rethrown as an AppException that keeps the
					// original message.
					throw new AppException(ex.getMessage());
		                }
        		} else {
                		// An unknown attribute ID throws the same AppMsg.create(12L) as
                		// isValidAttribute.
                		throw AppMsg.create(12L);
        		}
        		return obj;
	}

	String getValidationClass(AppOID al_id) {
        		String sTmp = "";
        		try{
        		// Caches the name per ID; if the lookup fails, the empty string is returned and
        		// nothing is cached.
        		if (mValidClass.containsKey(al_id)) {
                		sTmp = (String) mValidClass.get(al_id);
			} else {
                		sTmp = AppObjectModel.getAttributeInfo(al_id).
                        		getTypeClassName();
                		mValidClass.put(al_id, sTmp);
		        }
		}catch(Exception e){
			access.getMessage(e);
		}
        		return sTmp;
	}

	public void delete(){
		try{
			try{
				// Auditing with type 2 runs before destroy, while the links can still be read; any
				// Throwable from it is printed and does not stop the delete.
				AppAttributeInfo[] attributes = entity.getEntityInfo().getAttributes();
				auditExternalRelation(attributes,2);
			}catch(Throwable throwable) {
				System.out.println(throwable.toString());
			}
			entity.destroy();
			// Cleared only when destroy succeeds.
			bEditing = false;
		}catch(Exception e){
			access.getMessage(e);
		}
	}

        public void save(){
                
        		// This loop runs outside the try below, so a failure here reaches the caller
        		// instead of access.getMessage.
        		AppAttributeInfo[] attributes = entity.getEntityInfo().getAttributes();
		     	
		     	// attributes of this system type are never required on save
		     	for(int i = 0; i < attributes.length; i++){
			    	if(attributes[i].getSystemType() == 372965378L) {				    	
			    			entity.getProperties().setRequired(((AppAbstractInfo)attributes[i]).getID(), false);
			    			entity.getEntityInfo().setRequired(((AppAbstractInfo)attributes[i]).getID(), false);				    	    
			    			attributes[i].setAllwaysRequired(false);
			    	    }
		     	}
			try
        	 	{
        	 		// The state is read before saveEdit. State 0 is audited with type 1, state 1
        	 		// with type 4, and any other state is not audited.
        	 		int state = entity.getEntityState();

				entity.saveEdit();
				// Reset right after a successful saveEdit; if saveEdit throws, the edit still
				// counts as open.
				bEditing = false;
                                            
        	 		if (state == 0) {
        	 			auditExternalRelation(attributes,1);     					
        	 		} else if (state == 1) {
        	 			auditExternalRelation(attributes,4); 						
        	 		}
        	 	}
        	 	catch (Exception ae)
        	 	{	
        	 		System.out.println(ae.toString());
				access.getMessage(ae);
		
        	 	}       		
        }
        
        /**
         * Audits each attribute that points to another entity type and passes that target type's
         * ID on as the relation type to inspect.
         */
        public void auditExternalRelation(AppAttributeInfo[] attributes,int type) {
        	
               for(int i = 0; i < attributes.length; i++){
			    	if(attributes[i].getEntityToInfo() != null) {
			    		AppOID objectifiedRelationOID = ((AppAbstractInfo)attributes[i].getEntityToInfo()).getID();
			    		auditExternalRelationEntity(attributes[i], objectifiedRelationOID,type);
			    	}
		     }        	
        }
        
        public void auditExternalRelationEntity(AppAttributeInfo info,AppOID relationOID,int type) {
        						
			// Looks through the relation type's attributes for those pointing back at this
			// entity's type. An attribute is audited only if this entity's info attribute holds a
			// value, the attribute is an objectified relation with information or this entity's
			// type is one of three listed IDs, and WFHistoryLineSet.audit accepts the event on the
			// referenced entity.
			AppEntityInfo einfo = AppObjectModel.getEntityInfo(relationOID);
			AppAttributeInfo[] attributes = einfo.getAttributes();
								      
			for(int i = 0; i < attributes.length; i++){
			    	if((attributes[i].getEntityToInfo() != null && ((AppAbstractInfo)attributes[i].getEntityToInfo()).getID().longValue() == ((AppAbstractInfo)entity.getEntityInfo()).getID().longValue()) 
						&& entity.getValue(((AppAbstractInfo)info).getID()) != null && (
						WFHistoryLineSet.isObjectifiedRelationWithInformation(attributes[i]) ||
						((AppAbstractInfo)attributes[i].getEntityToInfo()).getID().longValue()==801767433L ||
			    	    ((AppAbstractInfo)attributes[i].getEntityToInfo()).getID().longValue()== 624492548L || ((AppAbstractInfo)attributes[i].getEntityToInfo()).getID().longValue() == 281484155814189L) && WFHistoryLineSet.audit((IAppEntity)entity.getValue(((AppAbstractInfo)info).getID()),new AppEntityEvent(1,attributes[i].getID(),null))) { 							
			    	    IAppEntity ref = (IAppEntity) entity.getValue(((AppAbstractInfo)info).getID());
			    	    WFServiceDeskLFC reference = null;
			    	    // Only references that are WFServiceDeskLFC get history lines; other
			    	    // references are skipped.
			    	    if(ref instanceof WFServiceDeskLFC) {
			    	    	reference = (WFServiceDeskLFC) ref;			    	    
			    	    
			    	    	
			    	    	WFHistoryLineSet referenceChanges = reference.getHistoryLines();
				    	
				    	    	// history lines not loaded: reopen the reference with its history line attribute
				    	    	if(referenceChanges == null) {
						
							    	WFServiceDeskLFC servicedeskLFC = (WFServiceDeskLFC) reference.getHome().open(reference.getID(),new AppAttributeSelection(reference.getHome().getEntityInfo().getHistoryLineAttributeID())); 
							    	referenceChanges = servicedeskLFC.getHistoryLines();
				    	    	}
                                        
			    	    	
			    	    	
				    	    // For the two relation types listed here, the event is recorded only
				    	    // for one set pairing of info attribute and relation attribute; other
				    	    // pairings record nothing.
				    	    if(((AppAbstractInfo)attributes[i].getEntityToInfo()).getID().longValue()==801767433L) {
				    	    	if(((AppAbstractInfo)info).getID().longValue()== 801767438L) {
				    	    		
				    	    		if(((AppAbstractInfo)attributes[i]).getID().longValue() == 801767442L) {
				    	    	    	referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],false);
				    	    	    }
				    	    	} else if(((AppAbstractInfo)info).getID().longValue()== 801767440L) {
				    				if(((AppAbstractInfo)attributes[i]).getID().longValue() == 801767444L) {
				    	    	    	referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],false);
				    	    	    }
				    	    	}	    		
				    	    } else if(((AppAbstractInfo)attributes[i].getEntityToInfo()).getID().longValue() == 281484155814189L) {
				    	    	if(((AppAbstractInfo)info).getID().longValue()== 281484155814206L) {
				    	    		
				    	    		if(((AppAbstractInfo)attributes[i]).getID().longValue() == 281484158894399L) {
				    	    	    	referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],false);
				    	    	    }
				    	    	} else if(((AppAbstractInfo)info).getID().longValue()== 281484155814192L) {
				    				if(((AppAbstractInfo)attributes[i]).getID().longValue() == 281484158894405L) {
				    	    	    	referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],false);
				    	    	    }
				    	    	}				    					    	    		
		        		} else if(((AppAbstractInfo)entity.getEntityInfo()).getID().longValue() == 1137770499L) {
	        	    	    if(((AppAbstractInfo)info).getID().longValue()==1137770502L) {
	    	    	    		referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],false);
		    	    	    } else if(((AppAbstractInfo)info).getID().longValue()==1137770506L) {
		    	    	    	referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],true);
		    	    	    }	    	        		
		        		} else {
	    	    			// Every other relation type records the event with false as the last
	    	    			// argument.
	    	    			referenceChanges.auditRelationWithExternalEntity(new AppEntityEvent(type,((AppAbstractInfo)attributes[i]).getID(),null),entity,attributes[i],false);
					}	
			    	    } 
			    		
			    	}
			}
        }
        
	public void cancel(){
		try{
        		// bEditing is reset only if cancelEdit succeeds, so after a failed cancel the edit
        		// still counts as open.
        		entity.cancelEdit();
			bEditing = false;
		}catch(Exception e){
			access.getMessage(e);
		}
	}
        
}
