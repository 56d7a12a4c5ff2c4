package com.hp.ifc.rep;

import com.hp.idk.rep.AttachedItem;
import com.hp.idk.rep.WFEmail;
import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.io.AppFile;
import com.hp.ifc.net.smtp.AppSmtpCharacterEncoding;
import com.hp.ifc.net.smtp.AppSmtpClient;
import com.hp.ifc.net.smtp.SMTPAuth;
import com.hp.ifc.net.smtp.SMTPAuthenticationData;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppBase64;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 *	AppMailAccount is a class containing mail account information
 *	(access data to mail server) and can send eMail messages via
 *	the given mail account
 **/
public final class AppMailAccount {
	/**
	 *	Normal priority mail
	 **/
	public static final int MAIL_PRIORITY_NORMAL = 0;
	/**
	 *	Low priority mail
	 **/
	public static final int MAIL_PRIORITY_LOW    = 1;
	/**
	 *	High priority mail
	 **/
	public static final int MAIL_PRIORITY_HIGH   = 2;
	
	private static AppSmtpCharacterEncoding charEncoding = new AppSmtpCharacterEncoding();

	// General settings attributes
	private static final long ATTR_DISPLAY_NAME                 = 281484364677138L;
	private static final long ATTR_EMAIL_ADDRESS                = 281484364677135L;
	private static final long ATTR_REPLY_EMAIL_ADDRESS          = 281484364677141L;
	private static final long ATTR_SMTP_SERVER                  = 281484364677132L;
	private static final long ATTR_SMTP_PORT                    = 281484364677129L;
	private static final long ATTR_MAIL_DEBUG                   = 281484364677123L;
	private static final long ATTR_SMTP_MIME_DECODE             = 281479627014279L;
	private static final long ATTR_SMTP_CHARSET                 = 281479627014275L;
	private static final long ATTR_NOT_STRICTLY_FOLLOWS_RFC822  = 281478537019476L;

	// Attachment attributes
	private static final long ATTR_SIS_LOCALFILENAME            = 899743755L;
	private static final long ATTR_E_FILENAME                   = 281479567769727L;
	private static final long ATTR_ATTACHMENT_SET_FILE          = 906297345L;
	private static final long ATTR_SIS_ATTACHMENT               = 899743748L;

	// Email entity attributes
	private static final long ATTR_SIS_FROM                     = 633318790267019L;
	private static final long ATTR_SIS_TO                       = 633318790267015L;
	private static final long ATTR_SIS_CC                       = 633318790267011L;
	private static final long ATTR_WFEMAIL_BCC                  = 633318790267023L;
	private static final long ATTR_SIS_SUBJECT                  = 633318790267007L;
	private static final long ATTR_SIS_BODY                     = 633318790267027L;
	private static final long ATTR_SIS_OIDCONTEXT               = 633318790267002L;
	private static final long ATTR_EMAILPRIORITY                = 633318790266997L;
	private static final long ATTR_SENT                         = 633318790266993L;
	private static final long ATTR_UNREAD                       = 633318790266985L;
	private static final long ATTR_SIS_ATTACHMENTGROUP          = 633318790267004L;
	
	/**
	 *	Get the display name
	 *
	 *	@return The display name
	 **/
	public String getDisplayName () {
		// Settings are read on every call and never cached, so changes take effect on the next
		// send.
		return AppGeneralSettings.getValueAsString(ATTR_DISPLAY_NAME);
	}
	
	/**
	 *	Get the primary email address
	 *
	 *	@return The email address
	 **/
	public String getEmailAddress () {
		return AppGeneralSettings.getValueAsString(ATTR_EMAIL_ADDRESS);
	}
	
	/**
	 *	Get the reply to email address
	 *
	 *	@return The email address to reply to
	 **/
	public String getReplyEmailAddress () {
		return AppGeneralSettings.getValueAsString(ATTR_REPLY_EMAIL_ADDRESS);
	}
	
	/**
	 *	Get the SMTP mail server
	 *
	 *	@return The SMTP mail server
	 **/
	public String getSMTPServer () {
		return AppGeneralSettings.getValueAsString(ATTR_SMTP_SERVER);
	}
	
	/**
	 *	Get the SMTP mail server port
	 *
	 *	@return The SMTP mail server port
	 **/
	public int getSMTPPort () {
		return AppGeneralSettings.getValueAsInt(ATTR_SMTP_PORT);
	}
	
	/**
	 *	Returns the default mail account
	 *	
	 *	@return The default mail account
	 **/
	public static AppMailAccount getDefaultMailAccount () {
		// Each call returns a new instance, so a context set on one account does not affect
		// another.
		return new AppMailAccount();
	}
	
	/**
	 *	Send a mail, the from address is set to the default mail account definitions
	 *	
	 *	@param to The address to send the mail to
	 *	@param subject The subject of the mail
	 *	@param body The body of the mail, multilines, can be seperated by \n
	 *	@param priority  the priority of the mail, should be one of MAIL_PRIORITY's
	 **/
	public void sendMail ( String to,
                                   String subject,
                                   String body,
                                   int    priority ) {
		sendMailEx (getEmailAddress(), getDisplayName(), getReplyEmailAddress(), to, null, null, subject, body, null, priority );
	}

