package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.auth.AppItemAccessForm;
import com.hp.ifc.ui.auth.AppRoleForm;
import com.hp.ifc.ui.cpl.AppDataExchangeTaskDialog;
import com.hp.ifc.ui.cpl.AppRecurrenceDialog;
import com.hp.ifc.ui.cpl.ald.AppTemplateValuesForm;
import com.hp.ifc.ui.cpl.ald.FormDesigner;
import com.hp.ifc.ui.cpl.ext.AppDataExchangeBatchDialog;
import com.hp.ifc.ui.cpl.ext.AppImportMappingDialog;
import com.hp.ifc.ui.genrel.AppGenericRelationForm;
import com.hp.ifc.ui.local.AppActionTextForm;
import com.hp.ifc.ui.local.AppApplicationTextForm;
import com.hp.ifc.ui.local.AppFormPageTextForm;
import com.hp.ifc.ui.local.AppFormTextForm;
import com.hp.ifc.ui.local.AppLabelTextForm;
import com.hp.ifc.ui.local.AppLanguageForm;
import com.hp.ifc.ui.local.AppMessageTextForm;
import com.hp.ifc.ui.local.AppPageAttributeTextForm;
import com.hp.ifc.ui.local.AppViewTextForm;
import com.hp.ifc.ui.local.AppWhatsThisHelpTextForm;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * AppDataFormManager.<br>
 * Takes care of opening and closing of forms.<br>
 * 
 */
public final class AppDataFormManager
{
    /**
     * Upper bound on master forms counted as open. get() refuses a new master form once the count
     * reaches it, but only while the form cache is off. It is mutable and shared by all callers.
     */
    protected static int maxOpenForms = 6;

    /**
     * One counter instance serves every form, because the manager is entirely static.
     */
    private static final FormPropertyHandler fpHandler = new FormPropertyHandler();

    /**
     * Windows grouped by form info hash ID. One form info can have several windows, one per shown
     * entity, and get() searches each list from its end.
     */
    private static final Map<Integer, List<IAppDataWindow>> htForms = new HashMap<>(10);
    
    /**
     * Custom window classes keyed by entity OID. Registering the same OID again replaces the
     * earlier class.
     */
    private static final Map<AppOID, Class<?>> htCustForms = new HashMap<>(10);
    
    // number of forms kept in the cache after closing
    private static final int CACHE_SIZE_MASTER;
    private static final int CACHE_SIZE_NOT_MASTER;

    public static final String REVISION = "$Revision: 47 $";
    
    // register a few of the forms already
    static
    {
        // -- cpl set
        registerDataWindow(208L,				FormDesigner.class);
        registerDataWindow(202L,				AppRoleForm.class);
        registerDataWindow(224L,				AppItemAccessForm.class);
        registerDataWindow(281478465716315L,	AppApplicationTextForm.class); 
        registerDataWindow(73876L, 				AppMessageTextForm.class);
        registerDataWindow(73949L,				AppLabelTextForm.class);
        registerDataWindow(73996L,				AppWhatsThisHelpTextForm.class);
        registerDataWindow(281478506086515L,	AppFormTextForm.class);
        registerDataWindow(281478507003995L,	AppFormPageTextForm.class);
        registerDataWindow(281478972309966L,	AppPageAttributeTextForm.class);
        registerDataWindow(281478499795042L,	AppActionTextForm.class);
        registerDataWindow(281478530138211L,	AppViewTextForm.class);
        registerDataWindow(204L,				AppLanguageForm.class);
        registerDataWindow(281478739984466L,	AppDataExchangeTaskDialog.class);
        registerDataWindow(281484122915549L, 	AppDataExchangeBatchDialog.class);
        registerDataWindow(81764L,				AppTemplateValuesForm.class);
        registerDataWindow(381184L,				AppImportMappingDialog.class);
        registerDataWindow(281478980108753L, 	AppRecurrenceDialog.class);
        registerDataWindow(633318787317840L, 	AppGenericRelationForm.class);
        
        // The form-cache setting is read once when the class loads, so later changes do not alter
        // these sizes, while get() reads it on every call. With the cache on, up to 2 windows per
        // form info stay registered after closing; with it off, none do.
        CACHE_SIZE_MASTER = (AppConsole.getFormCache()) ? 2 : 0;
        CACHE_SIZE_NOT_MASTER = (AppConsole.getFormCache()) ? 2 : 0;
    }

