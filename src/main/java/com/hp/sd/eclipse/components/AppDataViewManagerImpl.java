/*
 * Keeps this session's catalogue of data views in memory, keyed by view OID, and decides which
 * view each entity shows. The constructor runs init, which registers the built-in views with
 * AppViews and copies validated clones of them into the system set. If the per-user Views.DAT file
 * exists, init then layers user views and each entity's last active view on top. htAllViews is the
 * lookup behind every getter, while htSystemViews and htUserViews are used as membership sets over
 * it. Changes made through the register and setActiveView methods last beyond the session only
 * once save rewrites that same file.
 */
package com.hp.sd.eclipse.components;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppTreeViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataViewManager;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.cpl.AppCustomCodeCategoryViewInfo;
import com.hp.ifc.ui.cpl.AppCustomCodeTypeViewInfo;
import com.hp.ifc.ui.cpl.AppCustomCodeViewInfo;
import com.hp.ifc.ui.cpl.AppDataBaseRuleCategoryViewInfo;
import com.hp.ifc.ui.cpl.AppDatabaseRuleViewInfo;
import com.hp.ifc.ui.cpl.AppUIRuleCategoryViewInfo;
import com.hp.ifc.ui.cpl.AppUIRuleViewInfo;
import com.hp.ifc.ui.cpl.UICustomFieldsTableViewInfo;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;

public class AppDataViewManagerImpl implements IAppDataViewManager {
	/**
	 * Every view that getView can return, keyed by view OID; a user view saved under a system
	 * view's OID replaces the system copy here.
	 */
	private final Map<AppOID,IAppViewInfo> htAllViews;
	/**
	 * Maps an entity OID to the OID of the view last made active for it; lookups resolve the view
	 * through htAllViews, or through htCustomCodeViews when getActiveView(AppOID) finds no entity
	 * info.
	 */
	private final Map<AppOID,AppOID> htActiveViews;
	private final Map<AppOID,IAppViewInfo> htSystemViews;
	/**
	 * Only the keys are used; values are put as null, so isUserView, save and clearUserView get
	 * the view itself from htAllViews.
	 */
	private final Map<AppOID,IAppViewInfo> htUserViews;
	/**
	 * Views resolved by getActiveView(AppOID) for IDs without entity info; init does not add them
	 * to AppViews or htAllViews, and registerUserView keeps them out of htAllViews.
	 */
	private final Map<AppOID,IAppViewInfo> htCustomCodeViews;
	private final AppSession session;
	
	/**
	 * Per-user file holding saved user views and last-active mappings; init reads it, save
	 * rewrites it and exportCustomerView refuses to overwrite it.
	 */
	private static final String filename =AppSystem.getUserFolder()+"Views.DAT";
	private boolean  isAdminConsole = false;

	public AppDataViewManagerImpl(AppSession session) {
		this.session=session;
		// Each map is wrapped with Collections.synchronizedMap, so single get, put and remove
		// calls are synchronized on that map.
		htAllViews = Collections.synchronizedMap(new HashMap<AppOID,IAppViewInfo>());
		htActiveViews = Collections.synchronizedMap(new HashMap<AppOID,AppOID>());
		htSystemViews = Collections.synchronizedMap(new HashMap<AppOID,IAppViewInfo>());
		htUserViews = Collections.synchronizedMap(new HashMap<AppOID,IAppViewInfo>());
		htCustomCodeViews =Collections.synchronizedMap(new HashMap<AppOID,IAppViewInfo>());
		// init reads session.getRoleInfo(), so session must be assigned before this call.
		init();
	}
	
