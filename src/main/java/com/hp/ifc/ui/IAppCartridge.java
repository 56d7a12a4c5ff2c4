package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.views.AppFilterInfo;

/**
 * A cartridge: a module that extends the console with its own forms, views,
 * settings pages and admin-console entries. Extend AppAbstractCartridge to
 * write one.
 */
public interface IAppCartridge
{
	/**
	 * Adds the cartridge's extensions to a data form, data view or property
	 * sheet when it opens.
	 */
	public void addExtensions(IAppExtendable extendable);

	/**
	 * Removes the extensions added by addExtensions.
	 */
	public void removeExtensions(IAppExtendable extendable);

	/**
	 * @return the entries the cartridge adds to the admin console, or null
	 */
	public AppExtenderInfo[] getExtensions();

	/**
	 * @return the fields the cartridge adds to the search page of the
	 *         entity (for instance the e-mail addresses), or null
	 */
	public AppFilterInfo.AttributeItem[] getSpecialSearchFields(AppEntityInfo entityInfo);
}
