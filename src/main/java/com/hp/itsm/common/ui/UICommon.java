package com.hp.itsm.common.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.actions.AppActions;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppProjectViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.AppVersionInfo;
import com.hp.ifc.types.AppCalendar;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppAbstractCartridge;
import com.hp.ifc.ui.AppConsole;
import com.hp.ifc.ui.AppDataFormManager;
import com.hp.ifc.ui.AppExtenderInfo;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.FormEvent;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppExtendable;
import com.hp.ifc.ui.cpl.AppGeneralSettingsPropertySheet;
import com.hp.ifc.ui.cpl.AppRegionalSettingsPropertySheet;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntity;
import com.hp.itsm.common.cl.ITSMUtilities;
import com.hp.itsm.configuration.cl.UICiStructureViewInfo;
import com.hp.itsm.configuration.ui.UIGenerateCiActionInfo;
import com.hp.itsm.servicedesk.cl.PredecessorRelUtilities;
import com.hp.itsm.servicedesk.cl.WFIncident;
import com.hp.itsm.servicedesk.ui.UICreateChangeActionInfo;
import com.hp.itsm.servicedesk.ui.UICreateIncidentActionInfo;
import com.hp.itsm.servicedesk.ui.UICreateProblemActionInfo;
import com.hp.itsm.servicedesk.ui.UICreateServiceCallActionInfo;
import com.hp.itsm.servicedesk.ui.UICreateSubcontractServicecallActionInfo;
import com.hp.itsm.servicedesk.ui.UICreateWorkorderActionInfo;
import com.hp.itsm.servicedesk.ui.UIForwardEmailSCActionInfo;
import com.hp.itsm.servicedesk.ui.UIImpactedServicesActionInfo;
import com.hp.itsm.servicedesk.ui.UIOccasionalOutageForm;
import com.hp.itsm.servicedesk.ui.UIReplyAllEmailSCActionInfo;
import com.hp.itsm.servicedesk.ui.UIReplyEmailSCActionInfo;
import com.hp.itsm.servicedesk.ui.UIServiceCallImpactedServicesActionInfo;
import com.hp.itsm.servicedesk.ui.UIUpdateWorkorderPredecessorActionInfo;
import com.hp.itsm.servicedesk.ui.checklist.UIChecklistActionInfo;
import com.hp.itsm.slm.ui.UICreateOVISconfigurationfileActionInfo;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Cartridge of the Service Desk: registers actions, data forms, views and form event handlers.
 */
public class UICommon extends AppAbstractCartridge
{
	/**
	 * Standard event handler
	 */
	private final Listener fehGeneral = new Listener()
	{
		public void handleEvent(Event event)
		{
			FormEvent fe;

			// The cast assumes only FormEvents arrive, since this listener is registered only
			// through addOnFormEvent.
			fe = (FormEvent) event;
			generalEntityEvent(fe.form, fe);
		}
	};

	/**
	 * Workflow event handler
	 */
	private final Listener fehWorkflow = new Listener()
	{
		public void handleEvent(Event event)
		{
			FormEvent fe;
			fe = (FormEvent) event;
			workflowEntityEvent(fe.form, fe);
		}
	};

