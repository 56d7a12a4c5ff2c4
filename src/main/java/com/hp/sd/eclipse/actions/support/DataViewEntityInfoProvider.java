package com.hp.sd.eclipse.actions.support;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.ui.IAppEntityInfoProvider;
import com.hp.ifc.ui.IAppEntitySetControl;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The items shown in the data view of a window, for the console's commands
 * that act on them: it asks the data view each time, null while it shows
 * none.
 */
public class DataViewEntityInfoProvider implements IAppEntityInfoProvider {

	private static final String DATA_VIEW_ID = "com.hp.sd.eclipse.views.data"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	public DataViewEntityInfoProvider(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * The data view is looked up on every call rather than kept, so one opened or closed after
	 * this provider was made is seen.
	 */
	private IAppEntityInfoProvider getDataView() {
		// A window with no active page is treated like one whose data view is closed.
		IViewPart view = window.getActivePage() == null ? null : window.getActivePage().findView(DATA_VIEW_ID);
		// A view that does not adapt to the provider also counts as no data view.
		return view == null ? null : view.getAdapter(IAppEntityInfoProvider.class);
	}

	public IAppEntity getEntity() {
		IAppEntityInfoProvider dataView = getDataView();
		return dataView == null ? null : dataView.getEntity();
	}

	public AppEntityInfo getEntityInfo() {
		IAppEntityInfoProvider dataView = getDataView();
		return dataView == null ? null : dataView.getEntityInfo();
	}

	public IAppEntitySetControl getEntitySetControl() {
		IAppEntityInfoProvider dataView = getDataView();
		return dataView == null ? null : dataView.getEntitySetControl();
	}
}
