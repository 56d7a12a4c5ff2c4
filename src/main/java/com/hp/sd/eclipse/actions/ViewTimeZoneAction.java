package com.hp.sd.eclipse.actions;

import com.hp.ifc.rep.AppTimeZoneInfo;
import com.hp.ifc.sys.AppTimeZone;
import com.hp.ifc.sys.IAppTimeZoneListener;
import com.hp.sd.eclipse.internal.StatusLineContributionItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * The time zone button of the tool bar: it switches the times the console
 * shows between the primary time zone of the general settings and the time
 * zone of this computer. The status line shows the current time zone.
 */
public class ViewTimeZoneAction extends Action implements IWorkbenchAction, IAppTimeZoneListener {

	/** the time zone of this computer, as the Java runtime started */
	private static final String COMPUTER_TIME_ZONE = System.getProperty("user.timezone"); //$NON-NLS-1$

	private StatusLineContributionItem statusLine = new StatusLineContributionItem(
			"com.hp.sd.eclipse.views.timezone.status", 250); //$NON-NLS-1$

	public ViewTimeZoneAction(IWorkbenchWindow window) {
		setId("com.hp.sd.eclipse.actions.view.timeZone"); //$NON-NLS-1$
		timeZoneChanged();
		AppTimeZone.addListener(this);
	}

	/**
	 * @return the status line item showing the current time zone
	 */
	public IContributionItem getTimeZoneStatusLine() {
		return statusLine;
	}

	public void run() {
		AppTimeZoneInfo primary = AppTimeZoneInfo.getPrimaryTimeZone();
		if (primary != null && !primary.getShortName().equals(AppTimeZone.getCurrentID())) {
			AppTimeZone.setTimeZone(primary);
		} else if (COMPUTER_TIME_ZONE != null && COMPUTER_TIME_ZONE.length() > 0) {
			AppTimeZone.setTimeZone(COMPUTER_TIME_ZONE);
		}
	}

	public void timeZoneChanged() {
		setText(AppTimeZone.getCurrentID());
		setToolTipText(AppTimeZone.getTimeZoneInfoAsString(AppTimeZone.getCurrentTimeZone()));
		statusLine.setText(getToolTipText());
	}

	public void dispose() {
		AppTimeZone.removeListener(this);
	}
}
