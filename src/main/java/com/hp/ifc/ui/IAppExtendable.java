package com.hp.ifc.ui;

/**
 * Marks a console object (data form, data view, property sheet ...) that the
 * cartridges may extend (see IAppCartridge.addExtensions).
 */
public interface IAppExtendable
{
}
