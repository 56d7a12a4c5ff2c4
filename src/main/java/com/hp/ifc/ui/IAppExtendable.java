package com.hp.ifc.ui;

/**
 * Marks a console object (data form, data view, property sheet ...) that the
 * cartridges may extend (see IAppCartridge.addExtensions).
 */
public interface IAppExtendable
{
	/**
	 * Adds a cartridge's page to the object; an object without pages keeps none.
	 */
	default void addPropertyPage(IAppPropertyPage page)
	{
	}
}