	/**
	 *	Send a mail, the from address is set to the default mail account definitions
	 *	
	 *	@param to The address to send the mail to
	 *	@param cc The CC part of the mail
	 *	@param subject The subject of the mail
	 *	@param body The body of the mail, multilines, can be seperated by \n
	 *	@param priority  the priority of the mail, should be one of MAIL_PRIORITY's
	 *	@param attachedItems the files attached to an e-mail
	 **/
	public void sendMail ( String to,
						   String cc,
						   String subject,
						   String body,
						   int    priority,
						   AttachedItem[] attachedItems ) {
		sendMailEx (getEmailAddress(), getDisplayName(), getReplyEmailAddress(), to, cc, null, subject, body,attachedItems, priority );
	}

	/**
	 *	Extended mail sending capabilities, having more options
	 *	
	 *	@param from The address to send the mail from
	 *	@param alias The alias for the "from" field of the mail
	 *	@param replyTo The address if the recipient wants to reply, can be null
	 *	@param to The address to send the mail to
	 *	@param cc The CC part of the mail
	 *	@param bcc The BCC part of the mail
	 *	@param subject The subject of the mail
	 *	@param body The body of the mail, multilines, can be seperated by \n
	 *	@param priority  the priority of the mail, should be one of MAIL_PRIORITY's
	 *
	 *	@see #MAIL_PRIORITY_NORMAL
	 *	@see #MAIL_PRIORITY_LOW
	 *	@see #MAIL_PRIORITY_HIGH
	 *	
	 **/
	public void sendMailEx ( String from,
                                 String alias,
                                 String replyTo,
                                 String to,
								 String cc,
								 String bcc,
                                 String subject,
                                 String body,
                                 int priority ) {
            sendMailEx(from, alias, replyTo, to, cc, bcc, subject, body, null, priority);
	}

	/**
	 *	Extended mail sending capabilities, having more options
	 *	
	 *	@param from The address to send the mail from
	 *	@param alias The alias for the "from" field of the mail
	 *	@param replyTo The address if the recipient wants to reply, can be null
	 *	@param to The address to send the mail to
	 *	@param cc The CC part of the mail
	 *	@param bcc The BCC part of the mail
	 *	@param subject The subject of the mail
	 *	@param body The body of the mail, multilines, can be seperated by \n
	 *	@param attachedItems the files attached to an e-mail
	 *	@param priority the priority of the mail, should be one of MAIL_PRIORITY's
	 *	@see #MAIL_PRIORITY_NORMAL
	 *	@see #MAIL_PRIORITY_LOW
	 *	@see #MAIL_PRIORITY_HIGH
	 *	
	 **/
	public void sendMailEx ( String from,
                        String alias,
                        String replyTo,
                        String to,
						String cc,
						String bcc,
                        String subject,
                        String body,
                        AttachedItem[] attachedItems,
                        int priority ) {
									// Server, port and authentication are read from the settings
									// on every call.
									sendMailEx ( getSMTPServer(),
                        getSMTPPort(),
                        SMTPAuthenticationData.getSMTPauthenticationData(),
                        SMTPAuth.getEnabledAuthMechanisms(),
                        from,
                        alias,
                        replyTo,
                        to,
						cc,
						bcc,
                        subject,
                        body,
                        attachedItems,
                        priority        );
	}

