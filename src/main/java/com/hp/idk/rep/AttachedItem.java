package com.hp.idk.rep;

import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AttachedItemVersionController;
import com.hp.ifc.wf.HistoryLineBuilder;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;

/**
 * A file attached to an item. The attachments of an item (entity 899743745,
 * aggregated in the item, so with the id of the item) hold the set of its
 * attached items. The file itself is kept on the attachment server (FTP, see
 * the general settings read by openAttachmentServer): in the folder of the
 * type of the item, in the container of the item, under the id of the
 * attached item. A new attached item names a local file; saving it stores
 * that file on the attachment server.
 */
public class AttachedItem extends Entity
{
	/** The attachments of the item the file is attached to. */
	static final long ATTACHMENT = 906297349L;
	/** The name of the file. */
	static final long FILENAME = 281479567769727L;
	/** The local file a new attached item stores. */
	static final long LOCALFILENAME = 899743755L;
	/** The entity of the item the file is attached to. */
	static final long PARENTENTITYTYPE = 281479588020351L;
	/** The version of a file attached again under the same name. */
	static final long VERSION = 281485924696141L;
	/** The classifications of the attached file (items holding a CLASSIFICATION). */
	static final long CLASSIFICATIONS = 633318783189088L;
	/** The classification code of an item of CLASSIFICATIONS. */
	static final long CLASSIFICATION = 633318783189087L;

	// General settings of the attachment server
	private static final long SETTING_HOST = 281479567769732L;
	private static final long SETTING_USER = 281479567769736L;
	private static final long SETTING_PASSWORD = 281479567769740L;
	private static final long SETTING_FOLDER = 281479623344259L;
	private static final long SETTING_PASSIVE = 281479567769744L;
	private static final long SETTING_SECURE = 281476957012045L;
	private static final long SETTING_ENCRYPT_DATA = 281476957405264L;

	private static int temporaryFiles = 0;

	private AttachedItemWebApiAuditor[] auditors;
	private String storedFolder;
	private AppOID storedContainer;

	public AttachedItem()
	{
	}

	protected void register()
	{
		super.register();
		registerSpecificSet(LOCALFILENAME, new AttachedItemAttachmentSetter(this));
		registerSpecificSet(FILENAME, new AttachedItemFilenameSetter(this));
		registerSpecificSet(PARENTENTITYTYPE, new AttachedItemParentTypeSetter(this));
		registerSpecificSet(VERSION, new AttachedItemVersionSetter(this));
		auditors = new AttachedItemWebApiAuditor[] { new AttachedItemFullAuditor(this), new AttachedItemBasicAuditor(this) };
	}

	// ------------------------------------------------------------ setters

	/**
	 * Attaches a local file: the file name (without folder) becomes the
	 * name of the attached item and, if the item keeps versions, the next
	 * version of that name.
	 */
	final void setAttachment(Object value)
	{
		standardSetValue(LOCALFILENAME, value);
		if (!(value instanceof String) || !isNew())
			return;
		String name = baseName((String) value);
		setValue(FILENAME, name);
		IAppEntity owner = getOwner();
		if (owner instanceof AttachedItemVersionController)
			setValue(VERSION, Integer.valueOf(((AttachedItemVersionController) owner).getNextVersion(name)));
	}

	/**
	 * Sets the name of the file, without a folder.
	 */
	final void setFilename(Object value)
	{
		standardSetValue(FILENAME, value instanceof String ? baseName((String) value) : value);
	}

	/**
	 * Sets the entity of the item the file is attached to (kept as the text
	 * of its id): the entity, an item of it or its id.
	 */
	final void setParentEntityType(Object value)
	{
		if (value instanceof IAppEntity)
			value = ((IAppEntity) value).getEntityInfo();
		if (value instanceof AppEntityInfo)
			value = ((AppEntityInfo) value).getID();
		standardSetValue(PARENTENTITYTYPE, value == null ? null : value.toString());
	}

	/**
	 * Returns the entity of the item the file is attached to, or null.
	 */
	AppOID getParentEntityType()
	{
		String type = getValueAsString(PARENTENTITYTYPE);
		return type == null || type.length() == 0 ? null : new AppOID(Long.parseLong(type.trim()));
	}

	/**
	 * Sets the version; the first version is 1.
	 */
	final void setVersion(Object value)
	{
		if (value instanceof Number && ((Number) value).intValue() < 1)
			value = Integer.valueOf(1);
		standardSetValue(VERSION, value);
	}

	// ------------------------------------------------------------- saving

