package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.swt.widgets.Listener;

/**
 * A dialog choosing one or more items of a kind (advanced find, quick find,
 * template chooser). The closing listeners get the chooser as the data of
 * their event.
 */
public interface IAppChooser {

	void setEntityInfo(AppEntityInfo entityInfo);

	/**
	 * Narrows the items offered.
	 */
	void setWhere(AppWhere where);

	void setMultiSelect(boolean multiSelect);

	/**
	 * @return the id of the chosen item
	 */
	AppOID getSelectedID();

	void setSelectedID(AppOID id);

	/**
	 * @return the ids of the chosen items
	 */
	AppOID[] getSelectedItems();

	/**
	 * @return the items found
	 */
	IAppEntitySet getResultSet();

	/**
	 * Shows the chooser.
	 * 
	 * @return the return code of the dialog
	 */
	int show();

	void addOnClosing(Listener listener);

	void removeOnClosing(Listener listener);
}
