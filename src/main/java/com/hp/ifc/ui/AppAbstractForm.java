package com.hp.ifc.ui;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.types.AppPoint;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for all forms in UIFW.
 * 
 */
public abstract class AppAbstractForm extends TrayDialog {

    public static final String REVISION = "$Revision: 45 $";

    public final static String FORM_CURRENT = "sd.form.current";

    private boolean allowClosing = true;

    private AppAbstractForm parent;

    private int iContextHelpId = 0;

    private final Map<Control, Long> mWhatsThisHelp = new HashMap<Control, Long>();

    /** Title of the dialog. */
    private String title;

    /** Image(s) displayed in title bar, if any. */
    private Image[] titleImages;

    public final static String sSize = "Size";

    public final static String sLocation = "Location";

    public final static String sWindowState = "WindowState";

    private final static int WINDOWSTATE_NORMAL = 0;

    private final static int WINDOWSTATE_MAXIMIZED = 1;

    private final static int WINDOWSTATE_MINIMIZED = 2;

    private ListenerList closeListeners = new ListenerList();

    // listeners for key presses
    private ListenerList keyPressListeners = new ListenerList();

    /**
     * Registered as a display filter, so it sees key presses for every shell; handleKeyEvent
     * forwards only those arriving while this form is active.
     */
    private Listener keyPressListener = new Listener() {
        public void handleEvent(Event event) {
            handleKeyEvent(event, false);
        }
    };

    // listeners for key releases
    private ListenerList keyReleaseListeners = new ListenerList();

    private Listener keyReleaseListener = new Listener() {
        public void handleEvent(Event event) {
            handleKeyEvent(event, true);
        }
    };

    protected void onKeyUp() {
    }

    /**
     * Passes the key event to the registered key listeners if this form's
     * shell is the active shell
     * 
     * @param event
     *            Notified event
     */
    private void handleKeyEvent(Event event, boolean keyRelease) {
        Shell shell = getShell();
        try {
            // The display filter receives keys typed in any window, so only the active shell's
            // form forwards them. A listener failure is logged instead of propagating into the
            // display's event loop.
            if (shell != null && !shell.isDisposed() && shell.equals(shell.getDisplay().getActiveShell())) {
                fireKeyListeners(event, keyRelease);
            }
        } catch (Throwable e) {
            AppLog.log(e);
        }
    }

    /**
     * Constructs a dialog.
     * 
     * @param shellProvider
     *            a shell provider used to set parent shell
     */
    public AppAbstractForm(IShellProvider shellProvider) {
        super(shellProvider);
        // override base class and always include help option
        setHelpAvailable(true);
    }

    /**
     * Constructs a dialog with the given parent shell.
     * 
     * @param parentShell
     *            Dialog's parent shell
     */
    public AppAbstractForm(Shell parentShell) {
        super(parentShell);
        if (parentShell != null) {
            // Finds the parent form through the shell data that configureShell stores under
            // FORM_CURRENT; this stays null when the parent shell carries no form.
            parent = (AppAbstractForm) parentShell.getData(FORM_CURRENT);
        }
        // override base class and always include help option
        setHelpAvailable(true);
    }

