package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.fld.ChangeListener;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppAudit;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * This class implements the functionality of a dialog based property sheet.
 * Property pages are displayed within this shell.
 */
public abstract class AppPropertySheet extends AppDialog implements Listener, ChangeListener {

    /**
     * One above JFace's IDialogConstants.CLIENT_ID (1024), where ids for client-defined buttons
     * begin, so it cannot clash with the OK or Cancel ids.
     */
    public static final int APPLY_ID = 1025;

    private String title;
    
    private TabFolder tc;

    // maps a page to its tab item
    private Map<IAppPropertyPage, TabItem> htPages = new HashMap<>();

    // the apply button
    private Button bApply;
    // is this sheet dirty ?
    private boolean 
        bDirty = false,
        bTracking = true;

    /**
     * Constructor
     * 
     * @param parent - parent of shell
     */
    public AppPropertySheet(Shell parent) {
        this(parent, "Property Sheet");
    }

    /**
     * Constructor
     * 
     * @param parent - parent of shell
     * @param name - title of the property sheet
     */
    public AppPropertySheet(Shell parent, String name) {
        super(parent);
        this.title = name;
    }

    /**
     * Sets the dirty bit
     * 
     * @param bDirty boolean
     */
    public final void setDirty(boolean bDirty) {
        // set bit
        this.bDirty = bDirty;

        // enable or disable the apply button
        if (bApply != null) {
            bApply.setEnabled(bDirty);
        }
    }

    /**
     * Gets the dirty bit
     * 
     * @return boolean
     */
    public final boolean getDirty() {
        return bDirty;
    }

    public void setTracking(boolean b) {
        this.bTracking = b;
    }

    /**
     * Returns the tab pane
     * 
     * @return TabFolder
     */
    public final TabFolder getTabPane() {
        return tc;
    }

    /**
     * Returns all the pages
     * 
     * @return IAppPropertyPage[]
     */
    public final IAppPropertyPage[] getPages() {
        // Order follows HashMap iteration, not the order in which pages were added.
        return htPages.keySet().toArray(new IAppPropertyPage[htPages.size()]);
    }