    /*
     * registration. Forms register on getting created and unregister on
     * closing.
     */

    // helper for keeping track of the number of opened master forms.
    static class FormPropertyHandler
    {
        /**
         * Changes only on visibility events and on unregistering; register() leaves it unchanged.
         */
        private int	openedForms = 0;

        void register(final IAppDataWindow w)
        {
        }

        /**
         * Runs on every unregistration of a master form, including when _unregister then keeps the
         * window in the cache.
         */
        void unregister(final IAppDataWindow w)
        {
            if (w.getEntityInfo().isMaster())
            {
                openedForms--;
            }
        }

        /**
         * A master form counts as open when it becomes visible and stops counting when hidden.
         * Non-master forms never change the counter.
         */
        private void formPropertyChanged(final Object source, final PropertyChangeEvent e)
        {
            final IAppDataWindow f = (IAppDataWindow) source;
            if (f.getEntityInfo().isMaster())
            {
                if (f.getVisible())
                {
                    openedForms++;
                }
                else
                {
                    openedForms--;
                }
            }
        }

        /**
         * @return number of opened master forms
         */
        int getOpenForms()
        {
            return openedForms;
        }
    }

    /**
     * Register form.
     * 
     * @param w
     *            {@link IAppDataWindow}
     */
    private static final void register(final IAppDataWindow w)
    {
        // Null windows and windows without form info are ignored, so get() can never find them.
        if (w != null)
        {
            final AppFormInfo fi = w.getFormInfo();
            if (fi != null)
            {
                fpHandler.register(w);
    
                if (htForms.containsKey(fi.getHashID()))
                {
                    ((List) htForms.get(fi.getHashID())).add(w);
                }
                else
                {
                    // A new hash ID starts a list with room for 5 windows; it grows past that as
                    // needed.
                    final List al = new ArrayList(5);
                    al.add(w);
                    htForms.put(fi.getHashID(), al);
                }
            }
        }
    }

    /**
     * Unregister form.
     * 
     * @param w
     *            {@link IAppDataWindow}
     */
    static final boolean unregister(final IAppDataWindow w)
    {	
    	// a form without form-info has never been registered
        if (w.getFormInfo() == null)
        {
            return false;
        }

        // _unregister returns false when the window stays cached, so this returns true when it is
        // kept and false when it was removed or had no list. Example: with a cache size of 2, a
        // list of 2 keeps the window (true) and a list of 3 drops it (false).
        return !_unregister(w);
    }

    /**
     * Unregister form unless it is kept in the cache.
     * 
     * @param w
     *            {@link IAppDataWindow}
     */
    private static final boolean _unregister(final IAppDataWindow w)
    {
        AppFormInfo fi = w.getFormInfo();
        if (fi != null)
        {
            fpHandler.unregister(w);

            if (htForms.containsKey(fi.getHashID()))
            {
                final List al = (List) htForms.get(fi.getHashID());
                // Example: with a master cache size of 2, a list of 3 windows drops this one and a
                // list of 2 keeps it. With size 0, any non-empty list drops it.
                int CACHE_SIZE = w.getEntityInfo().isMaster() ? CACHE_SIZE_MASTER : CACHE_SIZE_NOT_MASTER;
                if (al.size() > CACHE_SIZE)
                    al.remove(w);
                else
                    return false;
            }
        }
        return true;
    }

    /**
     * Unregister form without keeping it in the cache.
     */
    public static final boolean unregisterDirect(final IAppDataWindow w)
    {
    	AppFormInfo fi = w.getFormInfo();
        if (fi != null)
        {
            // The counter is adjusted even when w is not in the list.
            fpHandler.unregister(w);
            if (htForms.containsKey(fi.getHashID()))
                ((List) htForms.get(fi.getHashID())).remove(w);
        }
        return true;
    }

    /*
     * end of registration. These methods register customized form classes
     * for an entity, using the entity as key.
     */