	/**
	 * Header values are stripped of line breaks before use, so none of them can end its header
	 * line and start another. The body keeps its "\n" breaks but loses every "\r".
	 */
	public void sendMailEx ( String server,
                             int port,
                             SMTPAuthenticationData authdata,
                             SMTPAuth[] SMTPauth,
                             String from,
                             String alias,
                             String replyTo,
                             String to,
							 String cc,
							 String bcc,
                             String subject,
                             String body,
                             AttachedItem[] attachedItems	,
                             int priority
                           ) {
    	
        // The unstripped, unencoded values are kept for the stored copy written after sending.
        // replyTo is not kept.
        String fromOriginal    = from;
        String aliasOriginal   = alias;
        String toOriginal    = to;
        String ccOriginal      = cc ;
		String bccOriginal     = bcc;
        String subjectOriginal = subject;
        String bodyOriginal    = body;

        from    = stripLineBreaks( from );
        alias   = stripLineBreaks( alias );
        replyTo = stripLineBreaks( replyTo );
        to      = stripLineBreaks( to );
        cc      = stripLineBreaks( cc );
        bcc     = stripLineBreaks( bcc );
        subject = stripLineBreaks( subject );
        
        if ( AppGeneralSettings.getValueAsBoolean( ATTR_MAIL_DEBUG ) || AppCompilerDirectives.MAILDEBUG )
        {
         	AppLog.log ( "SMTP", "Send mail to: " + (to == null? "" : to));
         	AppLog.log ( "SMTP", "Server      : " + server + " port: " + port );
         	AppLog.log ( "SMTP", "From        : " + (from == null ? "" : from ));
         	AppLog.log ( "SMTP", "From alias  : " + (alias == null ? "" : alias ));
			AppLog.log ( "SMTP", "Reply to    : " + (replyTo == null ? "" : replyTo ));
         	AppLog.log ( "SMTP", "CC          : " + (cc == null ? "" : cc ));
         	AppLog.log ( "SMTP", "BCC         : " + (bcc == null ? "" : bcc ));
         	AppLog.log ( "SMTP", "Subject     : " + subject );
			if (attachedItems != null)
			{
				for (int i = 0; i < attachedItems.length; i++)
         		{
            		AppLog.log ( "SMTP", "Attachment  : " + attachedItems[i]);
            	}
			}	
         	AppLog.log ( "SMTP", "Body        : " + body );
        }
		
        body = AppUtilities.replace( body, "\r", "", false ); 
        // A port of zero or less turns sending off. The method returns before connecting and
        // before the address checks, stores no copy, and leaves the context set.
        if ( port <= 0 ) {
           return; // feature is turned off
        }
        AppSmtpClient client = null;
        try {
            // The client is created before the address checks, so the finally block closes it when
            // they fail. Those exceptions are thrown inside the try and reach the caller rewrapped
            // as a mail server error.
            client = new AppSmtpClient( server, port, authdata, SMTPauth );

            if ( from == null ) {
                throw new AppException( "From address in email is required" );
            }
            if ( to == null || to.trim().length() == 0 ) {
                throw new AppException( "To address in email is required" );
            }

            String charset = AppGeneralSettings.getValueAsString( ATTR_SMTP_CHARSET );
            boolean isBase64 = AppGeneralSettings.getValueAsBoolean( ATTR_SMTP_MIME_DECODE );

            String defaultCS = charEncoding.getDefaultCharacterSet();		// Default character set (Os default)

            // An empty or missing setting falls back to the operating system's default set.
            if (charset == null || charset.length() == 0)					// No defined character set
            {
                charset = defaultCS;        								// Use Os default characterset
            }

				// Java character set translation of charset. We have mail body/subject
				// in Operating System character set, we need it in the character set of
				// the specified value of GeneralSettings.SMTP Character Set
			String jcharset = charEncoding.getJavaCharacterSet(charset);

			byte subjectBytes[] = new byte[0];
			byte bodyBytes[] = new byte[0];

			boolean fatalConversionError = false;
            // subjectBytes and bodyBytes are filled only here. Later code reads them only while
            // charset still differs from defaultCS, which holds only after this conversion
            // succeeded, because a failure resets charset.
            if (!charset.equals(defaultCS))									// Test if the os default character set is the same as mail character set
            {
               try                                                          // Catch exception if the character conversion object is not useable (should not happen)
               {
				  bodyBytes = body.getBytes(jcharset);
				  subjectBytes = subject.getBytes(jcharset);
					body = new String (bodyBytes);
					subject = new String (subjectBytes);
				}
				catch ( Exception eee )
				{
					AppLog.log("SMTPERROR", "Converter class not useable (sun.io.CharToByte"+charset+")" + "\n" + "Continuing without characterset conversion. A probable cause is a non-internationalized Java Virtual Machine" );
						// This flag keeps the subject out of the base64 branch below and sends the
						// body through the string path.
						fatalConversionError = true;
						// Fallback to platform default
						charset = defaultCS;
				}
           }

	           // If the Java character set, derived from the mail character set, is the same as the os default character set
	           // Make the mail charset the same as the OS default character set
           if ( jcharset.equals(charEncoding.getJavaCharacterSet(defaultCS)) )   // When Java character set is the same as Os default (e.g. because we have a problem), no setting of charset is needed
           {
              charset = defaultCS;
		   }

           if ( AppGeneralSettings.getValueAsBoolean( ATTR_MAIL_DEBUG ) || AppCompilerDirectives.MAILDEBUG )	// Trace character set
           {
         		AppLog.log ( "SMTP", "Characterset: " + charset);
           }

            /** When True, the addresses are encoded with the character set
              * instead of strictly following the rfc822
              */
            boolean bRfc822NotFullIntegrities = AppGeneralSettings.getValueAsBoolean (ATTR_NOT_STRICTLY_FOLLOWS_RFC822);

            // From is not character set encoded
            from =  toStandardMailAddress( from );

            if ( !bRfc822NotFullIntegrities )
            {
	            // Make to fields comply with rfc822
	            to = toStandardMailAddress( to);
               // Make replyTo fields comply with rfc822
	            replyTo = toStandardMailAddress( replyTo );
                cc = toStandardMailAddress( cc);
                bcc = toStandardMailAddress( bcc );
	        } else
	         {
	            /** Make the addresses comply with rfc822 and encode the characters
		    with the ( default or defined ) character encoding
		    similar to display name
	          **/
	            to = toStandardMailAddressEncoded( to, charset);
	            replyTo = toStandardMailAddressEncoded( replyTo, charset);
                cc = toStandardMailAddressEncoded( cc, charset);
                bcc = toStandardMailAddressEncoded( bcc, charset);
	         }


            // Set from, use rfc 822 tokenized implementation
            client.from( from );
            // Every recipient kind, BCC included, is handed to the envelope through client.to.
            // toStandardMailAddress turns empty lists into null, so the null checks also skip
            // empty ones.
            if ( to != null ) {
                client.to( to );
            }
            if ( cc != null ) {
                client.to( cc );
            }
            if ( bcc != null ) {
                client.to( bcc );
            }

            PrintWriter pp = client.startMessage();

            // Add mail fields

            write( pp, "MIME-Version: 1.0\n" );

            if ( replyTo != null ) {
                write( pp, "Reply-To: " + replyTo + "\n" );
            }

            // Only LOW and HIGH write an Importance header. Any other value, NORMAL included,
            // writes none but is stored as given.
            if ( priority == MAIL_PRIORITY_LOW ) {
                write( pp, "Importance: Low\n" );
            }
            else if ( priority == MAIL_PRIORITY_HIGH ) {
                write( pp, "Importance: High\n" );
            }

           if (alias == null ||  0 == alias.trim().length())
           {
             alias = "";
           }

            if ( ! bRfc822NotFullIntegrities  )
            {
            	if ( alias != null && 0 != alias.trim().length() )
	               alias = "\"" + alias + "\" ";
	         }
            else
	        {
	             alias = encodeDisplayName( "\"" + alias + "\"", charset );
            }

            write( pp, "From: " + alias + from + "\n" );
            if ( to != null ) {
	            write( pp, "To: " + to + "\n" );
	         }

	         if ( cc != null ) {
	            write( pp, "CC: " + cc + "\n" );
	         }

	         // BCC recipients are only given to the mail server, not written as a header

	         if (subject == null)
                	subject = "";
            else
                subject = subject.trim();

	         // from RFC 2822:
	         // day       =   ([FWS] 1*2DIGIT FWS) / obs-day
	         // day-of-week =   ([FWS] day-name) / obs-day-of-week
	         // date-time   =   [ day-of-week "," ] date time [CFWS]

				String tz_id = AppTimeZoneInfo.getPrimaryTimeZone().getShortName();
				long   current_time = System.currentTimeMillis();

				TimeZone tz = AppTimeZone.getTimeZone(tz_id); // get TimeZone
				/*RFC2822*/
				String strClientDate = "EEE, dd MMM yyyy HH:mm:ss";
				Date aDate   = new Date( current_time); // current time
				// The English locale makes day and month names come out as RFC 2822 expects, for
				// example "Mon, 07 Jan 2002 14:05:09".
				DateFormat dFormat = new SimpleDateFormat(strClientDate, Locale.ENGLISH);
				dFormat.setTimeZone(tz);  // set timezone on the DateFormat
				String dDate = dFormat.format(aDate); // format correctly the date
				String tmp = AppTimeZoneInfo.getOffsetAsString(tz, aDate);
				// Assumes the offset string has the form "+01:00". Characters 0-2 and 4-5 give
				// "+0100" for the RFC 2822 Date header. A shorter string throws and fails the
				// send.
				String hrTZ = tmp.substring(0, 3);
				String minTZ = tmp.substring(4, 6);
				String currenttz = hrTZ + minTZ;
				pp.print("Date: " + dDate + " " +currenttz +  "\n");

	         String xMailer = "X-Mailer: "
	                            + AppVersionInfo.getApplicationVersion().getProductName()
	                            + "Mail Manager "
	                            + AppVersionInfo.getApplicationVersion().toShortVersionString()
	                            + "\n";


	         if (isBase64 && !fatalConversionError)			// Subject/body in MIME format and no fatal error
	         {
				String subj64 = null;
				if (charset.equals(defaultCS))				// No charset conversion, use default character set
				{
   					subj64 = AppBase64.encode ( subject.getBytes());
	            }
	            else
	            {
	            	subj64 = AppBase64.encode(subjectBytes);
	            }

			   boolean isEncoded = false;
	           if ( null != subj64 &&  0 < subj64.trim().length() )
	             isEncoded = true;

	           // This is an RFC 2047 encoded word, "=?charset?B?...?=". When encoding yields an
	           // empty string, the bare value is written without the wrapper.
	           write( pp, "Subject: "  // subject header
	                    + (isEncoded ? "=?" + charset + "?B?" : "")
	                    + subj64
	                    + (isEncoded ? "?=" : "")
	                    + "\n" );
	           write( pp, xMailer );
	         } else
	         {
	           write( pp, "Subject: " + subject + "\n" );
	           write( pp, xMailer );
	           // With attachments the multipart header below sets the content type instead.
	           if ( null == attachedItems || 0 == attachedItems.length )
	               write( pp, "Content-Type: text/plain; charset=" + charset + "\n" );
	         }

                int    nbrAttachedItems = 0;

                if ( null != attachedItems )
                {
                    nbrAttachedItems = attachedItems.length;
                }

            	// The multipart header also opens the first part for the body text. The blank line
            	// written next ends either the mail headers or that first part's headers.
            	if ( 0 != nbrAttachedItems )
                {
                 	if ( isBase64 )
                    	write( pp, "Content-Type: multipart/mixed; boundary=\"----_=_NextPart_000_01C0B2DF.DE9D0F20\"\n\n------_=_NextPart_000_01C0B2DF.DE9D0F20\nContent-Type: text/plain; charset=" + charset + "\n" + "Content-Transfer-Encoding: BASE64" + "\n" );
                 	else
                    	write( pp, "Content-Type: multipart/mixed; boundary=\"----_=_NextPart_000_01C0B2DF.DE9D0F20\"\n\n------_=_NextPart_000_01C0B2DF.DE9D0F20\nContent-Type: text/plain; charset=" + charset + "\n" );
                } else
                 if (isBase64)
                 {
                  write( pp, "Content-Type: text/plain; charset=" + charset + "\n" + "Content-Transfer-Encoding: BASE64" + "\n" );
				 }

                 write( pp, "\n" );

                if ( !isBase64 )
                {
                    writeParts( pp, body, false );

                } else
                 {                                  // Print the string body in MIME format, base 64 encoded
                  // Without a conversion the string path is used and gets one extra newline.
                  // Otherwise the converted bytes are encoded.
                  if (fatalConversionError || charset.equals(defaultCS))
                  {
					  	body = body + "\n";
					  	printBase64Lines( pp, body );
                  }
					else
						printBase64Lines( pp, bodyBytes );
				}

            	boolean[] sentAttach = null;

                if ( 0 != nbrAttachedItems )
                {
                    sentAttach = new boolean[nbrAttachedItems];

                    // A single item of the mail property sheet's test class always has its file
                    // fetched from the attachment server, and that file is always deleted
                    // afterwards.
                    if ( 1 == nbrAttachedItems && "com.hp.itsm.common.ui.UIMailPropertySheet$TestAttachedItem".equals( attachedItems[0].getClass().getName()))
                    {
                        // Testing...
                        String test_filename = stripLineBreaks( ((AppEntity) attachedItems[0]).getValueAsString(ATTR_E_FILENAME) );
                        write( pp, "\n" );
                        write( pp, "------_=_NextPart_000_01C0B2DF.DE9D0F20\n" );
                        write( pp, "Content-Type: application/octet-stream; name=\"" + test_filename + '"' + "\n");
                        write( pp, "Content-Disposition: attachment; filename=\"" + test_filename + '"' + "\n" );
                        write( pp, "Content-Transfer-Encoding: BASE64\n\n" );

                        String test_file = attachedItems[0].getFileFromAttachmentServer();
                        FileInputStream fis=new FileInputStream( test_file );
                        // The buffer is sized from available(), so one read normally takes the
                        // whole file. The loop ends when read returns -1, or 0 for an empty
                        // buffer.
                        byte[] buffer=new byte[fis.available()];
                        int loadsize = 0;
                        do
                        {
                            loadsize = fis.read( buffer);
                            if ( loadsize != -1 ) 
			    {
                                String encoded_buffer = new String( AppBase64.encode ( buffer));
                       		writeParts( pp, encoded_buffer,true );
			    }
                        } while ( loadsize > 0);
                        fis.close();
                        File del_file = new File( test_file);
                        del_file.delete();

                        sentAttach[0] = true;

                    } else
                    {
                        for ( int i = 0; i < nbrAttachedItems; i++)
                        {
                            AttachmentServer as = AttachedItem.openAttachmentServer();

                            // Items must be AppEntity instances, or the cast throws and the send
                            // fails. An item is sent when it is new and its local file exists, or
                            // when its file is on the attachment server. Others are skipped
                            // without a part and marked false.
                            if ( (((AppEntity) attachedItems[i]).isNew() && AppFile.exists(((AppEntity) attachedItems[i]).getValueAsString(ATTR_SIS_LOCALFILENAME))) ||
                                attachedItems[i].fileExistsOnAttachmentServer(as))
                            {
                                String fileName = stripLineBreaks( ((AppEntity) attachedItems[i]).getValueAsString(ATTR_E_FILENAME) );

                                // More UTF-8 bytes than characters means non-ASCII text.
                                // "report.pdf" (10 bytes, 10 chars) stays as is, while "café.txt"
                                // (9 bytes, 8 chars) is encoded.
                                if ( AppUtilities.getByteSizeUTF8( fileName) > fileName.length() )
                                {
                                    fileName = encodeDisplayName( fileName, charset);
                                }

                                write( pp, "\n" );
                                write( pp, "------_=_NextPart_000_01C0B2DF.DE9D0F20\n" );
                                write( pp, "Content-Type: application/octet-stream; name=\"" + fileName + '"' + "\n");
                                write( pp, "Content-Disposition: attachment; filename=\"" + fileName + '"' + "\n" );
                                write( pp, "Content-Transfer-Encoding: BASE64\n\n" );

                                String attachedFile = null;
                                if ( ((AppEntity) attachedItems[i]).isNew())
                                  attachedFile = ((AppEntity) attachedItems[i]).getValueAsString(ATTR_SIS_LOCALFILENAME);
                                else
                                  attachedFile = attachedItems[i].getFileFromAttachmentServer();

                                FileInputStream fis=new FileInputStream( attachedFile );
                                byte[] buffer=new byte[fis.available()];
                                int loadsize = 0;
                                do
                                {
                                    loadsize = fis.read( buffer);
                                    if ( loadsize != -1 ) 
					{
                                  	    String encoded_buffer = new String( AppBase64.encode ( buffer));
                               		    writeParts( pp, encoded_buffer,true );
					}
                                } while ( loadsize > 0);
                                fis.close();
                                File del_file = new File( attachedFile);
                                if ( !((AppEntity) attachedItems[i]).isNew() ) del_file.delete(); // only the copy fetched from the attachment server

                                sentAttach[i] = true;
                            }
                            else
                            {
                                sentAttach[i] = false;
                            }

                            as.close();
                        }
                    }

                    // The closing boundary carries the trailing "--".
                    write( pp, "------_=_NextPart_000_01C0B2DF.DE9D0F20--" );
                }

                // This is the SMTP end-of-data sequence, written here only when isBase64 is set.
                if ( isBase64 )
                    write( pp, "\r\n.\r\n" );
            pp.flush();

			// insert into wfemail
			IAppEntitySet wfeset = WFEmail.getEmailSet(contextEntity);
			if (null != wfeset)
			{
				IAppEntity adef = wfeset.addNew(null, null, new AppAttributeSelection(), false);

				adef.setValue(ATTR_SIS_FROM, (null != aliasOriginal && 0 != aliasOriginal.trim().length() ? "\"" + aliasOriginal + "\"" : "") + toStandardMailAddress(fromOriginal), false);
                adef.setValue(ATTR_SIS_TO, toOriginal, false);
				adef.setValue(ATTR_SIS_CC, ccOriginal, false);
				adef.setValue(ATTR_WFEMAIL_BCC, bccOriginal, false);
				adef.setValue(ATTR_SIS_SUBJECT, subjectOriginal, false);
				// The stored body gets "\r\n" line breaks. ATTR_SENT is the current UTC time as a
				// double.
				adef.setValue(ATTR_SIS_BODY, AppUtilities.replace( bodyOriginal,"\n", "\r\n", false ), false);
				adef.setValue(ATTR_SIS_OIDCONTEXT, contextSource, false);
				adef.setValue(ATTR_EMAILPRIORITY, new Integer( priority ), false);
				adef.setValue(ATTR_SENT, new Double( AppTimeZone.getCurrentUTC().toDouble()), false);
				adef.setValue(ATTR_UNREAD, new Boolean( false ), false);
				if (attachedItems != null && 0 < attachedItems.length)
				{
					IAppEntity attachentity = (IAppEntity) adef.getValue(ATTR_SIS_ATTACHMENTGROUP);
					IAppEntitySet afl = (IAppEntitySet) attachentity.getValue(ATTR_ATTACHMENT_SET_FILE);
					for (int i = 0; i < attachedItems.length; i++)
            		{
						// New items are recorded by their local file name. Existing ones are
						// recorded only if they were sent, with a fresh copy fetched from the
						// attachment server.
						if ( ((AppEntity) attachedItems[i]).isNew() && AppFile.exists(((AppEntity) attachedItems[i]).getValueAsString(ATTR_SIS_LOCALFILENAME)))
						{
							IAppEntity fileentity = afl.addNew( new AppAttributeSelection (ATTR_SIS_LOCALFILENAME) );
							fileentity.setValue( ATTR_SIS_LOCALFILENAME, ((AppEntity) attachedItems[i]).getValueAsString(ATTR_SIS_LOCALFILENAME));
						} 
						else if (!((AppEntity) attachedItems[i]).isNew() && sentAttach[i])
						{
							IAppEntity fileentity = afl.addNew( new AppAttributeSelection (ATTR_SIS_LOCALFILENAME) );
							fileentity.setValue( ATTR_SIS_LOCALFILENAME,attachedItems[i].getFileFromAttachmentServer());
						}	
            		}
					attachentity.setValue( ATTR_SIS_ATTACHMENT, Boolean.TRUE );
				}
				adef.transferChanges();
			}

        } catch ( Exception ex ) {

           // Logs the stripped and converted values, not the caller's originals.
           AppLog.log( "SMTPERROR", "From: " + from + " fromAlias: " + alias + " reply to: " + replyTo + " to: " + to + " cc: " + cc + " bcc: " + bcc + " subject: " + subject + " body: " + body );

           String errStr =  "Mail server " + server
                              + " gives an error when try to send mail to: "
                              + to
                              + ( (null != cc && 0 < cc.trim().length() ) ? (" cc: " + cc ) : "")
                              + ( (null != bcc && 0 < bcc.trim().length() ) ? (" bcc: " + bcc ) : "")
                              + ": "
                              + ex.getMessage();
           throw new AppException( errStr );
        } finally {
            if ( client != null ) {
                try {
                    // A failure while closing is ignored, so it cannot replace the outcome of the
                    // send.
                    client.closeServer();
                } catch ( IOException e ) {
                    ;
                }
            }
        }
        // Reached only after a send without exception. On the other paths the context stays set
        // for the next send.
        setContext(null, null);
	}

