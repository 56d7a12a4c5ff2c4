package com.hp.ifc.ext.exp;

import com.hp.ifc.ext.AppSingleLoad;
import com.hp.ifc.rep.AppApplAccount;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;
import com.hp.ifc.wf.IAppEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/*
 * The exporter of the data exchange tasks: writes the items of the Service
 * Desk as a CIM-XML file, the form the importer (ImportXmlCim) reads.
 *
 * Start: Extractor -f configuration.ini -l logfile -x xmlfile. The
 * configuration has the section [Connection] with account, password and
 * server (host:port; none runs the server in this process), and one section
 * a kind of item: its name is the entity (name or caption), its key
 * "attributes" the attribute paths exported (separated by commas or spaces). Lines starting with ';' are comments. Each item is an
 * INSTANCE of CLASSNAME the section, a PROPERTY of NAME the path each value
 * that is set. An error ends the process (OnException) with its code.
 */
public final class Extractor {

	private Extractor() {
	}

	public static void main(String[] args) {
		AppSystem.runAsClient(new String[0]);
		System.exit(run(args));
	}

	/*
	 * Runs the export of the arguments -f configuration.ini -l logfile -x xmlfile.
	 *
	 * @return 0
	 */
	public static int run(String[] args) {
		String ini = null, log = null, xml = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equalsIgnoreCase("-f")) //$NON-NLS-1$
				ini = args[i + 1];
			else if (args[i].equalsIgnoreCase("-l")) //$NON-NLS-1$
				log = args[i + 1];
			else if (args[i].equalsIgnoreCase("-x")) //$NON-NLS-1$
				xml = args[i + 1];
		}
		if (ini == null || log == null || xml == null)
			OnException.exit(null, 5001, "Start", "Extractor -f configuration.ini -l logfile -x xmlfile"); //$NON-NLS-1$ //$NON-NLS-2$
		PrintWriter logWriter = null;
		try {
			logWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(log), "UTF-8"), true); //$NON-NLS-1$
		}
		catch (Exception e) {
			OnException.exit(e, 5002, "Start", "Cannot write " + log); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int status = export(readIni(ini), xml, logWriter);
		logWriter.close();
		return status;
	}

	/*
	 * @return the sections of the configuration, in order, each its keys (lower case) and values.
	 */
	static Map readIni(String ini) {
		Map sections = new LinkedHashMap();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ini), "UTF-8")); //$NON-NLS-1$
			Map section = null;
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) //$NON-NLS-1$ //$NON-NLS-2$
					sections.put(line.substring(1, line.length() - 1).trim(), section = new LinkedHashMap());
				else if (section != null && !line.startsWith(";") && line.indexOf('=') > 0) //$NON-NLS-1$
					section.put(line.substring(0, line.indexOf('=')).trim().toLowerCase(), line.substring(line.indexOf('=') + 1).trim());
			}
			reader.close();
		}
		catch (Exception e) {
			OnException.exit(e, 5003, "Start", "Cannot read " + ini); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sections;
	}

	/*
	 * Logs on as the connection of the configuration and writes the items of its sections to the XML file.
	 *
	 * @return 0
	 */
	static int export(Map sections, String xml, PrintWriter log) {
		String name = "Connection"; //$NON-NLS-1$
		try {
			Map connection = (Map) sections.remove(name);
			AppApplAccount account = new AppApplAccount();
			account.setApplAccountName((String) connection.get("account")); //$NON-NLS-1$
			account.setApplPassword((String) connection.get("password")); //$NON-NLS-1$
			account.setApplServer((String) connection.get("server")); //$NON-NLS-1$
			AppSession session = AppWorkflowManager.begin(true, account, -1);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xml), "UTF-8")); //$NON-NLS-1$
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			out.println("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><DECLARATION><DECLGROUP>"); //$NON-NLS-1$
			for (Object key : sections.keySet()) {
				name = (String) key;
				AppEntityInfo info = AppSingleLoad.getEntityInfo(name);
				List paths = new ArrayList();
				AppAttributeSelection selection = new AppAttributeSelection();
				StringTokenizer attributes = new StringTokenizer((String) ((Map) sections.get(name)).get("attributes"), ", "); //$NON-NLS-1$ //$NON-NLS-2$
				while (attributes.hasMoreTokens()) {
					String path = attributes.nextToken();
					AppOID[] ids = info.getAttribute(path, "."); //$NON-NLS-1$
					if (ids == null)
						throw new IllegalArgumentException(info.getName() + " has no attribute " + path); //$NON-NLS-1$
					paths.add(new Object[] { path, ids });
					selection.putValueIfNotExists(ids);
				}
				AppEntityHome home = session.getEntityHome(info.getID());
				AppOID[] items = home.find(selection, new AppWhere()).getIdList();
				for (int i = 0; i < items.length; i++) {
					IAppEntity item = home.open(items[i], selection);
					out.print("<VALUE.OBJECT><INSTANCE CLASSNAME=\"" + escape(name) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
					for (int p = 0; p < paths.size(); p++) {
						Object[] path = (Object[]) paths.get(p);
						AppOID[] ids = (AppOID[]) path[1];
						Object value = ids.length == 1 ? item.getValueAsString(ids[0]) : item.getValue(ids);
						if (value != null && value.toString().length() > 0)
							out.print("<PROPERTY NAME=\"" + escape((String) path[0]) + "\" TYPE=\"string\"><VALUE>" + escape(value.toString()) //$NON-NLS-1$ //$NON-NLS-2$
									+ "</VALUE></PROPERTY>"); //$NON-NLS-1$
					}
					out.println("</INSTANCE></VALUE.OBJECT>"); //$NON-NLS-1$
				}
				log.println("[" + name + "] " + items.length + " items exported to " + xml); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			out.println("</DECLGROUP></DECLARATION></CIM>"); //$NON-NLS-1$
			out.close();
		}
		catch (Exception e) {
			log.println("Error in section [" + name + "]: " + e); //$NON-NLS-1$ //$NON-NLS-2$
			OnException.exit(e, 5004, name, e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return 0;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
