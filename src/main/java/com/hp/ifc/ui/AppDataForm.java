/*
 * Shows one entity in an SWT dialog window and lets the user edit it through an AppDataEntity and
 * its data binder. The constructor stores the form and entity info, and initializeForm builds the
 * data entity before the shell exists, because createDialogArea needs it to build the command bar,
 * a hidden title bar, the data pane (inside an attachment splitter when the entity has an
 * attachment attribute) and a usage status bar. The open methods load a new, selected or given
 * entity, then refresh the title, template and command bar and register usage with
 * AppEntityUsageManager. After that they run UI rules, which may close the form again. The fields
 * modified, alreadyModified and context track unsaved edits so usage reports can be sent and later
 * undone, and close unregisters usage, disposes the binder and fires a form event. Static openForm
 * opens a form by name from command-line style arguments, and the nested classes list the users of
 * the entity.
 */
package com.hp.ifc.ui;

import com.hp.ifc.ev.uir.AppUIRuleManager;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppGeneralSettings;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.rep.rules.uirules.AppUIRules;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.cli.AppCmdLineArguments;
import com.hp.ifc.ui.cli.AppCmdLineCriteria;
import com.hp.ifc.ui.cli.AppCmdLineFillers;
import com.hp.ifc.ui.cli.AppCmdLineListDialog;
import com.hp.ifc.ui.cli.AppCmdLineOptions;
import com.hp.ifc.ui.cmd.EditPasteSpecialAction;
import com.hp.ifc.ui.cmd.FileChooseTemplateAction;
import com.hp.ifc.ui.fld.AppAttachmentField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.print.AppPrintInfo;
import com.hp.ifc.ui.print.AppPrintUtilities;
import com.hp.ifc.ui.print.IAppXMLPrintable;
import com.hp.ifc.ui.util.MethodInvocationAction;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppEntityUsageManager;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppTimeStats;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.AppCriterium;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.util.rscman.AppResourceManager;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppEntityCheck;
import com.hp.ifc.wf.AppEntityEvent;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;
import com.hp.ifc.wf.IAppEntitySetListener;
import com.hp.itsm.servicedesk.cl.WFWorkorder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Serves as an entity and entity-info provider, which lets the command bar adapt back to the form.
 * It is also an entity set listener for sub-entity sets of the current entity, and a property
 * change listener that relays data binder events to its own listeners.
 */
public class AppDataForm extends AppDialog implements IAppEntityInfoProvider, IAppEntityProvider, IAppDataWindow, IAppPrintable, IAppXMLPrintable, IAppExtendable, IAppEntitySetListener, IPropertyChangeListener {

	/**
	 * Created once in initializeForm and reused on later reinitialisation; most methods
	 * dereference it without a null check, so it must exist before the shell is created.
	 */
	protected AppDataEntity oDataEntity;
	/**
	 * May be null; the base createDataPane then builds no data pane, and the form keeps only the
	 * base selection and attachment handling.
	 */
	protected AppFormInfo oFormInfo;
	protected AppEntityInfo oEntityInfo;

	protected AppTitleBar titleBar;
	protected AppCommandBar commandbar;
	protected Control oDataPane;

	/**
	 * Data panes replaced by applySubform are collected here and handled again in close when a
	 * subform was inserted.
	 */
	private AppList oldPaneList;
	private String sFormName;

	/**
	 * Bound to the entity's attachment attribute and shown in the lower part of the splitter only
	 * while it holds items.
	 */
	private AppAttachmentField oAttachment;
	private SashForm oAttachmentSplitter;

	/**
	 * Explicit read-only request; getReadonly also reports read-only when the entity's state or
	 * rights forbid saving.
	 */
	private boolean readOnly = false;
	/**
	 * When set, closing a form with an inserted subform ends the JVM through System.exit.
	 */
	private boolean bStandalone = false;
	/**
	 * Stylesheet name without folder or extension; createPrintInfo turns it into a path, and
	 * loadPreferences may replace it.
	 */
	private String currentStyleSheet = "Memo";

	private Listener ehEntityEvent;

	/**
	 * Selection passed to the constructor; initializeForm uses it directly only for the entity
	 * whose ID is 208, other entities get a computed selection.
	 */
	private AppAttributeSelection oSelection;

	/**
	 * Set by applySubform; tells close to reset the form's insertion markers and clean up the
	 * replaced panes.
	 */
	private boolean insertedSubform = false;

	/**
	 * Created only when the form is not in dialog mode, so every use checks it for null first.
	 */
	private EntityUsageStatusBar usageOverview;

	/**
	 * Dialog mode suppresses the command bar, the title bar, the window status bar and the usage
	 * status bar.
	 */
	private boolean dialog;

	/**
	 * Usage context for AppEntityUsageManager: the entity ID of the outermost ancestor data form,
	 * set only when changes are transferred on save alone; null otherwise.
	 */
	private Long context;
	/**
	 * True while a modification of the current entity has been reported as usage; each change of
	 * state is reported once and reset on save, move, close or read-only.
	 */
	private boolean modified = false;
	/**
	 * Records that the entity was already changed when a context was found, so the form neither
	 * reports nor undoes a modification of its own.
	 */
	private boolean alreadyModified = false;
	/**
	 * Users found by checkForOtherUsers, kept until showWindow or entityEvent shows them in a
	 * viewer and clears the array.
	 */
	private AppOID[] allUsingUsers = null;
	/**
	 * Tells whether allUsingUsers holds editing users (true) or viewing users (false); this picks
	 * the viewer title.
	 */
	private boolean editors = false;

	/**
	 * Appended to getPreferencesID to build the key of the pane weights in the form preferences.
	 */
	private static final String sSplitterPosition = "SplitterPosition";
	private static final String sCurrentStyleSheet = "CurrentStyleSheet";

	/**
	 * Receives the binder's property change events relayed by propertyChange.
	 */
	private ListenerList listeners = new ListenerList();
	/**
	 * Receives FormEvent notifications sent by formEvent.
	 */
	private ListenerList formListeners = new ListenerList();

	/**
	 * Last data field that received focus; updatePendingChanges validates this field, not the one
	 * currently holding focus.
	 */
	private IAppDataField activeDataField = null;

	/**
	 * Set by openNew so close unregisters usage of the entity even though the form started
	 * editable.
	 */
	private boolean isNewOpen = false;
	/**
	 * Read-only state at the time the record was opened; close skips usage cleanup when it was
	 * true and no new open happened.
	 */
	private boolean isInitReadonly = true;

	//key under which a control stores the data field it belongs to
	public static final String FIELD_KEY = "sd.form.field";

	/**
	 * Set after P6681Close or when AppDataFormManager.unregister succeeds in close; callers query
	 * it through isP6681Closed.
	 */
	private boolean p6681Closed = false;

	/**
	 * Set by handleShellCloseEvent after it validated the active field, so close does not validate
	 * a second time.
	 */
	private boolean pendingChangesUpdated = false;

	public static final String REVISION = "$Revision: 245 $";

	/**
	 * Shared adapter installed on every field control; registFocusListeners replaces it each time
	 * it runs.
	 */
	private FocusAdapter focusAdapater;


	/***
	 * Constructor for a data form of the given form info
	 * @param parentShell
	 * @param oForminfo
	 */
	public AppDataForm(Shell parentShell, AppFormInfo oForminfo) {
	    // Takes entity info and form name from the form info and creates the shell right away, not
	    // in dialog mode and with zero rights.
	    this(parentShell, oForminfo.getEntityInfo(), null, oForminfo.toString(), oForminfo, false, 0, false);
	}

	/**
	 * Constructor for a data form without form info
	 * @param parentShell
	 * @param oEntityInfo
	 * @param oForm
	 * @param sFormName
	 */
	protected AppDataForm(Shell parentShell, AppEntityInfo oEntityInfo, AppAttributeSelection oForm, String sFormName) {
		this(parentShell, oEntityInfo, oForm, sFormName, null, false, 0, false);
	}

	/**
	 * Constructor for a data form without form info
	 * @param parentShell
	 * @param oForminfo
	 * @param oEntityInfo
	 * @param oForm
	 */
	protected AppDataForm(Shell parentShell, AppFormInfo oForminfo, AppEntityInfo oEntityInfo, AppAttributeSelection oForm) {
		this(parentShell, oEntityInfo, oForm, "", null, false, 0, false);
	}

	/**
	 * Constructor which creates the form immediately
	 * @param parentShell
	 * @param oEntityInfo
	 * @param oForm
	 * @param sFormName
	 * @param oFormInfo
	 * @param dialog
	 * @param rights
	 */
	protected AppDataForm(Shell parentShell, AppEntityInfo oEntityInfo, AppAttributeSelection oForm, String sFormName, AppFormInfo oFormInfo, boolean dialog, int rights) {
		// Same as the full constructor with delayCreate false, so the shell is created
		// immediately.
		this(parentShell, oEntityInfo, oForm, sFormName, oFormInfo, dialog, rights, false);
	}

	/***
	 * Constructor
	 * @param parentShell
	 * @param oEntityInfo
	 * @param oSelection
	 * @param sFormName
	 * @param oFormInfo
	 * @param dialog
	 * @param rights
	 * @param delayCreate - if true, the window is not created yet
	 */
	protected AppDataForm(Shell parentShell, AppEntityInfo oEntityInfo, AppAttributeSelection oSelection, String sFormName, AppFormInfo oFormInfo, boolean dialog, int rights, boolean delayCreate) {
		// The shell style must be set before create(), which the last lines of this constructor
		// may call.
		super(parentShell);
		setShellStyle(getDefaultStyle());

		this.oEntityInfo = oEntityInfo;
		this.oFormInfo = oFormInfo;
		this.oSelection = oSelection;
		this.dialog = dialog;
		this.sFormName = sFormName;
		// The window status bar appears only outside dialog mode and only if the superclass
		// already had it enabled.
		setShowStatusBar(!dialog && isShowStatusBar());

		// Entity events arrive as SWT Events whose data field carries the AppEntityEvent; this
		// listener unwraps it for entityEvent.
		ehEntityEvent = new Listener () {
			public void handleEvent (Event event) {
				entityEvent((AppEntityEvent)event.data);
			}
		};

		// Must precede create(), because createDialogArea reads oDataEntity and its binder to
		// build the panes.
		initializeForm();

		// With delayCreate the caller must call create() before showing the form, or no controls
		// exist.
		if(!delayCreate) {
			create();
		}
		// Window icons in 16 and 32 pixel sizes come from the image provider for the entity type.
		if(oEntityInfo != null) {
			Image image = AppUIManager.getImageProvider().getImage(oEntityInfo, 16);
			Image image32 = AppUIManager.getImageProvider().getImage(oEntityInfo, 32);
			setImage(image, image32);
		}
	}

