package com.hp.ifc.rep;

import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.io.IAppPersistable;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.marshal.IAppIterator;
import com.hp.ifc.wf.AppSession;

/**
 * The user interface rights of a role: the forms, views, actions and
 * templates it may use, its default form, view and template per entity
 * and its general console rights. Kept and streamed with the role.
 */
public final class AppUIAccess implements IAppPersistable
{
	private static final int VERSION = 1;

	public boolean bDefineViewsAllowed;
	public boolean bDefineShortcutsAllowed;
	public boolean bDefineShortcutGroupAllowed;
	public boolean bCustomizeToolbarAllowed;
	public boolean bChangeOptionsAllowed;
	public boolean bInternetBrowserAllowed;
	public boolean bUpdateAllAllowed;
	public boolean bCustomizeSystemViewsAllowed;
	public boolean bORFilterAllowed;
	private boolean bDeputyApprover;

	/** Ids (AppOID) of the forms, views, actions and templates the role may use, to Boolean.TRUE. */
	private AppHashTable forms = new AppHashTable();
	private AppHashTable views = new AppHashTable();
	private AppHashTable actions = new AppHashTable();
	private AppHashTable templates = new AppHashTable();

	/** Entity id (AppOID) to the id of the default form, view and template. */
	private AppHashTable defaultForms = new AppHashTable();
	private AppHashTable defaultViews = new AppHashTable();
	private AppHashTable defaultTemplates = new AppHashTable();

	public AppUIAccess()
	{
	}

	private static boolean allowed(AppRoleInfo role, AppHashTable granted, AppHashTable defaults, AppOID id)
	{
		if (role.isSystemAdministrator())
			return true;
		return id != null && (granted.containsKey(id) || defaults.contains(id));
	}

	public boolean accessToForm(AppRoleInfo role, AppFormInfo form)
	{
		return allowed(role, forms, defaultForms, form.getID());
	}

	public boolean accessToView(AppRoleInfo role, IAppViewInfo view)
	{
		return allowed(role, views, defaultViews, view.getID());
	}

	public boolean accessToAction(AppRoleInfo role, IAppActionInfo action)
	{
		return allowed(role, actions, new AppHashTable(), action.getID());
	}

	public boolean accessToTemplate(AppRoleInfo role, AppTemplateInfo template)
	{
		return allowed(role, templates, defaultTemplates, template.getID());
	}

	/**
	 * @return the default form of the role for the entity, else the first
	 *         form of the entity the role may use, or null.
	 */
	public AppFormInfo getDefaultForm(AppRoleInfo role, AppEntityInfo entity)
	{
		AppOID id = (AppOID) defaultForms.get(entity.getID());
		if (id != null)
			return AppForms.getFormInfo(id);
		AppFormInfo[] forms = AppForms.getForms();
		for (int i = 0; i < forms.length; i++)
			if (entity.getID().equals(forms[i].getEntityInfoID()) && accessToForm(role, forms[i]))
				return forms[i];
		return null;
	}

	public AppOID getDefaultView(AppRoleInfo role, AppEntityInfo entity)
	{
		return (AppOID) defaultViews.get(entity.getID());
	}

	public AppOID getDefaultTemplate(AppRoleInfo role, AppEntityInfo entity)
	{
		return (AppOID) defaultTemplates.get(entity.getID());
	}

	/**
	 * Makes the form the default form of the account of the session for the entity.
	 */
	public void saveDefaultFormAccount(AppSession session, AppOID entityID, AppOID formID)
	{
		defaultForms.put(entityID, formID);
	}

	/**
	 * Makes the view the default view of the account of the session for the entity.
	 */
	public void saveDefaultViewAccount(AppSession session, AppOID entityID, AppOID viewID)
	{
		defaultViews.put(entityID, viewID);
	}

	/**
	 * Makes the template the default template of the account of the session for the entity.
	 */
	public void saveDefaultTemplateAccount(AppSession session, AppOID entityID, AppOID templateID)
	{
		defaultTemplates.put(entityID, templateID);
	}

	/**
	 * Lets the role use the form; with an entity the form is the role's default form of it.
	 */
	public void allowForm(AppOID formID, AppOID defaultOf)
	{
		allow(forms, defaultForms, formID, defaultOf);
	}

