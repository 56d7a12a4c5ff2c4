package com.hp.sd.eclipse.actions;

import com.hp.ifc.sys.AppSystem;
import com.hp.ifc.sys.AppSystemEvent;
import com.hp.ifc.sys.IAppSystemListener;
import com.hp.ifc.ui.AppUIManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;

/**
 * The connection status in the status line: the application server the
 * console works with (its text: the console ships no connection images, and
 * a button with an image shows no text), and whether it is connected to it
 * (its tool tip).
 */
public class ViewConnectionStatusAction extends Action implements IAppSystemListener {

	private IStatusLineManager statusLine;

	public ViewConnectionStatusAction(IStatusLineManager statusLine) {
		this.statusLine = statusLine;
		setId("com.hp.sd.eclipse.actions.view.connectionStatus"); //$NON-NLS-1$
		String server = AppUIManager.getSession() == null ? null
				: AppUIManager.getSession().getApplAccount().getApplServer();
		setText(server == null || server.length() == 0 ? "localhost" : server); //$NON-NLS-1$
		showStatus(AppSystem.isConnected() ? AppSystemEvent.CONNECT : AppSystemEvent.DISCONNECT, null);
		AppSystem.addListener(this);
	}

	public void systemEvent(final AppSystemEvent event) {
		if (event.event == AppSystemEvent.SHUTDOWN) {
			AppSystem.removeListener(this);
		} else if (event.event == AppSystemEvent.CONNECT || event.event == AppSystemEvent.DISCONNECT
				|| event.event == AppSystemEvent.CONNECTING) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					showStatus(event.event, event.message);
				}
			});
		}
	}

	private void showStatus(int event, String message) {
		String status = event == AppSystemEvent.CONNECT ? "Connected" //$NON-NLS-1$
				: event == AppSystemEvent.CONNECTING ? "Connecting to " + message : "Disconnected"; //$NON-NLS-1$ //$NON-NLS-2$
		setToolTipText(status);
		statusLine.setErrorMessage(event == AppSystemEvent.DISCONNECT ? status : null);
	}
}
