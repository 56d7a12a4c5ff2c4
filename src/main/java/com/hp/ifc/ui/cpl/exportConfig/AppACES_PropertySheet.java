/*
 * Shows a settings sheet with one page of four folder choosers: export, export log, import and
 * import log. Each chooser is loaded from and saved back to its own general setting. The
 * constructor initializes the general settings before any page reads them. On the page, createPage
 * must run before init or apply, because both use the four fields it creates. apply reads all four
 * values first and then saves them in order.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppChooseFolderField;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppSession;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * ACES settings property sheet
 * 
 */
public class AppACES_PropertySheet extends AppPropertySheet
{
	public static final String REVISION = "$Revision: 1 $";

	public AppACES_PropertySheet(Shell parent)
	{
		// The sheet title comes from a label text looked up through the UI manager.
		super(parent, AppUIManager.getLabelText(281479476020624L));

		// initialize the general settings before the pages read them
		AppGeneralSettings.initialize(true);
	}

	/**
	 * Get pre-defined pages for this property sheet
	 * @return the initial pages
	 */
	protected IAppPropertyPage[] getInitialPages()
	{
		// The array is sized for exactly one page, the general page built below.
		IAppPropertyPage[] pages = new IAppPropertyPage[1];

		pages[0] = new GeneralPage();
		
		return pages;
	}

	  /**
     * Gets the audit setting for this Applications settings.
     */
    protected AppOID getAuditSetting()
    {
    	// Handed to the base sheet as the audit setting for this sheet.
    	return AppAudit.AcesSettingsSetting;
    }

    
	/**
	 * General page with the export and import folders
	 */
	final class GeneralPage implements IAppPropertyPage
	{
		/**
		 * The four choosers stay null until createPage runs, and init and apply dereference them
		 * without a check.
		 */
		private AppChooseFolderField oExportFolder;
		private AppChooseFolderField oImportFolder;
		private AppChooseFolderField oExportLogFolder;
		private AppChooseFolderField oImportLogFolder;

		/**
		 * Creates the controls used by this page
		 * @param parent the parent composite
		 */
		public void createPage(Composite parent)
		{
			AppSession session = AppUIManager.getSession();

			// No image is passed to any of the four groups.
			Image image = null;

			// Each group holds one chooser. All four choosers get the same label text, so only the
			// group captions tell them apart.
			AppPropertyGroup exportPathGroup = new AppPropertyGroup(parent, 0,
					281479476020606L,
					image);
			oExportFolder = new AppChooseFolderField(session, exportPathGroup
					.getControlPanel(), 0);
			oExportFolder.setLabelText(AppUIManager
					.getLabelText(281479476479357L));
			oExportFolder.setRequired(false);
			// Limits typed paths to 255 characters, the same limit for each of the four choosers.
			oExportFolder.getEdit().setTextLimit(255);

			AppPropertyGroup logPathGroup = new AppPropertyGroup(parent, 0,
					281479476020614L, image);
			oExportLogFolder = new AppChooseFolderField(session, logPathGroup
					.getControlPanel(), 0);
			oExportLogFolder.setLabelText(AppUIManager
					.getLabelText(281479476479357L));
			oExportLogFolder.setRequired(false);
			oExportLogFolder.getEdit().setTextLimit(255);

			
			AppPropertyGroup importPathGroup = new AppPropertyGroup(parent, 0,
					281479476020610L, image);
			oImportFolder = new AppChooseFolderField(session, importPathGroup
					.getControlPanel(), 0);
			oImportFolder.setLabelText(AppUIManager
					.getLabelText(281479476479357L));
			oImportFolder.setRequired(false);
			oImportFolder.getEdit().setTextLimit(255);
			
			AppPropertyGroup importLogPathGroup = new AppPropertyGroup(parent, 0,
					281479476020618L, 
					image);
			oImportLogFolder = new AppChooseFolderField(session, importLogPathGroup
					.getControlPanel(), 0);
			oImportLogFolder.setLabelText(AppUIManager
					.getLabelText(281479476479357L));
			oImportLogFolder.setRequired(false);
			oImportLogFolder.getEdit().setTextLimit(255);
		}

		/**
		 * Returns true after all four settings are saved. Any Throwable is shown to the user and
		 * turns the result into false.
		 */
		public boolean apply()
		{
			boolean result = true;
			try
			{
				// All four values are read before any save starts. If a save throws, the saves
				// before it stay stored and the later ones are skipped.
				String exportDirectory = oExportFolder
						.getValueAsString();
				String exportLogDirectory = oExportLogFolder.getValueAsString();
				String importDirectory = oImportFolder.getValueAsString();
				String importLogDirectory = oImportLogFolder.getValueAsString();
			
				// The setting keys here are the same ones init reads, one per chooser, so a key
				// changed in one method must be changed in the other.
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479476020605L,
						exportDirectory);
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479476020613L,
						exportLogDirectory);	
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479476020609L,
						importDirectory);
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281479476020617L,
						importLogDirectory);	
			} catch (Throwable ex)
			{
				result = false;
				AppMessageBox.showError(ex);
			}
			return result;
		}

		/**
		 * Fills in the controls from corresponding objects
		 */
		public void init()
		{
			// The root folder is set as the base for relative paths before the stored value is
			// loaded into the chooser.
			oExportFolder.setRelativeToFolder(AppSystem.getRootFolder());
			String sExportDir = AppGeneralSettings
			.getValueAsString(281479476020605L);
			oExportFolder.setValue(sExportDir);
			
			oExportLogFolder.setRelativeToFolder(AppSystem.getRootFolder());
			String sExportLogDir = AppGeneralSettings
			.getValueAsString(281479476020613L);
			oExportLogFolder.setValue(sExportLogDir);
			
			oImportFolder.setRelativeToFolder(AppSystem.getRootFolder());
			String sImportDir = AppGeneralSettings
			.getValueAsString(281479476020609L);
			oImportFolder.setValue(sImportDir);
			
			
			oImportLogFolder.setRelativeToFolder(AppSystem.getRootFolder());
			String sImportLogDir = AppGeneralSettings
			.getValueAsString(281479476020617L);
			oImportLogFolder.setValue(sImportLogDir);
		}
		

		public String getText()
		{
			// The page's tab text comes from the dictionary label.
			return AppDictionary.getInstance().getLabelText(244514824L);
		}

	}

}