    /**
     * CR and LF become spaces, so the length is unchanged. Null is returned as null.
     */
    private static String stripLineBreaks( String value ) {
        if ( value == null ) {
            return null;
        }
        return value.replace( '\r', ' ' ).replace( '\n', ' ' );
    }

    private void write( PrintWriter pp, String str ) {
        pp.print( str );
	 if ( AppCompilerDirectives.DEBUG ) {
	 }
    }

    /**
     * Each line takes 57 bytes, which encode to exactly 76 base64 characters, the MIME line limit.
     * The loop runs length/57 + 1 times: 120 bytes give 57, 57 and 6. When the length is a
     * multiple of 57, say 114, the last pass gets a zero-length chunk, and the trim check below
     * keeps it from printing an empty line.
     */
    private void printBase64Lines( PrintWriter pp, byte[] body )
    {   // Print the byte[] body in MIME format, base 64 encoded
      {
	        // 57 bytes on one line
       int maxchar = 57;
 	   String encodedBodyPart = "";
 	   int remain = body.length / maxchar;
 	   int start = 0, end = 0;
 	   for (int i = 0; i <=  remain; i++)
 	   {
 	   	 end = end + maxchar;
 	     int len = maxchar;
 	   	 if (end >= body.length)
 	   	 {
 	   	 	len = body.length - start;
 	   	 }

 	   	 byte[] bodyPart = new byte[len];
 	   	 for (int j = 0; j < bodyPart.length; j++)
 	   	 {
 	   		bodyPart[j] = body[start + j];
 	   	 }
 	   	 encodedBodyPart = AppBase64.encode(bodyPart);
 	   	 pp.print(encodedBodyPart);
 	     if ( null != encodedBodyPart && 0 < encodedBodyPart.trim().length() )
 	     	pp.print( "\n" );
 	       start = start + maxchar;
 	   }
 	}
    }

