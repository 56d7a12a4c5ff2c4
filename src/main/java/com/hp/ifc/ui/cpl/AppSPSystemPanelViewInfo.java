package com.hp.ifc.ui.cpl;

import com.hp.ifc.ui.AppExtenderInfo;

/**
 * The system panel of the service pages: the password settings of the
 * service pages.
 */
public class AppSPSystemPanelViewInfo extends AppSystemPanelViewInfo
{
	public AppSPSystemPanelViewInfo()
	{
		super(281483750408197L);
	}

	protected AppExtenderInfo[] getPages()
	{
		return new AppExtenderInfo[] { new Page(281483750408194L, "PasswordConfiguration", null) }; //$NON-NLS-1$
	}
}
