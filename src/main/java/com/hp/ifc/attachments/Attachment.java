package com.hp.ifc.attachments;

import com.hp.ifc.types.AppOID;

/**
 * The container of the files attached to one item on an attachment server.
 * It is opened with {@link AttachmentServer#openAttachment(String, AppOID)}.
 */
public interface Attachment {

	/**
	 * Opens a file of this attachment that is already stored
	 *
	 * @param attachedItemId The id of the attached file
	 * @return The attached file
	 */
	public AttachedItem openAttachedItem(AppOID attachedItemId);

	/**
	 * Stores a local file in this attachment
	 *
	 * @param localpath The local file to store
	 * @param id The id the stored file gets
	 * @return The stored file
	 */
	public AttachedItem createAttachedItem(String localpath, AppOID id);
}
