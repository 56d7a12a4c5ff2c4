package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;

/**
 * A field whose value refers to an item of an entity.
 */
public interface IAppEntityRefField {

	/**
	 * Sets the entity whose items the field refers to.
	 */
	void setEntityInfo(AppEntityInfo entityInfo);

	/**
	 * Called when the list of items the field chooses from has changed.
	 */
	void activateList();
}
