/*
 * Edits a set of attribute-value entities through a grid: the outer field wraps a ValuesGrid
 * delegate that shows the entity set, hides bookkeeping columns and marks rows flagged as
 * required. Opening a row in openItems reads the row's attribute, stored value, template and flags
 * from the entity. It checks role authorization and the workflow-category assignment, then opens a
 * data window or one of four dialogs. When a dialog is confirmed, its results are written back
 * between beginEdit and transferChanges. Subclasses supply every column position and attribute ID
 * through the abstract getters; a position of -1 or a null OID getter switches the matching column
 * or dialog variant off.
 */
package com.hp.ifc.ui.cpl.ald;

import com.hp.idk.rep.Entity;
import com.hp.idk.rep.WFAttributesPerCategory;
import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppDictionary;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppDataTypes;
import com.hp.ifc.types.AppInteger;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppGridView;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.GridRecordSet;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IAppTextField;
import com.hp.ifc.ui.fld.AppAbstractEntitySetRefField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppNumberField;
import com.hp.ifc.ui.fld.IExpandable;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.IColumn;
import com.hp.ifc.ui.widgets.grid.AbstractFormatProvider;
import com.hp.ifc.ui.widgets.grid.IGridViewer;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.util.marshal.recordset.AppField;
import com.hp.ifc.wf.AppEntity;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Field for Entity AppAttributeValues
 * Abstract methods are implemented in sub classes
 * 
 * @version $Revision: 11 $
 */

public abstract class AppAttributeValuesField extends AppAbstractEntitySetRefField implements IExpandable {
  /**
   * Delegate
   */
  protected ValuesGrid oField;
  
  /**
   * Version Info
   */
  public static final String REVISION = "$Revision: 11 $";
  
  
  /**
   * Adds the highest style bit to the caller's style before handing it to the superclass, and
   * removes the field's context menu.
   */
  public AppAttributeValuesField(AppSession session, Composite parent, int style) {
    super(session, parent, style | 0x80000000);
    setMenu(null);
  }

  /**
   * Builds the grid delegate and keeps it in oField; every other method of this class reaches the
   * grid through oField, so they rely on this having run first.
   */
  protected Control createField(Composite parent) {
    oField = new ValuesGrid(parent);
    return oField;
  }

  /**
   * Only an IAppEntitySet is accepted; null or any other object is ignored and the grid keeps
   * showing its previous set. The changed flag is cleared before loading, so loading a set does
   * not count as a user edit.
   */
  public void setValue(Object oValue) {
    if (oValue instanceof IAppEntitySet) {
      setChanged(false);
      oField.setEntitySet((IAppEntitySet) oValue);
    }
  }

  /**
   * Asks for enough height to show 15 lines of the grid.
   */
  public int getPreferedHeight() {
    return SWTUtils.getHeightByLines(oField, 15);
  }

  /**
   * Returns the live entity set held by the grid; the dialogs write their edits into entities of
   * this same set.
   */
  public Object getValue() {
    return oField.getEntitySet();
  }