    /**
     * register a DataWindow for an entity if you are able to derive for a specific needs
     * from default DataForm. In this way you can add methods to your DataForm-class and
     * link to a given EntityInfo.
     * DataWindow is instantiated via its constructor taking a single Shell parameter.
     * It has to be of type of {@link IAppDataWindow}!
     */
    public static final void registerDataWindow(final long entityOid, final Class formClass)
    {
    	// Wraps the raw OID; the static block registers through this form.
    	registerDataWindow(new AppOID(entityOid), formClass);
    }

    /**
     * standard method using an AppOID to register customized form classes.
     */
    public static final void registerDataWindow(final AppOID entityOid, final Class formClass)
    {
        // The class is not checked here, only when getCustomForm instantiates it.
        htCustForms.put(entityOid, formClass);
    }
    
    /**
     * 
     * @param formEntityInfo
     * @return Custom Form Class
     */
    public static Class getCustomFormClass(final AppEntityInfo formEntityInfo)
    {
    	// Looks up the entity's own ID only; getCustomForm resolves inheritance.
    	return (Class) htCustForms.get(formEntityInfo.getID());
    }
    

    /**
     * Get default <code>IAppDataWindow</code> for <code>AppEntityInfo</code> if there is one customized Form.
     * Call constructor for returned form with a single Shell parameter.
     * 
     * @param formEntityInfo
     * @param shCreator
     * @return the create <code>IAppDataWindow</code> instance
     */
    public static final IAppDataWindow getCustomForm(final AppEntityInfo formEntityInfo, final Shell shCreator)
    {
    	Class dw = getCustomFormClass(formEntityInfo);
    	if (dw != null)
    	{
    		try
    		{
    			// getConstructor finds only a public constructor taking exactly one Shell. If
    			// there is none it throws, the catch below logs it, and null is returned.
    			Constructor foo = dw.getConstructor(new Class[] {Shell.class});
    			Object form;
    			// The creator shell becomes the parent only when it or a parent shell is modal.
    			// Otherwise the form is created without a parent shell.
    			if (isShellModal(shCreator))
    				form = foo.newInstance(new Object[] {shCreator});
    			else
    				form = foo.newInstance(new Object[] {null});
    				
    			// An instance of any other type is discarded and null is returned.
    			if (!(form instanceof IAppDataWindow))
    				return null;
    			   
    	    	if (form instanceof AppDataForm) 
    	    	{
    	    		// The creator shell's "sd.form.current" entry links the new form to the form
    	    		// it was opened from.
    	    		final AppAbstractForm caform = (AppAbstractForm) shCreator.getData("sd.form.current");
    				((AppDataForm) form).setParentOfForm(caform);
    			} 
    				
    	    	return (IAppDataWindow) form;		
			} 
    		catch (Throwable t)
    		{
				// Any failure, including an error thrown by the form's constructor, is logged and
				// null returned. The inherited entity is then not tried.
				AppLog.log(t);
			}    				
    	}
    	else
    	{
    		// The entity it inherits from is tried only when no class is registered for this
    		// entity, recursing up the chain.
    		if (formEntityInfo.getInheritedFromInfo() != null)
    			return getCustomForm(formEntityInfo.getInheritedFromInfo(), shCreator);
    	}

    	return null;
    }
    
    /*
     * end of registration of reserved cpl forms.
     */

    /* find dialog/form and instantiate if needed */

	/**
	 * Get Default DataWindow for AppEntityInfo.
	 * Use of this method if you introduced show defaults for specific entities via
	 * registerDataWindow().
	 * @param parent the parent for the created form/dialog.
	 * @param forEntity AppEntityInfo.
	 */
	public final static IAppDataWindow get(	final Composite parent, final AppEntityInfo forEntity, final AppOID entityOid)
	{
		return get(parent, forEntity, entityOid, 0);
	}

    /**
     * Get DataWindow for Entity with given Page-Form information.
	 * Use of this method if you introduced show defaults for specific entities via
	 * registerDataWindow().
     * @param parent the parent for the created form/dialog.
     * @param forEntity AppEntityInfo.
     * @param entityOid oid of the entity to show.
     * @param formStyle window-style.
     */
    public final static IAppDataWindow get(	final Composite parent,	final AppEntityInfo forEntity,
    										final AppOID entityOid, int formStyle)
    {
    	// Custom forms take precedence over the role's default form. They are returned without
    	// being registered here, so the cache lookup never finds them.
    	IAppDataWindow form = getCustomForm(forEntity, (parent instanceof Shell) ? (Shell) parent :parent.getShell());
    	if (form != null)
    		return form;
    	
        final AppFormInfo fi = AppUIManager.getSession().getRoleInfo().getDefaultForm(forEntity);
        if (fi != null)
        	return get(parent, fi, entityOid, formStyle);
        
        // With neither a custom class nor a default form, this fails with a message carrying the
        // entity ID.
        throw AppMsg.create(347144193L, forEntity.getID());
    }
    