	/**
	 * Stores the local file of a new attached item on the attachment server.
	 */
	protected void beforeInsert()
	{
		super.beforeInsert();
		if (getValue(PARENTENTITYTYPE) == null && getOwner() != null)
			setValue(PARENTENTITYTYPE, getOwner());
		if (getValue(VERSION) == null)
			setValue(VERSION, Integer.valueOf(1));
		String local = getValueAsString(LOCALFILENAME);
		if (local == null)
			return;
		if (!new File(local).isFile())
			throw AppMsg.create(100322L, local);
		AttachmentServer server = openAttachmentServer();
		try
		{
			server.openAttachment(getFolder(), getSubOID(ATTACHMENT)).createAttachedItem(local, getID());
		}
		finally
		{
			server.close();
		}
	}

	protected void afterInsert()
	{
		super.afterInsert();
		audit(AppAudit.CREATED);
	}

	protected void beforeDelete()
	{
		super.beforeDelete();
		storedFolder = getFolder();
		storedContainer = getSubOID(ATTACHMENT);
	}

	/**
	 * Removes the file from the attachment server.
	 */
	protected void afterDelete()
	{
		super.afterDelete();
		if (storedContainer != null)
		{
			AttachmentServer server = openAttachmentServer();
			try
			{
				com.hp.ifc.attachments.AttachedItem stored = server.openAttachment(storedFolder, storedContainer).openAttachedItem(getID());
				if (stored.exists())
					stored.delete();
			}
			finally
			{
				server.close();
			}
		}
		audit(AppAudit.DELETED);
	}

	private void audit(long action)
	{
		for (int i = 0; auditors != null && i < auditors.length; i++)
		{
			if (auditors[i].readyToAudit())
				auditors[i].getBuilder().build(action);
		}
	}

	// ---------------------------------------------------- attachment server

	/**
	 * Opens the attachment server of the general settings.
	 */
	public boolean isOfClassification(AppOID classification)
	{
		return findClassification(classification) != null;
	}

	/**
	 * Gives the attached file the classification, if it does not have it yet.
	 */
	public void addClassification(AppOID classification)
	{
		if (isOfClassification(classification))
			return;
		IAppEntity link = getValueAsSet(CLASSIFICATIONS).addNew(new AppAttributeSelection(CLASSIFICATION));
		link.setValue(CLASSIFICATION, classification);
		link.transferChanges();
	}

	public void removeClassification(AppOID classification)
	{
		AppOID link = findClassification(classification);
		if (link != null)
			getValueAsSet(CLASSIFICATIONS).delete(link);
	}

	/**
	 * @return the id of the item of CLASSIFICATIONS holding the classification, or null.
	 */
	private AppOID findClassification(AppOID classification)
	{
		IAppEntitySet links = getValueAsSet(CLASSIFICATIONS);
		AppOID[] ids = links.getIdList();
		for (int i = 0; i < ids.length; i++)
		{
			if (classification.equals(links.getAttributeValue(ids[i], CLASSIFICATION)))
				return ids[i];
		}
		return null;
	}

	public static AttachmentServer openAttachmentServer()
	{
		String host = AppGeneralSettings.getValueAsString(SETTING_HOST);
		if (host == null)
			throw AppMsg.create(100321L);
		return open(host, AppGeneralSettings.getValueAsString(SETTING_USER), AppGeneralSettings.getValueAsString(SETTING_PASSWORD),
				AppGeneralSettings.getValueAsString(SETTING_FOLDER), AppGeneralSettings.getValueAsBoolean(SETTING_PASSIVE),
				AppGeneralSettings.getValueAsBoolean(SETTING_SECURE), AppGeneralSettings.getValueAsBoolean(SETTING_ENCRYPT_DATA));
	}

	/**
	 * Logs on to an attachment server and tries to make and remove a folder
	 * in its root folder. Throws an AppException if it cannot.
	 */
	public static void testConnection(String host, String user, String password, String folder, boolean passive,
			boolean secure, boolean encryptData)
	{
		AttachmentServer server = open(host, user, password, folder, passive, secure, encryptData);
		try
		{
			server.testConnection();
		}
		finally
		{
			server.close();
		}
	}

	private static AttachmentServer open(String host, String user, String password, String folder, boolean passive,
			boolean secure, boolean encryptData)
	{
		return AttachmentServer.openAttachmentServer(AttachmentServer.ATS_FTP_SERVER,
				new String[] { host, folder == null || folder.trim().length() == 0 ? "/" : folder.trim(), //$NON-NLS-1$
						user == null ? "" : user, password == null ? "" : password, String.valueOf(passive), //$NON-NLS-1$ //$NON-NLS-2$
						String.valueOf(secure), String.valueOf(encryptData) });
	}

