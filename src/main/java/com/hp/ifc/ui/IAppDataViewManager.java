package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;

import org.eclipse.swt.widgets.Composite;

/**
 * This public interface defines the services provided by the 
 * data view manager for views.
 */
public interface IAppDataViewManager
{
    /**
     * Currently this view manager is called by administrative console.
     *
     * @param	cb boolean
     */
    void setAdminConsole(boolean cb);

    /**
     * Once the view is active, what this property should be set to.
     *
     * @return boolean	the flag that indicates the view manager is called by
     *			admin console or not.
     */
    boolean isAdminConsole();

    /**
     * Gets a view based on it's OID id
     *
     * @param	oid	The OID id of view to be fetched.
     * @return	IAppViewInfo	The view if it is found or null.
     */
    IAppViewInfo getView(AppOID oid);

    /**
     * Gets a view based on it's OID id.
     *
     * @param	oid	The OID id of view to be fetched.
     * @return	IAppViewInfo	The view if it is found or null.
     */
    IAppViewInfo getView(String oid);

    /**
     * Gets the views for a given entity.  This method will only return views
     * which are marked as visible.
     *
     * @return	The views for a given entity.
     * @param	entityInfo	the entity to retrieve the views for.
     */
    IAppViewInfo[] getViews(AppEntityInfo entityInfo);

   /**
     * Gets the views for a given entity based on visible parameter.
     *
     * @return	The views for a given entity.
     * @param	entityInfo	the entity to retrieve the views for.
     * @param   visible if true, only fetch the visible views.
              if false, fetch all views.
     */
    IAppViewInfo[] getViews(AppEntityInfo entityInfo, boolean visible);

    /**
     * Gets the active view for a given entity.
     *
     * @param	entityInfo	the entity to retrieve the active view for.
     * @return	IAppViewInfo	the active view for the given entity.
     */
    IAppViewInfo getActiveView(AppEntityInfo entityInfo);

    /**
     * Gets the active view for a given entity.
     *
     * @param	entityOid	the id of the entity to retrieve the active view for.
     * @return	IAppViewInfo	the active view for the given entity.
     */
    IAppViewInfo getActiveView(AppOID entityOid);

    /**
     * Sets the active view for a given entity.
     *
     * @param	view	the view to set to active for the given entity.
     * @return	none.
     */
    void setActiveView(IAppViewInfo view);

    /**
     * Sets the active view for a given entity.
     *
     * @param	entityOid	the id of the entity to set the active view.
     * @param	viewOid		the id of the view to set to active for the given entity.
     * @return none.
     */
    void setActiveView(AppOID entityOid, IAppViewInfo viewOid);

    /**
     * Gets the default view for a given entity
     *
     * @param	entityInfo	the entity to get the default view for.
     * @return	AppTableViewInfo	The default view for the given entity.
     */
    AppTableViewInfo getDefaultView(AppEntityInfo entityInfo);

    /**
     * Gets the appropriate data viewer based on the given view settings.
     *
     * @param	view	the view to open up the viewer.
     * @param	parent	the parent composite.
     * @return	IAppDataViewer	the viewer to show the recordset.
     */
    IAppDataViewer getDataViewer(IAppViewInfo view, Composite parent);
     /**
     * Gets the appropriate data viewer based on the given view settings.
     *
     * @param	view	the view to open up the viewer.
     * @param	parent	the parent composite.
     * @param show_info   controls whether view info will be shown.
     * @return	IAppDataViewer	the viewer to show the recordset.
     */
    IAppDataViewer getDataViewer(IAppViewInfo view, Composite parent, int show_info);

    /**
     * Registers a system view in the view manager.
     *
     * @param	view	the view to be registered.
     * @return	none
     */
    void registerSystemView(IAppViewInfo view);

    /**
     * UnRegisters a system view in the view manager.
     *
     * @param	view	the view to be unregistered.
     * @return	none
     */
    void unRegisterView(IAppViewInfo view);