	public final void init(){
		try{
			AppViews.addView(new AppDatabaseRuleViewInfo()); 
			
			AppViews.addView(new AppDataBaseRuleCategoryViewInfo()); 
			AppViews.addView(new AppUIRuleViewInfo());
			AppViews.addView(new AppUIRuleCategoryViewInfo());
			AppViews.addView(new UICustomFieldsTableViewInfo());
							
			/*=================================================
			 * Custom code views are kept in htCustomCodeViews,
			 * no needed define the Table ID in the AppViews
			 */
			IAppViewInfo avi = new AppCustomCodeViewInfo();
			htCustomCodeViews.put(avi.getID(), avi);
			
			avi = new AppCustomCodeTypeViewInfo();
			htCustomCodeViews.put(avi.getID(), avi);
			
			avi = new AppCustomCodeCategoryViewInfo();
			htCustomCodeViews.put(avi.getID(), avi);
			
			// System views are reloaded into empty maps; user views from the file are added
			// afterwards, so they override a system view with the same OID in htAllViews while the
			// OID stays in htSystemViews, which is the state isCustomized reports.
			htAllViews.clear();
			htSystemViews.clear();
								
			IAppViewInfo vi[] = AppViews.getViews();
			for( int i = 0; i < vi.length; ++i ){
				// Views whose type is 9 are skipped and never become system views.
				if( vi[ i ] != null && vi[ i ].getType() != 9 ){
					try{
						// The role is set on the shared AppViews instance before cloning, so the
						// registered clone carries the session role; a failure for one view is
						// logged and the loop goes on.
						vi[ i ].setRole(session.getRoleInfo());
						registerSystemView((IAppViewInfo)vi[ i ].clone());
					}catch(Exception ex){
						AppLog.log("GUI",ex);
					}
				}
			}
		}catch(Throwable e){
			AppLog.log("GUI",e);
		}
		
		if(new File(filename).exists()){
			AppResourceManager userConfig=AppResourceManager.get(filename);
			
			// Without the define-views right, saved user views are ignored, but the LastView
			// entries below are still read.
			if(session.getRoleInfo().defineViewsAllowed()){
				Object[] o=userConfig.getProperties();
				
			 	for( int i = 0; i < o.length; ++i ){
			 		if ((o[i] instanceof IAppViewInfo)){
		 				IAppViewInfo uv=(IAppViewInfo)o[i];					 				
						uv.setRole(session.getRoleInfo());
					 				
		 				// A saved copy of a system view is accepted only if the role may customize
		 				// system views; otherwise the system version stays in htAllViews.
		 				if(session.getRoleInfo().customizeSystemViewsAllowed() || !isSystemView(uv)){
		 					AppOID oid = uv.getID();
		 					if(uv.validate()){
		 						if(null != oid){
		 							htUserViews.put(oid,null);
		 							htAllViews.put(oid,uv);
		 						}
		 					}
		 				}
			  		}					 			
			 	}  //End for
			}
		 		 		
		 	String[] names = userConfig.getNames();
		 	for( int i = 0; i < names.length; ++ i ){
		 		String sName = names[ i ];
		 		// save writes these keys as "LastView:" plus the entity OID, so substring(9)
		 		// strips the nine-character prefix and hands the remainder to the AppOID
		 		// constructor.
		 		if( sName.startsWith( "LastView:" )){
		 			Object oValue = userConfig.getProperty( sName );
		 			if( oValue instanceof AppOID ){
		 				AppOID oidView = (AppOID)oValue;
		 				AppOID oidEntity = new AppOID(sName.substring( 9 ));
		 				htActiveViews.put(oidEntity,oidView);
		 			}
		 		}
		 	}
		 		
		 	//It know the current view
		 	AppOID currentView = (AppOID)userConfig.getProperty( "CurrentView" );
		 	if( currentView != null ){
		 		// The view is made active under its own entity, since setActiveView derives the
		 		// key from the view.
		 		setActiveView( getView(currentView) );
		 	}
		}
	}

	// System views include Customer views.
	public void registerSystemView( IAppViewInfo vi ){
		/** 
		 *  A View has its valid limitation. So put the valid limitation here
		 *  Otherwise it will cause user experience problem.
		 */
		  if(vi != null && vi.validate()){  			  
			  htSystemViews.put(vi.getID(), vi);
			  htAllViews.put(vi.getID(), vi);
		  }
	}
	
	/**
	 * This filter the views via role.
	 */
	public final IAppViewInfo[] getViews(AppEntityInfo entityInfo){
		// Passing true hides system views that the role cannot access.
		return getViews(entityInfo,true);
	}

		
	