	/**
	 * Lets the role use the view; with an entity the view is the role's default view of it.
	 */
	public void allowView(AppOID viewID, AppOID defaultOf)
	{
		allow(views, defaultViews, viewID, defaultOf);
	}

	/**
	 * Lets the role use the template; with an entity the template is the role's default template of it.
	 */
	public void allowTemplate(AppOID templateID, AppOID defaultOf)
	{
		allow(templates, defaultTemplates, templateID, defaultOf);
	}

	/**
	 * Lets the role use the action.
	 */
	public void allowAction(AppOID actionID)
	{
		actions.put(actionID, Boolean.TRUE);
	}

	private static void allow(AppHashTable granted, AppHashTable defaults, AppOID id, AppOID defaultOf)
	{
		granted.put(id, Boolean.TRUE);
		if (defaultOf != null)
			defaults.put(defaultOf, id);
	}

	/**
	 * @return whether the role may approve for another person.
	 */
	public boolean isDeputyApprover()
	{
		return bDeputyApprover;
	}

	/**
	 * Adds the rights of an included role: a right of either is a right;
	 * defaults are taken where this access has none.
	 */
	public void merge(AppUIAccess other)
	{
		bDefineViewsAllowed |= other.bDefineViewsAllowed;
		bDefineShortcutsAllowed |= other.bDefineShortcutsAllowed;
		bDefineShortcutGroupAllowed |= other.bDefineShortcutGroupAllowed;
		bCustomizeToolbarAllowed |= other.bCustomizeToolbarAllowed;
		bChangeOptionsAllowed |= other.bChangeOptionsAllowed;
		bInternetBrowserAllowed |= other.bInternetBrowserAllowed;
		bUpdateAllAllowed |= other.bUpdateAllAllowed;
		bCustomizeSystemViewsAllowed |= other.bCustomizeSystemViewsAllowed;
		bORFilterAllowed |= other.bORFilterAllowed;
		bDeputyApprover |= other.bDeputyApprover;
		forms.putAll(other.forms);
		views.putAll(other.views);
		actions.putAll(other.actions);
		templates.putAll(other.templates);
		addMissing(defaultForms, other.defaultForms);
		addMissing(defaultViews, other.defaultViews);
		addMissing(defaultTemplates, other.defaultTemplates);
	}

	private static void addMissing(AppHashTable table, AppHashTable other)
	{
		for (IAppIterator i = other.getIterator(); !i.atEnd(); i.advance())
		{
			if (!table.containsKey(i.key()))
				table.put(i.key(), i.value());
		}
	}

	public void load(IAppDataStream stream)
	{
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		bDefineViewsAllowed = stream.readBoolean();
		bDefineShortcutsAllowed = stream.readBoolean();
		bDefineShortcutGroupAllowed = stream.readBoolean();
		bCustomizeToolbarAllowed = stream.readBoolean();
		bChangeOptionsAllowed = stream.readBoolean();
		bInternetBrowserAllowed = stream.readBoolean();
		bUpdateAllAllowed = stream.readBoolean();
		bCustomizeSystemViewsAllowed = stream.readBoolean();
		bORFilterAllowed = stream.readBoolean();
		bDeputyApprover = stream.readBoolean();
		forms.load(stream);
		views.load(stream);
		actions.load(stream);
		templates.load(stream);
		defaultForms.load(stream);
		defaultViews.load(stream);
		defaultTemplates.load(stream);
	}

	public void save(IAppDataStream stream)
	{
		stream.writeInt(VERSION);
		stream.writeBoolean(bDefineViewsAllowed);
		stream.writeBoolean(bDefineShortcutsAllowed);
		stream.writeBoolean(bDefineShortcutGroupAllowed);
		stream.writeBoolean(bCustomizeToolbarAllowed);
		stream.writeBoolean(bChangeOptionsAllowed);
		stream.writeBoolean(bInternetBrowserAllowed);
		stream.writeBoolean(bUpdateAllAllowed);
		stream.writeBoolean(bCustomizeSystemViewsAllowed);
		stream.writeBoolean(bORFilterAllowed);
		stream.writeBoolean(bDeputyApprover);
		forms.save(stream);
		views.save(stream);
		actions.save(stream);
		templates.save(stream);
		defaultForms.save(stream);
		defaultViews.save(stream);
		defaultTemplates.save(stream);
	}
}