  /**
   * Enabling and read-only are kept opposite. A disabled field therefore also becomes read-only,
   * and openItems then opens no dialog.
   */
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    try {
      oField.setEnabled(b);
      setReadonly(!b);
    } catch (NullPointerException e) {
      // ignored
    }
  }

  /**
   * The grid is switched first; its setReadOnly refreshes the viewer so that the format provider,
   * which returns no font or colour in read-only mode, is applied again.
   */
  public void setReadonly(boolean b) {
    oField.setReadOnly(b);
    super.setReadonly(b);
  }
  
  /**
   * Dialog that lets the user store either a literal value or a template reference for an
   * attribute pointing to a master entity. Callers must call create() before setValues, because
   * the setters touch widgets built in createDialogArea; after show() they read getValue and
   * getTemplate. rbStandardValue and rbTemplateValue are cached copies of the radio state that the
   * getters use instead of the buttons.
   */
  private static class ValueOrTemplateForm extends AppDialog {
	private IAppDataField dAttribute;		
    private Button rbStandard;					
	private Button rbTemplate;
	private AppChooseTemplateField cbTemplate;	
	private AppAttributeInfo attributeInfo;
	private boolean modifyAllowed;	
	private boolean rbStandardValue;
	private boolean rbTemplateValue;
	
	
	/**
	 * The caption is the attribute's text with any mnemonic ampersand removed; modifyAllowed
	 * decides whether the value field, template radio and template chooser start enabled.
	 */
	public ValueOrTemplateForm(Shell shell, AppAttributeInfo attributeInfo, boolean modifyAllowed) {
		super(shell);
		this.attributeInfo = attributeInfo;
		this.modifyAllowed = modifyAllowed;
		setText(AppUtilities.toCaptionWithoutAmpersand(attributeInfo.toString()));
		setResizable();
		setIcon("Template");
		setHelpContextID(40); // prg_Change_Value_to_Template
	}
	
	/**
	 * Sets the value, then the template, then syncs the enablement. Example: value null and a
	 * template OID given: the standard radio is deselected and the template radio selected, so
	 * valueTypeChanged enables only the template chooser and getTemplate later returns its choice.
	 */
	public void setValues(String value, AppOID template){
		setValue(value);
		setTemplate(template);
		setRBValue();
		valueTypeChanged();		
	}
				
	protected Point getMinimumSize() {
		return new Point(200, 350);
	}

	/**
	 * Stacks the controls vertically: standard radio, value field indented 25 pixels, template
	 * radio, then the template chooser, also indented. The standard radio starts selected so a
	 * fresh dialog edits a literal value.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);	
		FormLayout l = new FormLayout();
		l.marginWidth = 10;
		l.marginHeight = 10;
		composite.setLayout(l);			
										
		//Button		
		rbStandard = AppUIManager.createRadioButton(composite, 2784100355L); // prg_No_Link
		rbTemplate = AppUIManager.createRadioButton(composite, 281478781534209L); // prg_Link
		
		// field
		cbTemplate = new AppChooseTemplateField(AppUIManager.getSession(), composite, 0);
		// createDataField chooses the editor from the attribute info; the cast assumes the
		// returned control implements IAppDataField.
		Control field = AppUIManager.createDataField(composite, attributeInfo, null);		
	    dAttribute = (IAppDataField) field;
		
		//add listener
		SelectionAdapter selectionListener = new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent evt) {
			  valueTypeChanged();	
		  }
	    };		
		rbStandard.addSelectionListener(selectionListener);
		rbStandard.setSelection(true);	
		field.setEnabled(modifyAllowed);
		rbTemplate.addSelectionListener(selectionListener);
		rbTemplate.setEnabled(modifyAllowed);
		// Restricts the template chooser to the entity type the attribute refers to.
		cbTemplate.setEntityInfo(attributeInfo.getEntityToInfo());
		cbTemplate.setEnabled(modifyAllowed);		
		
		// set layout		
		FormData data = new FormData();		
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		rbStandard.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(rbStandard, 5);
		data.left = new FormAttachment(0, 25);
		data.right = new FormAttachment(100, 0);
		field.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(field, 5);
		data.left = new FormAttachment(0, 0);
		rbTemplate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(rbTemplate, 5);
		data.left = new FormAttachment(0, 25);
		data.right = new FormAttachment(100, 0);		
		cbTemplate.setLayoutData(data);
	
		activateForm();
		return composite;
	}
	
	private void activateForm(){
		dAttribute.focusToDelegate();
	}
	
	/**
	 * Exactly one input is enabled: the value field while the standard radio is selected,
	 * otherwise the template chooser. The cache is then refreshed so the getters match the radios.
	 */
	private void valueTypeChanged(){
		cbTemplate.setEnabled(!rbStandard.getSelection());
        dAttribute.setEnabled(rbStandard.getSelection());
		setRBValue();	   
	}
	
	private void setRBValue(){
	   rbStandardValue = rbStandard.getSelection();	
	   rbTemplateValue = rbTemplate.getSelection();
	}
	
	/**
	 * The string is converted to the attribute's object type with toObject; a conversion failure
	 * is shown in a message box instead of being thrown. A null value deselects the standard
	 * radio.
	 */
	public void setValue(String value) {
		try {
			rbStandard.setSelection(value != null);
			dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), value));			
		} catch (Throwable ex) {
			AppMessageBox.showError(ex);
		}
	}

	/**
	 * Returns the field's value as a string only while the standard option is chosen, so
	 * confirming with the template option stores null as the value.
	 */
	public String getValue() {			
		return rbStandardValue?attributeInfo.toString(dAttribute.getValue()):null;
	}	
	
	/**
	 * A null OID deselects the template radio; the cache is refreshed right away.
	 */
	public void setTemplate(AppOID oid) {
		rbTemplate.setSelection(oid != null); 
		cbTemplate.setValue(oid);	
		setRBValue();		
	}
	
	/**
	 * Mirrors getValue: null while the standard option is chosen. Between the two getters at most
	 * one of value and template is non-null on save.
	 */
	public AppOID getTemplate() {
		return rbStandardValue?null:cbTemplate.getValueAsOID();	
	}	
	
  }  
  /**
   * Dialog for Value, Template or Current Person
   */
  private static class ValueOrTemplateOrCurrentPersonForm extends AppDialog {
	/**
	 * Only the standard and current-person choices are cached; getTemplate tests rbStandardValue
	 * alone, so it returns the chooser's content in both template and current-person modes.
	 */
	private IAppDataField dAttribute;		
    private Button rbStandard;					
	private Button rbTemplate;
	private Button rbCurrentPerson;
	private AppChooseTemplateField cbTemplate;	
	private AppAttributeInfo attributeInfo;
	private boolean modifyAllowed;	
	private boolean rbStandardValue;
	private boolean rbCurrentPersonValue;
	
	
	/**
	 * Same setup as the two-option dialog; modifyAllowed is stored last but is only read later in
	 * createDialogArea.
	 */
	public ValueOrTemplateOrCurrentPersonForm(Shell shell, AppAttributeInfo attributeInfo, boolean modifyAllowed) {
		super(shell);
		this.attributeInfo = attributeInfo;
		setText(AppUtilities.toCaptionWithoutAmpersand(attributeInfo.toString()));
		setResizable();
		setIcon("Template");
    setHelpContextID(40); // prg_Change_Value_to_Template
		this.modifyAllowed = modifyAllowed;
	}
	
	/**
	 * valueTypeChanged gives the standard radio priority over the template radio, and the template
	 * radio over current person. Example: value null, template null, current person "true": the
	 * third branch applies, both inputs are disabled, getValueCurrentPerson returns "true" and
	 * getValue returns null.
	 */
	public void setValues(String value, AppOID template, String currentPersonValue){
		setValue(value);
		setTemplate(template);
		setValueCurrentPerson(currentPersonValue);
		valueTypeChanged();		
	}
				
	protected Point getMinimumSize() {
		return new Point(250, 350);
	}

	/**
	 * Same layout as the two-option dialog with a current-person radio added under the template
	 * chooser. The standard option is preselected and cached as true before any values are loaded.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);	
		FormLayout l = new FormLayout();
		l.marginWidth = 10;
		l.marginHeight = 10;
		composite.setLayout(l);			
										
		//Button		
		rbStandard = AppUIManager.createRadioButton(composite, 2784100355L); // prg_No_Link
		rbTemplate = AppUIManager.createRadioButton(composite, 281478781534209L); // prg_Link
		rbCurrentPerson = AppUIManager.createRadioButton(composite, 161270L); // Current person
		
		// field
		cbTemplate = new AppChooseTemplateField(AppUIManager.getSession(), composite, 0);
		Control field = AppUIManager.createDataField(composite, attributeInfo, null);		
	    dAttribute = (IAppDataField) field;
	    
		
		//add listener
		SelectionAdapter selectionListener = new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent evt) {
			  valueTypeChanged();	
		  }
	    };		
		rbStandard.addSelectionListener(selectionListener);
		rbStandard.setSelection(true);	
		rbStandardValue = true;
		rbStandard.setEnabled(modifyAllowed);			
		field.setEnabled(modifyAllowed);
		rbTemplate.addSelectionListener(selectionListener);
		rbTemplate.setEnabled(modifyAllowed);
		cbTemplate.setEntityInfo(attributeInfo.getEntityToInfo());
		cbTemplate.setEnabled(modifyAllowed);		 
		rbCurrentPerson.addSelectionListener(selectionListener);
    rbCurrentPerson.setEnabled(modifyAllowed);		
    rbCurrentPersonValue = rbCurrentPerson.getSelection();
		
		
		// set layout		
		FormData data = new FormData();		
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		rbStandard.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(rbStandard, 5);
		data.left = new FormAttachment(0, 25);
		data.right = new FormAttachment(100, 0);
		field.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(field, 5);
		data.left = new FormAttachment(0, 0);
		rbTemplate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(rbTemplate, 5);
		data.left = new FormAttachment(0, 25);
		data.right = new FormAttachment(100, 0);		
		cbTemplate.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cbTemplate, 5);
		data.left = new FormAttachment(0, 0);
		rbCurrentPerson.setLayoutData(data);
	
		activateForm();
		return composite;
	}
	
	/**
	 * Unlike the other dialogs, this also runs valueTypeChanged, so the inputs match the
	 * preselected standard option before setValues is called.
	 */
	private void activateForm(){
		dAttribute.focusToDelegate();
		valueTypeChanged();
	}
	
	/**
	 * Each branch sets both inputs and both cached flags, so the dialog never ends up with the
	 * value field and the template chooser enabled together.
	 */
	private void valueTypeChanged(){
		// radioButton for standard
    if(rbStandard.getSelection()){
      dAttribute.setEnabled(true);
      cbTemplate.setEnabled(false);
      rbStandardValue = true;
      rbCurrentPersonValue = false;
    }
    // radioButton for template
    else if(rbTemplate.getSelection()){
      cbTemplate.setEnabled(true);
      dAttribute.setEnabled(false);
      rbStandardValue = false;
      rbCurrentPersonValue = false;
    }
    // radioButton for current person
    else{
      cbTemplate.setEnabled(false);
      dAttribute.setEnabled(false);
      rbStandardValue = false;
      rbCurrentPersonValue = rbCurrentPerson.getSelection();
    }	   
	}
	
	/**
	 * Same conversion and error handling as in the two-option dialog; a null value deselects the
	 * standard radio.
	 */
	public void setValue(String value) {
		try {
			rbStandard.setSelection(value != null);
			dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), value));			
		} catch (Throwable ex) {
			AppMessageBox.showError(ex);
		}
	}

	/**
	 * Only the exact string "true" selects the current-person radio; null or any other text leaves
	 * it unchanged and never deselects it.
	 */
	public void setValueCurrentPerson(String value) {
      try {
    	if (value != null && value.equals("true")) {
          rbCurrentPerson.setSelection(true);
          rbCurrentPersonValue =true;
    	}
      } catch (Throwable ex) {
        AppMessageBox.showError(ex);
      }
	}
	
	
	/**
	 * The choice is stored as text: "true" when selected and null otherwise, never "false".
	 */
	public String getValueCurrentPerson() {
	  if (!rbCurrentPersonValue) return null;
	  return "true";
	}
	
	public String getValue() {			
		return rbStandardValue?attributeInfo.toString(dAttribute.getValue()):null;
	}	
	
	/**
	 * The cache is not refreshed here; setValues calls valueTypeChanged afterwards, which does
	 * that.
	 */
	public void setTemplate(AppOID oid) {
		rbTemplate.setSelection(oid != null); 
		cbTemplate.setValue(oid);	
	}

	
	public AppOID getTemplate() {
		return rbStandardValue?null:cbTemplate.getValueAsOID();	
	}
	
  }
  
  /**
   * Dialog for attributes whose rows carry make-empty and required flags. It offers three choices:
   * clear the attribute, enter a value, or enter a relative count shown with a workdays suffix.
   * The relative choice is only visible when showRelativeDate is set. The constructor flags fix
   * the initial radio selection, so setValue must run after create() to route the value correctly.
   */
  private class ValueOrEmptyDialog extends AppDialog {
    private IAppDataField dAttribute;
    private AppNumberField relativedateAttribute;
    private AppAttributeInfo attributeInfo;
    private Button rbStandard;
    private Button rbUseRelativeDate;
    private Button rbMakeEmpty;
    private final boolean showRelativeDate;
    private final boolean useRelativeDate;
    private final boolean makeEmpty;
    private final boolean required;
    private final boolean modifyAllowed;
    private boolean rbStandardValue;
    private boolean rbMakeEmptyValue;
    private boolean rbUseRelativeDateValue;
    
    /**
     * The icon is taken from the entity's type when that type names one; all choice flags are
     * final and are only read while the dialog area is built.
     */
    public ValueOrEmptyDialog(Shell shell, IAppEntity entity, 
        boolean required, boolean makeEmpty, 
        AppAttributeInfo attributeInfo, boolean showRelativeDate,
        boolean useRelativeDate, boolean modifyAllowed) 
    {
      super(shell);
      this.attributeInfo = attributeInfo;
      setText(AppUtilities.toCaptionWithoutAmpersand(attributeInfo.toString()));
      setResizable();
      if (entity.getEntityInfo().getIconName() != null)
        setIcon(entity.getEntityInfo().getIconName());
      setHelpContextID(39); // prg_Value_or_Empty
      this.required = required;
      this.makeEmpty = makeEmpty;
      this.showRelativeDate = showRelativeDate;
      this.useRelativeDate = useRelativeDate;
      this.modifyAllowed = modifyAllowed;
    }

    protected Point getMinimumSize() {
      return new Point(200, 350);
    }

    protected Control createDialogArea(Composite parent) {
      Composite composite = (Composite) super.createDialogArea(parent);  
      FormLayout l = new FormLayout();
      l.marginWidth = 10;
      l.marginHeight = 10;
      composite.setLayout(l);      
                    
      //Buttons
      rbMakeEmpty = AppUIManager.createRadioButton(composite, 281478934495233L); // prg_Make_Empty
      rbStandard = AppUIManager.createRadioButton(composite, 2784100355L); // prg_No_Link
      rbUseRelativeDate = AppUIManager.createRadioButton(composite, 281478508838919L); // prg_Relative_Date
      
      //add listener
      SelectionAdapter selectionListener = new SelectionAdapter() {
          public void widgetSelected(SelectionEvent evt) {
            valueTypeChanged();  
          }
        };    
      // The standard radio has no text because the value field placed directly to its right
      // carries the label.
      rbStandard.setText("");
      rbMakeEmpty.addSelectionListener(selectionListener);
      rbStandard.addSelectionListener(selectionListener);
      rbUseRelativeDate.addSelectionListener(selectionListener);
      
      // boolean attributes are edited with a boolean field
      Class cls = null;
      // Primitive type 3 gets an AppBooleanField; for other types null is passed and the editor is
      // left to createDataField.
      if (attributeInfo.getPrimitiveType() == 3) {
        cls = AppBooleanField.class;
      }
      Control field = AppUIManager.createDataField(composite, attributeInfo, null, cls);          
        dAttribute = (IAppDataField) field;
      // The field starts cleared and is marked as not required, because validate runs on every OK
      // even when the make-empty or relative option is chosen.
      dAttribute.setValue(null); //clear selection
      dAttribute.setRequired(false);
      
      rbUseRelativeDate.setText("");
      rbUseRelativeDate.setVisible(showRelativeDate);
      // The relative count is an integer field. Its label is the value field's label with the
      // optional text added in parentheses.
      relativedateAttribute = new AppNumberField(AppUIManager.getSession(), composite, 0);
      relativedateAttribute.setDataType(AppDataTypes.get(AppInteger.class));
      relativedateAttribute.setSuffixText(171013L); // prg_text_Workdays
      StringBuffer sb = new StringBuffer(dAttribute.getLabelText());
      sb.append(" (");
      sb.append(AppUIManager.getLabelText(151911L)); // prg_text_(Optional)
      sb.append(")");
      String labelText = sb.toString(); 
      relativedateAttribute.setLabelText(labelText);			
      relativedateAttribute.setVisible(showRelativeDate);
      relativedateAttribute.setEnabled(modifyAllowed);
      if (showRelativeDate) {
      }
  
      // Make-empty wins unless the attribute is required; the relative option is chosen only if it
      // is shown and flagged. Example: required true, makeEmpty true, showRelativeDate true,
      // useRelativeDate true gives mE false and uRD true, so the relative radio starts selected.
      boolean mE = makeEmpty && !required;
      boolean uRD = !mE && showRelativeDate && useRelativeDate;
      
      rbMakeEmpty.setSelection(mE); 
      rbMakeEmptyValue = mE;
      // Because uRD already includes !mE, this selection equals uRD, so exactly one radio starts
      // selected.
      rbUseRelativeDate.setSelection(!mE && uRD); 
      rbStandard.setSelection(!mE && !uRD);
      rbStandardValue = !mE && !uRD;
      rbUseRelativeDateValue = !mE && uRD;
      
      // All inputs first follow modifyAllowed. Required attributes then lose the make-empty
      // option. Without a relative option, the other radios are locked too. Example: required and
      // no relative option: only the preselected standard value can be edited.
      rbMakeEmpty.setEnabled(modifyAllowed);
      rbStandard.setEnabled(modifyAllowed);
      rbUseRelativeDate.setEnabled(modifyAllowed);
      field.setEnabled(modifyAllowed);
      
      if (modifyAllowed) {
        rbMakeEmpty.setEnabled(!required);        
        if (!showRelativeDate) {
          rbStandard.setEnabled(!required);
          rbUseRelativeDate.setEnabled(!required);
        }
      }
      
      // Make-empty sits alone on top; the standard radio and value field share the next row; the
      // relative row is laid out only when shown, while the hidden widgets stay without layout
      // data.
      FormData data = new FormData();    
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 0);
      rbMakeEmpty.setLayoutData(data);
        
      data = new FormData();
      data.top = new FormAttachment(rbMakeEmpty, 10);
      data.left = new FormAttachment(0, 0);
      rbStandard.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(rbMakeEmpty, 10);
      data.left = new FormAttachment(rbStandard, 3);
      data.right = new FormAttachment(100, 0);    
      field.setLayoutData(data);
      
      if (showRelativeDate) {
        data = new FormData();
        data.top = new FormAttachment(rbStandard, 10);
        data.left = new FormAttachment(0,0);
        rbUseRelativeDate.setLayoutData(data);
        
        data = new FormData();
        data.top = new FormAttachment(rbStandard, 10);
        data.left = new FormAttachment(rbUseRelativeDate, 3);
        data.right = new FormAttachment(100, 0);    
        relativedateAttribute.setLayoutData(data);
      }
      activateForm();
      return composite;
    }
    
    private void activateForm(){
      dAttribute.focusToDelegate();
    }
    
    /**
     * Enables the value field or the count field to match the selected radio and refreshes all
     * three cached flags used by the getters.
     */
    private void valueTypeChanged(){
      dAttribute.setEnabled(rbStandard.getSelection());
      relativedateAttribute.setEnabled(rbUseRelativeDate.getSelection());
      rbStandardValue = rbStandard.getSelection();
      rbUseRelativeDateValue = rbUseRelativeDate.getSelection();
      rbMakeEmptyValue = rbMakeEmpty.getSelection();
    }
    
    /**
     * A null value changes nothing. The makeAttributeEmpty marker selects make-empty. Otherwise
     * the value goes to the count field when the relative radio is selected. Non-empty strings for
     * AppDouble or AppFloat attributes are parsed first; a NumberFormatException from parsing is
     * not caught here and reaches the caller.
     */
    public void setValue(Object value) {
      if (value != null)
      if (value.equals(AppEntity.makeAttributeEmpty)) {
        rbMakeEmpty.setSelection(true);
        rbMakeEmptyValue = true;
      } else {
        if (rbUseRelativeDate.getSelection()) {
          relativedateAttribute.setValue(value);
        } else {
          if (value instanceof String && 
                ! "".equals(value) && 
                "com.hp.ifc.types.AppDouble".equals(attributeInfo.getTypeClass().getName())) {
                dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), new Double((String)value)));   
          } else {
            if (value instanceof String && 
                  ! "".equals(value) && 
                  "com.hp.ifc.types.AppFloat".equals(attributeInfo.getTypeClass().getName())) {
                  dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), new Float((String)value)));   
            } else {                      
              dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), value));      
            }
          }
        }        
      }
    }

    /**
     * The dialog closes on OK only when onClosing accepts the input; otherwise it stays open.
     */
    protected void okPressed() {
      if (onClosing()) {
        super.okPressed();
      }
    }
    
    /**
     * Returns the field's validate result; if validate throws, the error is shown, fehler stays
     * false and the dialog closes anyway.
     */
    protected boolean onClosing() {
      boolean fehler = false;
        try {
          fehler = !dAttribute.validate();
        } catch (Throwable ex) {
          AppMessageBox.showError(ex);
        }   
        return !fehler; 
    }

    /**
     * Returns the value field's text for the standard option, the count's text for the relative
     * option, and null for make-empty.
     */
    public String getValue() {      
      if (rbStandardValue) {
        return attributeInfo.toString(dAttribute.getValue()); 
      } else
      if (rbUseRelativeDateValue) {
        return attributeInfo.toString(relativedateAttribute.getValue()); 
      } else {
        return null;
      }
    }  
    
    public boolean getMakeEmpty() {      
      return rbMakeEmptyValue; 
    }  
    
    public boolean getUseRelativeDate() {      
      return rbUseRelativeDateValue; 
    }  
  }
  
  /**
   * Single-field dialog used when the subclass supplies no make-empty or required attribute. The
   * value is captured in okPressed, so getValue reflects the field at the moment of confirmation.
   */
  private class StandardValueForm extends AppDialog {
    private IAppDataField dAttribute;        
    private AppAttributeInfo attributeInfo;
    private boolean modifyAllowed;
    private Object dAttributeValue;  
    
    public StandardValueForm(Shell shell, AppAttributeInfo attributeInfo, boolean modifyAllowed) {
      super(shell);
      this.attributeInfo = attributeInfo;
      this.modifyAllowed = modifyAllowed;
      setText(AppUtilities.toCaptionWithoutAmpersand(attributeInfo.toString()));
      setResizable();
      setIcon("Template");
      // The help context is resolved through the values entity type from getEntIDValues(), so that
      // ID must resolve to entity info when the dialog is constructed.
      setHelpContextID(AppHelpManager.getContextID(AppObjectModel.getEntityInfo(new AppOID(getEntIDValues())).getFormsContextTopicString()));      
    }
        
    protected Point getMinimumSize() {
      return new Point(200, 200);
    }

    protected Control createDialogArea(Composite parent) {
      Composite composite = (Composite) super.createDialogArea(parent);  
      FormLayout l = new FormLayout();
      l.marginWidth = 10;
      l.marginHeight = 10;
      composite.setLayout(l);      
        
      // field
      Control field = null;
                        
      // Primitive type 1 is edited as an integer count with a workdays suffix and the attribute's
      // text as label; type 3 gets a boolean field; every other type gets the editor
      // createDataField chooses.
      if (attributeInfo.getPrimitiveType() == 1) {
          field = new com.hp.ifc.ui.fld.AppNumberField(AppUIManager.getSession(), composite, 0);
          ((IAppDataField) field).setDataType(AppDataTypes.get(AppInteger.class));
          ((AppNumberField) field).setSuffixText(171013L); // prg_text_Workdays
          ((AppNumberField) field).setLabelText(attributeInfo.getText());
      } else if (attributeInfo.getPrimitiveType() == 3) {
          field = AppUIManager.createDataField(composite, attributeInfo, null, com.hp.ifc.ui.fld.AppBooleanField.class);                  
      } else {
    	field = AppUIManager.createDataField(composite, attributeInfo, null);
      }
        
      // restrict maxlength for IAppTextField
      if (field instanceof IAppTextField && ((IAppTextField)field).getMaxLength() > 3985) {
          ((IAppTextField)field).setMaxLength(3985);
      }
      // Text editors are capped at 3985 characters only when their own limit is higher. Example: a
      // limit of 4000 becomes 3985, while 255 stays 255.
      dAttribute = (IAppDataField) field;   
      // Adds the optional marker in parentheses; substring(0, length) keeps the whole existing
      // label.
      if (attributeInfo.getPrimitiveType() == 1) {
        ((IAppDataField)field).setLabelText(((IAppDataField)field).getLabelText().substring(0,((IAppDataField)field).getLabelText().length()) + 
        " (" + AppDictionary.getInstance().getLabelText(151911L) + ")"); // prg_text_(Optional)
      }
      
      field.setEnabled(modifyAllowed);
  
      FormData data = new FormData();    
      data = new FormData();
      data.top = new FormAttachment(0, 0);
      data.left = new FormAttachment(0, 0);
      data.right = new FormAttachment(100, 0);  
      // Expandable editors are attached to the bottom edge so they fill the dialog's height; other
      // editors only stretch horizontally.
      if (field instanceof IExpandable) {
        data.bottom = new FormAttachment(100, 0);
      }
      field.setLayoutData(data);
      activateForm();
      return composite;
    }
    
    private void activateForm(){
      dAttribute.focusToDelegate();
    }
    
    /**
     * For type 1 the raw string goes to the number field unconverted. Non-empty AppDouble and
     * AppFloat strings are parsed before toObject, and every other case, including null and the
     * empty string, goes through toObject directly.
     */
    public void setValue(String value) {         
      if (attributeInfo.getPrimitiveType() == 1) {
          dAttribute.setValue(value);
      } else if (value != null && ! "".equals(value) && 
      			 "com.hp.ifc.types.AppDouble".equals(attributeInfo.getTypeClass().getName())) {
          dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), new Double(value)));
      } else if (value != null && ! "".equals(value) && 
		  		 "com.hp.ifc.types.AppFloat".equals(attributeInfo.getTypeClass().getName())) {
      	dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), new Float(value)));
      } else {
        dAttribute.setValue(attributeInfo.toObject(AppUIManager.getSession(), value));        
      }
    }

    /**
     * The value is copied before the dialog closes; on cancel dAttributeValue stays null, and
     * openItems only reads getValue after a confirmed show.
     */
    protected void okPressed() {
      if (onClosing()) {
      	dAttributeValue = dAttribute.getValue();
        super.okPressed();
      }
    }
    
    protected boolean onClosing() {
      boolean fehler = false;
        try {
          fehler = !dAttribute.validate();
        } catch (Throwable ex) {
          AppMessageBox.showError(ex);
        }   
        return !fehler; 
    }

    /**
     * Converts the value captured in okPressed, not the live field.
     */
    public String getValue() {      
    	return attributeInfo.toString(dAttributeValue);
    }  
  }  
  
  abstract public AppAttributeSelection getSubSelection(AppAttributeInfo attr);

  /* Abstract positions of fields */
  abstract protected short getPositionShowAttribute();
  /**
   * Positions are 1-based column numbers; the grid subtracts one to get a column index, and -1
   * marks a column the subclass does not have.
   */
  abstract protected short getPositionShowValue();
  abstract protected short getPositionObjectID();
  abstract protected short getPositionAttribute();
  abstract protected short getPositionAttributeAggr();
  abstract protected short getPositionTemplateValue();
  abstract protected short getPositionValueCurrentPerson();
  abstract protected short getPositionValue();
  abstract protected short getPositionRequired();
  abstract protected short getPositionMakeEmpty();
  abstract protected short getPositionUseRelativeDate();
  
  /* Abstract attributfids */
  abstract protected long getEntIDValues();  
  /**
   * The long getters are read in every openItems call that reaches them. A null from an OID getter
   * turns a feature off: no template means no template dialogs, a missing make-empty or required
   * attribute falls back to StandardValueForm, and no relative attribute hides the relative
   * option.
   */
  abstract protected long getAttrIDAttribute();
  abstract protected long getAggrAttrIDAttribute();
  abstract protected long getAttrIDValue();
  abstract protected long getAttrIDValueCurrentPerson();
  abstract protected AppOID getAttrIDTemplateValue();
  abstract protected AppOID getAttrIDRequired();
  abstract protected AppOID getAttrIDMakeEmpty();
  abstract protected AppOID getAttrIDUseRelativeDate();
  
  /* Abstract entity-infos */
  abstract protected AppEntityInfo getEntityInfoAuthorization();

  
   /**
    * Grid view over the value entities that hides bookkeeping columns, sorts by the show-attribute
    * column and opens the edit dialogs.
    */
   public class ValuesGrid extends AppGridView {
     /**
      * Set to true when openItems starts and back to false once a dialog finishes, an error occurs
      * or an opened data window closes.
      */
     private boolean bEvent = false;
     /**
      * Registered on a data window that openItems opens; closeDataWindow unregisters it again.
      */
     private Listener ehCloseDataWindow = new Listener() {
        public void handleEvent(Event event) {
          closeDataWindow(event);
      }
     };
   
     /**
      * The grid has no context menu and the Delete key does not remove rows. On each resize with
      * more than one column, column 0 takes half the width. Example: 600 pixels wide gives column
      * 0 a width of 300.
      */
     public ValuesGrid(Composite parent) {
      super(parent);
      setShowContextMenu(false);
      setDeleteOnKeyDelete(false);
      final IGridViewer gv = (IGridViewer) gCtrl;
      gv.getControl().addControlListener(new ControlAdapter() {  
        public void controlResized(ControlEvent e) {
            if (gv.getColumnCount() > 1) {
              int w = gv.getControl().getBounds().width / 2;
              gv.setColumnWidth(0,w);
            }
          }
        });
     }

     /**
      * Hides every bookkeeping column, counts the columns still visible and hides the header when
      * two or fewer remain. It then installs a format provider that highlights required rows.
      */
     protected void preLoadAutoFormat() {
        super.preLoadAutoFormat();       
        ((IGridViewer) gCtrl).setColumnAutoResize(true);  
        for (short position : new short[] { getPositionObjectID(), getPositionAttribute(), 
        		                            getPositionAttributeAggr(), getPositionTemplateValue(), 
                                            getPositionValue(), getPositionValueCurrentPerson(), 
                                            getPositionRequired(), getPositionMakeEmpty(),
                                            getPositionUseRelativeDate() }) {
          // Skips absent columns; position 3 hides column index 2.
          if (position != -1) {
            setColumnInvisible(position - 1);
          }
        }
           
        int visibleColumnCount = 0;
        for (IColumn column : gCtrl.getUserColumns()) {
            if (column != null && ((GridViewColumn) column).isVisible()) {
                visibleColumnCount++;
            }
        }
        ((IGridViewer) gCtrl).setGridLine(true);
        if (visibleColumnCount <= 2) {
          ((IGridViewer) gCtrl).setHeaderVisible(false);
        }

        // While the grid is editable, each cell reads the row's Boolean in the required column and
        // gets the required-field font and colour when it is true. In read-only mode both methods
        // return null, which leaves the defaults in place.
        AbstractFormatProvider afp = new AbstractFormatProvider() {
          public Font getFont(Object element, int columnIndex) {
            if (!getReadOnly()) {
              GridRecordSet rs = (GridRecordSet) element;
              boolean bMandatory = false;
              if (getPositionRequired() - 1 < gCtrl.getColumnCount()) {
                bMandatory = ((Boolean) rs.getValue(getPositionRequired() - 1)).booleanValue();
              }
              return bMandatory ? AppUIManager.getRequiredFieldFontSWT() : null;
            } else {
              return null;
            }
          }
          public Color getForeground(Object element, int columnIndex) {
              if (! getReadOnly()) {
              GridRecordSet rs = (GridRecordSet) element;
              boolean bMandatory = false;
              if (getPositionRequired() - 1 < gCtrl.getColumnCount()) {
                bMandatory = ((Boolean) rs.getValue(getPositionRequired() - 1)).booleanValue();
              }
              return bMandatory ? AppUIManager.getRequiredFieldColorSWT() : null;
            } else {
              return null;
            }
          }
        };

        ((IGridViewer) gCtrl).setFormatProvider(afp);
      }
      
      public void setReadOnly(boolean b) {
        super.setReadOnly(b);
        gCtrl.refresh();
      }
      
      /**
       * Indexes at or beyond the column count are ignored. Otherwise both the column object and
       * the viewer are told the column is hidden.
       */
      private void setColumnInvisible(int columnIndex) {
        if (columnIndex < gCtrl.getColumnCount()) {
            ((GridViewColumn) gCtrl.getColumnAt(columnIndex)).setVisible(false);
            ((IGridViewer) gCtrl).setColumnInvisible(columnIndex);
        }
      }
  
      /**
       * The sort column must be set before the superclass finishes formatting; it is the
       * show-attribute position converted to a 0-based index.
       */
      protected void postLoadAutoFormat() {
          sSortedColumns = new int[] { getPositionShowAttribute() - 1 };
          super.postLoadAutoFormat();
      }
  
      // events of type 1, 2 and 64 are not passed on
      public void entitySetEvent(IAppEntitySet entitySet, int type, Object value) {
        boolean bHandleUpdateEvent = type != 1 &&
                                     type != 2 && 
                                     type != 64;
        	if (bHandleUpdateEvent)
        		super.entitySetEvent(entitySet, type, value);
      }
  
      /**
       * The attribute column stores an attribute ID as a long. It is shown as the 16-pixel icon of
       * the referenced entity type plus the attribute's text. When the attribute info or its
       * target type is missing, nothing is copied for that cell. All other columns use the default
       * copy.
       */
      protected void copyValue(GridRecordSet rs, AppField[] fields, int index) {
        if (index == getPositionAttribute() - 1){
          AppField f = fields[index];
          AppAttributeInfo attrInfo = AppObjectModel.getAttributeInfo(new AppOID(f.getLong()));
          if (attrInfo != null && attrInfo.getEntityToInfo() != null) {
            rs.setField(AppUIManager.getImageProvider().getImage(attrInfo.getEntityToInfo(),16), attrInfo.getText(), index);  
          }
        } else {
          super.copyValue(rs, fields, index);
        }
      }
      
      /**
       * Only a closing IAppDataWindow is handled: the listener is removed from it and bEvent is
       * reset.
       */
      private void closeDataWindow(Event event) {
        Object o = event.data;
        if (o instanceof IAppDataWindow) {
          IAppDataWindow d = (IAppDataWindow)o;
          d.removeOnClosing(ehCloseDataWindow);
          bEvent = false;
        } 
      }
  
      /**
       * Does nothing in read-only mode. Otherwise it opens the selected entity, resolves the
       * attribute it holds and checks authorization and workflow assignment before picking an
       * editor by attribute kind. Any Throwable, including the AppMsg thrown for unassigned
       * attributes, is shown in a message box.
       */
      public void openItems(int openType) {
        try {
          bEvent = true;
          if (! getReadOnly()) {
            AppOID oid = getSelectedID();           
            if (oid != null) {            	
              // The entity is opened from the grid's own set, so edits confirmed in a dialog land
              // in that set.
              IAppEntity entity = getEntitySet().open(oid);
              
              // Ermittle das Attribut mit dem der Edit Dialog geoeffnet wird
              AppAttributeInfo attr = AppObjectModel.getAttributeInfo(entity.getSubOID(getAttrIDAttribute()));
              
              // The stored value and the current-person flag are both read as strings; the dialogs
              // convert them.
              String valueOld = (String)entity.getValue(getAttrIDValue());
              
              // CurrentPerson Value
              String valueCurrentPersonOld = (String)entity.getValue(getAttrIDValueCurrentPerson());
              	
              // Authorization is checked against the aggregate attribute when the row has one,
              // otherwise against the row's own attribute; the dialogs get the result as their
              // modifyAllowed flag.
              AppEntityInfo aei = getEntityInfoAuthorization();
          	  AppAttributeInfo tmpAi = attr;
          	  AppAttributeInfo aggrAttr = AppObjectModel.getAttributeInfo(entity.getSubOID(getAggrAttrIDAttribute()));
          	  if(aggrAttr != null) {
          		  tmpAi = aggrAttr;
          	  }
              boolean isAuthorizedForFglOrConfig = false;
              if (AppUIManager.getSession().getRoleInfo().modifyAllowed(aei, tmpAi)) {
                  isAuthorizedForFglOrConfig = true;
              }    
              
                // ueberpruefen, ob das Attribut bei der Workflowkategorie geaendert werden darf
                if(tmpAi != null && tmpAi.isCustomField()) {
                  boolean check = true;
                  try {
                      if (getEntitySet().getParent() instanceof Entity) {
		                if (getEntitySet().getParent().getEntityInfo() != null) {
	                       if (getEntitySet().getParent().getEntityInfo().getID().equals(1135280134L)) {
		                      Object value = getEntitySet().getParent().getValue(1135280139L);
		                      if (value != null) {
		                    	  Object workflowCategory = ((AppEntity)value).getValue(801767462L);
		                    	  if(!WFAttributesPerCategory.isEnabled(tmpAi.getID(), workflowCategory)) {
		                    		  check = false;
		                    	  }
		                      }
				           }
		               }
					}                         
                  } catch (Throwable err) {}
                  
                  if(check == false) {
                	  throw AppMsg.create(281478313017421L); // WFC_Attribute_not_Assigned_to_WFC
                  }
                }
                            
                // For this system type a full data window for the values entity opens, but only
                // when the user is authorized. Changes are transferred only on save; if opening
                // fails the window is closed. bEvent stays true until the window's closing event
                // arrives.
                if (attr.getSystemType() == 372965378L) {
                  if (isAuthorizedForFglOrConfig) {  
                    IAppDataWindow dw = 
                        AppUIManager.createDataWindow(this, AppObjectModel.getEntityInfo(new AppOID(getEntIDValues())));
                    dw.setOnlyTransferChangesWhenSave(true);
                    if (dw.open(this,getReadOnly())) {
                        dw.addOnClosing(ehCloseDataWindow);
                        dw.show();
                    } else {
                      dw.close();
                    }
                  }
                } else {
                  // Attributes that point to a master entity get a template dialog when the
                  // subclass defines a template attribute; targets named Person also get the
                  // current-person option.
                  if ((attr.getEntityToInfo() != null) && 
                      (attr.getEntityToInfo().isMaster()) && (getAttrIDTemplateValue() != null)) {
                    if (attr.getEntityToInfo().getName().equals("Person")) {
                      AppOID co = entity.getSubOID(getAttrIDTemplateValue().longValue());                      
                      ValueOrTemplateOrCurrentPersonForm valueOrTemplateForm = 
                        new ValueOrTemplateOrCurrentPersonForm(getShell(), attr, isAuthorizedForFglOrConfig);
                      valueOrTemplateForm.create();
                      valueOrTemplateForm.setValues(valueOld, co, valueCurrentPersonOld);
                      // A result of 0 is treated as confirmation. Value, template and
                      // current-person flag are written together in one edit, so a cancelled
                      // dialog changes nothing.
                      if (valueOrTemplateForm.show() == 0) {
                     	// value changed: update entity
                    	  entity.beginEdit();
                    	  entity.setValue(getAttrIDValue(), valueOrTemplateForm.getValue());
                          entity.setValue(getAttrIDTemplateValue(), valueOrTemplateForm.getTemplate());
                          entity.setValue(getAttrIDValueCurrentPerson(), valueOrTemplateForm.getValueCurrentPerson());
                          entity.transferChanges();
                      }
                      bEvent = false;                                                    	
                    } else {                  
                      AppOID co = entity.getSubOID(getAttrIDTemplateValue().longValue());
                      ValueOrTemplateForm valueOrTemplateForm = 
                            new ValueOrTemplateForm(getShell(),attr, isAuthorizedForFglOrConfig);
                      valueOrTemplateForm.create();
                      valueOrTemplateForm.setValues(valueOld, co);
                      if (valueOrTemplateForm.show() == 0) {
                     	// value changed: update entity
                    	  entity.beginEdit();
                    	  entity.setValue(getAttrIDValue(), valueOrTemplateForm.getValue());
                          entity.setValue(getAttrIDTemplateValue(), valueOrTemplateForm.getTemplate());
                          entity.transferChanges();
                      }
                      bEvent = false;
                    }
                  } else {
                    if (getAttrIDMakeEmpty() != null && getAttrIDRequired() != null) {
                      // The relative option appears only when the subclass defines that attribute
                      // and the edited attribute has primitive type 1.
                      boolean show_relativedate = 
                        getAttrIDUseRelativeDate() != null && 
                        attr.getPrimitiveType() == 1;                   
                      boolean valueMakeEmpty  = entity.getValueAsBoolean(getAttrIDMakeEmpty().longValue());
                      boolean required = entity.getValueAsBoolean(getAttrIDRequired().longValue());
                      boolean useRelativeDate = getAttrIDUseRelativeDate() != null && 
                        entity.getValueAsBoolean(getAttrIDUseRelativeDate().longValue());                                  
                      ValueOrEmptyDialog form = new ValueOrEmptyDialog(getShell(), 
                          entity, required, valueMakeEmpty, 
                          attr, show_relativedate, useRelativeDate,
                          isAuthorizedForFglOrConfig);
                      form.create();
                      // When the row is already flagged make-empty, the old value is not loaded,
                      // so the value field stays cleared.
                      if (! valueMakeEmpty)
                        form.setValue(valueOld);
                      if (form.show() == 0) {
                     	// value changed: update entity
                    	  entity.beginEdit();
                    	  entity.setValue(getAttrIDValue(), form.getValue());
                          // The make-empty flag is always written; the relative flag only when the
                          // subclass defines that attribute.
                          entity.setValue(getAttrIDMakeEmpty(), new Boolean(form.getMakeEmpty()));
                          if (getAttrIDUseRelativeDate() != null) {
                            entity.setValue(getAttrIDUseRelativeDate(), new Boolean(form.getUseRelativeDate()));
                          }
                          entity.transferChanges();
                      }
                      bEvent = false;                                                      
                    } else {                    
                      // Fallback editor for attributes without template, make-empty or required
                      // support; only the value is written back.
                      StandardValueForm valueForm = 
                          new StandardValueForm(getShell(),attr, isAuthorizedForFglOrConfig);
                      valueForm.create();
                      valueForm.setValue(valueOld);
                      if (valueForm.show() == 0) {
                         // value changed: update entity
                         entity.beginEdit();
                         entity.setValue(getAttrIDValue(), valueForm.getValue());
                         entity.transferChanges();
                      }
                      bEvent = false;                                                        
                    }
                  }
                }
            }
            ((IGridViewer) gCtrl).setColumnAutoFit(1);
          } // read only
        } catch (Throwable ex) {
          // bEvent is reset here as well, so a failed open does not leave the flag set.
          AppMessageBox.showError(ex);
          bEvent = false;
        }
      }
   }
}
