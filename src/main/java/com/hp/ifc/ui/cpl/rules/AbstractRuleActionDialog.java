package com.hp.ifc.ui.cpl.rules;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.rules.actions.AppAbstractRuleActionInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppLabelFieldArrowButton;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.fld.AppBooleanField;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract dialog used to build a rule action. This is intended to serve as a base
 * class for a wizard like window for rule building.
 */
public abstract class AbstractRuleActionDialog extends AppDialog 
{
    /**
     * This is true only when the name is non-blank and all required fields are filled. It enables
     * the OK button and gates saving from the close prompt.
     */
    protected boolean complete;
    protected boolean dirty;

	protected AppEditField nameEditField;
	protected AppBooleanField actionDisabledField;
	protected AppEntityInfo entityInfo;
	protected AppAbstractRuleActionInfo ruleActionInfo;

	private Map<Text, AppLabelFieldArrowButton> enablerMap = new HashMap<Text, AppLabelFieldArrowButton>();
	private List<Text> requiredFields = new ArrayList<Text>();
	/**
	 * This is set when the close prompt chose to save; the close then goes through the OK path so
	 * the dialog ends as accepted.
	 */
	private boolean forceOK;

	/**
	 * Constructor for all derived rule action dialogs.
	 *
	 * @param        parentShell The provider of the parent shell
	 * @param        title The title of the dialog
	 * @param        entityInfo The relevant entity information
	 * @param        ruleActionInfo The relevant action information
	 */
	public AbstractRuleActionDialog(IShellProvider parentShell, long title, AppEntityInfo entityInfo, AppAbstractRuleActionInfo ruleActionInfo)
	{
		super(parentShell);
		
		this.forceOK = false;
		super.setText(title);
		super.setResizable();		
		this.entityInfo = entityInfo;
		this.ruleActionInfo = ruleActionInfo;
	}	
	 /**
	  * Constructs a dialog.
	   * @param 		parentShell
	   * 		The parent to the dialog
	   * @param 		title
	   * 		The dialog title
	   */
    public AbstractRuleActionDialog (Shell parentShell, long title, AppEntityInfo entityInfo, AppAbstractRuleActionInfo ruleActionInfo)
    {
        super (parentShell);
        this.forceOK = false;
        super.setText (title);        
        super.setResizable();
		this.entityInfo = entityInfo;
		this.ruleActionInfo = ruleActionInfo;
    }
    
    public AppEntityInfo getEntityInfo() {
		return this.entityInfo;
	}
    
    public AppAbstractRuleActionInfo getRuleActionInfo() {
		return this.ruleActionInfo;
	}
    
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	

	/**
     * Specifies which page in the help to open when this dialog is open and the user selects the Help button.
     * 
     * This implementation of the method defaults to rules.
     * 
     * @see		com.hp.ifc.ui.AppDialog#getHelpContextID()
     */
    public int getHelpContextID ()
    {
            return 21;
    }

	/**
	 * A blank or null name always forces the result to false, whatever value is passed.
	 */
	protected void setCompleted(boolean value) {
		
		String name = nameEditField.getValueAsString();
		if (name == null || name.trim().length() == 0) {
			value = false;
		}
		
		// The non-short-circuit & means areRequiredFieldsComplete is called even when value is
		// already false.
		complete = value & areRequiredFieldsComplete();
		
		// The OK button does not exist until the button bar is created, so it may be null here.
		if (this.getButton(IDialogConstants.OK_ID) != null) {
			this.getButton(IDialogConstants.OK_ID).setEnabled(complete);
		}
	}
	
	/**
	 * Unlike setCompleted, this also scans every registered required Text and stops at the first
	 * blank one.
	 */
	protected void checkCompleted() {
		
		boolean value = true;
		for (Text field : requiredFields) {
			if (field.getText() == null || field.getText().trim().length() == 0) {
				value = false;
				break;
			}

		}
		
		String name = nameEditField.getValueAsString();
		if (name == null || name.trim().length() == 0) {
			value = false;
		}
		
		complete = value & areRequiredFieldsComplete();
		
		if (this.getButton(IDialogConstants.OK_ID) != null) {
			this.getButton(IDialogConstants.OK_ID).setEnabled(complete);
		}
	}
	