	protected int getDefaultStyle(){
		// SHELL_TRIM gives a resizable window with title, close, minimize and maximize buttons.
		return SWT.SHELL_TRIM | getDefaultOrientation();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Unregisters the form from AppDataFormManager even when the shell is disposed without
		// going through close.
		newShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				AppDataFormManager.unregisterDirect(AppDataForm.this);
			}
		});
	}

	/***
	 * Sets the focus to the data pane.
	 */
	public void setFocus() {
		// The data pane is null for forms without form info; focus then stays where it is.
		if (oDataPane != null) {
			oDataPane.setFocus();
		}
	}

	/**
	 * Focus listeners are installed after showing so they reach every field control that exists at
	 * that point.
	 */
	protected void afterShow() {
		super.afterShow();
		registFocusListeners();
		setText(getTitleText());
		setFocus();

		if (null != usageOverview) {

			// The usage bar is shown only if a general setting allows it and an editable entity is
			// loaded; a hidden bar gets height 0 so the row layout gives it no space.
			boolean visible = AppGeneralSettings.getValueAsBoolean(633318816219689l) &&
																			getDataEntity() != null && !getReadonly();
			usageOverview.setVisible(visible);
			if (!visible) {
				RowData rd = (RowData)usageOverview.getLayoutData();
				if (rd != null) {
					rd.height = 0;
				}
			}
		}
	}

	/**
	 * register focuslistener for all dataFields, should be called when indexing with
	 * next or Previous.
	 */
	private void registFocusListeners() {

		// Any control inside a field maps back to its data field through FIELD_KEY, so focus
		// anywhere in a composite field makes that field active.
		focusAdapater = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				Control c = (Control)e.getSource();
				activeDataField = (IAppDataField)c.getData(FIELD_KEY);
			}
		};

		// Requires oDataEntity; only fields currently bound in the binder get the listener, so
		// applySubform calls this again for the new pane.
		IAppDataField[] lDataFields = getDataEntity().getDataBinder().getAllDataFields();
		for (IAppDataField dataField : lDataFields) {
			internalAddFocusListener(dataField, dataField.getControl(), focusAdapater);
		}
	}

	public FocusAdapter getFieldFocusAdapter() {
		return focusAdapater;
	}

	/**
	 * called iternal to register the focuslistener for all controls within this composit
	 *
	 * @param df - dataField
	 * @param c - control
	 * @param fl - focuslistener
	 */
	private void internalAddFocusListener(IAppDataField df, final Control c,
																				final FocusListener fl) {

		// Each control gets the shared listener and a FIELD_KEY entry, and the listener is removed
		// again when the control is disposed.
		c.addFocusListener(fl);
		c.setData(FIELD_KEY,df);
		c.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				c.removeFocusListener(fl);
			}
		});

		//try to register on all children of this Widget
		if (c instanceof Composite) {
			// Recurses into composites so that child widgets, such as the text of a combined
			// field, also report the owning field.
			Control[] cc = ((Composite)c).getChildren();
			for (Control control : cc) {
				internalAddFocusListener(df, control, fl);
			}
		}
	}


	/**
	 * creates the commandbar, the titlebar, the data pane and the usage statusbar
	 */
	protected final Control createDialogArea(Composite parent) {

		// Children are stacked with the custom RowLayout and its RowData; a RowData with exclude
		// set is left out of the layout.
		Composite ca = (Composite)super.createDialogArea(parent);
		ca.setLayout(new RowLayout());

		// No command bar in dialog mode or when a subclass returns a null command bar type.
		if (!dialog && getCommandBarType() != null) {
			commandbar = createCommandBar(ca);
		}

		if (!dialog) {
			// Created hidden and excluded from layout; setTitleBarVisible toggles both together.
			titleBar = new AppTitleBar(ca, SWT.LEFT, false);
			titleBar.setVisible(false);
			RowData rd = new RowData();
			rd.exclude = true;
			titleBar.setLayoutData(rd);
		}

		// buildForm may set oAttachmentSplitter and oDataPane, and the statement below depends on
		// which of them exists.
		buildForm(ca);

		// The control that holds the data pane, either the splitter or the pane itself, gets
		// RowData(true).
		if(oAttachmentSplitter != null) {
			oAttachmentSplitter.setLayoutData(new RowData(true));
		} else if(oDataPane != null) {
			oDataPane.setLayoutData(new RowData(true));
		}

		// Runs after buildForm because the template combo and the handlers read entity info and
		// the attachment field built there.
		initCommandBar();

		return ca;
	}

	/**
	 * @return true - if buttonbar is going to be shown
	 * 				false - not showing
	 */
	protected boolean isShowButtonBar() {
		return false;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null means no button bar is created; subclasses enable it by overriding
		// isShowButtonBar.
		if(isShowButtonBar())
			return super.createButtonBar(parent);
		else
			return null;
	}

	protected void initializeForm() {

		// On reinitialisation the old entity-event listener is removed and the binder cleared
		// before the same listener is added again, so events are not delivered twice.
		if (oDataEntity != null) {
			oDataEntity.getDataBinder().removeOnEntityEvent(ehEntityEvent);
			oDataEntity.getDataBinder().clear();
			oDataEntity.setEntityInfo(oEntityInfo);
		}
		else {
			// The first call creates the data entity, passing the form info text or an empty
			// string.
			String info = (null != oFormInfo ? oFormInfo.toString() : "");
			oDataEntity = new AppDataEntity(oEntityInfo, info);
		}

		oDataEntity.getDataBinder().setDataForm(this);

		if(oEntityInfo.getID().longValue() == 208L) {
			oDataEntity.setAttributeSelection(oSelection);
		} else {
			// Here the data pane usually does not exist yet, so createAttributeSelection skips
			// unbound form attributes and returns only base and rule attributes; createDataPane
			// computes the full selection again once the pane exists.
			oDataEntity.setAttributeSelection(createAttributeSelection());
		}

		oDataEntity.setEntityInfo(oEntityInfo);

		// The help topic comes from the entity info's forms context string.
		setHelpContextID(AppHelpManager.getContextID(oDataEntity.getEntityInfo().getFormsContextTopicString()));

		oDataEntity.getDataBinder().addOnEntityEvent(ehEntityEvent);
		oDataEntity.getDataBinder().addPropertyChangeListener(this);

		addExtensions();
		// Every key-up in the form goes to onKeyUp, which decides whether a modification must be
		// reported as usage.
		addKeyListener(new Listener() {
			public void handleEvent(Event event) {
				onKeyUp();
			}
		}, true);
	}

	protected void buildForm(Composite parent) {
		// The original parent is kept so the usage status bar is placed beside the splitter, not
		// inside it.
		Composite last = parent;
		AppOID oid = oDataEntity.getEntityInfo().getAttachmentAttributeID();
		if (oid != null) {
			// A vertical SashForm puts the data pane above the attachment field; its layout data
			// depends on the parent's layout type.
			oAttachmentSplitter = new SashForm(parent, SWT.VERTICAL);
			if(parent.getLayout() instanceof RowLayout) {
				oAttachmentSplitter.setLayoutData(new RowData(true));
			} else if(parent.getLayout() instanceof GridLayout) {
				oAttachmentSplitter.setLayoutData(new GridData(GridData.FILL_BOTH));
			}
			parent = oAttachmentSplitter;
		}
		// The pane is created inside the splitter when there is one, so the attachment field
		// becomes its second child.
		oDataPane = createDataPane(parent, oDataEntity.getDataBinder());

		if (oid != null) {
			createAttachmentField();
			if(oDataPane != null) {
				// Weights 85 and 15 give the data pane 85 percent of the splitter height and the
				// attachment field 15 percent.
				oAttachmentSplitter.setWeights(new int[] {85, 15});
			}
		}
		if(!dialog) {
			usageOverview = new EntityUsageStatusBar(last);
		}
	}

	private void createAttachmentField() {
		AppOID oid = oDataEntity.getEntityInfo().getAttachmentAttributeID();
		if(oid != null) {
			// The field stays hidden until updateAttachmentField finds items, and changes to its
			// content call that method again.
			oAttachment = new AppAttachmentField(AppUIManager.getSession(), oAttachmentSplitter, SWT.NONE);
			oAttachment.addChangeListener(new ChangeListener() {
					public void valueChanged(ChangeEvent e) {
						updateAttachmentField();
					}
				});
			oAttachment.setVisible(false);
			AppAttributeInfo aai = AppObjectModel.getAttributeInfo(oid);
			// Binds the field only when the attribute is known and the role may view it; an
			// unbound field stays empty.
			if ((aai != null) && AppUIManager.getSession().getRoleInfo().viewAllowed(oDataEntity.getEntityInfo(), aai)) {
				oDataEntity.getDataBinder().addBinding(aai.getID(), oAttachment);
			}
		}

	}

	private void updateAttachmentField() {
		// With no items the pane is maximized so the attachment area takes no space; with items
		// and a hidden field the field is shown and the 85/15 split restored.
		if(oAttachment.getItemCount() == 0) {
			oAttachment.setVisible(false);
			oAttachmentSplitter.setMaximizedControl(oDataPane);
			oAttachmentSplitter.update();
		} else if(!oAttachment.getVisible()) {
			oAttachment.setVisible(true);
			oAttachmentSplitter.setWeights(new int[] {85, 15});
			oAttachmentSplitter.setMaximizedControl(null);
			oAttachmentSplitter.getParent().update();
		}
	}

	protected boolean isShowInTaskbar() {
		return true;
	}

	/**
	 * return the type of the commandbar
	 * @return
	 */
	protected AppCommandBar.Type getCommandBarType() {
		return AppCommandBar.Type.DATA_FORM;
	}

	protected AppCommandBar getCommandBar() {
		return commandbar;
	}

	protected Control createDataPane(Composite parent, AppDataBinder oBinder) {

		if (oFormInfo != null) {
			// oDataPane is set before the selection is computed because createAttributeSelection
			// creates temporary fields inside oDataPane for attributes that have no bound field.
			AppDataPane appDataPane = AppUIManager.createDataPane(parent, oFormInfo,	oBinder);
			this.oDataPane = appDataPane;
			oDataEntity.setAttributeSelection(createAttributeSelection());
			return appDataPane;
		} else {
			return null;
		}
	}

	public   AppFormInfo getFormInfo() {

		return oFormInfo;
	}

	public final Control getDataPane() {

		return oDataPane;
	}

	/**
	 * Show or hide title bar in data window
	 * @param flag
	 */
	public void setTitleBarVisible (boolean flag) {
		// The exclude flag is kept in step with visibility, and the parent is laid out again so
		// the space opens or closes.
		if (titleBar != null && flag != titleBar.getVisible()) {
			titleBar.setVisible(flag);
			((RowData)titleBar.getLayoutData()).exclude = !flag;
			titleBar.getParent().layout(true);
		}
	}

	/***
	 * return the dataEntity
	 * @return
	 */
	public AppDataEntity getDataEntity() {
		return oDataEntity;
	}
