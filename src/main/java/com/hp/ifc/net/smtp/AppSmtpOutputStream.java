package com.hp.ifc.net.smtp;

import com.hp.ifc.util.AppLog;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The writer of the DATA of a mail (RFC 5321 4.5.2). Line breaks go out as
 * CR LF, a "." at the start of a line is doubled, and close() ends the mail
 * with a line holding "." and waits for the server's acceptance.
 */
public class AppSmtpOutputStream extends PrintWriter
{
    private AppSmtpClient client;
    private int lastc = '\n';

    public AppSmtpOutputStream(PrintWriter out, AppSmtpClient client)
    {
        super(out);
        this.client = client;
    }

    public void write(int c)
    {
        synchronized (lock)
        {
            if (client == null)
                return;
            try
            {
                // a "." at the start of a line would end the mail
                if (lastc == '\n' && c == '.')
                    out.write('.');
                else if (c == '\n' && lastc != '\r')
                    out.write('\r');
                out.write(c);
                lastc = c;
            }
            catch (IOException e)
            {
                setError();
            }
        }
    }

    public void write(char[] buf, int off, int len)
    {
        synchronized (lock)
        {
            for (int i = 0; i < len; i++)
                write(buf[off + i]);
        }
    }

    public void write(String s, int off, int len)
    {
        synchronized (lock)
        {
            for (int i = 0; i < len; i++)
                write(s.charAt(off + i));
        }
    }

    public void println()
    {
        write('\n');
    }

    /**
     * Ends the mail. A refusal of the server is logged and makes checkError() true.
     */
    public void close()
    {
        synchronized (lock)
        {
            if (client == null)
                return;
            if (lastc != '\n')
                write('\n');
            AppSmtpClient target = client;
            client = null;
            target.message = null;
            try
            {
                target.issueCommand(".\r\n", 250);
            }
            catch (IOException e)
            {
                AppLog.log("SMTPERROR", "Mail not accepted: " + e.getMessage());
                setError();
            }
        }
    }
}