	/**
	 *  Remove the non compatible view.
	 */
	public IAppViewInfo[] getViews(AppEntityInfo entityInfo, boolean onlyAccessibleViews){
		
		if( entityInfo != null ){
		 	// Sorting by the numeric OID gives a stable order, so callers taking the first
		 	// element, such as getActiveView, get the lowest OID; the comparator also collapses
		 	// views with equal OID values.
		 	Set result = new TreeSet(new Comparator(){
				public int compare(Object o1, Object o2) {
					return new Long(
					((IAppViewInfo)o1).getID().longValue()).compareTo(
					new Long(((IAppViewInfo)o2).getID().longValue()));
			}});
		 	
			for( Iterator it = htAllViews.values().iterator(); it.hasNext(); ){
		 		IAppViewInfo vi = (IAppViewInfo)it.next();
		 		try{
		 			// A view qualifies if it belongs to the entity and either the role can access
		 			// it, it is not a system view, or filtering is off; user-only views therefore
		 			// always appear.
		 			if (Utils.equals(vi.getEntityInfo(), entityInfo) &&
		 					(	session.getRoleInfo().accessToView(vi) || 
		 						!isSystemView(vi) || 
		 						!onlyAccessibleViews
		 					)	
		 				
		 			){	
		 				result.add(vi);
		 			}
		 		}catch(Exception e){
		 			AppLog.log("GUI",e);
		 		}
		 	}
		 	
		 	return (IAppViewInfo[])result.toArray(new IAppViewInfo[result.size()]);
		}
		 	
		return new IAppViewInfo[ 0 ];
	}

	/**
	 * Get the view info via AppOID. 
	 */
	public IAppViewInfo getView(AppOID oidView){
		return htAllViews.get(oidView);
	}
	
 	/**
 	 * Linear scan comparing trimmed display names without regard to case; the first match in hash
 	 * iteration order wins, and sViewName must not be null.
 	 */
 	public IAppViewInfo getView ( String sViewName ){
 		for( Iterator i = htAllViews.values().iterator (); i.hasNext (); ){
 			IAppViewInfo vi = (IAppViewInfo)i.next();
 			if( vi.toString().trim().equalsIgnoreCase( sViewName.trim())){
 				return vi;
 			}
 		}
		
 		return null;
 	}
 	
