/*
 * Connects to an FTP server and stores each attachment as a file under a directory tree named
 * after its object id. FTP.openAttachmentServer turns string flags into booleans and builds an
 * AttachmentServerFTP, which owns the single FtpClient. Attachments and attached items created
 * from it all share that client, and with it the server's current working directory. An
 * AttachmentFTP's directory path is the root directory, a caller-given path, and then the
 * attachment id written as hex and cut into 3-character pieces. Items in that directory are files
 * named by the dashed UUID string of the item id. Creating an item first walks and creates that
 * directory chain, so the upload lands in it.
 */
package com.hp.ifc.attachments.ftp;

import com.hp.ftpclient.FtpClient;
import com.hp.ftpclient.FtpException;
import com.hp.ftpclient.FtpMsgHandler;
import com.hp.ifc.attachments.AttachedItem;
import com.hp.ifc.attachments.Attachment;
import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class FTP {

    /**
     * Holds the FTP connection for its lifetime, from construction until close.
     */
    private static class AttachmentServerFTP extends AttachmentServer {

        private FtpClient ftp_client;
        private String rootdir;

        public AttachmentServerFTP(
                                   String host,
                                   String rootdir,
                                   String username,
                                   String userpassword,
                                   boolean passive,
                                   boolean secure,
                                   boolean encryptedDataCnx) {
            FtpMsgHandler msgHandler = null;

            // Server responses are only written to the log in DEBUG builds; otherwise they are
            // dropped.
            msgHandler = new FtpMsgHandler() {
                public void response_msg(String msg) {
                    if (AppCompilerDirectives.DEBUG) {
                        AppLog.debug(msg);
                    }
                }
            };
            this.rootdir = rootdir;

            try {
                // The connection is opened here, so a bad host or bad credentials fail at
                // construction rather than on first use.
                ftp_client = new FtpClient(host, username, userpassword, msgHandler, passive, secure, encryptedDataCnx, true);

            } catch (IOException e) {
                // Both failure types become AppException with only the message kept, so the
                // original exception type and stack are lost to callers.
                throw new AppException(e.getMessage());
            } catch (FtpException fe) {
                throw new AppException(fe.getMessage());
            }
        }

        FtpClient get_ftp_client() {
            return ftp_client;
        }

        /**
         * No FTP traffic happens here; only the directory path is computed.
         */
        public Attachment openAttachment(String localpath, AppOID fileoid) {
        	return new AttachmentFTP(this, rootdir, localpath, fileoid);
        }

        public void testConnection() {
            // A random suffix keeps the probe directory from clashing with an existing name;
            // nextInt can be negative, giving a name such as "test-42".
            String testdir = "test" + new Random().nextInt();
            try {
            	// Proves in turn that the root is reachable, that it is writable (mkdir and
            	// rmdir), and that it can be listed. This leaves the working directory at rootdir.
            	get_ftp_client().chdir(rootdir);
            	get_ftp_client().mkdir(testdir);
            	get_ftp_client().rmdir(testdir);
            	get_ftp_client().ls();
            } catch (IOException e) {
                throw new AppException(e.getMessage());
            } catch (FtpException fe) {
                throw new AppException(fe.getMessage());
            }
        }
        
        public void close() {
            // A second close, or a close after a failed one, returns here without touching the
            // network.
            if (ftp_client == null)
                return;

            try {
                ftp_client.close();
            } catch (IOException e) {
                throw new AppException(e.getMessage());
            } catch (FtpException fe) {
                throw new AppException(fe.getMessage());
            } finally {
                // Runs even if closing throws, so the client is dropped either way.
                ftp_client = null;
            }
        }
    }
    
    /**
     * Turns a numeric object id into the hex names used for directories and files on the server.
     */
    private static class UUIDUtil {

        /**
         * UUID size in bytes (128 bits)
         */
        static int UUID_SIZE = 16;
        /**
         * Create a UUID byte[] given a stationID.
         * The first 64 bits of the UUID are always 0, the last 64 bits
         * hold the stationID.
         *
         * @param stationID The station ID
         */
        static byte[] makeUUID(long stationID) {

            // place holder for makeUUID bytes
            byte uuid[] = new byte[UUID_SIZE];

            // the first 8 bytes of the uuid are empty
            for (int i = 0, offset = 56; i < 8; i += 1, offset -= 8) {
                uuid[i] = 0;
            }

            // The loop below writes the id big-endian: offset 56 puts the top byte in uuid[8] and
            // offset 0 puts the low byte in uuid[15]. For example, id 258 (0x102) ends in bytes 01
            // 02.
            long objectID = stationID;

            // populate the last 8 bytes of the uuid
            for (int i = 8, offset = 56; i < 16; i += 1, offset -= 8) {
                // bitwise operator preserves only the least significant byte
                // and eliminates all others this effectively masks the
                // objectid so we only deal with the least significant byte.
                uuid[i] = (byte) ((objectID >>> offset) & 0x00FFL);
            }

            return uuid;
        }

        /**
         * Converts a UUID into the standard
         * 8-4-4-4-12 hex string format.
         *
         * @param uuid UUID in byte array format that needs converted.
         * @return Standard string representation of the UUID.
         */
        static String UUIDtoString(byte uuid[]) {

            // A null array gives a null string, which oidToUUIDAsString relies on for a null id.
            if (null == uuid) {

                return null;
            }

            StringBuffer uuidStr;

            // Holds byte value converted to hex.
            int value;

            uuidStr = new StringBuffer("");

            final int len = UUID_SIZE;

            int index = 0;

            while (index < len) {

                value = uuid[index];
                // High nibble of the byte
                value = (value >> 4) & 0x0F;
                uuidStr.append(Character.forDigit(value, 16));
                // Get rid of sign extension
                value = uuid[index] & 0x0F;
                uuidStr.append(Character.forDigit(value, 16));

                // Dashes after bytes 3, 5, 7 and 9 give 8-4-4-4-12 digits. For example, id 258
                // gives "00000000-0000-0000-0000-000000000102".
                if ((index == 3) ||
                    (index == 5) ||
                    (index == 7) ||
                    (index == 9)) {
                    uuidStr.append("-");
                }

                index++;
            }

            return uuidStr.toString();
        }
        
        /**
         * Used as the file name for every attached item, so uploads, lookups and renames all agree
         * on the name for a given id.
         */
        static String oidToUUIDAsString(AppOID fileoid){
            String newFilePath = null;

            if (fileoid != null) {
                newFilePath = UUIDtoString(makeUUID(fileoid.longValue()));
            }
            
            return newFilePath;
        }

        /**
         * Converts a UUID into its 32 character hex string,
         * cut into fragments of at most maxSize characters.
         *
         * @param uuid UUID in byte array format that needs converted.
         * @param maxSize Maximum length of a fragment.
         * @return The hex fragments of the UUID.
         */
        static String[] UUIDtoHexArray(byte uuid[],int maxSize) {

            // Null case, return immediately.
            if (null == uuid) {

                // With no UUID there are no fragments, so the item path stays at its two leading
                // elements.
                return new String[0];
            }

            // String to hold the hex string and starts off empty.
            String uuidStr = "";

            // The amount of bytes to be converted into hex.
            final int len = UUID_SIZE;

            int index = 0;
            int lengthToKeep = maxSize;
            
                       
            // Each byte becomes two lowercase hex digits, high nibble first, always giving 32
            // characters with no dashes.
            while (index < len) {

                // Holds byte value converted to hex.
                int value = uuid[index];

                // High nibble of the byte
                value = (value >> 4) & 0x0F;
                uuidStr = uuidStr + Character.forDigit(value, 16); // append the returned character

                // Get rid of sign extension
                value = uuid[index] & 0x0F;

                // Append the returned character.
                uuidStr = uuidStr + Character.forDigit(value, 16);

                index++;
            }
                       
            // begin to chop
            Vector fragmentsStrings = new Vector();
            // Each pass takes at most maxSize characters off the front. With maxSize 3, 32
            // characters give ten 3-character fragments and one final 2-character one.
            while (uuidStr.length() > 0)
            {
                lengthToKeep = maxSize > uuidStr.length() ? uuidStr.length() : maxSize;
                fragmentsStrings.addElement(uuidStr.substring(0,lengthToKeep));
                uuidStr = uuidStr.substring(lengthToKeep,uuidStr.length());
            }
                           
            String fragments[] = new String[fragmentsStrings.size()];
            for (int i = 0;i < fragmentsStrings.size();i++) {
                fragments[i] = (String)fragmentsStrings.elementAt(i);
            }

            return fragments;
        }

    }
    
    /**
     * One attachment is one directory on the server. item_path lists its components in order, with
     * no separators.
     */
    private static class AttachmentFTP implements Attachment {

    	private static final char FTP_SEP = '/';
        /**
         * Three hex digits per directory level means at most 4096 entries share a parent at each
         * level.
         */
        private static int FRAGSIZE = 3;
        
        private final AttachmentServerFTP svr;
        private final String item_path[];
        private final String rootdir;
        
        AttachmentFTP(AttachmentServerFTP svr, String rootdir, String path, AppOID id)
        {
            super();
        	this.svr = svr;
        	this.rootdir = rootdir;

        	// The path is fixed at construction; makeItemPath creates it on the server only when
        	// an item is written.
        	this.item_path = buildItemPath(rootdir, path, id);        	

            if (AppCompilerDirectives.DEBUG)
                AppDebug.println("[AttachmentFTP] attachment opened : "+AppUtilities.toString(item_path));
        }
        
        private String[] buildItemPath(String rootdir, String idPath, AppOID id) {
            String fragments[] = null;
            String item_path[]=null;
            
            // An id with no numeric value is treated like a null id, so the attachment lives
            // directly in rootdir/idPath.
            if (id != null && id.toLong() != null) {
                byte[] theUUID = UUIDUtil.makeUUID(id.longValue());
                fragments = UUIDUtil.UUIDtoHexArray(theUUID,FRAGSIZE);
            } else {
                fragments = new String[0];
            }

            // Two leading elements plus 11 fragments gives 13 components when an id is present.
            item_path =  new String[2+fragments.length];
            item_path[0] = rootdir;
            item_path[1] = idPath;

            for( int i=0;i<fragments.length;i++) {
                item_path[2+i] = fragments[i];
            }
            
            return item_path;
        }
        
        public AttachedItem openAttachedItem(AppOID attachedItemId) {            
            return new AttachedItemFTP(svr, item_path, attachedItemId);
        }

        /**
         * Uploads localpath as a file named after id inside this attachment's directory. It
         * returns a handle that uses the same directory and name.
         */
        public AttachedItem createAttachedItem(String localpath, AppOID id) {
            try {
            	try {
            		// Must run before put. It leaves the working directory at the item directory,
            		// and put then uses a bare file name relative to it.
            		makeItemPath();
            	} catch(FtpException e) {
            		throw new AppException("Error when put file "+localpath+" to attachment server: " + e);             		
            	}

            	try {
            		svr.get_ftp_client().put(localpath, UUIDUtil.oidToUUIDAsString(id));
            	} catch(FtpException e) {
            		throw new AppException("Error when put file "+localpath+" to attachment server: " + e);            		
            	}
            } catch (IOException e) {
              throw new AppException("Error when put file "+localpath+" to attachment server: " + e);
           }
            
            // Built from the same item_path and id, so the handle points at the file just
            // uploaded.
            return new AttachedItemFTP(svr, item_path, id);
        }
        
        /**
         * Each component is entered relative to the previous one, so the walk goes from the
         * current working directory into rootdir, then idPath, then each fragment.
         */
        private void makeItemPath() throws IOException, FtpException {
        	// 	create item path if it does not exist
        	for (int i=0; i<item_path.length; i++)
        	{
        		try {
        			// An existing directory is just entered; a failed chdir is taken to mean it is
        			// missing.
        			svr.get_ftp_client().chdir(item_path[i]);
        		} catch(FtpException e) {
        			try {
        				svr.get_ftp_client().mkdir(item_path[i]);
        				svr.get_ftp_client().chdir(item_path[i]);
        			} catch(FtpException e1) {
        				// directory may have been created concurrently: wait, then retry
        				try {
        					// Both mkdir and chdir failed, for example because another client
        					// created the directory at the same moment. After 200 ms one more
        					// chdir is tried, and its failure propagates.
        					Thread.currentThread().sleep(200);
        				}
        				catch(InterruptedException ie)
        				{ 
        				}
        				// Any exception here ends the walk partway, leaving the working directory
        				// at the last level reached.
        				svr.get_ftp_client().chdir(item_path[i]);
        			}
        		}
        	}
        }
        
        /**
         * Moves an item file from another attachment's directory, identified by idUser and fromId,
         * into this attachment under the name of attachedItemId.
         */
        public void renameAttachedItemFrom(String idUser, AppOID fromId, AppOID fromItem, AppOID attachedItemId) {
        	
            // The source path is rebuilt with the same fragment scheme, so it matches where
            // createAttachedItem would have put fromItem.
            String fromPath=buildPath(buildItemPath(rootdir, idUser, fromId), fromItem);
            
            try {
            	try {
            		makeItemPath();
            	} catch(FtpException e) {
            		throw new AppException("Error when create path"+e); 
            	}
            	
            	String toName = buildPath(item_path, attachedItemId);
            	try {
                    if (AppCompilerDirectives.DEBUG)
                        AppDebug.println("[FTP] renameAttachedItemFrom - from <"+fromPath+"> to <"+toName+">");
                    
                    // makeItemPath left the working directory deep in the tree, so the joined
                    // paths, which start with rootdir, are resolved from the server root instead.
                    svr.get_ftp_client().chdir("/");
                    svr.get_ftp_client().move(fromPath, toName);
  
            	} catch(FtpException e) {
            		throw new AppException("Error when rename file from path "+fromPath+" on attachment server: " + e);             		
            	}
            } catch (IOException e) {
                throw new AppException("Error when rename file from path "+fromPath+" on attachment server: " + e);
            }
        }

        /**
         * Joins the components with '/' and appends the dashed UUID name of item, giving the same
         * string that AttachedItemFTP builds for its file name.
         */
        private String buildPath(String[] path, AppOID item) {
            StringBuffer fileName = new StringBuffer();

            for (int i = 0; i < path.length; i++) {
                fileName.append(path[i]).append(FTP_SEP);
            }

            fileName.append(UUIDUtil.oidToUUIDAsString(item));

            if (AppCompilerDirectives.DEBUG)
                AppDebug.println("[FTP] filepath on attachment server is "+fileName.toString());

            return fileName.toString();
        }

    }

    /**
     * A single file on the server. Every operation sends the stored path as given, so results
     * depend on the shared client's current working directory.
     */
    private static class AttachedItemFTP implements AttachedItem {
        
        private AttachmentServerFTP svr;
        private String fileName;
        
        AttachedItemFTP(AttachmentServerFTP svr, String[] item_path, AppOID itemId)
        {
            super();
            this.svr=svr;
            setFileName(item_path, UUIDUtil.oidToUUIDAsString(itemId));
        }
        
        /**
         * Each component is followed by '/', then the item name. For example, root "r", path "p"
         * and fragments "000","..." give "r/p/000/.../<uuid>".
         */
        private void setFileName(String[] item_path, String itemName) {
            StringBuffer buffer = new StringBuffer();
            for( int i=0; i<item_path.length; i++) {
                buffer.append(item_path[i]);
                buffer.append("/");
            }
            buffer.append(itemName);
            fileName = buffer.toString();
        }

        public void getCopy(String localpath) {
            try {
            	svr.get_ftp_client().get(fileName, localpath);
 		    } catch(FtpException e) {
 			   throw new AppException(e.getMessage());
		    } catch (IOException e) {
			   throw new AppException(e.getMessage());
           }
        }
        
        public void delete() {
            try {
            	svr.get_ftp_client().unlink(fileName);
 		    } catch(FtpException e) {
 			   throw new AppException(e.getMessage());
		    } catch (IOException e) {
			   throw new AppException(e.getMessage());
           }
        }
        
        /**
         * Any FTP or I/O failure reads as not found, so an unreachable server and a missing file
         * give the same answer.
         */
        public boolean exists() {
            try {
            	return svr.get_ftp_client().ls(fileName).length > 0;
 		    } catch(FtpException e) {
 			   return false;
		    } catch (IOException e) {
               return false;		    	
		    }
	    }
        
        public void moveTo(String destPath) {
            try {
            	svr.get_ftp_client().move(fileName,destPath);
		    } catch(FtpException e) {
			   throw new AppException(e.getMessage());
		    } catch (IOException e) {
			   throw new AppException(e.getMessage());
           }
        }
        
        public java.lang.String getLastModified() {
            try {
                return svr.get_ftp_client().modtime(fileName);
            } catch(FtpException e) {
                throw new AppException(e.getMessage());
            } catch (IOException e) {
                throw new AppException(e.getMessage());
            }
        }

    }

    public static AttachmentServer openAttachmentServer(
                                                        java.lang.String host,
                                                        java.lang.String rootdir,
                                                        java.lang.String username,
                                                        java.lang.String userpassword,
                                                        java.lang.String passive,
                                                        java.lang.String secure,
                                                        java.lang.String encryptedDataCnx) {
        // Only the exact, case-sensitive string "true" turns an option on; null, "TRUE" or
        // anything else leaves it off.
        return new AttachmentServerFTP(host, rootdir, username, userpassword, "true".equals(passive),
                "true".equals(secure),"true".equals(encryptedDataCnx));
    }

}
