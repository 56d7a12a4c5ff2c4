package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;

import org.eclipse.swt.widgets.Shell;

/**
 * The report settings of the Service Desk: the folder of the report styles.
 */
public class UIReportSettingsPropertySheet extends AppPropertySheet
{
	/** The label of the sheet, also the id of its audit setting. */
	private static final long LABEL = 281484364677121L;

	public UIReportSettingsPropertySheet(Shell shell)
	{
		super(shell, AppUIManager.getLabelText(LABEL));
		AppGeneralSettings.initialize(true);
	}

	protected IAppPropertyPage[] getInitialPages()
	{
		return new IAppPropertyPage[] { new UISettingsPage(LABEL, new long[] { 281484364677150L }, new int[] { UISettingsPage.TEXT }) };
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
			return "ReportConfiguration"; //$NON-NLS-1$
		}
	}
}