	/**  
	 *  Logic
	 * 	1. Role default view is first tried. 
	 * 	2. The Tableview will be found.
	 * 	3. I Find the inheriteFrom's DefaultNiew. 
	 * 	4. Create one view.
	 */
 	public AppTableViewInfo getDefaultView( AppEntityInfo e){
 		AppTableViewInfo vi = null;
 		
 		//Role's default view will show first.
	 	AppOID oid = session.getRoleInfo().getDefaultView( e );
		// The role's default is used only when it resolves to a registered table view; any other
		// result falls through to the search below.
		if(oid!=null){
			IAppViewInfo tempView=getView(oid);
			if(tempView instanceof AppTableViewInfo){
				vi= (AppTableViewInfo)tempView;
				return vi;
			}
		}
	 	
	 	//Let's get an appropriate table view
		IAppViewInfo[] ts=getViews(e,true);
		if(ts!= null && ts.length>0){
	 		for(int i=0;i<ts.length;i++){
	 			IAppViewInfo t=ts[i];
	 			if(t instanceof AppTableViewInfo){
	 				vi=(AppTableViewInfo)t;
			 		if(vi!=null) break;
	 			}
	 		}
	 	}
	 	
	 	if(vi!=null) return vi;
	 		 	
	 	// Code and detail-only entities reuse a clone of their parent's default view, recursing up
	 	// the inheritance chain but not into a parent whose ID is 2; if cloning fails, a view is
	 	// generated below instead.
	 	if(e.isCode() || e.isOnlyDetail()){
	 		if(e.getInheritedFromInfo()!=null && e.getInheritedFromInfo().getID().longValue()!=2L){
		 		try {
			 		vi = getDefaultView(e.getInheritedFromInfo()).clone(e);
			 		if(vi!=null) {
			 			registerSystemView(vi);
			 			return vi;
			 		}
				} catch (CloneNotSupportedException excp) {
				}
	 		}
	 	}
	 	
	 	// Generated column order is functional ID, default-show attribute, each qualifying
	 	// attribute in getAttributes order, then the primary key last.
	 	List al = new ArrayList();
	 	
	 	if( e.getFunctionalIDAttributeID() != null ){
	 		al.add( new AppFieldInfo( new AppOID[]{e.getFunctionalIDAttributeID()}));	
	 	}
	 	
	 	if( e.getDefaultShowAttributeID() != null ){
	 			al.add( new AppFieldInfo( new AppOID[]{e.getDefaultShowAttributeID()}));	
	 	}
	 	
	 	AppAttributeInfo as[] = e.getAttributes();
		for( int i = 0; i < as.length; ++i ){
	 		AppAttributeInfo a = as[ i ];
	 		AppOID oidAttribute = a.getID();
	 		// Excluded: the primary key and default-show attribute (added separately), the lock
	 		// sequence, attribute 25, three system types, and attributes that are hidden from the
	 		// field selector, custom or computed.
	 		if(	
	 			!Utils.equals(oidAttribute,e.getPrimaryKeyID()) && 
	 			!Utils.equals(oidAttribute,e.getLockseqID()) && 
	 			!Utils.equals(oidAttribute,e.getDefaultShowAttributeID()) &&
				oidAttribute.longValue()!=25L &&
				a.getSystemType()!=372965378L &&
				a.getSystemType()!=157308L &&
				a.getSystemType()!=372965385L &&
	 			a.isShowInFieldSelector() && 
	 			!a.isCustomField() && 
				!a.isComputed()
	 		){
		 		// Attributes of this system type become a two-step path: the attribute followed by
		 		// the target entity's default-show attribute; they are dropped if there is no
		 		// target, the target is entity 899743745, or it has no default-show attribute.
		 		if(a.getSystemType()==372965377L){
		 			if(a.getEntityToInfo()!=null && a.getEntityToInfo().getID().longValue()!=899743745L){
			 			AppOID to = a.getEntityToInfo().getDefaultShowAttributeID();
			 			if(to!=null) 
			 				al.add( new AppFieldInfo( new AppOID[]{oidAttribute,to}));
		 			}
		 		}
		 		else
		 			al.add( new AppFieldInfo( new AppOID[]{oidAttribute}));	
	 		}
	 	}
	 			 	
	 	al.add( new AppFieldInfo( new AppOID[]{e.getPrimaryKeyID()}));
	 	
	 	if( al.size() > 0 ){
	 		AppFieldInfo fields[] = (AppFieldInfo[])al.toArray( new AppFieldInfo[ al.size ()]);
	 		// The entity's OID is passed for both of the first two constructor arguments;
	 		// registering the new view lets later lookups find it by OID.
	 		vi = new AppTableViewInfo( e.getID(), e.getID(), session.getRoleInfo());
	 		vi.setFields( fields );
	 		vi.setShowGroupByBox(false);
	 		registerSystemView( vi );
	 	} 	
	 	return vi;
 	}
 	
	/**
	 * The AppTableViewInfo is from the AppViews, if no view
	 * is asigned.  
	 */
	public IAppViewInfo getActiveView( AppEntityInfo e ){
		AppOID oidView;
    
		IAppViewInfo vi = null;
		// A mapping whose view is no longer in htAllViews yields null and falls through to
		// choosing a new view.
		oidView = htActiveViews.get(e.getID());
		if( oidView != null ){
			vi = htAllViews.get(oidView);
		}
		
		if( vi == null ){
			IAppViewInfo[] ts = getViews(e);
			if(ts!=null && ts.length>0) {
				vi=ts[0];
			}
			else{
				vi = (IAppViewInfo)getDefaultView(e);
			}
			// Recording the choice means the next call for this entity is answered from
			// htActiveViews.
			setActiveView( vi );
		}
		return vi;
	}
	
	public IAppViewInfo getActiveView(AppOID entityID){
		IAppViewInfo vi = null;
		
		AppEntityInfo e = AppObjectModel.getEntityInfo ( entityID );
		// IDs with no entity info are treated as custom code views and never reach htAllViews.
		if(e!=null) {
			vi = getActiveView(e);
			return vi;
		}
		
		AppOID oidView = null;
		oidView = htActiveViews.get(entityID);
		if( oidView != null ){
			vi = htCustomCodeViews.get(oidView);
		} else{
			// With no recorded mapping, the custom code view with this fixed OID is returned.
			vi =htCustomCodeViews.get(AppOIDPool.getOID(633318814646814L));
		}
		
		return vi;
	}
	
