/*
 * Dialog that collects the properties of a new custom field and saves it as a new entity in the
 * entity set of the control passed to its constructor. The constructor creates the binder, and
 * createDialogArea builds the input controls, binding most of them to attribute IDs through it.
 * afterShow then creates the new entity with default values and a separate label entity, and binds
 * the entity so the controls edit it. On OK, the key and text fields, which are not bound, are
 * copied into the label, the label is attached, and the entity is saved. getCustomField and saving
 * both need afterShow to have run first, because customFieldEntity is assigned only there.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppPropertyGroup;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppLookupField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UICustomFieldCreateDialog extends AppDialog
{
	/**
	 * Links data fields to attributes of the entity that afterShow sets; it is disposed in close
	 * whether the dialog ends with OK or cancel.
	 */
	private AppDataBinder 		binder;
	private IAppDataField		fItem;
	/**
	 * The key and text edit fields are never added to the binder; setLabel reads them directly
	 * when saving.
	 */
	private AppEditField		cFieldKey;
	private AppEditField		cFieldText;
	private IAppDataField		fValidationType;
	private IAppDataField		fEntityTo;
	private IAppDataField		fDisplayformat;
	private IAppDataField		fMinValue;
	private IAppDataField		fMaxValue;
	private IAppDataField		fCustomField;
	private Control				cCustomField;
	private IAppDataField		fActivate;
	private IAppDataField		fAllCategatories;
	/**
	 * The new custom field entity from openNewCustomField, kept in edit mode until saveCustomField
	 * calls saveEdit.
	 */
	private IAppEntity			customFieldEntity;
	/**
	 * Separate label entity opened in afterShow; setLabel fills it and then stores it on
	 * customFieldEntity.
	 */
	private IAppEntity 			customFieldLabel;
	private IAppEntitySetControl entitySetControl;
	
	public UICustomFieldCreateDialog(Shell parentShell, IAppEntitySetControl entitySetControl)
	{
		super(parentShell);
		this.entitySetControl = entitySetControl;
		setIcon("CustomField");
		setResizable();
		setHelpContextID(8);
		this.setText(AppUIManager.getLabelText(633318800294007L));
		// The binder must exist before createDialogArea runs, because that method registers
		// bindings on it.
		this.binder = new AppDataBinder();
	}
	
	protected Control createDialogArea(Composite parent) 
	{
        Composite root = (Composite) super.createDialogArea(parent);
        
		RowLayout gridLayout = new RowLayout();
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.spacing = 5;
		root.setLayout(gridLayout);
		
		AppPropertyGroup group = new AppPropertyGroup(root, SWT.NONE, 281479655129090L, root.getDisplay().getSystemImage(SWT.ICON_WARNING));
		group.getControlPanel().setLayout(new FillLayout());
		Label lblInformation = new Label(group.getControlPanel(), SWT.LEFT | SWT.WRAP);
		lblInformation.setText(AppUIManager.getLabelText(633318800294010L));
		
		new AppSeparator(AppUIManager.getSession(), root, 16388).setLabelText(633318800294019L);
		
		Control itemControl = new AppSimpleLookupField(AppUIManager.getSession(), root, SWT.NONE);
		fItem = (IAppDataField)itemControl;
		// Binds to attribute 1043, which getCustomFieldAttributeSelection also loads, with a
		// nested selection of attribute 21.
		this.binder.addBinding(new AppOID(1043L), fItem);
		itemControl.setLocation(10, 20);
		fItem.setRequired(true);
		
		cFieldKey = new AppEditField(AppUIManager.getSession(), root, SWT.NONE);
		cFieldKey.setLabelText(AppUIManager.getLabelText(633318800294022L));
		cFieldKey.setRequired(true);
		// At most 26 characters; the same key becomes the label's field key and the fallback label
		// text in setLabel.
		cFieldKey.setMaxLength(26);
		this.setWhatsThisHelpID(cFieldKey, 633318800293992L);
		
		cFieldText = new AppEditField(AppUIManager.getSession(), root, SWT.NONE);
		cFieldText.setLabelText(AppUIManager.getCaptionText(20L,false));
		cFieldText.setRequired(false);
		cFieldText.setMaxLength(50);
		this.setWhatsThisHelpID(cFieldKey, 633318800293992L);
		
		// Fields built by createDataField receive the binder as an argument, whereas the lookup
		// fields above are bound explicitly with addBinding.
		fValidationType = (IAppDataField)AppUIManager.createDataField(root, 281478372131283L, binder);
		fValidationType.setRequired(true);
		
		Control entityToControl = new AppSimpleLookupField(AppUIManager.getSession(), root, SWT.NONE);
		fEntityTo = (IAppDataField)entityToControl;
		this.binder.addBinding(new AppOID(281478380519522L), fEntityTo);
		// The entity-to lookup starts disabled; nothing in this dialog enables it.
		entityToControl.setEnabled(false);
		
		fDisplayformat = (IAppDataField)AppUIManager.createDataField(root, 352039L, binder);
		
		fMinValue = (IAppDataField)AppUIManager.createDataField(root, 10412L, binder);

		fMaxValue = (IAppDataField)AppUIManager.createDataField(root, 10413L, binder);			

		RowData rowData;
		// custom field
		rowData = new RowData();
		rowData.exclude = true;
		// Same attribute ID that openNewCustomField sets to true on the new entity.
		cCustomField = AppUIManager.createDataField(root, 1080295425L, binder);
		fCustomField = (IAppDataField)cCustomField;
		cCustomField.setLayoutData(rowData);
		
		// activate
		Control activateControl = AppUIManager.createDataField(root, 1080295428L, binder);
		fActivate = (IAppDataField)activateControl;
		activateControl.setEnabled(true);

		//all categories
		fAllCategatories = (IAppDataField)AppUIManager.createDataField(root, 69471L, binder);
        return root;
    }	
	
	/**
	 * Creates the entity before the label because setLabel later links them; setEntity comes last
	 * so the bound fields show the defaults just written.
	 */
	protected void afterShow()
	{
		super.afterShow();
		customFieldEntity = openNewCustomField();
		openCustomFieldLabel();
		binder.setEntity(customFieldEntity, false);
	}
	
	public boolean close()
	{
		binder.dispose();
		return super.close();
	}
	
	/**
	 * Any exception leaves the dialog open: super.okPressed is reached only after a successful
	 * save, and the wait cursor is closed in every case by finally.
	 */
	protected void okPressed() 
	{
		try {
			AppCursor.openWaitCursor(getShell());
			saveCustomField();
			super.okPressed();
		} catch (AppException e) {
			AppMessageBox.showError(1083310084L, e);
			return;
		} catch (Throwable e) {
			AppMessageBox.showError(e);
			return;
		} finally {
			AppCursor.closeWaitCursor(getShell());
		}
	}

	/**
	 * Adds the entity to the entity set of the control given to the constructor, starts editing,
	 * and writes five boolean defaults, such as activate set to false.
	 */
	private IAppEntity openNewCustomField() 
	{
		AppAttributeSelection attrSelection = getCustomFieldAttributeSelection();
		IAppEntity result = entitySetControl.getEntitySet().addNew(attrSelection, false);
		result.beginEdit();
		result.setValue(1080295425L, Boolean.valueOf(true));
		result.setValue(1047L, Boolean.valueOf(false));
		result.setValue(369245L, Boolean.valueOf(false));
		result.setValue(71495L, Boolean.valueOf(true));
		result.setValue(1080295428L, Boolean.valueOf(false));
		
		return result;
	}

	/**
	 * Lists the attributes to load for the new entity; the nested selections for item, label,
	 * validation type and entity-to choose sub-attributes of the related entity.
	 */
	private AppAttributeSelection getCustomFieldAttributeSelection()
	{
		AppAttributeSelection result;
		result = new AppAttributeSelection(12, 1);
		AppAttributeSelection asItem = new AppAttributeSelection(4, 1);
		asItem.putValue(21L);
		result.putValue(1043L,asItem);
		
		// These label sub-attributes match the ones setLabel writes, plus ID 21.
		AppAttributeSelection asLabel = new AppAttributeSelection(4, 1);
		asLabel.putValue(281478465519712L); // text
		asLabel.putValue(281478465847387L); // field key
		asLabel.putValue(21L); // id
		asLabel.putValue(281478410076297L); // usage family
		result.putValue(236781571L, asLabel);
		
		AppAttributeSelection asValidationType = new AppAttributeSelection(4, 1);
		asValidationType.putValue(21L);
		asValidationType.putValue(2102L);
		result.putValue(281478372131285L, asValidationType);
		result.putValue(369245L);
		result.putValue(71495L);
		result.putValue(1080295428L); // activate
		result.putValue(10412L); // min value
		result.putValue(10413L); // max value
		result.putValue(69471L); // all categories
		// Unlike the other nested selections, this one uses the no-argument constructor.
		AppAttributeSelection asEntityTo = new AppAttributeSelection();
		asEntityTo.putValue(21L);
		result.putValue(281478380519522L, asEntityTo); // entity to
		
		return result;
	}

	/**
	 * Opens a new entity of type 205 that loads the same label attributes plus a language key,
	 * presets usage family and language key with a false third argument, and only then starts
	 * editing.
	 */
	private void openCustomFieldLabel() 
	{
		AppAttributeSelection selection = new AppAttributeSelection(7, 1);
		selection.putValue(21L); // id
		selection.putValue(281478465519712L); // text
		selection.putValue(281478465847387L); // field key
		selection.putValue(281478410076297L); // usage family
		selection.putValue(374298L); // LANGUAGE_KEY
		this.customFieldLabel = AppUIManager.getSession()
				.getEntityHome(new AppOID(205L)).openNew(selection, false);
		this.customFieldLabel.setValue(281478410076297L, new AppOID(281478385500257L), false); // Custom field usage
		this.customFieldLabel.setValue(374298L, new AppOID(4L), false); // language key
		customFieldLabel.beginEdit();
	}

	/**
	 * Falls back to the key when the text field returns null, so key "COLOR" with null text gives
	 * the label text "COLOR". Usage family is written again here after the preset in
	 * openCustomFieldLabel.
	 */
	private void setLabel() 
	{
		String label = cFieldText.getValueAsString();
		String key = cFieldKey.getValueAsString();
		if (label == null)
			label = key;
		this.customFieldLabel.setValue(281478465519712L, label); // text
		this.customFieldLabel.setValue(281478410076297L, new AppOID(281478385500257L)); // Custom field usage
		this.customFieldLabel.setValue(281478465847387L, key); // FIELD_KEY
		this.customFieldEntity.setValue(236781571L, customFieldLabel); // label
	}

	private void saveCustomField() 
	{
		// If the entity reports no changes, the label is not attached, nothing is saved, and
		// okPressed still closes the dialog.
		if (this.customFieldEntity.isChanged())
		{
			setLabel();
			this.customFieldEntity.saveEdit();
		}
	}

	public AppAttributeInfo getCustomField()
	{
		// Uses the saved entity's ID as an attribute OID for the object model lookup; this needs
		// afterShow to have created the entity.
		return AppObjectModel.getAttributeInfo(customFieldEntity.getID());
	}
	
	/**
	 * Lookup field used for both item and entity-to: every instance gets the same label text, its
	 * drop-down part is given zero width through its FormData, and createActionMenu is overridden
	 * to add nothing.
	 */
	private final class AppSimpleLookupField extends AppLookupField
	{
		public AppSimpleLookupField(AppSession session, Composite parent, int style) 
		{
			super(session, parent, style);
			setLabelText(AppUIManager.getLabelText(11140L));
			
			
			((FormData)dropDown.getLayoutData()).width = 0; //disable drop down tool bar
		}
		
		// no action menu for this lookup field
		protected void createActionMenu(final IMenuManager mgr) {}

	}

}
