package com.hp.ifc.types;

import com.hp.ifc.rep.AppDisplayFormat;
import com.hp.ifc.wf.AppSession;

/**
 * Date and time values (OLE dates as Double, UTC); shown in the date and
 * time format of the session's account.
 */
public class AppDateTime extends AppAbstractDate
{
	protected AppDateTime()
	{
	}

	protected AppDisplayFormat getDefaultDisplayFormat()
	{
		return getDisplayFormat(8001);
	}

	public int getDisplayFormat(AppSession session)
	{
		if (session == null || session.getApplAccount() == null)
			return super.getDisplayFormat(session);
		return session.getApplAccount().getDateTimeFormat();
	}
}