	/**
	 * <code>UICommon</code> constructor.
	 */
	public UICommon()
	{
		super(new AppVersionInfo(1, 0, 0, "Service Desk",
			AppSystem.getVersionInfo().getCompanyName(),
			"The Service Desk of " + AppSystem.getVersionInfo().getProductName(),
			AppSystem.getVersionInfo().getCopyright()));

		// register actions
		AppActions.addAction(new UIGenerateCiActionInfo());
		AppActions.addAction(new UIReplyActionInfo());
		AppActions.addAction(new UICloseActionInfo());
		AppActions.addAction(new UIChecklistActionInfo());
		AppActions.addAction(new UICommitActionInfo());
		AppActions.addAction(new UICreateSubcontractServicecallActionInfo());
		AppActions.addAction(new UIImpactedServicesActionInfo());
		AppActions.addAction(new UIServiceCallImpactedServicesActionInfo());
		AppActions.addAction(new UICreateIncidentActionInfo());
		AppActions.addAction(new UICreateProblemActionInfo());
		AppActions.addAction(new UICreateChangeActionInfo());
		AppActions.addAction(new UICreateWorkorderActionInfo());
		AppActions.addAction(new UIUpdateWorkorderPredecessorActionInfo());
		AppActions.addAction(new UICreateOVISconfigurationfileActionInfo());
		AppActions.addAction(new UIReplyEmailSCActionInfo());
		AppActions.addAction(new UIReplyAllEmailSCActionInfo());
		AppActions.addAction(new UIForwardEmailSCActionInfo());
		AppActions.addAction(new UICreateServiceCallActionInfo());

		// register default editor
		AppDataFormManager.registerDataWindow(73987, UICodeTextForm.class);

		// Each call maps an entity ID to the form class used as its default editor.
		AppDataFormManager.registerDataWindow(281481408479234L, UIPeriodicOutageForm.class);

		AppDataFormManager.registerDataWindow(281484306677771L, UIInboundEmailAddressDialog.class);

		AppDataFormManager.registerDataWindow(281481183297537L, UIOccasionalOutageForm.class);

		AppDataFormManager.registerDataWindow(923336728, UIServiceEventRelationForm.class);

		AppViews.addView(new UICiStructureViewInfo());

		AppProjectViewInfo viewProject;
		AppOID idView;
		AppProjectViewInfo.PredecessorInfo infoPredecessor;
		AppFieldInfo infoField;
		IAppViewInfo view;

		// idView is passed to AppProjectViewInfo and is also the first element of the start and
		// end field paths below. These must stay equal.
		idView = new AppOID(724041786);

		// Global Project View
		viewProject = new AppProjectViewInfo(new AppOID(724041768),
			idView, AppUIManager.getSession().getRoleInfo());

		// A two-element path from the view's entity to the attribute shown as start date. The end
		// date below uses the same form with a different attribute.
		infoField = new AppFieldInfo(new AppOID[] {
																new AppOID(724041786),
																new AppOID(70371)
																});
		infoField.setDisplayFormat(8007);
		viewProject.setStartDate(infoField);

		infoField = new AppFieldInfo(new AppOID[] {
																new AppOID(724041786),
																new AppOID(70372)
																});
		infoField.setDisplayFormat(8007);
		viewProject.setEndDate(infoField);

		// The predecessor info is applied to whatever AppViews returns for idView after
		// registration, and only if that is an AppProjectViewInfo. Otherwise the view keeps no
		// predecessor info.
		infoPredecessor = new AppProjectViewInfo.PredecessorInfo(281478685589508L,
																								281478685589511L,
																								281478685589509L);
		AppViews.addView(viewProject);

		view = AppViews.getView(idView);
		if (view instanceof AppProjectViewInfo)
			((AppProjectViewInfo) view).setPredecessorInfo(infoPredecessor);

		// Change Project View
		idView = new AppOID(281478669139983L);
		// Same setup as the global project view. The first element of each field path must equal
		// this idView, and the predecessor info is applied after registration.
		viewProject = new AppProjectViewInfo(new AppOID(281478598230022L),
			idView, AppUIManager.getSession().getRoleInfo());

		infoField = new AppFieldInfo(new AppOID[] {
																new AppOID(281478669139983L),
																new AppOID(70371)
																});
		infoField.setDisplayFormat(8007);
		viewProject.setStartDate(infoField);

		infoField = new AppFieldInfo(new AppOID[] {
																new AppOID(281478669139983L),
																new AppOID(70372)
																});
		infoField.setDisplayFormat(8007);
		viewProject.setEndDate(infoField);

		infoPredecessor = new AppProjectViewInfo.PredecessorInfo(281478685130758L,
																								281478685130761L,
																								281478685130759L);
		AppViews.addView(viewProject);

		view = AppViews.getView(idView);
		if (view instanceof AppProjectViewInfo)
			((AppProjectViewInfo) view).setPredecessorInfo(infoPredecessor);

		IAppEntity user;

		/* Refresh session-sensitive user resources. */
		if ((user = ITSMUtilities.getCurrentPersonEntity(AppUIManager.getSession())) != null)
		{
			AppResourceManager ur;

			ur = AppUIManager.getUserResources();
			// These five attribute IDs are the same ones written by setUserOptionsGeneral, so
			// change both places together.
			ur.setProperty("Notification.FlashTrayIcon4Group", new Boolean(
					user.getValueAsBoolean(633318802915865L)));

			ur.setProperty("Notification.Email4Group", new Boolean(user.getValueAsBoolean(633318802915858L)));

			ur.setProperty("Notification.FlashTrayIcon", new Boolean(user.getValueAsBoolean(3599630341L)));

			ur.setProperty("Notification.Email", new Boolean(user.getValueAsBoolean(3599630340L)));

			ur.setProperty("Notification.EmailApproval", new Boolean(user.getValueAsBoolean(281484590120962L)));
		}
	}


