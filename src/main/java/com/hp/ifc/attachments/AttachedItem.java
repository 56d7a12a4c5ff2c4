package com.hp.ifc.attachments;

/**
 * A file stored in an attachment on an attachment server
 */
public interface AttachedItem {

	/**
	 * Copies the stored file to a local file
	 *
	 * @param localpath The local file to write
	 */
	public void getCopy(String localpath);

	/**
	 * Removes the stored file from the attachment server
	 */
	public void delete();

	/**
	 * @return true if the file is stored on the attachment server
	 */
	public boolean exists();
}
