package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.wf.IAppEntitySet;

/**
 * Items dragged or copied within the console: ids of items of an item set,
 * with optional data (such as their text).
 */
public class AppDataObject {
	private final IAppEntitySet entitySet;

	private final AppOID[] ids;

	private Object data;

	/**
	 * @param entitySet
	 *            the set holding the items
	 * @param ids
	 *            the ids of the items
	 */
	public AppDataObject(IAppEntitySet entitySet, AppOID[] ids) {
		this.entitySet = entitySet;
		this.ids = ids;
	}

	public IAppEntitySet getEntitySet() {
		return entitySet;
	}

	public AppOID[] getIDs() {
		return ids;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