    public void create() {
        try {
            super.create();
            // Runs after super.create so the shell exists; afterShow comes last so overrides see
            // the restored size and state.
            loadPreferences();
            afterShow();

            if (getShell() != null) {
                // hook the listener for tracking key presses
                getShell().getDisplay().addFilter(SWT.KeyDown, keyPressListener);
                getShell().getDisplay().addFilter(SWT.KeyUp, keyReleaseListener);

                // subscribe dispose listener to allow the key
                // event listener cleanup
                getShell().addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e) {
                        try {
                            getShell().getDisplay().removeFilter(SWT.KeyDown, keyPressListener);
                            getShell().getDisplay().removeFilter(SWT.KeyUp, keyReleaseListener);
                        } catch (Throwable ex) {
                            AppLog.log(ex);
                        }
                    }
                });
            }
        }
        catch (SWTError ex) {
            // Running out of handles or callbacks closes the form and is reported as an
            // application message; any other SWTError is rethrown unchanged.
            if (ex.code == SWT.ERROR_NO_HANDLES || ex.code == SWT.ERROR_NO_MORE_CALLBACKS) {
                AppLog.log("GUI", "No more GUI resource!");
                close();                
                throw AppMsg.create(281476958584915L);
            }
            throw ex;
        }
    }

    /**
     * Whether the dialog should be shown in the taskbar when visible or not.
     * Default implementation always returns false.
     */
    protected boolean isShowInTaskbar() {
        return false;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Same key as FORM_CURRENT; child forms read it in their constructor to find this form as
        // their parent.
        shell.setData("sd.form.current", this);
        if (title != null) {
            // The stored title is replaced by its ampersand-free form before being shown.
            title = AppUtilities.toCaptionWithoutAmpersand(title);
            shell.setText(title);
        }

        // With no title images of its own, the form borrows the parent shell's image, if there is
        // one.
        if (titleImages == null || titleImages.length == 0) {
            if (getParentShell() != null && getParentShell().getImage() != null) {
                shell.setImage(getParentShell().getImage());
            }
        } else {
            // The first image is the default; the full array lets the platform pick the best size.
            shell.setImage(titleImages[0]);
            shell.setImages(titleImages);
        }

        shell.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent evt) {
                onHelp(evt);
            }
        });
    }

    private void setShellText(String value) {
        value = AppUtilities.toCaptionWithoutAmpersand(value);
        if (getShell() != null) {
            getShell().setText(value != null ? value : "");
        }
    }

    private void setShellImage(Image... images) {
        if (getShell() != null) {
            // A null or empty array is ignored, so the shell keeps its current image.
            if (images != null && images.length != 0) {
                getShell().setImage(images[0]);
                getShell().setImages(images);
            }
        }
    }

    /**
     * Sets the tooltip text
     * 
     * @param control
     *            any control which is global to the form
     * 
     * @param toolTip
     *            text to inform user regarding the control's use
     */
    public void setToolTip(Control control, String toolTip) {
        if (control != null) {
            control.setToolTipText(toolTip);
        }
    }

    public boolean close() {
        if (getShell() != null) {
            getShell().getDisplay().removeFilter(SWT.KeyDown, keyPressListener);
        }

        // Key listeners are dropped on close, so a reopened form needs them registered again.
        keyPressListeners.clear();
        if (getShell() != null) {
            getShell().getDisplay().removeFilter(SWT.KeyUp, keyReleaseListener);
        }

        keyReleaseListeners.clear();

        // Each closing listener gets an event whose data is this form. An exception from one is
        // shown to the user, and the remaining listeners still run.
        for (Object closeListener : closeListeners.getListeners()) {
            Listener listener = (Listener) closeListener;
            Event event = new Event();
            event.data = this;
            try {
                listener.handleEvent(event);
            }
            catch (Exception ex) {
                AppMessageBox.showError(ex);
            }
        }

        // Must run before super.close, which disposes the shell that savePreferences reads the
        // size and location from.
        savePreferences();
        boolean retVal = super.close();
        return retVal;
    }

    protected void onHelp(HelpEvent evt) {
        // do nothing if no help available
        if (isHelpAvailable()) {
            AppHelpManager.processHelpKey(SWT.F1);
            AppHelpManager.showHelp(this);
        }
    }

    /**
     * Perform F1 help
     * 
     * @param keyEvent
     *            the keyboard event used to initate the help
     */
    protected void processCmdKey(KeyEvent keyEvent, Control ctrl) {
        // Shift+F1 only when Shift is the sole modifier; F1 with any other modifiers falls to the
        // plain F1 branch.
        if (keyEvent.stateMask == SWT.SHIFT && keyEvent.keyCode == SWT.F1) {
            AppHelpManager.processHelpKey(SWT.SHIFT | SWT.F1);
            AppHelpManager.showHelp(ctrl);
        }
        else if (keyEvent.keyCode == SWT.F1) {
            AppHelpManager.processHelpKey(SWT.F1);
            AppHelpManager.showHelp(ctrl);
        }
    }

    public void setText(String text) {
        title = AppUtilities.capitalizeAllWords(text);
        setShellText(title);
    }

    public void setTextWithoutCapitalize(String text) {
        title = text;
        setShellText(title);
    }

    public void setText(long labelID) {
        title = AppUIManager.getLabelText(labelID);
        setShellText(title);
    }

    public String getText() {
        return title;
    }

    public void setIcon(String imageResourceName) {
        // Both the 16 and the 32 pixel image must exist; otherwise the images become empty, and
        // setShellImage leaves the shell's current image in place.
        Image icon = AppUIManager.getImageProvider().getImage(imageResourceName, 16);
        Image image = AppUIManager.getImageProvider().getImage(imageResourceName, 32);
        if (icon != null && image != null) {
            titleImages = new Image[] { icon, image };
        } else {
            titleImages = new Image[0];
        }
        setShellImage(titleImages);
    }

    public void setImage(Image... images) {
        titleImages = images;
        setShellImage(titleImages);
    }

    public void setResizable() {
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public boolean isResizable() {
        return (getShellStyle() & SWT.RESIZE) != 0;
    }

    public void setModal() {
        setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);
    }

    public boolean getModal() {
        return (getShellStyle() & (SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL)) != 0;
    }

    protected void propertyChanged(int propertyID) {
        PropertyChangeEvent event = new PropertyChangeEvent(propertyID, null, null);
        // Event type 100 must match the type used by addOnPropertyChanged and
        // removeOnPropertyChanged.
        getShell().notifyListeners(100, event);
    }

    public final void addOnPropertyChanged(Listener listener) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }

        getShell().addListener(100, listener);
    }

    public final void removeOnPropertyChanged(Listener listener) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }

        getShell().removeListener(100, listener);
    }

    public void addOnClosing(Listener listener) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }

        closeListeners.add(listener);
    }

    /**
     * Adds listener for tracking key presses. This method can be
     * overridden in implementation if the handling of key presses needs to be
     * customized
     * 
     * @param listener
     *            listener of key events
     */
    public void addKeyListener(Listener listener) {
        addKeyListener(listener, false);
    }

    /**
     * Adds listener for tracking key press or release. This method can be
     * overridden in implementation if the handling of key presses needs to be
     * customized
     * 
     * @param listener
     *            listener of key events
     * @param add
     *            if true, the listener is notified of key releases, otherwise
     *            of key presses
     */
    public void addKeyListener(Listener listener, boolean add) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }

        if (add) {
            keyReleaseListeners.add(listener);
        } else {
            keyPressListeners.add(listener);
        }
    }

    /**
     * Removes key listeners for key presses and key releases
     * 
     * @param listener
     *            listener to be removed
     * @param add
     *            if true, the listener is removed from the key release
     *            listeners, otherwise from the key press listeners
     */
    public void removeKeyListener(Listener listener, boolean add) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        if (add) {
            keyReleaseListeners.remove(listener);
        } else {
            keyPressListeners.remove(listener);
        }
    }

    /**
     * Notifies the registered key press or key release listeners.
     * 
     * @param event
     *            key event that triggered this event
     * @param release
     *            if true, the release key events be sent to listeners
     */
    private void fireKeyListeners(Event event, boolean release) {
        for (Object listener : (release ? keyReleaseListeners : keyPressListeners).getListeners()) {
            ((Listener) listener).handleEvent(event);
        }
    }

    public void removeOnClosing(Listener listener) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }

        closeListeners.remove(listener);
    }

    public int show() {
        return open();
    }

    public int open() {
        // A form with no modal style never blocks in open, so show returns at once.
        if (getModal() == false) {
            setBlockOnOpen(false);
        }
        return super.open();
    }

    /**
     * Post open and preference load cleanup/setup. Clients can overide to
     * provide actions, e.g. execute getHTML or set focus
     */
    protected void afterShow() {
    }

    public final void setAllowClosing(boolean allowClosing) {
        this.allowClosing = allowClosing;
    }

    public final boolean getAllowClosing() {
        return allowClosing;
    }

    /**
     * Helper method to check whether the form allows closing it
     */
    protected boolean canHandleShellCloseEvent() {
        return getAllowClosing();
    }

    public void moveToFront() {
        getShell().forceActive();
    }

    public final void setHelpContextID(int id) {
        iContextHelpId = id;
    }

    public int getHelpContextID() {
        return iContextHelpId;
    }

    public final void setWhatsThisHelpID(Control cont, long helpID) {
        mWhatsThisHelp.put(cont, new Long(helpID));
    }

    public final long getWhatsThisHelpID(Control cont) {
        Long result = null;
        Control control = cont;

        // Walks up the parent chain and uses the nearest control with a registered ID; returns -1
        // when none has one.
        while (result == null && control != null) {
            result = mWhatsThisHelp.get(control);
            control = control.getParent();

        }

        return result instanceof Long ? result.longValue() : -1;
    }

    /**
     * Creates a size for the form. To specify a size, clients should set the
     * preference store.
     */
    protected final Point getInitialSize() {
        Point result = null;

        // A stored size is only honoured for resizable forms. The key is the preferences ID plus
        // "Size", e.g. "com.x.MyForm" becomes "com.x.MyFormSize".
        if (isResizable()) {
            AppResourceManager prefs = AppUIManager.getFormPrefs();
            if (prefs != null) {
                Object value = prefs.getProperty(getPreferencesID() + sSize);
                if (value instanceof AppPoint) {
                    result = SWTUtils.toSWTPoint((AppPoint) value);
                }
            }
        }

        // Precedence: stored size, then getPreferedSize, then the TrayDialog default.
        if (result == null) {
            result = getPreferedSize();
        }

        if (result == null) {
            result = super.getInitialSize();
        }
        return result;
    }

    /**
     * Get the prefered size of the Form
     */
    protected Point getPreferedSize() {
        return null;
    }

    /**
     * Returns the initial location of the dialog. The location is taken from
     * the preference settings of the application if present, otherwise the
     * dialog is centered on the display.
     */
    protected Point getInitialLocation(Point initialSize) {
        AppResourceManager prefs = AppUIManager.getFormPrefs();
        if (prefs != null) {
            // The stored location applies whether or not the form is resizable.
            Object value = prefs.getProperty(getPreferencesID() + sLocation);
            if (value instanceof AppPoint) {
                return SWTUtils.toSWTPoint((AppPoint) value);
            }
        }

        if (getShell() != null) {
            Rectangle bounds = getShell().getDisplay().getBounds();
            // Centres on the whole display, e.g. width 1920 at x 0 with a 600 wide form gives
            // (1920 - 600) / 2 + 0 = 660.
            int x = (bounds.width - initialSize.x) / 2 + bounds.x;
            int y = (bounds.height - initialSize.y) / 2 + bounds.y;

            return new Point(x, y);
        }
        return super.getInitialLocation(initialSize);
    }

    /**
     * Called from create() after the shell has been created. Restores the
     * maximized state and packs the shell when no size is known.
     */
    protected void loadPreferences() {
        AppResourceManager prefs = AppUIManager.getFormPrefs();
        if (prefs != null) {
            int state = prefs.getProperty(getPreferencesID() + sWindowState, WINDOWSTATE_NORMAL);
            // Maximizes only if the shell style has a maximize button.
            if (state == WINDOWSTATE_MAXIMIZED && (getShell().getStyle() & SWT.MAX) != 0) {
                getShell().setMaximized(true);
            }

            if (isResizable()) {
                // Packs only when neither a stored size nor a preferred size will size the shell.
                // Without form preferences nothing is packed.
                if (prefs.getProperty(getPreferencesID() + sSize) == null && getPreferedSize() == null) {
                    getShell().pack();
                }
            } else {
                if (getPreferedSize() == null) {
                    getShell().pack();
                }
            }
        }
    }

    protected void savePreferences() {
        AppResourceManager prefs = AppUIManager.getFormPrefs();
        if (prefs != null && getShell() != null) {
            Point size = getShell().getSize();
            Point loc = getShell().getLocation();

            prefs.setProperty(getPreferencesID() + sSize, SWTUtils.fromSWTPoint(size));
            prefs.setProperty(getPreferencesID() + sLocation, SWTUtils.fromSWTPoint(loc));

            // A minimized form is stored as normal; only the maximized state is written.
            int state = WINDOWSTATE_NORMAL;
            if (getShell().getMaximized()) {
                state = WINDOWSTATE_MAXIMIZED;
            }

            prefs.setProperty(getPreferencesID() + sWindowState, state);
        }
    }

    public AppAbstractForm getParentOfForm() {
        return parent;
    }

    public void resetParentOfForm() {
        parent = null;
    }

    public void setParentOfForm(AppAbstractForm value) {
        parent = value;
    }

    /**
     * This methods identifies the form, when saving preferences. override to
     * return a unique ID for the form. The default implementation return the
     * full classname of the form.
     * 
     * @return String value, which ID the form (default value is the full
     *         classname)
     */
    protected String getPreferencesID() {
        // Forms of the same class share one set of stored size, location and state unless this is
        // overridden.
        return this.getClass().getName();
    }

    /**
     * Closes the dialog only if closing is allowed
     */
    protected void okPressed() {
        // While closing is disallowed, OK leaves the dialog open.
        if (getAllowClosing()) {
            super.okPressed();
        }
    }
}
