/*
 * Stands in for the business manager of the Service Desk application server, which is not part
 * of this source: it makes the role of an account from the roles the account has and their
 * item folder access in the repository data file, and answers the server's ping.
 */
package com.hp.ifc.bus;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppItemFolderAccess;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.AppUIAccess;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppHashTable;
import com.hp.ifc.util.AppOIDPool;
import com.hp.ifc.util.marshal.AppAttributeValues;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppFieldFactory;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.util.marshal.recordset.AppTransferTypes;
import com.hp.ifc.wf.AppWorkflowManager;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The roles of an account are the records of entity 222 (account 2222,
 * role 2223); the rights of a role are the "access" lines of the data file
 * and the role's item access, form, view, template and action access records.
 */
public class AppBusinessManager
{
	private static final AppOID ROLES_OF_ACCOUNT = AppOIDPool.getOID(222L);
	private static final AppOID ACCOUNT = AppOIDPool.getOID(2222L);
	private static final AppOID ROLE = AppOIDPool.getOID(2223L);
	private static final AppOID FOLDER = AppOIDPool.getOID(396748L);
	private static final AppOID ITEM_ACCESS = AppOIDPool.getOID(224L);

	public AppBusinessManager()
	{
	}

	/**
	 * Checks that the server can work: its repository and items can be read.
	 */
	public static void Ping()
	{
		AppServerEntity.getItems(ROLES_OF_ACCOUNT);
	}

	/**
	 * @return the role of the account: all its roles merged, the folders of
	 *         the item folder access filled in
	 */
	public static AppRoleInfo getRoleInfo(AppOID account)
	{
		AppHashTable roles = new AppHashTable();
		Vector ofAccount = new Vector();
		for (Enumeration e = AppServerEntity.getItems(ROLES_OF_ACCOUNT).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			AppOID role = (AppOID) values.getValue(ROLE);
			if (account.equals(values.getValue(ACCOUNT)) && role != null && !ofAccount.contains(role))
				ofAccount.addElement(role);
		}
		AppRoleInfo result = new AppRoleInfo(ofAccount.isEmpty() ? account : (AppOID) ofAccount.elementAt(0));
		for (Enumeration e = ofAccount.elements(); e.hasMoreElements();)
		{
			AppOID role = (AppOID) e.nextElement();
			roles.put(role, newRole(role));
			result.addRoleToInclude(role.longValue());
		}
		result.merge(AppWorkflowManager.getCurrentSession(), roles);
		result.initialize(AppWorkflowManager.getCurrentSession(), getFolders());
		return result;
	}

	/**
	 * @return the role with its item folder access
	 */
	private static AppRoleInfo newRole(AppOID id)
	{
		AppRoleInfo role = new AppRoleInfo(id);
		Vector lines = AppSrvRepository.getLines("access"); //$NON-NLS-1$
		for (int i = 0; i < lines.size(); i++)
		{
			String[] f = (String[]) lines.elementAt(i);
			if (!AppSrvRepository.oid(f[1]).equals(id))
				continue;
			AppItemFolderAccess access = new AppItemFolderAccess(id);
			access.roleID = id;
			access.entityID = AppSrvRepository.oid(f[2]);
			access.folderID = f[3].equals("0") ? null : AppSrvRepository.oid(f[3]); //$NON-NLS-1$
			for (StringTokenizer rights = new StringTokenizer(f[4]); rights.hasMoreTokens();)
				allow(access, rights.nextToken());
			role.setItemFolderAccess(access);
		}
		for (Enumeration e = AppServerEntity.getItems(ITEM_ACCESS).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (id.equals(values.getValue(AppOIDPool.getOID(2242L))))
				role.setItemFolderAccess(itemAccess(id, values));
		}
		allowUI(role.getUIAccess(), id);
		return role;
	}

	/**
	 * @return the item folder access of a saved item access record (224): it
	 *         takes the place of an "access" line of the same entity and folder
	 */
	private static AppItemFolderAccess itemAccess(AppOID role, AppAttributeValues values)
	{
		AppItemFolderAccess access = new AppItemFolderAccess(role);
		access.roleID = role;
		access.entityID = (AppOID) values.getValue(AppOIDPool.getOID(2243L));
		access.folderID = (AppOID) values.getValue(AppOIDPool.getOID(281481166520321L));
		access.setViewAllowed(yes(values, 2244L));
		access.setInsertAllowed(yes(values, 2246L));
		access.setModifyAllowed(yes(values, 2245L));
		access.setDeleteAllowed(yes(values, 2247L));
		access.setModifyTemplateAllowed(yes(values, 281478735659009L));
		access.setHistoryLineViewAllowed(yes(values, 281481166520323L));
		access.setHistoryLineInsertAllowed(yes(values, 281481166520330L));
		access.setHistoryLineModifyAllowed(yes(values, 281481166520340L));
		access.setHistoryLineDeleteAllowed(yes(values, 281481166520347L));
		access.setHistoryModifyWhenCreatedByUser(yes(values, 281481166520396L));
		access.setHistoryModifyWhenCreatedByWG(yes(values, 281481166520403L));
		access.setHistoryDeleteWhenCreatedByUser(yes(values, 281481166520382L));
		access.setHistoryDeleteWhenCreatedByWG(yes(values, 281481166520389L));
		access.setViewWhenAssignedToUser(yes(values, 281481166520354L));
		access.setViewWhenAssignedToWG(yes(values, 281481166520361L));
		access.setModifyWhenAssignedToUser(yes(values, 281481166520368L));
		access.setModifyWhenAssignedToWG(yes(values, 281481166520375L));
		if (values.getValue(AppOIDPool.getOID(281484113871527L)) != null)
			access.setStatusFrom((AppOID) values.getValue(AppOIDPool.getOID(281484113871527L)));
		if (values.getValue(AppOIDPool.getOID(281484113871530L)) != null)
			access.setStatusTo((AppOID) values.getValue(AppOIDPool.getOID(281484113871530L)));
		return access;
	}

