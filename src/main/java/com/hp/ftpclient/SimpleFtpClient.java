/*
 * A small Swing console for one FTP session. main builds the frame, and the constructor takes the
 * server, user and password from up to three arguments. init lays out a log area and a command
 * line, then shows the connect dialog. The dialog's Enter action copies its fields into the shared
 * settings and tries to build ftp_client. Each line typed afterwards is echoed to the log and run
 * by do_command, and server replies reach the same log through the handler made in init. Until a
 * connect attempt succeeds, ftp_client is null and typed commands are echoed but not run.
 */
package com.hp.ftpclient;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*
 | Sample ftp client.
 |
 | Arguments (all optional):
 |
 |	SimpleFtpClient server user password
 |
 | The defaults for these are in "ftp_server", "username" and "password".
 +=======================================================================*/
public class SimpleFtpClient extends JFrame
{
/**
 * Connection settings used to prefill the dialog's text fields. Each connect attempt overwrites
 * them, so after a failed attempt the dialog reopens with what was last typed. They are empty
 * unless given on the command line.
 */
String		ftp_server = "";
String		username = "";
String		password = "";
/**
 * Transfer options written from the dialog's check boxes on every attempt and passed to the
 * FtpClient constructor.
 */
boolean		passive = false;
boolean		binary = true;
boolean		secure = false;
/**
 * Stays null until a connect attempt succeeds; do_command returns at once while it is null.
 */
FtpClient	ftp_client = null;

/*
 | Show a dialog to open the connection to the FTP server.
 +=======================================================================*/
private void do_open_ftp(final FtpMsgHandler msghndlr)
{
    final JDialog	dialog = new JDialog();
    final JTextField	svr = new JTextField();
    final JTextField    un = new JTextField();
    final JPasswordField pw = new JPasswordField();
    final JCheckBox	cb_passive = new JCheckBox("Passive");
    final JCheckBox	cb_secure = new JCheckBox("Secure");
    final JCheckBox	cb_binary = new JCheckBox("Binary");
    // Shared by the three text fields, so pressing Enter in any of them submits the whole form.
    // The check boxes have no listener, so their state is only read at that moment.
    final ActionListener okAction = new ActionListener()
        {
	public void actionPerformed(ActionEvent e)
	    {
	    // Cleared before connecting, so that if the constructor throws, no client remains and
	    // commands are not run.
	    ftp_client = null;
	    ftp_server = svr.getText();
	    username = un.getText();
	    password = pw.getText();
	    passive = cb_passive.isSelected();
	    secure = cb_secure.isSelected();
	    binary = cb_binary.isSelected();
	    try {
		ftp_client = new FtpClient(ftp_server, username, password,
		    msghndlr, passive, secure, binary);
		// The dialog is closed only on success; either exception shows a message and leaves the
		// dialog open for another try.
		dialog.dispose();
		}
	    catch (IOException ioe) {
		JOptionPane.showMessageDialog(null,ioe,"Oops",
		    JOptionPane.ERROR_MESSAGE);
		}
	    catch (FtpException fe) {
		JOptionPane.showMessageDialog(null,fe,"Oops",
		    JOptionPane.ERROR_MESSAGE);
		}
	    }
	};

    dialog.setSize(500, 150);
    svr.addActionListener(okAction);
    un.addActionListener(okAction);
    pw.addActionListener(okAction);

    // Prefilled from the current settings, so command-line values appear as defaults.
    svr.setText(ftp_server);
    un.setText(username);
    pw.setText(password);

    // A vertical box of rows, each row a horizontal box with 10-pixel struts as side margins, with
    // glue above and below to centre the rows vertically.
    Container cp = Box.createVerticalBox();
    cp.add(Box.createVerticalGlue());
    cp.add(Box.createVerticalStrut(10));
    Container stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(new JLabel("FTP server:"));
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(svr);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);
    cp.add(Box.createVerticalStrut(10));
    stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(new JLabel("User name:"));
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(un);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);
    cp.add(Box.createVerticalStrut(10));
    stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(new JLabel("Password:"));
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(pw);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);
    cp.add(Box.createVerticalStrut(10));
    stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(cb_passive);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);
    cp.add(Box.createVerticalStrut(10));
    stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(cb_secure);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);
    cp.add(Box.createVerticalStrut(10));
    stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(cb_binary);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);
    cp.add(Box.createVerticalStrut(10));
    cp.add(Box.createVerticalGlue());
    dialog.getContentPane().add(cp);
    // JDialog() creates a modeless dialog, so this returns at once and init finishes while the
    // dialog is still up.
    dialog.setVisible(true);
}

/*
 | Our constructor.
 +=======================================================================*/
private SimpleFtpClient(String[] args)
{
    // Cases deliberately fall through to fill the fields from the last argument down. For example,
    // with two arguments, username = args[1] and ftp_server = args[0], and password keeps its
    // default.
    switch (args.length) {
	case 3:
	    password = args[2];
	case 2:
	    username = args[1];
	case 1:
	    ftp_server = args[0];
	case 0:
	    break;
	// With more than three arguments, none of them are used.
	default:
	    break;
    }

    init();
}

/*
 | Execute a command.
 +=======================================================================*/
