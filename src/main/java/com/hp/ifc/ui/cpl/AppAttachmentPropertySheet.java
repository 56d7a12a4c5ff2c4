/*
 * Builds the attachment settings dialog with up to three pages. A general page edits and stores
 * the attachment server connection. A page shown only to system administrators removes old
 * attachment versions from the records that a chosen view selects. A maintenance page checks every
 * stored attachment against the server. Each page builds its widgets in createPage, loads stored
 * values in init and writes them back in apply, where false reports a failed save. Long jobs run
 * as IRunnableWithProgress tasks inside an AppProgressBox, and failures are reported through
 * AppMessageBox instead of being rethrown to the dialog.
 */
package com.hp.ifc.ui.cpl;

import com.hp.idk.rep.AttachedItem;
import com.hp.ifc.attachments.AttachmentServer;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppLabelButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppProgressBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppPropertySheet;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppPropertyPage;
import com.hp.ifc.ui.cpl.ald.AppViewListField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppPasswordField;
import com.hp.ifc.ui.fld.AppRadioButtonField;
import com.hp.ifc.ui.fld.AppRadioButtonFieldGroup;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppIntList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppAudit;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.AttachedItemVersionController;
import com.hp.ifc.wf.IAppEntitySet;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Property sheet for the attachment settings.
 */
public class AppAttachmentPropertySheet extends AppPropertySheet {
	/** Revision */
	public static final String REVISION = "$Revision: 15 $";

	/**
	 * Default Ctor
	 * @param parent the parent
	 */
	public AppAttachmentPropertySheet(Shell parent) {
		super(parent, AppUIManager.getLabelText(281479345733635L));
		// Runs before any page is created, so the pages' init methods read settings that have
		// already been prepared.
		AppGeneralSettings.initialize(true);
		setHelpContextID(43);
	}

	@Override
	protected IAppPropertyPage[] getInitialPages() {
		// The page list depends on the session's role: administrators get three pages, everyone
		// else gets only the general and maintenance pages.
		if ((AppUIManager.getSession()).getRoleInfo().isSystemAdministrator()) {
			return new IAppPropertyPage[] { new GeneralPage(), new RemoveOldAtachmentVersionPage(),
					new MaintenancePage() };
		}

		return new IAppPropertyPage[] { new GeneralPage(), new MaintenancePage() };
	}

	@Override
	protected Point getPreferedSize() {
		// Preferred dialog size in pixels, 460 wide by 540 high.
		return new Point(460, 540);
	}

	/**
	 * Retourne l'id du journal d'audit.
	 *
	 * @return l'id, soit <code>AppAudit.AttachmentSettingsSetting</code>
	 */
	@Override
	protected AppOID getAuditSetting() {
		return AppAudit.AttachmentSettingsSetting;
	}

	/**
	 * Edits the attachment server host, user, password, target folder, passive and secure FTP
	 * flags, encryption mode and background-save flag, all stored through AppGeneralSettings.
	 */
	final class GeneralPage implements IAppPropertyPage {
		AppPropertyGroup pgCheckAttachments;
		Group gbOriginal;
		AppEditField attachmentServerName;
		AppEditField attachmentServerUsername;
		AppPasswordField attachmentServerPassword;
		AppEditField attachmentServerTargetFolder;
		AppBooleanField usePassiveFTP;
		AppBooleanField saveAttachmentInBackground;
		Button testConnection;
		AppBooleanField useSecureFTP;
		AppRadioButtonFieldGroup encryptGroup;
		AppRadioButtonField encryptBoth;
		AppRadioButtonField encryptOnlyConnection;

