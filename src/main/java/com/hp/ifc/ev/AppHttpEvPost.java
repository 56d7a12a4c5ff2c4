package com.hp.ifc.ev;

import com.hp.ifc.ext.AppExternalAccess;
import com.hp.ifc.ext.AppSingleLoad;
import com.hp.ifc.net.AppConnectException;
import com.hp.ifc.net.http.IAppHttpServlet;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AppWorkflowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>AppHttpEvPost</code> is a generic event Servlet to add ´entities´ to IFC 
 * (Types is represented by className) 
 * It is the receiving part for other systems that pass events over to IFC using HTTP.
 * Information is retrieved from the  input stream (String of Lines representing Tag-value pairs) and passed into a single load, 
 * which is inserted in-to IFC.
 * 
 * Example input: username=admin&password=admin&mapping=&className=NAS_SESSION&NASIP=203.0.113.2&MACADDR=aa-aa-aa-5e-6b-25&MACVENDOR=asdfasdf&modus=delete
 * (one tag-value pair per line)
 */

public final class AppHttpEvPost implements IAppHttpServlet
{
	/**
	 * Maps "username#password" to the ID of its AppSession
	 */
	Hashtable mSessions = new Hashtable(5);

	/**
	 * Handles requests by reading tag-value pairs from the input stream.
	 */
	public String serve(String requestid, final InputStream in) throws IOException
	{
		// debug info holder
		StringBuffer sb = new StringBuffer("");
		// load variables
		boolean modus = false; // true when modus=delete
		String className = "";
		String mapping = "";
		String username = "";
		String pwd = "";
		String offlineMessageString = "";
		Vector attribuutVar = new Vector();
		Vector attribuutVal = new Vector();

		LineNumberReader ltr = new LineNumberReader(new InputStreamReader(in));
		String line;
		while ((line = ltr.readLine()) != null)
		{
			int key_endpos = line.indexOf('=');
			String value = "";
			// A line without '=' becomes a key equal to the whole line with an empty value, so it
			// is still passed on as an attribute.
			if (key_endpos < 0)
				key_endpos = line.length();
			else if (key_endpos == line.length() - 1)
				value = "";
			else
			{
				// Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c".
				value = line.substring(key_endpos + 1);
			}

			String swtch = line.substring(0, key_endpos);
			// Keys match case-insensitively, and a repeated control key such as className keeps
			// only its last value.
			if (swtch.equalsIgnoreCase("className"))
			{
				className = value;
			}
			else if (swtch.equalsIgnoreCase("mapping"))
			{
				mapping = value;
			}
			else if (swtch.equalsIgnoreCase("modus"))
			{
				// Any modus other than "delete", or none at all, processes the entity with false.
				if (value.equalsIgnoreCase("delete"))
				{
					modus = true;
				}
				else
				{
					modus = false;
				}
			}
			else if (swtch.equalsIgnoreCase("username"))
			{
				username = value;
			}
			else if (swtch.equalsIgnoreCase("password"))
			{
				pwd = value;
			}
			else
			{
				// Names and values are appended together so that index i in both arrays refers to
				// the same pair; duplicate attribute names are kept in arrival order.
				attribuutVar.addElement(swtch);
				// Only attribute values are unescaped; className, mapping, username and password
				// are used exactly as received.
				value = HandleEscapedCharacters(value);
				attribuutVal.addElement(value);
				AppDebug.println("AttribuutVal: \n" + value);
			}

		}

		AppDebug.println("Event received from 3rd party:\n" + sb.toString());
		// Load finished

		// SingleLoad
		String attnames[] = new String[attribuutVar.size()];
		String attVals[] = new String[attribuutVal.size()];
		attribuutVar.copyInto(attnames);
		attribuutVal.copyInto(attVals);

		AppSingleLoad loadOb = new AppSingleLoad();
		loadOb.setExternalAccess(getAccess(username, pwd, mapping));
		loadOb.setTruncateValues(true);
		loadOb.processEntity(className, attnames, attVals, modus);

		return offlineMessageString; // no message
	}

	/**
	 * retrieves an external access object for the session of the given user, with the given settings.
	 * @return an external access object.
	 */
	private AppExternalAccess getAccess(final String username, final String pwd, final String settings)
	{
		AppSession ses = getSession(username, pwd);
		ses.setFindExactSearchcode(true);
		// Needs exact matches
		AppExternalAccess external = new AppExternalAccess(ses, true);
		external.setSettings(settings);
		return external;
	}

	/**
	 * retrieves a session using the given username/password. It is also saved for future calls.
	 * @return session
	 */
	private AppSession getSession(final String username, final String pwd)
	{
		AppSession session = null;
		String sessionIdentifier = username + "#" + pwd;

		// Sessions are cached per username and password pair, so the same user with a different
		// password gets a separate session.
		if (mSessions.containsKey(sessionIdentifier))
		{ // retrieve sessionId from
			// session-table.
			try
			{
				session = AppWorkflowManager.getSession(((Integer) mSessions.get(sessionIdentifier)).intValue());
			}
			catch (AppConnectException e)
			{
				// If the cached session ID fails, the entry is dropped so that a new session is
				// begun below and cached in its place.
				session = null;
				mSessions.remove(sessionIdentifier);
			}
		}
		if (session == null)
		{ // if no session yet, create new.
			session = AppWorkflowManager.begin(username, pwd);
			mSessions.put(sessionIdentifier, new Integer(session.getID())); // save
			// it
		}
		return session;
	}

	/**
	 * Deals with escaped caracters ie: \' -> '
	 * @return the unescaped string
	 */
	private String HandleEscapedCharacters(final String ref)
	{
		String result = "";
		int escapedPos = ref.indexOf('\\');
		if (escapedPos == -1) // no escaped chacraters = safe
			return ref;
		// else escapedPos is either 0 or greater.
		if (escapedPos > -1)
		{
			String previous = ref.substring(0, escapedPos);
			if (ref.length() <= escapedPos + 1)
			{
				// A trailing lone backslash is kept as is.
				result = previous + "\\";
			}
			else
			{
				String current = ref.substring(escapedPos + 1, escapedPos + 2);
				String rest = ref.substring(escapedPos + 2);
				switch (ref.charAt(escapedPos + 1))
				{
					case 'n':
						// "\n" becomes CR followed by LF, not a single LF.
						result = previous + "\r\n" + HandleEscapedCharacters(rest);
						break;
					case '\\':
						result = previous + "\\" + HandleEscapedCharacters(rest);
						break;
					case '\'':
						result = previous + "'" + HandleEscapedCharacters(rest);
						break;
					case '"':
						result = previous + "\"" + HandleEscapedCharacters(rest);
						break;
					case 'f':
						result = previous + "\f" + HandleEscapedCharacters(rest);
						break;
					case 'b':
						result = previous + "\b" + HandleEscapedCharacters(rest);
						break;
					case '0':
						result = previous + "\0" + HandleEscapedCharacters(rest);
						break;
					case 't':
						result = previous + "\t" + HandleEscapedCharacters(rest);
						break;
					case 'l':
						result = previous + "l" + HandleEscapedCharacters(rest);
						break;
					default:
						// An unknown escape keeps the backslash and rescans the next character, so
						// "a\xb" stays "a\xb".
						result = previous + "\\" + HandleEscapedCharacters(current + rest);
						break;
				}
			}
		}
		return result;
	}
}
