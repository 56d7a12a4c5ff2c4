/*
 * Runs a small SMTP server conversation over one TCP connection. It checks access, sends a
 * greeting and expects EHLO or HELO, then loops over commands. MAIL sets the sender, RCPT accepts
 * local parts found in an inbound address list or "postmaster", and DATA reads the message and
 * passes sender, header, text, attachments and recipients to a parser loaded by reflection.
 * Session state is just the sender string and recipient vector, which MAIL, HELO and RSET reset.
 * The streams are always closed when the session ends, and sendReply writes every response line.
 */
package com.hp.ifc.net.smtp;

import com.hp.ifc.net.tcp.AppRequestHandler;
import com.hp.ifc.net.tcp.AppTcpConnection;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Handles incoming SMTP requests.
 *
 */
public final class AppSmtpRequestHandler extends AppRequestHandler {

  public static final String REVISION = "$Revision: 27 $";

  /**
   * Returns the protocol name.
   *
   */
  public String getProtocol() {
    return "SMTP";
  }

  /**
   * Returns the default port.
   *
   */
  public int getDefaultPort() {
    return 25;
  }

  /**
   * Processes the current SMTP request.
   *
   * @param connection Connection initiating this request.
   * @exception IOException I/O error.
   */
  public void process(AppTcpConnection connection) throws IOException {

    AppMIMEInputStream in = null;
    PrintStream out = null;
    String from = null;

    String hostName = AppSystem.getLocalHostname();

    InputStream is = connection.getInputStream();
    OutputStream os = connection.getOutputStream();

    Vector recipients = new Vector();

    // A general setting turns on start and end logging; the end entry reports the elapsed time
    // measured from timeS.
    if (AppGeneralSettings.getValueAsBoolean(281484364677123L)) {
      AppLog.log("SMTP", "Started parsing E-mail");
    }
    AppCalendar timeS = new AppCalendar();
    try {
      try {
        // Start Ping OSI.
        try{
          // Calls a static no-argument Ping on the business manager through reflection. Lookup
          // failures are only logged, but a failure inside Ping is rethrown, reaches the outer
          // catch and ends the session.
          Class c = Class.forName("com.hp.ifc.bus.AppBusinessManager");
          Method m = c.getMethod("Ping" , null);
          m.invoke(c , null);
        }catch(ClassNotFoundException e){ AppLog.log(e);
        }catch(IllegalAccessException e){ AppLog.log(e);
        }catch(NoSuchMethodException e){  AppLog.log(e);
        }catch(InvocationTargetException e){
          // Re-throw the real exception (AppException).
          throw((AppException)e.getTargetException());
        }
        // End Ping OSI. 
        connection.setSoTimeout(600000); //10 min.
        in = new AppMIMEInputStream(is);
        // Auto-flush matters: each reply ends in "\r\n", so PrintStream flushes the buffered
        // stream after every reply line.
        out = new PrintStream(new BufferedOutputStream(os, 128), true);

        // On denial the method returns after the 501 reply, and the finally block still closes
        // both streams.
        if (!super.accept(connection)) {
          AppLog.log(getProtocol(), "Access denied: "
            + connection.getRemoteURL());
          sendReply(out, 501, "Access denied");
          return;
        }

        sendReply(out, 220, hostName
          + " service desk "
          + AppVersionInfo.getApplicationVersion().toShortVersionString()
          + " SMTP Service Ready for input.");

        String command = in.readCommand();
        String param = in.readParameter().trim();

        if (AppCompilerDirectives.DEBUG) {
          AppLog.log("SMTP", "SMTP<< " + command + " " + param);
        }

        // Only this first command is checked for a greeting. Any other command gets 501, but the
        // loop below still runs.
        if (command.equalsIgnoreCase("EHLO")) {
          sendReply(out, 250, "Hello " + param + " nice to meet you.");
        } else if (command.equalsIgnoreCase("HELO")) {
          sendReply(out, 250, hostName);
        } else {
          sendReply(out, 501, "Syntax error in parameters or arguments");
        }
        while (true) {
          command = in.readCommand();
          param = in.readParameter();
          // A null parameter means the stream ended mid-session. The client gets 500 and the loop
          // stops.
          if (param == null) {
            sendReply(out, 500, "Syntax error, unexpected end of channel received");
            break;
          }
          if (AppCompilerDirectives.MAILDEBUG) {
            AppLog.log("SMTP", command + param);
          }
          if (command.equalsIgnoreCase("HELO")) {
            // HELO clears the sender but keeps the recipient vector, so RCPT and DATA are refused
            // until MAIL is sent again.
            from = null;
            sendReply(out, 250, hostName);
          } else if (command.equalsIgnoreCase("MAIL")) {
            //  MAIL FROM: parameter
            int lt = param.indexOf('<');
            int gt = param.indexOf('>');
            // Rejects a missing '<', and also a missing '>' (gt is -1, so lt > gt) or a '>' before
            // the '<'.
            if ((lt == -1) || (lt > gt)) {
              from = null;
              sendReply(out, 501, "Syntax error in parameters or arguments");
            } else {
              recipients.removeAllElements();
              from = param.substring(lt + 1, gt);
              sendReply(out, 250, "OK");
            }
          } else if (command.equalsIgnoreCase("RCPT")) {
            if (from == null) {
              sendReply(out, 503, "Bad sequence of commands");
              continue;
            }
            //  RCPT TO: parameter
            int lt = param.indexOf('<');
            int gt = param.indexOf('>');
            if ((lt == -1) || (lt > gt)) {
              sendReply(out, 501, "Syntax error in parameters or arguments");
            } else {
              // The inbound list is fetched again, in lower case, for each RCPT. If the lookup
              // fails the list stays empty, so only postmaster is accepted.
              Vector inbound = new Vector();
              try {
                Class c = Class.forName("com.hp.itsm.srv.email.EmailParser");
                if (c != null) {
                  Method method = c.getMethod("getInboundEmailAddresses", null);
                  String[] inboundAddresses = (String[])method.invoke(c, null);
                  if (inboundAddresses != null) {
                    for (int i = 0; i < inboundAddresses.length; i++) {
                      inbound.addElement(inboundAddresses[i].toLowerCase());
                    }
                  }
                }
              }
              catch (Throwable tr) {
                AppLog.log(tr);
              }
              String origRecipient = param.substring(lt + 1, gt);
              int atLoc = origRecipient.indexOf('@');
              if (atLoc == -1) {
                sendReply(out, 501, "Syntax error in parameters or arguments");
              } else {
                String recipient = origRecipient.substring(0, atLoc);
                if (inbound.contains(recipient.toLowerCase()) ||
                    "postmaster".equalsIgnoreCase(recipient)){
                  recipients.addElement(recipient);
                  sendReply(out, 250, "OK");
                } else {
                  sendReply(out, 550, "No such user here");
                }
              }
            }
          } else if (command.equalsIgnoreCase("DATA")) {
            if (from == null) {
              sendReply(out, 503, "Bad sequence of commands");
              continue;
            }
            sendReply(out, 354, "Start mail input; end with <CRLF>.<CRLF>");
            try {
              // A failure while reading the message body ends the whole session rather than only
              // this message.
              in.readData();
            }
            catch (Exception ex) {
              AppLog.log(ex);
              break;
            }
            //
            //  Hand the received message to the e-mail parser
            //
            if (!from.trim().equals("")) {
              try {
                if (AppCompilerDirectives.DEBUG) {
                  AppLog.log("System", "Starting parsing");
                }

                Class c = Class.forName("com.hp.itsm.srv.email.EmailParser");
                // A new parser instance is made for each message; the arguments follow the parse
                // signature (canonical sender, header, plain text, attachments, recipients).
                Object o = c.newInstance();
                Method m = c.getMethod("parse",
                  new Class[] {
                    String.class, Vector.class, String.class, Vector.class,
                    Vector.class});
                m.invoke(o,
                  new Object[] {
                    AppMIMEInputStream.toCanonical(from), in.getHeader(),
                    in.getPlainText(), in.getAttachments(), recipients});
              }
              catch (Throwable e) {
                AppLog.log("SMTPERROR", e);
                // On parse failure the client gets 451 and the session continues. The sender and
                // recipients stay set, so another DATA is possible.
                sendReply(out, 451, "Requested action aborted: local error in processing");
                continue;
              }
            }
            sendReply(out, 250, "OK");
          } else if (command.equalsIgnoreCase("RSET")) {
            recipients.removeAllElements();
            from = null;
            sendReply(out, 250, "OK");
          } else if (command.equalsIgnoreCase("NOOP")) {
            sendReply(out, 250, "OK");
          } else if (command.equalsIgnoreCase("QUIT")) {
            sendReply(out, 221, hostName
              + " SMTP Service closing transmission channel. Goodbye.");
            break;
          } else {
            // An unknown command gets 502 and also closes the session.
            sendReply(out, 502, "Sorry Command:" + command + " not implemented");
            break;
          }
        }
      }
      catch (Throwable tr) {
        AppLog.log("SMTPERROR", tr);
      }
    }
    finally {
      try {
        // Each stream is closed in its own try, so a failure on the input side still lets the
        // output close.
        is.close();
      } catch (Throwable tr) {
        ;//Do nothing
      }
      try {
        os.close();
      } catch (Throwable tr) {
        ;//Do nothing
      }
      if (AppGeneralSettings.getValueAsBoolean(281484364677123L)) {
        AppCalendar timeE = new AppCalendar();
        // Both calendars are converted with toLong(false) and subtracted; the log labels the
        // difference as milliseconds.
        AppLog.log("SMTP", "Ended parsing duration: "
          + (timeE.toLong(false) - timeS.toLong(false)) + " ms");
      }
    }

  }

  /**
   * Sends a reply back to the client.
   * @param out Output stream.
   * @param code Message code.
   * @param message Text message to send along with the reply.
   */
  private void sendReply(PrintStream out, int code, String message) {
    if (AppCompilerDirectives.DEBUG) {
      AppLog.log("SMTP", "SMTP>> " + code + " " + message);
    }
    // SMTP reply lines are a three-digit code, a space and the text, ended by CRLF.
    out.print(code + " " + message + "\r\n");
  }

  /**
   * Returns an indication as to whether the socket should be closed after the
   * request is processed.
   */
  public boolean closeAfterProcess() {
    // Each connection serves exactly one session, so the socket is closed after process returns.
    return true;
  }

}