    /**
	 * Get DataWindow for Entity via specific AppFormInfo.
	 * @param parent the parent for the created form/dialog.
	 * @param fi AppFormInfo.
	 */
	public final static IAppDataWindow get(	final Composite parent, final AppFormInfo fi, final AppOID entityOid)
	{
		return get(parent, fi, entityOid, 0);
	}
    
    /**
	 * Get DataWindow for Entity via specific AppFormInfo.
	 * @param parent the parent for the created form/dialog.
	 * @param fi AppFormInfo.
	 */   
    public final static IAppDataWindow get(	final Composite parent, final AppFormInfo fi, final AppOID entityOid, int formStyle)
    {
        // base find on oid !!
        if ((fi.getEntityInfo().isMaster()) && (!AppConsole.getFormCache()) && (fpHandler.getOpenForms() >= maxOpenForms))
        {
            // Reached only for master forms, with the cache off, once maxOpenForms are counted as
            // open. With the default of 6, a seventh master form is refused.
            throw AppMsg.create(281480094416897L, fi.getEntityInfoID(), maxOpenForms + "");
        }

        // A window for the same form info that already shows the same entity OID is reused. A null
        // entityOid skips this lookup and always creates a new window.
        if (htForms.containsKey(fi.getHashID()))
        {
            final List al = (List) htForms.get(fi.getHashID());
            if (al != null && entityOid!=null)
            {
                // check on already opened Entity
                for (int i = al.size() - 1; i >= 0; i--)
                {
                    // Walking backwards lets unregisterDirect remove index i without skipping the
                    // entries still to check.
                    final IAppDataWindow w = (IAppDataWindow) al.get(i);
                    
                    // check whether window is disposed - if so unregister
                    if (w instanceof Dialog)
                    {
                    	Dialog d = (Dialog) w;
                    	Shell s = d.getShell();
                    	// Only dialogs are checked for a disposed shell; other window types stay
                    	// in the list.
                    	if (s==null || s.isDisposed())
                    	{
                    		unregisterDirect(w);
                    		continue;
                    	}
                    }                  
                    // next
                    if (Utils.equals(entityOid, w.getEntity()!=null?w.getEntity().getID():null))
                    {
                    	if (AppCompilerDirectives.CACHEDEBUG)
                    		AppDebug.println("======" + fi.getEntityInfo().getText() + ": cached equals id");
                    	// A reused window always transfers all values on save, unlike a freshly
                    	// created dialog below.
                    	w.setOnlyTransferChangesWhenSave(false);
                    	return w;
                    }
                }
            }
        }
        
        AppDataForm adf = null;

        // instantiation of formular.
    	final Shell sh = (parent instanceof Shell) ? (Shell) parent :parent.getShell();
    	
        // Entities that are only details open as AppDataDialog with the creating shell as parent;
        // all others open as AppDataForm.
        if (!fi.getEntityInfo().isOnlyDetail())
    	{
	    		// open without a parent shell unless the creating shell is modal
            	if (isShellModal(sh))
            	{
    		        // The anonymous subclass ORs formStyle into the default style, so 0 leaves the
    		        // default unchanged.
    		        adf = new AppDataForm(sh, fi)
    		        {
		        		@Override
						protected int getDefaultStyle()
    		        	{
    		        		return super.getDefaultStyle() | formStyle;
    		        	}
    		        };
            	}
            	else
    		        adf = new AppDataForm(null, fi)
    		        {
		        		@Override
						protected int getDefaultStyle()
    		        	{
    		        		return super.getDefaultStyle() | formStyle;
    		        	}
    		        };

    	        if (AppCompilerDirectives.CACHEDEBUG)
    	        	AppDebug.println("======" + fi.getEntityInfo().getText() + ": new");    		
    	}
    	else
        {
	        if (AppCompilerDirectives.CACHEDEBUG)
	        	AppDebug.println("==DLG==" + fi.getEntityInfo().getText() + ": new");    		        	
	        adf = new AppDataDialog(sh, fi);
        }

		// Get reference to underlying form
    	final AppAbstractForm caform = (AppAbstractForm) sh.getData("sd.form.current");
		adf.setParentOfForm(caform);        

		// Dialogs send only changed values on save; forms send all values.
		if (adf instanceof AppDataDialog)
            adf.setOnlyTransferChangesWhenSave(true);
		else
            adf.setOnlyTransferChangesWhenSave(false);

        // The new window joins the cache list, so a later get() for the same entity finds it.
        register(adf);
        
        return adf;
    }