	/**
	 * Override that actually creates the content for this dialog. Clients should
	 * override the method {@link #createActionPane(Composite)} instead of this 
	 * one if they wish to override the settings for this dialog.
	 */
	@Override
    protected final Control createDialogArea(Composite p)
	{		
		Composite tp = (Composite)super.createDialogArea (p);
		RowLayout rl = new RowLayout();
		rl.marginWidth = 10;
		rl.marginHeight = 10;
		rl.spacing = 5;
		tp.setLayout(rl);
		
		nameEditField = new AppEditField (AppUIManager.getSession (), tp, SWT.NONE);
		nameEditField.setLabelText(20L);
		nameEditField.setRequired(true);
		
		actionDisabledField = new AppBooleanField (AppUIManager.getSession (), tp, SWT.NONE);
		actionDisabledField.setLabelText(281479617249281L);
		actionDisabledField.setRequired(true);
		actionDisabledField.addChangeListener(new ChangeListener() {
			@Override
			public void valueChanged(ChangeEvent e) {		
				setDirty(true);
				// The boolean field holds the disabled state, so its value is passed on unchanged.
				actionEnabledOrDisabled(actionDisabledField.getValueAsBoolean());}
		});
		actionDisabledField.setLayoutData(new RowData(1));
		
		// let subclasses create their action specific controls
		createActionPane (tp);
		
		// add focus listeners to all descendants of the panel now that we have finished populating it
		internalAddFocusListener (tp, new FocusListener() {
			// These casts hold because internalAddFocusListener registers only on Text controls.
			public void focusGained(FocusEvent e) { AbstractRuleActionDialog.this.focusGained((Text)e.widget); }
			public void focusLost	(FocusEvent e) { AbstractRuleActionDialog.this.focusLost  ((Text)e.widget); }
		});
		
		internalAddModifyListener (tp, new ModifyListener() {
			public void modifyText(ModifyEvent e) { textChanged ((Text)e.widget); }
		});
		
		// attach listeners for any required field
		findRequiredField (tp, requiredFields);
		
		return tp;
	}
	
	@Override
    protected final void handleShellCloseEvent()
	{
		// When handleClose returns false the window stays open.
		if (handleClose()) {
			if (forceOK) super.buttonPressed(IDialogConstants.OK_ID);
			else super.handleShellCloseEvent();
		}
	}
	
	// handle the actual closing
	private boolean handleClose()
	{		
		if (isDirty()) 
		{
			// The prompt appears only when there are unsaved changes. Otherwise the dialog closes
			// without asking.
			int result = AppMessageBox.showConfirm(this.getText(), 158581L, new Object[]{AppMessageBox.Type.YESNOCANCEL});
			if (result == 2)
			{
				// user changed his/her mind - don't apply and don't close or OK the dialog
				return false;
			}
			else if (result == 3)
			{	
				// user wants us to save his/her changes
				if (!complete) {					
					// data is incomplete so don't apply and don't close or OK the dialog					
					return false;
				}	
				
				// Changes are saved here, so the OK path taken afterwards does not call
				// saveChanges again.
				saveChanges();				
				forceOK = true;
			}
			else if (result == 4)
			{
				// user discards the changes, the dialog closes
			}
		}
		
		return true;
	}
		
	 /**
	   * Traps the user's press of a button.
	   * @param 		buttonId
	   * 		An identifier designating the button that was pressed
	   */
	@Override
    protected final void buttonPressed(int buttonId)
	{
		// allow the close when possible
		this.setAllowClosing(true);
		
		if (buttonId == IDialogConstants.OK_ID) {
			// Changes are stored before the superclass closes the dialog.
			saveChanges();
		}
		
	    if (buttonId == IDialogConstants.CANCEL_ID) {
	    	// handle the actual closing
			if (!handleClose()) return;
			// Cancel becomes OK when the prompt chose to save, so the caller sees the dialog as
			// accepted.
			if (forceOK) buttonId = IDialogConstants.OK_ID;
		}
	    super.buttonPressed(buttonId);
	}
	
	@Override
    protected final void createButtonsForButtonBar(Composite tp)
	{		
		super.createButtonsForButtonBar(tp);
		// This runs after the buttons exist, so the initial OK state reflects completeness.
		checkCompleted();
	}
	
	/**
	 * Called after the dialog has been shown. Override to perform a custom initialize.
	 *
	 * This implementation sets the dirty flag to <code>false</code> and
	 * calls {@link #initialize()} to setup the display.
	 */
	 protected void afterShow ()
    {
		super.afterShow();
        initialize ();
        // Setting values in initialize fires the modify listeners and marks the dialog dirty, so
        // the flag is cleared afterwards.
        setDirty (false);
    }
	 
	/**
	 * Method that add a focus listener to a {@link Control} and all of its descendants.
	 *
	 * @param       control The control whose descendants need of focus listener added
	 * @param       listener The focus listener that needs to be added
	 */	
	private void internalAddFocusListener (Control control, FocusListener listener)
	{
		if( control instanceof Text )
		{
			((Text)control).addFocusListener(listener);
		}				
		
		if( control instanceof Composite )
		{
			Control[] controls = ((Composite)control).getChildren();
			for( Control c : controls)
			{
				internalAddFocusListener( c,listener);
			}
		}
	}
	