	private static boolean yes(AppAttributeValues values, long attribute)
	{
		return Boolean.TRUE.equals(values.getValue(AppOIDPool.getOID(attribute)));
	}

	/**
	 * Gives the role the forms (2842427410), views (2848784388), templates
	 * (2858156056) and actions (2857959516) of its access records; a default
	 * one is the role's default for the entity of the form, view or template.
	 * The customization flags of the role's item (AppRoleForm) give its
	 * console rights.
	 */
	private static void allowUI(AppUIAccess access, AppOID role)
	{
		AppAttributeValues flags = AppServerEntity.getItem(role);
		if (flags != null)
		{
			access.bCustomizeToolbarAllowed = yes(flags, 281480598061257L);
			access.bDefineShortcutsAllowed = yes(flags, 281480598061249L);
			access.bDefineShortcutGroupAllowed = yes(flags, 281480598061253L);
			access.bDefineViewsAllowed = yes(flags, 281480598061245L);
			access.bCustomizeSystemViewsAllowed = yes(flags, 281485031506263L);
			access.bChangeOptionsAllowed = yes(flags, 281480598061261L);
			access.bInternetBrowserAllowed = yes(flags, 281480598061265L);
			access.bUpdateAllAllowed = yes(flags, 281480975155201L);
			access.bORFilterAllowed = yes(flags, 633318795772415L);
		}
		for (Enumeration e = records(2842427410L, 2842427414L, role).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			AppOID form = (AppOID) values.getValue(AppOIDPool.getOID(2845376631L));
			AppFormInfo info = yes(values, 281478444154990L) ? AppForms.getFormInfo(form) : null;
			access.allowForm(form, info == null ? null : info.getEntityInfoID());
		}
		for (Enumeration e = records(2848784388L, 2848784391L, role).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			AppOID view = (AppOID) values.getValue(AppOIDPool.getOID(2848784393L));
			IAppViewInfo info = yes(values, 281478444154994L) ? AppViews.getView(view) : null;
			access.allowView(view, info == null ? null : info.getEntityInfo().getID());
		}
		for (Enumeration e = records(2858156056L, 2858156059L, role).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			AppOID template = (AppOID) values.getValue(AppOIDPool.getOID(2858156061L));
			AppAttributeValues of = yes(values, 281478444154992L) ? AppServerEntity.getItem(template) : null;
			access.allowTemplate(template, of == null ? null : (AppOID) of.getValue(AppOIDPool.getOID(81692L)));
		}
		for (Enumeration e = records(2857959516L, 2857959519L, role).elements(); e.hasMoreElements();)
			access.allowAction((AppOID) ((AppAttributeValues) e.nextElement()).getValue(AppOIDPool.getOID(2857959521L)));
	}

	/**
	 * @return the values of the items of the entity whose role attribute is the role
	 */
	private static Vector records(long entity, long roleAttribute, AppOID role)
	{
		Vector found = new Vector();
		for (Enumeration e = AppServerEntity.getItems(AppOIDPool.getOID(entity)).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			if (role.equals(values.getValue(AppOIDPool.getOID(roleAttribute))))
				found.addElement(values);
		}
		return found;
	}

	private static void allow(AppItemFolderAccess access, String right)
	{
		if (right.equals("insert")) //$NON-NLS-1$
			access.setInsertAllowed(true);
		else if (right.equals("view")) //$NON-NLS-1$
			access.setViewAllowed(true);
		else if (right.equals("modify")) //$NON-NLS-1$
			access.setModifyAllowed(true);
		else if (right.equals("delete")) //$NON-NLS-1$
			access.setDeleteAllowed(true);
		else
			throw new AppException("Unknown right " + right); //$NON-NLS-1$
	}

	/**
	 * @return the folders: their id and the id of their parent (0 for none)
	 */
	private static AppRecordset getFolders()
	{
		AppRecordset folders = new AppRecordset();
		AppFieldFactory factory = AppFieldFactory.getInstance();
		folders.setFields(new AppField[] { factory.createField(AppTransferTypes.LONG, "ID", 18), //$NON-NLS-1$
				factory.createField(AppTransferTypes.LONG, "PARENT", 18) }); //$NON-NLS-1$
		folders.open();
		AppEntityInfo folder = AppObjectModel.getEntityInfo(FOLDER);
		for (Enumeration e = AppServerEntity.getItems(FOLDER).elements(); e.hasMoreElements();)
		{
			AppAttributeValues values = (AppAttributeValues) e.nextElement();
			AppOID parentID = (AppOID) values.getValue(folder.getParentAttributeID());
			folders.addNew();
			folders.getField(0).setValue(values.getValue(folder.getPrimaryKeyID()));
			folders.getField(1).setValue(parentID == null ? Long.valueOf(0L) : parentID.toLong());
		}
		return folders;
	}
}