	/**
	 * Called by the system to add extension to the views, dataforms, reports or property sheets
	 * of the following entities/property sheets of this plug-in: <none><br>
	 * of all remaining entities. The view can be identified by view ID.
	 * The form can be identified by form entity ID. The property sheet can be identified by its class name.
	 * @param	extendable		the object to extend
	 */
	public void addExtensions(IAppExtendable extendable)
	{
		// Any exception is logged and not rethrown. A failure after the first listener leaves the
		// form with fehGeneral but without fehWorkflow.
		try
		{
			if (extendable instanceof IAppDataWindow)
			{
				IAppDataWindow dataform;

				dataform = (IAppDataWindow) extendable;
				dataform.addOnFormEvent(fehGeneral);
				// fehGeneral goes on every data window, but fehWorkflow only on those whose entity
				// is assignable from 555679794. The title-bar handling therefore runs only for
				// such forms.
				if (dataform.getEntityInfo().isAssignableFrom(new AppOID(555679794L)))
					dataform.addOnFormEvent(fehWorkflow);
			}
			else if (extendable instanceof AppConsole)
			{
			}
			else if (extendable instanceof AppGeneralSettingsPropertySheet)
				((AppGeneralSettingsPropertySheet) extendable).addPropertyPage(new UIGeneralSettings());
			else if (extendable instanceof AppRegionalSettingsPropertySheet)
				((AppRegionalSettingsPropertySheet) extendable).addPropertyPage(new UIUpdateAllPricesDialog());
		}
		catch(Exception ex)
		{
			AppLog.log(ex);
		}
	}


	/**
	 * Returns the list of AppExtenderInfo objects associated with this object
	 * @return	the list of <code>AppExtender</code> objects
	 * @see com.hp.ifc.ui.IAppDataWindow#getExtensions
	 */
	public AppExtenderInfo[] getExtensions()
	{
		// A new array with new extender info objects is built on every call.
		return new AppExtenderInfo[] {
			new UIMailPropertySheet.ExtenderInfo(),
			new UIReportSettingsPropertySheet.ExtenderInfo(),
			new UIArchiveSettingsPropertySheet.ExtenderInfo()
			};
	}


	/**
	 * Called by the system to remove extension of the  views, dataforms, reports or property sheets
	 * of the following entities/property sheets of this plug-in: <none><br>
	 * of all remaining entities. The view can be identified by view ID.
	 * The form can be identified by form ID. or in the form object the owner entity type is available.
	 * The property sheet can be identified by its class name.
	 * @param	extendable		the object to extend
	 */
	public void removeExtensions(IAppExtendable extendable)
	{
		if (extendable instanceof IAppDataWindow)
		{
			IAppDataWindow dataform;

			dataform = (IAppDataWindow) extendable;
			// The listener fields are final, so the instances removed here are the same ones added
			// in addExtensions.
			dataform.removeOnFormEvent(fehGeneral);
			dataform.removeOnFormEvent(fehWorkflow);
		}
	}