	/**
	 * Method that add a modify listener to a {@link Control} and all of its descendants.
	 *
	 * @param       control The control whose descendants need of modify listener added
	 * @param       listener The modify listener that needs to be added
	 */		
	private void internalAddModifyListener (Control control, ModifyListener listener)
	{
		if( control instanceof Text )
		{		
			// The modify listener is removed when the Text is disposed.
			control.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					((Text)control).removeModifyListener(listener);
				}});
			((Text)control).addModifyListener( listener);
		}
		else if( control instanceof Composite )
		{
			Control[] controls = ((Composite)control).getChildren();
			for( Control c : controls)
			{
				internalAddModifyListener( c,listener);
			}
		}
	}
	
	/**
	 * Method that returns recursively all components from the dialog area that have the field required in true.
	 *
	 * @param       tp the dialog area component
	 * @param       requiredFields List with the required field components
	 */
	private void findRequiredField(Composite tp, final List<Text> requiredFields )
	{
		// An AppEditField is not searched further; its delegate is taken as its Text.
		// Non-Composite children are skipped.
		if (tp instanceof AppEditField) {
			final IAppDataField field = (IAppDataField)tp;
			if (field.isRequired()) {
				requiredFields.add((Text)field.getDelegate());
			}
			
			final Text control = (Text)field.getDelegate();
			// The Text is removed from the list on dispose, so checkCompleted never reads a
			// disposed widget.
			control.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					requiredFields.remove(control);
				}});
		}else{
			Control[] controls = tp.getChildren();
			for (Control c : controls) {
				if (c instanceof Composite) {
					findRequiredField((Composite) c, requiredFields);
				}
			}
		}
	}
	
	private void focusGained (Text t)
	{
		checkEnabler (t);
	}
	
	private void focusLost (Text t)
	{
		checkEnabler (t);
	}
	
	private void checkEnabler (Text t)
	{
		// The display's current focus is used rather than the event source. On focus loss this is
		// the control that received focus.
		Control focusControl = this.getShell().getDisplay().getFocusControl ();
		
		// All buttons are disabled first, so at most one button is enabled afterwards.
		for (AppLabelFieldArrowButton b : this.enablerMap.values ())
		{
			b.setEnabled (false);
		}
		
		if (focusControl instanceof Text)
		{
			AppLabelFieldArrowButton b = this.enablerMap.get (focusControl);
			
			if (b != null) 
			{
				b.setTargetControl ((Text)focusControl);
				b.setEnabled (true);
			}
		}
	}
	
	/** 
	 * Override to store your changes into the managed {@link AppAbstractRuleActionInfo} instance.
	 * 
	 * This implementation of the method saves the name.
	 */
	protected void saveChanges()
	{
		ruleActionInfo.setName(nameEditField.getValueAsString());
	}
	
	/**
	 * Notification method that is called whenever a text modification occurs on one of the listened fields.
	 *
	 * This implementation of the method updates the dirty flag
	 * and checks if the dialog is ready to complete.
	 *
	 * @param       t The source text field.
	 */	
	protected void textChanged(Text t) {
		this.setDirty(true);
		checkCompleted();
	}
	
	protected void actionEnabledOrDisabled(boolean disabled) {
		ruleActionInfo.setDisabled(disabled);
	}
	
	/**
	 * Adds text controls to the map of the used controls. Each is matched to the given button.
	 * @param button The button to match to the text control
	 * @param valuesTextControl the text control that will trigger the display button
	 */
	protected void setEnabledTextControl (AppLabelFieldArrowButton button, Text... valuesTextControl)
	{
		for (Text t : valuesTextControl)
		{
			// A Text maps to a single button; a later call for the same Text replaces the earlier
			// one.
			this.enablerMap.put (t, button);
		}
	}
	
	protected abstract void createActionPane(Composite tp);
	
	/** 
	 * Called to perform a custom initialization.
	 * This implementation loads the name and disabled state and checks completion.
	 */
	 protected void initialize ()
	{
		nameEditField.setValue(ruleActionInfo.getName());
		// The field shows the disabled state, which is the inverse of isEnabled.
		actionDisabledField.setValue(!ruleActionInfo.isEnabled());		
		checkCompleted();
	}
	
	/** 
	 * Called to check the status of the required fields and return the result.
	 * 
	 * Override this method if your dialog has required fields besides the ones 
	 * that are associated with this base class. This abstract implementation
	 * returns true.
	 *
	 * @return True if all required fields are complete otherwise false.
	 */
	protected boolean areRequiredFieldsComplete()
	{
		return true;
	}
}