    /**
     * Splits the string into 57-character slices and base64-encodes each slice's default-platform
     * bytes on its own line. When the length is a multiple of 57, the last pass encodes an empty
     * slice and still prints a newline.
     */
    private void printBase64Lines( PrintWriter pp, String body )
    {   // Print the string body in MIME format, base 64 encoded
      {
	        // 57 bytes on one line
       int maxchar = 57;
 	   String encodedBodyPart = "";
 	   int remain = body.length() / maxchar;
 	   int start = 0, end = 0;
 	   for (int i = 0; i <=  remain; i++)
 	   {
 	   	 end = end + maxchar;
 	   	 if (end < body.length())
 	   	 {
 	   	 	encodedBodyPart = AppBase64.encode(body.substring(start, end).getBytes());
 	   	 } else
 	   	 {
 	   	 	encodedBodyPart =  AppBase64.encode(body.substring(start, body.length()).getBytes());
 	   	 }
 	   	 pp.print(encodedBodyPart);
 	   	 pp.print( "\n" );
 	       start = start + maxchar;
 	   }
 	}
    }

    /**
     * For attachment data every 900-character slice gets its own line, which keeps lines under the
     * 998-character limit of RFC 5322. For body text the slices are written without newlines
     * except after the last, so the output is always the message plus one trailing newline.
     */
    private void writeParts( PrintWriter pp, String message,boolean  isAttachedFile)
    {
    	int splitSize = 900;
        if ( message != null && message.length() > splitSize )
        {
            for ( int i = 0; i < message.length(); i += splitSize )
            {
            	int stopIndex = message.length() < ( i + splitSize ) ? message.length() : ( i + splitSize );
            	String text = message.substring ( i, stopIndex);
            	if (isAttachedFile)
            		write( pp, text + "\n" );
            	else if (stopIndex == message.length())
            		write( pp, text + "\n" );
            	else
            	write( pp, text );
            }
        }
        else
        write( pp, message + "\n" );
   }


