/*
 * Provides a dialog for editing and starting a data-exchange task, which can export data to an XML
 * file, import an XML file, or both. The dialog loads the task entity's attributes into its fields
 * in open and writes them back in saveTask. onStartClick saves, then startTask checks the saved
 * entity with isValid and passes the entity to enqueueTask. enqueueTask builds separate command
 * lines for export and import and hands them to a single low-priority worker thread. That thread
 * launches a Java process for each command line and waits for it to end, and the static
 * currentProcess field holds the running process so a later start can offer to stop it.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.ev.rules.AppExecuteCmdLine;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppSettings;
import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppDescription;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.types.AppPassword;
import com.hp.ifc.ui.AppButton;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataPane;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.cpl.viewer.XmlViewerModule;
import com.hp.ifc.ui.fld.AppAbstractDataField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppComboBoxField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppList;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The static helpers (enqueueTask, the getSd*Parameters builders, getEnqueueDir and isValid) use
 * only their arguments and static state, so they can be called without creating this dialog.
 */
public class AppDataExchangeTaskDialog extends AppDataDialog
{

	/**
	 * Holds the root of the exchange tree; iniFolder, xmlFolder and logFolder are built from it.
	 * Each path ends with File.separator, so a file name can be appended directly.
	 */
	private static final String excFolder = AppSystem.getRootFolder() + "data_exchange" + File.separator;
	private static final String iniFolder = excFolder + "config" + File.separator;
	private static final String xmlFolder = excFolder + "xml" + File.separator;
	private static final String logFolder = excFolder + "log" + File.separator;
	private static final String dtdFile = "cim_dtd_v20.dtd";

	/**
	 * Holds the process that exec is running; it is null when none is running. It is static and
	 * shared by every dialog instance and the worker thread, so it is read and written only
	 * through the synchronized getCurrentProcess and setCurrentProcess.
	 */
	private static Process currentProcess;

	/**
	 * Holds a path relative to the JRE home; doJavaEnqueue puts the java.home property with a
	 * trailing separator in front of it.
	 */
	private static final String javaCommand = "bin" + File.separator + "java";
	
	/**
	 * The superclass receives an empty attribute selection; createDataPane fills it later with the
	 * attributes this dialog reads and writes.
	 */
	public AppDataExchangeTaskDialog(final Shell shell)
	{
		super(shell, AppObjectModel.getEntityInfo(new AppOID(281478739984466L)),
				new AppAttributeSelection(), AppObjectModel.getEntityInfo(new AppOID(281478739984466L)).getText());
		
		setText(AppUIManager.getLabelText(4490985475L));
		setHelpContextID(22);
	}

	// ------------------------------------------------------------------
	// Controls on form
	// ------------------------------------------------------------------
	AppComboBoxField oIniField;
	Button oIniButton;
	Button oEcwButton;
	AppPropertyGroup oIniBox;

	AppEditField oXmlField;
	Group oXmlBox;
	Button oXmlBrowseButton;
	Button oXmlViewButton;

	AppLookupField oAccountField;
	AppEditField oPasswordField;
	String sPassword;
	AppComboBoxField oSetField;
	AppBooleanField oImpDebug;
	Button oSetNewButton;
	Button oSetModifyButton;
	AppPropertyGroup oSetBox;

	AppBooleanField oDoDelta;

	AppEditField oPrevXmlField;
	Button oPrevXmlBrowseButton;
	Button oPrevXmlViewButton;

	Button oLogButton;
	Button oStartButton;
	
	/**
	 * Holds the viewer for the main XML file, kept so xmlViewClick can detect a busy viewer and
	 * okPressed can cancel it.
	 */
	XmlViewerModule viewModule;
	/**
	 * Holds the entity that open loaded; getEntityBoolean reads and writes through it. It is null
	 * until open runs.
	 */
	IAppEntity entity;
	
	/**
	 * Builds the three field groups (export configuration, XML file, import settings) and lays
	 * them out. Most controls start disabled; open and the check-box handlers enable them
	 * according to the loaded entity.
	 */
	@SuppressWarnings("unchecked")
	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		AppDataPane pane = new AppDataPane(parent);
		
		RowLayout layout = new RowLayout();
		pane.setLayout(layout);
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.spacing = 10;
		
		// Selektieren der Attribute
		AppAttributeSelection sel = getAttributeSelection();
		// These ten IDs are exactly the attributes open reads and saveTask writes, so the entity
		// carries every value the dialog needs.
		sel.putValue(281478739984473L);
		sel.putValue(281478739984471L);
		sel.putValue(281478739984469L);
		sel.putValue(281478777274369L);
		sel.putValue(281478739984468L);
		sel.putValue(281478739984470L);
		sel.putValue(281478739984475L);
		sel.putValue(281478739984467L);
		sel.putValue(281481817096688L);
		sel.putValue(281481817096690L);

