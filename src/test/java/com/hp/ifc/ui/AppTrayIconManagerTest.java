package com.hp.ifc.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.hp.ifc.net.mq.AppEntityMessage;
import com.hp.ifc.net.mq.AppMessageQueue;
import com.hp.ifc.util.rscman.AppResourceManager;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.jupiter.api.Test;

/* An item assigned to the user shows on the tray icon when the user's options ask for it (Tools > Options, Advanced) */
class AppTrayIconManagerTest {

	// a service call
	private static final long CALL = 563019801L;

	@Test
	void anItemAssignedToTheUserShowsOnTheTrayIconWhenTheOptionsAskForIt() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		AppDataFormTest.logOnConsole(shell);
		AppResourceManager options = AppUIManager.getUserResources();
		// The user's options are read first so the finally block can put them back.
		boolean flash = options.getProperty("Notification.FlashTrayIcon", false); //$NON-NLS-1$
		boolean flash4Group = options.getProperty("Notification.FlashTrayIcon4Group", false); //$NON-NLS-1$
		try {
			AppTrayIconManager.initialize(shell);
			TrayItem[] items = display.getSystemTray().getItems();
			// The manager's icon is taken as the last tray item, so it must be the one initialize
			// just added.
			TrayItem icon = items[items.length - 1];

			options.setProperty("Notification.FlashTrayIcon", Boolean.FALSE); //$NON-NLS-1$
			options.setProperty("Notification.FlashTrayIcon4Group", Boolean.FALSE); //$NON-NLS-1$
			// With both options off, an assignment leaves the icon hidden.
			AppMessageQueue.multicastSend(new AppEntityMessage(CALL, 5601L, "p")); //$NON-NLS-1$
			assertFalse(icon.getVisible());

			// asked for the user's own assignments only: not for the workgroup's
			options.setProperty("Notification.FlashTrayIcon", Boolean.TRUE); //$NON-NLS-1$
			AppMessageQueue.multicastSend(new AppEntityMessage(CALL, 5601L, "w")); //$NON-NLS-1$
			assertFalse(icon.getVisible());
			AppMessageQueue.multicastSend(new AppEntityMessage(CALL, 5601L, "p")); //$NON-NLS-1$
			assertTrue(icon.getVisible());
			assertEquals("An item was assigned to you.", icon.getToolTipText()); //$NON-NLS-1$
			// A second item raises the count in the tooltip from 1 to 2.
			AppMessageQueue.multicastSend(new AppEntityMessage(CALL, 5602L, "p")); //$NON-NLS-1$
			assertEquals("2 items were assigned to you.", icon.getToolTipText()); //$NON-NLS-1$
		} finally {
			AppTrayIconManager.shutdown();
			options.setProperty("Notification.FlashTrayIcon", Boolean.valueOf(flash)); //$NON-NLS-1$
			options.setProperty("Notification.FlashTrayIcon4Group", Boolean.valueOf(flash4Group)); //$NON-NLS-1$
			// let the flashing end
			for (int i = 0; i < 20; i++) {
				while (display.readAndDispatch()) {
				}
				Thread.sleep(50);
			}
			shell.dispose();
		}
	}
}