	/**
	 * Handles workflow entity events
	 * @param	control	form
	 * @param	fe		current event object
	 */
	private final void workflowEntityEvent(Object control,
																			FormEvent fe)
	{
		IAppDataWindow form;
		IAppEntity entity;
		AppEntityEvent pe;

		// fe.data must be an AppEntityEvent or null for every event type, because it is cast
		// before the switch. There is no catch here, so exceptions reach the caller of the
		// listener.
		form = (IAppDataWindow) control;
		entity = form.getEntity();
		pe = (AppEntityEvent) fe.data;
		switch (fe.type)
		{
			// Event types 6 and 7 refresh the title bar whatever changed.
			case 6:
			case 7:
				// Did something change within the instance?
				updateTitleBar(form, entity);
				break;

			case 11:
				switch (pe.reason)
				{
					case 1:
						// Is it the task's start or end date?
						if (pe.attribute[0].equals(556335111L)) // Start date?
							updateTitleBar(form, entity);
						else if (pe.attribute[0].equals(556335112L)) // End date?
							updateTitleBar(form, entity);
						break;
				}
				break;
		}
	}


	/**
	 * Handles general entity actions
	 * @param	control	form
	 * @param	fe		current event object
	 */
	private final void generalEntityEvent(Object control,
																			FormEvent fe)
	{
		// Exceptions are only logged here. Only the branches below that show a Throwable reach the
		// user.
		try
		{
			AppEntityEvent pe;
			IAppEntity entity;

			pe = (AppEntityEvent) fe.data;
			entity = ((IAppDataWindow) control).getEntity();
			switch (fe.type)
			{
				case 11:
					switch (pe.reason)
					{
						case 13:
							if (pe.argument instanceof Throwable)
								AppMessageBox.showError((Throwable) pe.argument);
							break;
						case 10010:
							if (pe.attribute[0].equals(884867074L) && entity instanceof WFIncident)
							{
								WFIncident incident = (WFIncident) entity;
								try
								{
									// Only a return value of 3 clears the attribute; any other
									// answer leaves the incident unchanged. The inner catch shows
									// the error to the user instead of letting the outer catch log
									// it.
									if (AppMessageBox.showConfirm(281484874481669L,
										281484874481666L, new Object[] {}) == 3)
									{
										incident.setValue(281478535249927L, null);
										return;
									}
								}
								catch (Throwable t)
								{
									AppMessageBox.showError(t);
								}
							}
							break;
						case 10020:
							if (pe.argument instanceof Throwable)
							{
								if (AppMessageBox.showConfirm(((Throwable) pe.argument).getMessage()) == 3)
								{
									IAppDataWindow formArray[];
									IAppEntity entityArray[];
									int counter;
									int subCounter;

									// The open forms and the changed entities are both read before
									// updateEntities runs, and the loop below works on those
									// earlier results.
									formArray = AppDataFormManager.getOpenedForms();
									entityArray = PredecessorRelUtilities.getChangedEntities();
									PredecessorRelUtilities.updateEntities(entity);
									// Refresh every open form that shows one of the changed entities
									for (counter = 0; counter < formArray.length; counter ++)
									{
										// Each open form is compared with each changed entity by
										// ID, so the cost is forms × entities. Forms without an
										// entity are skipped, and a form matching two entries is
										// refreshed twice.
										for (subCounter = 0; subCounter < entityArray.length; subCounter ++)
										{
											if (formArray[counter].getEntity() != null)
											{
												if (AppOID.equals(formArray[counter].getEntity().getID(), entityArray[subCounter].getID()))
													formArray[counter].getEntity().refreshEdit();
											}
										}
									}
								}
							}
							break;
					}
					break;
			}
		}
		catch(Exception ex)
		{
			AppLog.log(ex);
		}
	}


	/**
	 * Handles notify entity events
	 * @param	control	form
	 * @param	fe		current event object
	 */
	private final void notifyEntityEvent(Object control,
																				FormEvent fe)
	{
		try
		{
			AppEntityEvent pe;

			pe = (AppEntityEvent) fe.data;
			switch (fe.type)
			{
				case 11:
					switch (pe.reason)
					{
						case 13:
							// The argument must be a Long. Anything else throws
							// ClassCastException, which is only logged.
							AppMsg.create(((Long) pe.argument).longValue());
							break;
					}
					break;
			}
		}
		catch(Exception ex)
		{
			AppLog.log(ex);
		}
	}


