package com.hp.ifc.wf;

/**
 * An item that keeps the versions of the files attached to it (and to its
 * history lines): a file attached again under the same name becomes its next
 * version.
 */
public interface AttachedItemVersionController
{
	/**
	 * Returns the version a file of this name attached now gets: one more
	 * than the highest version attached so far, 1 for the first.
	 */
	public int getNextVersion(String fileName);

	/**
	 * Deletes all but the newest version of each attached file.
	 */
	public void removeOldAttachmentVersion();
}
