package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;

import org.eclipse.swt.widgets.Shell;

/**
 * The mail settings of the Service Desk: the name and address the mails are sent from, the address replies go to, the SMTP server and its port (AppMailAccount).
 */
public class UIMailPropertySheet extends AppPropertySheet
{
	/** The label of the sheet, also the id of its audit setting. */
	private static final long LABEL = 281484364677120L;

	public UIMailPropertySheet(Shell shell)
	{
		super(shell, AppUIManager.getLabelText(LABEL));
		AppGeneralSettings.initialize(true);
	}

	protected IAppPropertyPage[] getInitialPages()
	{
		return new IAppPropertyPage[] { new UISettingsPage(LABEL, new long[] { 281484364677138L, 281484364677135L, 281484364677141L, 281484364677132L, 281484364677129L }, new int[] { UISettingsPage.TEXT, UISettingsPage.TEXT, UISettingsPage.TEXT, UISettingsPage.TEXT, UISettingsPage.NUMBER }) };
	}

	/**
	 * The sheet in the admin console.
	 */
	public static class ExtenderInfo extends AppExtenderInfo
	{
		public long getLabelID()
		{
			return LABEL;
		}

		public String getIconName()
		{
			return "MailConfiguration"; //$NON-NLS-1$
		}
	}
}
