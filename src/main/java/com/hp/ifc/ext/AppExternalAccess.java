package com.hp.ifc.ext;

import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppSession;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The access of another system (an event post, an import) to the items of
 * a session. The settings of a load tell how the names of the other system
 * map onto attributes, and whether it is a migration (the data of another
 * installation: read-only attributes may be set too). An error of the
 * access is logged; an access that throws errors also hands it to its
 * caller.
 */
public class AppExternalAccess
{
	private final AppSession session;
	private final boolean throwErrors;
	private boolean migration;
	private final Hashtable mapping = new Hashtable();

	public AppExternalAccess(AppSession session, boolean throwErrors)
	{
		this.session = session;
		this.throwErrors = throwErrors;
	}

	/**
	 * Takes the settings of a load: name=value pairs separated by ';'.
	 * "migration=true" makes the load a migration; any other name is an
	 * external name (any case) and its value the attribute path it stands
	 * for (attribute names separated by dots).
	 */
	public void setSettings(String settings)
	{
		migration = false;
		mapping.clear();
		StringTokenizer pairs = new StringTokenizer(settings == null ? "" : settings, ";"); //$NON-NLS-1$ //$NON-NLS-2$
		while (pairs.hasMoreTokens())
		{
			String pair = pairs.nextToken();
			int is = pair.indexOf('=');
			if (is <= 0)
				continue;
			String name = pair.substring(0, is).trim();
			String value = pair.substring(is + 1).trim();
			if (name.equalsIgnoreCase("migration")) //$NON-NLS-1$
				migration = value.equalsIgnoreCase("true"); //$NON-NLS-1$
			else
				mapping.put(name.toUpperCase(), value);
		}
	}

	public AppSession getSession()
	{
		return session;
	}

	public boolean isMigrationSession()
	{
		return migration;
	}

	/**
	 * Reports an error of the access: it is logged and its message returned,
	 * or, when this access throws errors, thrown.
	 */
	public String getMessage(Exception e)
	{
		AppLog.log("ExternalAccess", e); //$NON-NLS-1$
		if (throwErrors)
		{
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new AppException(e.toString());
		}
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}

	/**
	 * @return the ids of the items of the entity that meet all the criteria.
	 */
	public AppOID[] find(AppOID entityID, AppAttributeSelection selection, AppCriterium[] criteria)
	{
		AppWhere where = new AppWhere();
		for (int i = 0; i < criteria.length; i++)
			where.putValue(1, criteria[i]);
		return session.getEntityHome(entityID).find(selection, where).getIdList();
	}

	/**
	 * @return the attribute path an external name stands for: its mapping,
	 *         else the name itself.
	 */
	String getAttributePath(String name)
	{
		String path = (String) mapping.get(name.toUpperCase());
		return path == null ? name : path;
	}
}