private void do_command(String s, JTextArea txtarea)
{
  try {
    String result = "";

    // No connection yet: the line has already been echoed, but nothing is sent.
    if (ftp_client == null)
	return;

    if (s == null || s.length() == 0)
	return;

    // Splits on whitespace, so a line of only blanks gives zero tokens and is dropped.
    StringTokenizer st = new StringTokenizer(s);
    if (st.countTokens() == 0)
	return;

    String cmd = st.nextToken();
    // n counts the tokens left after the command. For "get a b", cmd is "get", n is 2 and args is
    // {"a","b"}.
    int n = st.countTokens();
    String[] args = new String[n];
    for (int i = 0; i < args.length; ++i)
	args[i] = st.nextToken();

    // Names match exactly and case-sensitively. A known command with the wrong argument count, or
    // an unknown command, leaves result as "" and adds only a blank line.
    if ("dir".equals(cmd)) {
	if (n == 0)
	    result = ftp_client.dir();
	if (n == 1)
	    result = ftp_client.dir(args[0]);
	}
    if ("ls".equals(cmd)) {
	String[] listing = null;
	if (n == 0)
	    listing = ftp_client.ls();
	if (n == 1)
	    listing = ftp_client.ls(args[0]);
	StringBuffer sb = new StringBuffer();
	for (int i = 0; listing != null && i < listing.length; ++i) {
	    sb.append(listing[i]);
	    sb.append("\n");
	    }
	result = sb.toString();
	}
    if ("cd".equals(cmd)) {
	if (n == 1)
	    ftp_client.chdir(args[0]);
	}
    if ("mkdir".equals(cmd)) {
	if (n == 1)
	    ftp_client.mkdir(args[0]);
	}
    if ("rmdir".equals(cmd)) {
	if (n == 1)
	    ftp_client.rmdir(args[0]);
	}
    if ("rm".equals(cmd)) {
	if (n == 1)
	    ftp_client.unlink(args[0]);
	}
    if ("pwd".equals(cmd)) {
	if (n == 0)
	    ftp_client.pwd();
	}
    if ("get".equals(cmd)) {
	// With one argument, the same name is passed for both parameters.
	if (n == 1)
	    ftp_client.get(args[0], args[0]);
	if (n == 2)
	    ftp_client.get(args[0], args[1]);
	}
    if ("view".equals(cmd)) {
	if (n == 1)
	    result = ftp_client.view(args[0], "US-ASCII");
	}
    if ("put".equals(cmd)) {
	if (n == 1)
	    ftp_client.put(args[0], args[0]);
	if (n == 2)
	    ftp_client.put(args[0], args[1]);
	}
    if ("close".equals(cmd)) {
	if (n == 0)
	    ftp_client.close();
	}

    // Commands that return nothing still append a newline; their replies arrive through the
    // message handler.
    txtarea.append(result + "\n");
    }
  catch (IOException ioe) {
    // Errors are written to the log as their toString text, with a stack trace on standard error.
    txtarea.append(""+ioe+"\n");
    ioe.printStackTrace();
  } catch (FtpException fe) {
    txtarea.append(""+fe+"\n");
    fe.printStackTrace();
  }
}

/*
 | Initialize this object.
 +=======================================================================*/
private void init()
{
    // 24 rows by 80 columns, holding commands, results and server replies in order.
    final JTextArea	txtarea = new JTextArea(24, 80);
    final JTextField	cmd = new JTextField();
    // Handed to FtpClient through the dialog, so each server response line is appended to the log.
    final FtpMsgHandler msghndlr = new FtpMsgHandler()
	{
	public void response_msg(String s)
	    {
	    txtarea.append(s + "\n");
	    }
	};
    final ActionListener cmdAction = new ActionListener()
        {
	public void actionPerformed(ActionEvent e)
	    {
	    // The field is cleared and the command echoed before it runs. The echo therefore comes
	    // before any replies the command produces.
	    String s = cmd.getText();
	    cmd.setText("");
	    txtarea.append(s + "\n");
	    do_command(s, txtarea);
	    }
	};

    // Closing the main window ends the JVM, even while the dialog is open.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setBounds(100, 100, 500, 220);

    cmd.addActionListener(cmdAction);
    Container cp = Box.createVerticalBox();
    cp.add(Box.createVerticalGlue());
    cp.add(Box.createVerticalStrut(10));

    Container stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(new JScrollPane(txtarea));
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);

    cp.add(Box.createVerticalStrut(10));
    stuff = Box.createHorizontalBox();
    stuff.add(Box.createHorizontalStrut(10));
    stuff.add(cmd);
    stuff.add(Box.createHorizontalStrut(10));
    cp.add(stuff);

    cp.add(Box.createVerticalStrut(10));
    cp.add(Box.createVerticalGlue());
    getContentPane().add(cp, BorderLayout.CENTER);
    setVisible(true);

    // The connect dialog is opened last, once the main window is visible.
    do_open_ftp(msghndlr);
}

/*===========================================================================
 | The usual main() method.
 +=======================================================================*/
public static void main(String[] args)
{
    // The frame keeps itself alive through Swing; main just constructs it.
    new SimpleFtpClient(args);
}
}
