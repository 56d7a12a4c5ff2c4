package com.hp.ifc.ui.cpl;

import com.hp.ifc.bus.ps.IAppSrvDispatch;
import com.hp.ifc.rep.AppCacheManager;
import com.hp.ifc.rep.AppCalendarEnum;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppORB;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDouble;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCartridgeManager;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppProgressBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppRemoveErrorDialog;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppCartridge;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppGridPaneField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.AppRadioButtonField;
import com.hp.ifc.ui.fld.AppRadioButtonFieldGroup;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.CheckableList;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.util.marshal.recordset.AppRecordset;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * RegionalSettings PropertySheet.
 * 
 * @see com.hp.ifc.rep.AppGeneralSettings
 */
public class AppRegionalSettingsPropertySheet extends AppPropertySheet
		implements IAppExtendable {

	/**
	 * Additional property pages, keyed by their title. There can be no duplicate titles.
	 */
	private Map<String, IAppPropertyPage> extendedPages = new LinkedHashMap<String, IAppPropertyPage>();

	public static final String REVISION = "$Revision: 15 $"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public AppRegionalSettingsPropertySheet(Shell shell) {
		super(shell, AppUIManager.getLabelText(1000117L));

		// Runs before any page's init(), which reads its values through AppGeneralSettings.
		AppGeneralSettings.initialize(true);
		setHelpContextID(9);
	}

	/**
	 * Returns the initial pages of this propertysheet.
	 */
	@Override
	protected IAppPropertyPage[] getInitialPages() {
		// Get the extensions from all loaded cartridges.
		IAppCartridge[] cartridges = AppCartridgeManager.getAllCartridges();
		// Cartridges register their extra pages through addPropertyPage() before the list is
		// built, so those pages can be appended below.
		if (cartridges != null) {
			for (int i = 0; i < cartridges.length; i++) {
				cartridges[i].addExtensions(this);
			}
		}

		List<IAppPropertyPage> pages = new ArrayList<IAppPropertyPage>();
		// The three built-in pages always come first. Extension pages follow in the order they
		// were first added.
		pages.add(new LanguagePage());
		pages.add(new TimeZonesPage());
		pages.add(new CurrencyPage());

		// Add any extended pages
		pages.addAll(extendedPages.values());

		return pages.toArray(new IAppPropertyPage[pages.size()]);
	}

	/**
	 * Add an additional page to this property sheet.
	 * 
	 * @see com.hp.ifc.ui.IAppExtendable#addPropertyPage(com.hp.ifc.ui.IAppPropertyPage)
	 */
	@Override
	public void addPropertyPage(IAppPropertyPage page) {
		// The first page with a given title wins. Later pages with the same title are ignored,
		// also when getInitialPages() runs again.
		if (!extendedPages.containsKey(page.getText())) {
			extendedPages.put(page.getText(), page);
		}
	}

	@Override
	protected AppOID getAuditSetting() {
		return AppAudit.RegionalSettingsSetting;
	}

	/**
	 * Page for the currency settings.
	 */
	final class CurrencyPage implements IAppPropertyPage {

		private AppEditField ePCSignName;
		private AppEditField eSCSignName;

		private AppRadioButtonField rbDirect;
		private AppRadioButtonField rbTriangulation;

		private Factor fDirect;
		private Factor fTriangulation1;
		private Factor fTriangulation2;

		private AppRadioButtonFieldGroup group;

		/**
		 * Constructor.
		 */
		public CurrencyPage() {
			super();
		}

		/**
		 * Create the controls of the currency page.
		 *
		 * @param composite The parent composite.
		 */
		@Override
		public void createPage(Composite composite) {
			AppSession session = AppUIManager.getSession();

			AppSeparator separator;

			separator = new AppSeparator(session, composite,
					SWT.LEFT);
			separator.setLabelText(281484014256131L);
			setWhatsThisHelpID(separator, 281484022055645L);

			ePCSignName = new AppEditField(session, composite, SWT.NONE);
			ePCSignName.setLabelText(281484014256132L);
			setWhatsThisHelpID(ePCSignName, 281484022186718L);

			separator = new AppSeparator(session, composite,
					SWT.LEFT);
			separator.setLabelText(281484014256133L);
			setWhatsThisHelpID(separator, 281484022186717L);

			eSCSignName = new AppEditField(session, composite, SWT.NONE);
			eSCSignName.setLabelText(281484014256132L);
			setWhatsThisHelpID(eSCSignName, 281484022186718L);

			separator = new AppSeparator(session, composite,
					SWT.LEFT);
			separator.setLabelText(281484014256134L);

			rbDirect = new AppRadioButtonField(session, composite, SWT.NONE);
			rbDirect.setLabelText(281484014256135L);
			setWhatsThisHelpID(rbDirect, 281484022186719L);

			// 0L means the direct factor has no title.
			fDirect = new Factor(composite, 0L);
			setWhatsThisHelpID(fDirect, 281484022186719L);

			rbTriangulation = new AppRadioButtonField(session, composite, SWT.NONE);
			rbTriangulation.setLabelText(281484014256136L);
			setWhatsThisHelpID(rbTriangulation, 281484022186720L);

			final Composite composite1 = new Composite(composite, SWT.NONE);
			composite1.setLayout(new GridLayout(2, true));

			fTriangulation1 = new Factor(composite1, 281484014256137L);
			fTriangulation1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			setWhatsThisHelpID(fTriangulation1, 281484022186720L);

			fTriangulation2 = new Factor(composite1, 281484014256138L);
			fTriangulation2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			setWhatsThisHelpID(fTriangulation2, 281484022186720L);

			group = new AppRadioButtonFieldGroup(new AppRadioButtonField[] {
					rbDirect, rbTriangulation });
			group.addChangeListener(new ChangeListener() {
				@Override
				public void valueChanged(ChangeEvent event) {
					conversionMethodChanged();
				}
			});
			// Direct is selected until init() loads the stored method.
			group.setSelectedIndex(0);
		}

		private void conversionMethodChanged() {
			// Only one method is active at a time: either the direct factor or both triangulation
			// factors.
			boolean factorIsOn = rbDirect.getValueAsBoolean();
			fDirect.setEnabled(factorIsOn);
			fTriangulation1.setEnabled(!factorIsOn);
			fTriangulation2.setEnabled(!factorIsOn);
		}

		/**
		 * Apply the changes to the currency settings.
		 * 
		 * @see com.hp.ifc.ui.IAppPropertyPage#apply()
		 */
		@Override
		public boolean apply() {
			// The values are saved one after another. If one fails, the rest are not saved, the
			// ones before stay written, and the page reports failure. All three factors are saved
			// whichever method is chosen.
			try {
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						244321L,
						ePCSignName.getValueAsString());

				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(),
						281484022448861L,
						eSCSignName.getValueAsString());

				AppGeneralSettings.saveBooleanSetting(
						AppUIManager.getSession(),
						281484022448880L, rbDirect
								.getValueAsBoolean());

				AppGeneralSettings.saveLongSetting(AppUIManager.getSession(),
						281484022448862L,
						fDirect.getFunction());

				AppGeneralSettings.saveDoubleSetting(
						AppUIManager.getSession(),
						281484022448865L,
						fDirect.getFactor());

				AppGeneralSettings.saveLongSetting(AppUIManager.getSession(),
						281484022448868L,
						fTriangulation1.getFunction());

				AppGeneralSettings
						.saveDoubleSetting(
								AppUIManager.getSession(),
								281484022448871L,
								fTriangulation1.getFactor());

				AppGeneralSettings.saveLongSetting(AppUIManager.getSession(),
						281484022448874L,
						fTriangulation2.getFunction());

				AppGeneralSettings
						.saveDoubleSetting(
								AppUIManager.getSession(),
								281484022448877L,
								fTriangulation2.getFactor());
			} catch (Throwable e) {
				AppMessageBox.showError(e);
				return false;
			}
			return true;
		}

		/**
		 * Collect the settings from the AppGeneralSettings and display them in this
		 * page.
		 * 
		 * @see com.hp.ifc.ui.IAppPropertyPage#init()
		 */
		@Override
		public void init() {
			String pcsign = AppGeneralSettings.getValueAsString(244321L);
			ePCSignName.setValue(pcsign);

			String scsign = AppGeneralSettings.getValueAsString(281484022448861L);
			eSCSignName.setValue(scsign);

			boolean direct = AppGeneralSettings.getValueAsBoolean(281484022448880L);
			rbDirect.setValue(new Boolean(direct));

			rbTriangulation.setValue(new Boolean(!direct));
			// Matches the enabled factor fields to the loaded method.
			conversionMethodChanged();

			fDirect.setFunction(AppGeneralSettings
					.getValueAsLong(281484022448862L));
			fDirect.setFactor(AppGeneralSettings
					.getValueAsDouble(281484022448865L));

			fTriangulation1
					.setFunction(AppGeneralSettings
							.getValueAsLong(281484022448868L));
			fTriangulation1
					.setFactor(AppGeneralSettings
							.getValueAsDouble(281484022448871L));
			fTriangulation2
					.setFunction(AppGeneralSettings
							.getValueAsLong(281484022448874L));
			fTriangulation2
					.setFactor(AppGeneralSettings
							.getValueAsDouble(281484022448877L));
		}

		/**
		 * Return the text of this page, which is currency.
		 */
		@Override
		public String getText() {
			return AppDictionary.getInstance().getLabelText(
					244322L);
		}

		/**
		 * The Factor inner class handles one functionality for triangulation and direct 
		 * currency conversion.
		 * 
		 */
		private class Factor extends Composite {

			private AppComboBoxField cbFunction;
			private AppNumberField cbValue;
			private Label titleLabel;

			/**
			 * Constructor
			 * 
			 * @param parent the parent composite
			 * @param title label id of the title, or 0L for no title
			 */
			public Factor(Composite parent, long title) {
				super(parent, SWT.NONE);

				this.setLayout(new RowLayout());

				// This title is a label containing the text of the
				// title ID. The title ID may be 0L, in which case no
				// title will be displayed.
				if (title != 0L) {
					titleLabel  = new Label(this, SWT.LEFT);
					titleLabel.setText(AppUIManager.getLabelProvider().getLabelText(title));
				}

				cbFunction = new AppComboBoxField(AppUIManager.getSession(),
						this, Integer.MIN_VALUE);
				cbFunction.setRequired(true);

				cbValue = new AppNumberField(AppUIManager.getSession(), this,
						Integer.MIN_VALUE);
				cbValue.setDataType(AppDataTypes.get(AppDouble.class));

				// The multiply entry carries OID 2 and divide carries OID 1. getFunction() and
				// setFunction() pass these values through as the stored long. Multiply is
				// preselected.
				AppComboBoxField.ListItem mult = new AppComboBoxField.ListItem(AppUIManager.getLabelText(281484014256140L), new AppOID(2L));
				AppComboBoxField.ListItem divide = new AppComboBoxField.ListItem(AppUIManager.getLabelText(281484014256139L), new AppOID(1L));

				cbFunction.setItems(new AppComboBoxField.ListItem[] { mult, divide });
				cbFunction.setSelectedIndex(0);
			}

			/*
			 * Overwritten to disable the factor field and the title. 
			 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
			 */
			@Override
			public void setEnabled(boolean enabled) {
				// Only the child controls change state; super.setEnabled is not called.
				cbFunction.setEnabled(enabled);
				cbValue.setEnabled(enabled);
				
				if (titleLabel != null) {
					titleLabel.setEnabled(enabled);
				}
			}

			/**
			 * Initialize the multiply/divide combo field. 
			 * @param function - ID of the multiply/divide object. 
			 */
			public void setFunction(long function) {
				cbFunction.setValue(new AppOID(function));
			}

			/** 
			 * Get the multiply/divide setting. 
			 * @return id - ID for the multiply/divide object.
			 */
			public long getFunction() {
				return cbFunction.getValueAsOID().longValue();
			}

			/** 
			 * @param factor the value shown in the factor field
			 */
			public void setFactor(double factor) {
				cbValue.setValue(new Double(factor));
			}

			/**
			 * @return the value of the factor field, 0 if empty
			 */
			public double getFactor() {
				Double result = cbValue.getValueAsDouble();
				// An empty factor field is saved as 0.
				return result == null ? 0 : result.doubleValue();
			}

			/*
			 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
			 */
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Point ss1 = cbFunction.computeSize(wHint, hHint, changed);
				// Height is two combo heights plus 4 pixels, and a title adds its own height plus
				// 4. A 24-pixel combo gives 52; with a 15-pixel title it gives 71. The width is
				// the combo's width.
				Point result = new Point(ss1.x, ss1.y * 2 + 4);

				if (titleLabel != null) {
					Point ss2 = titleLabel.computeSize(wHint, hHint, changed);
					result.y += ss2.y + 4;
				}

				return result;
			}
		}
	}

	/**
	 * LanguagePage is the content of the 'Language' tab. 
	 * It holds the default language and the list of languages.
	 * 
	 * @see LanguageJob
	 */
	final class LanguagePage implements IAppPropertyPage {

		private AppComboBoxField oDefaultLanguage;
		private AppGridPaneField oLanguages;

		private IAppEntitySet esLanguages;

		private String initLanguages = ""; //$NON-NLS-1$

		/**
		 * Constructor.
		 */
		public LanguagePage() {
			super();
		}

		/**
		 * Init the controls of this page.
		 * 
		 * @param parent
		 *            The parent composite.
		 */
		@Override
		public void createPage(Composite parent) {
			AppSession session = AppUIManager.getSession();

			oDefaultLanguage = new AppComboBoxField(session, parent, SWT.NONE);
			oDefaultLanguage.setLabelText(AppUIManager.getCaptionText(366263L, false));
			oDefaultLanguage.setEntityInfo(AppObjectModel
					.getEntityInfo(new AppOID(204L)));
			oDefaultLanguage.setRequired(true);

			oLanguages = new AppGridPaneField(session, parent, SWT.NONE);
			oLanguages.setLabelText(AppUIManager.getCaptionText(422498L, false));

			AppEntityInfo ei = AppObjectModel
					.getEntityInfo(new AppOID(204L));

			oLanguages.setEntityInfo(ei);
			oLanguages.setAllowPreview(false);
			oLanguages.setButtonVisible(true, false, false, true, false, false, false);

			oLanguages.setLayoutData(new RowData(true));

		}

		/**
		 * Apply the changes to the language page.
		 * 
		 * @see com.hp.ifc.ui.IAppPropertyPage#apply()
		 */
		@Override
		public boolean apply() {
			AppProgressBox progressBox = null;
			try {
				// The progress job only runs when the language set has changes. The default
				// language is saved either way.
				if (esLanguages.isChanged()) {
					// The progress message differs depending on whether new language records were
					// added.
					long resId = (esLanguages.getNewRecords() != null && esLanguages
							.getNewRecords().length > 0) ? 281478547767297L
							: 281479806652815L;
					progressBox = new AppProgressBox(
							getParentShell(), AppUIManager.getLabelText(resId));

					progressBox.run(true, false, new LanguageJob());
					progressBox.close();
					// Cleared after closing so the catch block does not close the box a second
					// time.
					progressBox = null;
				}
				AppOID oid = oDefaultLanguage.getValueAsOID();
				AppGeneralSettings.saveAppOIDSetting(
						AppUIManager.getSession(),
						366265L, oid);
				// The default locale is set from the numeric value of the language OID.
				AppDictionary.setDefaultLocale(oid.toLong().intValue());

				return true;
			} catch (Throwable e) {
				if (progressBox != null)
					progressBox.close();

				AppMessageBox.showError(e);
				return false;
			}
		}

		/**
		 * Initialize the DefaultLanguage by the general settings and the
		 * Languages by the list of languages.
		 * @see com.hp.ifc.ui.IAppPropertyPage#init()
		 */
		@Override
		public void init() {
			oDefaultLanguage.setValue(AppGeneralSettings
					.getValueAsOID(366265L));

			IAppViewInfo vi = AppUIManager.getDataViewManager()
					.getDefaultView(oLanguages.getEntityInfo());

			esLanguages = AppUIManager.getSession().getEntityHome(
					oLanguages.getEntityInfo().getID()).find(
					vi.toAttributeSelection(), new AppWhere());

			oLanguages.setValue(esLanguages);

			// Store the languages as a string to compare it with the one after saving.
			AppOID[] ids = esLanguages.getIdList();
			for (int i = 0; i < ids.length; i++) {
				// Builds "A, B, " and the step below trims the last two characters, giving "A, B".
				// With no languages the string stays empty.
				initLanguages += esLanguages.getAttributeValue(ids[i],
						2042L) + ", "; //$NON-NLS-1$
			}
			if (0 < initLanguages.length())
				initLanguages = initLanguages
						.substring(0, initLanguages.length() - 2);

		}

		/**
		 * Return the name of the language page.
		 */
		@Override
		public String getText() {
			return AppDictionary.getInstance().getLabelText(422498L);
		}

		/**
		 * LanguageJob saves the changed languages and audits the changes
		 * of the languages field, reporting to a progress monitor.
		 * 
		 * @see LanguagePage
		 */
		private class LanguageJob implements IRunnableWithProgress {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				long resId = (esLanguages.getNewRecords() != null && esLanguages.getNewRecords().length > 0) ? 281478547767297L
						: 281479806652815L;
				// -1 is IProgressMonitor.UNKNOWN, so the monitor shows no fixed amount of work.
				monitor.beginTask(AppUIManager.getLabelText(resId), -1);

				// Suppresses the per-record audit lines written by saveChanges(). The finally
				// block turns them on again even if saving fails, and one summary line for the
				// whole field is written below instead.
				AppAudit.setIgnoreFollowingAuditLines(true);
				try {
					esLanguages.saveChanges();
				} finally {
					AppAudit.setIgnoreFollowingAuditLines(false);
				}

				// Example of the summary: with "A, B" before and "A" after, the text ends in "
				// changed from 'A, B' to 'A'." The lists are compared as joined strings, so the
				// same languages in a different order also count as a change.
				String audit = "Field '" + oLanguages.getLabelText() + "' of " //$NON-NLS-1$ //$NON-NLS-2$
						+ AppAudit.PROPERTYSHEET_CONTEXT;
				// Store the languages as a string to compare it with the one
				// read in init().
				String postLanguages = ""; //$NON-NLS-1$
				IAppEntitySet langSet = (IAppEntitySet) oLanguages.getValue();
				AppOID[] ids = langSet.getIdList();
				for (int i = 0; i < ids.length; i++) {
					postLanguages += langSet.getAttributeValue(ids[i],
							2042L) + ", "; //$NON-NLS-1$
				}
				if (0 < postLanguages.length())
					postLanguages = postLanguages.substring(0, postLanguages
							.length() - 2);

				boolean doAudit = false;
				// There are three cases. Empty to non-empty is "set to", non-empty to empty is
				// "cleared from", and two different non-empty lists give "changed from ... to".
				// Equal lists, or two empty ones, write no audit line.
				if ((null == initLanguages || 0 == initLanguages.length())
						&& (null != postLanguages && 0 < postLanguages.length())) {
					audit += " set to '" + postLanguages + "'."; //$NON-NLS-1$ //$NON-NLS-2$
					doAudit = true;
				} else if (null != initLanguages
						&& 0 < initLanguages.length()
						&& (null == postLanguages || 0 == postLanguages.length())) {
					audit += " cleared from '" + initLanguages + "'."; //$NON-NLS-1$ //$NON-NLS-2$
					doAudit = true;
				} else if (null != initLanguages
						&& 0 < initLanguages.length()
						&& (null != postLanguages && 0 < postLanguages.length())
						&& !initLanguages.equals(postLanguages)) {
					audit += " changed from '" + initLanguages + "' to '" //$NON-NLS-1$ //$NON-NLS-2$
							+ postLanguages + "'."; //$NON-NLS-1$
					doAudit = true;
				}
				if (doAudit) {
					AppAudit.audit(AppUIManager.getSession(), new AppOID(155814L), AppAudit.EMPTYID, AppAudit.MODIFIED, audit);
				}

				monitor.done();
			}
		}
	}

	/**
	 * TimeZonesPage is the page, where the TimeZones can be added, removed and
	 * modified. The user can choose the primary time zone and a custom
	 * server time zone.
	 */
	final class TimeZonesPage implements IAppPropertyPage {

		/**
		 * Custom server time zone group
		 */
		private AppPropertyGroup pgServerTimeZone;
		/**
		 * Additional TimeZone Group
		 */
		AppPropertyGroup pgAdditional;

		/**
		 * ComboBoxField of all TimeZone Objects used to select the primary time zone.
		 */
		private AppComboBoxField fItems;

		/**
		 * ComboBoxField of all TimeZone Objects used for select the serverTimezone.
		 */
		private AppComboBoxField fItemsUsedAsServerTimeZone;

		/**
		 * TimeZone-CheckListBox
		 */
		private CheckableList clBox;

		/**
		 * Button to remove one item from the clBox.
		 */
		private Button bRemove;

		/**
		 * Button to modify one item from the clBox.
		 */
		private Button bModify;

		/**
		 * CurrentPrimary TimeZone
		 */
		private Object primaryTimeZone;

		/**
		 * Index of the current primary time zone
		 */
		private int primaryTimeZoneIndex;

		/**
		 * Stored primary time zone
		 */
		private AppOID storedPrimaryTimeZone;

		/**
		 * State of the Group
		 */
		private boolean showAdditionalTimeZones;

		/**
		 * If false, changes of the primary time zone combo are ignored.
		 */
		private boolean updateAdditionalTimeZones;

		/**
		 * CurrentServerTimeZone TimeZone
		 */
		private Object serverTimeZone;

		/**
		 * Index of the current server time zone
		 */
		private int serverTimeZoneIndex;

		/**
		 * Stored custom server time zone
		 */ 
		private AppOID storedCustomServerTimeZoneOID;

		/**
		 * former customserverTimeZone
		 */
		private TimeZone storedCustomServerTimeZone;

		/**
		 * Checked,if this custom timezone is used
		 */
		private boolean useCustomServerTimeZone;
		
		/**
		 * False while the server time zone combo is being filled.
		 */
		private boolean updateServerTimeZones;
		
		private final long UTC_TMZ_OID=281485037142932L;

		/**
		 * Index of the stored server time zone, restored when the group is checked again
		 */
		private int serverTimeZoneBackup;

		class TimeZone {

			/**
			 * OID
			 */
			long id;
			/**
			 * Offset to UTC in hours, without DST.
			 */
			double offset;
			/**
			 * name of the timeZone.
			 */
			String name;
			/**
			 * shortcut of the timezone
			 */
			String searchcode;
			/**
			 * If true, the time zone is checked in the list of additional time zones.
			 */
			boolean add;

			/**
			 * If true, daylight saving time functions are implemented for the
			 * time zone.
			 */
			boolean dstUsable;
			/**
			 * Specifies the month in which daylight saving time starts.
			 */
			int dstStartMonth;
			/**
			 * Specifies the week in the month in which daylight saving time starts.
			 */
			int dstStartWeekOfMonth;
			/**
			 * whether the start week is counted from the end of the month
			 */
			boolean dstStartWeekOfMonthReverse;
			/**
			 * Specifies the day of the week on which to start daylight saving.
			 */
			int dstStartDayOfWeek;
			/**
			 * Specifies the hour (local time) at which the clock should be
			 * switched to daylight saving time, counting from midnight (0).
			 */
			int dstStartHour;
			/**
			 * minute of the start hour
			 */
			int dstStartMinute;
			/**
			 * Specifies the month in which daylight saving ends.
			 */
			int dstEndMonth;
			/**
			 * Specifies the week in the month in which daylight saving time ends.
			 */
			int dstEndWeekOfMonth;
			/**
			 * whether the end week is counted from the end of the month
			 */
			boolean dstEndWeekOfMonthReverse;
			/**
			 * Specifies the day of the week on which to end daylight saving.
			 */
			int dstEndDayOfWeek;
			/**
			 * Specifies the hour (local time) at which daylight saving time
			 * ends, counting from midnight (0).
			 */
			int dstEndHour;
			/**
			 * minute of the end hour
			 */
			int dstEndMinute;

			TimeZone(long id, String name, String searchcode, boolean add, double offset, 
					boolean dstUsable, int dstStartMonth, int dstStartWeekOfMonth,
					boolean dstStartWeekOfMonthReverse, int dstStartDayOfWeek, int dstStartHour, 
					int dstStartMinute, int dstEndMonth, 
					int dstEndWeekOfMonth, boolean dstEndWeekOfMonthReverse, 
					int dstEndDayOfWeek, int dstEndHour, int dstEndMinute) {
				this.name = name;
				this.id = id;
				this.offset = offset;
				this.searchcode = searchcode;
				this.add = add;
				this.dstUsable = dstUsable; 
				this.dstStartMonth = dstStartMonth;
				this.dstStartWeekOfMonth = dstStartWeekOfMonth;
				this.dstStartWeekOfMonthReverse = dstStartWeekOfMonthReverse;
				this.dstStartDayOfWeek = dstStartDayOfWeek;
				this.dstStartHour = dstStartHour;
				this.dstStartMinute = dstStartMinute;
				this.dstEndMonth = dstEndMonth;
				this.dstEndWeekOfMonth = dstEndWeekOfMonth;
				this.dstEndWeekOfMonthReverse = dstEndWeekOfMonthReverse;
				this.dstEndDayOfWeek = dstEndDayOfWeek;
				this.dstEndHour = dstEndHour;
				this.dstEndMinute = dstEndMinute;
			}

			/**
			 * Copy Constructor
			 * 
			 */
			TimeZone(TimeZone timeZone) {
				this(timeZone.id, timeZone.name, timeZone.searchcode,
						timeZone.add, timeZone.offset, timeZone.dstUsable,
						timeZone.dstStartMonth, timeZone.dstStartWeekOfMonth,
						timeZone.dstStartWeekOfMonthReverse,
						timeZone.dstStartDayOfWeek, timeZone.dstStartHour,
						timeZone.dstStartMinute, timeZone.dstEndMonth,
						timeZone.dstEndWeekOfMonth,
						timeZone.dstEndWeekOfMonthReverse,
						timeZone.dstEndDayOfWeek, timeZone.dstEndHour,
						timeZone.dstEndMinute);
			}

			/**
			 * @see Object#equals(java.lang.Object)
			 */
			@Override
			public boolean equals(Object o) {
				if (o == null)
					return false;
				if (!(o instanceof TimeZone))
					return false;

				return this.id == ((TimeZone) o).id
						&& this.searchcode.equals(((TimeZone) o).searchcode)
						&& this.name.equals(((TimeZone) o).name)
						&& this.add == ((TimeZone) o).add
						&& this.offset == ((TimeZone) o).offset
						&& this.dstUsable == ((TimeZone) o).dstUsable
						&& this.dstStartMonth == ((TimeZone) o).dstStartMonth
						&& this.dstStartWeekOfMonth == ((TimeZone) o).dstStartWeekOfMonth
						&& this.dstStartWeekOfMonthReverse == ((TimeZone) o).dstStartWeekOfMonthReverse
						&& this.dstStartDayOfWeek == ((TimeZone) o).dstStartDayOfWeek
						&& this.dstStartHour == ((TimeZone) o).dstStartHour
						&& this.dstStartMinute == ((TimeZone) o).dstStartMinute
						&& this.dstEndMonth == ((TimeZone) o).dstEndMonth
						&& this.dstEndWeekOfMonth == ((TimeZone) o).dstEndWeekOfMonth
						&& this.dstEndWeekOfMonthReverse == ((TimeZone) o).dstEndWeekOfMonthReverse
						&& this.dstEndDayOfWeek == ((TimeZone) o).dstEndDayOfWeek
						&& this.dstEndHour == ((TimeZone) o).dstEndHour
						&& this.dstEndMinute == ((TimeZone) o).dstEndMinute;
			}

			/**
			 * returns a String like "(UTC+01:00 DST)   name   searchcode"
			 */
			@Override
			public String toString() {
				// Splits the offset into whole hours, truncated toward zero, and a fraction that
				// becomes minutes. For 5.5 this gives off = 5 and 0.5 * 60 = 30 minutes, shown as
				// "+05:30". For -3.5 it gives off = -3 and |-3.5 - -3| * 60 = 30 minutes, shown as
				// "-03:30".
				Double off = new Double((offset > 0) ? Math.floor(offset)
						: Math.ceil(offset));
				double minutes = Math.abs(offset - off.doubleValue());
				Double min = new Double(60 * (new Double(minutes)).doubleValue());
				int iOff = off.intValue();
				int iMin = min.intValue();
				// The sign comes from the whole-hour part only. The minutes are always printed as
				// an unsigned two-digit number.
				String operatorString=  (iOff >= 0) ? "+" : "-";
				// Two-digit hour with a leading zero.
				String hour = 	operatorString.concat(((Math.abs(iOff) > 9) ? "" : "0") + Math.abs(iOff));
					 								
				String minute =  String.format("%02d", iMin);
				
				StringBuffer sbHM = new StringBuffer(hour);
				sbHM.append(":");
				sbHM.append(minute);

				
				String hourMinutes = sbHM.toString(); // +01:00
				StringBuffer sbDST = new StringBuffer("");
				if (dstUsable) {
					sbDST.append(" DST)");
				}else{
					// placeholder for the missing DST abbreviation, to keep the columns aligned
					GC gc = new GC(Display.getCurrent());
					// Pads the text with (pixel width of " DST" / 2) - 10 spaces, so rows without
					// DST line up roughly with rows that have it. A width of 40 pixels gives 10
					// spaces; at 20 pixels or less no space is added. The GC holds a native handle
					// and is disposed below. Display.getCurrent() is only non-null on the UI
					// thread, so toString() has to be called there.
					Point p = SWTUtils.getTextSize(gc, " DST");
					int pixel = (p.x/2)-10;
					sbDST.append(")");
					for (int i=0; i < pixel; i++){
						sbDST.append(" ");
					}
					gc.dispose();
				}
				// A negative offset gets one more trailing space.
				if (offset<0){ 
					sbDST.append(" ");
				}
				return "(UTC" + hourMinutes + sbDST.toString() + "   " + name + "   " + searchcode;
			}

		}

		/**
		 * Create the controls
		 * 
		 * @see com.hp.ifc.ui.IAppPropertyPage#createPage(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		public void createPage(Composite composite) {
			AppSession session = AppUIManager.getSession();
			AppPropertyGroup pg;
			pg = new AppPropertyGroup(composite, SWT.NONE, 2649620484L, null);
			fItems = new AppComboBoxField(session, pg.getControlPanel(), Integer.MIN_VALUE);

			fItems.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					TimeZonesPage.this.primaryTimeZoneChanged();
				}
			});
			fItems.setRequired(true);
			fItems.setSorting(false); // the items are sorted by offset in fillTimeZones()
			pgServerTimeZone = new AppPropertyGroup(composite, SWT.CHECK, 281476946395245L, null);
			pgServerTimeZone.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					TimeZonesPage.this.auditServerTimeZone();
				}
			});
			fItemsUsedAsServerTimeZone = new AppComboBoxField(session, pgServerTimeZone.getControlPanel(), Integer.MIN_VALUE);

			fItemsUsedAsServerTimeZone.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent e) {
					TimeZonesPage.this.serverTimeZoneChanged();
				}
			});
			fItemsUsedAsServerTimeZone.setSorting(false); // the items are sorted by offset in fillTimeZones()
			fItemsUsedAsServerTimeZone.setRequired(true);
			// Starts unchecked until init() loads the stored state.
			pgServerTimeZone.setChecked(false);
			pgAdditional = new AppPropertyGroup(composite, SWT.CHECK, 2648113160L, null);
			pgAdditional.setLayoutData(new RowData(true));

			// FormLayout for clBox and 3 button
			pgAdditional.getControlPanel().setLayout(new FormLayout());

			clBox = new CheckableList(pgAdditional.getControlPanel(), SWT.BORDER | SWT.SINGLE);
			clBox.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					// A check on the primary time zone is reverted at once. Any other check change
					// marks the sheet dirty. Any selection, with or without a check, enables
					// Modify and Remove.
					if (clBox.isCheckEvent(selectionEvent)) {
						if (primaryTimeZoneChecked()) {
							int i = clBox.getSelectionIndex();
							clBox.check(i, false);
						} else
							setDirty(true);
					}
					bModify.setEnabled(true);
					bRemove.setEnabled(true);
				}
			});

			Button bAdd = new Button(pgAdditional.getControlPanel(), SWT.PUSH);
			bAdd.setText((AppUIManager.getLabelProvider().getLabelText(1000036L)) + "...");
			bAdd.setEnabled(true);
			bAdd.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					TimeZonesPage.this.addRow();
				}
			});

			bModify = new Button(pgAdditional.getControlPanel(), SWT.PUSH);
			bModify.setText((AppUIManager.getLabelProvider().getLabelText(2245L)) + "...");
			bModify.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					TimeZonesPage.this.modifyRow();
				}
			});

			bRemove = new Button(pgAdditional.getControlPanel(), SWT.PUSH);
			bRemove.setText((AppUIManager.getLabelProvider().getLabelText(
					1000037L))
					+ "...");
			bRemove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent selectionEvent) {
					TimeZonesPage.this.removeRow();
				}
			});

			// The three buttons sit in a row at the bottom, all with the width
			// of the widest one; the list fills the space above them.
			int xOfAButton = SWTUtils.getMaximumWidth(new Control[] {bAdd, bRemove, bModify});
			
			// Each button is pinned to the bottom edge and placed 5 pixels right of the previous
			// one.
			FormData formData1 = new FormData();
			formData1.left = new FormAttachment(0, 0);
			formData1.width = xOfAButton;
			formData1.bottom = new FormAttachment(100, 0);
			bAdd.setLayoutData(formData1);

			FormData formData2 = new FormData();
			formData2.left = new FormAttachment(bAdd, 5);
			formData2.bottom = new FormAttachment(100, 0);
			formData2.width = xOfAButton;
			bModify.setLayoutData(formData2);

			FormData formData3 = new FormData();
			formData3.left = new FormAttachment(bModify, 5);
			formData3.bottom = new FormAttachment(100, 0);
			formData3.width = xOfAButton;
			bRemove.setLayoutData(formData3);

			FormData formData4 = new FormData();
			// Anchor to the parent.
			formData4.left = new FormAttachment(0, 0);
			formData4.right = new FormAttachment(100, 0);
			formData4.top = new FormAttachment(0, 0);
			// Anchor to the add button.
			int delta = -5;
			// The list's bottom sits 5 pixels above bAdd, so the list grows with the control panel
			// while the buttons keep their height.
			formData4.bottom = new FormAttachment(bAdd, delta);
			clBox.setLayoutData(formData4);

		}

		/*
		 * (non-Javadoc)
		 * @see com.hp.ifc.ui.IAppPropertyPage#getText()
		 */
		@Override
		public String getText() {
			return AppDictionary.getInstance().getLabelText(
					2648113158L);
		}

		/**
		 * CLickHandler for default OK Button. Saves the changes to the DB.
		 * 
		 * @see com.hp.ifc.ui.IAppPropertyPage#apply()
		 */
		@Override
		public boolean apply() {
			try {
				saveChanges();
				return true;
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			}
			return false;
		}

		/**
		 * Inits the widgets and the local variables
		 * 
		 * @see com.hp.ifc.ui.IAppPropertyPage#init()
		 */
		@Override
		public void init() {
			// The stored OIDs are read before fillTimeZones(), which selects the combo entries by
			// matching them.
			getPrimaryTimeZone(); // get from the generalSettings
			getCustomServerTimeZoneOID();
			fillTimeZones(); // get all timeZones
			showAdditionalTimeZones = AppGeneralSettings
					.getValueAsBoolean(2836463706L);
			pgAdditional.setChecked(showAdditionalTimeZones);
			/*
			 * Without a selection in the list there is nothing to modify or remove.
			 */
			pgAdditional.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(
						SelectionEvent selectionEvent) {
					// When the group becomes checked with nothing selected in the list, Modify and
					// Remove are disabled.
					if (pgAdditional.getChecked() && clBox.getSelectionCount() == 0) {
						bRemove.setEnabled(false);
						bModify.setEnabled(false);
					}
				}
			});
			bRemove.setEnabled(false);
			bModify.setEnabled(false);

			useCustomServerTimeZone = AppGeneralSettings
					.getValueAsBoolean(281476946395248L);
			pgServerTimeZone.setChecked(useCustomServerTimeZone);
			// The server combo is enabled only while a custom server time zone is used.
			fItemsUsedAsServerTimeZone.setEnabled(useCustomServerTimeZone);

		}

		private void getCustomServerTimeZoneOID() {
			try {
				// On failure the error is shown and the stored OID keeps its previous value.
				storedCustomServerTimeZoneOID = AppGeneralSettings.getValueAsOID(281476946395247L);
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			}
		}

		/**
		 * get the primary timezone by general settings
		 */
		private void getPrimaryTimeZone() {
			try {
				storedPrimaryTimeZone = AppGeneralSettings.getValueAsOID(2735931395L);
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			}
		}

		/**
		 * Read in all available TimeZones from database.
		 * @return the time zones, or null if there are none
		 */
		private TimeZone[] reloadAllTimeZones() {
			TimeZone[] timeZoneArray = null;
			AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(2690908176L));
			// The loaded records are not ordered by offset, sortTZArray() does that.
			AppAttributeSelection as = new AppAttributeSelection();

			as.putValue(21L);
			as.putValue(2690908180L);
			as.putValue(2690908179L);
			as.putValue(2730885129L);
			as.putValue(2690908184L);
			as.putValue(281476946395249L);
			as.putValue(281476946395250L);
			as.putValue(281476946395251L);
			as.putValue(281476946395252L);
			as.putValue(281476946395253L);
			as.putValue(281476946395254L);
			as.putValue(281476946395255L);
			as.putValue(281476946395256L);
			as.putValue(281476946395257L);
			as.putValue(281476946395258L);
			as.putValue(281476946395259L);
			as.putValue(281476946395260L);
			as.putValue(281476946395261L);

			AppRecordset rs = eh.load(as, null);
			// A null or empty result leaves timeZoneArray null, which fillTimeZones() treats as
			// "no zones".
			if (rs != null && rs.getRecordCount() > 0) {
				rs.moveFirst();
				// The field indices follow the order of the putValue calls above. 0 is the OID,
				// then come the name, search code, add flag, offset, DST flag and the twelve DST
				// start and end fields. Adding or reordering a putValue shifts every index below.
				AppField oid = rs.getFields()[0];
				AppField name = rs.getFields()[1];
				AppField searchCode = rs.getFields()[2];
				AppField add = rs.getFields()[3];
				AppField offset = rs.getFields()[4];

				AppField dstUsable = rs.getFields()[5];

				AppField dstStartMonth = rs.getFields()[6];
				AppField dstStartWeekInMonth = rs.getFields()[7];
				AppField dstStartWeekInMonthReverse = rs.getFields()[8];
				AppField dstStartDayOfWeek = rs.getFields()[9];
				AppField dstStartHour = rs.getFields()[10];
				AppField dstStartMinute = rs.getFields()[11];

				AppField dstEndMonth = rs.getFields()[12];
				AppField dstEndWeekInMonth = rs.getFields()[13];
				AppField dstEndWeekInMonthReverse = rs.getFields()[14];
				AppField dstEndDayOfWeek = rs.getFields()[15];
				AppField dstEndHour = rs.getFields()[16];
				AppField dstEndMinute = rs.getFields()[17];

				timeZoneArray = new TimeZone[rs.getRecordCount()];
				for (int c = 0; !rs.getEOF(); rs.moveNext(), c++) {

					// Month and weekday arrive as OIDs and are converted through AppCalendarEnum
					// before they are stored.
					timeZoneArray[c] = new TimeZone(oid.getLong(), name
							.getString(), searchCode.getString(), add
							.getBoolean(), offset.getDouble(), dstUsable
							.getBoolean(),
							AppCalendarEnum.MonthEnum.getMonth(dstStartMonth
									.getLong()), 
							dstStartWeekInMonth.getInt(),
							dstStartWeekInMonthReverse
									.getBoolean(),
							AppCalendarEnum.WeekDayEnum.getWeekDay(dstStartDayOfWeek.getLong()), 
							dstStartHour.getInt(),
							dstStartMinute.getInt(),
							AppCalendarEnum.MonthEnum.getMonth(dstEndMonth.getLong()),
							dstEndWeekInMonth.getInt(),
							dstEndWeekInMonthReverse.getBoolean(), 
							AppCalendarEnum.WeekDayEnum.getWeekDay(dstEndDayOfWeek.getLong()), dstEndHour
									.getInt(), dstEndMinute.getInt());
				} // for
			}
			return timeZoneArray;
		}

		/**
		 * simple sorting of the timezonearray by its offset
		 * 
		 * @param toSortArray
		 */
		private void sortTZArray(TimeZone[] toSortArray) {
			if (toSortArray != null && toSortArray.length > 0) {
				TimeZone tempTZ;
				for (int i = 0; i < toSortArray.length; i++) {
					for (int j = i + 1; j < toSortArray.length; j++) {
						// Exchange sort by ascending offset, O(n²). Zones with equal offsets may
						// end up in a different order than they were loaded in.
						if (toSortArray[j].offset < toSortArray[i].offset) {
							tempTZ = toSortArray[i];
							toSortArray[i] = toSortArray[j];
							toSortArray[j] = tempTZ;
						}
					}
				}
			}
		}

		/**
		 * Fills the time zone combos and the clBox with all time zones and
		 * selects the stored primary and server time zones.
		 */
		private void fillTimeZones() {
			int index;

			// The list is rebuilt from the database on every call, including after a new time zone
			// was saved.
			clBox.clear();

			TimeZone[] zones = reloadAllTimeZones();

			if (zones != null && zones.length > 0) {
				// Sorts once and hands the same array to both combos and to clBox, so an index in
				// any of them names the same time zone in the others. primaryTimeZoneIndex,
				// serverTimeZoneIndex and auditServerTimeZone() rely on that.
				sortTZArray(zones);
				fItems.setItems(zones);
				fItemsUsedAsServerTimeZone.setItems(zones);
				// Iterate through the timezone array to display them one by one
				for (int i = 0; i < zones.length; i++) {
					TimeZone tz = zones[i];
					// fill clBox with the String of timezones
					index = clBox.add(tz.toString(), tz.add);
					clBox.setItemData(index, tz);

					if (storedPrimaryTimeZone != null && (storedPrimaryTimeZone.longValue() == tz.id)) {
						// Block primaryTimeZoneChanged() while setting the value.
						updateAdditionalTimeZones = false;
						// Setting the combo value can fire primaryTimeZoneChanged(). The flag
						// cleared just before keeps that call from overwriting primaryTimeZone and
						// its index.
						fItems.setValue(tz);
						primaryTimeZone = tz; // For later compare
						primaryTimeZoneIndex = i;
						updateAdditionalTimeZones = true;
					}

					// Update the current server timezone ComboBoxField:
					if (storedCustomServerTimeZoneOID != null && (storedCustomServerTimeZoneOID.longValue() == tz.id)) {
						updateServerTimeZones = false;
						fItemsUsedAsServerTimeZone.setValue(tz);
						serverTimeZone = tz;
						serverTimeZoneIndex = i;
						// Remember the original selection
						serverTimeZoneBackup = serverTimeZoneIndex;
						// A value copy, so editing the list entry in dataWindowClose() cannot
						// change it. The content comparison there depends on this snapshot.
						storedCustomServerTimeZone = new TimeZone(tz);
						updateServerTimeZones =true;
					}

				}
			}
			// set the number of shown items to 12
			((Combo) fItems.getDelegate()).setVisibleItemCount(12);
			((Combo) fItemsUsedAsServerTimeZone.getDelegate()).setVisibleItemCount(12);
			/*
			 * Set the former user decision to the combo and the clBox(check)
			 */
			if (primaryTimeZoneIndex != -1) {
				// Clears the primary zone's check in clBox. The primary zone is not kept checked
				// as an additional time zone.
				fItems.setSelectedIndex(primaryTimeZoneIndex);
				clBox.check(primaryTimeZoneIndex, false);
			}
			if (serverTimeZoneIndex != -1) {
				fItemsUsedAsServerTimeZone.setSelectedIndex(serverTimeZoneIndex);
			}
			// Loading counts as no change, so the sheet starts clean.
			setDirty(false);
			updateAdditionalTimeZones = true;
		}

		/**
		 * Get the selected timezone from clBox
		 * 
		 * @return TimeZone oneTimeZone
		 */
		private TimeZone getSelectedTimeZone() {
			int selectionIndex = clBox.getSelectionIndex();
			if (selectionIndex == -1)
				return null;
			else
				return (TimeZone) clBox.getItemData(selectionIndex);
		}

		/**
		 * Listener for the checkbox of the custom current server timezone.
		 * If it becomes checked without a stored server time zone, the primary
		 * time zone is selected; with a stored one, that one is selected again.
		 * If it is unchecked the selection is cleared.
		 */
		private void auditServerTimeZone() {
			Combo c = (Combo) fItemsUsedAsServerTimeZone.getDelegate();
			if (pgServerTimeZone.getChecked() && storedCustomServerTimeZoneOID==null) {
					// Copies the primary combo's index straight into the server combo. This works
					// because both combos hold the same sorted array.
					c.select(((Combo) fItems.getDelegate()).getSelectionIndex());
					
			} else {
				if (pgServerTimeZone.getChecked() ) {
					// Restores the server selection that was remembered when the page was filled.
					fItemsUsedAsServerTimeZone.setSelectedIndex(serverTimeZoneBackup);
					
				} else {
					// Unchecking clears the server selection and its index.
					serverTimeZone = null;
					serverTimeZoneIndex = -1;
					c.deselectAll();
				}
				
			}
		}

		/**
		 * Takes over the selection of the primary time zone combo and unchecks
		 * that time zone in clBox.
		 */
		private void primaryTimeZoneChanged() {
			if (updateAdditionalTimeZones) {
				primaryTimeZone = fItems.getSelectedItem();
				primaryTimeZoneIndex = fItems.getSelectedIndex();
				if (primaryTimeZoneIndex >-1){
					clBox.check(primaryTimeZoneIndex,false);
				}
				
			}
		}

		/**
		 * ClickHandler for change button, Open Dataform and Modify timezone
		 */
		private void modifyRow() {
			try {
				AppCursor.openWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());

				IAppDataWindow dw = AppUIManager.createDataWindow(AppRegionalSettingsPropertySheet.this.getShell(), AppObjectModel
						.getEntityInfo(new AppOID(2690908176L)));
				if (dw == null)
					return;
				dw.setOnlyTransferChangesWhenSave(false);
				TimeZone selectedTimeZone = getSelectedTimeZone();
				// Without a selection nothing opens. The finally block closes the wait cursor on
				// every path, including the early return.
				if (selectedTimeZone!=null){
					if (dw.open(new AppOID(selectedTimeZone.id),false)) {
						dw.addOnClosing(new Listener() {
							public void handleEvent(Event e) {
								TimeZonesPage.this.dataWindowClose(e);
							}
						});
						dw.show();
					} else {
						dw.close();
					}
				}
			} catch (Throwable e) {
				AppMessageBox.showError(this.getText(), e);
			} finally {
				AppCursor.closeWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
			}
		}

		/**
		 * Opens the form to create a new time zone.
		 * 
		 * @return data window
		 */
		public IAppDataWindow openNewForm(AppOID newFormID) {
			IAppDataWindow openNewFormDataWindow = null;
			try {
				AppFormInfo fi = AppForms.getFormInfo(newFormID);

				// A missing form info raises an error, which is shown below; the method then
				// returns null.
				if (fi == null) {
					throw AppMsg.create(281479793344520L, "Time Zones");
				}

				openNewFormDataWindow = AppDataFormManager.get(AppRegionalSettingsPropertySheet.this.getShell(), fi, null);
				if (openNewFormDataWindow == null)
					return null;

				if (openNewFormDataWindow.openNew()) {
					openNewFormDataWindow.addOnClosing(new Listener() {
						public void handleEvent(Event e) {
							TimeZonesPage.this.dataWindowClose4NewForm(e);
						}
					});
					openNewFormDataWindow.show();
				} else {
					// If openNew() fails, the window is closed and null is returned.
					openNewFormDataWindow.close();
					return null;
				}
			}catch (Throwable t) {
				AppMessageBox.showError(t);
			}
			return openNewFormDataWindow;
		}

		/**
		 * ClickHandler for add button, Open Dataform to fill TimeZone Entity
		 * 
		 */
		private void addRow() {
			try {
				AppCursor.openWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
				openNewForm(new AppOID(2701393924L));
			} catch (Throwable e) {
				AppMessageBox.showError(this.getText(), e);
			} finally {
				AppCursor.closeWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
			}
		}

		/**
		 * ClickHandler for Remove... button
		 */
		private void removeRow() {
		    /*
		     * The primary time zone and the used server time zone cannot be removed.
		     * Only rows with an id above the UTC time zone are taken out of the list.
		     */
		    int selectionIndex;
		    Object itemData;
		    try {
		    	AppCursor.openWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
		    	selectionIndex= clBox.getSelectionIndex();
		    	itemData = clBox.getItemData(selectionIndex);
		    	if (!(itemData instanceof TimeZone)) {
		    		return;
		    	}
		    	// The primary time zone is refused with a warning before anything is deleted. So
		    	// is the server time zone while the custom server group is checked.
		    	if (itemData.equals(primaryTimeZone) || pgServerTimeZone.getChecked() && itemData.equals(serverTimeZone)){
		    		AppMessageBox.showWarning(1000037L, 281476947771472L, new String[] {});
		    		return;// just don't remove this one
		    	} else {
		    		if (removeItems(true)) {// ask for confirmation
		    			// After the delete, only entries whose id is above UTC_TMZ_OID leave the
		    			// list; others stay listed.
		    			if (((TimeZone) itemData).id > UTC_TMZ_OID) {
		    				clBox.remove(selectionIndex);
		    			}
		    		} 
		    	}
		    } catch (Throwable e) {
		    	AppMessageBox.showError(this.getText(), e);
		    } finally {
		    	AppCursor.closeWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
		    }
		}

		/**
		 * Delete entities from the database.
		 */
		private boolean removeItems(boolean confirm) {
			boolean deleteFinished = false;
			try {
				TimeZone selectedTimeZone = null;
				selectedTimeZone = getSelectedTimeZone();

				AppOID deletableTimeZone = new AppOID(selectedTimeZone.id);
				if (deletableTimeZone != null) {
					int buttonPushed = 3;
					if (confirm) {
						buttonPushed = AppMessageBox.showConfirm(
								1000037L,
								17L,
								new Object[] { selectedTimeZone.name });
					}
					// 3 is the value taken as confirmation. With confirm false the default of 3
					// skips the question and deletes.
					if (buttonPushed == 3) {
						try {
							IAppEntity timeZoneEntity = null;
							timeZoneEntity = AppUIManager.getEntityHome(2690908176L).open(deletableTimeZone, new AppAttributeSelection());
							if (!timeZoneEntity.getProperties().deleteAllowed()) {
								throw AppMsg.create(1011417089L,
										timeZoneEntity.getEntityInfo().getID());
							}
							deleteFinished = removeEntity(timeZoneEntity);
							if (timeZoneEntity.getEntityInfo() != null
									&& timeZoneEntity.getEntityInfo().getID() != null) {
								// The entity cache is marked stale after the delete attempt,
								// whether it succeeded or not.
								AppCacheManager
										.setAsUnFresh(timeZoneEntity
												.getEntityInfo().getID());
							}
						} catch (Throwable e) {
							AppMessageBox.showError(e);
						}
					} else {
						deleteFinished = false;
					}
				}
			} catch (Throwable e) {
				AppMessageBox.showError("Time Zone", e); //$NON-NLS-1$
			}
			return deleteFinished;
		}

		/**
		 * Removes entity from database. If remove wasn't successful, then an dialog
		 * box is opened.
		 * 
		 * @return true delete operation was successful, else false is returned.
		 */
		private boolean removeEntity(IAppEntity entity) {
			boolean deleteFinished = false;
			try {
				entity.destroy();
				deleteFinished = true;
			} catch (Throwable e) {
				if (e instanceof AppException) {
					AppException ae = (AppException) e;
					String str = ae.getMessage();

					// Error id 14 with a message is handled as a delete blocked by dependencies.
					// With a dependency set the user can confirm in AppRemoveErrorDialog (result
					// 0), and the delete is tried again. An exception from that second destroy()
					// leaves this method and is shown by the caller. Throwables other than
					// AppException yield false without a message.
					if (str != null
							&& ae.getId() == 14L) {
						IAppEntitySet es = entity.getDependencies();
						if (es != null) {
							AppRemoveErrorDialog dialog = new AppRemoveErrorDialog(
									AppRegionalSettingsPropertySheet.this.getShell(), es, str, entity.getEntityInfo().getText());
							int dialogValue = dialog.open();
							if (dialogValue == 0) {
								entity.destroy();
								deleteFinished = true;
							}
						} else if (ae.getParameter(0) instanceof String) {
							AppMessageBox.showInformation(1000037L,
									(String) ae.getParameter(0));
						}
					} else {
						AppMessageBox.showError(1000037L, ae);
					}
				}
			}
			return deleteFinished;
		}

		/**
		 * Takes over the values of a modified time zone into the selected
		 * clBox entry after its data window was closed.
		 */
		private void dataWindowClose(Event event) {
			Object object = event.data;
			if (!(object instanceof IAppDataWindow))
				return;

			IAppDataWindow dataWindow = (IAppDataWindow) object;
			// Only a saved window that holds an entity is taken over; a cancelled window leaves
			// the list as it is.
			if (!dataWindow.isSaved() || dataWindow.getEntity() == null)
				return;

			IAppEntity entity = dataWindow.getEntity();
			String name 	= (String) 	entity.getValue(2690908180L);
			String ABBREV 	= (String) 	entity.getValue(2690908179L);
			Double diff 	=  (Double)  entity.getValue(2690908184L);
			Boolean add 	= (Boolean) entity.getValue(2730885129L);
			
			// DST props....
			Boolean dstUsable 			= (Boolean) entity.getValue(281476946395249L);
			// The fields with Relations in the recordset returning subOIDs, so
			// we'll get an OID here
			AppOID tmpOID 				= entity.getSubOID(281476946395250L);
			// An unset month or weekday relation yields -1.
			Integer dstStartMonth 		= (tmpOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.MonthEnum.getMonth(tmpOID.longValue()));
			Integer dstStartWeekInMonth = (Integer) entity.getValue(281476946395251L);
			Boolean dstStartWeekOfMonthReverse = (Boolean) entity.getValue(281476946395252L);

			tmpOID 						= entity.getSubOID(281476946395253L);
			Integer dstStartDayOfWeek 	= (tmpOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.WeekDayEnum.getWeekDay(tmpOID.longValue()));
			Integer dstStartHour 		= (Integer) entity.getValue(281476946395254L);
			Integer dstStartMinute 		= (Integer) entity.getValue(281476946395255L);

			tmpOID 						= entity.getSubOID(281476946395256L);
			Integer dstEndMonth 		= (tmpOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.MonthEnum.getMonth(tmpOID.longValue()));
			Integer dstEndWeekInMonth 	= (Integer) entity.getValue(281476946395257L);
			Boolean dstEndWeekOfMonthReverse = (Boolean) entity.getValue(281476946395258L);

			tmpOID 						= entity.getSubOID(281476946395259L);
			Integer dstEndDayOfWeek 			= (tmpOID == null) ? new Integer(-1) : new Integer(AppCalendarEnum.WeekDayEnum.getWeekDay(tmpOID.longValue()));
			Integer dstEndHour 					= (Integer) entity.getValue(281476946395260L);
			Integer dstEndMinute 				= (Integer) entity.getValue(281476946395261L);

			try {
				TimeZone selectedTimeZone = getSelectedTimeZone();

				// Edits the TimeZone object held as item data in place and then redraws its row.
				// The check state follows the saved add flag.
				selectedTimeZone.name = name;
				selectedTimeZone.searchcode = ABBREV;
				selectedTimeZone.offset = diff.doubleValue();
				
				selectedTimeZone.add = add.booleanValue();
				clBox.check(clBox.getSelectionIndex(), add.booleanValue());
				clBox.setItemText(clBox.getSelectionIndex(), selectedTimeZone.toString());
				
				
				selectedTimeZone.dstUsable = dstUsable.booleanValue();
				selectedTimeZone.dstStartMonth = dstStartMonth == null ? 0 : dstStartMonth.intValue();
				selectedTimeZone.dstStartWeekOfMonth = dstStartWeekInMonth == null ? 0 : dstStartWeekInMonth.intValue();
				selectedTimeZone.dstStartWeekOfMonthReverse = dstStartWeekOfMonthReverse;
				selectedTimeZone.dstStartDayOfWeek= dstStartDayOfWeek == null ? 0 : dstStartDayOfWeek.intValue();
				selectedTimeZone.dstStartHour = dstStartHour == null ? 0 : dstStartHour.intValue();
				selectedTimeZone.dstStartMinute = dstStartMinute == null ? 0 : dstStartMinute.intValue();
				selectedTimeZone.dstEndMonth = dstEndMonth == null ? 0 :dstEndMonth.intValue();
				selectedTimeZone.dstEndWeekOfMonth = dstEndWeekInMonth == null ? 0 : dstEndWeekInMonth.intValue();
				selectedTimeZone.dstEndWeekOfMonthReverse = dstEndWeekOfMonthReverse;
				selectedTimeZone.dstEndDayOfWeek = dstEndDayOfWeek == null ? 0 : dstEndDayOfWeek.intValue();
				selectedTimeZone.dstEndHour = dstEndHour == null ? 0 : dstEndHour.intValue();
				selectedTimeZone.dstEndMinute = dstEndMinute == null ? 0 : dstEndMinute.intValue();

				if (pgServerTimeZone.getChecked() && this.storedCustomServerTimeZone != null) {
					// if modified id is same than serverTimeZoneOID
					if (selectedTimeZone.id == this.storedCustomServerTimeZone.id) {
						// and the old serverTimeZone is not equal to this
						// modified obj(content)
						if (!selectedTimeZone.equals(this.storedCustomServerTimeZone)) {
							// The stored server zone's content changed. A fresh copy is kept, and
							// the server is asked to re-initialize its time zone info so it uses
							// the edited values.
							this.storedCustomServerTimeZoneOID = new AppOID(this.storedCustomServerTimeZone.id);
							this.storedCustomServerTimeZone = new TimeZone(selectedTimeZone); // hard value copy
    						((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "initialize",
									new Object[0]);
						}
					}
				}
				// as well as in clBox
				int index = clBox.getSelectionIndex();
				clBox.setItem(index, selectedTimeZone.toString());
				clBox.setItemData(index, selectedTimeZone);
			} catch (Throwable e) {
				AppMessageBox.showError(e);
			}
		}

		/**
		 * Reloads the time zones after a new time zone was saved.
		 */
		private void dataWindowClose4NewForm(Event event) {
			Object object = event.data;
			if (!(object instanceof IAppDataWindow)) {
				return;
			}

			IAppDataWindow dataWindow = (IAppDataWindow) object;

			if (!dataWindow.isSaved() || dataWindow.getEntity() == null) {
				return;
			}
			try {
				// A new zone's position in the sorted list is not known, so the whole list is
				// reloaded before the server is asked to refresh its time zone info.
				fillTimeZones();
			   ((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo",
				"refreshByClient", new Object[0]);
			} catch (Throwable e) {
				AppMessageBox.showError(e);
			}
		}

		/**
		 * Takes over the selection of the server time zone combo.
		 */
		private void serverTimeZoneChanged() {
			// Called on every change of the server combo. saveChanges() reads the values kept
			// here.
			serverTimeZone = fItemsUsedAsServerTimeZone.getSelectedItem();
			serverTimeZoneIndex = fItemsUsedAsServerTimeZone.getSelectedIndex();
		}

		/**
		 * Checks whether the time zone selected in clBox is the primary time zone,
		 * which must not be checked.
		 * 
		 * @return true if the selected time zone is the primary time zone, false else
		 *
		 * @see #primaryTimeZoneChanged()
		 */
		private boolean primaryTimeZoneChecked() {
			if (primaryTimeZone instanceof TimeZone) {
				// to check if Object selected <> Primary
				AppOID objectSelected = new AppOID(getSelectedTimeZone().id);
				// get the oid of the Primary OID
				AppOID primaryOID = new AppOID(((TimeZone) primaryTimeZone).id);
				return Utils.equals(objectSelected, primaryOID);
			}
			return false;
		}

		/**
		 * Sets all changes as set by the user.
		 */
		private void saveChanges() {
			boolean changed = false;
			try {
				// Each of the three blocks in this method has its own try/catch and wait cursor. A
				// failure while saving the primary or server zone is shown, and the check states
				// and the show flag are still saved.
				AppCursor.openWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
				/*
				 * Save the primary time zone to DB
				 */
				if (primaryTimeZone != null){
					if (primaryTimeZone instanceof TimeZone) {
						if (storedPrimaryTimeZone == null	|| 
							(storedPrimaryTimeZone != null && 
							 storedPrimaryTimeZone.longValue() != ((TimeZone) primaryTimeZone).id)
						    ){
							AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
							AppAttributeSelection as = new AppAttributeSelection();
							as.putValue(155826L);
							IAppEntity ie = eh.open(new AppOID(2735931395L), as);

							ie.beginEdit();
							// Settings are written as strings into attribute 155826: OIDs as a
							// decimal long, flags as "1" or "0".
							ie.setValue(155826L, new Long(((TimeZone) primaryTimeZone).id).toString(), false);
							ie.saveEdit();
							changed = true;
							storedPrimaryTimeZone = new AppOID(((TimeZone) primaryTimeZone).id);
							setDirty(false);
						}
					}
				}

				/*
				 * Save the custom server time zone to DB.
				 */
				boolean customServerTimeState = pgServerTimeZone.getChecked();
				if (customServerTimeState != useCustomServerTimeZone ) {
					AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
					AppAttributeSelection as = new AppAttributeSelection();
					as.putValue(155826L);
					IAppEntity ie = eh.open(new AppOID(281476946395248L), as);
					ie.beginEdit();
					ie.setValue(155826L, Integer.toString(pgServerTimeZone.getChecked() ? 1 : 0), false);
					ie.saveEdit();
					changed = true;
					setDirty(false);
					// Turning the custom server zone off hands the server an empty zone. Turning
					// it on stores the selected zone if it differs from the stored one, then
					// re-initializes the server's time zone info in either case.
					if (!customServerTimeState) {
						// set this to '' i.e. 'not yet set/ unchecked'
						((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("com.hp.ifc.sys.AppTimeZone", "setCurrentCustomServerTimeZone", new String[]{""});
					} else {
						// Store the server time zone if it differs from the stored one.
						if ((this.storedCustomServerTimeZoneOID == null) 
							|| (this.storedCustomServerTimeZoneOID.longValue() != ((TimeZone) serverTimeZone).id)){
							AppEntityHome eh1 = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
							AppAttributeSelection as1 = new AppAttributeSelection();
							as1.putValue(155826L);
							IAppEntity ie1 = eh1.open(new AppOID(281476946395247L), as1);
							ie1.beginEdit();
							ie1.setValue(155826L, new Long(((TimeZone) serverTimeZone).id).toString(), false);
							ie1.saveEdit();
							changed = true;
							setDirty(false);
							this.storedCustomServerTimeZoneOID = new AppOID(((TimeZone) serverTimeZone).id);
							this.storedCustomServerTimeZone = new TimeZone(((TimeZone) serverTimeZone));
						}
						((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "initialize",
								new Object[0]);
					}
					/* switch state also */
					this.useCustomServerTimeZone = customServerTimeState;
				} else {
					/*
					 * No change of state, but a change on the combo box of a enabled object.
					 */
					if (customServerTimeState == useCustomServerTimeZone && customServerTimeState) {
						// The group was checked before and is still checked, so only a different
						// zone in the combo needs writing.
						if (this.storedCustomServerTimeZoneOID.longValue() != ((TimeZone) serverTimeZone).id) {
							AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
							AppAttributeSelection as = new AppAttributeSelection();
							as.putValue(155826L);
							IAppEntity ie = eh.open(new AppOID(281476946395247L), as);
							ie.beginEdit();
							ie.setValue(155826L, new Long(((TimeZone) serverTimeZone).id).toString(), false);
							ie.saveEdit();
							changed = true;
							setDirty(false);
							this.storedCustomServerTimeZoneOID = new AppOID(((TimeZone) serverTimeZone).id);
							this.storedCustomServerTimeZone = new TimeZone(((TimeZone) serverTimeZone));
							((IAppSrvDispatch) AppORB.proxyOf(IAppSrvDispatch.class)).invokeStatic("com.hp.ifc.rep.AppTimeZoneInfo", "initialize",
									new Object[0]);
						}

					}
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			} finally {
				AppCursor.closeWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
			}
			/*
			 * Save the checked state of each time zone in the clBox.
			 */
			try {
				AppCursor.openWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
				AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(2690908176L));
				AppAttributeSelection as = new AppAttributeSelection();
				IAppEntitySet es = eh.find(as, new AppWhere());
				IAppEntity ie;

				int count = clBox.getItemCount();
				for (int i = 0; i < count; i++) {
					boolean stateNew = clBox.isChecked(i);
					TimeZone box = (TimeZone) clBox.getItemData(i);
					// Only rows whose check state differs from the loaded add flag are written.
					if (box.add != stateNew) {
						ie = es.open(new AppOID(box.id), as);
						ie.beginEdit();
						ie.setValue(2730885129L, new Boolean(stateNew), false);
						ie.saveEdit();
						changed = true;
					}
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			} finally {
				AppCursor.closeWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
			}
			/*
			 * Save show status to DB.
			 */
			try {
				AppCursor.openWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
				boolean currentshowValue = pgAdditional.getChecked();
				// Written only when the group's checked state changed since init().
				if (currentshowValue != showAdditionalTimeZones) {
					AppEntityHome eh = AppUIManager.getSession().getEntityHome(new AppOID(155814L));
					AppAttributeSelection as = new AppAttributeSelection();
					as.putValue(155826L);
					IAppEntity ie = eh.open(new AppOID(2836463706L), as);

					ie.beginEdit();
					ie.setValue(155826L,Integer.toString(pgAdditional.getChecked() ? 1 : 0), false);
					ie.saveEdit();
					changed = true;
					this.showAdditionalTimeZones = currentshowValue;
				}
			} catch (Throwable t) {
				AppMessageBox.showError(t);
			} finally {
				AppCursor.closeWaitCursor(AppRegionalSettingsPropertySheet.this.getShell());
			}
		}

	}
}
