package com.hp.ifc.ui.cmd;

import com.hp.idk.rep.WFEmail;
import com.hp.ifc.rep.actions.AppSmartLinkActionInfo;
import com.hp.ifc.rep.actions.IAppActionInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppActionsCommand;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.StringTokenizer;

import org.eclipse.swt.SWT;

/**
 * SmartLink Action Handler.
 *
 * This code will extract executable and parameter from AppSmartLinkActionInfo and run it. It is the
 * ui command action handler class for Smartlink actions.
 * 
 */
public class ActionsSmartLink extends AppActionsCommand {

	/**
	 * Scheme prefix identifying MAILTO links.
	 */
	private static final String MAILTO = "mailto:";

	/**
	 * Query field identifying a "subject" field in a MAILTO link.
	 */
	private static final String SUBJECT = "subject=";

	/**
	 * Query field identifying a "cc" field in a MAILTO link.
	 */
	private static final String CC = "cc=";

	/**
	 * Query field identifying a "bcc" field in a MAILTO link.
	 */
	private static final String BCC = "bcc=";

	/**
	 * Query field identifying a "body" field in a MAILTO link.
	 */
	private static final String BODY = "body=";

	/**
	 * This constant is not used anywhere and 'just for revision info' for SourceControlSystem. 
	 */
	public static final String REVISION = "$Revision: 14 $";

	/**
	 * Execute the commands in the ActionInfo.
	 * 
	 * @param info the info object for this command
	 */
	public void execute(IAppActionInfo info) {

		String urlParameters;

		// The cast assumes this handler only receives smartlink infos; any other info type fails
		// here with a ClassCastException.
		AppSmartLinkActionInfo smartLink = (AppSmartLinkActionInfo)info;

		// get command & arguments
		AppAttributeSelection attSel = new AppAttributeSelection();
		attSel.putValue(415969L);
		attSel.putValue(415980L);

		AppWhere where = new AppWhere(21L, smartLink.getApplicationID());

		AppRecordset rs = AppUIManager.getEntityHome(new AppOID(415961L)).load(attSel, where);
		// When the load returns null or no rows, nothing is launched and no outbox entry is
		// written.
		if (rs != null && rs.getRecordCount() > 0) {
			rs.moveFirst();

			// Field 0 is read as the command and field 1 as the initial directory. OS and Java
			// variables are replaced only in the loaded command, not in a resource override.
			String command = AppUtilities.replaceOSandJavaVariables(rs.getField(0).getString());
			String initialDir = rs.getField(1).getString();

			// resource overrides for command and initial directory
			Object commandProperty = AppSmartLinkActionInfo.getResourcesApplications().getProperty(smartLink.getApplicationID()
					+ "F" + 415969L);
			Object initialDirProperty = AppSmartLinkActionInfo.getResourcesApplications().getProperty(
					smartLink.getApplicationID() + "F" + 415980L);

			// Only a non-empty String property overrides the loaded value; other types and empty
			// strings are ignored.
			if (commandProperty != null && commandProperty instanceof String && ((String)commandProperty).length() > 0) {
				command = (String)commandProperty;
			}
			if (initialDirProperty != null && initialDirProperty instanceof String && ((String)initialDirProperty).length() > 0) {
				initialDir = (String)initialDirProperty;
			}

			urlParameters = smartLink.getParameterString();
			// escape all dos end of lines for dataform from the plugin (SDK)
			if (command.indexOf("sd_dataform.bat") != -1) {
				// Only parameters for that batch file are rewritten, e.g. "a\r\nb" becomes
				// "a{CRLF}b".
				urlParameters = AppUtilities.replace(urlParameters, "\r\n", "{CRLF}", true);
			}

			if (AppConsole.getDebug()) {
				AppMessageBox.showInformation("Debug info", "Action: '" + info + "', command: '" + command
						+ "', params: '" + urlParameters + "', work directory: '" + initialDir + "'");
			}

			// The launch result is ignored, so the outbox entry below is added whether or not the
			// launch succeeded.
			launch(smartLink, command, urlParameters, initialDir);

			// Add it to Outbox if it is WFEmailSmartlink
			if (null != smartLink.getParameterString() && null != smartLink.getParamEntity()
					&& smartLink.getParameterString().toLowerCase().startsWith(MAILTO)) {
				IAppEntitySet emailSet = WFEmail.getEmailSet(smartLink.getParamEntity());
				if (null != emailSet) {
					// The prefix was matched case-insensitively but has the same length, so
					// cutting MAILTO.length() characters also works for "MAILTO:".
					String mailParams = smartLink.getParameterString().substring(MAILTO.length());
					// A link without '?' or with an empty recipient adds no outbox entry. Example:
					// "mailto:a@b?subject=Hi" gives to "a@b" and query "subject=Hi".
					if (0 < mailParams.indexOf("?")) {
						String to = mailParams.substring(0, mailParams.indexOf("?"));
						String cc = "";
						String bcc = "";
						String subject = "";
						String body = "";
						// Empty fields between "&&" are skipped by the tokenizer, and values are
						// stored as written, without URL decoding.
						StringTokenizer t = new StringTokenizer(mailParams.substring(mailParams.indexOf("?") + 1), "&");
						while (t.hasMoreTokens()) {
							String token = t.nextToken();
							if (null != token) {
								// Field names match case-insensitively. Repeated cc and bcc fields
								// are joined with commas, repeated subject and body fields are
								// concatenated with no separator, and unknown fields are ignored.
								if (token.toLowerCase().startsWith(CC)) {
									cc += ((cc.length() > 0)?",":"") + token.substring(CC.length());
								} else if (token.toLowerCase().startsWith(BCC)) {
									bcc += ((bcc.length() > 0)?",":"") + token.substring(BCC.length());
								} else if (token.toLowerCase().startsWith(SUBJECT)) {
									subject += token.substring(SUBJECT.length());
								} else if (token.toLowerCase().startsWith(BODY)) {
									body += token.substring(BODY.length());
								}
							}
						}
						// The new outbox record is filled between beginEdit and transferChanges.
						IAppEntity entity = emailSet.addNew(new AppAttributeSelection(), false);
						entity.beginEdit();
						entity.setValue(633318790267015L, to);
						entity.setValue(633318790267011L, cc);
						entity.setValue(633318790267023L, bcc);
						entity.setValue(633318790267007L, subject, false);
						entity.setValue(633318790267027L, body, false);
						entity.setValue(633318790267002L, WFEmail.EmailSourceEnum.emEmailBySmartlink, false);
						entity.setValue(633318790266997L, new Integer(0), false);
						entity.setValue(633318790266993L, new Double(AppTimeZone.getCurrentUTC().toDouble()), false);
						entity.setValue(633318790266985L, new Boolean(false), false);
						entity.transferChanges();
					}
				}
			}
		}
	}

	/**
	 * Launch the system call and execute the action.
	 * @param info the info object for this command
	 * @param command parameter for command calling
	 */
	private static boolean launch(AppSmartLinkActionInfo info, String command, String params, String initialDir) {
		if (command == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		return SWTUtils.executeShellFile(getControl(info), command, params, initialDir);
	}
}
