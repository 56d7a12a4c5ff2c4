package com.hp.sd.eclipse.applications;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JOptionPane;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Opens a data form in a running client, or starts a new client with the
 * data form arguments.
 */
public class SdDataFormCmd {
	/**
	 * Internal Context
	 */
	public static final String CTX = "SD_DataForm";
	private boolean isSWT = true; // default is true; If it is set to false -
	// Swing is used.

	/**
	 * Constructor.
	 * @param isSWT true to use SWT dialogs, false to use Swing
	 */
	public SdDataFormCmd(boolean isSWT) {
		this.isSWT = isSWT;
	}

	/**
	 * Command execution
	 * @param display
	 * @param args
	 */
	public int lauchApplication(Display display, String[] args) {

		String[] arguments = args;
		String settings = null;
		// check for settings
		if (args != null && args.length > 0) {
			String cmd = args[0].toLowerCase();
			if (cmd.startsWith("/settings") || cmd.startsWith("-settings")) {
				settings = cmd;
				String[] tmp = new String[arguments.length - 1];
				System.arraycopy(arguments, 1, tmp, 0, arguments.length - 1);
				arguments = tmp;
			}
		}

		if (arguments == null || arguments.length == 0
				|| arguments[0].equals("-?") || arguments[0].equals("/?")) {
			if (isSWT) {
				MessageDialog.openInformation(null, CTX, "\n"
						+ "Usage:\t"
						+ "sd_dataform [</SETTINGS=usersettingsfile>] <formName> [<criterium>]* [-<option>]*\n\n"
						+ "<criterium>:      [+]<attribute><operator>[<value>]\n"
						+ "<operator>:       <=|!=|>|>=|<|<=|[operatorName]>\n"
						+ "<+>:              use as fill value in a new form\n"
						+ "<option>:         <ListAlways|ForceNew>\n");
			} else {
				JOptionPane.showMessageDialog(null, "\n"
						+ "Usage:\t"
						+ "sd_dataform [</SETTINGS=usersettingsfile>] <formName> [<criterium>]* [-<option>]*\n\n"
						+ "<criterium>:      [+]<attribute><operator>[<value>]\n"
						+ "<operator>:       <=|!=|>|>=|<|<=|[operatorName]>\n"
						+ "<+>:              use as fill value in a new form\n"
						+ "<option>:         <ListAlways|ForceNew>\n",
						CTX, JOptionPane.INFORMATION_MESSAGE);
			}
			return IApplication.EXIT_OK;
		}
		// outside of SWT, run as client
		if (!isSWT) {
			if (settings != null) {
				AppSystem.runAsClient(new String[] { settings });
			} else {
				AppSystem.runAsClient();
			}
		}

		StringBuilder arg = new StringBuilder();
		for (int i = 1; i < arguments.length; i++) {
			String a = arguments[i];
			if (a.startsWith("\"")) {
				arg.append(a);
			} else {
				arg.append("\"" + a + "\"");
			}
			if (i != arguments.length - 1) {
				arg.append(' ');
			}
		}
		String encoded = AppUtilities.replace(arg.toString(), "{CRLF}", "\r\n",
				true);

		try {
			// Construct data string
			String charset = "UTF-8";
			String data = URLEncoder.encode("formName", charset) + "="
					+ URLEncoder.encode(arguments[0], charset);
			data += "&" + URLEncoder.encode("formArguments", charset) + "="
					+ URLEncoder.encode(encoded, charset);
			AppResourceManager userResources = AppUIManager.getUserResources();
			int port = userResources.getProperty(
					"Local.HttpPort.Current",
					userResources.getProperty(
							"Local.HttpPort", 30303));
			data += "&token=" + URLEncoder.encode(String.valueOf(userResources.getProperty("Local.HttpPort.Token")), charset);
			// URL of the dataform servlet of the local client
			String url = "http://localhost:" + port + "/servicedesk"
					+ "/dataform";

			// Send the request
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream(), charset);
			wr.write(data);
			wr.flush();
			wr.close();
			// need to call this to make the cmd wait for the creation of the
			// datform
			conn.getInputStream();
		} catch (ConnectException x) {
			// no client is listening, start a new process with the
			// sd_dataform arguments
			AppLog.log(CTX, "The client hasn't been started up, start a new client");
			StringBuilder cmd = new StringBuilder();
			if (arguments[0].startsWith("\"")) {
				cmd.append(arguments[0]);
			} else {
				cmd.append("\"" + arguments[0] + "\"");
			}
			final String exec = cmd.toString() + ' ' + encoded;
			String encodedSet = (settings != null ? settings + ' ' + exec
					: exec);
			try {
				launchNewClient(encodedSet);
			} catch (Throwable t) {
				AppLog.log(CTX, t);
				showErrorDialog(t);
			}
		} catch (Throwable t) {
			AppLog.log(CTX, t);
			showErrorDialog(t);
		}

		return IApplication.EXIT_OK;
	}

	private void launchNewClient(String encodedSet) {
		// path: application root folder
		String rootFolder = AppSystem.getRootFolder();
		// add executable
		final String exec = "\"" + normalizePath(rootFolder) + "servicedesk.exe"
				+ "\" " + encodedSet;
		if (isSWT) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					execCommand(exec);
				}
			});
		} else {
			execCommand(exec);
		}
	}

	private void execCommand(final String exec) {
		try {
			Runtime.getRuntime().exec(exec);
		} catch (IOException x) {
			AppLog.log(CTX, x);
			showErrorDialog(x);
		}
	}

	private String normalizePath(String path) {
		String sep = System.getProperty("file.separator", "\\");
		if (!path.endsWith(sep)) {
			path += sep;
		}
		return path;
	}

	public void setStyleSwing() {
		isSWT = false;
	}

	private void showErrorDialog(Throwable x) {
		if (isSWT) {
			MessageDialog.openError(null, CTX, x.getMessage());
		} else {
			JOptionPane.showMessageDialog(null, x, CTX,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Standalone entry point using Swing dialogs.
	 * @param args
	 */
	public static void main(String[] args) {
		SdDataFormCmd dtCmd = new SdDataFormCmd(false);
		dtCmd.setStyleSwing();
		dtCmd.lauchApplication(null, args);
	}
}