	/**
	 * Updates the form's title bar as a function of the service task.
	 * @param	form		the form to be updated
	 * @param	entity		the current entity instance
	 */
	private static void updateTitleBar(IAppDataWindow form, IAppEntity entity)
	{
		try
		{
			Double start;
			Double end;

			// Both values must be Double or null. Any other type throws ClassCastException, which
			// the catch below reports to the user.
			start = (Double) entity.getValue(556335111L);
			end = (Double) entity.getValue(556335112L);
			// The bar is hidden unless the task has a start date and no end date yet. Only then is
			// a day difference computed.
			if (start == null || end != null)
			{	// The task must ALWAYS have a start date and no end date
				form.setTitleBarVisible(false);
			}
			else
			{	// The task must be started today, yesterday or another day
				int diff; // In days.
				AppCalendar dayStart;
				AppCalendar dayEnd;

				// dayEnd holds the task's start date converted to local time and dayStart holds
				// the current local time, so a negative diff means the start lies in the past.
				dayEnd = AppTimeZone.toLocalTime(new AppCalendar(start.doubleValue()));
				dayStart = AppTimeZone.getCurrentLocal();

				// Compute difference between dates in days (one day is 864000000000 units of 100 ns).
				diff = (int) ((dayEnd.get24HDate().toLong(true) -
					dayStart.get24HDate().toLong(true)) / 864000000000L);
				switch (diff)
				{
					case -1:
						// The task started yesterday
						form.setTitle(AppUIManager.getLabelText(3641835524L));
						form.setTitleImage(AppUIManager.getImageProvider().getIcon("SeverityWarning"));
						break;
					case 0:
						// The task started today
						form.setTitle(AppUIManager.getLabelText(3641835526L));
						form.setTitleImage(AppUIManager.getImageProvider().getIcon("SeverityInformative"));
						break;
					case 1:
						// The task will start tomorrow
						form.setTitle(AppUIManager.getLabelText(3641835525L));
						form.setTitleImage(AppUIManager.getImageProvider().getIcon("SeverityInformative"));
						break;
					default:
						// Only a diff of 2 or more days either way reaches here. The label's %1 is
						// replaced by the day count, made positive for the past, so a start 3 days
						// ago inserts "3".
						if (diff < 0)
						{	// The task started 'diff' days ago
							form.setTitle(AppUtilities.replace(AppUIManager.getLabelText(
								4440522758L), "%1", "" + ( -diff), true));

							form.setTitleImage(AppUIManager.getImageProvider().getIcon("SeverityWarning"));
						}
						else
						{	// It is assumed that the task WILL start 'diff' days ahead
							form.setTitle(AppUtilities.replace(AppUIManager.getLabelText(
								4440522757L), "%1", "" + diff, true));

							form.setTitleImage(AppUIManager.getImageProvider().getIcon("SeverityInformative"));
						}
				}
				form.setTitleBarVisible(true);
			}
		}
		catch(Throwable t)
		{
			AppMessageBox.showError(t);
		}
	}


	/**
	 * Called by the system to supply additional search fields in the Search tab of an AppFilterSearchPage if all passed data rows
	 * shows the same entity. These additional fields are in context of the passed data rows and will be added to the search property
	 * sheet of the Search tab of an search dialog.<br>
	 * Used e.g. by the common function module to supply additional search fields for email addresses.
	 * The caller will only call this method once per entity and list control.<br>
	 * <br>
	 * <b>Note</b>: This method is called during an running refresh operation on the UI thread.
	 *
	 * @param	entityInfo		info of the entity in the same context as the actual data rows
	 * @return	null (if no fields must be added) or an array of attribute items for adding as search fields to the Search tab.
	 *			Only attibute fileds of the passed entity and related entities or attributes without entities are allowd.<br>
	 * @see com.hp.ifc.ui.cpl.AppResourceSearchPage#getSearchFields(AppEntityInfo)
	 */
	public AppFilterInfo.AttributeItem[] getSpecialSearchFields(AppEntityInfo entityInfo)
	{
		return ITSMUtilities.getSpecialSearchFields(entityInfo);
	}

