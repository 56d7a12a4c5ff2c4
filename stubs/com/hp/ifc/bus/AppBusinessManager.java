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
 * role 2223); the rights of a role are the "access" lines of the data file.
 */
public class AppBusinessManager
{
	private static final AppOID ROLES_OF_ACCOUNT = AppOIDPool.getOID(222L);
	private static final AppOID ACCOUNT = AppOIDPool.getOID(2222L);
	private static final AppOID ROLE = AppOIDPool.getOID(2223L);
	private static final AppOID FOLDER = AppOIDPool.getOID(396748L);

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
		return role;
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
