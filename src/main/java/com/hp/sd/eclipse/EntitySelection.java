package com.hp.sd.eclipse;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataViewPane;
import com.hp.ifc.ui.IAppDataViewer;
import com.hp.ifc.ui.IAppEntitySetControl;

/**
 * The selection the data view publishes: the view pane and viewer showing
 * the items, the entity set control, and the selected items with their
 * entity infos.
 */
public class EntitySelection {

	private AppDataViewPane dataViewPane;
	private IAppDataViewer dataViewer;
	private IAppEntitySetControl entitySetControl;
	private AppEntityInfo[] entityInfos;
	private AppOID[] selectedIDs;

	public EntitySelection(AppDataViewPane dataViewPane, IAppDataViewer dataViewer,
			IAppEntitySetControl entitySetControl, AppEntityInfo[] entityInfos, AppOID[] selectedIDs) {
		this.dataViewPane = dataViewPane;
		this.dataViewer = dataViewer;
		this.entitySetControl = entitySetControl;
		this.entityInfos = entityInfos;
		this.selectedIDs = selectedIDs;
	}

	public AppDataViewPane getDataViewPane() {
		return dataViewPane;
	}

	public IAppDataViewer getDataViewer() {
		return dataViewer;
	}

	/**
	 * @return the ids of the selected items
	 */
	public AppOID[] getSelectedIDs() {
		return selectedIDs;
	}
}