	public void setActiveView( IAppViewInfo vi ){
		htActiveViews.put(vi.getEntityInfo().getID(),vi.getID());
	}
	
	public void setActiveView(AppOID entityID, IAppViewInfo view){
		// Stores under the given entity ID regardless of the view's own entity.
		htActiveViews.put(entityID,view.getID());
	}

	
	/**
	 * Based on the view.
	 */
 	public boolean isSystemView(IAppViewInfo vi){
	 	// Checks the OID only, so a user copy saved under a system OID still counts as a system
	 	// view.
	 	return this.htSystemViews.containsKey(vi.getID());
	}
 	
 	public boolean isUserView( IAppViewInfo vi ){
 	  return htUserViews.containsKey(vi.getID());
 	}
	
	/**
	 * application defined Viewer class, This function instance the DataViewer and 
	 * associate the Display.
	 */
	public IAppDataViewer getDataViewer( IAppViewInfo vi, Composite parent ){
	  return getDataViewer(vi,parent,0);
	}
	
	/**
	 * Instantiates the view type's viewer class by reflection, trying the (Composite, int)
	 * constructor when style is nonzero and otherwise, or on any failure, the (Composite) one.
	 * Errors are printed and null is returned, including when getViewerClass gives null.
	 */
	public IAppDataViewer getDataViewer( IAppViewInfo vi, Composite parent,int style){
	  IAppDataViewer dv = null;
	
	  try {
		 Class viewerClass=getViewerClass(vi);
		  
		 try{
		 	if(style!=0) //style will use SWT.NONE as default
		 		dv = (IAppDataViewer)viewerClass.getDeclaredConstructor(new Class[]{Composite.class,int.class}).newInstance(new Object[]{parent,new Integer(style)});
		 }
		 catch(Exception e){
		 	//for invalid viewer: if no style constructor exist, use default one.
		 }
		 
		 if(dv==null) 
			dv = (IAppDataViewer)viewerClass.getDeclaredConstructor(new Class[]{Composite.class}).newInstance(new Object[]{parent});
		 
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}  catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		
	  return dv;
	}
	
	/**
	 * Drops the user customization; a system view is restored from AppViews.
	 */
	public void clearUserView( IAppViewInfo vi ){
		AppOID oidView = vi.getID();
		htUserViews.remove(oidView);
				
		// System views that are not custom code views get a fresh clone from AppViews, which
		// replaces the user copy only if it validates; other views are removed from htAllViews.
		if(isSystemView(vi) && !htCustomCodeViews.containsKey(oidView)){
			try {
				if(null != AppViews.getView(oidView)){
					vi = (IAppViewInfo)(AppViews.getView(oidView)).clone();
					if(vi.validate()){
						htAllViews.put(oidView,vi);
					}
				}							
			} catch (CloneNotSupportedException excp) {
			}
		}else{
			htAllViews.remove(oidView);
		}
	}

  	public boolean customizeViewAllowed(IAppViewInfo vi){
  	  AppRoleInfo role = session.getRoleInfo();
  	  
  	  // The local flag is true only for a system view that has not yet been customized; such a
  	  // view also needs the role's system-view right, and a null vi needs only the define-views
  	  // right.
  	  boolean customizeSystemViewsAllowed = vi!=null && !isCustomized(vi) && isSystemView(vi); 
  	       
  	  return ((vi==null)?true:vi.isCustomizable()) && role.defineViewsAllowed() && (role.customizeSystemViewsAllowed() || !customizeSystemViewsAllowed);
  	}
 
	/**
 	 * @return all custom code views.
 	 */
 	public IAppViewInfo[] getAllCustomCodeViews (){
		// Values come back in hash order, not sorted, as a snapshot that later map changes do not
		// alter.
		Object[] ets = htCustomCodeViews.entrySet().toArray();
		IAppViewInfo[] vis = new IAppViewInfo[ets.length];
		for( int i = 0; i < ets.length; ++i ){
			vis[ i ] = (IAppViewInfo)((Map.Entry)ets[ i ]).getValue();
		}
		return vis;
 	}