    /**
     * Walks from sh up through its parent shells and stops at the first parent that is not a
     * Shell. Returns true if any of them has a primary, application or system modal style. A null
     * sh gives false.
     */
    private static boolean isShellModal(Shell sh)
    {
    	Composite c = sh;
    	int MODAL_MASK = SWT.PRIMARY_MODAL|SWT.APPLICATION_MODAL|SWT.SYSTEM_MODAL;
    	while (c instanceof Shell)
    	{
    		if ((((Shell)c).getStyle() & MODAL_MASK) != 0)
    			return true;
    		c = c.getParent();
    	}
    	return false;
    }

	/**
	 * @return List of open {@code IAppDataWindow}s 
	 */
	public static final IAppDataWindow[] getOpenedForms()
	{
		// Only visible windows that are Dialogs with a live shell are collected; other visible
		// windows are not returned.
		final List<IAppDataWindow> al = new ArrayList<IAppDataWindow>(htForms.size());
        for (final Iterator<List<IAppDataWindow>> iter = htForms.values().iterator(); iter.hasNext();)
        {
            for (final Iterator<IAppDataWindow> iter2 = iter.next().iterator(); iter2.hasNext();)
            {
                IAppDataWindow w = iter2.next();
                if (w.getVisible())
                {
                	if (w instanceof Dialog)
                	{
                		Dialog d = (Dialog) w;
                		
                		// skip dialogs whose shell is already disposed
                		if (d.getShell() != null && !d.getShell().isDisposed())
                			al.add(w);
                	}
                }
            }
        }

        final IAppDataWindow[] appDataWindows = new IAppDataWindow[al.size()];
        for (int i = 0, length = appDataWindows.length; i < length; i++)
        {
            appDataWindows[i] = al.get(i);
        }

        return appDataWindows;
    }

    /**
     * Close all opened forms.
     * 
     * @return false if a form is still visible after closing
     */
    public static final boolean closeAll()
    {
        // Works on a copied array, so windows unregistering while closing do not disturb the loop.
        final IAppDataWindow[] appDataWindows = getOpenedForms();
        for (int i = 0; i < appDataWindows.length; i++)
        {
        	// For JFace windows the shell is closed, which sends SWT's close event so listeners
        	// can keep the window open.
        	if (appDataWindows[i] instanceof Window)
        		((Window)appDataWindows[i]).getShell().close();
        	else
        		appDataWindows[i].close();
        		
            // Stops at the first form still visible and leaves the later forms open.
            if (appDataWindows[i].getVisible())
            	return false;
        }
        
        return true;
    }

    /**
     * Clear form manager cache
     */
    public static final void clearCache()
    {
        // Drops the registry only; the windows themselves are neither closed nor disposed.
        htForms.clear();
    }
    
    /**
     * Dispose all forms and clear cache
     */
    public static void disposeAllForms()
    {
        // Only Dialog shells are disposed; other windows are just dropped from the registry.
        for (Iterator it = htForms.values().iterator(); it.hasNext();) 
        {
            final List w = (List) it.next();
            
            if (w != null && !w.isEmpty())
            {
                for (int i = w.size() - 1; i >= 0; i--)
                {
                    final IAppDataWindow df = (IAppDataWindow) w.get(i);
                    
                    // dispose the shell of dialogs not yet disposed
                    if (df instanceof Dialog)
                    {
                    	Dialog d = (Dialog) df;
                    	Shell s = d.getShell();
                    	
                    	if (s != null && !s.isDisposed())
                    		s.dispose();
                    }
                }
            }
        }
        clearCache();
    }
}
