/*
 * Stands in for the e-mail parser of the Service Desk application server, which is not part
 * of this source: AppSmtpRequestHandler finds it by name. It takes mail for the local part of
 * the address of the mail account and keeps each mail it receives in a folder of its own.
 */
package com.hp.itsm.srv.email;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppAttachment;
import com.hp.ifc.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * A mail is kept in the folder inbound/N of the user folder of the server:
 * mail.txt (sender, recipients, header lines, an empty line, the text) and
 * its attachments under their own names.
 */
public class EmailParser
{
	private static int received = 0;

	public EmailParser()
	{
	}

	/**
	 * @return the local part of the address of the mail account
	 */
	public static String[] getInboundEmailAddresses()
	{
		String address = AppGeneralSettings.getValueAsString(281484364677135L);
		if (address == null)
			return new String[0];
		int at = address.indexOf('@');
		return new String[] { (at < 0 ? address : address.substring(0, at)).replace('<', ' ').trim() };
	}

	/**
	 * Keeps the mail.
	 *
	 * @param from        the sender
	 * @param header      the header lines (String)
	 * @param plainText   the text of the mail
	 * @param attachments the files of the mail (AppAttachment)
	 * @param recipients  the local parts it was sent to (String)
	 */
	public void parse(String from, Vector header, String plainText, Vector attachments, Vector recipients) throws IOException
	{
		File folder;
		synchronized (EmailParser.class)
		{
			do
				folder = new File(AppSystem.getUserFolder() + "inbound", String.valueOf(++received)); //$NON-NLS-1$
			while (folder.exists());
			folder.mkdirs();
		}
		Writer mail = new OutputStreamWriter(new FileOutputStream(new File(folder, "mail.txt")), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		mail.write("From: " + from + "\r\nTo: " + recipients + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < header.size(); i++)
			mail.write(header.elementAt(i).toString().trim() + "\r\n"); //$NON-NLS-1$
		mail.write("\r\n" + plainText); //$NON-NLS-1$
		mail.close();
		for (int i = 0; i < attachments.size(); i++)
		{
			AppAttachment attachment = (AppAttachment) attachments.elementAt(i);
			File file = new File(attachment.getPath());
			if (!file.renameTo(new File(folder, new File(attachment.getName()).getName())))
				AppLog.log("SMTP", "Attachment " + attachment.getName() + " not kept"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		AppLog.log("SMTP", "Mail from " + from + " to " + recipients + " with " + attachments.size() + " attachments kept in " + folder); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
