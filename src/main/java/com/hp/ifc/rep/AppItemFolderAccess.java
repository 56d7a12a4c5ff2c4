package com.hp.ifc.rep;

import com.hp.idk.rep.WFStatusHome;
import com.hp.ifc.io.AppStreamer;
import com.hp.ifc.io.IAppDataStream;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppClassVersionException;
import com.hp.ifc.wf.AppSession;

/**
 * The rights of a role on the items of an entity in one folder (or in all
 * folders when the folder is null): insert, view, modify and delete, the
 * view and modify rights on items assigned to the user or to the user's
 * workgroups, the rights on the history lines and the range of statuses in
 * which items may be modified.
 */
public final class AppItemFolderAccess extends AppAbstractInfo
{
	private static final int VERSION = 1;

	/**
	 * Each right is one bit of rights, and save writes rights as a plain int, so the bit values of
	 * stored accesses depend on these numbers staying as they are.
	 */
	private static final int INSERT = 1;
	private static final int VIEW = 1 << 1;
	private static final int MODIFY = 1 << 2;
	private static final int DELETE = 1 << 3;
	private static final int VIEW_ASSIGNED_USER = 1 << 4;
	private static final int VIEW_ASSIGNED_WG = 1 << 5;
	private static final int MODIFY_ASSIGNED_USER = 1 << 6;
	private static final int MODIFY_ASSIGNED_WG = 1 << 7;
	private static final int HISTORY_INSERT = 1 << 8;
	private static final int HISTORY_VIEW = 1 << 9;
	private static final int HISTORY_MODIFY = 1 << 10;
	private static final int HISTORY_DELETE = 1 << 11;
	private static final int HISTORY_MODIFY_CREATED_USER = 1 << 12;
	private static final int HISTORY_MODIFY_CREATED_WG = 1 << 13;
	private static final int HISTORY_DELETE_CREATED_USER = 1 << 14;
	private static final int HISTORY_DELETE_CREATED_WG = 1 << 15;
	private static final int MODIFY_TEMPLATE = 1 << 16;

	public AppOID entityID;
	public AppOID folderID;
	public AppOID roleID;

	/** The parent of the folder; set when the role is initialized. */
	public transient AppOID parentFolderID;

	private int rights;
	private AppOID statusFrom;
	private AppOID statusTo;

	public AppItemFolderAccess()
	{
	}

	public AppItemFolderAccess(AppOID id)
	{
		setID(id);
	}

	private boolean is(int right)
	{
		return (rights & right) != 0;
	}

	private void set(int right, boolean allowed)
	{
		// Only the bit of this right changes; the other rights keep their state.
		rights = allowed ? (rights | right) : (rights & ~right);
	}

	public boolean insertAllowed()
	{
		return is(INSERT);
	}

	public boolean viewAllowed()
	{
		return is(VIEW);
	}

	public boolean modifyAllowed()
	{
		return is(MODIFY);
	}

	public boolean deleteAllowed()
	{
		return is(DELETE);
	}

	public boolean viewWhenAssignedToUser()
	{
		return is(VIEW_ASSIGNED_USER);
	}

	public boolean viewWhenAssignedToWG()
	{
		return is(VIEW_ASSIGNED_WG);
	}

	public boolean modifyWhenAssignedToUser()
	{
		return is(MODIFY_ASSIGNED_USER);
	}

	public boolean modifyWhenAssignedToWG()
	{
		return is(MODIFY_ASSIGNED_WG);
	}

	public boolean historyLineInsertAllowed()
	{
		return is(HISTORY_INSERT);
	}

	public boolean historyLineViewAllowed()
	{
		return is(HISTORY_VIEW);
	}

	public boolean historyLineModifyAllowed()
	{
		return is(HISTORY_MODIFY);
	}

	public boolean historyLineDeleteAllowed()
	{
		return is(HISTORY_DELETE);
	}

	public boolean historyModifyWhenCreatedByUser()
	{
		return is(HISTORY_MODIFY_CREATED_USER);
	}

	public boolean historyModifyWhenCreatedByWG()
	{
		return is(HISTORY_MODIFY_CREATED_WG);
	}

	public boolean historyDeleteWhenCreatedByUser()
	{
		return is(HISTORY_DELETE_CREATED_USER);
	}

	public boolean historyDeleteWhenCreatedByWG()
	{
		return is(HISTORY_DELETE_CREATED_WG);
	}

	public boolean modifyTemplateAllowed()
	{
		return is(MODIFY_TEMPLATE);
	}

	public void setInsertAllowed(boolean allowed)
	{
		set(INSERT, allowed);
	}

	public void setViewAllowed(boolean allowed)
	{
		set(VIEW, allowed);
	}

	public void setModifyAllowed(boolean allowed)
	{
		set(MODIFY, allowed);
	}

	public void setDeleteAllowed(boolean allowed)
	{
		set(DELETE, allowed);
	}

	public void setViewWhenAssignedToUser(boolean allowed)
	{
		set(VIEW_ASSIGNED_USER, allowed);
	}

	public void setViewWhenAssignedToWG(boolean allowed)
	{
		set(VIEW_ASSIGNED_WG, allowed);
	}

	public void setModifyWhenAssignedToUser(boolean allowed)
	{
		set(MODIFY_ASSIGNED_USER, allowed);
	}

