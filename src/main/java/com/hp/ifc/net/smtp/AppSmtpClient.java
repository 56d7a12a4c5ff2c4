/*
 * Sends mail over a plain SMTP socket. The constructor connects and waits for the 220 greeting. It
 * then sends HELO, or sends EHLO, collects the server's AUTH mechanisms and authenticates with the
 * first one the client also offers. Callers then use from, to (which parses address lists into
 * RCPT commands), startMessage to write the data, and closeServer. Every command goes through
 * issueCommand, which waits for an expected reply code using readServerResponse; that method
 * gathers all lines of a reply, including multi-line ones, into serverResponse. sendMailEx runs
 * this whole sequence for one message.
 */
package com.hp.ifc.net.smtp;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class AppSmtpClient {

    Socket serverSocket;
    PrintWriter serverOutput;
    InputStream serverInput;
    /**
     * Holds the lines of the most recent reply and is cleared by each readServerResponse; error
     * messages use element 0, and EHLO parsing scans every line.
     */
    Vector serverResponse = new Vector(1);
    AppSmtpOutputStream message;
    private OutputStream serverOutputStream;
    /**
     * Uppercased mechanism names from the EHLO AUTH lines, without duplicates and in the server's
     * order, which decides the choice made in doAuth.
     */
    private Vector authMechanismsSupportedByServer = new Vector();
    private static final byte[] CRLF = new byte[] {'\r', '\n'};
    
    public static final String REVISION = "$Revision: 9 $";

    /**
     * A null host throws before any socket is opened.
     */
    public AppSmtpClient(String host, int port, SMTPAuthenticationData authData,
                         SMTPAuth[] authMethods) throws Exception {

        if (host != null)
            connectToServer(host, port, authData, authMethods);
        else
            throw(new Exception("No SMTP server specified to connect to."));
    }

    public String getSmtpServerName() {
        if ((serverSocket == null) || (serverSocket.getInetAddress() == null))
            return null;
        return serverSocket.getInetAddress().getHostName();
    }

    /**
     * Closes any open DATA stream before the socket, and resets the mechanism list so a later
     * connect reads it again.
     */
    public void closeServer() throws IOException {
        if (serverSocket != null) {
            closeMessage();

            serverSocket.close();
            serverSocket = null;
            serverInput = null;
            serverOutput = null;
            authMechanismsSupportedByServer = new Vector();
        }
    }

    /**
     * Splits a recipient list on commas and sends RCPT TO for each address. Parentheses and double
     * quotes open a skipped comment, and angle brackets restart the token. For example, in "Ann
     * <a@x>, b@y" the '<' sets s=e=5 and the comma sends "a@x"; the space at index 10 moves s to
     * 11, and the end of the string sends "b@y".
     */
    public void to(String to) throws IOException {
        int s = 0;
        int e = 0;
        int level = 0;
        int len = to.length();
        boolean tokenEnd = false; // have we found the end of a token?

        for (int i = 0; i < len; i++) {
            char c = to.charAt(i);

            // Inside a comment, '(' nests and ')' or '"' closes one level; a character preceded by
            // a backslash is ignored.
            if (level > 0) {
                // inside comment

                if (to.charAt(i-1) != '\\') {
                    // only count unprotected parentheses

                    if (c == '(') {
                        level++;
                    } else if ((c == ')') || (c == '"')) {
                        level--;

                        if (level == 0) {
                            // comment is done

                            if (e > s) {
                                // stuff before comment must be token

                                tokenEnd = true;
                            } else {
                                // set start to after comment

                                s = i + 1;
                            }
                        }
                    }
                }
            } else if ((c == '(') || (c == '"')) {
                // start of comment

                level++;
            } else if (c == '<') {
                // token inside angle brackets

                s = e = i + 1;
            } else if (c == '>') {
                // presumably end of token inside angle brackets

                tokenEnd = true;
            } else if (c == ',') {
                // found a comma

                if (e > s) {
                    toCanonical(to.substring(s, e));
                }
                s = i + 1;
                tokenEnd = false;
            } else if ((c <= ' ') || tokenEnd) {
                // white space or end of token means we probably encountered
                // a space inside of an address, skip over it

                if (s == i) {
                    s++;
                }
            } else {
                e = i + 1;
            }
        }

        // If no token was found, the whole input is passed on unchanged.
        if (e > s) {
            toCanonical(to.substring(s, e));
        } else {
            toCanonical(to);
        }
    }

    /**
     * Wraps the address in angle brackets unless it already starts with '<'.
     */
    public void from(String address) throws IOException {
        checkLine(address);
        if (address.substring(0, 1).equals("<"))
            issueCommand("MAIL FROM:" + address + "\r\n", 250);
        else
            issueCommand("MAIL FROM:<" + address + ">\r\n", 250);
    }

    /**
     * DATA must be answered with 354; the returned writer is kept in message so that closeMessage
     * can end it.
     */
    public PrintWriter startMessage() throws IOException {
        issueCommand("DATA\r\n", 354);
        message = new AppSmtpOutputStream(serverOutput, this);
        return(message);
    }

    /**
     * Appends CRLF itself, unlike the String variant, whose callers include it. Replies with code
     * 220 are skipped as informational; any other code that is not rc throws an exception carrying
     * the first reply line.
     */
    void issueCommand(byte [] command, int rc) throws IOException {
        if (AppCompilerDirectives.MAILDEBUG)
            AppLog.debug("C:>  "+new String(command));

        serverOutputStream.write(command);
        serverOutputStream.write(CRLF);
        serverOutputStream.flush();

        // eat up any informational messages
        int line;
        for (;;) {
            line = readServerResponse();
            if (line == rc)
                return;
            if (line != 220)
                break;
        }
        throw(new IOException((String)serverResponse.elementAt(0)));
    }
    
    void issueCommand(String command, int rc) throws IOException {
        serverOutput.print(command);
        serverOutput.flush();

        // eat up any informational messages
        int line;
        for (;;) {
            line = readServerResponse();
            if (line == rc) {
                return;
            }
            if (line != 220) {
                break;
            }
        }

        throw(new IOException((String)serverResponse.elementAt(0)));
    }

    void closeMessage() throws IOException {
        if (message != null)
            message.close();
    }

    /**
     * The 30-second read timeout also limits how long the reply loops wait. serverOutput writes
     * through serverOutputStream, so both command paths share one buffered socket stream.
     */
    private void connectToServer(String host, int port,
                                 SMTPAuthenticationData authData,
                                 SMTPAuth []authMethods) throws Exception {

        if (serverSocket != null)
            closeServer();

        try {
            serverSocket = new Socket(host, port);
        } catch (Exception e) {
             throw(new Exception("Unable to open connection to server "+host+":"+port));
        }
        serverSocket.setSoTimeout(30000);
        serverOutputStream = new BufferedOutputStream(serverSocket.getOutputStream());
        serverOutput = new PrintWriter(new BufferedOutputStream(serverOutputStream), true);
        serverInput = new BufferedInputStream(serverSocket.getInputStream());

        // An empty command sends nothing and only waits for the server's 220 greeting.
        issueCommand("", 220);

        // Use the authentication data from the platform
        if (authData.getUseAuth()) {
            // For a line such as "250-AUTH LOGIN PLAIN", substring(4) drops the code and
            // separator; the tokens after AUTH, LOGIN and PLAIN here, are recorded.
            issueCommand("EHLO " + AppSystem.getLocalHostname() + "\r\n", 250);
            for (int i = 0; i < serverResponse.size(); i++) {
                String respString = ((String)serverResponse.elementAt(i)).substring(4).toUpperCase();
                AppDebug.println("AppSmtpClient.connectToServer() parsing EHLO response: "+respString);
                if (respString.startsWith("AUTH")) {
                    StringTokenizer tokenizer = new StringTokenizer(respString, " ");
                    tokenizer.nextToken();
                    while(tokenizer.hasMoreTokens()) {
                        // Strips the CR/LF that readServerResponse keeps at the end of each line.
                        String authMech = tokenizer.nextToken().replace('\n',' ').replace('\r',' ');
                        authMech = authMech.trim();
                        if (!authMechanismsSupportedByServer.contains(authMech)) {
                            authMechanismsSupportedByServer.addElement(authMech);
                        }
                    }
                }
            }
            doAuth(authData,authMethods);

        }
        else // no authentication used
            issueCommand("HELO " + AppSystem.getLocalHostname() + "\r\n", 250);

    }

    /**
     * Walks the mechanisms in the server's order and runs auth for the first one whose name
     * matches a client mechanism exactly, so client names must be uppercase to match; if none
     * match, it throws an IOException listing both sides.
     */
    private void doAuth(SMTPAuthenticationData authData,SMTPAuth []authMethods) throws Exception {
        Hashtable ae = new Hashtable();
        if (authMethods != null) {
            for (int m = 0; m< authMethods.length;m++) {
                if (authMethods[m] != null) {
                    ae.put(authMethods[m].getAuthMethodName(),authMethods[m]);
                }
            }
        }

        Enumeration e = authMechanismsSupportedByServer.elements();
        while (e.hasMoreElements()) {
            String supportedMechanism = (String)e.nextElement();
            if (ae.containsKey(supportedMechanism)) {
                ((SMTPAuth)ae.get(supportedMechanism)).auth(this,authData);
                return;
            }
        }
        throw new IOException("Auth methods supported by SMTP server "+authMechanismsSupportedByServer.toString()+" are not supported by the client: "+ae.toString());
        
    }

    /**
     * A rejected or malformed recipient is logged under SMTPERROR and swallowed, so the remaining
     * recipients are still sent.
     */
    private void toCanonical(String to) throws IOException {
       try {
           checkLine(to);
           issueCommand("RCPT TO:<" + to + ">\r\n", 250);
       } catch(IOException je) {
           AppLog.log("SMTPERROR",je.getMessage()+":"+to);
       }
    }

    /**
     * A null value passes. A CR or LF throws, so a field cannot add a line to an SMTP command or
     * header.
     */
    private static String checkLine(String value) throws IOException {
        if ((value != null) && ((value.indexOf('\r') >= 0) || (value.indexOf('\n') >= 0)))
            throw new IOException("Line break not allowed in mail field: " + value);
        return value;
    }

    /**
     * Reads one byte at a time up to each LF, and takes the first three characters as the code, or
     * -1 if they are not numeric. A '-' after the code starts a multi-line reply that runs until a
     * line with the same code and no dash. For example, "250-PIPELINING", "250-AUTH LOGIN" and
     * "250 HELP" return 250 with all three lines stored.
     */
    private int readServerResponse() throws IOException {
        int line = -1;
        StringBuffer buffer = new StringBuffer(32);
        int rc = -1;
        int ch;

        serverResponse.setSize(0);
        int retryCount = 0;
        for (;;) {
           while ((ch = serverInput.read()) != -1) {
                // A CR not followed by LF is kept in the line along with the byte that follows it.
                if ((ch == '\r') && ((ch = serverInput.read()) != '\n')) {
                    buffer.append('\r');
                }
                buffer.append((char)ch);
                if (ch == '\n') {
                    break;
                }
            }

            String response = buffer.toString();
            buffer.setLength(0);

            try {
                line = Integer.parseInt(response.substring(0, 3));
            } catch (NumberFormatException e) {
                line = -1;
            } catch (StringIndexOutOfBoundsException e2) {
                // A line shorter than three characters is retried up to five times, three seconds
                // apart, and then returns -1 with the exception message stored as the reply.
                if (retryCount >= 5)
                {
                    line = -1;
                    serverResponse.addElement(e2.getMessage());
                     break;
                }
                retryCount++;
                try
                {
                   Thread.sleep(3000);
                }
                catch (Exception e3) {
                }
                continue;
            }
            serverResponse.addElement(response);
            if (rc != -1) {
                if ((line != rc) || ((response.length() >= 4) && (response.charAt(3) == '-'))) {
                    continue;
                }

                rc = -1;
            } else if ((response.length() >= 4) && (response.charAt(3) == '-')) {
                rc = line;
                continue;
            }

            break;
        }

        return(line);
    }

    /**
     * Simple api to send an e-mail without big overhead of the rest if AppMail api
     * Put everythign in the few required arguments.
     * Throws AppException if an exceptional case occurs.
     * Uses SMTP auth to send mail
     * @param serverHost SMTP mail server host name
     * @param serverPort SMTP mail server port
     * @param fromAddress address to set in from field
     * @param fromName person's name to set as the displayed description for from field
     * @param replyAddress reply to e-mail address (set to null to ignore)
     * @param toAddress to address
     * @param ccAddress Comma seperated list of cc addresses (no spaces)
     *                  Set cc to null if cc is not a field
     * @param bccAddress BCC the email to user specified
     * @param subject subject text
     * @param body email body
     * @param importance importance constant 0=normal, 1=low, 2=high
     * @exception AppException exception thrown during the mail sending process.
     */
    public static void sendMailEx(String serverHost, int serverPort,
                                  String fromAddress, String fromName,
                                  String replyAddress, String toAddress, String ccAddress, String bccAddress,
                                  String subject, String body,
                                  int importance) {
        // Checks the header fields for line breaks, connects using the platform auth settings and
        // enabled mechanisms, sends the addresses, then writes headers and body. Any exception
        // becomes an AppException carrying its message, and the finally block always closes the
        // server, which also closes the message stream.
        AppSmtpClient smtpServer = null;

        try {
            checkLine(fromAddress);
            checkLine(fromName);
            checkLine(replyAddress);
            checkLine(toAddress);
            checkLine(ccAddress);
            checkLine(bccAddress);
            checkLine(subject);
            smtpServer = new AppSmtpClient(serverHost,
                                           serverPort,
                                           SMTPAuthenticationData.getSMTPauthenticationData(),
                                           SMTPAuth.getEnabledAuthMechanisms());
            smtpServer.from(fromAddress);
            smtpServer.to(toAddress);
            // CC and BCC lists go through the same parser, so each address gets its own RCPT; BCC
            // is never written into the headers.
            if (ccAddress != null) {
                smtpServer.to(ccAddress);
            }
            if (bccAddress != null) {
                smtpServer.to(bccAddress);
            }

            PrintWriter message = smtpServer.startMessage();

            if ((replyAddress != null) && (!replyAddress.trim().equals(""))) {
                message.print("Reply-To: <"+replyAddress+">\n");
            }

            // 1 writes Importance: Low and 2 writes Importance: High; any other value writes no
            // header.
            if (importance == 1) {
                message.print("Importance: Low\n");
            } else if (importance == 2) {
                message.print("Importance: High\n");
            }

            // A non-blank name is quoted and followed by a space, so "Ann" produces From: "Ann"
            // <a@x>; a null name becomes empty.
            if ((fromName != null) && (!fromName.trim().equals(""))) {
                fromName = "\""+fromName+"\" ";
            } else if (fromName == null) {
                fromName = "";
            }

            message.print("From: "+fromName+"<"+fromAddress+">\n");
            message.print("To: <"+toAddress+">\n");
            if (ccAddress != null) {
                message.print("CC: "+ccAddress+"\n");
            }
            message.print("Subject: "+subject+"\n");
            // The empty line after X-Mailer ends the headers; the body is written as is, without
            // the line-break check.
            message.print("X-Mailer: SD"+AppVersionInfo.getApplicationVersion().toShortVersionString()+"\n\n");
            message.println(body);
        } catch (Exception e) {
            throw(new AppException(e.getMessage()));
        } finally {
            if (smtpServer != null) {
                try {
                    smtpServer.closeServer();
                } catch (IOException ie) {
                }
            }

        }

        
    }

}
