package com.hp.ifc.rep;

import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.wf.AppSession;

/**
 * Prepares the repository for a session that logs on without the login
 * dialog (integrations, the web event post): the object model and the
 * general settings are loaded and the primary time zone is applied.
 */
public final class AppInfoManager
{
	private AppInfoManager()
	{
	}

	public static void initialize(AppSession session)
	{
		AppObjectModel.getAllEntities();
		AppGeneralSettings.getValueAsString(0L);
		AppTimeZone.setTimeZone((AppTimeZoneInfo) null);
	}
}