    /**
     * UnRegisters a user view in the view manager.
     *
     * @param	view	the view to be unregistered.
     * @return	none
     */
    void unRegisterUserView(IAppViewInfo view);

    /**
     * Registers a user view in the view manager.
     *
     * @param	view	the view to be registered.
     * @return	none
     */
    void registerUserView(IAppViewInfo view);

    /**
     * Clears a view from the view manager.  This is to remove user modifications.
     *
     * @param	view	the view to be cleared.
     * @return	none
     */
    void clearUserView(IAppViewInfo view);

    /**
     * Indicates whether or not a view is a system view.
     *
     * @param	view	the view to query.
     * @return	boolean true if it is a system view.
     */
    boolean isSystemView(IAppViewInfo view);

    /**
     * Indicates whether or not a view a custom view.
     *
     * @param	view	the view to query.
     * @return	boolean true if it is a custom view.
     */
    boolean isUserView(IAppViewInfo view);

    /**
     * Indicates whether or not a view has been customized
     *
     * @param	view	the view to query.
     * @return	boolean true if it has been customized.
     */
    boolean isCustomized(IAppViewInfo view);

    /**
     * For a given view type, will return the class
     */
    Class getViewerClass(IAppViewInfo view);

    /**
     * Returns an array of entity info's which correspond to the entities
     * that have views associated with them.
     */
    AppEntityInfo[] getEntities();

    /**
     * Returns all of the views in the view manager.
     */
    IAppViewInfo[] getAllViews();

    /**
     * Returns all views with custom code associated.
     */
    IAppViewInfo[] getAllCustomCodeViews();

    /**
     * Returns the prior view in the list
     */
    IAppViewInfo getPrior();

    /**
     * Returns the current selected find view (or quick find view).
     */
    IAppViewInfo getFindView(AppEntityInfo entity_info);

    /**
     * Save view information to db or/and local.
     * @return boolean if there is something to be saved, return true, otherwise false.
     */
    boolean saveView(boolean to_server, IAppViewInfo iavi);

    /**
     * Decides for one view only; no entity or session is passed, so the answer comes from the view
     * and the manager's own state.
     */
    boolean customizeViewAllowed(IAppViewInfo view);
    /**
     * Quick find keeps its own selected view per entity. The parameter is named entity_id but
     * takes an AppEntityInfo, like the other find methods.
     */
    IAppViewInfo getFindViewQuickFind(AppEntityInfo entity_id);
    /**
     * The setter takes only the OID of the view, while the getter returns the view object itself.
     */
    void setFindViewQuickFind(AppEntityInfo entity_info, AppOID oid);
    /**
     * Advanced find keeps its own selected view per entity, apart from the quick find one.
     */
    IAppViewInfo getFindViewAdvancedFind(AppEntityInfo entity_info);
    /**
     * As with quick find, the view is passed by OID and read back as a view object.
     */
    void setFindViewAdvancedFind(AppEntityInfo entity_info, AppOID oid);
    /**
     * Takes no arguments, unlike saveView(boolean, IAppViewInfo), which saves a single view and
     * reports whether there was anything to save.
     */
    void save();
	/**
	 * Import an customer view from the input file. The view will be imported to the UserViewRegistry. 
	 * The current selected entity info is necessary because some views are not assossiated
	 *  with a specific entity and must be associated with one at installation time.
	 *  If the imported view is an entity view, the view's entity will be changed to the supplied entity info.
	 * @param pathAndName
	 * @param selectedEntity - If the view is not entity oriented, it will be assossiated with the selected entity.
	 */
	IAppViewInfo importCustomerView(String pathAndName, AppEntityInfo selectedEntity);
	/**
	 * Export the input view to the specified file name.
	 * @param pathAndName - the path and name of the export file.
	 * @param view the view to be exported.
	 */
	void exportCustomerView(String pathAndName, IAppViewInfo view);

	/**
	 * Has no arguments and no result, so callers get no return value telling them whether it did
	 * anything.
	 */
	void init();
}
