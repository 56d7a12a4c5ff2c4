/*
 * Keeps a single system tray icon that signals incoming entity messages and lets the user open
 * them. initialize builds the tray item, notification window and menu, then subscribes the
 * singleton to the message queue, whose handleMessage passes entity messages to flash. flash
 * filters messages by user settings, queues them, updates the tooltip and notification, starts a
 * thread that alternates the two icons while the shared flash flag is true, and beeps. openItems
 * opens a data window per queued message and removes them; dismissItems drops them, and shutdown
 * stops flashing and disposes the widgets. All state is static and shared between the UI thread,
 * the message handler and the flashing thread, so initialize must run before any message is
 * handled.
 */
package com.hp.ifc.ui;

import com.hp.ifc.net.mq.AppEntityMessage;
import com.hp.ifc.net.mq.AppMessageQueueReader;
import com.hp.ifc.net.mq.IAppMessage;
import com.hp.ifc.net.mq.IAppMessageHandler;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.widgets.NotificationWindow;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppUtilities;
import com.hp.ifc.util.rscman.AppResourceManager;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public final class AppTrayIconManager implements IAppMessageHandler
{

    /**
     * The single instance used as the message subscriber and as the target of every menu and
     * window listener.
     */
    private static final AppTrayIconManager self = new AppTrayIconManager();
    private static NotificationWindow notifWindow = null;
    private static TrayItem trayItem = null;
    private static Menu trayMenu = null;
    /**
     * Normal icon; flashing alternates it with the notify icon on the next line.
     */
    private static final Image icon1 = AppUIManager.getImageProvider().getImage("OpenView", 16);
    private static final Image icon2 = AppUIManager.getImageProvider().getImage("OpenView-Notify", 16);
    /**
     * Pending entity messages, filled by flash and drained by openItems or cleared by
     * dismissItems; Vector's synchronized methods let several threads touch it.
     */
    private static final Vector messages = new Vector();
    /**
     * Loop condition of the flashing thread; setting it false ends the loop after its current
     * step.
     */
    private static boolean flash = false;
    private static Shell parentShell = (null);
    /**
     * Stops openItems from running again while it is already opening windows.
     */
    private static boolean lock = false;

    private AppTrayIconManager()
    {
    }

    /**
     * Must be called once with the main shell before messages arrive, since flash and the
     * listeners use the widgets created here.
     */
    public static void initialize(Shell shell)
    {
        parentShell = shell;
        notifWindow = new NotificationWindow(parentShell.getDisplay());
        notifWindow.setImage(AppUIManager.getImageProvider().getImage("ServiceToday", 32));
        Tray tray = parentShell.getDisplay().getSystemTray();
        trayItem = new TrayItem(tray, 0);
        trayItem.setImage(icon1);
        // The tray item stays hidden until the first qualifying message arrives.
        trayItem.setVisible(false);
        // Menu order is the open entry, an unlabelled item, then help, about and dismiss.
        trayMenu = new Menu(parentShell, 8);
        MenuItem menuItem = new MenuItem(trayMenu, 8);
        new MenuItem(trayMenu, 2);
        MenuItem helpMenuItem = new MenuItem(trayMenu, 8);
        MenuItem aboutMenuItem = new MenuItem(trayMenu, 8);
        MenuItem dismissMenuItem = new MenuItem(trayMenu, 8);
        // Subscription comes after the tray item and notification window exist, because a message
        // delivered now reaches flash, which uses both.
        AppMessageQueueReader.subscribe(self);
        menuItem.setText(AppUIManager.getLabelText(3479765002L));
        menuItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent selectionevent)
            {
                AppTrayIconManager selfRef = self;
                selfRef.openItems();
            }

        });
        // The open entry is the default, and three other paths lead to openItems: the notification
        // window listener, the tray default selection and the menu item.
        trayMenu.setDefaultItem(menuItem);
        notifWindow.addListener(13, new Listener() {

            public void handleEvent(Event event)
            {
                AppTrayIconManager selfRef = self;
                selfRef.openItems();
            }

        });
        helpMenuItem.setText(AppUIManager.getLabelText(74121L));
        helpMenuItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent selectionevent)
            {
                AppTrayIconManager selfRef = self;
                selfRef.showHelp();
            }
        });
        aboutMenuItem.setText(AppUIManager.getLabelText(1000083L));
        aboutMenuItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent selectionevent)
            {
                AppTrayIconManager selfRef = self;
                selfRef.showAbout();
            }

        });
        dismissMenuItem.setText(AppUIManager.getLabelText(3478978576L));
        dismissMenuItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent selectionevent)
            {
                AppTrayIconManager selfRef = self;
                selfRef.dismissItems();
            }

        });
        // A context-menu request on the tray icon shows the prepared menu.
        trayItem.addMenuDetectListener(new MenuDetectListener() {

            public void menuDetected(MenuDetectEvent menudetectevent)
            {
                trayMenu.setVisible(true);
            }

        });
        trayItem.addSelectionListener(new SelectionAdapter() {

            public void widgetDefaultSelected(SelectionEvent selectionevent)
            {
                AppTrayIconManager selfRef = self;
                selfRef.openItems();
            }

        });
    }

    /**
     * Each widget is nulled after disposal so the null checks in stopFlashing and the flashing
     * thread skip it.
     */
    private void dispose()
    {
        if (trayItem != null && !trayItem.isDisposed())
        {
            trayItem.dispose();
            trayItem = (null);
        }
        if (trayMenu != null && !trayMenu.isDisposed())
        {
            trayMenu.dispose();
            trayMenu = (null);
        }
        if (notifWindow != null && !notifWindow.isDisposed())
        {
            notifWindow.dispose();
            notifWindow = (null);
        }
        messages.clear();
    }

    public static void shutdown()
    {
        // Flashing stops before disposal so the icon is hidden and the thread's loop ends.
        self.stopFlashing();
        self.dispose();
    }

    private void showHelp()
    {
        AppHelpManager.showContextHelp(self, 24);
    }

    private void showAbout()
    {
        new AppHelpAbout(parentShell).open();
    }

    /**
     * Drops all pending messages without opening them and hides the icon.
     */
    private void dismissItems()
    {
        messages.clear();
        stopFlashing();
    }

    private void stopFlashing()
    {
        // The flashing thread sees this at its next loop check and exits.
        flash = false;
        if (trayItem != null)
            trayItem.setVisible(false);
    }

    private void flash(IAppMessage message)
    {
        AppResourceManager userResources = AppUIManager.getUserResources();
        AppEntityMessage entityMessage = (AppEntityMessage) message;
        // Since && binds tighter than ||, a message qualifies if it carries "p" with FlashTrayIcon
        // enabled, or "w" with FlashTrayIcon4Group enabled; anything else is ignored entirely.
        if (userResources.getProperty("Notification.FlashTrayIcon", false) && entityMessage.getInformation().equals("p") || userResources.getProperty("Notification.FlashTrayIcon4Group", false) && entityMessage.getInformation().equals("w"))
        {
            messages.add(message);
            // One queued message uses the single-item label; with three, the plural label has "%1"
            // replaced by "3".
            int i = messages.size();
            final String notifText;
            if (i == 1)
                notifText = AppUIManager.getLabelText(4518182935L);
            else
            if (i <= 1)
                return;
            else
                notifText = AppUtilities.replace(AppUIManager.getLabelText(4518182937L), "%1", "" + i, true);
            // Widget updates run on the display thread with syncExec, which blocks the caller
            // until they finish.
            parentShell.getDisplay().syncExec(new Runnable() {

                public void run()
                {
                    trayItem.setToolTipText(notifText);
                    notifWindow.setNotification(notifText);
                    notifWindow.setVisible(true, true);
                    if (!trayItem.getVisible())
                        trayItem.setVisible(true);
                }

            });
            // A new flashing thread starts only if none is running; flash is set true before start
            // so the loop condition already holds.
            if (!flash)
            {
                // Alternates the tray icon until flashing is stopped
                Thread thread = new Thread(new Runnable() {

                    public void run()
                    {
                        // Each cycle shows the normal icon for 350 ms and then the notify icon for
                        // 450 ms; the loop also ends if the parent shell is disposed.
                        while (flash) 
                        {
                            if (parentShell.isDisposed())
                            {
                                flash = false;
                                return;
                            }
                            parentShell.getDisplay().syncExec(new Runnable() {

                                public void run()
                                {
                                    // The tray item may be disposed or nulled by shutdown between
                                    // cycles, so each step checks it first.
                                    if (trayItem != null && !trayItem.isDisposed())
                                    {
                                        trayItem.setImage(icon1);
                                    }
                                }

                            });
                            try
                            {
                                Thread.sleep(350L);
                            }
                            catch (InterruptedException e) { }
                            if (parentShell.isDisposed())
                            {
                                flash = false;
                                return;
                            }
                            parentShell.getDisplay().syncExec(new Runnable() {

                                public void run()
                                {
                                    if (trayItem != null && !trayItem.isDisposed())
                                    {
                                        trayItem.setImage(icon2);
                                    }
                                }

                            });
                            try
                            {
                                Thread.sleep(450L);
                            }
                            catch (InterruptedException e) { }
                        }
                    }

                });
                flash = true;
                thread.start();
            }
            // In debug builds the calling thread pauses 1250 ms before the beep is queued.
            if (AppCompilerDirectives.DEBUG)
            {
                try
                {
                    Thread.sleep(1250L);
                }
                catch (Exception e) { }
            }
            // The beep is queued asynchronously so the calling thread does not wait for it.
            parentShell.getDisplay().asyncExec(new Runnable() {

                public void run()
                {
                    parentShell.getDisplay().beep();
                }

            });
        }
    }

    /**
     * The count is taken at the start, so messages queued while windows open stay pending and keep
     * the icon flashing.
     */
    private synchronized void openItems()
    {
        if (lock)
            return;
        lock = true;
        try
        {
            int count = messages.size();
            for (int n = 0; n < count; n++)
                try
                {
                    AppEntityMessage entityMessage = (AppEntityMessage) messages.elementAt(n);
                    IAppDataWindow dataWindow = AppUIManager.createDataWindow(parentShell, AppObjectModel.getEntityInfo(new AppOID(entityMessage.getEntityID())), new AppOID(entityMessage.getInstanceID()));
                    // Windows open without blocking so every queued message gets its window in one
                    // pass.
                    if (dataWindow instanceof Window)
                        ((Window) dataWindow).setBlockOnOpen(false);
                    // A window that fails to open for the instance is closed instead of shown.
                    if (dataWindow.open(new AppOID(entityMessage.getInstanceID()), false))
                        dataWindow.show();
                    else
                        dataWindow.close();
                }
                catch (Throwable throwable)
                {
                    // An error opening one message is shown to the user and the loop moves on to
                    // the next.
                    AppMessageBox.showError(throwable);
                }

            for (int n = 0; n < count; n++)
                try
                {
                    // Removing the head count times drops exactly the processed messages, because
                    // new ones are appended at the end; failures, such as a queue cleared by
                    // dismiss meanwhile, are ignored.
                    messages.remove(0);
                }
                catch (Exception e) { }

            // Flashing stops only when no message arrived during the pass.
            if (messages.size() == 0)
                stopFlashing();
        }
        finally
        {
            lock = false;
        }
    }

    /**
     * Messages that are not entity messages are dropped; the rest go to flash on the caller's
     * thread.
     */
    public void handleMessage(IAppMessage message)
    {
        if (!(message instanceof AppEntityMessage))
            return;
        else
            flash(message);
    }

}