	public IAppViewInfo[] getAllViews(){
		Object[] ets = htAllViews.entrySet().toArray();
		IAppViewInfo[] vis = new IAppViewInfo[ets.length];
		for( int i = 0; i < ets.length; ++i ){
			vis[ i ] = (IAppViewInfo)((Map.Entry)ets[ i ]).getValue();
		}
		return vis;		
	}
	
 	//Entities that have an accessible view and whose home allows viewing.
 	public AppEntityInfo[] getEntities(){
		
 		IAppViewInfo[] vis=getAllViews();
		
 		Set result = new HashSet();
 	  	for(int i=0;i<vis.length;i++){
 	  		IAppViewInfo vi=vis[i];
 	  		
	  		if(!AppUIManager.getSession().getRoleInfo().accessToView(vi)&&isSystemView(vi))
	  			continue;
	  			
	  		if(!AppUIManager.getSession().getRoleInfo().isShowInConsole(vi.getEntityInfo()))
	  			continue;
	  			
	  		AppEntityHome eh = AppUIManager.getEntityHome(vi.getEntityInfo().getID());
	  		if(eh==null || !eh.viewAllowed()){
	  			AppDebug.println("View: "+vi.toString()+ ", "+vi.getType());
	  			continue;
	  		}	
	  		
	  		result.add(vi.getEntityInfo());
 	  	}
 	  	
 	 	return (AppEntityInfo[])result.toArray(new AppEntityInfo[result.size ()]);
 	}
	
 	/**
 	 * Order of preference: the entity's registered find table view, then a new tree view for code
 	 * entities with a parent attribute (registered on each such call), then the default table
 	 * view.
 	 */
 	public IAppViewInfo getFindView(AppEntityInfo e){
 		if(e==null) return null;
 		
 		AppOID findTableViewID = e.getFindTableViewID();
 		if(findTableViewID!=null){
 			IAppViewInfo find = getView(findTableViewID);
 			if(find!=null) return find;
 		}
 		
 		if(e.isCode() &&  e.getParentAttributeID()!=null){
 			IAppViewInfo tree = new AppTreeViewInfo( e.getID(),e.getID(), session.getRoleInfo());
 			registerSystemView(tree);
 			return tree;
 		}
 		
 		return getDefaultView(e);
 	}

	/**
	 * @param e is the entity we are interested in getting the user's last advanced find view
	 * 
	 * Returns the active (last used) advanced find view used for a given entity.
	 */
 	public IAppViewInfo getFindViewAdvancedFind(AppEntityInfo e){
 		AppResourceManager r = AppUIManager.getUserResources();
 		IAppViewInfo find = null;
 		if(r != null && e != null){
 			// The last advanced find view is keyed by the entity's numeric ID in the user
 			// resources, not in Views.DAT; a missing or unregistered OID falls back to
 			// getFindView.
 			AppOID viewId = (AppOID)r.getProperty("AdvancedFindView."+e.getID().longValue());
 			if (viewId!= null){
 				find = getView(viewId);
 			}
 		}
 		if (find == null){
 			find=getFindView(e);
 		}
 		return find;
 	}

	/**
	 * @param e is the entity we are interested in getting the user's last quick find view
	 * 
	 * Returns the active (last used) quick find view used for a given entity.
	 */
	public IAppViewInfo getFindViewQuickFind(AppEntityInfo e){
		AppResourceManager r = AppUIManager.getUserResources();
		IAppViewInfo find = null;
		if(r != null && e != null){
			// Same lookup as the advanced find, under the "QuickFindView." prefix.
			AppOID viewId = (AppOID)r.getProperty("QuickFindView."+e.getID().longValue());
			if (viewId!= null){
				find = getView(viewId);
			}
		}
		if (find == null){
			find=getFindView(e);
		}
		return find;
	}	
 	 
 	public IAppViewInfo getPrior(){
 		return null;
 	}

 	/**
 	 * @param vi
 	 * Returns the class of the viewer associated with the given view.
 	 */
	public Class getViewerClass( IAppViewInfo vi){
				
		// Returns null when there is no view or the view has no type info.
		if(vi==null) return null;
		
		if (vi.getViewTypeInfo()!=null)
			return vi.getViewTypeInfo().getViewerClass();
		
		return null;
	}
	