	/**
	 *	From rfc822 standard
	 *	Convert a list of mail addresses to a standard rfc822 compliant representation.
	 *	In cases when the list of addresses consists of only one address the
	 *	address is changed to following syntax
	 *	...@... 	into 	<...@...>
	 *	@param addressList The list with mail addresses, separated by , or ;
	 *  @return  If comply to rfc822 the original address, else rfc822 compliance.
	 **/
   public final static String toStandardMailAddress ( String addressList ) {

         return toStandardMailAddressEncoded( addressList, null );
	}

   private final static String toStandardMailAddressEncoded ( String addressList, String charset ) {
	if ( addressList == null || 0 >= addressList.length() )
        {	return null;
	} else
	 {  // count_address is the number of addresses in addressList
	    String afl[] = tokenizeAddress(AppUtilities.replace(addressList, ";", ",", false), ",", false );
	    int count_address = afl.length;

	    // sbuf holds the standard formatted addressList
	    StringBuffer sbuf = new StringBuffer();

		// l_dnc is the display name, if available
		// l_text is the address to be standard formatted
	    String l_dnc = "", l_text="", l_addr="";
	    int posStartAdr = 0, posEndAdr = 0;
	    for ( int i = 0; i < count_address; ++i )
	    {
             l_text = afl[i].trim();

	       if (i > 0) {
	         // Addresses after the first start on a tab-indented continuation line, so a long list
	         // stays one folded header.
	         sbuf.append(",\n\t");
			 }

				// address starting with '<' is taken as it is
				posStartAdr = l_text.indexOf('<');
				posEndAdr = l_text.indexOf('>');
				if (posStartAdr == 0)
				{
					sbuf.append( l_text  );
				}
				else if (posStartAdr == -1 )
 				{   // The special characters are not present
					sbuf.append("<"+l_text+">");
				}
				else // posStartAdr > 0
				{
					l_dnc = l_text.substring( 0, posStartAdr );
					// now only the rfc822 part remains
					if (posEndAdr > posStartAdr)
					{
						l_addr = l_text.substring(posStartAdr, posEndAdr+1);
						l_text = encodeDisplayName(l_dnc.trim(), charset) + " " + l_addr;
						l_text = l_text.trim();
					}
					sbuf.append(l_text);
				}
	    }
	    return sbuf.toString();
	  }
	}