	/**
	 * Returns whether the file of this attached item is on the attachment server.
	 */
	public boolean fileExistsOnAttachmentServer(AttachmentServer server)
	{
		AppOID container = getSubOID(ATTACHMENT);
		return container != null && server.openAttachment(getFolder(), container).openAttachedItem(getID()).exists();
	}

	/**
	 * Copies the file from the attachment server to a new temporary file.
	 *
	 * @return the temporary file, named as the attached file
	 */
	public String getFileFromAttachmentServer()
	{
		String local = getTemporaryFileName(getValueAsString(FILENAME));
		AttachmentServer server = openAttachmentServer();
		try
		{
			server.openAttachment(getFolder(), getSubOID(ATTACHMENT)).openAttachedItem(getID()).getCopy(local);
		}
		finally
		{
			server.close();
		}
		return local;
	}

	/**
	 * Returns a new file in the temporary folder named as the given file (in
	 * a folder of its own); the file does not exist yet.
	 */
	public static String getTemporaryFileName(String fileName)
	{
		String name = fileName == null ? "file" : baseName(fileName); //$NON-NLS-1$
		File folder;
		synchronized (AttachedItem.class)
		{
			do
				folder = new File(AppSystem.getTempFolder(), "att" + System.currentTimeMillis() + "_" + (++temporaryFiles)); //$NON-NLS-1$ //$NON-NLS-2$
			while (folder.exists());
			folder.mkdirs();
		}
		return new File(folder, name).getPath();
	}

	/**
	 * Returns the file name without the folders (of either kind of separator).
	 */
	private static String baseName(String path)
	{
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * The folder of the attachment server the containers of the items of
	 * the entity are in: the id of the entity.
	 */
	private String getFolder()
	{
		AppOID type = getParentEntityType();
		return type == null ? "0" : type.toString(); //$NON-NLS-1$
	}

	/**
	 * Returns the item the file is attached to when it is in memory: the
	 * parent of the attachments whose set holds this item.
	 */
	IAppEntity getOwner()
	{
		Object set = getParent();
		Object attachments = set instanceof IAppEntitySet ? ((IAppEntitySet) set).getParent() : null;
		Object owner = attachments instanceof AppEntity ? ((AppEntity) attachments).getParent() : null;
		return owner instanceof IAppEntity ? (IAppEntity) owner : null;
	}

	// ------------------------------------------------------------- history

	/**
	 * Records the saves of attached items made outside of a form of the item
	 * they are attached to (through the web API): the history of the item
	 * records the changes of its attachments only while a form edits it.
	 */
	abstract class AttachedItemWebApiAuditor
	{
		/**
		 * Returns the writer of the line.
		 */
		public abstract HistoryLineBuilder getBuilder();

		/**
		 * Returns whether the line is to be written now.
		 */
		public abstract boolean readyToAudit();

		/**
		 * Returns whether the attached item was saved on its own, not as part
		 * of the attachments of an item.
		 */
		boolean fromWebAPI()
		{
			return getParent() == null;
		}

		/**
		 * Returns whether lines are written (AppAudit.setIgnoreFollowingAuditLines).
		 */
		boolean isAudit()
		{
			return !AppAudit.ignoreFollowingAuditLines();
		}
	}

	/**
	 * Writes the line of an old version that is removed into the history of
	 * the item it is attached to.
	 */
	public static class HistoryLineByRemoveOldVersions implements Runnable
	{
		private final AttachedItem item;

		public HistoryLineByRemoveOldVersions(AttachedItem item)
		{
			this.item = item;
		}

		public void run()
		{
			new AttachedItemSetAuditor.HistoryLineBuilderForAttachedItem(1, item).build(AppAudit.DELETED);
		}
	}

	/**
	 * Writes the line of an attached item that maintenance removes (its file
	 * is no longer on the attachment server) into the history of the item it
	 * is attached to.
	 */
	public static class HistoryLineByMaintenance implements Runnable
	{
		private final AttachedItem item;

		public HistoryLineByMaintenance(AttachedItem item)
		{
			this.item = item;
		}

		public void run()
		{
			new AttachedItemSetAuditor.HistoryLineBuilderForAttachedItem(1, item).build(AppAudit.DELETED);
		}
	}
}
