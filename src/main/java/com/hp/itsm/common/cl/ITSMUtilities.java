package com.hp.itsm.common.cl;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;

/**
 * Helpers of the service desk entities: the person that works with a
 * session.
 */
public final class ITSMUtilities
{
	/** The persons. */
	private static final long PERSON = 555155484L;

	private ITSMUtilities()
	{
	}

	/**
	 * @return the person of the account of the session, or null
	 */
	public static AppOID getCurrentPerson(AppSession session)
	{
		return session == null ? null : session.getCurrentPerson();
	}

	/**
	 * @return the name (the shown attribute) of the person of the account of
	 *         the session, or null
	 */
	public static String getCurrentPersonName(AppSession session)
	{
		AppOID person = getCurrentPerson(session);
		if (person == null)
			return null;
		AppEntityHome home = session.getEntityHome(PERSON);
		AppOID name = home.getEntityInfo().getDefaultShowAttributeID();
		if (name == null)
			return null;
		AppRecordset rs = home.load(new AppAttributeSelection(name), new AppWhere(home.getPrimaryKeyID().longValue(), person),
				null, null, false);
		if (rs == null || rs.getRecordCount() == 0)
			return null;
		rs.moveFirst();
		return rs.getField(0).getString();
	}
}