	/**
	 * Turn mail address string into an array of addresses.
	 * Not easy to parse the address string cause of different user's
	 * opinion about display format.
	 *@param text contains list of mail address delimited by search pattern.
	 *@param delimiter The pattern to use when parsing the text. (can be ;  or , )
	 *@param bReturn return the delimiter as token
	 *@return  If comply to rfc822 the original address, else rfc822 compliance.
	 *Return empty String array when NULL param
	 **/
	public final static String[] tokenizeAddress( String text, String delimiter, boolean bReturn)
	{
		if (text == null) return new String[0];
		AppList list = new AppList();

        	java.util.StringTokenizer st = new java.util.StringTokenizer(text, delimiter, bReturn);

        	while (st.hasMoreTokens())
        	{
			list.addItem(st.nextToken());
        	}

        	if (text.indexOf("@") < 0) {
            	    final String[] retVal = new String[list.getSize()];
		    for (int i=0; i<list.getSize();i++) {
		       retVal[i]=(String) list.getItem(i); // but this cast is safe
		    }
	            return retVal;
        	}
        	// local variables
        	java.util.Vector noNameAdd = new Vector();

        	// pick up all elements from the list that don't contain '@', these need to be added to the next one
        	// i.e. in the case of a display name containing the delimiter
        	int listSize = list.getSize();
        	for (int i = 0; i < listSize; i++)
        	{
            	  String tempAdd = list.getItem(i).toString();
            	  if (tempAdd.indexOf('@') == -1)	// no '@'
             	  {	// if not last address then add the next email
                	for (int j = i + 1; j < listSize; j++)
                	{
                   	  tempAdd += "," + list.getItem(j).toString();
                   	  i++;
                   	  if (list.getItem(j).toString().indexOf('@') > -1)
                   	  {
                		noNameAdd.addElement( tempAdd );		// name parts joined with the part holding the address
		                break;						// exit for loop on j as emailaddress is found
                   	  }
                	} // for j
	          }	// tempAdd.indexOf('@') == -1: no '@'
	          else				// has '@'
             	  {
                    noNameAdd.addElement( tempAdd );
	          }
                }	// for i
		Vector retVal = new Vector ();		// Return vector
		for (int i = 0; i < noNameAdd.size(); i++)
		{
		   String s = noNameAdd.elementAt(i).toString();
		   s = s.trim();
		   int posa  = s.indexOf('@');
		   int lengthOfTrimmedS = s.length() - 1;
		   // Test for domain part missing in the mail address
		   if (posa == lengthOfTrimmedS)
		      continue;
		   // only addresses without blanks after the '@' are kept
		   if ( -1 == s.indexOf(" ", posa))
		   { if ( posa <= 0 || s.charAt(posa - 1 ) == ' ')
			   continue;
		    // find last whitespace in addresstext before @-position
		    int whiteSpace = s.substring(0, posa).lastIndexOf(" ");
		    // display name starting with a quote: split after the closing quote
		    if ( ( s.trim().startsWith("\"")) && (-1 != s.trim().substring(1, posa).lastIndexOf("\""))  )
		    {
		        // For a quoted display name, the split point moves to just after the closing quote
		        // when no blank follows it.
		        if (s.charAt(s.substring(1, posa).lastIndexOf("\"") + 2) != ' ')
		        whiteSpace = s.substring(1, posa).lastIndexOf("\"") + 2;
		     }
		     if (0 < s.substring(0, posa).indexOf("<"))
		     {
                         if (s.charAt(s.substring(0, posa).indexOf("<") - 1) != ' ')
		         whiteSpace = s.substring(0, posa).indexOf("<");
			 }
			 if ( -1 !=  whiteSpace)
			 {
	                    String namen = s.substring(0, whiteSpace);
			    namen = namen.trim();
			    s = (namen.startsWith("\"")? "" : "\"") + namen + (namen.endsWith("\"") ? " " : "\" ") + s.substring(whiteSpace).trim();
	         	}
		    retVal.addElement (s);
                    }
		}

		String[] array = new String[retVal.size()];
		for (int i = 0; i < retVal.size(); i++)
		{
		   if (retVal.elementAt(i).toString().length() > 0)
	         	  array[i] = retVal.elementAt(i).toString();
		}
		return array;
	}