/**
 * Return the entity set of the entity set control associated to this data entity.
 *
 * @return the entity set, or null if there is no entity set control
 */
  public IAppEntitySet getEntitySet() {
    // Returns null when the data entity has no entity set control, otherwise that control's set.
    return getDataEntity().getEntitySetControl() == null
                  ?
                  null
                  :
                  getDataEntity().getEntitySetControl().getEntitySet();
  }

	/**
	 * saves the Entity of this DataForm
	 * @return
	 */
	public boolean save() {

		return save(true);
	}

	public boolean save(boolean isResetECToNull) {
		// Clearing the entity set control first detaches the saved entity from the list the form
		// was opened from.
		if (isResetECToNull) {
			oDataEntity.setEntitySetControlNull();
		}

		boolean retval = oDataEntity.save();

		return retval;
	}

	public boolean isP6681Closed() {
		return p6681Closed;
	}

	protected void P6681Close(){
		// Detaches the entity set control, closes the window and then marks the form as closed for
		// isP6681Closed.
		oDataEntity.setEntitySetControlNull();
		close();
		p6681Closed = true;
	}

	/**
	 * returns whether the data entity is saved
	 * @return
	 */
	public boolean isSaved() {

		return oDataEntity.isSaved();
	}

	/**
	 * @return
	 */
	public AppEntityInfo getEntityInfo() {

		return oDataEntity.getEntityInfo();
	}

	/**
	 * return the Attribute-info of a given dataField
	 * @param oDataField
	 * @return
	 */
	public AppAttributeInfo getAttributeInfo(IAppDataField oDataField) {
		// Returns null when the field has no binding in the binder.
		AppDataBinder.DataBinding binding = getDataEntity().getDataBinder().getBinding(oDataField);
		return (binding == null ? null : binding.getAttributeInfo());
	}

	/***
	 * return the datafield which belongs to a given attributeID
	 * @param oAttributeID
	 * @return
	 */
	public IAppDataField getDataField(AppOID oAttributeID) {

		if (oAttributeID != null) {
			AppDataBinder.DataBinding binding = getDataEntity().getDataBinder().getBinding(oAttributeID);
			if (binding != null) {
				// Several fields can be bound to one attribute; this returns the first and
				// getDataFields returns all of them.
				IAppDataField[] fields = binding.getFields();
				if (fields.length > 0) {
					return fields[0];
				}
			}
		}

		return null;
	}

	/***
	 * return all datafields which belong to a given attributeID
	 * @param oAttributeID
	 * @return
	 */
	public IAppDataField[] getDataFields(AppOID oAttributeID) {
		if (oAttributeID != null) {
			AppDataBinder.DataBinding binding = getDataEntity().getDataBinder().getBinding(oAttributeID);
			if (binding != null) {
				IAppDataField[] fields = binding.getFields();
				if (fields.length > 0) {
					return fields;
				}
			}
		}
		// Returns an empty array, never null, when the ID is null or nothing is bound.
		return new IAppDataField[0];
	}

	/***
	 * return the instance of AppEntity belonging to this form
	 * @return
	 */
	public  IAppEntity getEntity() {
		return oDataEntity.getEntity();
	}

	/**
	 * Return the current attributes taken into account by the form
	 * @return	the current attributes taken into account by the form
	 */
	public AppAttributeSelection getAttributeSelection() {
		return oDataEntity.getAttributeSelection();
	}


	/***
	 * sets titlebar text
	 * @param text
	 */
	public void setTitle(String text) {

		if (titleBar != null) {
			titleBar.setText(text);
		}
	}

	/***
	 * sets text of shell
	 * in ALT-TAB this text will be shown
	 */
	private void setTitleText() {

		setText(getTitleText());
	}

	/***
	 * sets the Image of titlebar
	 * @param image
	 */
	public void setTitleImage(Image image) {

		if (titleBar != null) {
			titleBar.setImage(image);
		}
	}

	/***
	 * opens a new Entity.
	 * @return
	 */
	public boolean openNew() {
		return openNew((IAppEntitySetControl)null);
	}

	/***
	 * opens a new Entity.
	 * @param entSetCtrl
	 * @return
	 */
	public boolean openNew(IAppEntitySetControl entSetCtrl) {

		return openNew(entSetCtrl, null);
	}

	/***
	 * opens a new Entity.
	 * @param entSetCtrl
	 * @param templateID
	 * @return
	 */
	public boolean openNew(IAppEntitySetControl entSetCtrl, AppOID templateID) {
		// The filter attribute and value are taken from the entity set control, if any, so the new
		// entity matches the list's filter.
		AppOID filterAttributeID = (null == entSetCtrl ? null : entSetCtrl.getFilteredAttributeID());
		Object filterValue = (null == entSetCtrl ? null : entSetCtrl.getFilteredAttributeValue());
		return openNew(entSetCtrl, templateID, filterAttributeID, filterValue, null, null, null, null);
	}

	/***
	 * opens a new Entity.
	 * @param entSetCtrl
	 * @param parentAttributeID
	 * @param parentValue
	 * @param attributeID
	 * @param attributeValue
	 * @return
	 */
	public boolean openNew(IAppEntitySetControl entSetCtrl,	AppOID parentAttributeID, Object parentValue, AppOID attributeID, Object attributeValue) {

		return openNew(entSetCtrl, null, parentAttributeID, parentValue, attributeID, attributeValue, null, null);
	}

       /***
         * opens a new Entity.
         * @param entSetCtrl
         * @param parentAttributeID
         * @param parentValue
         * @param attributeID
         * @param attributeValue
         * @param filterValue
         * @param filterAttributeID
         * @return
         */
        public boolean openNew(IAppEntitySetControl entSetCtrl, AppOID parentAttributeID, Object parentValue, AppOID attributeID, Object attributeValue, Object filterValue, AppOID filterAttributeID) {

                return openNew(entSetCtrl, null, parentAttributeID, parentValue, attributeID, attributeValue, filterValue, filterAttributeID);
        }

	/***
	 * opens a new Entity.
	 * @param filterValue
	 * @param filterAttributeID
 	 * @return
	 */
	public boolean openNew(Object filterValue, AppOID filterAttributeID) {

		return openNew(null, null, null, null, null, filterValue, filterAttributeID);
	}

	/***
	 * opens a new Entity.
	 * @param entSetCtrl
	 * @param templateID
	 * @param parentAttributeID
	 * @param parentValue
	 * @param attributeID
	 * @param attributeValue
	 * @param filterValue
	 * @param filterAttributeID
	 * @return
	 */
	public boolean openNew(IAppEntitySetControl entSetCtrl,	AppOID templateID, AppOID parentAttributeID, Object parentValue, AppOID attributeID, Object attributeValue, Object filterValue, AppOID filterAttributeID) {

		try {

			AppCursor.openWaitCursor(getShell());

			if (entSetCtrl != null && entSetCtrl.getEntityInfo() != null && oDataEntity.getEntityInfo()!= null && entSetCtrl.getEntityInfo().getID() == oDataEntity.getEntityInfo().getID()) {
				oDataEntity.setEntitySetControl(entSetCtrl);
			}

			// Without an explicit template the role's default template is used, unless the parent
			// attribute is the template attribute itself, in which case the parent value written
			// below chooses the template.
			if (templateID == null) {
				if ((parentAttributeID == null) ||
					(!parentAttributeID.equals(oDataEntity.getEntityInfo().getTemplateAttributeID()))) {

					templateID = AppUIManager.getSession().getRoleInfo().getDefaultTemplate(oDataEntity.getEntityInfo());
				}
			}

			// The data entity creates the new entity with the template and filter; on false
			// everything below is skipped and false is returned.
			boolean retval = oDataEntity.openNew(templateID, filterValue, filterAttributeID);
			if (retval) {

				// WFWorkorder entities get an additional listener from FormUtils.
				if (oDataEntity.getEntity() instanceof WFWorkorder) {
					FormUtils.addCMDBListener(oDataEntity.getEntity());
				}

			  // Form listeners get event type 6 once the entity exists and type 4 after values,
			  // binder and title are set.
			  formEvent(6);

				if ((parentAttributeID != null) && (parentValue != null)) {
					AppAttributeInfo aai = AppObjectModel.getAttributeInfo(parentAttributeID);
					// System types split the handling: plain attributes get the parent value
					// directly, set attributes of type 372965378 get a new member, and type
					// 372965381 is left alone.
					if(aai.getSystemType() != 372965381L) {
						if(aai.getSystemType() != 372965378L) {
							try {
							  // Errors while presetting the parent value are ignored so the form
							  // still opens.
							  oDataEntity.getEntity().setValue(parentAttributeID, parentValue, false);
          				}
          				catch (Throwable t) {}
          			}
          			else {
							IAppEntitySet subSet = oDataEntity.getEntity().getValueAsSet(parentAttributeID.longValue());
							long relation = aai.getRelationToParent().longValue();
							long aid = aai.getEntityInfo().getID().longValue();
							AppOID newID = null;
							// Finds the member's reference attribute of type 372965377 that points
							// back to the owning entity type and is not the relation to the
							// parent; the first match wins.
							for (int k = 0; k < aai.getEntityToInfo().getAttributes().length; k++) {
								AppAttributeInfo ai = aai.getEntityToInfo().getAttributes()[k];
								if (ai.getSystemType() == 372965377L &&
									ai.getEntityToInfo().getID().longValue() == aid &&
									ai.getID().longValue() != relation) {
								   newID = ai.getID();
								   break;
								}
							}
							if (newID != null && subSet != null) {
						  		  // A data window is created only to supply an attribute selection
						  		  // for the new member and is closed right after.
						  		  IAppDataWindow dw = AppUIManager.createDataWindow(getShell(), aai.getEntityToInfo());
						  		  if (dw != null) {
									IAppEntity ae = subSet.addNew(dw.getAttributeSelection());
									try {
							  			ae.setValue(newID, parentValue);
										ae.transferChanges();
							  		  }
									catch (AppException e1) {
										// If setting the link fails, the member's edit is
										// cancelled so no half-filled member stays in the set.
										ae.cancelEdit();
							  		  }
									dw.close();
						  		  }
								subSet = null;
							}
						}
					}
				}

				if ((attributeID != null) && (attributeValue != null)) {
					try {
						oDataEntity.getEntity().setValue(attributeID, attributeValue, false);
					}
					catch (Throwable t){}
				}

				// The binder gets the entity after all preset values are in place so the fields
				// show them.
				oDataEntity.getDataBinder().setEntity(oDataEntity.getEntity(), false);
				oDataEntity.getDataBinder().setFieldsReadonly(false);

				setTitleText();
				setCurrentTemplate();

				formEvent(4);

				// A new entity is editable; setReadonly(false) does not touch usage registration.
				setReadonly(false);
				showWindow();
				updateCommandBar();
				focusToFirstField();

				// Walks the whole parent chain; each ancestor data form with an entity ID
				// overwrites context, so the outermost one wins. Example: C opened from B opened
				// from A, both with IDs, gives A's ID.
				context = null;
				alreadyModified = false;
				if (oDataEntity.getOnlyTransferChangesWhenSave()) {
					AppAbstractForm parentForm = getParentOfForm();
					while (null != parentForm) {
						if (AppAbstractForm.class.isInstance(parentForm)) {
							if (AppDataForm.class.isInstance(parentForm) && null != ((AppDataForm)parentForm).getEntity() &&
							    null != ((AppDataForm)parentForm).getEntity().getID())
								{
								
								context = ((AppDataForm)parentForm).getEntity().getID().toLong();
							}
							parentForm = parentForm.getParentOfForm();
						}
						else
							parentForm = null;
					}
				}
			}

			if (null != usageOverview) {
				// Clears viewer and editor counts left from a previous entity in the usage bar.
				usageOverview.emptyState();
			}

			// UI rules of kind 2 run for the new entity; if they fail, the entity is closed
			// without saving and the window closes.
			if (!AppUIRuleManager.checkForRules(getEntity(), 2, null, null, this)) {
				oDataEntity.close(false);
				P6681Close();
			}

			// Set even after a failed open; close uses it to unregister usage although the form
			// started editable.
			isNewOpen = true;
			return retval;
		}
		catch (Throwable t) {
			// Any error is shown in a message box and reported as false instead of being thrown.
			AppMessageBox.showError(t);
			return false;
		}
		finally {
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/**
	 * opens a new Entity, optionally merging the invisible selection
	 * of the entity home into the form's attribute selection.
	 * @param filterValue
	 * @param filterAttributeID
	 * @param checkForImportMode
	 * @return
	 */
	@Deprecated
	public boolean openNew(Object filterValue, AppOID filterAttributeID, boolean checkForImportMode) {

		// In import mode the entity home's invisible selection is merged into the form's selection
		// before the entity is created.
		if (checkForImportMode && getEntityInfo()!=null) {
			AppSession session = AppUIManager.getSession();
			AppEntityCheck.mergeInvisibleSelections(session,getAttributeSelection(),
				session.getEntityHome(getEntityInfo().getID()).getInvisibleSelection()
			);
		}

		return openNew(filterValue, filterAttributeID);
	}

	public boolean open(AppOID attributeID, boolean readOnly) {

		 return open(null, readOnly, attributeID);
	 }

	/***
	 * opens the selected Entity of an entity set control
	 * @param entSetCtrl
	 * @param readOnly
	 * @return
	 */
	public boolean open(IAppEntitySetControl entSetCtrl, boolean readOnly) {

		// entSetCtrl must not be null here, because its selected ID is read directly.
		return open(entSetCtrl, readOnly, entSetCtrl.getSelectedID());
	}

	public boolean open(IAppEntitySetControl entSetCtrl, boolean readOnly, AppOID ecELementID) {

		return open(entSetCtrl, readOnly, ecELementID, false);
	}

	public boolean open(IAppEntitySetControl entSetCtrl, boolean readOnly, AppOID ecELementID, boolean ignoreAuthorizations) {
		long memUsedStart = 0;
		
		
		// With MEMDEBUG on, the number of AppEntity instances before and after opening is printed.
		if(AppCompilerDirectives.MEMDEBUG) {
			memUsedStart = AppEntity.nrOfInstances;
		}

		try {

			AppTimeStats.clear();

			AppCursor.openWaitCursor(getShell());
			// Opening always starts on the first page of a paged data pane.
			if(oDataPane instanceof AppDataPane) {
				((AppDataPane)oDataPane).setSelectedPage(0);
			}

			// Must be set before the data entity opens, since that step loads the entity.
			oDataEntity.setIgnoreAuthorizations(ignoreAuthorizations);

			long t0=0,t1=0;
			if (AppCompilerDirectives.TIMEDEBUG) {
				t0 = System.currentTimeMillis();
			}
			// Attaches the entity set control; openRecord then loads the element ID and asks the
			// user when others are using the entity.
			oDataEntity.open(entSetCtrl);

			if(openRecord(ecELementID, readOnly, true)) {

				formEvent(7);
				formEvent(12);
				showWindow();
				if (AppCompilerDirectives.TIMEDEBUG) {
				  t1 = System.currentTimeMillis();
				  AppTimeStats.addTime("ITSMUIDataform.show()",t0,t1);
				}
				// Captured after openRecord, since that step may have forced read-only.
				isInitReadonly = getReadonly();
				// UI rules of kind 3 run for an existing entity; if they fail, the entity is
				// closed without saving and the window closes, while true is still returned.
				if (!AppUIRuleManager.checkForRules(getEntity(), 3, null, null, this)) {
					oDataEntity.close(false);
					P6681Close();
				}
				return true;
			}
			else {
				isInitReadonly = getReadonly();
				return false;
			}
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
			return false;
		}
		finally {
			AppCursor.closeWaitCursor(getShell());
			if(AppCompilerDirectives.MEMDEBUG) {
				System.out.println("\nNr Of AppEntity instances : "+AppEntity.nrOfInstances+" (was: "+memUsedStart+')');
			}
		}
	}

	/**
	 * open an selected Entity and fill an 'similar' Entity
	 * with the datas.
	 * @param entity
	 * @param readOnly
	 * @return
	 */
	public  boolean open(IAppEntity entity, boolean readOnly) {

			return open(entity, readOnly, false);
	}

	/***
	 * open an selected Entity and fill an 'similar' Entity
	 * with the datas.
	 * @param oEntity
	 * @return
	 */
	public  boolean openNew(IAppEntity oEntity) {

			return open(oEntity, false, true);
	}

	/***
	 * 
	 * @param oEntity
	 * @param readOnly
	 * @param isNew
	 * @return
	 */
	private  boolean open(IAppEntity oEntity, boolean readOnly, boolean isNew) {

		long memUsedStart = 0;
		
		if(AppCompilerDirectives.MEMDEBUG) {
			memUsedStart = AppEntity.nrOfInstances;
		}

		try {
		   AppTimeStats.clear();
			AppCursor.openWaitCursor(getShell());
			// The requested read-only state is set first so the data entity opens the given entity
			// in the matching mode.
			setReadonly(readOnly);
			isInitReadonly = getReadonly();

			long t0=0,t1=0;
			if (AppCompilerDirectives.TIMEDEBUG) {
				t0 = System.currentTimeMillis();
			}
			// Returns false when the entity cannot be opened or the user declines to open an
			// entity that other users hold.
			if (oDataEntity.open(oEntity, getReadonly())) {
			  if (checkForOtherUsers(oDataEntity.getEntity(), true)) {
				openRecord(readOnly, true);
				showWindow();
				if (AppCompilerDirectives.TIMEDEBUG) {
				  t1 = System.currentTimeMillis();
				  AppTimeStats.addTime("ITSMUIDataform.show()",t0,t1);
				}
				// isNew selects the rule kind: 2 as for openNew, 3 as for an existing entity.
				if (!AppUIRuleManager.checkForRules(getEntity(), (isNew ? 2 : 3), null, null, this)) {
					oDataEntity.close(false);
					P6681Close();
				}
				return true;
			  }
			}

			return false;
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
			return false;
		}
		finally {
			AppCursor.closeWaitCursor(getShell());
			if(AppCompilerDirectives.MEMDEBUG) {
				System.out.println("\nNr Of AppEntity instances : "+AppEntity.nrOfInstances+" (was: "+memUsedStart+')');
			}
		}
	}

	/***
	 * copy the datas from an existing entity into
	 * a newly opened entity-instance
	 * @param entSetCtrl
	 * @param ecELementID
	 * @return
	 */
	public boolean copyItem(IAppEntitySetControl entSetCtrl, AppOID ecELementID) {

		try {
			AppCursor.openWaitCursor(getShell());
			// Copies the element into a new entity and raises the same events 6 and 4 as openNew,
			// without default template or usage handling.
			boolean retval = oDataEntity.copyItem(entSetCtrl, ecELementID);
			if (retval) {
				formEvent(6);
				setTitleText();
				setCurrentTemplate();
				formEvent(4);
				showWindow();
			}
			return retval;
		}
		catch (Throwable t) {
			AppMessageBox.showError(t);
			return false;
		}
		finally {
			AppCursor.closeWaitCursor(getShell());
		}
	}

	public void setOnlyTransferChangesWhenSave(boolean flag) {

		if (oDataEntity != null) {
			// Tells the data entity to hold changes until save instead of passing them on; openNew
			// and openRecord then look for a context among the parent forms.
			oDataEntity.setOnlyTransferChangesWhenSave(flag);
		}
	}

	/***
	 * create PrintInfo for dataForm
	 * @return
	 */
	public AppPrintInfo createPrintInfo() {

		AppPrintInfo oPrintInfo = new AppPrintInfo();
		// The stylesheet path is the form folder plus the name plus ".xsl", so the default "Memo"
		// becomes Memo.xsl in that folder.
		oPrintInfo.setStyleSheet(getStyleSheetFolder() + getCurrentStyleSheet() + ".xsl");
		oPrintInfo.getHeader().setCenterText(getDataEntity().getEntityInfo().getText());
		return oPrintInfo;
	}

	/***
	 * @see com.hp.ifc.ui.print.IAppXMLPrintable#getCurrentStyleSheet()
	 */
	public String getCurrentStyleSheet() {
		return currentStyleSheet;
	}

	/***
	 * @see com.hp.ifc.ui.print.IAppXMLPrintable#setCurrentStyleSheet(java.lang.String)
	 */
	public void setCurrentStyleSheet(String currentStyleSheet) {
		this.currentStyleSheet = currentStyleSheet;
	}

  /***
   * @see com.hp.ifc.ui.print.IAppXMLPrintable#getStyleSheetFolder()
   */
	public  String getStyleSheetFolder() {
		// Forms have their own subfolder "form" under the system stylesheet folder.
		return AppSystem.getStyleSheetFolder() + "form" + AppSystem.FILE_SEPARATOR;
	}

	/***
	 * generates XML representation for this form.
	 * @param out
	 * @param oPrintInfo
	 */
  public void toXML(OutputStream out, AppPrintInfo oPrintInfo) throws IOException {
  	FormUtils.toXML(this, out, oPrintInfo);
  }

  /***
   * generates XML representation for this form.
   * @param out
   * @param oPrintInfo
   * @param entities - not used
   */
 public void toXML(OutputStream out, AppPrintInfo oPrintInfo, String entities) throws IOException {
 	FormUtils.toXML(this, out, oPrintInfo);
 }

	/***
	 * prints the current form.
	 * @param showDialog
	 */
	public void print(boolean showDialog) {

		AppPrintUtilities.print(this, showDialog);
	}

	/***
	 * call print preview / browser
	 *
	 */
	public void preview() {

		AppPrintUtilities.preview(this);
	}

	/***
	 * @see com.hp.ifc.ui.IAppPrintable#getEnablePrintPreview()
	 */
	public boolean getEnablePrintPreview() {
		// Print preview is switched off for data forms.
		return false;
	}




	/***
	 * creates a AtributeSelection which is used for creation
	 * of form
	 * fields missing in the data pane are created temporarily and disposed again
	 * @return
	 */
	private final AppAttributeSelection createAttributeSelection() {
		try {

			AppAttributeSelection oSelection = new AppAttributeSelection();
			AppRoleInfo roleInfo = AppUIManager.getSession().getRoleInfo();

			AppDebug.println("createAttributeSelection: creating selection for "+ getFormInfo());

			if (getFormInfo() != null) {

		  	// Starts from the form's attribute IDs and, for master entities, adds the dynamic form
		  	// attributes from the UI rules.
		  	AppList formAttrIDs = new AppList(getFormInfo().getAttributeIds());
		  	// Do dynamic forms only if the form entity is the master entity
		  	if (getFormInfo().getEntityInfo().isMaster()) {
		  		AppList dynamicFormAttrIDs = AppUIRules.getSingleton().getDynamicFormAttributes(getFormInfo());
			  	if (dynamicFormAttrIDs != null) {
			 	     	formAttrIDs.addItems(dynamicFormAttrIDs);
			  	}
		  	}

				// Drops duplicates and attributes the role may not view. Example: IDs [A, B, A]
				// with B not viewable give [A].
				AppList validFormAttrIDs = new AppList(formAttrIDs.getSize());
				for (int i = 0; i < formAttrIDs.getSize(); i++) {
					AppOID attributeID = (AppOID)formAttrIDs.getItem(i);
					AppAttributeInfo attributeInfo  = AppObjectModel.getAttributeInfo(attributeID);

					if (validFormAttrIDs.containsItem(attributeID)) {
						continue;
					}
					if (!roleInfo.viewAllowed(attributeInfo.getEntityInfo(), attributeInfo)) {
						AppDebug.println("createAttributeSelection: NOT adding field "+ attributeInfo.getName());
					} else {
						validFormAttrIDs.addItem(attributeID);
						AppDebug.println("createAttributeSelection: adding field "+attributeInfo.getName());
					}
				}

				boolean bCleanUpForm = false;
				Enumeration en = validFormAttrIDs.getItemEnumerator();
				while(en.hasMoreElements()) {
					AppOID attrID = (AppOID)en.nextElement();
					AppAttributeInfo attributeInfo  = AppObjectModel.getAttributeInfo(attrID);

					IAppDataField oField = getDataField(attributeInfo.getID());
					// A live bound field adds its own selection; without a pane the remaining
					// unbound attributes are skipped altogether.
					if ((oField != null && !((Widget)oField).isDisposed()) || oDataPane == null || oDataPane.isDisposed()) {
						if ((oField != null) && (!((Widget)oField).isDisposed())) {
							oField.addToSelection(oSelection, attributeInfo);
						}
					}
					else {

						//Create a temporary field only to collect its selection

						Control appControl = AppUIManager.createDataField((Composite) oDataPane, attributeInfo,	null);
						if(appControl instanceof IAppDataField) {
							IAppDataField oDataField = (IAppDataField) appControl;
							if(oDataField != null && (!appControl.isDisposed())) {
								oDataField.addToSelection(oSelection, attributeInfo);
							}
						}

						if (appControl != null) {
							appControl.dispose();
							bCleanUpForm = true;
						}

					}
				}

				if (bCleanUpForm && oDataPane != null) {
					((Composite) oDataPane).layout();
				}

			}

			// Base attributes are added after the form fields, then the UI rule attributes are
			// merged in and the result condensed.
			createBaseSelection(oSelection, getEntityInfo());

			oSelection = oSelection.merge(AppUIRuleManager.getAttributesUIRules(getEntityInfo().getID()));

			return oSelection.condense();
		}
		catch (Throwable t) {

			// On error a message is shown and null is returned, which callers store as the data
			// entity's selection.
			AppMessageBox.showError(t);
			return null;
		}

	}

	public void refreshAttributeSelection() {
		// Recomputes the selection from the current pane, for example after fields were added or
		// removed.
		oDataEntity.setAttributeSelection(createAttributeSelection());
	}

	/**
	 * add the base attributes like attachment, default show attribute and template
	 * to the forms selection.
	 * @param oSelection
	 */
	protected static void createBaseSelection(AppAttributeSelection oSelection, AppEntityInfo oEntityInfo) {

		if (oEntityInfo.getAttachmentAttributeID() != null) {
			// The attachment attribute gets a nested selection of fixed attribute IDs, so
			// attachment entries load with the data they need for display.
			AppAttributeSelection oSubSubSel = new AppAttributeSelection();
			oSubSubSel.putValue(21L);
			oSubSubSel.putValue(899743755L);
			oSubSubSel.putValue(281479567769727L);
			oSubSubSel.putValue(281479588020351L);

			AppAttributeSelection oSubSel = new AppAttributeSelection();
			oSubSel.putValue(899743748L);
			oSubSel.putValue(906297345L, oSubSubSel);

			oSelection.putValue(oEntityInfo.getAttachmentAttributeID(), oSubSel);
		}

		if (oEntityInfo.getDefaultShowAttributeID() != null) {
			// putValueIfNotExists keeps any nested selection a form field already put under these
			// attributes.
			oSelection.putValueIfNotExists(oEntityInfo.getDefaultShowAttributeID());
		}
		// The template attribute is loaded for every entity with one except entity 152665.
		if (oEntityInfo.getTemplateAttributeID() != null && oEntityInfo.getID().longValue() != 152665L) {
			oSelection.putValueIfNotExists(oEntityInfo.getTemplateAttributeID());
		}
	}

	/***
	 * closes the form and unregisters it
	 */
	public boolean close() {
		try {
      AppCursor.openWaitCursor(getShell());

			// Validates the active field unless handleShellCloseEvent already did; if validation
			// fails the cleanup block is skipped, while disposal, the close event and super.close
			// after the try still run.
			if (pendingChangesUpdated || updatePendingChanges()) {

				pendingChangesUpdated = false;

				// Remember whether an unsaved change exists before
				// the data entity gets cancelled.

				boolean isChanged = true;
				if (oDataEntity.getEntity() == null) {
					isChanged = true;
				} else {
					isChanged = oDataEntity.getEntity().isChanged();
				}

				// For a master form with an inserted subform, the insertion markers are reset and
				// the replaced panes handled before the form is unregistered.
				if (oFormInfo != null && oFormInfo.getEntityInfo().isMaster() && insertedSubform) {
					oFormInfo.resetInsertionMarkers();

					oDataPane.setVisible(false);

					if (getOldPaneList() != null) {
						for (int i = 0; i < oldPaneList.getSize(); i++) {
							((AppDataPane)oldPaneList.getItem(i)).dispose();
						}
						oldPaneList.removeAllItems();
						oldPaneList = null;
					}
					/*
					 * Need unregister the dialog to not return it if somebody
					 * ask for the form instance.
					 */
					AppDataFormManager.unregisterDirect(this);
					insertedSubform = false;
					if (bStandalone) {
						System.exit(0);
					}

					// When the manager reports the form as unregistered, the entity set control is
					// detached and the form marked closed.
					if(AppDataFormManager.unregister(this)) {
						oDataEntity.setEntitySetControlNull();
						p6681Closed = true;
					}
					modified = false;
				}

				// Usage is cleaned up only for an existing entity that was opened editable or
				// through openNew.
				if (null != getDataEntity() && (!isInitReadonly || isNewOpen) &&
				    null != getDataEntity().getEntity() && !getDataEntity().getEntity().isNew()) {
					// An unsaved modification that this form reported is reported as undone before
					// usage is unregistered.
					if (null != context && !alreadyModified && false != modified) {
						AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
					}
					AppEntityUsageManager.unregisterUsage(getDataEntity().getEntity());
					isNewOpen = false;
					isInitReadonly = true;
				}
			}
		}
		catch (Exception e) {

		} finally{
			/*
			 * Need unregister the dialog to not return it if somebody
			 * ask for the form instance.
			 */
			AppDataFormManager.unregisterDirect(this);
			// Runs in every path, together with unregisterDirect above, so the wait cursor opened
			// at the start is closed even when an exception was caught.
			AppCursor.closeWaitCursor(getShell());
		}
		// The binder, extensions and entity-event listener are released before the close event and
		// the superclass close.
		disposeResource();
		formEvent(5);
		return super.close();
	}


	/***
	 * free all resources used by this window
	 */
	private void disposeResource() {

		// Assumes the data entity exists; only the binder is checked for null.
		if (getDataEntity().getDataBinder() != null){
			getDataEntity().getDataBinder().dispose();
		}
		removeExtensions();
		removeEventHandlers();
	}

	private void removeEventHandlers() {

		if (oDataEntity != null && oDataEntity.getDataBinder() != null) {
			oDataEntity.getDataBinder().removeOnEntityEvent(ehEntityEvent);
		}
	}



	/***
	 * add the created Field also to the form's datapane
	 * binds this attribute to the datafather
	 * is used mostly for subform-calls.
	 * @param parent
	 * @param nAttributeID
	 * @param dataBinder
	 */
	protected final Control addToPane(Composite parent, long nAttributeID, AppDataBinder dataBinder ) {

		// Creates a field bound to the given binder in the given parent and adds its attribute to
		// the loading selection.
		Control oField = AppUIManager.createDataField(parent, nAttributeID, dataBinder);
		addToPane(oField, nAttributeID);

		return oField;
	}

	/***
	 * add the given attribute to the attributeSelection used for loading
	 * @param field
	 * @param nAttributeID
	 */
	protected void addToPane(Control field, long nAttributeID) {

		// Ignored for a non-positive ID or a null field; the selection is condensed and set back
		// so the entity loads the new attribute.
		if (nAttributeID > 0 && field != null) {
			AppAttributeInfo info = AppObjectModel.getAttributeInfo(new AppOID(nAttributeID));
			AppAttributeSelection oSelection = getDataEntity().getAttributeSelection();
			((IAppDataField)field).addToSelection(oSelection, info);
			oSelection = oSelection.condense();
			getDataEntity().setAttributeSelection(oSelection);
		}
	}

	/***
	 * adds the attribute only to the AttributeSelection
	 * @see #addToPane(Control, long)
	 * @param field
	 * @param nAttributeID
	 */
	protected void addToSelection(Control field, long nAttributeID) {

		// Changes the current selection in place, without condensing it or setting it on the data
		// entity again.
		AppAttributeInfo info = AppObjectModel.getAttributeInfo(new AppOID(nAttributeID));
		AppAttributeSelection oSelection = getAttributeSelection();
		((IAppDataField)field).addToSelection(oSelection, info);
	}

	/**
	 * shows the users currently using the entity, if any were found
	 */
	protected void showWindow() {
		// Shows a viewer of the users found by checkForOtherUsers, filtering attribute 21 by their
		// IDs; it needs a configured usage view the role may see.
		if (null != allUsingUsers && 0 < allUsingUsers.length) {
			IAppViewInfo info = AppViews.getView(AppGeneralSettings.getValueAsOID(633318803309073l));
			if (null != info && null != info.getEntityInfo() && AppUIManager.getSession().getRoleInfo().viewAllowed(info.getEntityInfo())) {
				AppViewerDialog aView = new AppViewerDialog(getShell(), false);
				AppWhere where = new AppWhere();
				where.putValue(1, new AppCriterium(new AppOID[] {new AppOID(21L)}, allUsingUsers, null));
				aView.setText(AppUIManager.getLabelText(editors ? 633318804161047l : 633318816219696l), "");
				aView.setViewInfo(new AppUsageExplorerViewInfo(info), where);
				aView.show();
			}
		}
		// Cleared in every case so the same users are not shown again.
		allUsingUsers = null;
	}

	public int show() {

		return super.show();
	}

	/***
	 * apply the new dynamic Subform
	 * @param formName
	 * @param oFormInfo
	 */
	public void applySubform(String formName, AppFormInfo oFormInfo) {
		// The selected page name is kept so the same page can be selected in the new pane.
		String pageToReopen = null;
		if (this.oDataPane instanceof AppDataPane) {
			pageToReopen = ((AppDataPane)this.oDataPane).getSelectPageName();
		}

		this.oFormInfo.setSubform(formName, oFormInfo);

		// In DEBUG builds the values of all bound attributes before the form change are logged.
		if (AppCompilerDirectives.DEBUG) {
			Hashtable formValues = new Hashtable();
			AppDataBinder.DataBinding[] aBindedAttributes = oDataEntity.getDataBinder().getAllBindings();
			for (int nAttribut=0; nAttribut < aBindedAttributes.length; nAttribut++) {
				AppOID searchID = aBindedAttributes[nAttribut].getAttribute();
				Object value = aBindedAttributes[nAttribut].getEntity().getValue(searchID);
				if (searchID != null && value != null) {
					formValues.put(searchID, value);
				}
				AppLog.log("AppDataForm.applySubform", "Attribute OID : " + searchID + " value in form before dynamic form change: " + value);
			}
		}

        // The old pane is recorded and hidden at once so the switch does not flicker while the
        // binder is in pane-update mode.
        getOldPaneList().addItem(this.oDataPane);
        this.oDataPane.setVisible(false); // Not to have a visual flickering.
        this.oDataEntity.getDataBinder().startDataPaneUpdate();

        /*
         *  The instance member oDataPane will be released because it will be reseted in
         *  createDataPane.
         */
        Control appControl = oDataPane;
        // activeDataField is reset because it belongs to the old pane's fields.
        oDataPane = null;
        this.activeDataField = null;
        // The new pane goes into the splitter when there is one, otherwise into the old pane's
        // parent.
        Composite paneParent = (oAttachmentSplitter != null ? oAttachmentSplitter : appControl.getParent());
        oDataPane = createDataPane(paneParent, this.oDataEntity.getDataBinder());
        // Without a splitter the new pane takes the old pane's layout data and position.
        if (oAttachmentSplitter == null && oDataPane != null) {
            oDataPane.setLayoutData(appControl.getLayoutData());
            oDataPane.moveAbove(appControl);
        }

        appControl.dispose();
        if (oAttachment != null) {
            oAttachment.dispose();
            oAttachment = null;
        }
        // The attachment field is rebuilt in the splitter after the old one is disposed.
        createAttachmentField();
        if (oAttachmentSplitter == null) {
            paneParent.layout(true);
        }

        // After the pane update ends the entity is bound again, with the form's explicit read-only
        // flag, so the new fields show its values.
        this.oDataEntity.getDataBinder().endDataPaneUpdate();
		this.oDataEntity.getDataBinder().setEntity(this.oDataEntity.getEntity(), readOnly);

		if (null != pageToReopen) {
			((AppDataPane)oDataPane).selectPageByName(pageToReopen);
		}
		// Pushes the entity's values into every binding after the page was selected.
		this.oDataEntity.getDataBinder().updateAllBindings();

		/* Set the read only flag of the forms */

		boolean fieldsReadOnly = (((oDataEntity.getEntity().getEntityState() == 0 && oDataEntity.getEntity().getHome().insertAllowed()) ||
		                          (oDataEntity.getEntity().getEntityState() != 0 && oDataEntity.getEntity().getProperties().modifyAllowed())) ? false : true);
		// Fields stay editable only for a new entity whose home allows inserts or an existing
		// entity that may be modified; an existing entity without modify rights is read-only even
		// when readOnly is false.
		this.oDataEntity.getDataBinder().setFieldsReadonly(readOnly || fieldsReadOnly);

		AppAttributeInfo aai = AppObjectModel.getAttributeInfo(oDataEntity.getEntityInfo().getAttachmentAttributeID());
		// Rebinds the attachment field and maximizes the pane while the field holds no items.
		if (aai != null && AppUIManager.getSession().getRoleInfo().viewAllowed(oDataEntity.getEntityInfo(), aai)) {
			oDataEntity.getDataBinder().addBinding(aai.getID(), oAttachment);
			if (oAttachment.getItemCount() == 0) {
				oAttachmentSplitter.setMaximizedControl(oDataPane);
			} else {
				oAttachmentSplitter.setMaximizedControl(null);
			}
		}
		else if (oAttachmentSplitter != null) {
		  oAttachmentSplitter.setMaximizedControl(null);
		}

		insertedSubform = true;

		if (oAttachment != null) {
			updateAttachmentField();
		}

		/*
		 * Register always the focuslisteners for the datafields of this form.
		 * The binder has always the datafields which are currently available
		 * as active datafields.
		 */
		registFocusListeners();
	}

	/***
	 * add all extensions belonging to the cartridge of the
	 * current dataForm
	 */
	private void addExtensions() {

		// Extensions are looked up by the cartridge of the entity type; without a cartridge
		// nothing is added.
		IAppCartridge cartridge = AppCartridgeManager.getCartridge(getDataEntity().getEntityInfo());
		if (cartridge != null) {
			cartridge.addExtensions(this);
		}
	}

	/***
	 * remove all registered extensions
	 */
	private void removeExtensions() {
		IAppCartridge cartridge = AppCartridgeManager.getCartridge(getDataEntity().getEntityInfo());
		if (cartridge != null) {
			cartridge.removeExtensions(this);
		}
	}


	/**
	 * returns Preferences-ID of this DataForm
	 */
	protected String getPreferencesID() {
		// Preference key order: form info ID, then entity ID, then form name, then the superclass
		// key.
		if (oFormInfo != null) {
			return oFormInfo.getID().toString();
		}
		else if (oDataEntity != null && oDataEntity.getEntityInfo() != null) {
			return oDataEntity.getEntityInfo().getID().toString();
		}
		else if (sFormName != null) {
			return sFormName;
		}
		else {
			return super.getPreferencesID();
		}
	}

	/**
	 * loads the weights for the two panels of the form-pane
	 */
	protected void loadPreferences() {
		super.loadPreferences();

		AppResourceManager rm = AppUIManager.getFormPrefs();
		if (rm != null && oDataEntity != null) {
			if (oDataPane instanceof AppDataPane) {
				// The saved AppPoint holds the two weights of a paged data pane as x and y.
				Object o = rm.getProperty(getPreferencesID() + sSplitterPosition);
				if (o instanceof AppPoint) {
					AppPoint oPt = (AppPoint)o;
					((AppDataPane)oDataPane).setWeights(oPt.x, oPt.y);
				}
			}
			String s = (String)rm.getProperty(getPreferencesID() + sCurrentStyleSheet);
			// An empty stored stylesheet name keeps the current one.
			if (s != null && s.length() > 0) {
				currentStyleSheet = s;
			}
		}
	}

	/**
	 * saves the actual weights from the two panels of the form-pane
	 */
	protected void savePreferences() {
		super.savePreferences();

		AppResourceManager rm = AppUIManager.getFormPrefs();
		if (rm != null && oDataEntity != null) {
			if (oDataPane instanceof AppDataPane) {
				int[] nWeights = ((AppDataPane)oDataPane).getWeights();
				// Only a two-part split is stored; other weight counts are not saved.
				if (nWeights != null && nWeights.length == 2) {
					AppPoint oPt = new AppPoint(nWeights[0], nWeights[1]);
					rm.setProperty(getPreferencesID() + sSplitterPosition, oPt);
				}
			}
			rm.setProperty(getPreferencesID() + sCurrentStyleSheet, currentStyleSheet);
		}
	}

	/**
	 * searches the mainfields of the form and sets focus to the
	 * first one
	 */
	protected final void focusToFirstField() {
		IAppDataField f = null;
		// Try to move the cursor to the first visible page
		if (oDataPane instanceof AppDataPane) {
			// Tries the main page, then page 0, then page 1, and finally the whole pane if neither
			// page is visible or present.
			AppDataPane appDataPane = (AppDataPane)oDataPane;

		  Composite currPage = appDataPane.getMainPage();
		  if (currPage == null || !currPage.getVisible()) {
			   currPage = appDataPane.getPage(0);
	    }
		  if (currPage == null || !currPage.getVisible()) {
			   currPage = appDataPane.getPage(1);
	    }
		  if (currPage == null) {
			    currPage = appDataPane;
	    }
		  f = getFirstActiveDataField(currPage);
		}
		if (f != null) {
			((Control)f).setFocus();
			// The focused field also becomes the active field, since the focus listener may not be
			// in place yet.
			activeDataField = f;
		}
	}

	private IAppDataField getFirstActiveDataField(Composite initPage) {
	  if (initPage != null) {
  		// Walks the tab order depth-first and returns the first editable data field that is
  		// neither a separator nor an attachment field.
  		Control[] oControls = initPage.getTabList();
  		for (int i = 0; i < oControls.length; i++) {
  			Control oControl = oControls[i];
  			if (oControl instanceof IAppDataField) {
  				IAppDataField f = (IAppDataField)oControl;
  				if (!(f instanceof AppSeparator) && !(f instanceof AppAttachmentField) && !f.isReadonly()) {
  					return f;
  				}
  			}
  			else if (oControl instanceof Composite){
  			  // The layout is often based on composites...
  				Control[] subControls = ((Composite)oControl).getTabList();
  				// Composites without tab children are skipped without recursion.
  				if (subControls.length > 0) {
  					IAppDataField f = getFirstActiveDataField((Composite)oControl);
  					if (f != null) {
  						return f;
  					}
  				}
  			}
  		}
	  }
		return null;
	}

	/**
	 *
	 * internal openRecord with a record change
	 *
	 * @param readOnly - set the field in readonly-mode
	 * @param focusFirst - focus to first field
	 *
	 */
	private void openRecord(boolean readOnly, boolean focusFirst) {

		// Form event 7 comes first, then focus, read-only state, title, template and command bar
		// are refreshed.
		formEvent(7);

		if (focusFirst)
			focusToFirstField();

		setReadonly(readOnly);
		setTitleText();
		setCurrentTemplate();

		updateCommandBar();
		// Context and alreadyModified are reset so a previous record's state does not carry over.
		context = null;
		alreadyModified = false;

		// Usage is registered only when the record is editable; the parent walk works as in
		// openNew, and the outermost ancestor data form with an ID supplies the context.
		if (null != oDataEntity && !getReadonly()) {
			if (oDataEntity.getOnlyTransferChangesWhenSave()) {
				AppAbstractForm parentForm = getParentOfForm();
				while (null != parentForm) {
					if (AppAbstractForm.class.isInstance(parentForm)) {
						if (AppDataForm.class.isInstance(parentForm) && null != ((AppDataForm)parentForm).getEntity() &&
							null != ((AppDataForm)parentForm).getEntity().getID()) {
							context = ((AppDataForm)parentForm).getEntity().getID().toLong();
						}
						parentForm = parentForm.getParentOfForm();
					}
					else {
						parentForm = null;
          			}
				}
			}
			if (null != getDataEntity().getEntity() && !getDataEntity().getEntity().isNew()) {
				if (null != context) {
					// With a context, an entity that already has changes is counted as modified
					// beforehand, so this form does not report or undo that modification.
					alreadyModified = getDataEntity().getEntity().isChanged();
				}
				if (null != getFormInfo()) {
					addEntitySetListeners(oDataEntity.getEntity(), getFormInfo().getAttributeIds());
				}
				AppEntityUsageManager.registerUsage(getDataEntity().getEntity(), context, usageOverview);
			}
		}

	  if (oAttachment != null) {
		  updateAttachmentField();
	  }
	}

	private boolean openRecord(AppOID ecELementID, boolean readOnly, boolean focusFirst) {

		if (oDataEntity.open(ecELementID, readOnly)) {
			 if (checkForOtherUsers(oDataEntity.getEntity(), true)) {
	  		IAppEntity oEntity = oDataEntity.getEntity();
	  		boolean bModify = false;
	  		AppEntityInfo oEntityInfo = oDataEntity.getEntityInfo();
	  		bModify = AppUIManager.getSession().getRoleInfo().modifyAllowed(oEntityInfo);
	  		// The role's modify right forces read-only for a loaded entity. Example: readOnly
	  		// false and modifyAllowed false give true.
	  		readOnly = readOnly || (oEntity != null && !bModify);

	  		openRecord(readOnly, focusFirst);
	  		return true;
			 }
		}
		return false;
	}

	private boolean checkForOtherUsers(IAppEntity en, boolean askQuestion) {
		boolean result = true;
		// Cleared first so that showWindow shows only the users found by this call.
		allUsingUsers = null;

		// Only entities in state 1 are checked. Editors are searched first; viewers only if a
		// second setting is on and no editors were found.
		if (null != en && 1 == en.getEntityState()) {
			if (AppGeneralSettings.getValueAsBoolean(633318801539598l)) {
				allUsingUsers = AppEntityUsageManager.getAllUsingUsers(en, true, false);
				editors = true;
				if (null != allUsingUsers && 0 < allUsingUsers.length) {
					if (askQuestion) {
						// The result becomes false unless the dialog returns 1; the information
						// variant is used when no question should be asked.
						result = (1 == AppMessageBox.showQuestion(633318801539618l, 633318816219693l, new String[] {}));
					}
					else {
						result = (1 == AppMessageBox.showInformation(633318801539618l, 633318816219693l, new String[] {}));
					}
				}
			}
			if (AppGeneralSettings.getValueAsBoolean(633318816219685l) && (null == allUsingUsers || 0 == allUsingUsers.length)) {
				editors = false;
				allUsingUsers = AppEntityUsageManager.getAllUsingUsers(en, false, false);
				if (null != allUsingUsers && 0 < allUsingUsers.length) {
					if (askQuestion) {
						result = (1 == AppMessageBox.showQuestion(633318801539618l, 633318801539615l, new String[] {}));
					}
					else {
						result = (1 == AppMessageBox.showInformation(633318801539618l, 633318801539615l, new String[] {}));
					}
				}
			}
		}
		return result;
	}

	private boolean openRecord(AppOID ecELementID, boolean readOnly, boolean focusFirst, boolean checkRules) {

		if (oDataEntity.open(ecELementID, readOnly)) {
			// Unlike the three-argument variant, the user is informed about other users instead of
			// asked.
			if (checkForOtherUsers(oDataEntity.getEntity(), false)) {
        boolean forceReadOnly = false;
        AppEntityInfo entityInfo = oDataEntity.getEntityInfo();
        boolean modifyAllowed = AppUIManager.getSession().getRoleInfo().modifyAllowed(entityInfo);

        IAppEntity entity = oDataEntity.getEntity();
        forceReadOnly = readOnly || (entity != null && !modifyAllowed);

        // UI rules of kind 3 run only for an editable record with checkRules set; if they fail,
        // the entity is closed without saving and the form is closed.
        if(!forceReadOnly && checkRules) {
          if (!AppUIRuleManager.checkForRules(getEntity(), 3, null)) {
            oDataEntity.close(false);
            P6681Close();
          }
        }
        openRecord(forceReadOnly, focusFirst);
        return true;
			}
		}
		return false;
	}

	/**
	 * this method creates the Title Bar text.
	 *
	 * @return the title text
	 */
	public String getTitleText() {

		if (sFormName == null) {
			// Falls back to the form info text, or to an empty string, when no form name was
			// given.
			sFormName = (null != oFormInfo ? oFormInfo.toString() : "");
		}
		StringBuffer sbTitleBar = new StringBuffer(sFormName);

		IAppEntity oEntity = getDataEntity().getEntity();
		if (oEntity != null) {
			AppEntityInfo oEntityInfo = getDataEntity().getEntityInfo();

			// State 0 prefixes a label; state 2 appends a label in brackets and then continues
			// into case 1, which prefixes the ID value. Example: form "Call", state 1, ID "123"
			// gives "123 - Call".
			switch (oEntity.getEntityState()) {
				case 0:
					sbTitleBar.insert(0, AppUIManager.getLabelText(1000094L) + " - ");
					break;

				case 2:
					sbTitleBar.append(" (" + AppUIManager.getLabelText(75897L) + ")");

				case 1:
					// The functional ID attribute is preferred; the default show attribute is used
					// when it is not defined.
					AppAttributeInfo attributeInfo = AppObjectModel.getAttributeInfo(oEntityInfo.getFunctionalIDAttributeID());
					if (attributeInfo == null) {
						attributeInfo = AppObjectModel.getAttributeInfo(oEntityInfo.getDefaultShowAttributeID());
					}
					if (attributeInfo != null) {
						String sID = oEntity.getValueAsString(attributeInfo.getID());
						if (sID != null) {
							sbTitleBar.insert(0, sID + " - ");
						}
					}
					break;
			}

			// DEBUG builds add the entity's internal ID in square brackets.
			if (AppCompilerDirectives.DEBUG) {
				sbTitleBar.append("  [");
				sbTitleBar.append(oEntity.getID());
				sbTitleBar.append("]");
			}
		}

		return sbTitleBar.toString();
	}

	/**
	 * this method will query the base to refresh the datas within the form.
	 *
	 */
	protected void refreshEntity() {

		// If the entity is new just return
		if (getEntity().getEntityState() == 0) {
	  	// A new entity has nothing to reload from the base.
	  	return;
		}

		// Reloads only when the active field validates, the entity has changes and the user
		// confirms with answer 3; an unchanged entity is not refreshed here.
		if (updatePendingChanges() && getEntity().isChanged()
				&& 3 == AppMessageBox.showConfirm(getText(), 281479997030542l, new Object[0])) {
	  	   getEntity().refreshEdit();
		}
	}

	/**
	 * this method will delete the current datas within the form.
	 *
	 */
	protected void destroyEntity(){

		// The question shows the entity type's text; only answer 1 goes on.
		int ret = AppMessageBox.showQuestion(1000037L, 17L, new String[] {oDataEntity.getEntityInfo().getText()});
		if(ret == 1){
			// A new entity is only cancelled and closed; an existing one must be destroyed and
			// saved before the form closes.
			boolean result = oDataEntity.getEntity().isNew();
			if(!result){
				result = oDataEntity.destroy();
				if (result){
					result = save();
				}
			}
			if(result){
				oDataEntity.cancelEdit();
				P6681Close();
			}
		}

	}

	/***
	 * creates a CommandBar in the dataform
	 * @param parent
	 * @return
	 */
	protected AppCommandBar createCommandBar(Composite parent) {

		// The command bar reaches the form through this adapter; any type other than the three
		// listed gets null.
		IAdaptable oAdaptable = new IAdaptable() {

			public Object getAdapter(Class adapter) {

				if (adapter == IAppEntityInfoProvider.class) {
				  return AppDataForm.this;
				}
				if (adapter == AppDataForm.class) {
				  return AppDataForm.this;
				}
				if (adapter == IAppEntityProvider.class) {
					return AppDataForm.this;
				}
				return null;
			}
		};
		return new AppCommandBar(parent, getCommandBarType(), oAdaptable);
	}

	/***
	 * Initialises the commandbar
	 */
	protected void initCommandBar() {

		if (commandbar == null) {
			return;
		}

		IMenuManager editMenu = commandbar.getMenuManager("edit");
		// Paste special is inserted after the normal paste item and refreshed from the clipboard
		// each time the edit menu opens.
		EditPasteSpecialAction specialPasteAction = new EditPasteSpecialAction(this);
		editMenu.insertAfter(CommandBarToolsEnum.cbEditPaste.toString(), specialPasteAction);
		commandbar.registerAction(specialPasteAction);
		editMenu.addMenuListener(new IMenuListener() {

			public void menuAboutToShow(IMenuManager manager) {

				initPasteSpecialAction();
			}
		});

		// Handlers given by name as strings, such as doDelete, are not checked by the compiler, so
		// renaming a method requires changing the string too.
		commandbar.registerActionHandler(CommandBarToolsEnum.cbFileDelete, new MethodInvocationAction(this, "doDelete"));

		commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveAndClose, new Runnable() {
			public void run() {
				if (doSave()) { //save and close if successful
					setAllowClosing(true);
					// Return code 0 marks the dialog as closed with OK.
					setReturnCode(0); //set OK return-code for closing
					close();
				}
			}
		});

		commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSave, new MethodInvocationAction(this, "doSave"));

		commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveAndNew, new Runnable() {
			public void run() {
				if (doSave()) {
					// Usage of the saved entity is unregistered and modified reset before a new
					// entity opens in the same entity set control.
					AppEntityUsageManager.unregisterUsage(getDataEntity().getEntity());
					modified = false;
					openNew(oDataEntity.getEntitySetControl());
				}
			}
		});

		commandbar.registerActionHandler(CommandBarToolsEnum.cbFileSaveAsTemplate, new MethodInvocationAction(this, "doSaveAsTemplate"));

		commandbar.registerActionHandler(CommandBarToolsEnum.cbInsertAttachment, new Runnable() {
			public void run() {
				oAttachment.addAttachment();
			}
		});

		commandbar.registerActionHandler(CommandBarToolsEnum.cbChooseTemplate, new MethodInvocationAction(this, "chooseTemplate"));

		commandbar.registerActionHandler(CommandBarToolsEnum.cbFileClose, new MethodInvocationAction(this, "handleShellCloseEvent"));

		commandbar.registerActionHandler(CommandBarToolsEnum.cbToolsRefresh, new MethodInvocationAction(this, "doRefresh"));

		commandbar.registerActionHandler(CommandBarToolsEnum.cbViewNextItem, new MethodInvocationAction(this, "moveNext"));
		commandbar.registerActionHandler(CommandBarToolsEnum.cbViewPreviousItem, new MethodInvocationAction(this, "movePrevious"));
		commandbar.registerActionHandler(CommandBarToolsEnum.cbViewFirstItem, new MethodInvocationAction(this, "moveFirst"));
		commandbar.registerActionHandler(CommandBarToolsEnum.cbViewLastItem, new MethodInvocationAction(this, "moveLast"));

		// Combo entry 0 is blank; entry i+1 stores its template ID under the key
		// String.valueOf(i+1), which the selection listener and setCurrentTemplate read back.
		loadComboBoxTemplates();
		final Combo co = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
		co.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				reloadComboBoxTemplates();
				setCurrentTemplate();
			}
		});

		co.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Template has to be loaded
				if (co.getSelectionIndex() > 0){
					// Example: picking entry 2 reads the Long stored under key "2". The template
					// is applied only when it differs from the value of attribute 25, and approval
					// values are cleared first.
					long temp = (Long)co.getData(Integer.toString(co.getSelectionIndex()));
					if (AppEntityCheck.isChanged(oDataEntity.getEntity().getValue(25L), new AppOID(temp))) {
					   clearApprovalVaues();
					   setTemplate(new AppOID(temp));
					}
				}
			}
		});

		updateCommandBar();
	}

	/**
	 * on close can be cancelled.
	 */
	protected void handleShellCloseEvent() {
	    // The active field is validated and the flag set so close does not validate again; the
	    // entity is closed with argument true before the window closes.
	    boolean isOk = true;
		if (oDataEntity != null && oDataEntity.getEntity() != null) {
			isOk = updatePendingChanges();
			pendingChangesUpdated = true;
		}
		if(isOk) {
			if(oDataEntity.close(true)) {
				P6681Close();
			}
		} else {
			if(isOk) {
  				super.handleShellCloseEvent();
			}
		}
	}

	/***
	 * Updates the state of all commandbar items based on current context.
	 */
	protected void updateCommandBar() {
		if (commandbar == null) {
			return;
		}

		// Without a loaded entity the command items keep their previous state.
		if (oDataEntity == null || oDataEntity.getEntity() == null) {
			return;
		}

		// Delete needs an editable, non-new entity with delete rights, and is off while changes
		// are only transferred on save.
		commandbar.setEnabled(
		    	CommandBarToolsEnum.cbFileDelete,!getReadonly() && !oDataEntity.getOnlyTransferChangesWhenSave() &&
		    	oDataEntity.getEntity().getProperties().deleteAllowed() && oDataEntity.getEntity().getEntityState() != 0);
		commandbar.setEnabled(CommandBarToolsEnum.cbEditCut, !getReadonly());
		commandbar.setEnabled(CommandBarToolsEnum.cbEditPaste, !getReadonly());
		commandbar.setEnabled(CommandBarToolsEnum.cbEditClear, !getReadonly());

		commandbar.setEnabled(CommandBarToolsEnum.cbFileSave, !getReadonly());

		commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAndClose, !getReadonly());
		commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAndNew, !getReadonly() && !oDataEntity.getOnlyTransferChangesWhenSave());
		commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAs, !getReadonly() && !oDataEntity.getOnlyTransferChangesWhenSave());

		AppAttributeInfo aai = (oDataEntity.getEntityInfo().getAttachmentAttributeID() == null ? null : AppObjectModel.getAttributeInfo(oDataEntity.getEntityInfo().getAttachmentAttributeID()));
		// Inserting attachments needs modify rights on the attachment attribute; saving as a
		// template also needs a template attribute and template rights.
		commandbar.setEnabled(CommandBarToolsEnum.cbInsertAttachment, !getReadonly() && AppUIManager.getSession().getRoleInfo().modifyAllowed(oDataEntity.getEntityInfo(), aai));
		commandbar.setEnabled(CommandBarToolsEnum.cbFileSaveAsTemplate, !getReadonly() &&
				oDataEntity.getEntityInfo().getTemplateAttributeID() != null && AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(oDataEntity.getEntityInfo()));

		boolean newObject = (getDataEntity().getEntity() != null && getDataEntity().getEntity().getEntityState() == 0);
		commandbar.setEnabled(CommandBarToolsEnum.cbChooseTemplate, newObject);

		// Navigation works only for an existing entity opened from an entity set control; first
		// and last copy the state of previous and next.
		boolean valid = (getDataEntity().getEntitySetControl() != null && getDataEntity().getEntity() != null && getDataEntity().getEntity().getEntityState() != 0);
		commandbar.setEnabled(CommandBarToolsEnum.cbViewNextItem, isEntitySetControlValid() && valid && getDataEntity().getEntitySetControl().getNextID() != null);
		commandbar.setEnabled(CommandBarToolsEnum.cbViewPreviousItem, isEntitySetControlValid() && valid && getDataEntity().getEntitySetControl().getPreviousID() != null);
		commandbar.setEnabled(CommandBarToolsEnum.cbViewFirstItem, commandbar.isEnabled(CommandBarToolsEnum.cbViewPreviousItem));
		commandbar.setEnabled(CommandBarToolsEnum.cbViewLastItem, commandbar.isEnabled(CommandBarToolsEnum.cbViewNextItem));
	}

	private boolean isEntitySetControlValid() {
	  // Navigation is valid when the view cache is on, or when the form's entity type inherits
	  // from the control's entity type.
	  return AppConsole.getViewCache() ||
	         (getDataEntity().getEntitySetControl() != null &&
	          getDataEntity().getEntityInfo().isInheritedFrom(getDataEntity().getEntitySetControl().getEntityInfo()));
	}

	/**
	 * validates the active field and saves the data entity
	 * @return true if saving succeeded
	 */
	public boolean doSave() {

		// Returns false without saving when the active field does not validate.
		if (updatePendingChanges()) {
			AppCursor.openWaitCursor(getShell());
			boolean success = oDataEntity.save();
			AppCursor.closeWaitCursor(getShell());

			return success;
		} else {
			return false;
		}
	}

	/***
	 * test if saving as Template is allowed.
	 * it checks, if a template-referenceAttribute exists
	 * and if the user has rights for creating such a template
	 * @return
	 */
	public  boolean isSaveAsTemplateAllowed() {

		// Uses the same three conditions as the save-as-template command state in
		// updateCommandBar.
		return !getReadonly() && oDataEntity.getEntityInfo().getTemplateAttributeID() != null && AppUIManager.getSession().getRoleInfo().modifyTemplateAllowed(oDataEntity.getEntityInfo());
	}

	/***
	 * save all datas as template, by opening a small Dialog for this purpose
	 */
	public void doSaveAsTemplate() {

		AppCursor.openWaitCursor(getShell());
		if (updatePendingChanges()) {
			saveAsTemplate();
		}
		AppCursor.closeWaitCursor(getShell());
	}

	/***
	 * this method will query the base to refresh the datas within the form.
	 * @return
	 */
	public boolean  doRefresh() {

		// If the entity is new just return false
		if (getEntity().getEntityState() == 0) {
	  	   return false;
		}

		if (updatePendingChanges()) {
	  	    int ret = 1;
	  	    // The user is asked only when the entity has changes; an unchanged entity reloads
	  	    // without a question.
	  	    if(getEntity().isChanged()) {
	 	      ret = AppMessageBox.showQuestion(getTitleText(), 281479997030542l, new String[0]);
	 	    }
	 	    if(ret == 1) {
	  	      getEntity().refreshEdit();
	  	      return true;
	 	     }
		}
		return false;
	}

	/***
	 * pastes the values of the clipboard entity targeted by the paste special action
	 */
	public void doSpecialPaste() {
		// Pastes the clipboard entry chosen by initPasteSpecialAction; nothing happens if the
		// action is missing.
		EditPasteSpecialAction act = (EditPasteSpecialAction)commandbar.getAction(CommandBarToolsEnum.cbEditPasteSpecial);
		if (act == null) {
			return;
		}
		specialPaste(act.getTargetID());
	}

	/***
	 * handles a deletation of this entity, an opens a confirmation
	 * for this question
	 */
	public void doDelete() {

		destroyEntity();
	}

	private void clearApprovalVaues(){
		long a_approval_res_id = 281478248988673l;
		long a_approval_num_mgr_per_session = 281478244794385l;
		long a_approval_status = 281478244990977l;
		long a_approval_date = 281478256590864l;
		// Looks for the attribute in the entity's selection; when its value is an entity, its
		// session set is emptied, status and date cleared, and the entity written back.
		IAppEntity ent = oDataEntity.getEntity();
		AppAttributeSelection s = ent.getSelection();
		int size = s.getSize();
		for (int i = 0 ; i < size ; i++){
			AppOID oid = s.getAttributeId(i);
			if (oid.longValue() == a_approval_res_id){
				Object o = ((AppEntity)ent).getValues().getValue(oid);
				if (o instanceof AppEntity){
					((AppEntity)o).clearEntitySet(a_approval_num_mgr_per_session, false);
					((AppEntity)o).setValue(a_approval_status, null);
					((AppEntity)o).setValue(a_approval_date, null);
					((AppEntity)ent).getValues().setValue(oid, o);
				}
			}
		}

	}

	/**
	 * initialize the PasteSpecialAction
	 * gets the DataObject from Global Clipboard,
	 * reads allready all needed informations for
	 * building the PopUpMenu-Entry
	 */
	private void initPasteSpecialAction() {

		EditPasteSpecialAction act = (EditPasteSpecialAction)commandbar.getAction(CommandBarToolsEnum.cbEditPasteSpecial);
		if (act == null) {
			return;
		}

		// Disabled and cleared first, so every early return leaves the action off.
		act.setEnabled(false);
		act.setTargetID(null);

		if (getReadonly()) {
			return;
		}

		//get the Clipboard-Content
		AppDataObject data = DataObject.getDataObjectFromClipboard(getShell().getDisplay());
		if (data == null) {
			return;
		}
		IAppEntitySet set = data.getEntitySet();
		AppOID[] ids = data.getIDs();
		if (set == null || ids == null || ids.length == 0) {
			return;
		}

		//get the ID we want to deal with
		AppOID id = null;
		AppEntityInfo info = null;
		AppEntityInfo current = null;
		if (getDataEntity() != null) {
			current = getDataEntity().getEntityInfo();
		}
		// An entry of the same entity type as the form is preferred; otherwise the first clipboard
		// entry is used.
		for (int i = 0 ; i < ids.length && id == null && current != null ; i++){
			AppEntityInfo entInfo = AppObjectModel.getEntityInfo(set.getEntity(ids[i]));
			if (entInfo != null && current.getID().equals(entInfo.getID())){
				info = entInfo;
				id = ids[i];
			}
		}
		if (id == null){
			id = ids[0];
			info = AppObjectModel.getEntityInfo(set.getEntity(ids[0]));
		}

		if (id != null && info != null){
			//found an OID to deal with
			//now try to get a Name of the Entity-Object
			String sDescription = new String();
			AppOID a = null;
			// The label uses the functional ID, else the search attribute, else the default show
			// attribute, loading just that attribute.
			if (info.getFunctionalIDAttributeID() != null){
				a = info.getFunctionalIDAttributeID();
			}
			else if (info.getSearchAttributeID() != null){
				a = info.getSearchAttributeID();
			}
			else if (info.getDefaultShowAttributeID() != null){
				a = info.getDefaultShowAttributeID();
			}
			if (a != null){
				IAppEntity ent = set.open(id, new AppAttributeSelection(a), false);
				if (ent != null){
					Object o = ent.getValue(a);
					if (o != null) sDescription = o.toString();
				}
			}
			// The menu text and tooltip read label, entity type text and the description.
			String s = AppUIManager.getLabelText(281484907381530l) + " - " + info.getText() + " " +sDescription;
			act.setEnabled(true);
			act.setTargetID(id);
			act.setText(s);
			act.setToolTipText(s);
		}
	}

	/**
	 * copies the attribute values of the clipboard entity with the
	 * given id into the current entity
	 */
	public void specialPaste(AppOID id) {
		IAppDataWindow dataWindow = null;
		try {
			AppDataObject data = DataObject.getDataObjectFromClipboard(getShell().getDisplay());

			// Only an ID still held in the clipboard set is pasted; values are copied into the
			// form's current entity.
			if (data != null && data.getEntitySet() != null && data.getEntitySet().containsOID(id)) {
				AppEntityInfo information = AppObjectModel.getEntityInfo(data.getEntitySet().getEntity(id));

				dataWindow = AppUIManager.createDataWindow(getShell(), information);
				// A data window of the pasted entity's type supplies the selection; without one
				// the set's own selection is used.
				AppAttributeSelection attSelection =
					(null == dataWindow ? data.getEntitySet().getAttributeSelection() : dataWindow.getAttributeSelection());
				IAppEntity entity = data.getEntitySet().open(id, attSelection, false);
				getDataEntity().getEntity().copyAttributeValues(entity);
			}
		}
	 	catch (Throwable e) {
			AppMessageBox.showError(e);
		}
		finally {
			// The helper window is closed only when it is not visible.
			if (dataWindow != null && !dataWindow.getVisible()) {
				dataWindow.close();
			}
		}

	}

	/**
	 * opens the save as template dialog and create
	 * the preset attribut-value pairs
	 */
	private void saveAsTemplate() {

		AppSaveAsTemplateDialog dlg = new AppSaveAsTemplateDialog(
				getShell(),
				getDataEntity().getEntityInfo()
		);

		AppEntityInfo entity = getDataEntity().getEntityInfo();

		//set the startup name
		String templateName = "";
		// The name starts from the default show attribute, then the functional ID value.
		if (entity.getDefaultShowAttributeID() != null){
			templateName = getDataEntity().getEntity().getValueAsString(entity.getDefaultShowAttributeID());
		}
		if ((templateName == null || templateName.length() == 0) && entity.getFunctionalIDAttributeID() != null){
			templateName = getDataEntity().getEntity().getValueAsString(entity.getFunctionalIDAttributeID());
		}
		// If still empty, numbered names from the label are tried from 1 to 99, the first unused
		// one winning. Example: if names with 1 and 2 exist, 3 is proposed; if all exist the name
		// stays null.
		if ((templateName == null || templateName.length() == 0) && entity.getFunctionalIDAttributeID() != null){
			//try a new consecutive ID
			templateName = null;
			int i=1;
			while (templateName == null && i < 100){
				templateName = AppUIManager.getLabelText(81690L) + i;
				if (AppTemplates.exists(templateName)){
					templateName = null;
					i++;
				}
			}
		}
		dlg.setName(templateName);

		if (dlg.open() == Window.OK){
			IAppEntity templ = null;
			AppEntityHome home = AppUIManager.getSession().getEntityHome(81687L);
			// An existing template chosen in the dialog is overwritten; otherwise a new template
			// entity is created.
			AppOID eid = dlg.getExistingTemplateID();
			//open existing if set
			if (eid != null){
				templ = home.open(eid, new AppAttributeSelection(81694L));
			}
			else{
				templ = home.openNew(new AppAttributeSelection(81694L));
			}
			// Saving into the chosen folder needs the role's insert right there; otherwise an
			// error message is thrown.
			if (! AppUIManager.getSession().getRoleInfo().insertFolderAllowed(templ.getEntityInfo(), dlg.getFolderOID())) {
			     throw AppMsg.create(633318815563857l);
			}

			templ.beginEdit();
			templ.setValue(81692L, entity.getID(), false);
			templ.setValue(281480851816637l, dlg.getCategoryID());
			templ.setValue(81694L, dlg.getName());
			templ.setValue(633318810911259l, dlg.getFolderOID());

			//if overwriting set, delete all existing attributes
			if (eid != null){
				IAppEntitySet attrsets = templ.getValueAsSet(81795L);
				AppOID[] ids = attrsets.getIdList();
				for (int i=0; i < ids.length; i++){
					attrsets.delete(ids[i]);
				}
			}
			if (templ.isChanged()){
				templ.saveEdit();
			}

			// Copies the entity's values into the template, then reloads the combo and selects the
			// current template.
			AppTemplates.copyToTemplate(getDataEntity().getEntity(), templ);
			loadComboBoxTemplates();
			setCurrentTemplate();
		}
	}

	/**
	 * loads the next item within the given entitySetControl
	 */
	protected void moveNext() {
		// Event types 0 to 3 stand for first, previous, next and last in onMoveRecord.
		onMoveRecord(new FormEvent(2, this));
	}

	/**
	 * loads the previous item within the given entitySetControl
	*/
	protected void movePrevious() {
		onMoveRecord(new FormEvent(1, this));
	}

	/**
	 * loads the first item within the given entitySetControl
	*/
	protected void moveFirst() {
		onMoveRecord(new FormEvent(0, this));
	}

	/**
	 * loads the last item within the given entitySetControl
	*/
	protected void moveLast() {
		onMoveRecord(new FormEvent(3, this));
	}

	protected void onMoveRecord(FormEvent oEvent) {

		if (isEntitySetControlValid()) {
			try {
				AppCursor.openWaitCursor(getShell());

				// Get the ID to move to...
				AppOID ecELementID = null;
				switch (oEvent.type) {
					case 0:
						ecELementID = oDataEntity.getEntitySetControl().getFirstID();
						break;
					case 1:
						ecELementID = oDataEntity.getEntitySetControl().getPreviousID();
						break;
					case 2:
						ecELementID = oDataEntity.getEntitySetControl().getNextID();
						break;
					case 3:
						ecELementID = oDataEntity.getEntitySetControl().getLastID();
						break;
				}

				//save the current data
				if (ecELementID != null) {
					if (updatePendingChanges() && oDataEntity.close(true)) {
						// An unsaved modification reported for the old record is undone, and its
						// usage unregistered, before the next record opens.
						if (null != context && !alreadyModified && false != modified) {
							/*
							 * Undo modifications if no save took place.
							 */
							AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
						}
						AppEntityUsageManager.unregisterUsage(oDataEntity.getEntity());
						modified = false;

						// check navigation control
						if (oDataEntity.getEntitySetControl() != null) {
							// move navigation control
							oDataEntity.getEntitySetControl().moveToID(ecELementID);

							// open selected entity and display it
							openRecord(ecELementID, readOnly, false, true);
						}
					}
				}
			}
			finally {
				AppCursor.closeWaitCursor(getShell());
			}
		}
	}

	/***
	 * Adds the specified listener to the list of object that
	 * will be notified, when the state of the current form changes.
	 */
	public void addOnFormEvent(Listener listener) {
		formListeners.add(listener);
	}

	/***
	 * Removes the specified listener from the list of objects that
	 * will be notified, when the state of the current form changes.
	 */
	public void removeOnFormEvent(Listener listener) {
		// Null is rejected with SWT's null-argument error; adding does no such check.
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		formListeners.remove(listener);
	}

	/***
	 * Sends the appropriate listener notification.
	 * @param type The type of the event
	 */
	private void formEvent(int type) {

		formEvent(type, null);
	}

	/***
	 * Sends the appropriate listener notification with the specified sender.
	 * @param type The type of the event
	 * @param sender The nofification sender
	 */
	private void formEvent(int type, Object sender) {

		FormEvent oEvent = new FormEvent(type, sender, this);
    // getListeners returns a snapshot, so listeners may remove themselves while the event is
    // dispatched.
    Object ahListeners[] = formListeners.getListeners();
    for (Object l : ahListeners) {
    	((Listener)l).handleEvent(oEvent);
    }
	}

	protected void onKeyUp() {

		if (null != getDataEntity() && null != getDataEntity().getEntity()) {
			IAppEntity entity = getDataEntity().getEntity();

			// Only for an edit field of an unchanged, existing entity that
			// has not been modified yet
			if (getActiveDataField() instanceof AppEditField && !dialog && !getReadonly() && getVisible() &&
			    !alreadyModified && !entity.isChanged() && !entity.isNew()) {
				AppEditField field = (AppEditField)getActiveDataField();
				String str = "";
				if (null != field.getDataType()) {
					// The stored value is formatted with the field's data type, so it can be
					// compared with the text the user sees.
					str = field.getDataType().format(AppUIManager.getSession(), field.getValue());
				}
				else if (null != field.getValue()) {
					str = "" + getActiveDataField().getValue();
				}
				// Usage is reported only when the text's changed state differs from modified.
				// Example: typing makes the text differ, so modified becomes true and is reported;
				// typing back reports false.
				if (null != field.getDelegate() && AppEntityCheck.isChanged(((Text)field.getDelegate()).getText(), (null == str ? "" : str)) != modified) {
					modified = !modified;
					AppEntityUsageManager.updateUsage(entity, context, modified, false);
				}
			}
		}
	}

	/***
	 * Handles all entity related events.
	 * @param oEntityEvent The entity related event
	 */
	private void entityEvent(AppEntityEvent oEntityEvent) {
		// Every entity event is relayed to form listeners as event 11; usage handling follows only
		// for a visible, editable form.
		formEvent(11, oEntityEvent);
		if (null != getDataEntity() && !getReadonly() && getVisible()) {
			if (3 == oEntityEvent.reason) {
				if (null != getDataEntity() && null != getDataEntity().getEntity()) {
					// Reason 3 resets usage to unmodified, re-registers set listeners and checks
					// again for other users, showing them if any are found.
					AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, true);

					if (null != getFormInfo()) {
						addEntitySetListeners(getDataEntity().getEntity(), getFormInfo().getAttributeIds());
					}

					modified = false;
					if (null != context) {
						alreadyModified = getDataEntity().getEntity().isChanged();
					}

					checkForOtherUsers(getDataEntity().getEntity(), false);

					if (null != allUsingUsers && 0 < allUsingUsers.length) {
						IAppViewInfo info = AppViews.getView(AppGeneralSettings.getValueAsOID(633318803309073l));
						if (null != info && null != info.getEntityInfo() && AppUIManager.getSession().getRoleInfo().viewAllowed(info.getEntityInfo())) {
							AppViewerDialog aView = new AppViewerDialog(getShell(), true);
							AppWhere where = new AppWhere();
							where.putValue(1, new AppCriterium(new AppOID[] {new AppOID(21L)}, allUsingUsers, null));
							aView.setText(AppUIManager.getLabelText(editors ? 633318804161047l : 633318816219696l), "");
							aView.setViewInfo(new AppUsageExplorerViewInfo(info), where);
							aView.show();
						}
					}
					allUsingUsers = null;
				}
			}
			else if (2 == oEntityEvent.reason) {
				// Reason 2: with a context the entity counts as changed beforehand, a new entity
				// registers usage, and any other entity is reset to unmodified.
				if (null != context) {
					alreadyModified = true;
				}
				else if (null != getDataEntity() && null != getDataEntity().getEntity() && getDataEntity().getEntity().isNew()) {
					AppEntityUsageManager.registerUsage(getDataEntity().getEntity(), context, usageOverview);
					if (null != getFormInfo()) {
						addEntitySetListeners(getDataEntity().getEntity(), getFormInfo().getAttributeIds());
					}
				}
				else if (null != getDataEntity()) {
					AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, true);
				}
				modified = false;
			}
			else if (4 != oEntityEvent.reason && !modified && null != getDataEntity() &&
			         null != getDataEntity().getEntity() && !getDataEntity().getEntity().isNew() && getDataEntity().getEntity().isChanged())
			{
				// Any other reason except 4 reports the first change of an existing entity as
				// modified.
				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, true, false);
				modified = true;
			}
		}
	}

	public void entitySetEvent(IAppEntitySet entSet, int eventType, Object data) {

		// A change in a sub-entity set reports modified when the entity became changed, and
		// unmodified when it went back to unchanged.
		if (getVisible() && null != getDataEntity() && null != getDataEntity().getEntity() && !getReadonly()) {
			if (!getDataEntity().getEntity().isNew() && !modified && getDataEntity().getEntity().isChanged()) {
				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, true, false);
				modified = true;
			}
			else if (!getDataEntity().getEntity().isNew() && modified && !getDataEntity().getEntity().isChanged()) {
				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
				modified = false;
			}
		}
	}

	public final boolean updatePendingChanges() {
		try {
			IAppDataField activeField = getActiveDataField();
			// Without an active field nothing needs validating, so true is returned.
			return ((activeField != null) ? activeField.validate() : true);
		}
		catch (Exception ep) {
			// A failing validation counts as false; the error is shown only in debug modes.
			if (AppConsole.getDebug() || AppCompilerDirectives.UIDEBUG) {
				AppMessageBox.showError(ep);
			}
			return false;
		}
	}

	public IAppDataField getActiveDataField() {

		return activeDataField;
	}

	public IAppDataField getFocusedDataField() {

		// Walks up from the control that has focus until a data field or the shell is found.
		for (Control c = Display.getCurrent().getFocusControl(); c != null && !(c instanceof Shell); c = c.getParent()) {
			if (c instanceof IAppDataField) return (IAppDataField)c;
		}
		return null;
	}

	private void chooseTemplate() {

		AppChooseTemplateDialog dialog = new AppChooseTemplateDialog(getShell(), oDataEntity.getEntityInfo(), false);
		AppOID templateAttributeID = oDataEntity.getEntityInfo().getTemplateAttributeID();
		if (getEntity() instanceof AppEntity) {
			// A dynamic extra where with exactly one criterion restricts the templates offered.
			AppWhere extraWhere = ((AppEntity)getEntity()).getDynamicExtraWhere(templateAttributeID);
			if (extraWhere != null && extraWhere.getSize() == 1) {
				dialog.setWhere(extraWhere);
			}
		}
		AppOID oid = oDataEntity.getEntity().getSubOID(templateAttributeID.longValue());
		if (oid != null) {
			dialog.setSelectedID(oid);
		}

		int ret = dialog.open();
		// Return code 0 accepts the choice, which is applied only when it differs from the current
		// template.
		if (ret == 0) {
			oid = dialog.getSelectedID();
			if (oid != null) {
				if (AppEntityCheck.isChanged(oDataEntity.getEntity().getValue(25L), oid)) {
					clearApprovalVaues();
					setTemplate(oid);
					setCurrentTemplate();
				}
			}
		}
	}

	private void setTemplate(AppOID oid) {
		AppOID a = oDataEntity.getEntityInfo().getTemplateAttributeID();
		if (a != null && oid != null) {
			try {
				AppCursor.openWaitCursor(getShell());
				// Setting the template attribute runs UI rules of kind 0 for that attribute; if
				// they fail, the entity is closed without saving and the window closes.
				oDataEntity.getEntity().setValue(a, oid);
				AppOID[] oids = {oDataEntity.getEntityInfo().getTemplateAttributeID()};
				if (!AppUIRuleManager.checkForRules(getEntity(), 0, oids, null, this)) {
					oDataEntity.close(false);
					P6681Close();
				}
			}
			catch (Throwable t) {
				AppMessageBox.showError(getShell().getText(), t);
			}
			finally {
				AppCursor.closeWaitCursor(getShell());
				// Focus goes back to the pane after the combo or dialog used to pick the template.
				oDataPane.setFocus();
			}
		}
	}

	private static boolean saveAllowed (IAppEntity entity) {

		// A missing entity counts as savable; state 0 needs insert rights, state 1 modify rights,
		// and any other state is not savable, so getReadonly reports true.
		return (entity == null || (entity.getEntityState() == 0 && entity.getHome().insertAllowed())
														|| (entity.getEntityState() == 1 && entity.getProperties().modifyAllowed())) ;
	}

	/**
	 * @return
	 */
	public boolean getReadonly() {
	    return readOnly || !saveAllowed(getDataEntity().getEntity());
	}

	public void setReadonly(boolean isReadonly) {

		this.readOnly = isReadonly;
		// Going read-only undoes a reported modification, unregisters usage and hides the usage
		// bar; setting false does not register again.
		if (isReadonly && null != getDataEntity()) {
			if (null != context && !alreadyModified && false != modified) {
				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, false, false);
			}
			AppEntityUsageManager.unregisterUsage(getDataEntity().getEntity());
			modified = false;
			if (null != usageOverview) {
				usageOverview.setVisible(false);
			}
		}
	}

	private void reloadComboBoxTemplates() {
		Combo temps = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
		AppOID a = getDataEntity().getEntityInfo().getTemplateAttributeID();
		if (a != null) {
			temps.removeAll();
			temps.add("");
			temps.setData("", new Long(-1));
			AppTemplateInfo[] templates = AppTemplates.getTemplates(getDataEntity().getEntityInfo().getID(), AppUIManager.getSession().getRoleInfo());
			try {
				if(null != getEntity()) {
					// When a single-criterion extra where applies, only templates whose IDs appear
					// in its value list are kept, each once.
					AppWhere extraWhere = ((AppEntity)getEntity()).getDynamicExtraWhere(a);
					if(extraWhere != null && extraWhere.getSize() == 1) {
					   Vector v = new Vector();
					   AppOID[] oids = (AppOID[])extraWhere.getValue(0).getFromValue();
					   if (oids != null && templates != null) {
						   for (int i = 0 ; i < oids.length ; i++) {
							 for (int j = 0 ; j < templates.length ; j++) {
								 if (templates[j] != null && oids[i] != null && oids[i].equals(templates[j].getID())) {
									 if (v.contains(templates[j]) == false) {
									    v.addElement(templates[j]);
						 	    		break;
						 	    	 }
	 	   		   	   		   }
		   	   	   		 }
						   	   }
					   }
					   AppTemplateInfo[] aTemp = new AppTemplateInfo[v.size()];
					   v.copyInto(aTemp);
					   templates = aTemp;
		    	    	   }
				}
			}
			catch(Exception e) {
				AppLog.log("reloadComboBoxTemplates", e);
			}

		    //sort templates ascending to their readable names
		    AppComboBoxField.sort(templates);

			// Items are added after sorting; entry i+1 gets key String.valueOf(i+1) holding the
			// template ID, matching the other readers of the combo.
			if(templates != null) {
				for (int i = 0; i < templates.length; i++) {
					temps.add(templates[i].toString());
					temps.setData(Integer.toString(i+1), new Long(templates[i].getID().longValue()));
				}
			}
		}

	}

	private void loadComboBoxTemplates() {
		Combo temps = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
		AppOID a = getDataEntity().getEntityInfo().getTemplateAttributeID();
		if (a != null) {
			temps.removeAll();
			temps.add("");
			temps.setData("", new Long(-1));
			// Same filling as reloadComboBoxTemplates but without the dynamic filter.
			AppTemplateInfo[] templates = AppTemplates.getTemplates(getDataEntity().getEntityInfo().getID(), AppUIManager.getSession().getRoleInfo());
			//sort templates ascending to their readable names
			AppComboBoxField.sort(templates);
			if(templates != null) {
				for (int i = 0; i < templates.length; i++) {
					temps.add(templates[i].toString());
					temps.setData(Integer.toString(i+1), new Long(templates[i].getID().longValue()));
				}
			}
		}
	}


	private void setCurrentTemplate() {
		AppOID a = getDataEntity().getEntityInfo().getTemplateAttributeID();
		if (a != null) {
			AppOID temp = getDataEntity().getEntity().getSubOID(a.longValue());
			if (commandbar != null && temp != null) {
				Combo temps = ((FileChooseTemplateAction)commandbar.getAction(CommandBarToolsEnum.cbChooseTemplate)).getControl();
				if (temps != null) {
					boolean notFound = true;
					// Searches entries from 1 for the entity's template ID; when none matches, the
					// blank entry 0 is selected.
					for (short i = 1; i < temps.getItemCount(); i++) {
						long l = ((Long)temps.getData(Integer.toString(i))).longValue();
						if (l == temp.longValue()) {
							notFound = false;
							temps.select(i);
							break;
						}
					}
					if (notFound) {
						temps.select(0);
					}
				}
			}
		}
	}

	/***
	 * returns if user want to see images within forms
	 * @return
	 */
	public static boolean getShowPicturesInForms() {
		// Defaults to true when the user has not set the property.
		return AppUIManager.getUserResources().getProperty("ShowPictures.Forms", true);
	}

	/**
	 * opens a newDataForm-instance.
	 * @param sFormName - command line with form name, criteria and options
	 * @return - DataForm-Instance or null if failed
	 */
	public static IAppWindow openForm(Shell oParent, String sFormName) {

		// The single string is split into form name, options and criteria by AppCmdLineArguments.
		AppCmdLineArguments args = new AppCmdLineArguments(sFormName);

		return openForm(oParent, args.getFormName(), args.getOptions(), args.getCriteria());
	}

	/**
	 * opens a newDataForm-instance.
	 * @param rsArguments - form name, criteria and options
	 * @return - DataForm-Instance or null if failed
	 */
	public static IAppWindow openForm(Shell oParent, String[] rsArguments) {
		AppCmdLineArguments args = new AppCmdLineArguments(rsArguments);

		return openForm(oParent, args.getFormName(), args.getOptions(), args.getCriteria());
	}

	/**
	 * opens a newDataForm-instance.
	 * @param sFormName - name of form
	 * @param sOption
	 * @return - DataForm-Instance or null if failed
	 */
	public static IAppWindow openForm(Shell oParent, String sFormName, String sOption) {

		AppCmdLineArguments args = new AppCmdLineArguments(sFormName, sOption);

		return openForm(oParent, args.getFormName(), args.getOptions(), args.getCriteria());
	}

	/**
	 * opens a newDataForm-instance.
	 * @param sFormName - name of form
	 * @param rsOptions
	 * @return - DataForm-Instance or null if failed
	 */
	public static IAppWindow openForm(Shell oParent, String sFormName, String[] rsOptions) {

		AppCmdLineArguments args = new AppCmdLineArguments(sFormName, rsOptions);

		return openForm(oParent, args.getFormName(), args.getOptions(), args.getCriteria());
	}

	/**
	 * opens a newDataForm-instance.
	 * @param sFormName - name of form
	 * @param sOption
	 * @param rsArguments
	 * @return - DataForm-Instance or null if failed
	 */
	public static IAppWindow openForm(Shell oParent, String sFormName, String sOption, String rsArguments) {

		AppCmdLineArguments args = new AppCmdLineArguments(sFormName, sOption, rsArguments);

		return openForm(oParent, args.getFormName(), args.getOptions(), args.getCriteria());
	}

	/**
	 * opens a newDataForm-instance.
	 * @param sFormName - name of form
	 * @param rsOptions - parameters for options and form-identification
	 * @param rsCriteria - parameters for fill or where fields
	 * @return - DataForm-Instance or null if failed
	 */
	public static IAppWindow openForm(Shell oParent, String sFormName, String[] rsOptions, String[] rsCriteria) {

		IAppDataWindow dw = null;
		try {
			AppFormInfo oFormInfo = AppForms.getFormInfo(sFormName);
			// An unknown form name becomes an error message, which the catch below shows.
			if (oFormInfo == null) {
			   throw AppMsg.create(281479793344520l, sFormName);
			}

			AppEntityInfo oEntityInfo = oFormInfo.getEntityInfo();
			// Forms of designer entities open only for kernel designers.
			if (oEntityInfo != null && oEntityInfo.isUsedInDesigner() && !AppRoleInfo.isKernelDesigner()) {
			   throw AppMsg.create(281480119844865l);
			}
			AppCmdLineOptions options = new AppCmdLineOptions(rsOptions);
			AppCmdLineCriteria criteria = new AppCmdLineCriteria(oEntityInfo, rsCriteria);

			// 2 = new form with fill values, 3 = select by criteria
			int mode;
			// ForceNew opens a new entity with fill values; otherwise the entities matching the
			// criteria are looked up.
			if (options.getForceNew()) {
				mode = 2;
			}
			else {
				mode = 3;
			}

			switch (mode) {
				case 1:
					dw = AppDataFormManager.get(oParent, oFormInfo, null);
					if (dw.openNew()) {
						return dw;
					}
					dw.close();
					return null;
				case 2:
					dw = AppDataFormManager.get(oParent, oFormInfo, null);
					if (dw.openNew()) {
						dw.show();
						// Fill criteria are applied to the new entity after the window is shown.
						new AppCmdLineFillers(dw.getEntity(), criteria.getFillCriteria());
						return dw;
					}
					else {
						dw.close();
						return null;
					}
				case 3:
					AppWhere oWhere = criteria.getWhere();
					AppAttributeSelection oSelection = new AppAttributeSelection();
					IAppEntitySet oSet = AppUIManager.getSession().getEntityHome(oEntityInfo.getID()).find(oSelection, oWhere);
					int nCount = oSet.getEntityCount();
					// No match opens a new entity, one match opens it (read-only without modify
					// rights), and several give a list dialog; ListAlways gives the list even for
					// zero or one match.
					if (nCount == 0 && !options.getListAlways()) {
						dw = AppDataFormManager.get(oParent, oFormInfo, null);
						if (dw.openNew()) {
							dw.show();
							new AppCmdLineFillers(dw.getEntity(), criteria.getFillCriteria());
							return dw;
						}
						else {
							dw.close();
							return null;
						}

					}
					else if (nCount == 1 && !options.getListAlways()) {
						AppOID id = oSet.getIdList()[0];
						dw = AppDataFormManager.get(oParent, oFormInfo, null);
						if (dw.open(id, !AppUIManager.getSession().getRoleInfo().modifyAllowed(oEntityInfo))) {
							return dw;
						}
						else {
							dw.close();
							return null;
						}
					}
					else if (nCount > 0)
						return new AppCmdLineListDialog(null, oEntityInfo, criteria, oSet.getIdList());
					else
						return new AppCmdLineListDialog(null, oEntityInfo, criteria, new AppOID[] {});
				default :
					return dw;
			}
		}
		catch (Throwable e1) {
			AppMessageBox.showError(e1);
			// On error the window created so far, or null, is returned after the message.
			return dw;
		}
	}

	/***
	 * removes the entity with given id and entitySet
	 * @param entitySet
	 * @param id
	 * @return
	 */
	public static boolean removeEntity(IAppEntitySet entitySet, AppOID id) {

		// Delegates to AppDataEntity.
		return AppDataEntity.removeEntity(entitySet, id);
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.ifc.ui.IAppDataWindow#isHelpAvailable()
	 */
	public boolean isHelpAvailable() {
		// Help is only offered together with the button bar.
		return super.isHelpAvailable() && isShowButtonBar();
	}

	/***
	 * main-method from commandline
	 * @param args
	 */
	public static void main(String[] args) {

		String USAGE = "\nUsage:\tsd_dataform <formName> [<criterium>]* [-<option>]*\n\n\t<criterium>:\t[+]<attribute><operator>[<value>]\n\t<operator>:\t<=|!=|>|>=|<|<=|[operatorName]>\n\t<+>:\t\tuse as fill value in a new form\n\t<option>:\t\t<ListAlways|ForceNew>\n";

		try {
			// Prints the system banner and exits with status 1; the usage text is not printed.
			System.out.println(AppSystem.getBanner());
			System.exit(1);
		}
		catch (Throwable e) {

			AppMessageBox.showError(e);
			System.exit(0);
		}
	}

	public AppList getOldPaneList() {

		// Created on first use.
		if (oldPaneList == null) {
			oldPaneList = new AppList();
		}
		return oldPaneList;
	}

	private void addEntitySetListeners (IAppEntity en, AppOID[] aids) {
		// Only when the usage setting is on: set attributes visible to the role get this form as
		// listener, and aggregated references recurse into the referenced entity.
		if (AppGeneralSettings.getValueAsBoolean(633318816219685l) && null != en && null != aids) {
			for (int i = 0; i < aids.length; i++) {
				AppAttributeInfo aai = AppObjectModel.getAttributeInfo(aids[i]);
				if (aai == null) {
					continue;
				}

				if (aai.getSystemType() == 372965378L) {
					AppRoleInfo ri = en.getSession().getRoleInfo();
					AppEntityInfo subEntityInfo = aai.getEntityToInfo();
					if (ri != null && subEntityInfo != null && ri.viewAllowed(subEntityInfo)) {
						IAppEntitySet set = en.getValueAsSet(aai.getID().longValue());
						if (set != null) {
							set.addEntitySetListener(this);
						}
					}
				}
				else if (aai.getSystemType() == 372965377L && aai.isAggregation() && aai.getEntityToInfo() != null &&
				         null  != aai.getEntityToInfo().getID() && !aai.getEntityToInfo().getID().equals(555024385l))
				{
					// Entity 555024385 is excluded from the recursion.
					Object o = en.getValue(aai.getID().longValue());
					if (o instanceof IAppEntity) {
						// Recurse into the aggregated entity
						addEntitySetListeners((IAppEntity)o, aai.getEntityToInfo().getAttributeIds());
					}
				}
			}
		}
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener){
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener){
		listeners.remove(listener);
	}

	public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
		// Only events whose source is a data binder are passed on.
		if(event.getSource() instanceof AppDataBinder){
			Object[] o = listeners.getListeners();
			for (Object object : o) {
				((IPropertyChangeListener)object).propertyChange(event);
			}
		}
	}

	protected boolean closeDataEntity() {
		// Closes the entity with argument false, as the rule checks do.
		return oDataEntity.close(false);
	}

	protected boolean cancelEditDataEntity() {
		return oDataEntity.cancelEdit();
	}

    /* (non-Javadoc)
   	 * @see com.hp.ifc.ui.IAppDataWindow#getParamParentControl()
   	 */
   	public Object getParamParentControl() {
   		return this;
   	}

   	public IAppEntitySetControl getEntitySetControl() {
   		return oDataEntity.getEntitySetControl();
   	}

	public static class AppUsageExplorerView extends AppExplorerView {

		private static boolean refreshing = false;

		public AppUsageExplorerView(Composite parent) {

			super(parent);

			// Uses the first AppTableView child of the navigation pane and gives it the fixed
			// navigation view info.
			Control oControls[] = oNavigationPane.getChildren();
			for (int nIndex = 0; nIndex < oNavigationPane.getChildren().length; nIndex++) {
				if (null != oNavigationControl) {
					break;
				}
				if (AppTableView.class.isInstance(oControls[nIndex])) {
					oNavigationControl = (AppTableView)oControls[nIndex];
					((AppTableView)oNavigationControl).setViewInfo(AppUsageExplorerViewInfo.navigationViewInfo);
				}
			}
		}

		protected void queryBase(AppOID oAttributeID) {
			queryBase(oAttributeID, true);
		}

		public void load() {
			// The static flag makes a call made while super.refresh runs skip this body; it is
			// shared by all instances.
			if (!refreshing && null != getParent()) {
				// A pending where moves to the table view and is then cleared so it is not applied
				// twice.
				if (null != getWhere()) {
					((AppTableView)oNavigationControl).setWhere(getWhere());

					setWhere(null);
				}
				((AppTableView)oNavigationControl).setViewInfo(AppUsageExplorerViewInfo.navigationViewInfo);

				super.load();

				refreshing = true;
				super.refresh();
				refreshing = false;

				// Status text now comes from the navigation table instead of the base view, and
				// the table's view info is cleared after loading.
				oBaseView.removeOnStatusTextChanged(ehStatusTextChanged);
				((AppTableView)oNavigationControl).addOnStatusTextChanged(ehStatusTextChanged);
				((AppTableView)oNavigationControl).forceFocus();
				((AppTableView)oNavigationControl).setViewInfo(null);
			}
		}
	}

	private static class AppUsageExplorerViewInfo extends AppExplorerViewInfo {

		private static final AppEntityInfo account = AppObjectModel.getEntityInfo(281481481158663l);

    	/**
    	 * Fixed navigation view on entity 201 showing one field, with adding, deleting and editing
    	 * switched off.
    	 */
    	private static final AppTableViewInfo navigationViewInfo = new AppTableViewInfo(new AppOID(201L), new AppOID(201L), AppUIManager.getSession().getRoleInfo()) {

			public boolean isCustomizable() {return false;}
		};

		static {

			navigationViewInfo.setFields(new AppFieldInfo[]{new AppFieldInfo(new AppOID(71343L))});
			navigationViewInfo.setAllowAddNew(false);
			navigationViewInfo.setAllowDelete(false);
			navigationViewInfo.setAllowEdit(false);
		}

		/* (non-Javadoc)
		 * @see com.hp.ifc.rep.views.AppViewInfo#isCustomizable()
		 */
		public boolean isCustomizable() {
			return false;
		}

		private AppUsageExplorerViewInfo(IAppViewInfo viewInfo) {

    		// Both entity IDs come from the navigation view; the given view becomes the base view.
    		super(navigationViewInfo.getEntityInfo().getID(), navigationViewInfo.getEntityInfo().getID(), AppUIManager.getSession().getRoleInfo());

			setNavigationView(navigationViewInfo.getID());

			setTree(false);
			setBaseViewInfo(viewInfo.getID());
			AppAttributeInfo[] aatts = viewInfo.getEntityInfo().getAttributes();
			int aNumOfAttributes = (null == aatts ? 0: aatts.length);
			for (int i = 0; i < aNumOfAttributes; i++) {
				// The first attribute of the base view's entity that is of type 372965377 and
				// points to the navigation entity or a subtype links the two views.
				if ((aatts[i].getAttributeTypeInfo().getSystemType() == 372965377L) &&
				    ((aatts[i].getEntityToInfo()).equals(navigationViewInfo.getEntityInfo()) ||
			     	 (aatts[i].getEntityToInfo()).isInheritedFrom(navigationViewInfo.getEntityInfo()))) {
			 		setNavigationAttribute(new AppOID[] {aatts[i].getID()});
			 		break;
			 	}
			}
		}

		public static class TypeInfo extends AppExplorerViewInfo.TypeInfo {

			/* (non-Javadoc)
			 * @see com.hp.ifc.rep.AppEntityTypeInfo#getViewerClass()
			 */
			public Class getViewerClass() {
				try {
					// The nested class is loaded by its binary name with $, so renaming
					// AppDataForm or AppUsageExplorerView breaks this lookup, which then returns
					// null.
					return Class.forName("com.hp.ifc.ui.AppDataForm$AppUsageExplorerView");
				}
				catch (ClassNotFoundException ignore) {
				}
				return null;
			}
		}
	}

	private class EntityUsageStatusBar extends Composite implements AppEntityUsageManager.IAppEntityUsageListener {

		private Label sbpText;
		private Label sbpUpdateButton;
		private Label sbpViewingUsers;
		private Label sbpEditingUsers;
		private Label sbpSavedByOthers;

		/**
		 * A negative offset makes each FormAttachment leave 5 pixels to the right of a panel.
		 */
		private final int GAP = -5;

		private EntityUsageStatusBar(Composite parent) {
			super(parent, SWT.BORDER);
			setLayout(new FormLayout());
			Listener listener = new Listener() {
				public void handleEvent(Event event) {
					statusBarPanelClicked(event);
				}
			};

			sbpText = new Label(this, SWT.CENTER | SWT.BORDER);
			sbpUpdateButton = new Label(this, SWT.CENTER);
			sbpUpdateButton.setText(AppUIManager.getLabelText(281484074025693l));
			sbpUpdateButton.addListener(SWT.MouseUp, listener);
			sbpViewingUsers = new Label(this, SWT.CENTER | SWT.BORDER);
			sbpViewingUsers.addListener(SWT.MouseDoubleClick, listener);
			sbpEditingUsers = new Label(this, SWT.CENTER | SWT.BORDER);
			sbpEditingUsers.addListener(SWT.MouseDoubleClick, listener);
			arrangeLayout();
		}

		private void arrangeLayout() {

			FormData data;

			data = new FormData();
			// Panels are chained from the right edge: saved panel if present, then editing,
			// viewing and update button, with the text filling the rest on the left.
			data.right = new FormAttachment(100, GAP);
			if (null == sbpSavedByOthers) {
				sbpEditingUsers.setLayoutData(data);
			}
			else {
				sbpSavedByOthers.setLayoutData(data);

				data = new FormData();
				data.right = new FormAttachment(sbpSavedByOthers, GAP);
				sbpEditingUsers.setLayoutData(data);
			}

			data = new FormData();
			data.right = new FormAttachment(sbpEditingUsers, GAP);
			sbpViewingUsers.setLayoutData(data);

			data = new FormData();
			data.right = new FormAttachment(sbpViewingUsers, GAP);
			sbpUpdateButton.setLayoutData(data);

			data = new FormData();
			data.right = new FormAttachment(sbpUpdateButton, GAP);
			data.left = new FormAttachment(0, 0);
			sbpText.setLayoutData(data);
		}

		public void updateState(long viewingUsers, long editingUsers, boolean saved) {
			if (!isDisposed()) {
				// Each count is padded with spaces. Example: 3 viewers gives " 3 " followed by the
				// label and a space.
				sbpViewingUsers.setText(" " + viewingUsers + ' ' + AppUIManager.getLabelText(633318802522639l) + ' ');
				sbpEditingUsers.setText(" " + editingUsers + ' ' + AppUIManager.getLabelText(633318802522642l) + ' ');
				// The saved-by-others panel is created or removed on demand, so arrangeLayout runs
				// again each time.
				if (saved && null == sbpSavedByOthers) {
					sbpSavedByOthers = new Label(this, SWT.CENTER | SWT.BORDER);
					sbpSavedByOthers.setText(AppUIManager.getLabelText(633318802522645l));
				}
				else if (!saved && null != sbpSavedByOthers) {
					removeSavedPanel();
				}
				arrangeLayout();
				layout(true);
			}
		}

		public void emptyState() {
			sbpViewingUsers.setText("");
			sbpEditingUsers.setText("");
			removeSavedPanel();
			layout(true);
		}

		private void removeSavedPanel() {
			if (null != sbpSavedByOthers && !sbpSavedByOthers.isDisposed()) {
				sbpSavedByOthers.dispose();
				sbpSavedByOthers = null;
			}
		}

		void statusBarPanelClicked(Event event) {
			// The update button sends usage again with the current modified state; double clicks
			// on a count list the editors or viewers in a viewer.
			if (sbpUpdateButton.equals(event.widget)) {
				AppEntityUsageManager.updateUsage(getDataEntity().getEntity(), context, modified, false);
			}
			else if (sbpViewingUsers.equals(event.widget) || sbpEditingUsers.equals(event.widget)) {
				IAppViewInfo info = AppViews.getView(AppGeneralSettings.getValueAsOID(633318803309073l));
				if (null != info && null != info.getEntityInfo() && null != getDataEntity() &&
					AppUIManager.getSession().getRoleInfo().viewAllowed(info.getEntityInfo())) {

					AppOID[] aoids = AppEntityUsageManager.getAllUsingUsers(getDataEntity().getEntity(), sbpEditingUsers.equals(event.widget), true);
					if (null != aoids && 0 < aoids.length) {
						AppViewerDialog aView = new AppViewerDialog(getShell(), true);
						AppWhere where = new AppWhere();
						where.putValue(1, new AppCriterium(new AppOID[] {new AppOID(21L)}, aoids, null));
						aView.setViewInfo(new AppUsageExplorerViewInfo(info), where);
						aView.setText(AppUIManager.getLabelText(sbpEditingUsers.equals(event.widget) ? 633318804161047l : 633318804161044l));
						aView.show();
					}
				}
			}
		}
	}
}