	public boolean isCustomized(IAppViewInfo vi){
  		// True for a user copy stored under a system view's OID.
  		return isSystemView(vi) && isUserView(vi);
 	}
 	
 	public void registerUserView(IAppViewInfo vi){
 		if( vi != null && vi.validate() ){
 			AppOID oidView = vi.getID();
	 	  
	 		// The user mark is always set, but custom code views are kept out of htAllViews.
	 		htUserViews.put(oidView,null);
	 			 	    	  			 	    	  
	 		if(!htCustomCodeViews.containsKey(oidView))
	 			htAllViews.put(oidView,vi);
	 	
	 		AppDebug.println("This UserView is " + (isCustomized(vi) ? "customized" : "not customized"));
 		}
 	}
 	
	/**
	 * This job save the ActiveView and the UserViews. Static View stored in
	 * the respective resource.
	 */
 	public void save() {
 		File f = new File(filename);
 		// The file is deleted and rebuilt from scratch, so anything not held in memory now is lost
 		// from it.
 		if( f.exists() ) f.delete();
  	  
 		AppResourceManager ViewResource = AppResourceManager.create(filename, true);
	  	  
 		//save the active views
 		AppOID[] oids = null;
 		Object[] ets = htActiveViews.entrySet().toArray();
 		oids = new AppOID[ets.length];
 		for(int i = 0; i < ets.length; ++i){
 			oids[i] =(AppOID)((Map.Entry)ets[i]).getValue();
 		}
 		for( int i = 0; i < oids.length; ++i ){
 			IAppViewInfo vi = getView(oids[i]);
 			if( vi != null ){
 				// Custom code views are stored under the fixed OID that getActiveView(AppOID)
 				// falls back to; other views are stored under their own entity, not the map key.
 				if(htCustomCodeViews.containsKey(vi.getID())){
 					ViewResource.setProperty("LastView:"+AppOIDPool.getOID(633318814646814L), vi.getID());
 				}else{
 					ViewResource.setProperty("LastView:"+vi.getEntityInfo().getID(), vi.getID());
 				}
 			}
 		}
  	  
 		//save the user views
 		Object[] o = htUserViews.entrySet().toArray();
 	  	  
 		for( int i = 0; i < o.length; ++i ){
 			// Only user views are written, keyed by their OID string; init reads them back through
 			// getProperties, and system views reload from AppViews.
 			AppOID oidView = (AppOID)((Map.Entry)o[i]).getKey();
			IAppViewInfo vi = htAllViews.get(oidView);
			if( vi != null ) {
				ViewResource.setProperty(oidView.toString(), vi );
			}
		}

 	  	ViewResource.save();
 	}
  
 	/**
 	 * This is used to save instance object.
 	 * @param saveToSystem
 	 * @param vi
 	 */
 	public boolean saveView(boolean saveToSystem, IAppViewInfo vi){
 		// The system path saves through AppViews and registers the view as a system view,
 		// returning false after showing the error if that throws; the user path always returns
 		// true and reaches disk only when save runs.
 		boolean savedSuccessfully = true;
 		if(saveToSystem){
 			try {
 	 			AppViews.getSingleton().saveInfo(session, vi);
 				registerSystemView(vi);
 			} catch (Throwable t) {
 				savedSuccessfully = false;
 				AppMessageBox.showError(vi.toString(), t);
 			}
 		} else{
 			registerUserView(vi);
 		}
 		return savedSuccessfully;
 	}
 	
 	/**
 	* @param entity is the entity we are interested in storing the user's advanced find view
 	* @param viewId is the AppOID of the advanced find view we are interested in storing as the last one used
 	* Saves AppOID of the most recently used advanced find view by a user for a given entity.
 	* 
 	*/
 	public void setFindViewAdvancedFind(AppEntityInfo entity, AppOID viewId){
 		AppResourceManager r = AppUIManager.getUserResources();
 		if(r != null && entity != null && viewId != null){
 			// Stored in the user resources read by getFindViewAdvancedFind; a null entity or
 			// viewId is ignored.
 			r.setProperty("AdvancedFindView."+entity.getID().longValue(), viewId);
 		}
 	}