		@Override
		public void createPage(Composite parent) {
			final AppSession session = AppUIManager.getSession();

			// Holds every connection field; saveAttachmentInBackground is created on the page
			// parent instead, so it sits outside this group.
			gbOriginal = new Group(parent, SWT.NONE);
			RowLayout rowLayout = new RowLayout();
			rowLayout.marginWidth = 10;
			rowLayout.marginHeight = 5;
			gbOriginal.setLayout(rowLayout);
			gbOriginal.setText(AppUIManager.getCaptionText(281479579369608L, false));

			attachmentServerName = new AppEditField(session, gbOriginal, 0);
			attachmentServerName.setLabelText(20L);
			attachmentServerName.setMaxLength(255);

			attachmentServerUsername = new AppEditField(session, gbOriginal, 0);
			attachmentServerUsername.setLabelText(1000024L);
			attachmentServerUsername.setMaxLength(255);

			attachmentServerPassword = new AppPasswordField(session, gbOriginal, 268435456);
			attachmentServerPassword.setLabelText(1010L);
			attachmentServerPassword.setMaxLength(255);

			attachmentServerTargetFolder = new AppEditField(session, gbOriginal, 0);
			attachmentServerTargetFolder.setLabelText(281479623344260L);
			attachmentServerTargetFolder.setMaxLength(255);

			// The overrides re-run adjustFtpsStatus after each toggle, so the encryption radios
			// always follow the current passive and secure flags.
			usePassiveFTP = new AppBooleanField(session, gbOriginal, 0) {
				@Override
				protected void valueChanged(SelectionEvent e) {
					super.valueChanged(e);
					adjustFtpsStatus();
				}
			};
			usePassiveFTP.setLabelText(281479567769745L);

			useSecureFTP = new AppBooleanField(session, gbOriginal, 0) {
				@Override
				protected void valueChanged(SelectionEvent e) {
					super.valueChanged(e);
					adjustFtpsStatus();
				}
			};
			useSecureFTP.setLabelText(281476956618829L);

			Composite comp = new Composite(gbOriginal, SWT.NONE);
			comp.setLayout(new GridLayout());
			GridData gdAllEnabledHorizontalFill = new GridData(SWT.FILL, SWT.FILL, true, true);

			encryptBoth = new AppRadioButtonField(session, comp, 0);
			encryptBoth.setLabelText(281476957405262L);
			encryptBoth.setLayoutData(gdAllEnabledHorizontalFill);

			encryptOnlyConnection = new AppRadioButtonField(session, comp, 0);
			encryptOnlyConnection.setLabelText(281476957601871L);
			encryptOnlyConnection.setLayoutData(gdAllEnabledHorizontalFill);

			// Makes the two radios exclusive; index 0 is encryptBoth and index 1 is
			// encryptOnlyConnection, an order that init and adjustFtpsStatus depend on.
			encryptGroup = new AppRadioButtonFieldGroup(new AppRadioButtonField[] { encryptBoth, encryptOnlyConnection });

			testConnection = new Button(gbOriginal, SWT.PUSH);
			testConnection.setText(AppUIManager.getLabelProvider().getLabelText(4814012428L));
			testConnection.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The test runs on the UI thread; BusyIndicator shows the busy cursor until it
					// returns.
					BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
						public void run() {
							testConnection();
						}
					});
				}
			});

			saveAttachmentInBackground = new AppBooleanField(session, parent, 0);
			saveAttachmentInBackground.setLabelText(281479587496071L);
		}

		/**
		 * Tests the values currently typed into the fields, not the saved ones, so a connection
		 * can be checked before apply. The encryptBoth selection is passed as the encryption flag.
		 * Success shows an information box, and any Throwable is shown as an error and not
		 * rethrown.
		 */
		private void testConnection() {
			try {
				AttachedItem.testConnection(attachmentServerName.getValueAsString(),
						attachmentServerUsername.getValueAsString(), attachmentServerPassword.getValueAsString(),
						attachmentServerTargetFolder.getValueAsString(), usePassiveFTP.getValueAsBoolean(),
						useSecureFTP.getValueAsBoolean(), encryptBoth.getValueAsBoolean());
				AppMessageBox.showInformation(4814012428L, 4816699398L, new String[0]);
			} catch (Throwable e) {
				AppMessageBox.showError(4814012428L, e);
			}
		}

		/**
		 * Enables the encryption choices from the two flags. With secure off, both radios are
		 * disabled. With secure and passive on, both are enabled. With secure on and passive off,
		 * only the connection-only choice stays enabled and it is forced selected; for example,
		 * passive=false and secure=true disable encryptBoth and select index 1.
		 */
		private void adjustFtpsStatus() {
			boolean passive = usePassiveFTP.getValueAsBoolean();
			if (useSecureFTP.getValueAsBoolean()) {
				encryptBoth.setEnabled(passive);
				encryptOnlyConnection.setEnabled(true);
				if (!passive) {
					encryptGroup.setSelectedIndex(1);
				}
			} else {
				encryptBoth.setEnabled(false);
				encryptOnlyConnection.setEnabled(false);
			}
		}

		@Override
		public boolean apply() {
			// Saves the eight settings one after another. If any save throws, the remaining ones
			// are skipped, the error is shown and false is returned. The encryption mode is stored
			// as encryptBoth's selection, so true means index 0 and false means index 1 when init
			// reads it back.
			try {
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281479567769732L,
						attachmentServerName.getValueAsString());
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281479567769736L,
						attachmentServerUsername.getValueAsString());
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281479567769740L,
						attachmentServerPassword.getValueAsString());
				AppGeneralSettings.saveStringSetting(AppUIManager.getSession(), 281479623344259L,
						attachmentServerTargetFolder.getValueAsString());
				AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281479567769744L,
						usePassiveFTP.getValueAsBoolean());
				AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281476957012045L,
						useSecureFTP.getValueAsBoolean());
				AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281476957405264L,
						encryptBoth.getValueAsBoolean());
				AppGeneralSettings.saveBooleanSetting(AppUIManager.getSession(), 281479587496070L,
						saveAttachmentInBackground.getValueAsBoolean());
			} catch (Throwable e) {
				AppMessageBox.showError(e);
				return false;
			}
			return true;
		}

		@Override
		public void init() {
			attachmentServerName.setValue(AppGeneralSettings.getValueAsString(281479567769732L));
			attachmentServerUsername.setValue(AppGeneralSettings.getValueAsString(281479567769736L));
			attachmentServerPassword.setValue(AppGeneralSettings.getValueAsString(281479567769740L));
			attachmentServerTargetFolder.setValue(AppGeneralSettings.getValueAsString(281479623344259L));

			usePassiveFTP.setValue(AppGeneralSettings.getValueAsBoolean(281479567769744L));
			useSecureFTP.setValue(AppGeneralSettings.getValueAsBoolean(281476957012045L));
			// Wrapping in Boolean and unwrapping gives the same primitive; true selects
			// encryptBoth at index 0, false selects the connection-only radio.
			boolean encryptionMode = Boolean.valueOf(AppGeneralSettings.getValueAsBoolean(281476957405264L))
					.booleanValue();
			encryptGroup.setSelectedIndex(encryptionMode ? 0 : 1);

			saveAttachmentInBackground.setValue(AppGeneralSettings.getValueAsBoolean(281479587496070L));

			// Called last so the enable states match the loaded flags; it can replace the loaded
			// encryption choice with index 1 when secure is on and passive is off.
			adjustFtpsStatus();
		}

		@Override
		public String getText() {
			return AppDictionary.getInstance().getLabelText(244514824L);
		}
	}

	/**
	 * Page removing the old attachment versions of the items selected by a view.
	 */
	final class RemoveOldAtachmentVersionPage implements IAppPropertyPage, IAppPropertyPage.ITrackable {
		private AppComboBoxField itemTypeList;
		private AppViewListField itemViewList;
		private Button removeButton;

		/**
		 * True only while init restores stored selections, so typeListOnValueChange keeps the
		 * restored view instead of resetting it to the first entry.
		 */
		private boolean initializing;

		/**
		 * Retourne les controles du trackers.
		 *
		 * @return les controles
		 */
		public Control[] getTrackableControls() {
			// Only the two selection lists are reported as trackable; the remove button is not.
			return new Control[] { itemTypeList, itemViewList };
		}

		@Override
		public void createPage(Composite parent) {
			AppPropertyGroup group = new AppPropertyGroup(parent, 0, 633318816154192L,
					parent.getDisplay().getSystemImage(SWT.ICON_INFORMATION));

			itemTypeList = new AppComboBoxField(AppUIManager.getSession(), group.getControlPanel(), 0);
			itemTypeList.setLabelText(281478679756801L);
			itemTypeList.setRequired(true);

			itemViewList = new AppViewListField(AppUIManager.getSession(), group.getControlPanel(), 0);
			itemViewList.setLabelText(2244L);
			itemViewList.setViewsReadonly(true);
			itemViewList.setRequired(true);

			// Only entities with a history line attribute are offered as item types.
			AppEntityInfo[] all = AppObjectModel.getAllAuthorizableEntities();
			List items = new ArrayList();
			for (int i = 0; i < all.length; i++) {
				if (all[i].getHistoryLineAttributeID() != null) {
					items.add(new AppComboBoxField.ListItem(all[i].getText(), all[i]));
				}
			}

			itemTypeList.setItems((AppComboBoxField.ListItem[]) items.toArray(new AppComboBoxField.ListItem[items
					.size()]));
			// Each type change reloads the view list for the newly selected entity through
			// typeListOnValueChange.
			itemTypeList.addChangeListener(new ChangeListener() {
				public void valueChanged(ChangeEvent ev) {
					typeListOnValueChange();
				}
			});
			AppLabelButton lblButtonView = new AppLabelButton(group.getControlPanel());
			lblButtonView.setLabelText(633318816154189L);
			lblButtonView.setButtonText(633318816154203L);
			lblButtonView.getButton().pack();

			lblButtonView.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					removeOldAttachmentVersion();
				}
			});

			// Kept so typeListOnValueChange can enable the button once a type is chosen.
			removeButton = lblButtonView.getButton();

			itemTypeList.setSelectedIndex(0);
		}

		/**
		 * Runs on click with the current, possibly unsaved, type and view selections. All three
		 * catch branches show the error the same way, and the finally block closes the progress
		 * box whether the task succeeds or fails.
		 */
		private void removeOldAttachmentVersion() {
			if (AppCompilerDirectives.DEBUG) {
				AppMessageBox.showInformation("Test Info", "To remove old attachment versons on "
						+ itemTypeList.getSelectedItem() + " based on view " + itemViewList.getSelectedItem());
			}

			AppProgressBox progressBox = new AppProgressBox(getParentShell(), AppUIManager.getCaptionText(
					633318816154192L, false));
			try {
				progressBox.run(false, false, new RemoveOldAttachment());
			} catch (InvocationTargetException ex) {
				AppMessageBox.showError(ex);
			} catch (InterruptedException ex) {
				AppMessageBox.showError(ex);
			} catch (Exception ex) {
				AppMessageBox.showError(ex);
			} finally {
				progressBox.close();
			}

		}

		/**
		 * Reads the chosen entity, enables the remove button, points the view list at that entity
		 * and limits it to view type 1. Outside init it then selects the first view, so a stale
		 * view from another entity is not kept.
		 */
		private void typeListOnValueChange() {
			AppEntityInfo eInfo = (AppEntityInfo) itemTypeList.getSelectedDataValue();
			if (AppCompilerDirectives.DEBUG) {
				AppDebug.println("[AppAttachmentPropertySheet.RemoveOldAttachmentVersionPage] typeListOnValueChange - "
						+ eInfo + " selected");
			}

			removeButton.setEnabled(true);

			itemViewList.setEntityInfo(eInfo);
			itemViewList.setViewTypes(new AppIntList(new int[] { 1 }));
			if (!initializing) {
				itemViewList.setSelectedIndex(0);
			}
		}

		@Override
		public boolean apply() {
			AppSession session = AppUIManager.getSession();
			try {
				if (AppCompilerDirectives.DEBUG) {
					AppDebug.println("[ROAVPage] apply - Item Type : " + itemTypeList.getSelectedItem());
					AppDebug.println("[ROAVPage] apply - View Type : " + itemViewList.getSelectedItem().getClass());
				}

				AppEntityInfo eInfo = (AppEntityInfo) itemTypeList.getValue();
				if (eInfo == null) {
					return true;
				}

				AppGeneralSettings.saveAppOIDSetting(session, 633318816154195L, eInfo.getID());
				AppGeneralSettings.saveAppOIDSetting(session, 633318816154199L, itemViewList.getValueAsOID());

				return true;
			} catch (Throwable ex) {
				AppMessageBox.showError(ex);
				return false;
			}
		}

		@Override
		public String getText() {
			return AppUIManager.getLabelText(633318816154192L);
		}

		/**
		 * Restores the stored type and view, or the first entries when no stored entity is found.
		 * typeListOnValueChange then runs with initializing set, so the view restored here is not
		 * overwritten, and the flag is cleared afterwards.
		 */
		@Override
		public void init() {
			AppEntityInfo eInfo = AppObjectModel.getEntityInfo(AppGeneralSettings
					.getValueAsOID(633318816154195L));

			if (AppCompilerDirectives.DEBUG) {
				AppDebug.println("[ROAVPage] init - Item Type : " + eInfo);
				AppDebug.println("[ROAVPage] init - View Type : "
						+ AppGeneralSettings.getValueAsOID(633318816154199L));
			}

			initializing = true;
			if (eInfo == null) {
				itemTypeList.setSelectedIndex(0);
				itemViewList.setSelectedIndex(0);
			} else {
				itemTypeList.setSelectedItem(eInfo);
				itemViewList.setSelectedItem(AppGeneralSettings.getValueAsOID(633318816154199L));
			}

			typeListOnValueChange();
			initializing = false;
		}

		/**
		 * Builds a filter from the selected view, finds the matching records of the selected type
		 * and calls removeOldAttachmentVersion on each one. The changes are saved once at the end.
		 * Progress is indeterminate because the record count is not known when the task starts.
		 */
		private final class RemoveOldAttachment implements IRunnableWithProgress {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask(AppUIManager.getLabelText(633318816154192L), IProgressMonitor.UNKNOWN);

				AppOID viewToUseID = itemViewList.getValueAsOID();

				AppEntityHome home = AppUIManager.getSession().getEntityHome(
						((AppEntityInfo) itemTypeList.getValue()).getID());
				IAppViewInfo viewInfo = AppUIManager.getDataViewManager().getView(viewToUseID);
				if (AppCompilerDirectives.DEBUG) {
					AppDebug.println("[AppAttachmentPropertyPage] removeOldAttachmentVersions - viewInfo " + viewInfo);
				}

				AppWhere where = new AppWhere();
				// When the view or its filter is missing, the where clause is left as a new empty
				// AppWhere.
				if (viewInfo != null && viewInfo.getFilterInfo() != null) {
					where = viewInfo.getFilterInfo().getWhere(AppUIManager.getSession());
				}

				AppAttributeSelection select = new AppAttributeSelection();
				IAppEntitySet set = home.find(select, where);

				AppOID[] selectedIDs = set.getIdList();
				if (AppCompilerDirectives.DEBUG) {
					AppDebug
							.println("[AppAttachmentPropertySheet.RemoveOldAttachmentVersionPage] removeOldAttachmentVersion - selected "
									+ selectedIDs.length + " items");
				}

				for (int i = 0; i < selectedIDs.length; i++) {
					// Each opened record is cast to AttachedItemVersionController; any exception
					// here or in the removal leaves run, and the final save is then skipped.
					AttachedItemVersionController controller = (AttachedItemVersionController) set.open(selectedIDs[i]);

					if (AppCompilerDirectives.DEBUG) {
						AppDebug
								.println("[AppAttachmentPropertySheet.RemoveOldAttachmentVersionPage] removeOldAttachmentVersion - perform On "
										+ controller);
					}

					controller.removeOldAttachmentVersion();
				}

				// Saves a single time after the loop, and only when the set reports changes.
				if (set.isChanged()) {
					set.saveChanges();
				}

				monitor.done();
			}
		}
	}

	/**
	 * Page de maintenance..
	 */
	final class MaintenancePage implements IAppPropertyPage, IAppPropertyPage.ITrackable {
		/**
		 * Runs the attachment consistency check; it has no stored settings, so apply always
		 * succeeds and init does nothing.
		 */
		AppPropertyGroup pgCheckAttachments;

		@Override
		public void createPage(Composite parent) {
			pgCheckAttachments = new AppPropertyGroup(parent, 0,
					281479582122111L, parent.getDisplay().getSystemImage(SWT.ICON_WARNING));
			// FormLayout places the label at the top left, ending 5 pixels left of the button, and
			// places the button below the label, aligned right, with its width taken from
			// SWTUtils.getMaximumWidth.
			pgCheckAttachments.getControlPanel().setLayout(new FormLayout());
			pgCheckAttachments.setLayoutData(new RowData(true));

			final Label lblCheckAttachments = new Label(pgCheckAttachments.getControlPanel(), SWT.WRAP | SWT.LEFT);
			lblCheckAttachments.setText(AppUIManager.getLabelProvider().getLabelText(281479579369599L));

			final Button btCheckAttachments = new Button(pgCheckAttachments.getControlPanel(), SWT.PUSH);
			btCheckAttachments.setText(AppUIManager.getLabelProvider().getLabelText(281479579369605L));
			btCheckAttachments.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					checkAttachments();
				}
			});

			/*
			 * controle de positionnement...
			 */
			FormData fdCheckAttachments1 = new FormData();
			fdCheckAttachments1.left = new FormAttachment(0, 0);
			fdCheckAttachments1.top = new FormAttachment(0, 0);
			fdCheckAttachments1.right = new FormAttachment(btCheckAttachments, -5);

			lblCheckAttachments.setLayoutData(fdCheckAttachments1);

			FormData fdCheckAttachments2 = new FormData();
			fdCheckAttachments2.top = new FormAttachment(lblCheckAttachments, 5);
			fdCheckAttachments2.right = new FormAttachment(100, 0);
			fdCheckAttachments2.width = SWTUtils.getMaximumWidth(80, new Control[] { btCheckAttachments });

			btCheckAttachments.setLayoutData(fdCheckAttachments2);
		}

		public Control[] getTrackableControls() {
			// No controls are reported as trackable; an empty array is returned.
			return new Control[0];
		}

		/**
		 * Asks for confirmation first; any response other than 1 returns without doing any work.
		 * The task then runs in a progress box, which is closed in the finally block.
		 */
		private void checkAttachments() {
			int response = AppMessageBox.showMessage(281479579369608L, 281479579369611L,
					AppMessageBox.Type.OKCANCEL, AppMessageBox.Severity.WARNING, new String[0]);
			if (response != 1) {
				return;
			}

			AppProgressBox progressBox = new AppProgressBox(getParentShell(), AppUIManager.getCaptionText(
					281479582122111L, true));

			try {
				progressBox.run(false, false, new CheckAttachmenTask());
			} catch (Throwable e) {
				AppMessageBox.showError(e);
			} finally {
				progressBox.close();
			}
		}

		/**
		 * Scans every entity that has an attachment attribute or inherits from entity 555155499,
		 * skipping abstract ones and the entity whose home holds the attachment records. For each,
		 * it finds the parent ids matching the where clause, loads the attachment records linked
		 * to those ids and checks that each file exists on the one server opened for the whole
		 * pass. Returns the number of missing files; in delete mode those records are removed.
		 */
		private int checkAttachments(IProgressMonitor monitor, boolean delete, String taskTitle) {
			AttachmentServer server = AttachedItem.openAttachmentServer();
			AppEntityInfo[] entities;
			AppEntityHome parentEntity;
			AppEntityHome home;
			AppWhere where;
			AppAttributeSelection attSelect;
			AppAttributeSelection attachSelect;
			AppOID[] attachIds;
			AttachedItem attachment;
			int processed = 0, deleted = 0, processedCurrent = 0, deletedCurrent = 0;

			try {
				attSelect = new AppAttributeSelection(21L);

				attachSelect = new AppAttributeSelection();
				attachSelect.putValue(906297349L);
				attachSelect.putValue(281479567769727L);
				attachSelect.putValue(899743755L);
				attachSelect.putValue(281479588020351L);

				where = new AppWhere();
				where.putValue(1, new AppCriterium(new long[] { 68465L, 899743748L }, Boolean.TRUE));

				entities = AppObjectModel.getAllEntities();

				for (int index = 0; index < entities.length; index++) {
					if (entities[index].getAttachmentAttributeID() != null
							|| entities[index].isInheritedFrom(AppObjectModel.getEntityInfo(555155499L))) {
						if (!entities[index].isAbstract() && entities[index].getID().longValue() != 899743750L) {
							try {
								// Per-entity counters restart for each entity while the totals
								// keep growing; for example, 10 attachments with 2 missing give
								// processedCurrent=10 and deletedCurrent=2 for that entity.
								deletedCurrent = processedCurrent = 0;

								home = AppUIManager.getSession().getEntityHome(entities[index].getID());
								if (AppCompilerDirectives.DEBUG) {
									AppDebug.println("[AttachmentMaintenance] checkAttachments - get home for "
											+ home.getEntityInfo().getText());
								}

								/*
								 * get entities for current application entity...
								 */
								AppOID[] parentIds = home.find(attSelect, where).getIdList();
								parentEntity = AppUIManager.getEntityHome(899743750L);

								IAppEntitySet coll = parentEntity.find(attachSelect, new AppWhere(906297349L,
										parentIds));
								attachIds = coll.getIdList();

								for (int cntChild = 0; cntChild < attachIds.length; cntChild++) {
									attachment = (AttachedItem) coll.open(attachIds[cntChild], attachSelect);
									if (!attachment.fileExistsOnAttachmentServer(server)) {
										if (delete) {
											// The maintenance history line is written while the
											// record is still open, before the record is deleted
											// from the set.
											new AttachedItem.HistoryLineByMaintenance(attachment).run();
											coll.delete(attachIds[cntChild]);
											AppLog.log("System", "Attachment " + attachment.toString() + " removed");
										} else {
											AppLog.log("System", "Attachment " + attachment.toString()
													+ " is not on the attachment server");
										}
										// Counts a missing file in both modes, so in check mode
										// deleted means "not found", not "removed".
										deleted++;
										deletedCurrent++;
									}

									processed++;
									processedCurrent++;

									// In delete mode the task name is cleared; in check mode it
									// shows the entity, the position, the entity's total and the
									// number missing so far.
									if (delete) {
										monitor.setTaskName("");
									} else {
										monitor.setTaskName(AppUIManager.getLabelText(281479984775310L, new String[] {
												entities[index].getText(), "" + processedCurrent,
												"" + attachIds.length, "" + deletedCurrent }));
									}
								}

								// Saves once per entity, only in delete mode and only when the set
								// changed, so check mode never writes.
								if (delete && coll.isChanged()) {
									coll.saveChanges();
								}
							} catch (Exception e) {
								AppLog.log("System", "an error occurred while processing attachments : "
										+ e.getMessage());
							}
						}
					}
				}

				// An information box with the log file path is shown only after a delete pass or a
				// clean check. A check that finds missing files only logs the result, and the
				// caller then decides whether to delete.
				if (delete || deleted == 0) {
					AppLog.log("System", "Attachments check completed, " + processed + " attachments checked, "
							+ deleted + " attachments removed.");
					monitor.setTaskName(AppUIManager.getLabelText(281479984775310L,
							new String[] { AppUIManager.getLabelText(281479347831277L), "" + processed,
									"" + processed, "" + deleted }));
					AppMessageBox.showInformation(taskTitle, 281479984775316L,
							new String[] { AppLog.getLogfile() });
				} else {
					AppLog.log("System", "Attachments check completed, " + processed + " attachments checked, "
							+ deleted + " attachments are not on Attachment.");
					monitor.setTaskName(AppUIManager.getLabelText(281479984775310L,
							new String[] { AppUIManager.getLabelText(281479347831277L), "" + processed,
									"" + processed, "" + deleted }));
				}
			} finally {
				try {
					// The server is closed even when the scan throws, and errors from close are
					// ignored so they cannot hide the original exception.
					if (server != null) {
						server.close();
					}
				} catch (Throwable ignored) {
				}
			}

			// CheckAttachmenTask treats a value above zero as the signal to offer deletion.
			return deleted;
		}

		/**
		 * Runs a check-only pass first and offers deletion only when files are missing; a response
		 * of 3 starts a second pass in delete mode. That pass re-checks every attachment against
		 * the server, so a file that appears between the two passes is kept.
		 */
		final class CheckAttachmenTask implements IRunnableWithProgress {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				String title = AppUIManager.getLabelText(281479582122111L);

				monitor.beginTask(title, IProgressMonitor.UNKNOWN);

				try {
					if (checkAttachments(monitor, false, title) > 0) {
						if (AppMessageBox.showConfirm(281479579369608L, 281478412304467L, new Object[0]) == 3) {
							checkAttachments(monitor, true, title);
						}
					}
				} catch (Throwable ex) {
					AppMessageBox.showError(title, ex);
				}

				// Reached even after an error, because the catch above takes every Throwable.
				monitor.done();
			}
		}

		@Override
		public boolean apply() {
			return true;
		}

		@Override
		public void init() {
		}

		@Override
		public String getText() {
			return AppDictionary.getInstance().getLabelText(281479579369602L);
		}
	}
}