	/**
     	 * Encodes character set of the display name
	 * @param dispname display name in native environment
	 * @param charset character set to translate to
	 * @return display name in mime format.
     	 */
     	private static String encodeDisplayName(String dispname, String charset)
     	{
     	   String tmp;
     	   if ( null != charset ) {
	           byte[] bytes = (new byte[]{});
	           try { //  get java character set
                        bytes = dispname.getBytes( charEncoding.getJavaCharacterSet( charset ));
	              }
	              catch ( Exception e )
	              {  return dispname;		// And return the untranslated string
	              }

	           tmp = AppBase64.encode( bytes );
	           dispname = "=?"+charset+"?B?"+tmp+"?=";
	        }
        	return dispname;
     	}

	/**
	 *	Set temporary the context (context entity and context source)
	 *	@param contextEntity The context entity
	 *	@param contextSource The context source
	 **/
	public AppMailAccount setContext(IAppEntity contextEntity, AppOID contextSource)
	{
		this.contextEntity = contextEntity;
		this.contextSource = contextSource;
		return this;
	}

	// Context
	private IAppEntity contextEntity;
	private AppOID contextSource;


	// Test concept of having different mail domains
	private static void test () {
	   AppSmtpClient ms = null;
	   try {
	      java.io.PrintWriter pw;
	      String a = "";
	      ms = new AppSmtpClient( "mailhost.example", 25, new SMTPAuthenticationData( "", a.getBytes(), false, false ), null );
	      ms.from( "<sender@corp.example>" );
	      ms.to( "<recipient@mailhost.example>" );
	      pw = ms.startMessage();
	      pw.print("From: sender@corp.example\n");
	      pw.print("To: <recipient@relay.example>\n" );
	      pw.print("Subject: test via mailhost 3\n" );
	      pw.println("This is ze body via mailhost 3\nEcho\n");

	   } catch (Exception ex) {

	      throw new AppException ( ex.getMessage() );

	   } finally {
	      try {
	         if ( ms != null )
	            ms.closeServer();
	      } catch ( java.io.IOException ioe ) {}
	   }
	}
	/**
	 *	Test code.
	 *	Mails the "testing\n1\n2\n3\n" message to a test address. For testing MIME
	 *	conversion.
	 **/
	public static void main(String args[ ])
	{
		try
		{
			// When the port setting is zero or less, sendMail returns without sending and the
			// success line still prints.
			getDefaultMailAccount().sendMail("tester@devhost.example", "test", "testing\n1\n2\n3\n", MAIL_PRIORITY_HIGH);
      		System.out.println("Mail send successfully");
    	} catch ( Exception e )
			{
			e.printStackTrace();
		}
	}
	// Cvs version info
	public static final String REVISION = "$Revision: 34 $";
 } // class
