package com.hp.ifc.ui.fld;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Where the lookup fields find the custom quick finds of their attribute:
 * quick finds a cartridge adds to the menu of a lookup field.
 */
public final class CustomQuickFindHook {

	private static final CustomQuickFindManager manager = new CustomQuickFindManager();

	private CustomQuickFindHook() {
	}

	/**
	 * @return the manager of the custom quick finds
	 */
	public static CustomQuickFindManager getCustomQuickFindManager() {
		return manager;
	}

	/**
	 * The custom quick finds by attribute.
	 */
	public static final class CustomQuickFindManager {

		private final Hashtable quickFinds = new Hashtable();

		/**
		 * @return the custom quick finds of the attribute, an empty vector
		 *         for none
		 */
		public Vector getCustomQuickFinds(long attributeId) {
			Vector result = (Vector) quickFinds.get(Long.valueOf(attributeId));
			return result != null ? result : new Vector();
		}
	}
}