	public void setModifyWhenAssignedToWG(boolean allowed)
	{
		set(MODIFY_ASSIGNED_WG, allowed);
	}

	public void setHistoryLineInsertAllowed(boolean allowed)
	{
		set(HISTORY_INSERT, allowed);
	}

	public void setHistoryLineViewAllowed(boolean allowed)
	{
		set(HISTORY_VIEW, allowed);
	}

	public void setHistoryLineModifyAllowed(boolean allowed)
	{
		set(HISTORY_MODIFY, allowed);
	}

	public void setHistoryLineDeleteAllowed(boolean allowed)
	{
		set(HISTORY_DELETE, allowed);
	}

	public void setHistoryModifyWhenCreatedByUser(boolean allowed)
	{
		set(HISTORY_MODIFY_CREATED_USER, allowed);
	}

	public void setHistoryModifyWhenCreatedByWG(boolean allowed)
	{
		set(HISTORY_MODIFY_CREATED_WG, allowed);
	}

	public void setHistoryDeleteWhenCreatedByUser(boolean allowed)
	{
		set(HISTORY_DELETE_CREATED_USER, allowed);
	}

	public void setHistoryDeleteWhenCreatedByWG(boolean allowed)
	{
		set(HISTORY_DELETE_CREATED_WG, allowed);
	}

	public void setModifyTemplateAllowed(boolean allowed)
	{
		set(MODIFY_TEMPLATE, allowed);
	}

	/**
	 * Takes every right and the status range away; the ids stay.
	 */
	public void clear()
	{
		rights = 0;
		statusFrom = null;
		statusTo = null;
	}

	/**
	 * Sets the lowest status (its id) in which items may be modified; null for no limit.
	 */
	public void setStatusFrom(AppOID status)
	{
		statusFrom = status;
	}

	/**
	 * Sets the highest status (its id) in which items may be modified; null for no limit.
	 */
	public void setStatusTo(AppOID status)
	{
		statusTo = status;
	}

	/**
	 * @return the ordering of the lowest status, or -1 without a limit.
	 */
	public int getStatusFromOrdering(AppSession session)
	{
		return getOrdering(session, statusFrom);
	}

	/**
	 * @return the ordering of the highest status, or -1 without a limit.
	 */
	public int getStatusToOrdering(AppSession session)
	{
		return getOrdering(session, statusTo);
	}

	private int getOrdering(AppSession session, AppOID status)
	{
		// A missing limit, a missing entity or an entity without a status attribute all give -1,
		// which means no limit.
		if (status == null || entityID == null)
			return -1;
		AppOID statusAttribute = session.getEntityHome(entityID).getStatusAttributeID();
		if (statusAttribute == null)
			return -1;
		// The ordering is looked up in the entity the status attribute refers to, not in entityID
		// itself.
		AppEntityInfo statusEntity = AppObjectModel.getAttributeInfo(statusAttribute).getEntityToInfo();
		return WFStatusHome.getOrdering(session, statusEntity.getID(), status);
	}

	/**
	 * Adds the rights of the other access to these: a right given by either
	 * is given. The status range becomes the wider of the two (no limit
	 * wins); an access without any right takes the range of the other.
	 */
	public void merge(AppSession session, AppItemFolderAccess other)
	{
		// An access without any rights takes the other's range as it is, including null limits,
		// even when the other has no rights either.
		if (rights == 0)
		{
			statusFrom = other.statusFrom;
			statusTo = other.statusTo;
		}
		else if (other.rights != 0)
		{
			// A null limit already allows everything, so it stays null; otherwise the lower
			// ordering wins. For example, from-statuses with orderings 3 and 1 give the one with
			// ordering 1.
			if (statusFrom != null && (other.statusFrom == null || getOrdering(session, other.statusFrom) < getOrdering(session, statusFrom)))
				statusFrom = other.statusFrom;
			// The higher ordering wins, so the range only gets wider.
			if (statusTo != null && (other.statusTo == null || getOrdering(session, other.statusTo) > getOrdering(session, statusTo)))
				statusTo = other.statusTo;
		}
		// The rights are joined only after the range checks, because those checks read rights == 0
		// on this access before the join.
		rights |= other.rights;
	}

	public void load(IAppDataStream stream)
	{
		super.load(stream);
		// A stream written by a newer version is refused; older or equal versions are read.
		if (stream.readInt() > VERSION)
			throw new AppClassVersionException();
		// The fields are read in the same order save writes them. parentFolderID is transient and
		// is neither saved nor read.
		entityID = AppStreamer.readOID(stream);
		folderID = AppStreamer.readOID(stream);
		roleID = AppStreamer.readOID(stream);
		rights = stream.readInt();
		statusFrom = AppStreamer.readOID(stream);
		statusTo = AppStreamer.readOID(stream);
	}

	public void save(IAppDataStream stream)
	{
		super.save(stream);
		stream.writeInt(VERSION);
		AppStreamer.writeOID(stream, entityID);
		AppStreamer.writeOID(stream, folderID);
		AppStreamer.writeOID(stream, roleID);
		stream.writeInt(rights);
		AppStreamer.writeOID(stream, statusFrom);
		AppStreamer.writeOID(stream, statusTo);
	}
}
