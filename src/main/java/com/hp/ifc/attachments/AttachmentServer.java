package com.hp.ifc.attachments;

import com.hp.ifc.attachments.ftp.FTP;
import com.hp.ifc.types.AppOID;

/**
 * Open a file attachment server giving it's name
 * 
 */
public abstract class AttachmentServer {

    /**
     * Map to an AttachmentServer on an IDK InternetPortal server
     */
    public final static int ATS_ITP_SERVER = 665;
	/**
	 * Map to an FTP server
	 */
	public final static int ATS_FTP_SERVER = 666;
    /**
     * Map to an attachment server inside the database
     */
    public final static int ATS_INTERNAL_DB = 667;
    /**
     * Map to a jdbc data source
     */
    public final static int ATS_EXTERNAL_DB = 668;

    /**
     * Creates an AttachmentServer instance for the given serverType and arguments
     * 
     * @param serverType Type of Attachment Server
     * @param args Arguments useful to open an Attachment Server
     * @return An opened AttachmentServer instance, or null if the type is not supported
     */
	public static AttachmentServer openAttachmentServer(int serverType, java.lang.String[] args) {

		// Only the FTP type builds a server; the other known types and any unknown value fall
		// through to null, so callers must check the result.
		switch (serverType)
		{
		case ATS_ITP_SERVER:
			break;

		case ATS_FTP_SERVER:
			// args must hold at least seven entries in this order: host, root directory, user,
			// password, then the passive, secure and encrypted-data flags as strings. A shorter
			// array throws ArrayIndexOutOfBoundsException.
			return FTP.openAttachmentServer(args[0], args[1], args[2], args[3], args[4], args [5], args[6]);

		case ATS_INTERNAL_DB:
			break;

		case ATS_EXTERNAL_DB:
			break;
		}

		return null;
	};

    /**
     * Opens a file attached from the given path
     * 
     * @param localpath The path in which to find the file
     * @param fileoid The AppOID attached on the file
     * @return An opened Attachement instance
     */
	public abstract Attachment openAttachment (java.lang.String localpath, AppOID fileoid);


	/**
	 * Checks that the server can be reached and used. The FTP implementation reports failure by
	 * throwing AppException.
	 */
	public abstract void testConnection();
	
	/**
	 * Close the attached file server
	 */
	public abstract void close ();
}
