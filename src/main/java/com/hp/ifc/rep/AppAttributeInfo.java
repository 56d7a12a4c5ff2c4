/*
 * Holds the metadata of one attribute of an entity: its type, label, flags, value range, display
 * format, relation target and calculation settings. An instance is built either from explicit
 * values or by reading a versioned binary stream, and save writes the same fields in the same
 * order that load reads them. Most type-dependent work, such as formatting, validation, conversion
 * and system type, is delegated to an AppAttributeTypeInfo that is looked up lazily.
 * setRedundantInfo copies this attribute's ID into a field of its owning AppEntityInfo, and a
 * static block registers one bare instance as a cache listener.
 */
package com.hp.ifc.rep;

import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.util.Vector;

/********************************************************************
 * 
 *                     class AppAttributeInfo
 * <p>
 * This class represents one uniq attribute imfo.
 *******************************************************************/
public final class AppAttributeInfo 
	extends AppAbstractInfo 
	implements IAppCacheUpdateListener, IAppDataType {
	
	/**
	 * Runs once at class load. The registered listener comes from the private constructor and has
	 * no entity or field values, so it relies only on cacheUpdate, which reads no instance fields.
	 */
	static
	{
		AppCacheManager.addListener( new AppAttributeInfo());
	}
	
	/**
	 * Used only by the static initializer; every field keeps its default and oEntity stays null.
	 */
	private AppAttributeInfo(){}
	
	/**
	 * Owning entity. setRedundantInfo writes into it, so it must be set before that method runs
	 * whenever the system type matches one of the listed values.
	 */
	private AppEntityInfo 		oEntity;
	private String 				sName;
	private AppOID 				iAttributeType;
	private AppOID 				iLabel;
	private boolean 			bAllwaysRequired, bComputed, bOrdering, bCustomField;
	/**
	 * A null bound means no explicit limit. getMinValue and getMaxValue fill in a default for some
	 * type classes and store it back here.
	 */
	private Long 				lMinValue, lMaxValue;
	private AppOID 				iUIItemID;
	private int 				iDisplayFormat;
	private boolean				bCustomFieldActivate;
	private boolean				bEnableCustomFieldForAllCategories;
	private boolean				bShowInFieldSelector;
	private Long 				lWhatsThisHelpID;					// help topic id
	/**
	 * Transient and not part of the stream format. It is read only by
	 * getDependantCalculatedFields.
	 */
	transient Vector vDependantComputedFields = new Vector();
		
		/**
		 * Left null or false by the value constructor unless lEntityTo is positive; load always
		 * reads whatever was saved.
		 */
		protected AppOID iEntityTo;
		protected AppOID iRelationToParent;
		protected boolean bAggregation;
		protected boolean bDependent;
		
		/**
		 * Transient caches: attributeTypeInfo is filled on the first getAttributeTypeInfo call,
		 * and oReferenceAttribute through setReferenceAttribute.
		 */
		private transient Class cUIClass;
		private transient AppAttributeTypeInfo attributeTypeInfo;
		private transient AppAttributeInfo oReferenceAttribute;
		
		public static final String REVISION = "$Revision: 66 $";
		
		private AppOID iCalculationBasedOn;
		private double dCalculationValue;
		private int iCalculationOperator;
		
		/******************
		* Constructor
		******************/
		public AppAttributeInfo(	AppOID oid,
			AppEntityInfo 	oEntity, 
			String 			sName, 
			AppOID 			iAttributeType,
			boolean			bComputed,
			AppOID 			iUIItemID,
			AppOID 			iLabel,
			Long			lMinValue,
			Long 			lMaxValue,
			boolean			bOrdering,
			boolean			bCustomField,
			boolean			bCustomFieldActivate,
			boolean				bEnableCustomFieldForAllCategories,
			boolean				bShowInFieldSelector,
			int 			iDisplayFormat, 
			boolean			bAllwaysRequired, 
			Long 			lWhatsThisHelpID,
			AppOID 			iCalculationBasedOn,
			double 			dCalculationValue,
			int 			iCalculationOperator,
			long 			lEntityTo,
			boolean 		bAggregation,
			boolean 		bDependent,
			long 			lRelationToParent
			) {
			
			// The ID is set first because setRedundantInfo, at the end, copies super.getID() into
			// the entity.
			super.setID(oid);
			this.oEntity			= oEntity;
			this.sName 				= sName;
			this.iAttributeType	 	= iAttributeType;
			this.bAllwaysRequired 	= bAllwaysRequired;
			this.bComputed 			= bComputed;
			this.iUIItemID 			= iUIItemID;
			this.iLabel 			= iLabel;
			this.lMinValue 			= lMinValue;
			this.lMaxValue 			= lMaxValue;
			this.bOrdering 			= bOrdering;
			this.bCustomField 		= bCustomField;
				this.bEnableCustomFieldForAllCategories = bEnableCustomFieldForAllCategories;
				this.bCustomFieldActivate	= bCustomFieldActivate;
				this.bShowInFieldSelector	= bShowInFieldSelector;
				this.iDisplayFormat		= iDisplayFormat;
				this.lWhatsThisHelpID	= lWhatsThisHelpID;
				this.iCalculationBasedOn = iCalculationBasedOn;
				this.dCalculationValue	 = dCalculationValue;
				this.iCalculationOperator = iCalculationOperator;
				// The relation fields are taken only when a target entity is given. For example,
				// lEntityTo = 0 with bDependent = true still leaves isDependent() false and
				// getRelationToParent() null.
				if( lEntityTo > 0) {
					this.iEntityTo				= new AppOID(lEntityTo);
					this.bAggregation			= bAggregation;
					this.bDependent				= bDependent;
					this.iRelationToParent 		= new AppOID(lRelationToParent);
				}
				// Must stay last: it needs both the ID and iAttributeType, which getSystemType
				// resolves, to be already set.
				setRedundantInfo();
			}
		/******************
		* Constructor
		******************/
		public AppAttributeInfo( 
			AppEntityInfo 	oEntity, 
			IAppDataStream 	streamIn) 
			{ 
  		// Assigned before load because load ends in setRedundantInfo, which writes into this
  		// entity.
  		this.oEntity 	= oEntity;
			load(streamIn);										// read rest of data form stream
		}
				
		/******************
		* init from stream
		******************/
		public void load(IAppDataStream streamIn) {
			if ( streamIn.readInt()!=8)							// check version for format
				throw new AppClassVersionException();		// if wrong version throw exception
			// A stream whose leading int is not exactly 8 is rejected before any field is read.
			// The order below must match save field for field, or every later value is misread.
			super.setID(AppStreamer.readOID(streamIn));
			iAttributeType = AppStreamer.readOID(streamIn);
			iLabel = AppStreamer.readOID(streamIn);
			sName = AppStreamer.readUTF(streamIn);
			iUIItemID = AppStreamer.readOID(streamIn);
			bAllwaysRequired 	= streamIn.readBoolean();		// flag rezuired in reprtforms
			bComputed 		 	= streamIn.readBoolean();		// flag computed in reprtforms
			bOrdering 		 	= streamIn.readBoolean();		// flag for master ordering
			bCustomField 	 	= streamIn.readBoolean();		// flag for custom field
				bCustomFieldActivate = streamIn.readBoolean();
				bEnableCustomFieldForAllCategories = streamIn.readBoolean();
				bShowInFieldSelector = streamIn.readBoolean();
				iDisplayFormat = streamIn.readInt();
			// readValue returns Object, so a stored value that is not a Long fails with
			// ClassCastException here.
			lMinValue = (Long)AppStreamer.readValue(streamIn);
			lMaxValue = (Long)AppStreamer.readValue(streamIn);
			lWhatsThisHelpID = (Long) AppStreamer.readValue(streamIn);
			// Unlike the value constructor, these are read unconditionally, so a non-relation
			// attribute keeps whatever OIDs were saved.
			iEntityTo	 = AppStreamer.readOID(streamIn);
			iRelationToParent	= AppStreamer.readOID(streamIn);
			bAggregation = streamIn.readBoolean();
			bDependent	 = streamIn.readBoolean();
				iCalculationBasedOn = AppStreamer.readOID(streamIn);
				dCalculationValue = streamIn.readDouble();
				iCalculationOperator = streamIn.readInt();
			setRedundantInfo();
			}
			
		/**************
		* Save to stream
		**************/
		public void save(IAppDataStream streamOut) 	{
			// Writes format version 8 first, then the same fields in the order load expects.
			// Transient caches, the dependant-field list and the owning entity are not written; a
			// reader supplies the entity through the stream constructor.
			streamOut.writeInt(8);
			AppStreamer.writeOID(streamOut, super.getID());
			AppStreamer.writeOID(streamOut, iAttributeType);
			AppStreamer.writeOID(streamOut, iLabel);
			AppStreamer.writeUTF(streamOut, sName);
			AppStreamer.writeOID(streamOut, iUIItemID);
			streamOut.writeBoolean(bAllwaysRequired);
			streamOut.writeBoolean(bComputed);
			streamOut.writeBoolean(bOrdering);
			streamOut.writeBoolean(bCustomField);
				streamOut.writeBoolean(bCustomFieldActivate);
				streamOut.writeBoolean(bEnableCustomFieldForAllCategories);
				streamOut.writeBoolean(bShowInFieldSelector);
				streamOut.writeInt(iDisplayFormat);
			AppStreamer.writeValue(streamOut, lMinValue);
			AppStreamer.writeValue(streamOut, lMaxValue);
			AppStreamer.writeValue(streamOut, lWhatsThisHelpID);
			AppStreamer.writeOID(streamOut, iEntityTo);
			AppStreamer.writeOID(streamOut, iRelationToParent);
			streamOut.writeBoolean(bAggregation);
			streamOut.writeBoolean(bDependent);
				AppStreamer.writeOID(streamOut, iCalculationBasedOn);
				streamOut.writeDouble(dCalculationValue);
				streamOut.writeInt(iCalculationOperator);
				
		}
	
	/*********
	* get name
	*********/
	public String getName() { return sName; }
	
		/*************
		* get display format 
		*************/
		public int getDisplayFormat( AppSession session) { 
			
			// An explicit positive format wins. Zero or a negative value falls back to the type's
			// default for the session, so iDisplayFormat = 0 yields the type's format.
			if( iDisplayFormat > 0)
				return iDisplayFormat;
				
			return getAttributeTypeInfo().getDisplayFormat(session);
		}
		
		public void setDisplayFormat( int iDisplayFormat) {
			this.iDisplayFormat = iDisplayFormat;
		}
		
	/*********
	* get entity info
	*********/
	public AppEntityInfo getEntityInfo() { return oEntity; }
	
	/*********
	* get label ID
	*********/
	public AppOID getLabelID() { return iLabel; }
	
	/*********
	* get AttributeTypeInfo
	*********/
	public AppAttributeTypeInfo getAttributeTypeInfo() {
		// The result is cached once found. If the object model returns null, the lookup is
		// repeated on the next call, and callers that dereference the result then throw.
		if( attributeTypeInfo == null )
			attributeTypeInfo = AppObjectModel.getAttributeTypeInfo(iAttributeType);
		
		return attributeTypeInfo; 
	}
	
	/******************
	* Return true if 64K text type
	******************/
	public boolean isText64KType() {
			return getAttributeTypeInfo().isText64KType();
	}
	
		/*********
		* returns true, if value should be always filled in
		*********/
		public boolean isAllwaysRequired() { return bAllwaysRequired; }
		
		/*********
		* set if value should be always filled in
		*********/
		public void setAllwaysRequired(boolean bAllwaysRequired) {
			
			 this.bAllwaysRequired = bAllwaysRequired;
			
		}
		
	public boolean isCustomField() {
		return bCustomField;
	}
	
		public boolean isCustomFieldActivate() {
		return bCustomFieldActivate;
	}
	
	public boolean isEnabledCustomFieldForAllCategories() {
		return bEnableCustomFieldForAllCategories;
	}
	
		public boolean isShowInFieldSelector(){
		return bShowInFieldSelector;
	}
	
	
	public void setNameLabel( AppOID iLabel){
		this.iLabel=iLabel;
	}
	
		public void setShowInFieldSelector( boolean bShowInFieldSelector){
		this.bShowInFieldSelector=bShowInFieldSelector;
	}
	public void setEnableCustomFieldForAllCategories( boolean bEnableCustomFieldForAllCategories){
		this.bEnableCustomFieldForAllCategories=bEnableCustomFieldForAllCategories;
	}
	
	public void setActivateCustomField( boolean bCustomFieldActivate){
		this.bCustomFieldActivate=bCustomFieldActivate;
		// The target entity is looked up again for each call. The activation flag is passed on to
		// it when this attribute references one.
		if(getEntityToInfo()!=null){
			getEntityToInfo().setCustomEntityActivate(bCustomFieldActivate);
		}
		// Activation adds this attribute to the owning entity's attributes; deactivation removes
		// nothing here.
		if(bCustomFieldActivate){
			getEntityInfo().addToAttributes( this);
		}
		
	}
	
	public boolean isComputed() { return bComputed; }
	
	public boolean isOrderingAttribute() { return bOrdering; }
	
	public AppEntityInfo getEntityToInfo() 
	{ 
		// relation attribute types are expected to reference a target entity
		if ( AppCompilerDirectives.DEBUG)
			if( ( getAttributeTypeInfo().getSystemType() == 372965377L || getAttributeTypeInfo().getSystemType() == 372965378L)
					&& iEntityTo == null)
				AppDebug.println( "!!!!!!!!Error in objectmodel: Attribute '" + getEntityInfo().getText() + "." + getText() + "' has no EntityTo info" );
		// Not cached: the target entity is resolved through the object model on every call. The
		// debug check above only prints and still returns null.
		return iEntityTo == null ? null : AppObjectModel.getEntityInfo(iEntityTo); 
	}
	
	public boolean isAggregation() {
		return bAggregation;
	}
	
	public boolean isDependent() {
		return bDependent;
	}
	
	public AppOID getRelationToParent(){
		// Returns the stored value only for system type 372965378. For any other type the answer
		// is null, even if the field was loaded from a stream.
		return getSystemType() == 372965378L ? iRelationToParent : null;
	}
	
	/**
	 * Finds the attribute on the target entity that points back at this one. For example, if this
	 * attribute has ID 50 and a target attribute with ID 60 of type 372965378 stores 50 as its
	 * relation to parent, the method returns 60. The first match wins, and null means no target
	 * entity or no match.
	 */
	public AppOID getParentOfRelation () {
	  AppEntityInfo toInfo = getEntityToInfo();
	  if ( null == toInfo )
	    return null;
	  AppAttributeInfo[] attributes = toInfo.getAttributes();
	  for ( int i = 0; i < attributes.length; i++ ){
	    AppOID relation = attributes[i].getRelationToParent();
	    if ( null == relation )
	       continue;
	    if ( relation.equals(getID().longValue()) )
	       return attributes[i].getID();
	  }
	  return null;
	}
	
	public AppAttributeInfo getReferenceAttribute(){
		return oReferenceAttribute; 
	}
	
	/**
	 * Widens the Integer to a Long. Passing null clears the explicit bound, so the getter defaults
	 * apply again.
	 */
	public final void setMinValue( Integer value){
		if( value == null)
			lMinValue = null;
		else
			lMinValue = new Long( value.longValue());
	}
	public final void setMaxValue( Integer value){
		if( value == null)
			lMaxValue = null;
		else
			lMaxValue = new Long( value.longValue());
	}
	
	public final Long getMinValue() 				{ 
		// Defaults depend on the type class. AppInteger gets Integer.MIN_VALUE (-2147483648),
		// while AppCurrency and AppPercentage get -9999999. Other types return null. The default
		// is stored in the field, so later calls return it without checking the type again.
		if (lMinValue == null && getTypeClass().equals( appIntegerClass==null ? appIntegerClass=loadClass( "com.hp.ifc.types.AppInteger") : appIntegerClass) )
    lMinValue = new Long( Integer.MIN_VALUE);
    if (lMinValue == null && getTypeClass().equals( appCurrencyClass==null ? appCurrencyClass=loadClass( "com.hp.ifc.types.AppCurrency") : appCurrencyClass) )
    lMinValue = new Long( -9999999L);
     if (lMinValue == null && getTypeClass().equals( appPercentageClass==null ? appPercentageClass=loadClass( "com.hp.ifc.types.AppPercentage") : appPercentageClass) )
    lMinValue = new Long( -9999999L);
		return  lMinValue; 
		}
	public final Long getMaxValue() 					{ 
		// Mirrors getMinValue: Integer.MAX_VALUE (2147483647) for AppInteger and 9999999 for
		// AppCurrency and AppPercentage.
		if (lMaxValue == null && getTypeClass().equals( appIntegerClass==null ? appIntegerClass=loadClass( "com.hp.ifc.types.AppInteger") : appIntegerClass) )
    lMaxValue = new Long( Integer.MAX_VALUE);
    if (lMaxValue == null && getTypeClass().equals( appCurrencyClass==null ? appCurrencyClass=loadClass( "com.hp.ifc.types.AppCurrency") : appCurrencyClass) )
    lMaxValue = new Long( 9999999L);
    
    if (lMaxValue == null && getTypeClass().equals( appPercentageClass==null ? appPercentageClass=loadClass( "com.hp.ifc.types.AppPercentage") : appPercentageClass) )
    lMaxValue = new Long( 9999999L);
    
		return  lMaxValue; }
	/**
	 * A missing help ID is reported as -1.
	 */
	public final long getWhatsThisHelpID() 		{ return lWhatsThisHelpID == null ? -1 : lWhatsThisHelpID.longValue(); }
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the call can sit
	 * inside the getter expressions without a try block.
	 */
	static Class loadClass( String sClass) {
		try {
			return Class.forName( sClass);
		} catch( ClassNotFoundException ce) {
			throw new NoClassDefFoundError( ce.getMessage());
		}
	}
	/**
	 * The Class objects are shared by all instances and loaded by name on first use.
	 */
	static Class appIntegerClass,appCurrencyClass,appPercentageClass;
	/****************************
	* execute value to string
	****************************/
	public String valueToString(AppSession sess, Object o) {
	
		// Values of system type 372965377 are shown through the target entity's default show
		// attribute. An entity value uses its own string for that attribute; if that string is
		// null, its ID is used to load the record by primary key through the session's entity
		// home. Values of other types are shifted to UTC when needed and then formatted with the
		// effective display format.
		try {
			if( o == null && getAttributeTypeInfo().getSystemType() == 372965377L)
				return null;
	
			if( getAttributeTypeInfo().getSystemType() == 372965377L) {
				// The target entity comes from the value itself when it is an entity, and
				// otherwise from the relation target.
				AppEntityInfo toEntity = o instanceof IAppEntity ? ((IAppEntity)o).getEntityInfo() : getEntityToInfo();
				
				String sValue = null;
	
				if(o instanceof IAppEntity) {
					sValue = ((IAppEntity)o).getValueAsString(toEntity.getDefaultShowAttributeID());
					if( sValue == null)	o = ((IAppEntity)o).getID();
				}
						
				if(o instanceof AppOID) {
					AppEntityHome oHome = 
						sess.getEntityHome(toEntity.getID() );
					AppWhere oWhere = new AppWhere(toEntity.getPrimaryKeyID().longValue(), o); 
					AppRecordset oRS = oHome.load( 
													new AppAttributeSelection( toEntity.getDefaultShowAttributeID() ), 
													oWhere, null, null, false);
	
						// Exactly one matching record is required. Zero or several matches give
						// null.
						if(oRS.getRecordCount() == 1) {
							sValue = oRS.getField(0).getString();
						}
						else sValue = null;
					}
					return sValue;
				} else {
						if (isTimeZoneIndependent()) o = removeTimeZoneOffset(o);
						String sValue = getAttributeTypeInfo().format(sess, o, getDisplayFormat(sess));
						return null == sValue ? null : sValue.toString();
				}
			}
			catch(Exception ex) {
				// Any failure, including a missing target entity or session, falls back to the
				// value's own toString, or null for a null value.
				return o == null ? null : o.toString();
			}
		}
		
		/****************************
		* get UI Class
		****************************/
		public Class getUIClass() {
			// Resolved on each call. The result is null when no UI item ID is set or the lookup
			// finds nothing.
			if( iUIItemID != null) {
				AppUIItemInfo oUIItem = AppObjectModel.getUIItemInfo(iUIItemID);
				if( oUIItem != null)
					return oUIItem.getUIClass();
			}
			return null;
		}
		
	/****************************
	* get UIItem ID
	****************************/
	public AppOID getUIIemID() { return iUIItemID; }
	
	/****************************
	* get UIItem info
	****************************/
	public AppUIItemInfo getUIItemInfo() {
		return AppObjectModel.getUIItemInfo(iUIItemID);
	}
	
	/*******
	* get help context topic of this attribute
	*******/
	public String getContextTopicString() {
	  // Builds a fixed-pattern topic key; entity "Request" with attribute "Status" gives
	  // "IDH_ATR_Request_Status".
	  StringBuffer oSb = new StringBuffer();
	  oSb.append( "IDH_ATR_");
	  oSb.append( getEntityInfo().getName());
	  oSb.append( "_");
	  oSb.append( sName );
	
	  return oSb.toString();
	}
	
	void setReferenceAttribute ( AppAttributeInfo oRefAtr) {
			oReferenceAttribute = oRefAtr;
	}
		
		
	/**
	 * The else-if chain means at most one entity field is set, and it holds this attribute's ID.
	 * Any other system type changes nothing on the entity.
	 */
	private void setRedundantInfo() {
		
		// register this attribute on its entity, if it has one of the special system types
		long lSystemType = getSystemType();
		if(lSystemType == 372965379L)
			this.oEntity.iLockseq = super.getID();
			
					
		else if(lSystemType == 372965381L)
			this.oEntity.iPrimaryKey = super.getID();

		else if(lSystemType == 372965382L)
			this.oEntity.iFunctionalId = super.getID();
			

			else if(lSystemType == 157308L)
				this.oEntity.iItemTypeAttributeID = super.getID();

				else if(lSystemType == 372965385L)
				this.oEntity.iIconAttributeId = super.getID();

	}
		
/**********
* get ID of attribute this atr will be calculated from
**********/
		public AppOID getCalculationBasedOnAttributeID() {
				return iCalculationBasedOn;
		}
		
/*********
* Set ID of attribute this atr will be calculated from
*********/
		public void setCalculationBasedOnAttributeID( AppOID iAtr) {
			iCalculationBasedOn = iAtr;
		}
/**********
* get all attributes which are depend on this atr
**********/
		public AppOID[] getDependantCalculatedFields() {
			// Returns null rather than an empty array when nothing depends on this attribute, so
			// callers must check for null.
			if( vDependantComputedFields.size() > 0) {
				AppOID result[] = new AppOID[ vDependantComputedFields.size()];
				vDependantComputedFields.copyInto( result);
				
				return result;
			}
			else {
				return null;
			}
		}
		
/*********
* Get calculation value
*********/
		public double getCalculationValue() {
				return dCalculationValue;
		}
		
/*********
* Set calculation value
*********/
		public void setCalculationValue( double dVal) {
			dCalculationValue = dVal;
		}
		
/********************
* get calculation operator
********************/
		public int getCalculationOperator() {
				return iCalculationOperator;
		}
		
/********************
* set calculation operator
********************/
		public void setCalculationOperator( int iOp) {
			iCalculationOperator = iOp;
		}
		
	public void cacheUpdate(AppOID cacheID, Object data){
		
		// Only cache ID 104 is handled; every other ID is ignored.
		if(cacheID.equals(104L)){
			if(AppSystem.is3TierServer()){
				try{
					 // Called by reflection as a static method, so the target argument passed to
					 // invoke is ignored. Any failure is logged and swallowed, leaving the
					 // settings unreloaded.
					 Class c = Class.forName("com.hp.ifc.bus.AppSrvRepository");
					 c.getMethod("reloadCustomAttributeSettings",null).invoke( c,(Object[]) null);
				}catch(Throwable t){
					AppLog.log(t);
				}
			}else{
				// Outside a 3-tier server, cache 102 is only marked stale instead of being
				// reloaded here.
				AppCacheManager.setAsUnFresh( 102L);
			}
		}
	}
	
	public String toString(){
		return getText();
	}	
	
		/****************
		* Get the label text associated with this info
		****************/
		public final String getText() {
			// Looked up in the dictionary on every call, so label changes show without rebuilding
			// this object; toString uses it too.
			return AppDictionary.getInstance().getLabelText(getLabelID());
			}
			
	/***********
	* get type class name
	***********/
	public String getTypeClassName() 											{ return getAttributeTypeInfo().getClassName(); }
	public String getAttributeTypeName() 									{ return getAttributeTypeInfo().getName(); }
	public int getMaxLength() 														{ return getAttributeTypeInfo().getMaxLength(); }
	public int getPrimitiveType() 												{ return getAttributeTypeInfo().getPrimitiveType(); }
	/**
	 * This and the neighbouring one-liners forward to the attribute type info and share its lazy
	 * lookup.
	 */
	public int getSystemType() 														{ return getAttributeTypeInfo().getSystemType(); }
	public final AppDisplayFormat getDisplayFormat( int id) 								{ return getAttributeTypeInfo().getDisplayFormat( id); }
	public Class getTypeClass() 													{ return getAttributeTypeInfo().getTypeClass(); }
	public final AppDisplayFormat[] getDisplayFormats() 									{ return getAttributeTypeInfo().getDisplayFormats(); }
	public final String format(AppSession context, Object value) throws RuntimeException {
		// Applies the same UTC shift as valueToString before delegating.
		if (isTimeZoneIndependent()) value = removeTimeZoneOffset(value);
		return getAttributeTypeInfo().format( context, value); 
		}
	public final String format(AppSession context, Object value, int displayFormat) throws RuntimeException {
		if (isTimeZoneIndependent()) value = removeTimeZoneOffset(value);
		return getAttributeTypeInfo().format( context, value, displayFormat); 
		}
	public final boolean isTimeZoneIndependent() {
	    // True only for primitive type 1 on one of the two listed entity IDs. The listener
	    // instance, which has a null entity, always answers false.
	    if (getPrimitiveType() == 1 && null != oEntity) {
	        long entityID = oEntity.getID().longValue();
	        if (entityID == 2662137862L || entityID == 281479033782739L) return true;
	    }
		return false;
	}
	private final Object removeTimeZoneOffset(Object value) {
	    // AppCalendar values are converted directly, and Double values relative to the current
	    // time zone ID. Any other value, including null, is returned unchanged.
	    if (value instanceof AppCalendar) value = AppTimeZone.toUTC((AppCalendar)value);
	    else if (value instanceof Double) value = AppTimeZone.toUTC(AppTimeZone.getCurrentID(), (Double)value);
	    return value;
	}
	public final boolean getVisible() 												{ return getAttributeTypeInfo().getVisible(); }
	
	
	public boolean isPartOfIntermediateEntity(){
		// Requires this attribute to be of system type 372965377 and its owner to be detail-only.
		// The owner's attributes are then counted, skipping those whose own entity has ID 2. Each
		// counted attribute must also be of type 372965377, and there must be exactly two. For
		// example, two such attributes give true, while a third one or one of any other type gives
		// false.
		int iAggregationCount = 0;
		if( getSystemType() == 372965377L) {
			AppEntityInfo oOwnerEntity = getEntityInfo();
			if( oOwnerEntity.isOnlyDetail()) {
				AppAttributeInfo oInfos[] = oOwnerEntity.getAttributes();
				for( int i=0; i< oInfos.length; i++ ) {
					if( oInfos[i].getEntityInfo().getID().longValue() != 2L) {
						if ( oInfos[i].getSystemType() != 372965377L)
							return false;
						
						iAggregationCount++;
						if (iAggregationCount > 2)
							return false;
							
					}
				}
				if( iAggregationCount == 2)
					return true;
			}
		}
		return false;
	}
	
	public final void validate(AppSession context, AppAttributeInfo attribute, Object value) throws RuntimeException {
		getAttributeTypeInfo().validate( context, attribute, value);
		}

	public final String toString(Object value) throws RuntimeException {
		return getAttributeTypeInfo().toString( value);
		}
	public final Object toObject(AppSession context, Object value) throws RuntimeException {
		return getAttributeTypeInfo().toObject( context, this, value);
		}
	/**
	 * Forwards this rather than the attribute parameter, so both toObject overloads convert in the
	 * same way.
	 */
	public final Object toObject(AppSession context, AppAttributeInfo attribute, Object value) throws RuntimeException {
		return getAttributeTypeInfo().toObject( context, this, value);
		}
	public Class getJavaType(){
		return getAttributeTypeInfo().getJavaType();
	}
	
	public String toStringEx() {
		StringBuffer oSb = new StringBuffer();
		// Builds a multi-line summary in which each line starts with a newline, including the
		// first.
		oSb.append( "\nAttribute: " + getEntityInfo().getName() + "." + getName() + " (" 
							+ getEntityInfo().getID() + "." + getID() + ")");
		oSb.append( "\nType Class: " + getTypeClassName());
		oSb.append ( "\nMax length: " + getMaxLength());
		oSb.append ( "\nAllways required: " + isAllwaysRequired());
		oSb.append ( "\nComputed: " + isComputed());
		 
		return oSb.toString();
	}
}