 	/**
 	* @param entity is the entity we are interested in storing the user's quick find view
 	* @param viewId is the AppOID of the quick find view we are interested in storing as the last one used
 	* Saves AppOID of the most recently used quick find view by a user for a given entity.
 	* 
 	*/
 	public void setFindViewQuickFind(AppEntityInfo entity, AppOID viewId){
 		AppResourceManager r = AppUIManager.getUserResources();
 		if(r != null && entity != null && viewId != null){
 			// Stored in the user resources read by getFindViewQuickFind; a null entity or viewId
 			// is ignored.
 			r.setProperty("QuickFindView."+entity.getID().longValue(), viewId);
 		}
 	}
 	
 	/**
 	 * remove a user view
 	 * @param vi
 	 */
	public void unRegisterUserView( IAppViewInfo vi ){
		 if( vi != null ){
			 if( htUserViews.containsKey(vi.getID())){
				 // Removes only the user mark; the view stays in htAllViews.
				 htUserViews.remove(vi.getID());
			 }
		 }
	}
	
	public void unRegisterView( IAppViewInfo vi ){
		if( vi != null ){
			if( htAllViews.containsKey(vi.getID())){
				// htSystemViews is not touched, so isSystemView still reports true for this OID
				// afterwards.
				htAllViews.remove(vi.getID());
			}
		}		
		unRegisterUserView(vi);
	}
	
	/**
	 * to export customer's customization info to AppResourceManager.
	 * @param filename
	 * @param vi
	 */
	public final void exportCustomerView(String filename, IAppViewInfo vi){
		if(filename==null) return;
		if(vi==null) return;
		// The parameter shadows the static field, so the class-qualified name refers to the
		// per-user views file, which is not allowed as an export target.
		if(AppDataViewManagerImpl.filename.equals(filename)){
			AppMessageBox.showError(new AppException( 633318790791682L));
			return;
		}
		if(new File(filename).exists())
				new File(filename).delete();
		
		try{
			AppResourceManager ViewResource = AppResourceManager.getFresh(filename);
			// The export holds just this one view, keyed by its OID string, the same layout that
			// init and importCustomerView read.
			ViewResource.setProperty(vi.getID().toString(), vi);
			ViewResource.save();
		}catch(Exception ex){
			AppMessageBox.showError(new AppException( 633318790791697L));
		}
	}
	
	public final IAppViewInfo importCustomerView(String filename, AppEntityInfo entity){
		if(filename==null)
			return null;
		if(entity==null) 
			return null;
		
		if(!new File(filename).exists())
			return null;
		
		try{
			AppResourceManager carc = AppResourceManager.getFresh(filename);  
			
			// Without the define-views right nothing is imported and null is returned without a
			// message.
			if(AppUIManager.getSession().getRoleInfo().defineViewsAllowed()){
				Object[] o = carc.getProperties();
									
			 	for( int i = 0; i < o.length; ++i ){
			 		if (!(o[i] instanceof IAppViewInfo)) continue;
			 		
			 		IAppViewInfo uv=(IAppViewInfo)o[i];
			 		
			 		String geClassName = uv.getEntityInfo().getEntityClass().getName();
			 		// Returns the first view whose entity class name matches the requested
			 		// entity's, without registering it; each mismatching view shows an error and
			 		// the scan continues.
			 		if (entity.getEntityClass().getName().equals(geClassName)){
			 				uv.setRole(AppUIManager.getSession().getRoleInfo());
			 				return uv;
			 		}else{
			 			AppMessageBox.showError(new AppException( 633318790791685L));
			 		}
 
			 	}
			}
		}catch(Exception ex){
			// A failure whose message is "InvalidResourceHeader" gets its own error code; any
			// other failure gets a general one.
			if("InvalidResourceHeader".equals(ex.getMessage()))
				AppMessageBox.showError(new AppException( 633318790791691L));
			else
				AppMessageBox.showError(new AppException( 633318790791694L));
		}
		
		return null;
	}
	
	public boolean isAdminConsole() {
			return isAdminConsole;
	}

	public void setAdminConsole(boolean isAdminConsole) {
		this.isAdminConsole = isAdminConsole;
	}
	
}
