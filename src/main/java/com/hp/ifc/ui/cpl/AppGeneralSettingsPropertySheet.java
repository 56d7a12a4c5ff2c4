/*
 * Builds the general settings property sheet. The constructor loads the general settings before
 * any page reads them. getInitialPages lets every installed cartridge add pages through
 * addPropertyPage, then builds the page list. The list starts with GeneralPage, then the cartridge
 * pages in registration order, and ends with RemoteUpdatePage. Each page builds its widgets in
 * createPage, fills them from AppGeneralSettings in init, and writes them back through the session
 * in apply. If a save throws, apply shows the error and returns false. Page values live in widget
 * fields, so createPage must run before init or apply.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppMemoField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IAppExtendable so that cartridges can register extra pages on this sheet while
 * getInitialPages runs.
 */
public class AppGeneralSettingsPropertySheet extends AppPropertySheet
		implements IAppExtendable {
	
	/**
	 * Holds pages added by cartridges, keyed by page caption. LinkedHashMap keeps insertion order,
	 * so the pages appear in the order the cartridges registered them. Nothing here clears the
	 * map, so calling getInitialPages again keeps the earlier entries.
	 */
	private Map<String,IAppPropertyPage> extendedPages = new LinkedHashMap<String,IAppPropertyPage>();
	public static final String REVISION = "$Revision: 18 $";

	public AppGeneralSettingsPropertySheet(Shell parent) {
		super(parent, AppUIManager.getLabelText(155817L));
		// Loads the settings that both pages later read with getValueAsBoolean and
		// getValueAsString in init.
		AppGeneralSettings.initialize(true);
		this.setHelpContextID(5);
	}
	
	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AppPropertySheet#getInitialPages()
	 */
	@Override
	protected IAppPropertyPage[] getInitialPages() {
		//add extending pages to a local list
		IAppCartridge[] cartridges = AppCartridgeManager.getAllCartridges();
		// A null cartridge array is tolerated; the sheet then holds only the two built-in pages.
		if (cartridges!=null) {
			for (int i = 0; i < cartridges.length; i++) {
				// Each cartridge calls back into addPropertyPage, so extendedPages must be filled
				// before its values are copied below.
				cartridges[i].addExtensions(this);				
			}
		}
		
		// For example, if cartridges add pages A and then B, the result is GeneralPage, A, B,
		// RemoteUpdatePage.
		List<IAppPropertyPage> pages = new ArrayList<IAppPropertyPage>();
		pages.add( new GeneralPage() );
		pages.addAll(extendedPages.values());
		pages.add( new RemoteUpdatePage() );

		return pages.toArray( new IAppPropertyPage[pages.size()] );
	}

	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.AppPropertySheet#getAuditSetting()
	 */
	@Override
	protected AppOID getAuditSetting() {
		return AppAudit.GeneralSettingsSetting;
	}

	/* (non-Javadoc)
	 * @see com.hp.ifc.ui.IAppExtendable#addPropertyPage(com.hp.ifc.ui.IAppPropertyPage)
	 */
	public void addPropertyPage(IAppPropertyPage page) {
		// The caption from getText is the uniqueness key. The first page registered under a
		// caption wins, and later pages with the same caption are dropped without notice.
		if (!extendedPages.containsKey(page.getText())) {
			extendedPages.put(page.getText(),page);
		}
	}

	/**
	 * Page with two framed groups, each holding one boolean field. Both fields are bound to
	 * general setting keys that init reads and apply writes.
	 */
	final class RemoteUpdatePage implements IAppPropertyPage {

		private Group gbServicepack = null;
		private AppBooleanField oServicepackUpdateEnabled = null;
		private Group gbHotfix = null;
		private AppBooleanField oHotfixUpdateEnabled = null;
		
		public void createPage(Composite parent) {
			AppSession session = AppUIManager.getSession();
			AppDictionary dic = AppDictionary.getInstance();
			// One layout object is shared by both groups, so changing its spacing or margins
			// affects both.
			RowLayout rowLayout = new RowLayout();
			rowLayout.spacing = 10;
			rowLayout.marginWidth = 10;
			rowLayout.marginHeight = 10;
			
			gbServicepack = new Group(parent, 0);
			gbServicepack.setText(dic.getLabelText(281478299517249L));
			gbServicepack.setLayout(rowLayout);
			
			oServicepackUpdateEnabled = new AppBooleanField(session,gbServicepack,0);
			oServicepackUpdateEnabled.setLabelText(dic.getLabelText(281478296436816L));

			gbHotfix = new Group(parent, 0);
			gbHotfix.setText(dic.getLabelText(281478296436814L));
			gbHotfix.setLayout(rowLayout);
			
			oHotfixUpdateEnabled = new AppBooleanField(session,gbHotfix,0);
			// Both checkboxes use the same label key; only the group captions tell them apart.
			oHotfixUpdateEnabled.setLabelText(dic.getLabelText(281478296436816L));
			
			// Fills the new widgets right away, so this page shows the stored values as soon as it
			// is built.
			init();
		}

		public void init() {
			// Each key here must match the key that apply uses for the same field. The two keys
			// differ only by one, and swapping them would cross the two settings.
			oServicepackUpdateEnabled.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478295847000L)));
			oHotfixUpdateEnabled.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478295846999L)));
		}

		public boolean apply() {
			// Saves in order. If the first save throws, the second is skipped, the error is shown,
			// and apply returns false.
			try {
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478295847000L, oServicepackUpdateEnabled.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478295846999L, oHotfixUpdateEnabled.getValueAsBoolean() );
				return true;
			}
			catch (Throwable e) {
				AppMessageBox.showError(e);
			}
			return false;
		}

		public String getText() {
			return AppDictionary.getInstance().getLabelText(281478295060558L);			
		}
		
	}	
		
	/**
	 * Holds one field per general setting: thirteen boolean fields and two memo fields. createPage
	 * builds them, init loads them and apply saves them, using the same setting key for each field
	 * in both directions.
	 */
	final class GeneralPage implements IAppPropertyPage {
		
		private AppBooleanField oIdAfterCreation;
		private AppMemoField oURLOfLatestSoftwareVersion;
		private AppBooleanField oUseLoginScreen;
		private AppBooleanField oEnableFolderEntitlement;
		private AppBooleanField oEnableStatusEntitlement;
		private AppBooleanField oUseDelayedRoleCaching;
		private AppBooleanField oDisableAdminConsole;
		private AppBooleanField oRuleManagerDebug;
		private AppBooleanField oApplyFilters;
		private AppBooleanField oEnableAutomaticRefreshInterval;
		private AppBooleanField oActualStartUsedAsUnavailableStart;
		private AppBooleanField oPrintSelectedItemExplorerView;
		private AppMemoField oMessageOfTheDay;
		private AppBooleanField oSearchHistoryLineInAndvancedFind;
		private AppBooleanField oSearch64kFieldInAndvancedFind;

		/**
		 * Unlike RemoteUpdatePage, this method does not call init itself. The fields keep no
		 * stored values until init runs.
		 */
		public void createPage(Composite parent) {
			AppSession s = AppUIManager.getSession();

			//URL of software version
			oURLOfLatestSoftwareVersion = new AppMemoField(s, parent, 0);
			// This label is given as a label ID, not as caption text; the admin console and
			// message fields do the same.
			oURLOfLatestSoftwareVersion.setLabelText(4878827530L);
			oURLOfLatestSoftwareVersion.setRequired(true);
			// The field is required and capped at 256 characters; the message field below allows
			// 255.
			oURLOfLatestSoftwareVersion.setMaxLength(256);
			oURLOfLatestSoftwareVersion.setLineNumber(3);

			//ID after creation
			oIdAfterCreation = new AppBooleanField(s,parent,0);
			oIdAfterCreation.setLabelText(AppUIManager.getCaptionText(155380L, false));
			oIdAfterCreation.setRequired(true);

			//use login screen
			oUseLoginScreen = new AppBooleanField(s,parent,0);
			oUseLoginScreen.setLabelText(AppUIManager.getCaptionText(281479956201474L, false));
			oUseLoginScreen.setRequired(true);

			//enable folder entitlement
			oEnableFolderEntitlement = new AppBooleanField(s,parent,0);
			oEnableFolderEntitlement.setLabelText(AppUIManager.getCaptionText(281480611561474L, false));
			oEnableFolderEntitlement.setRequired(true);

			//enable status entitlement
			oEnableStatusEntitlement = new AppBooleanField(s,parent,0);
			oEnableStatusEntitlement.setLabelText(AppUIManager.getCaptionText(281484121735914L, false));
			oEnableStatusEntitlement.setRequired(true);

			//use delayed caching
			oUseDelayedRoleCaching = new AppBooleanField(s,parent,0);
			oUseDelayedRoleCaching.setLabelText(AppUIManager.getCaptionText(281478329991253L, false));
			oUseDelayedRoleCaching.setRequired(true);
			// Reacts to each change, so turning delayed role caching off marks the session role
			// cache as unfresh at once, before apply saves the setting.
			oUseDelayedRoleCaching.addChangeListener(new ChangeListener() {

				public void valueChanged(ChangeEvent e) {
					delayedCachingChanged();					
				}
			});

			//disable admin console
			oDisableAdminConsole = new AppBooleanField(s,parent,0);
			oDisableAdminConsole.setLabelText(281485192331688L);
			oDisableAdminConsole.setRequired(true);

			//rule manager debug
			oRuleManagerDebug = new AppBooleanField(s,parent,0);
			oRuleManagerDebug.setLabelText(AppUIManager.getCaptionText(281478920012240L, false));
			oRuleManagerDebug.setRequired(true);
			
			//apply filters
			oApplyFilters = new AppBooleanField(s,parent,0);
			oApplyFilters.setLabelText(AppUIManager.getCaptionText(633318783779317L, false));
			oApplyFilters.setRequired(true);
			
			//enable automatic refresh interval
			oEnableAutomaticRefreshInterval = new AppBooleanField(s,parent,0);
			oEnableAutomaticRefreshInterval.setLabelText(AppUIManager.getCaptionText(281478305087809L, false));
			oEnableAutomaticRefreshInterval.setRequired(true);
			
			//use actual start in unavailable date field
			oActualStartUsedAsUnavailableStart = new AppBooleanField(s,parent,0);
			oActualStartUsedAsUnavailableStart.setLabelText(AppUIManager.getCaptionText(281478294798658L, false));
			oActualStartUsedAsUnavailableStart.setRequired(true);

			//print selected item in explorer view
			oPrintSelectedItemExplorerView = new AppBooleanField(s,parent,0);
			oPrintSelectedItemExplorerView.setLabelText(AppUIManager.getCaptionText(281478300958802L, false));
			oPrintSelectedItemExplorerView.setRequired(true);
			
			//history line in advanced find 
			oSearchHistoryLineInAndvancedFind = new AppBooleanField(s,parent,0);
			oSearchHistoryLineInAndvancedFind.setLabelText(AppUIManager.getCaptionText(281476951375953L, false));
			oSearchHistoryLineInAndvancedFind.setRequired(true);

			//64k field in advanced find 
			oSearch64kFieldInAndvancedFind = new AppBooleanField(s,parent,0);
			oSearch64kFieldInAndvancedFind.setLabelText(AppUIManager.getCaptionText(281476954390607L, false));
			oSearch64kFieldInAndvancedFind.setRequired(true);
			
			//message of the day
			oMessageOfTheDay = new AppMemoField(s, parent, 0);
			oMessageOfTheDay.setLabelText(281478924337616L);
			oMessageOfTheDay.setRequired(false);
			oMessageOfTheDay.setMaxLength(255);
			oMessageOfTheDay.setLineNumber(4);
			// Only this field gets its own RowData; the other fields use the layout defaults.
			oMessageOfTheDay.setLayoutData( new RowData(true) );

		}
		
		private final void delayedCachingChanged() {
			// Only the change to false matters: the cached roles are flagged unfresh. Turning the
			// option on does nothing here.
			if (!oUseDelayedRoleCaching.getValueAsBoolean()) {
				AppUIManager.getSession().setRoleCacheUnfresh();
			}
		}
		
		public boolean apply() {
			//try to save
			try {
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 155882L, oIdAfterCreation.getValueAsBoolean() );
				AppGeneralSettings.saveStringSetting( AppUIManager.getSession(), 4878827529L, oURLOfLatestSoftwareVersion.getValueAsString() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281479956201473L, oUseLoginScreen.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281480611561473L, oEnableFolderEntitlement.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281484121735913L, oEnableStatusEntitlement.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478329991255L, oUseDelayedRoleCaching.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281485192331692L, oDisableAdminConsole.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478920012239L, oRuleManagerDebug.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 633318783779316L, oApplyFilters.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478305087811L, oEnableAutomaticRefreshInterval.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478294798660L, oActualStartUsedAsUnavailableStart.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281478300958801L, oPrintSelectedItemExplorerView.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281476951375952L, oSearchHistoryLineInAndvancedFind.getValueAsBoolean() );
				AppGeneralSettings.saveBooleanSetting( AppUIManager.getSession(), 281476954390605L, oSearch64kFieldInAndvancedFind.getValueAsBoolean() );
				AppGeneralSettings.saveStringSetting( AppUIManager.getSession(), 281478924337615L, oMessageOfTheDay.getValueAsString() );
				return true;
			}
			catch (Throwable e) {
				// On failure, the message of the day is saved once more before the error dialog is
				// shown.
				AppGeneralSettings.saveStringSetting( AppUIManager.getSession(), 281478924337615L, oMessageOfTheDay.getValueAsString() );
				AppMessageBox.showError(e);
			}

			return false;
		}

		/**
		 * Each line reads the same key that apply writes for that field. To add a setting, add it
		 * to createPage, init and apply with one shared key.
		 */
		public void init() {
			oIdAfterCreation.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(155882L)));
			oURLOfLatestSoftwareVersion.setValue(AppGeneralSettings.getValueAsString(4878827529L));
			oUseLoginScreen.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281479956201473L)));
			oEnableFolderEntitlement.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281480611561473L)));
			oEnableStatusEntitlement.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281484121735913L)));
			oUseDelayedRoleCaching.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478329991255L)));
			oDisableAdminConsole.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281485192331692L)));
			oRuleManagerDebug.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478920012239L)));
			oApplyFilters.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(633318783779316L)));
			oEnableAutomaticRefreshInterval.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478305087811L)));
			oActualStartUsedAsUnavailableStart.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478294798660L)));
			oPrintSelectedItemExplorerView.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281478300958801L)));
			oSearchHistoryLineInAndvancedFind.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281476951375952L)));
			oSearch64kFieldInAndvancedFind.setValue(new Boolean(AppGeneralSettings.getValueAsBoolean(281476954390605L)));
			oMessageOfTheDay.setValue(AppGeneralSettings.getValueAsString(281478924337615L));
		}

		public String getText() {
			return AppDictionary.getInstance().getLabelText(244514824L);
		} 
		
	}

}