		// Gruppe für Exportdaten
		oIniBox = new AppPropertyGroup(pane, SWT.CHECK, 4490985476L, null);
		// Ticking or unticking the export group reloads the list of .ini files.
		oIniBox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				exportCheckedChanged();
			}
		});

		// Formlayout für Feldgruppen
		FormLayout inilayout = new FormLayout();
		oIniBox.getControlPanel().setLayout(inilayout);

		Label l1 = new Label(oIniBox.getControlPanel(), SWT.LEFT);
		l1.setText(AppUIManager.getLabelText(4515364871L) + ":");
		l1.setEnabled(false);

		// Dateiname erhalten
		oIniField = new AppComboBoxField(AppUIManager.getSession(), oIniBox.getControlPanel(), 0);
		oIniField.setLabelText(4490985477L);
		oIniField.setRequired(false);
		oIniField.setEnabled(false);

		// This button opens the selected configuration file in the program registered for .txt
		// files (see iniEditClick).
		oIniButton = AppButton.createButton(oIniBox.getControlPanel(), 1000199L, true);
		oIniButton.setEnabled(false);
		oIniButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				iniEditClick();
			}
		});

		// Feldgruppe Eingabedaten
		oXmlBox = new Group(pane, SWT.NONE);
		oXmlBox.setText(AppUIManager.getLabelText(4515364872L));
		FormLayout xmllayout = new FormLayout();
		oXmlBox.setLayout(xmllayout);
		xmllayout.marginLeft = 10;
		xmllayout.marginRight = 10;
		xmllayout.marginTop = 10;
		xmllayout.marginBottom = 10;

		oXmlField = new AppEditField(AppUIManager.getSession(), oXmlBox, SWT.LEFT);
		oXmlField.setDataType(AppDataTypes.get(AppDescription.class));
		oXmlField.setLabelText(4490985478L);
		oXmlField.setRequired(true);
		oXmlField.setEnabled(true);
		// Each change re-checks whether the entered file exists, which decides whether the view
		// button is enabled.
		oXmlField.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent event)
			{
				xmlLeave();
			}
		});

		oXmlBrowseButton = AppButton.createButton(oXmlBox, 1000007L, true);
		oXmlBrowseButton.setEnabled(true);
		oXmlBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				xmlBrowseClick();
			}
		});

		oXmlViewButton = AppButton.createButton(oXmlBox, 2244L, true);
		// The view button starts disabled; open calls checkViewButton, which enables it once the
		// field names an existing file.
		oXmlViewButton.setEnabled(false);
		oXmlViewButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				xmlViewClick();
			}
		});

		// Feldgruppe für Importdaten
		oSetBox = new AppPropertyGroup(pane, SWT.CHECK, 4490985479L, null);

		FormLayout setlayout = new FormLayout();
		oSetBox.getControlPanel().setLayout(setlayout);

		// The import group shares its handler with the delta check box, so the dependent fields
		// are re-evaluated for either change.
		oSetBox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				deltaCheckedChanged();
			}
		});

		Label l2 = new Label(oSetBox.getControlPanel(), SWT.LEFT);
		l2.setText(AppUIManager.getLabelText(4515364873L) + ":");

		// Holds the account used for the import; choosing or clearing it enables or disables the
		// password field through accountValueChanged.
		oAccountField = new AppLookupField(AppUIManager.getSession(), oSetBox.getControlPanel(), 0);
		oAccountField.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(201L)));
		oAccountField.setLabelText(201L);
		oAccountField.setRequired(false);
		oAccountField.setEnabled(false);
		oAccountField.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent event)
			{
				accountValueChanged();
			}
		});

		oPasswordField = new AppEditField(AppUIManager.getSession(), oSetBox.getControlPanel(), 0);
		oPasswordField.setDataType(AppDataTypes.get(AppPassword.class));
		oPasswordField.setLabelText(1010L);
		oPasswordField.setRequired(false);
		oPasswordField.setEnabled(false);

		// Lists entities of the same type that setNewClick and setModifyClick open in a data
		// window.
		oSetField = new AppComboBoxField(AppUIManager.getSession(), oSetBox.getControlPanel(), 0);
		oSetField.setLabelText(381187L);
		oSetField.setEntityInfo(AppObjectModel.getEntityInfo(new AppOID(381184L)));
		oSetField.setRequired(false);
		oSetField.setEnabled(false);
		oSetField.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent event)
			{
				setValueChanged();
			}
		});

		oImpDebug = new AppBooleanField(AppUIManager.getSession(), oSetBox.getControlPanel(), 0);
		oImpDebug.setOrientation(1);
		oImpDebug.setLabelText(4515364866L);
		oImpDebug.setEnabled(false);
		oImpDebug.setValue(new Boolean(false));

		oSetNewButton = AppButton.createButton(oSetBox.getControlPanel(), 2246L, true);
		oSetNewButton.setEnabled(false);
		oSetNewButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				setNewClick();
			}
		});

		oSetModifyButton = AppButton.createButton(oSetBox.getControlPanel(), 2245L, true);
		oSetModifyButton.setEnabled(false);
		oSetModifyButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				setModifyClick();
			}
		});

		oDoDelta = new AppBooleanField(AppUIManager.getSession(), oSetBox.getControlPanel(), 0);
		oDoDelta.setOrientation(1);
		oDoDelta.setLabelText(281481817096679L);
		oDoDelta.setEnabled(false);
		oDoDelta.setValue(new Boolean(false));
		// Toggling delta enables or disables the previous-XML field and its buttons.
		oDoDelta.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent event)
			{
				deltaCheckedChanged();
			}
		});

		oPrevXmlField = new AppEditField(AppUIManager.getSession(), oSetBox.getControlPanel(), 0);
		oPrevXmlField.setDataType(AppDataTypes.get(AppDescription.class));
		oPrevXmlField.setLabelText(281481817096680L);
		oPrevXmlField.setRequired(false);
		oPrevXmlField.setEnabled(false);
		oPrevXmlField.addChangeListener(new ChangeListener()
		{
			public void valueChanged(ChangeEvent event)
			{
				prevXmlLeave();
			}
		});

		oPrevXmlBrowseButton = AppButton.createButton(oSetBox.getControlPanel(), 1000007L, true);
		oPrevXmlBrowseButton.setEnabled(false);
		oPrevXmlBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				prevXmlBrowseClick();
			}
		});

		oPrevXmlViewButton = AppButton.createButton(oSetBox.getControlPanel(), 2244L, true);
		oPrevXmlViewButton.setEnabled(false);
		oPrevXmlViewButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				prevXmlViewClick();
			}
		});

		// Layoutmanagement Ini Gruppe
		FormData d4 = new FormData();
		d4.top = new FormAttachment(0, 0);
		d4.left = new FormAttachment(0, 0);
		l1.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(l1, 5);
		d4.left = new FormAttachment(0, 0);
		d4.right = new FormAttachment(100, 0);
		oIniField.setLayoutData(d4);

		// Uses one common width for every button, so the browse/view and new/modify pairs line up
		// in columns.
		int maxWidth = SWTUtils.getMaximumWidth(new Control[] { oXmlBrowseButton, oXmlViewButton, oSetModifyButton,
				oSetNewButton, oIniButton });

		d4 = new FormData();
		d4.top = new FormAttachment(oIniField, 5);
		d4.right = new FormAttachment(100, 0);
		d4.width = maxWidth;
		oIniButton.setLayoutData(d4);

		// Layoutmanagement XML Gruppe
		d4 = new FormData();
		d4.top = new FormAttachment(0, 0);
		d4.left = new FormAttachment(0, 0);
		d4.right = new FormAttachment(100, 0);
		oXmlField.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oXmlField, 5);
		d4.right = new FormAttachment(100, 0);
		d4.width = maxWidth;
		oXmlViewButton.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oXmlField, 5);
		// Each browse or new button is attached 3 pixels to the left of its partner, which is
		// attached to the right edge, so each pair sits right-aligned.
		d4.right = new FormAttachment(oXmlViewButton, -3);
		d4.width = maxWidth;
		oXmlBrowseButton.setLayoutData(d4);

		// Layoutmanagement Import Gruppe
		d4 = new FormData();
		d4.top = new FormAttachment(0, 0);
		d4.left = new FormAttachment(0, 0);
		l2.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(l2, 5);
		d4.left = new FormAttachment(0, 0);
		d4.right = new FormAttachment(100, 0);
		oAccountField.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oAccountField, 5);
		d4.left = new FormAttachment(0, 0);
		d4.right = new FormAttachment(100, 0);
		oPasswordField.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oPasswordField, 5);
		d4.left = new FormAttachment(0, 0);
		d4.right = new FormAttachment(100, 0);
		oSetField.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oSetField, 5);
		d4.left = new FormAttachment(0, 0);
		oImpDebug.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oSetField, 5);
		d4.right = new FormAttachment(100, 0);
		d4.width = maxWidth;
		oSetModifyButton.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oSetField, 5);
		d4.right = new FormAttachment(oSetModifyButton, -3);
		d4.width = maxWidth;
		oSetNewButton.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oSetNewButton, 5);
		d4.left = new FormAttachment(0, 0);
		oDoDelta.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oDoDelta, 5);
		d4.left = new FormAttachment(0, 0);
		d4.right = new FormAttachment(100, 0);
		oPrevXmlField.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oPrevXmlField, 5);
		d4.right = new FormAttachment(100, 0);
		d4.width = maxWidth;
		oPrevXmlViewButton.setLayoutData(d4);

		d4 = new FormData();
		d4.top = new FormAttachment(oPrevXmlField, 5);
		d4.right = new FormAttachment(oPrevXmlViewButton, -3);
		d4.width = maxWidth;
		oPrevXmlBrowseButton.setLayoutData(d4);

		return pane;
	}

	// ------------------------------------------------------------------
	// Start Button zusätzlich zum OK
	// ------------------------------------------------------------------
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create an additional button

		oStartButton = createButton(parent, IDialogConstants.CLIENT_ID + 1, AppUIManager.getCaptionText(
				281484363367134L, true)
				+ "...", false);
		// Both extra buttons are created before super.createButtonsForButtonBar, so they come
		// ahead of the standard buttons. Their IDs start after IDialogConstants.CLIENT_ID, so they
		// cannot clash with the standard IDs.
		oStartButton.setEnabled(true);
		oStartButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				onStartClick();
			}
		});

		oLogButton = createButton(parent, IDialogConstants.CLIENT_ID + 2, AppUIManager.getCaptionText(
				4490985481L, true)
				+ "...", false);
		oLogButton.setEnabled(true);
		oLogButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				viewLogClick();
			}
		});

		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Calls super.open first because that is what makes getEntity return the loaded entity; the
	 * fields are then filled from it. Any failure while filling fields is shown in a message box,
	 * and super's result is still returned.
	 */
	public boolean open(IAppEntitySetControl entitySetControl, boolean readOnly, AppOID entityID)
	{
		boolean bRetval = super.open(entitySetControl, readOnly, entityID);
		try
		{

			// Titel setzen
			entity = getEntity();
			// Sets the title: a new entity gets the "new" caption, and an existing one gets the
			// saved name (attribute 281478739984467, which saveTask derives from the ini file
			// name) when it is present.
			if(entity.isNew())
			{
				this.setText(AppUIManager.getLabelText(2246L) + " - "
						+ AppUIManager.getLabelText(281478737821702L));
			}
			else
			{
				// Bezeichnung setzen (Prozessname)
				String name = (String) entity.getValue(281478739984467L);
				if(name == null)
				{
					this.setText(AppUIManager.getLabelText(281478737821702L));
				}
				else
				{
					this.setText(AppUIManager.getLabelText(281478737821702L) + " - " + name);
				}
			}

			// Felder einstellen
			setField(oXmlField, true, true);
			oXmlField.setValue(entity.getValue(281478739984469L));
			checkViewButton(oXmlField, oXmlViewButton);

			// Sets the check state before calling exportCheckedChanged, because that method reads
			// it to decide whether to fill the ini combo.
			oIniBox.setChecked(getEntityBoolean(281478777274369L, false));
			oIniField.setValue(entity.getValue(281478739984468L));
			exportCheckedChanged();

			// Reads the import flag now but applies it to oSetBox only at the end, after the set
			// field has its value, so deltaCheckedChanged sees the finished state.
			boolean doImport = getEntityBoolean(281478739984470L, false);

			// getEntityBoolean also writes the default false back for any missing flag, so later
			// validation finds a non-null value.
			oDoDelta.setValue(getEntityBoolean(281481817096688L, false));
			oPrevXmlField.setValue(entity.getValue(281481817096690L));
			oImpDebug.setValue(getEntityBoolean(281478739984471L, false));
			oAccountField.setValue(entity.getValue(281478739984473L));
			// Makes account and password required here without enabling them; whether they become
			// usable depends on the import group and accountValueChanged.
			oAccountField.setRequired(true); // passwort muss man immer angeben
												// dürfen
			oPasswordField.setRequired(true);

			// setzen action set
			AppOID setOid = (AppOID) entity.getValue(281478739984475L);
			// The set field is enabled (but not made required) only when the entity already refers
			// to a set, and setValueChanged then enables the modify button.
			if(setOid != null)
			{
				setField(oSetField, true, false);
				oSetField.setValue(setOid);
				setValueChanged();
			}

			oSetBox.setChecked(doImport);
			deltaCheckedChanged();
		}
		catch(Throwable addDataTypeException)
		{
			AppMessageBox.showError(addDataTypeException);
		}
		return bRetval;
	}

	/**
	 * Returns the entity's Boolean attribute. If the attribute is null, stores bDefaultValue on
	 * the entity as a side effect and returns it, so after this call the attribute is never null.
	 */
	private Boolean getEntityBoolean(long attributeID, boolean bDefaultValue)
	{
		Boolean property = (Boolean) entity.getValue(attributeID);

		if(property == null)
		{
			property = new Boolean(bDefaultValue);
			entity.setValue(attributeID, property);
		}

		return property;
	}

	private void exportCheckedChanged()
	{
		// Captures the current selection before fillConfigurationComboBox replaces the items, so
		// the same file can be reselected afterwards.
		boolean exportEnabled = oIniBox.getChecked();
		String selectedConfigFile = retrieveSelectedConfigfile();

		if(exportEnabled)
		{
			fillConfigurationComboBox(selectedConfigFile);
		}
	}

	/**
	 * Prefers the item selected in the underlying SWT Combo and falls back to the field's value
	 * when nothing is selected. Returns null when neither is set.
	 */
	private String retrieveSelectedConfigfile()
	{
		String selectedConfigFile = null;
		int selectedIndex = ((Combo) oIniField.getDelegate()).getSelectionIndex();
		if(selectedIndex > -1)
		{
			selectedConfigFile = ((Combo) oIniField.getDelegate()).getItem(selectedIndex);
		}
		if(selectedConfigFile == null)
		{
			selectedConfigFile = (String) oIniField.getValue();
		}

		return selectedConfigFile;
	}

	/**
	 * Opens an empty data window for a new set entity; if openNew returns false the window is
	 * closed instead of shown. The wait cursor is cleared in finally, so it is removed even when
	 * an error is shown.
	 */
	private void setNewClick()
	{
		IAppDataWindow window;

		try
		{

			AppCursor.openWaitCursor(getShell());

			window = AppUIManager.createDataWindow(getShell(), AppObjectModel
					.getEntityInfo(new AppOID(381184L)));

			if(window.openNew())
			{
				window.show();
			}
			else
			{
				window.close();
			}

		}
		catch(Throwable exception)
		{
			AppMessageBox.showError(getText(), exception);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
	}

	private void setModifyClick()
	{
		IAppDataWindow window;

		try
		{

			AppCursor.openWaitCursor(getShell());

			// Holds the OID of the chosen set; the modify button is enabled only while this field
			// has a value (see setValueChanged).
			AppOID oid = (AppOID) oSetField.getValue();

			window = AppUIManager.createDataWindow(getShell(), AppObjectModel
					.getEntityInfo(new AppOID(381184L)));

			if(window.open(oid, false))
			{
				window.show();
			}
			else
			{
				window.close();
			}

		}
		catch(Throwable exception)
		{
			AppMessageBox.showError(getText(), exception);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/**
	 * Fills the ini combo with the .ini files in iniFolder and reselects selectedConfigFile if it
	 * is still in the list. If the folder is missing, the error is shown, the export group is
	 * unticked and false is returned.
	 */
	private boolean fillConfigurationComboBox(final String selectedConfigFile)
	{
		try
		{
			if(!new File(iniFolder).exists() || !new File(iniFolder).isDirectory())
			{
				throw AppMsg.create(4515364882L, iniFolder);
			}

			// Matches the .ini extension case-insensitively, so "A.INI" and "a.ini" are both
			// listed.
			String[] allInis = new File(iniFolder).list(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					if(name.toLowerCase().endsWith(".ini"))
					{
						return true;
					}
					return false;
				}
			});

			oIniField.setItems(allInis);
			
			// A name not found in the new list (indexOf returns -1) leaves the combo without a
			// selection rather than failing.
			if (selectedConfigFile!=null) {
				int selectedIndex = ((Combo) oIniField.getDelegate()).indexOf(selectedConfigFile);
				if (selectedIndex!=-1){
					oIniField.setValue(((Combo) oIniField.getDelegate()).getItem(selectedIndex));
					((Combo) oIniField.getDelegate()).select(selectedIndex);
				}
			}

		}
		catch(AppException e)
		{
			AppMessageBox.showError(getText(), e);
			oIniBox.setChecked(false);
			return false;
		}

		return true;
	}

	/**
	 * Enables the previous-XML field and its browse button only when import is ticked and the
	 * delta value is true. A null delta value counts as false.
	 */
	private void deltaCheckedChanged()
	{
		boolean importCheked = oSetBox.getChecked();
		boolean localDelta = false;

		if(oDoDelta.getValue() != null)
		{
			localDelta = ((Boolean) oDoDelta.getValue()).booleanValue();
		}

		// Passing bRequired true makes the field required exactly while it is enabled.
		setField(oPrevXmlField, importCheked && localDelta, true);
		oPrevXmlBrowseButton.setEnabled(importCheked && localDelta);

		if(importCheked && localDelta)
		{
			checkViewButton(oPrevXmlField, oPrevXmlViewButton);
		}
		else
		{
			oPrevXmlViewButton.setEnabled(false);
		}

		// Refreshes the modify button only while import is ticked.
		if(importCheked)
		{
			setValueChanged();
		}
	}

	/**
	 * Required is tied to enabled, so a disabled field never blocks input validation.
	 */
	private void setField(final AppAbstractDataField field, boolean bEnable, boolean bRequired)
	{
		field.setEnabled(bEnable);
		field.setRequired(bEnable && bRequired);
	}

	/**
	 * The password is enabled and required exactly when an account is selected.
	 */
	private void accountValueChanged()
	{
		boolean bAccountValueSet = true;
		AppOID accountID = (AppOID) oAccountField.getValue();

		if(accountID == null)
		{
			bAccountValueSet = false;
		}

		oPasswordField.setEnabled(bAccountValueSet);
		oPasswordField.setRequired(bAccountValueSet);
	}

	private void setValueChanged()
	{
		boolean bSetValueSet = true;

		if(oSetField.getValue() == null)
		{
			bSetValueSet = false;
		}

		oSetModifyButton.setEnabled(bSetValueSet);
	}

	private void xmlLeave()
	{
		checkViewButton(oXmlField, oXmlViewButton);
	}

	private void prevXmlLeave()
	{
		checkViewButton(oPrevXmlField, oPrevXmlViewButton);
	}

	/**
	 * Enables the view button when the field holds a non-empty name that exists either as given
	 * (absolute, or relative to the working directory) or inside xmlFolder. For example, "out.xml"
	 * counts if xmlFolder contains out.xml.
	 */
	private void checkViewButton(AppEditField inputField, Button viewButton)
	{
		String filename = (String) inputField.getValue();
		if((filename == null) || (filename.length() <= 0))
		{
			viewButton.setEnabled(false);
		}
		else
		{
			if(!new File(filename).exists() && !new File(xmlFolder.concat(filename)).exists())
			{
				viewButton.setEnabled(false);
			}
			else
			{
				viewButton.setEnabled(true);
			}
		}
	}

	// ************************************
	// * Button SelectionListener
	// ************************************
	private void xmlBrowseClick()
	{
		// The dialog starts in xmlFolder with the current value pre-filled; cancelling it (null
		// result) keeps the old value.
		FileDialog dialog;

		dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.xml" });
		dialog.setFilterNames(new String[] { "Xml files" });
		dialog.setFileName(oXmlField.getValueAsString());
		dialog.setFilterPath(xmlFolder);

		String fileName = dialog.open();
		if(fileName != null)
		{
			oXmlField.setValue(fileName);
		}

		// Runs even when the dialog was cancelled, so the view button always matches the field
		// afterwards.
		checkViewButton(oXmlField, oXmlViewButton);
	}

	private void prevXmlBrowseClick()
	{
		FileDialog dialog;

		dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.xml" });
		dialog.setFilterNames(new String[] { "Xml files" });
		dialog.setFileName(oPrevXmlField.getValueAsString());
		dialog.setFilterPath(xmlFolder);

		String fileName = dialog.open();
		if(fileName != null)
		{
			// Stores the absolute path, unlike xmlBrowseClick, which stores the name exactly as
			// the dialog returned it.
			oPrevXmlField.setValue(new File(fileName).getAbsolutePath());
		}

		checkViewButton(oPrevXmlField, oPrevXmlViewButton);
	}

	/**
	 * Lets the user pick a file from logFolder and opens it in the program registered for .txt
	 * files.
	 */
	private void viewLogClick()
	{
		FileDialog dialog;

		dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.log" });
		dialog.setFilterNames(new String[] { "Log files" });
		dialog.setFilterPath(logFolder);

		String fileName = dialog.open();
		if(fileName != null)
		{
			File logFile = new File(fileName);

			executeFile(logFile);
		}
	}

	/**
	 * Combines iniFolder with the selected name; a name like "sales.ini" opens
	 * "<root>data_exchange/config/sales.ini".
	 */
	private void iniEditClick()
	{
		String selectedConfigFile = retrieveSelectedConfigfile();

		File logFile = new File(iniFolder + selectedConfigFile);

		executeFile(logFile);
	}

	/**
	 * Looks up the program registered for the ".txt" extension and opens the file with it. If no
	 * such program is registered, nothing happens and no message is shown.
	 */
	private void executeFile(File logFile)
	{
		Program program;
		program = Program.findProgram(".txt");
		if(program != null)
		{
			program.execute(logFile.getAbsolutePath());
		}

	}

	/**
	 * Saves first so that isValid in startTask checks the values currently shown, not the ones
	 * from before editing.
	 */
	private void onStartClick()
	{
		// saven des Eintrages
		// ==> Trigger is tested whith isValid
		if(saveTask())
		{
			startTask();
			// Wenn Export aktiv ist
			if(oIniBox.getChecked())
			{
				oXmlViewButton.setEnabled(true);
			}

		}
	}

	/**
	 * A relative name is resolved against xmlFolder and displayed as typed. An absolute name is
	 * displayed as its file name cut at the first dot. For example, "/data/out.xml" becomes the
	 * caption "out" and the HTML file "<temp>out.html", while the relative "out.xml" becomes
	 * "<temp>out.xml.html".
	 */
	private void xmlViewClick()
	{
		String fileName = oXmlField.getValue().toString();
		String displayedCapture = fileName;

		if(!new File(fileName).isAbsolute())
		{
			fileName = xmlFolder + fileName;
		}
		else
		{
			displayedCapture = new File(fileName).getName();
			displayedCapture = displayedCapture.substring(0, displayedCapture.indexOf('.'));
		}
		String htmlFileName = AppSystem.getTempFolder() + displayedCapture + ".html";

		// Opens a new viewer only when none exists or the previous one has finished. Otherwise it
		// asks the user, and answer 2 cancels the busy viewer. In that branch no new viewer is
		// opened during this click.
		if((viewModule == null) || !viewModule.getBusy())
		{
			viewModule = new XmlViewerModule(getShell(), fileName, htmlFileName);
		}
		else if(AppMessageBox.showError(281478737821702L,
				AppMsg.create(281478265177410L, viewModule.getXmlFile()),
				AppMessageBox.Type.OKCANCEL) == 2)
		{
			viewModule.cancelViewer();
			viewModule = null;
		}
	}

	private void prevXmlViewClick()
	{
		String fileName = oPrevXmlField.getValue().toString();
		String displayedCapture = fileName;

		if(!new File(fileName).isAbsolute())
		{
			fileName = xmlFolder + fileName;
		}
		else
		{
			displayedCapture = new File(fileName).getName();
			displayedCapture = displayedCapture.substring(0, displayedCapture.indexOf('.'));
		}
		String htmlFileName = AppSystem.getTempFolder() + displayedCapture + ".html";

		// Creates an independent viewer that is not stored, so okPressed does not cancel it.
		new XmlViewerModule(getShell(), fileName, htmlFileName);
	}

	// ************************************
	// * Saves current configuration
	// ************************************
	protected void okPressed()
	{
		// The dialog closes only when saving succeeds; a failed save leaves it open with the error
		// shown.
		if(saveTask())
		{
			super.okPressed();
		}
		// The stored viewer is cancelled even when the dialog stays open.
		if(viewModule != null)
		{
			viewModule.cancelViewer();
			viewModule = null;
		}
	}

	/**
	 * Copies every field into the entity and calls saveEdit only if something changed. Returns
	 * false when neither export nor import is ticked, or when any step throws; the error is shown
	 * in both cases.
	 */
	private boolean saveTask()
	{
		boolean bSaveOK = true;

		try
		{
			IAppEntity currentEntity = getEntity();

			String sConfigName = "";
			int nPointPos = -1;

			// Holen aller relevanten Daten
			Boolean bDoExport = (Boolean) oIniBox.getChecked();
			// getChecked returns a primitive boolean that is boxed here; the values are unboxed
			// again in the check below.
			Boolean bDoImport = (Boolean) oSetBox.getChecked();
			Boolean bImDebug = (Boolean) oImpDebug.getValueAsBoolean();
			Boolean bDeltaImport = (Boolean) oDoDelta.getValueAsBoolean();

			String sIniFile = oIniField.getValueAsString();
			String sXmlFile = oXmlField.getValueAsString();
			String sPrevXmlFile = oPrevXmlField.getValueAsString();

			// Derives the task name from the ini file name up to the first dot. For example,
			// "sales.v2.ini" gives "sales", and a name without a dot is used whole.
			if((sIniFile != null) && (sIniFile != ""))
			{
				nPointPos = sIniFile.indexOf(".");
			}

			if(nPointPos > -1)
			{
				sConfigName = sIniFile.substring(0, nPointPos);
			}
			else
			{
				sConfigName = sIniFile;
			}

			// abspeichern der Daten
			if(!bDoExport && !bDoImport)
			{
				// When nothing is ticked, no entity values are changed.
				showErrorBox(4515364880L, null, null);
				bSaveOK = false;
			}
			else
			{
				// These ten writes mirror the reads in open, so reopening the task restores the
				// same field states.
				currentEntity.setValue(281478777274369L, bDoExport);
				currentEntity.setValue(281478739984468L, sIniFile);
				currentEntity.setValue(281478739984467L, sConfigName);
				currentEntity.setValue(281478739984469L, sXmlFile);
				currentEntity.setValue(281478739984470L, bDoImport);
				currentEntity.setValue(281478739984471L, bImDebug);
				currentEntity.setValue(281478739984473L, oAccountField.getValueAsOID());
				currentEntity.setValue(281478739984475L, oSetField.getValueAsOID());
				currentEntity.setValue(281481817096688L, bDeltaImport);
				currentEntity.setValue(281481817096690L, sPrevXmlFile);

				if(currentEntity.isChanged())
				{
					currentEntity.saveEdit();
				}
			}
		}
		catch(Throwable exception)
		{
			AppMessageBox.showError(exception);
			bSaveOK = false;
		}
		return bSaveOK;
	}

	/**
	 * Validates the saved entity with the typed password, showing any error. If a process is still
	 * running, asks whether to stop it first, then asks for final confirmation before enqueueing.
	 */
	private void startTask()
	{
		if(isValid(getEntity(), (String) oPasswordField.getValue(), true))
		{
			int answerFromMessageBox = 0;
			
			// Läuft noch ein Prozess?
			if (getCurrentProcess()!=null){
				answerFromMessageBox = AppMessageBox.showError(
						getText(), 
						AppMsg.create(281479411990959L),
						AppMessageBox.Type.YESNOCANCEL, 
						AppMessageBox.Severity.QUESTION);
				// Answer 2 aborts the start, answer 3 destroys the running process, and any other
				// answer continues with the old process left running.
				if ( answerFromMessageBox == 2) return; //cancel Button
				if ( answerFromMessageBox == 3 ) {
					Process localCurrentProcess = getCurrentProcess();
					if (localCurrentProcess!=null){
						try {
							localCurrentProcess.destroy();
						}
						catch (Throwable e) {
							if (AppCompilerDirectives.DEBUG)
							{
								AppLog.log(e);
							}
						}
					}
				}
			}
			
			// ask question
			answerFromMessageBox = AppMessageBox.showError(getText(), AppMsg.create(4490985503L),
					AppMessageBox.Type.OKCANCEL, AppMessageBox.Severity.WARNING);
			// Only answer 1 from the OK/Cancel box starts the task. The directory from
			// getEnqueueDir is created on disk but is not used in the command lines built here.
			if(answerFromMessageBox == 1)
			{
				//hole den Pfad wo der Prozeß gestartet wird
				String strTmpDir = getEnqueueDir("de_task");
				
				//Start
				enqueueTask(getEntity(), strTmpDir , (String) oPasswordField.getValue(), false);
			}
		}
	}
	


	/**
	 * 
	 * @param entity Prozeßentity
	 * @param strTmpDir Verzeichnis der Task
	 * @param password Passwort für Datenimport
	 * @param inBackGround soll der Prozess im Hintergrund laufen
	 */
	public static void enqueueTask(IAppEntity entity, String strTmpDir, String password, boolean inBackGround) {
		
		// An empty array means export is not ticked, so nothing is queued for it; the same applies
		// to import below.
		String expCmdLine[] = getSdExportParameters(entity); 
		if (expCmdLine.length >0 ){
			doExportEnqueue(expCmdLine);
		}
		
		String impCmdLine[] = getSdImportParameters(entity, password,inBackGround); 
		if (impCmdLine.length >0) {
			doImportEnqueue(impCmdLine);
		}
	}

	/**
	 * Joins the arguments with a trailing space after each one. The logged text contains only the
	 * main class and the arguments, without the class-path part of the real command.
	 */
	private static void doExportEnqueue(String commandLine[]){

		StringBuilder coError = new StringBuilder();
		for (int i=0; i<commandLine.length; i++){
			coError.append(commandLine[i]+" ");
		}
		
		doJavaEnqueue(javaCommand, " -cp plugins/com.hp.classloader_1.0.0.jar com.hp.startup.Bootstrap com.hp.ifc.ext.exp.Extractor " + coError.toString() ,"com.hp.ifc.ext.exp.Extractor " + coError.toString());
	}
	
	/**
	 * The import line is built twice: coError holds the real arguments and coPwd replaces the
	 * element at index 1 with asterisks for the log. This relies on getSdImportParameters placing
	 * the password second.
	 */
	private static void doImportEnqueue(String commandLine[]) {
		
		// Passwort (zweiter Parameter) wird im Log maskiert
		StringBuilder coPwd = new StringBuilder();
		StringBuilder coError = new StringBuilder();
		for (int i=0; i<commandLine.length; i++){
			if (i==1){
				coPwd.append("********** ");
			}else{
				coPwd.append(commandLine[i]+" ");
			}
			coError.append(commandLine[i]+" ");
		}
		
		doJavaEnqueue(javaCommand, " -cp plugins/com.hp.classloader_1.0.0.jar com.hp.startup.Bootstrap com.hp.ifc.ext.imp.ImportXmlCim " + coError.toString(),"com.hp.ifc.ext.imp.ImportXmlCim " + coPwd.toString());
	}
	
	/**
	 * Queues the launch on the shared worker, so the UI thread does not wait for the external
	 * process. The runnable logs logCommand, not the real parameters.
	 */
	private static void doJavaEnqueue(final String javaCommand, final String parameter, final String logCommand)
	{
		ASyncWorker.get().invokeASync(new Runnable()
		{
			public void run()
			{
				String sCommand;
				String sParameter;
				
				AppLog.log("System", logCommand);
				// normalizePath guarantees exactly one separator between java.home and the
				// relative command. For example, "/opt/jre" gives "/opt/jre/bin/java".
				sCommand = normalizePath(System.getProperty("java.home")) + javaCommand;
				sParameter = parameter;
				
				// Quotes the executable path so a JRE path with spaces survives
				// AppExecuteCmdLine.parse in exec.
				sCommand = '"' + sCommand + "\" " + sParameter;
				
				// im Debug Modus die Ausgaben des Prozesses auf die Konsole schreiben
				if (AppCompilerDirectives.DEBUG){
					// In DEBUG builds the child's output is copied to this JVM's console.
					// Otherwise exec passes null streams and the output is read and discarded.
					exec(sCommand, System.out, System.err); 
				}else{
					exec(sCommand);
				}
				
			}
		}, AppDataExchangeTaskDialog.ASyncWorker.PR_LOWEST);
	}
	

	/**
	 * A single lazily started thread that runs queued Runnables one at a time. Because
	 * doJavaEnqueue's runnable blocks in exec until its process ends, queued launches run one
	 * after another, never in parallel.
	 */
	static class ASyncWorker extends Thread
	{
		// constants used to describe the priority of a
		// delegate runnable in order to influence its order of
		// execution
		public static final int PR_LOWEST = 0;
		public static final int PR_LOW = 1;
		public static final int PR_MEDIUM = 2;
		public static final int PR_HIGH = 3;
		public static final int PR_HIGHEST = 4;

		/**
		 * Created on the first call to get and kept for the rest of the JVM's life; the run loop
		 * never exits.
		 */
		private static ASyncWorker instance = null;

		/**
		 * Holds one queue per priority, indexed by the PR_* constants 0 to 4. A priority outside
		 * that range makes invokeASync fail with an array index error.
		 */
		private AppList[] queues = new AppList[5];

		/**
		 * Synchronized so that concurrent first calls create and start only one worker.
		 */
		public static synchronized ASyncWorker get()
		{
			if(instance == null)
			{
				instance = new ASyncWorker("ASyncWorker");
				instance.setPriority(Thread.MIN_PRIORITY);
				instance.start();
			}
			return instance;
		}

		private ASyncWorker(final String name)
		{
			super(name);
			for(int i = 0; i < queues.length; i++)
			{
				queues[i] = new AppList();
			}
		}

		public synchronized void invokeASync(final Runnable runnable)
		{
			this.invokeASync(runnable, PR_MEDIUM);
		}

		/**
		 * Called under the worker's monitor, so enqueueing and notify cannot interleave with the
		 * check-then-wait in run. This prevents a wake-up from being lost.
		 */
		public synchronized void invokeASync(final Runnable runnable, final int priority)
		{
			queues[priority].enqueueItem(runnable);
			notify();
		}

		/**
		 * The runnable is fetched inside the monitor but run outside it, so new work can be
		 * enqueued while a long task executes. Throwables from a task are swallowed (logged only
		 * in DEBUG), so one failure does not stop the worker.
		 */
		public void run()
		{
			while(true)
			{
				try
				{
					Runnable runnable = null;
					synchronized(this)
					{
						try
						{
							runnable = fetchNextRunnable();
							if(runnable == null)
							{
								// After waking from wait, the loop goes around again to fetch;
								// nothing is run on this pass.
								wait();
							}
						}
						catch(InterruptedException e)
						{
							// Ignore interruption
						}
					}
					if(runnable != null)
					{
						runnable.run();
					}
				}
				catch(Throwable e)
				{
					if (AppCompilerDirectives.DEBUG)
					{
						AppLog.log(e);
					}
				}
			}
		}

		/**
		 * Scans from PR_HIGHEST (index 4) down to PR_LOWEST (index 0) and returns the first item
		 * found, or null if every queue is empty. Lower priorities run only when all higher queues
		 * are empty.
		 */
		private Runnable fetchNextRunnable()
		{
			Runnable runnable = null;
			for(int i = 4; (i >= 0) && (runnable == null); i--)
			{
				if(queues[i].getSize() > 0)
				{
					runnable = (Runnable) queues[i].dequeueItem();
				}
			}
			return runnable;
		}
	}

	  /**
	   * Hole das Verzeichnis wo die Task abgespeichert werden soll
	   * @param strTaskDir 
	   * @return absoluter Pfad des Verzeichnisses
	   */
	  public static String getEnqueueDir(String strTaskDir)
	  {
		  //Hole zuerst das temp Verzeichnis
		  String strTmpDir = AppSystem.getTempFolder();
		  // Tries "<temp><strTaskDir>1", then 2, and so on. It stops at the first name that does
		  // not exist (creating it) or that is already a directory. A plain file with that name is
		  // skipped. For example, if de_task1 is a file, de_task2 is used.
		  File fDir = null;
		  //ACHTUNG an erster Stelle ist sogar 1 hinterlegt
		  int index = 1;
		  
		  // Teste ob das Verzeichnis vorhanden ist
		  // Wenn nicht, dann erzeuge das Verzeichnis
		  boolean bChkFolder = true;
		  while(bChkFolder)
		  {
			  fDir = new File(strTmpDir + strTaskDir + index);
			  if(!fDir.exists())
			  {
				  // das Verzeichnis anlegen
				  fDir.mkdirs();
				  bChkFolder = false;
			  }
			  else
			  {
				  // Datei vorhanden, dann wird überprüft ob es ein Verzeichnis ist
				  // wenn ja, dann ist alles iO,
				  // wenn nein, dann muss über vorhandenes Verzeichnis
				  // neue Datei gesucht werden
				  if(fDir.isDirectory())
				  {
					  bChkFolder = false;
				  }
			  }
			  // index grows past the stopping point too, but it is not used after the loop.
			  index++;
		  }
		  
		  // fDir is always set here, because the loop body runs at least once.
		  return fDir.getAbsolutePath();
	  }
	  	  
	  
	/**
	 * ermittelt die Parameter für den Start de Extraktors
	 * @param entity
	 * @return
	 */
	  public static String[] getSdExportParameters(IAppEntity entity)
	  {
		  // Returns an empty array when the export flag is false. Otherwise it returns three
		  // option pairs: -f with the ini path, -l with the log path, and -x with the XML path,
		  // each value wrapped in quotes.
		  List<String> list = new ArrayList<String>();
		  if (entity.getValueAsBoolean(281478777274369L)){
			//Hole den Name
			  String strFileName = entity.getValueAsString(new AppOID(281478739984468L));
			  // Takes the ini name without its last extension for the log name. For example,
			  // "sales.ini" gives the log "<log>sales_exp.log".
			  String strFileNameShort = strFileName.substring(0,strFileName.lastIndexOf('.'));
			  String strIniFile = excFolder + "config" + File.separator + strFileName;
			  
			  list.add("-f");
			  list.add("\"" + strIniFile + "\"");

			//holen des Log Files
				list.add("-l");
				list.add("\"" + logFolder +  strFileNameShort + "_exp.log" + "\"");
			  
			//xml Datei für Daten Export
			StringBuilder cbXmlFileName = new StringBuilder();
			// A relative XML name is placed under xmlFolder; an absolute one is used as is. The
			// same rule is used for the import data file below.
			if (!new File(entity.getValueAsString(new AppOID(281478739984469L))).isAbsolute()) {
				 cbXmlFileName.append(xmlFolder);
			}
			cbXmlFileName.append(entity.getValueAsString(new AppOID(281478739984469L)));
			 list.add("-x");
			 list.add("\"" + cbXmlFileName.toString() + "\"");
		  }
		  return list.toArray(new String[list.size()]);
	  }

	  
	 /**
	  * Ermittelt die Parameter für den Start des Importers
	  * @param entity
	  * @param password
	  * @return
	  */
	  public static String[] getSdImportParameters(IAppEntity entity, String password,boolean inBackGround){
		  // The argument order is fixed: account text, password, server, then the named options.
		  // doImportEnqueue masks index 1, so the password must stay second.
		  List<String> list = new ArrayList<String>();
		  if(entity.getValueAsBoolean(281478739984470L)){
			  AppSession session = AppUIManager.getSession();

			  //user
			  AppAttributeSelection selAcc = new AppAttributeSelection();
              selAcc.putValue(2012L);
              // The stored account may be a loaded entity or a bare OID; both are reduced to an
              // OID before the account is opened with only attribute 2012 selected.
              Object acValue = entity.getValue(281478739984473L);
              AppOID acOID = null;
              if (acValue instanceof IAppEntity){
            	  acOID = ((IAppEntity)acValue).getID();
              }else{
            	  acOID = (AppOID)acValue;
              }
              
              // Opens the account through the session to read attribute 2012, which becomes the
              // first argument.
              IAppEntity entAc = session.getEntityHome(new AppOID(201L)).open( acOID,selAcc);
              
			  String pcText = (String)entAc.getValue(2012L);

              list.add(pcText);
			  
              //Passwort
              list.add(AppExecuteCmdLine.keep(password));

              //Server
              list.add(AppUIManager.getSession().getApplAccount().getApplServer());

              
              //xml Datei für Daten Import
              StringBuilder cbXmlFileName = new StringBuilder();
              if (!new File(entity.getValueAsString(new AppOID(281478739984469L))).isAbsolute()) {
            	  cbXmlFileName.append(xmlFolder);
              }
              cbXmlFileName.append(entity.getValueAsString(new AppOID(281478739984469L)));
              list.add("-data=\"" + cbXmlFileName.toString() + "\"");

              //xml Datei für Mapping
			  AppAttributeSelection selSet = new AppAttributeSelection();
			  selSet.putValue(381190L);
              // Resolves the set reference the same way as the account, then reads the file name
              // used for -mapping and for naming the import and change log files.
              Object ImValue = entity.getValue(281478739984475L);
              AppOID imOID = null;
              if (ImValue instanceof IAppEntity){
            	  imOID = ((IAppEntity)ImValue).getID();
              }else{
                  imOID = (AppOID)ImValue;
              }
              
			  IAppEntity entSe = session.getEntityHome(new AppOID(381184L)).open( imOID,selSet);
			  //Hole den File Name
			  String strFileName = entSe.getValueAsString(new AppOID(381190L));
			  list.add("-mapping=" + strFileName);
			  
			  //Import Debugging?
			  if (entity.getValueAsBoolean(281478739984471L)){
				  list.add("-debug");
			  }
			  
			  //log file
			  list.add("-logfile=\"" + logFolder + strFileName + "_imp.log\"");
			  
			  //temp dir
			  list.add("-tempdir=\"" + denormalizePath(AppSystem.getTempFolder()) + "\"");
			  
			  //Änderungen behandeln?
			  if (entity.getValueAsBoolean(281481817096688L)) {
				  
				//Hole Name der Datei, die gegen die XML Datei verglichen werden muß
				String strRecoFile = entity.getValueAsString(new AppOID(281481817096690L));
				// The reco and change-file options are added only when the delta flag is true.
				list.add("-recofile=\"" + strRecoFile + "\"");
				
				//Changefile mit Zeitstempel, um mehrere changefiles zu erzeugen
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
	            
	            // The timestamp is precise to the minute, so runs in different minutes produce
	            // separate change files, while two runs in the same minute reuse one name.
	            String strDateTime = sdf.format(new Date());
				list.add("-changefile=\"" + logFolder + strFileName + "_changes_" + strDateTime + ".log\"" );
				
			  }

			  //settings file über-ruecken
			  list.add("/settings=\"" + AppSettings.getUserSettingsFile() + "\"");
			  
			  //immer mit Login dialog
			  list.add("-form");

			  //Auf Wunsch, im Hintergrund laufen lassen ohne verschwinden zu können
			  //ohne iteration
			  if (inBackGround){
				  // -close is added only when inBackGround is true; startTask passes false.
				  list.add("-close");
			  }

		  }//if
		  
		  // The result is empty when the import flag is false, and enqueueTask then skips the
		  // import.
		  return list.toArray(new String[list.size()]);
	   }

	/**
	 * Entfernt einen abschließenden Separator (\ or /) vom Pfad
	 */
	private static String denormalizePath(final String path)
	{
		// Drops one trailing separator if present. For example, "/tmp/" becomes "/tmp" and "/tmp"
		// is returned unchanged.
		String localPath = path;

		String newLine = System.getProperty("file.separator", "\\");

		// The file.separator property is read with "\\" as its fallback, so the check uses the
		// platform separator.
		if(path.endsWith(newLine))
		{
			localPath = path.substring(0, path.length() - newLine.length());
		}

		return localPath;
	}

	/**
	 * Hängt einen Separator (\ or /) an, falls der Pfad keinen am Ende hat
	 */
	private static String normalizePath(final String path)
	{
		// Adds a separator only when the path does not already end with one, so "/opt/jre/" is not
		// doubled.
		String localPath = path;

		String newLine = System.getProperty("file.separator", "\\");

		if(!path.endsWith(newLine))
		{
			localPath = path + newLine;
		}

		return localPath;
	}	
	
	
	/*
	 * Static
	 */

	public static boolean isValid(IAppEntity currentEntity, String password,
			boolean doShowError) {
		
		// Runs the checks in a fixed order and stops at the first failure, so at most one error
		// box is shown per call.
		boolean bTestOK = isXmlFileValid(currentEntity, doShowError);

		if (bTestOK) {
			bTestOK = isActionSet(currentEntity, doShowError);
		}
		
		if (bTestOK) {
			bTestOK = isExportOK(currentEntity, doShowError);
		}
					
		if (bTestOK) {
			bTestOK = isImportOK(currentEntity, password, doShowError);
		}
		
		return bTestOK;
	}
		
	
	/**
	 * Fails, showing a message if doShowError is true, when the XML name is empty or its parent is
	 * not a directory, or when import is on and the DTD file is missing from that directory. A
	 * name without a parent directory passes without these checks.
	 */
	private static boolean isXmlFileValid(IAppEntity entity, boolean doShowError) {

		boolean bLocalTestOK = true;
		
		String strFileName;
		File fDir;
		String strParentDir;
		String strMesField = null;
		String strMesPar2 = null;
		long lMesCap = -1;
		
		//Feld für XML File Name gesetzt
		strFileName = entity.getValueAsString(new AppOID(281478739984469L));
		if ( (strFileName == null) || (strFileName.length() == 0) ){
			//Feld Xml Datei nicht gefüllt
			lMesCap = 4490985504L;
			
			//Xml Datei Pflichtfeld
			strMesField = AppUIManager.getLabelText(4490985478L);
		}else{
			//Existiert das Verzeichnis wo die Datei liegen soll
			fDir = new File(strFileName);
			strParentDir = fDir.getParent();
			if ((strParentDir != null) && (strParentDir.length() > 0)){
				fDir = new File(strParentDir);
				// isDirectory is false for a missing path, so a nonexistent parent is reported
				// here.
				if (!fDir.isDirectory()){
					//Meldung, wenn Verzeichnis nicht existiert
					lMesCap = 4515364882L;
					strMesField = strFileName;
				}else if (entity.getValueAsBoolean(281478739984470L)
						&& !(new File(strParentDir + File.separator + dtdFile).exists())){
					//Bei Import muß die Datei cim_dtd_v20.dtd vorhanden sein
					lMesCap = 4490985498L;
					strMesField = dtdFile;
					strMesPar2 = strParentDir;
				}else if (entity.getValueAsBoolean(281478777274369L) && new File(strFileName).exists()){
					//Warnung Wenn Datei bereits vorhanden ist
					if (AppMessageBox.showWarning(281478737821702L, 4490985501L, AppMessageBox.Type.OKCANCEL) == 2) {
						// When export would overwrite an existing file, the user is warned even if
						// doShowError is false. Answer 2 fails the check; no further error box is
						// shown because lMesCap stays -1.
						bLocalTestOK = false;
					}
				}
			}
		}//else
		
		// lMesCap set to anything other than -1 means one of the error cases above was hit.
		if (lMesCap != -1){
			bLocalTestOK = false;
			
			if (doShowError){
				showErrorBox(lMesCap, strMesField, strMesPar2);
			}				
		}
		return bLocalTestOK;
	}

	/**
	 * Passes when at least one of the export or import flags is true.
	 */
	private static boolean isActionSet(IAppEntity entity, boolean doShowError) {

		boolean bLocalTestOK = false;
		
		//es muß doch mind. ein Feld angekreuzt sein
		//Hole Import oder Export Ini File
		if (entity.getValueAsBoolean(281478777274369L)){
			bLocalTestOK = true;
		}else{
			if (entity.getValueAsBoolean(281478739984470L)){
				bLocalTestOK = true;
			}
		}
		
		if (!bLocalTestOK ){
			if (doShowError){
				showErrorBox(4515364880L, null, null);
			}
		}
		
		return bLocalTestOK;
	}

	
	/**
	 * When export is on, requires the stored ini name to be non-null and non-empty. When export is
	 * off, it always passes.
	 */
	private static boolean isExportOK(IAppEntity entity, boolean doShowError) {

		boolean bLocalTestOK = true;
		
		String strMesField = "";
		
		//wenn Export (ini Datei ausgewählt) 
		if (entity.getValueAsBoolean(281478777274369L)){
			Object paramValue = entity.getValue(281478739984468L);
			if ( (paramValue == null) || (((String)paramValue).equals("")) ){
				bLocalTestOK = false;
				strMesField = AppUIManager.getLabelText(4490985477L);
			}

			if ((bLocalTestOK == false) && (doShowError) ){
				showErrorBox(4490985504L, strMesField, null);
			}				
		}
		
		return bLocalTestOK;
	}

	/**
	 * When import is on, checks in order: account, password, set (null or an entity without an ID
	 * both fail), debug flag, then the delta settings. Only the first missing item is named in the
	 * error.
	 */
	private static boolean isImportOK(IAppEntity entity, String password, boolean doShowError) {

		boolean bLocalTestOK = true;
		
		String strMesField = "";
		
		//wenn Import (Action set gewählt)
		if (entity.getValueAsBoolean(281478739984470L)){
			
			Object paramValue = entity.getValue(281478739984473L);
			//Account für Import
			if ( paramValue == null ){
				bLocalTestOK = false;
				strMesField = AppUIManager.getLabelText(201L);
			}else{
				paramValue = password;
				if ( paramValue == null ){
					bLocalTestOK = false;
					strMesField = AppUIManager.getLabelText(1010L);
				}else{
					paramValue = entity.getValue(281478739984475L);
					// A set held as an entity that has no ID yet counts as missing.
					if ( (paramValue == null) || ((paramValue instanceof IAppEntity) && (((IAppEntity)paramValue).getID() == null)) ){
						bLocalTestOK = false;
						strMesField = AppUIManager.getLabelText(381187L);
					}else{
						//Debug
						paramValue = entity.getValue(281478739984471L);
						if ( paramValue == null){
							bLocalTestOK = false;
							strMesField = AppUIManager.getLabelText(4515364866L);
						}else{
							//Recofile
							paramValue = entity.getValue(281481817096688L);
							if (paramValue != null){
								//wenn die Änderungen behandelt werden sollen
								if ( (entity.getValueAsBoolean(281481817096688L)) 
										&& (entity.getValue(281478739984469L) == null) ){
									bLocalTestOK = false;
									strMesField = AppUIManager.getLabelText(281481817096680L);
								}
							}
						}
					}
				}
			}
			
			if ((bLocalTestOK == false) && (doShowError) ){
				showErrorBox(4490985504L, strMesField, null);
			}				
		}
		
		return bLocalTestOK;
	}

	/**
	 * Message Box for errors
	 * @param nMesCap
	 * @param strMesField
	 * @param strMesPar2
	 */
	private static int showErrorBox(long nMesCap, String strMesField,
			String strMesPar2) {
		// Picks the AppMsg.create overload by which texts are given: both, the field only, or
		// none. A second parameter without a field name is ignored.
		int nRetval;
		AppException msg;

		if ((strMesField != null) && (strMesPar2 != null)){
			msg = AppMsg.create(nMesCap, strMesField, strMesPar2);
		}else{
			if (strMesField != null){
				msg = AppMsg.create(nMesCap, strMesField);
			}else{
				msg = AppMsg.create(nMesCap);
			}
		}
		
		//Message Box zum open Dialog Objekt anzeigen
		nRetval = AppMessageBox.showError(281478737821702L, msg);

		return nRetval;
	}

	/**
	 * Runs the command with its output read and discarded.
	 */
	private static int exec(final String commandLine) {
		return exec(commandLine,null,null);
	}

	private static synchronized void setCurrentProcess(Process currentProcess) {
		AppDataExchangeTaskDialog.currentProcess = currentProcess;
	}

	private static synchronized Process getCurrentProcess() {
		return currentProcess;
	}
	
	/**
	 * Starts the parsed command line in the root folder, records it as currentProcess, drains
	 * stdout and stderr on two threads, and waits for it to end. Returns the exit code, or -1 if
	 * starting or waiting throws.
	 */
	private static int exec(final String commandLine,final OutputStream stdOutput,final OutputStream errOutput)
	{
		int exitCode = -1;

		Runtime runtime = Runtime.getRuntime();

		Process process;
		try
		{
			// AppExecuteCmdLine.parse splits the single command string into arguments, which keeps
			// the quoted paths built earlier together.
			process = runtime.exec(AppExecuteCmdLine.parse(commandLine), null, new File(AppSystem.getRootFolder()));
			setCurrentProcess(process);
			
			// Both streams are read continuously, because an external process whose pipe output is
			// not consumed can block once the buffer fills.
			final BufferedInputStream stdIn = new BufferedInputStream(process.getInputStream());
			final BufferedInputStream errIn = new BufferedInputStream(process.getErrorStream());

			/*
			 * optional, write out on own standard *
			 */
			Thread stdOutput_thread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						int nBytes;
						byte[] buf = new byte[1024];
						// The read loop ends at end of stream (-1). A null target stream means the
						// bytes are simply dropped.
						while((nBytes = stdIn.read(buf)) > 0)
						{
							if(stdOutput!=null){
								stdOutput.write(buf, 0, nBytes);
							}
						}
						// while
						stdIn.close();
					}
					catch(Exception e)
					{						
						if (AppCompilerDirectives.DEBUG)
						{
							AppLog.log(e);
						}
					}
				}
			};

			// Both readers start before waitFor, so the process cannot stall on unread output
			// while this thread waits.
			stdOutput_thread.start();

			/*
			 * optional, write out on own error *
			 */
			Thread errOutput_thread = new Thread()
			{

				@Override
				public void run()
				{
					try
					{
						int nBytes;
						byte[] buf = new byte[1024];
						while((nBytes = errIn.read(buf)) > 0)
						{
							if(errOutput!=null){
								errOutput.write(buf, 0, nBytes);
							}
						}
						// while
						errIn.close();
					}
					catch(Exception e)
					{						
						if (AppCompilerDirectives.DEBUG)
						{
							AppLog.log(e);
						}
					}
				}
			};

			errOutput_thread.start();

			// warten bis der Prozess beendet ist, auch nach Unterbrechung
			boolean bAgain = true;
			// Interruptions are ignored and waitFor is retried, so the method returns only after
			// the process has really ended.
			do
			{
				try
				{
					process.waitFor();
					bAgain = false;
				}
				catch(InterruptedException e)
				{
				}
			}
			while(bAgain);
			
			// read the exitCode
			exitCode = process.exitValue();

			// wait until all streams are finished
			stdOutput_thread.join();
			// Joining the readers ensures all output is copied before currentProcess is cleared
			// and the method returns.
			errOutput_thread.join();
			
			//Remove existing ProcessReference
			setCurrentProcess(null);
			
		}
		catch(Exception e)
		{
			AppLog.log(e);
		}

		// If an exception occurs after the process started, currentProcess keeps its value, since
		// the clearing step is skipped.
		return exitCode;
	}
}
