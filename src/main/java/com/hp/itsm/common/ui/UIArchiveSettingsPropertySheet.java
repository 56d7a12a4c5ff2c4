package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;

import org.eclipse.swt.widgets.Shell;

/**
 * The archive settings of the Service Desk: whether closed items are archived and after how many days.
 */
public class UIArchiveSettingsPropertySheet extends AppPropertySheet
{
	/** The label of the sheet, also the id of its audit setting. */
	private static final long LABEL = 281484364677122L;

	public UIArchiveSettingsPropertySheet(Shell shell)
	{
		super(shell, AppUIManager.getLabelText(LABEL));
		AppGeneralSettings.initialize(true);
	}

	protected IAppPropertyPage[] getInitialPages()
	{
		return new IAppPropertyPage[] { new UISettingsPage(LABEL, new long[] { 281484364677155L, 281484364677156L }, new int[] { UISettingsPage.BOOLEAN, UISettingsPage.NUMBER }) };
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
			return "ArchiveConfiguration"; //$NON-NLS-1$
		}
	}
}
