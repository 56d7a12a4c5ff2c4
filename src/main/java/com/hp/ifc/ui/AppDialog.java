package com.hp.ifc.ui;

import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.wf.AppAudit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * AppDialog provides a very simple base implementation for a dialog. Main responsibilities include defining 
 * the dialog layout, dialog buttons(OK and Cancel) and dialog status bar.
 */
public class AppDialog extends AppAbstractForm implements IAppWindow
{

    /* flag to check whether we using only close button*/
    private boolean onlyCloseButton = false;
    
    /* status bar */
    private AppSimpleStatusBar statusBar;
    
    /* flag to show/hide status bar */
    private boolean showStatusBar = false;
    
    /**
     * Revision string for code control
     */
    public static final String REVISION = "$Revision: 40 $"; //$NON-NLS-1$

     /**
     * Create a new dialog with given shell provider
     * @param parentShell
     *          the provider of the shell that will act as the parent shell for the dialog
     */
    public AppDialog(IShellProvider parentShell) {
        super(parentShell);
        setHelpAvailable(true);
    }
    /**
     * Create a new dialog with given Shell as parent
     * @param parentShell
     *          the shell that will act as the parent shell for the dialog
     */
    public AppDialog(Shell parentShell) {
        super(parentShell);
        setHelpAvailable(true);
    }

    /**
     * Hide Cancel button and make OK button a close button
     */
    public void setOnlyCloseButton()
    {
        // The flag is set first because getButton returns null before the button bar exists, and
        // createButtonsForButtonBar later reads this flag to build only the close button.
        onlyCloseButton = true;
        
        Button cancelBtn = getButton(CANCEL);
        if (cancelBtn != null)
            cancelBtn.setVisible(false);
        
        Button okBtn = getButton(OK);
        if (okBtn != null)
            okBtn.setText(AppUIManager.getLabelText(222877L));
    }
    
    protected Control createContents(Composite parent)
    {
        // The root holds the dialog area and button bar in one child and the optional status bar
        // below it. Zero margins and spacing keep the nesting from adding gaps.
        Composite rootC = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        rootC.setLayout(layout);
        rootC.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite parentComp = new Composite(rootC, SWT.NONE);
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        parentComp.setLayout(layout);
        parentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Font and dialog units must be set before createDialogArea, since unit conversions done
        // by subclasses use the font metrics taken here.
        applyDialogFont(parentComp);
        initializeDialogUnits(parentComp);

        // create the top level composite for the dialog area
        dialogArea = createDialogArea(parentComp);
        // create the dialog buttons
        buttonBar = createButtonBar(parentComp);

        // showStatusBar is read only here, so setShowStatusBar has effect only if called before
        // the contents are created.
        if (showStatusBar) {
            statusBar = new AppSimpleStatusBar(rootC);
            statusBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        
        return rootC;
    }

    protected Control createButtonBar(Composite parent)
    {
        return super.createButtonBar(parent);
    }

    protected Control createDialogArea(Composite parent)
    {
        return super.createDialogArea(parent);
    }

    /**
     * Create the buttons with appropriate text
     * @param parent the buttonBar as parent
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
        if (!onlyCloseButton)
        {
            // create OK and Cancel buttons by default
            createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(1000058L), isSetDefaultButton());
            createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(1000059L), false);
        }
        else
        {
            createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(222877L), isSetDefaultButton());
        }
    }

    /**
     * Sets text to status bar
     * @param message the text to be set
     */
    public void setStatusText(String message)
    {
        // Does nothing when the status bar was not enabled or not yet created.
        if (statusBar != null)
            statusBar.setText(message);
    }

    /**
     * Clears status bar
     */
    public void clearStatusText()
    {
        if (statusBar != null)
            statusBar.setText("");
    }

    /**
     * Adds a button to dialog button bar. Returns the instance to the caller
     * @param id used to distinguish the button in the listener
     * @param captionId, Id to use for caption; a negative value gives an empty caption.
     * @return instance of the button added 
     */
    public Button addButton(int id, long captionId)
    {
        // Any negative id gives an empty caption. Zero and above are looked up.
        return addButton(id, (captionId > -1L ? AppUIManager.getCaptionText(captionId, true) : ""));
    }

    /**
     * Adds a button to dialog button bar. Returns the instance to the caller
     * @param id used to distinguish the button in the listener
     * @param caption is the text to display against the button in this dialog
     * @return instance of the button added 
     */
    public Button addButton(int id, String caption)
    {
        // getButtonBar returns null until the contents are created, so call this only afterwards.
        return createButton((Composite) getButtonBar(), id, caption, false);
    }
    
    /**
     * Adds a separator between buttons to this dialog
    */
    final protected void addSeparator() {
        Composite buttonBar = (Composite) getButtonBar();
        GridLayout parentLayout = ((GridLayout)buttonBar.getLayout());
        // Each button created through createButton adds a column to this layout. The separator
        // needs one too or the row wraps.
        parentLayout.numColumns++;
        new Separator(buttonBar, SWT.DEFAULT);
    }
    
    /** Override to add some processing when the OK button is pressed. If you override this method, you should
     * call super.okPressed().
     * 
     * @see #cancelPressed()
     */
    protected void okPressed()
    {
        super.okPressed();
    }
    
    /**
     * Override to add some processing when the Cancel button is pressed. If you override this method, you must
     * call super.cancelPressed().
     * 
     * @see #okPressed()
     */
    protected void cancelPressed()
    {	
        // clear property sheet context
        AppAudit.PROPERTYSHEET_CONTEXT = null;
        // Shared static audit state is reset before the dialog closes, so a cancelled edit leaves
        // nothing behind for the next dialog. Overrides that skip super keep it.
        AppAudit.FIELD.clear();
        AppAudit.setting = null;
        super.cancelPressed();
    }
    
    /**
     * Gets showStatusBar flag 
     * @return the showStatusBar
     */
    public boolean isShowStatusBar() {
        return showStatusBar;
    }
    /**
     * Sets the showStatusBar flag 
     * @param showStatusBar the showStatusBar to set
     */
    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean close() 
    {
    	// Null unless the status bar was enabled when the contents were created.
    	if (statusBar != null) {
    		statusBar.dispose();
    	}
    	return super.close();
    }
    
    /**
     * Gets the visible state of this dialog. This method is defined in IAppWindow.
     * 
     * @return <code>true</code> if the shell exists, is not disposed and its visible property is true
     */
    public boolean getVisible()
    {
        Shell shell = getShell();
        // Disposal is checked first because getVisible on a disposed shell throws.
        return shell != null && !shell.isDisposed() && shell.getVisible();
    }
    
    /**
     * returns true if default button should be set ( to OK button ) 
     * @return <code>true</code> if the OK button should be the default button
     */
    protected boolean isSetDefaultButton(){
    	// OK is not made the default button unless a subclass returns true.
    	return false;
    }
 
}