    /**
     * Adds a page to this sheet
     * 
     * @param pp page to add
     */
    public final void add(final IAppPropertyPage pp) {
        try {
            // create a new tab
            TabItem item = new TabItem(tc, SWT.NONE);
            item.setText(pp.getText());

            // the content area of the property page
            Composite pageControl = new Composite(tc, SWT.NONE) {
                @Override
                public String toString() {
                    return "AppPropertyPage: " + pp.getText();
                }
            };

            // set a layout
            RowLayout layout = new RowLayout();
            layout.marginLeft = layout.marginRight = layout.marginTop = layout.marginBottom = 10;
            layout.spacing = 5;

            pageControl.setLayout(layout);

            // have the property page construct itself
            try {
                // A page that fails in createPage or init must not stop the others. Its tab shows
                // the stack trace in a read-only text, and the page is still tracked and
                // registered below.
                pp.createPage(pageControl);
                // initialize
                pp.init();
            } catch (Throwable t) {
                Text text = new Text(pageControl, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
                text.setEditable(false);
                
                StringWriter sw = new StringWriter();
                t.printStackTrace(new PrintWriter(sw));
                text.setText(sw.toString());

                try {
                    // Closing a StringWriter has no effect, so the ignored IOException loses
                    // nothing.
                    sw.close();
                } catch (IOException io) {
                }
            }
            // set this as the control
            item.setControl(pageControl);

            // Tracking runs after createPage so the page's children exist. An ITrackable page
            // limits which controls can dirty the sheet.
            if (pp instanceof IAppPropertyPage.ITrackable) {
                // only track specified controls
                trackControls(((IAppPropertyPage.ITrackable) pp).getTrackableControls());
            } else {
                // track everything by default
                trackControls(pageControl.getChildren());
            }

            // maintain lookup
            htPages.put(pp, item);
        } catch (Throwable t) {
            // Any other failure, including one from getText before the tab exists, is only logged.
            // The page is then not put in htPages, so getPage returns null for it and remove
            // ignores it.
            AppLog.log("GUI", t);
        }
    }

    /**
     * Removes the page from this sheet
     * 
     * @param pp - the page to remove
     */
    public final void remove(IAppPropertyPage pp) {
        // find the tab item
        TabItem item = getPage(pp);
        if (item != null) {
        	// Untrack the same set add() tracked, chosen by the same ITrackable test, so the two
        	// stay symmetric.
        	if (pp instanceof IAppPropertyPage.ITrackable) {
                unTrackControls(((IAppPropertyPage.ITrackable) pp).getTrackableControls());
			}
			else {
				// The item's control is always the Composite created in add(), so this cast holds.
				unTrackControls(((Composite) item.getControl()).getChildren());
			}
            item.dispose();
            // maintain lookup
            htPages.remove(pp);
        }
    }

    /**
     * Gets the tab item and therefore page associated with this property page
     * 
     * @param pp IAppPropertyPage
     * @return TabItem
     */
    public final TabItem getPage(IAppPropertyPage pp) {
        return htPages.get(pp);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of Listener
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Signifies that the data model underlying the property sheet has changed.
     * 
     * @param event Event
     */
    public void handleEvent(Event event) {
        // setTracking(false) lets controls change without dirtying the sheet.
        if (bTracking) {
            setDirty(true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of ChangeListener
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * This method is called if a field in the property page was changed.
     */
    public void valueChanged(ChangeEvent ce) {
        // The event argument is unused, so null is passed.
        handleEvent(null);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // END Implementation
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Stops tracking changes made to these controls.
     * 
     * @param controls Control[]
     */
    protected final void unTrackControls(Control[] controls) {
        SWTUtils.unTrackControls(controls, this, this);
    }

    /**
     * Make sure we track all changes made to these controls.
     * 
     * @param controls Control[]
     */
    private final void trackControls(Control[] controls) {
        SWTUtils.trackControls(controls, this, this);
    }

    /**
     * Override this if you want to audit this dialog.
     * 
     * @return AppOID
     */
    protected AppOID getAuditSetting() {
        return null;
    }

    /**
     * Called when the apply button is clicked.
     */
    protected final void onApplyClick() {
        try {
            // save the current PropertySheet context
            AppAudit.PROPERTYSHEET_CONTEXT = getShell().getText();

            // save the audit setting if available
            AppAudit.setting = getAuditSetting();

            AppCursor.openWaitCursor(getShell());

            // apply all the pages
            boolean applyOK = true;
            // Every page is applied even after one fails. The sheet's own apply() runs only when
            // all pages succeed, and only then is the sheet marked clean.
            for (IAppPropertyPage page : htPages.keySet()) {
                if (!page.apply()) {
                    applyOK = false;
                }
            }

            if (applyOK && apply()) {
                setDirty(false);
            }

            // reset the property sheet context
            AppAudit.PROPERTYSHEET_CONTEXT = null;
            AppAudit.setting = null;
        } catch (Throwable t) {
            // Any exception leaves the sheet dirty, so OK and close keep the dialog open
            // afterwards.
            AppMessageBox.showError(t);
            setDirty(true);
        } finally {
            AppCursor.closeWaitCursor(getShell());
        }
    }

    /**
     * The apply method is called when either an apply is requested or an ok
     * is issued. This method can be overridden.
     *
     * @return boolean
     */
    protected boolean apply() {
        return true;
    }

    /**
     * Handles closing the dialog
     * 
     * @return boolean - true if the dialog may be closed and false otherwise
     */
    private boolean handleClose() {
        // see if the pages have been dirtied ?
        if (getDirty()) {
            String s = AppUIManager.getLabelProvider().getMessageText(158581L);
	        int result = AppMessageBox.showConfirm(getShell().getText(), s, AppMessageBox.Type.YESNOCANCEL);
            // 2 keeps the dialog open. 4 discards the changes. 3 applies, keeps the dialog open if
            // the sheet is still dirty, and otherwise falls through so the dialog closes.
            switch (result) {
                case 4 :
                    // make the pages clean without applying anything
                    setDirty(false);
                    break;
                case 2 :
                    return false;
                case 3 :
                    // apply the changes
                    onApplyClick();
                    if (getDirty()) return false;
                default :
            }
        }

        return true;
    }

    protected int getShellStyle() {
        // Lets the user resize and maximize the sheet.
        return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
    }

    public void create() {
        super.create();
        // The shell and button bar exist only after super.create(), so sizing must follow it.
        updateSize();
    }

    private void updateSize() {
        Point pageSize = getShell().getSize();
        Point buttonBar = super.getButtonBar().computeSize(-1, -1);
        
        // Widens the shell to fit the button bar, e.g. a 300x200 shell with a 420x40 bar becomes
        // 420x200.
        pageSize.x = Math.max(pageSize.x, buttonBar.x);
        pageSize.y = Math.max(pageSize.y, buttonBar.y);
        // Resizing is skipped only when both dimensions are zero or less.
        if (pageSize.x > 0 || pageSize.y > 0) {
        	setShellSize(pageSize.x, pageSize.y);
        }
    }
    private void setShellSize(int width, int height) {
        Rectangle bounds = getShell().getBounds();
        bounds.height = height;
        bounds.width = width;
        // JFace's getConstrainedShellBounds keeps the resized shell within the display.
        getShell().setBounds(getConstrainedShellBounds(bounds));
    }
    // override this setting to show our dialog in the center
    protected Point getInitialLocation(Point initialSize) {
        Rectangle rs = getParentShell().getBounds();

        // Centres over the parent. A parent at (100,50) sized 800x600 and a 400x300 dialog give
        // (300,200). A dialog larger than its parent gets a position left of or above the parent.
        int X = ((rs.width - initialSize.x) / 2) + rs.x;
        int Y = ((rs.height - initialSize.y) / 2) + rs.y;

        return new Point(X, Y);
    }

    /**
     * Sets the title of the shell
     * 
     * @param shell Shell
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);

        // The parent's icon is used only when none was set.
        if (shell.getImage() == null) {
            shell.setImage(getParentShell().getImage());
        }
    }

    // create the dialog area and the tab control
    protected Control createDialogArea(Composite parent) {
        Composite shell = (Composite) super.createDialogArea(parent);
        // for the tab area, add a tab control
        FillLayout layout = new FillLayout();
        layout.marginWidth = layout.marginHeight = 5;
        shell.setLayout(layout);

        // add a tab control
        tc = new TabFolder(shell, SWT.TOP);

        // for each page, create a tab item and have the page
        // setup its own view
        IAppPropertyPage[] pp = getInitialPages();
        // tc must exist before add() runs. Pages are added before initialize() so overrides can
        // already see them.
        for (IAppPropertyPage element : pp) {
			add(element);
		}
        initialize();
        return shell;
    }
    protected void initialize() {
    }
    /**
     * Gets the initial set of pages
     * 
     * @return IAppPropertyPage[]
     */
    protected IAppPropertyPage[] getInitialPages() {
        return new IAppPropertyPage[]{ };
    }

    // buttons
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(1000058L), true);
        createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(1000059L), false);

        // create the apply button and disable it
        bApply = createButton(parent, APPLY_ID, AppUIManager.getLabelText(1000063L), false);
        // JFace builds the button bar after the dialog area, so setDirty calls made while pages
        // are created find bApply null; this line carries that state over to the new button.
        bApply.setEnabled(bDirty);
    }

    protected void handleShellCloseEvent() {
        // Closing from the window frame goes through the same prompt as Cancel.
        if (!handleClose()) {
            // no don't dispose
            return;
        }

        super.handleShellCloseEvent();
    }

    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CANCEL_ID) {
            // close
            if (!handleClose()) {
                // no don't dispose
                return ;
            }
        } else if (buttonId == IDialogConstants.OK_ID) {
            // OK applies only when something changed and stays open if the apply left the sheet
            // dirty.
            if (getDirty()) onApplyClick();
            if (getDirty()) return;
        } else if (buttonId == APPLY_ID) {
            // apply
            onApplyClick();
            // returning here should not bring down the dialog
            return;
        }

        // let the super class deal with this
        super.buttonPressed(buttonId);
    }    
}
