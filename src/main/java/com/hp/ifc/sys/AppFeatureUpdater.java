package com.hp.ifc.sys;

import com.hp.ifc.util.AppLog;

import org.eclipse.swt.widgets.Shell;

/**
 * Looks for an update (hot fix) of a feature of the console on the upgrade
 * site the general settings name, at start-up. This console is one bundle
 * without installable features: no update is ever found, and the console
 * goes on without restarting.
 */
public class AppFeatureUpdater
{
	private String searchFeature;
	private String upgradeUrl;

	/**
	 * @param shell the shell an update would be reported in (none is found)
	 */
	public AppFeatureUpdater(Shell shell)
	{
	}

	/**
	 * @param searchFeature the id of the feature whose update is looked for
	 */
	public void setSearchFeature(String searchFeature)
	{
		this.searchFeature = searchFeature;
	}

	public void setUpgradeUrl(String upgradeUrl)
	{
		this.upgradeUrl = upgradeUrl;
	}

	/**
	 * Looks for the update.
	 * 
	 * @return whether an update was installed and the console must restart:
	 *         never, as no update is found.
	 */
	public boolean run()
	{
		AppLog.log("System", "No update of " + searchFeature + " found at " + upgradeUrl); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return false;
	}
}
