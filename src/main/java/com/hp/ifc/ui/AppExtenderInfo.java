package com.hp.ifc.ui;

/**
 * Describes an extension a cartridge adds to the admin console, such as a
 * settings page: its label (also the id of its audit setting) and its icon.
 */
public abstract class AppExtenderInfo
{
	/**
	 * @return the id of the label of the extension
	 */
	public abstract long getLabelID();

	/**
	 * @return the name of the icon of the extension
	 */
	public abstract String getIconName();

	/**
	 * @return the text of the label of the extension
	 */
	public String getText()
	{
		return AppUIManager.getLabelText(getLabelID());
	}
}