	/**
	 * Tests if the passed attribute or attribute in the path is an inbound or outbound e-mail address
	 * @param	attributeInfo	attribute info object
	 * @return	<code>true</code> if the passed attribute is part of an e-mail address
	 */
	public boolean isOrHasEmailAttribute(AppAttributeInfo attributeInfo)
	{
		// Two attribute IDs count as e-mail attributes on their own. For any other attribute the
		// target entity decides, and an attribute without a target entity is never one.
		if (attributeInfo.getID().longValue() == 757989457L ||
				attributeInfo.getID().longValue() == 735969295L)
			return true;
		else
		{
			AppEntityInfo entityInfo;

			entityInfo = attributeInfo.getEntityToInfo();
			if (entityInfo == null) return false;

			// The attribute 281478244990989 is excluded even when it points to one of the three
			// entities.
			if (attributeInfo.getID().longValue() != 281478244990989L && //EmailSendAddress
				(
				entityInfo.getID().longValue() == 555155484L || // POPersonAddress
				entityInfo.getID().longValue() == 555155488L || // POPersonExternalAddress
				entityInfo.getID().longValue() == 555679840L)) // POAccount
				return true;
		}
		return false;
	}


	/**
	 * Called by the system to see if this cartridge supports a certain data object data source that can be used in views or forms.<br>
	 * For entities, this method is called during install/update time of the entity to query supported entities.
	 * Use the method <I>setSupportsDataObject</I> to add more data objects than the calling OIDs here.
	 * @param	dataObject	a class derived from AppDataFormObject or AppDefine.DataSource object
	 * @param	context		an optional context
	 * @return	=0	if the data object is not supported<br>
	 *			>0	if the data object is supported, higher numbers will leading to more specifc calls here.
	 * @see com.hp.ifc.ui.AppAbstractCartridge#setSupportsDataObject
	 */
	public int supportsDataObject(Object dataObject, Object context)
	{
		return 0;
	}


	/**
	 * Called by the system if the data object of a view, dataform or report is changed during runtime to see if another entity should
	 * accept the data object (a virtual class implementation can show the same editor)
	 * @param	dataObject	a class derived from AppDataFormObject or AppDefine.DataSource object
	 * @param	context		an optional context
	 */
	public void acceptDataObject(Object dataObject, Object context)
	{

	}


	/**
	 * Sets the user options for the current user.
	 *
	 * @param	isFlash4Group	flash top tray icon for group assignments if <code>true</code>
	 * @param	isEmail4Group	send an e-mail notification for group assignments if <code>true</code>
	 * @param	isFlash			flash top tray icon if <code>true</code>
	 * @param	isEmail			send an e-mail notification if <code>true</code>
	 * @param	isEmailApproval	send an e-mail notification for approvals if <code>true</code>
	 */
	public static void setUserOptionsGeneral(Boolean isFlash4Group,
																						Boolean isEmail4Group,
																						Boolean isFlash,
																						Boolean isEmail,
																						Boolean isEmailApproval)
	{
		AppEntityHome home;
		IAppEntity userEntity;
		AppOID userID;

		home = AppUIManager.getSession().getEntityHome(new AppOID(555155484L));
		userID = ITSMUtilities.getCurrentPerson(AppUIManager.getSession());
		// With no current person, nothing is opened or saved.
		if (userID != null)
		{
			userEntity = home.open(userID, new AppAttributeSelection(), false);
			// The edit is saved only if at least one value actually changed. A null option is
			// passed to setValue as it is.
			userEntity.beginEdit();
			// These are the same five attribute IDs the constructor reads into user resources, so
			// change both places together.
			userEntity.setValue(633318802915865L, isFlash4Group);
			userEntity.setValue(633318802915858L, isEmail4Group);
			userEntity.setValue(3599630341L, isFlash);
			userEntity.setValue(3599630340L, isEmail);
			userEntity.setValue(281484590120962L, isEmailApproval);
			if (userEntity.isChanged())
				userEntity.saveEdit();
		}
	}
}
