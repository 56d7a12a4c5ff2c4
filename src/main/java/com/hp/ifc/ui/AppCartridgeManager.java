package com.hp.ifc.ui;

import com.hp.ifc.rep.AppCartridgeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.util.AppLog;

import java.util.Vector;

/**
 * Creates the cartridges of the product once and finds the one an entity
 * belongs to. The cartridges are loaded by class name; a cartridge that
 * cannot be loaded is left out.
 */
public final class AppCartridgeManager
{
	/**
	 * Class names of the cartridges; the first one extends the entities that
	 * name no cartridge.
	 */
	private static final String[] CARTRIDGE_CLASSES = {
		"com.hp.itsm.common.ui.UICommon", //$NON-NLS-1$
		"com.hp.itsm.common.ui.UICadm" //$NON-NLS-1$
	};

	private static IAppCartridge[] cartridges;

	private AppCartridgeManager()
	{
	}

	/**
	 * Returns all cartridges, creating them on the first call.
	 * @return	the cartridges that could be loaded, never null
	 */
	public static synchronized IAppCartridge[] getAllCartridges()
	{
		if (cartridges == null)
			cartridges = loadCartridges(CARTRIDGE_CLASSES);
		return cartridges;
	}

	/**
	 * Returns the cartridge of an entity: the one whose product name is the
	 * name of the entity's cartridge, or the first cartridge if the entity
	 * names none.
	 * @param	entityInfo	the entity
	 * @return	the cartridge, or null if there is none for the entity
	 */
	public static IAppCartridge getCartridge(AppEntityInfo entityInfo)
	{
		IAppCartridge[] all = getAllCartridges();
		if (entityInfo == null || all.length == 0)
			return null;
		AppCartridgeInfo cartridgeInfo = entityInfo.getCartridgeInfo();
		if (cartridgeInfo == null)
			return all[0];
		for (int i = 0; i < all.length; i++)
		{
			if (all[i] instanceof AppAbstractCartridge
				&& cartridgeInfo.getName().equals(((AppAbstractCartridge) all[i]).getVersionInfo().getProductName()))
				return all[i];
		}
		return null;
	}

	/**
	 * Creates the cartridges of the given classes; a class that cannot be
	 * loaded or created is logged and skipped.
	 */
	static IAppCartridge[] loadCartridges(String[] classNames)
	{
		Vector loaded = new Vector();
		for (int i = 0; i < classNames.length; i++)
		{
			try
			{
				loaded.addElement((IAppCartridge) Class.forName(classNames[i]).getDeclaredConstructor().newInstance());
			}
			catch (Exception | LinkageError e)
			{
				AppLog.log("GUI", "Cartridge " + classNames[i] + " not loaded: " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		IAppCartridge[] result = new IAppCartridge[loaded.size()];
		loaded.copyInto(result);
		return result;
	}
}
