package com.hp.ifc.ui;

import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.util.marshal.AppWhere;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Holds the data viewer of the view shown (in the data view and in the
 * viewer dialogs), below a title bar naming the view. Each view set gets a
 * new viewer from the data view manager.
 */
public class AppDataViewPane extends Composite {

	private IAppDataViewManager viewManager;

	private AppTitleBar titleBar;

	private Composite viewerArea;

	/** The composite of the viewer shown, in the viewer area. */
	private Composite viewerHolder;

	private IAppDataViewer currentDataViewer;

	private Listener ehStatusTextChanged;

	private String text = ""; //$NON-NLS-1$

	public AppDataViewPane(Composite parent) {
		this(parent, AppUIManager.getDataViewManager());
	}

	public AppDataViewPane(Composite parent, IAppDataViewManager viewManager) {
		super(parent, SWT.NONE);
		this.viewManager = viewManager;
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		titleBar = new AppTitleBar(this, SWT.LEFT, false);
		titleBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		viewerArea = new Composite(this, SWT.NONE);
		viewerArea.setLayout(new FillLayout());
		viewerArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Shows the view and loads its items.
	 * 
	 * @return the viewer, or null when the view has none
	 */
	public IAppDataViewer setView(IAppViewInfo viewInfo, AppWhere where) {
		return setView(viewInfo, where, null, true);
	}

	/**
	 * Shows the view with a filter and loads its items.
	 * 
	 * @return the viewer, or null when the view has none
	 */
	public IAppDataViewer setView(IAppViewInfo viewInfo, AppWhere where, FilteredView filteredView) {
		return setView(viewInfo, where, filteredView, true);
	}

	/**
	 * Shows the view in a new viewer.
	 * 
	 * @param viewInfo the view; null shows nothing
	 * @param where where clause of the viewer, or null
	 * @param filteredView filter of the items, or null
	 * @param load whether the viewer loads its items now
	 * @return the viewer, or null when the view has none
	 */
	public IAppDataViewer setView(IAppViewInfo viewInfo, AppWhere where, FilteredView filteredView, boolean load) {
		if (currentDataViewer != null) {
			if (ehStatusTextChanged != null) {
				currentDataViewer.removeOnStatusTextChanged(ehStatusTextChanged);
			}
			Control oldControl = currentDataViewer.getControl();
			currentDataViewer = null;
			if (oldControl != null && !oldControl.isDisposed()) {
				// the pane's menu outlives the viewer
				oldControl.setMenu(null);
			}
			// the holder goes with the viewer, also one whose dispose() keeps it
			viewerHolder.dispose();
		}
		text = ""; //$NON-NLS-1$
		titleBar.setText(text);
		titleBar.setImage((Image) null);
		if (viewInfo == null) {
			return null;
		}

		viewerHolder = new Composite(viewerArea, SWT.NONE);
		viewerHolder.setLayout(new FillLayout());
		IAppDataViewer viewer = viewManager.getDataViewer(viewInfo, viewerHolder);
		if (viewer == null) {
			viewerHolder.dispose();
			return null;
		}
		currentDataViewer = viewer;
		if (ehStatusTextChanged != null) {
			viewer.addOnStatusTextChanged(ehStatusTextChanged);
		}
		// a menu made while the workbench kept the part in another shell stays with the pane
		if (getMenu() != null && getMenu().getParent() == viewer.getControl().getShell()) {
			viewer.getControl().setMenu(getMenu());
		}

		if (filteredView != null) {
			if (filteredView.getFilteredValue() != null) {
				// the filter belongs to this showing only, not to the view
				try {
					viewInfo = (IAppViewInfo) viewInfo.clone();
				} catch (Exception e) {
					// not cloneable: the view itself gets the filter
				}
				viewInfo.setFilter(filteredView.getFilteredAttribute(), filteredView.getFilteredValue());
			}
			if (filteredView.getWhere() != null) {
				AppWhere merged = new AppWhere();
				if (where != null) {
					merged.merge(where);
				}
				merged.merge(filteredView.getWhere());
				where = merged;
			}
		}
		viewer.setViewInfo(viewInfo);
		if (where != null) {
			viewer.setWhere(where);
		}

		text = viewInfo.toString();
		titleBar.setText(text);
		titleBar.setImage(AppUIManager.getImageProvider().getImage(viewInfo.getEntityInfo(), 16));
		viewerArea.layout(true);
		if (load) {
			viewer.load();
		}
		return viewer;
	}

	/**
	 * @return the viewer of the view shown, or null.
	 */
	public IAppDataViewer getCurrentDataViewer() {
		return currentDataViewer;
	}

	/**
	 * Loads the items of the view shown again.
	 */
	public void reload() {
		if (currentDataViewer != null) {
			currentDataViewer.reload();
		}
	}

	/**
	 * @return the text of the title bar: the name of the view shown.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = (text == null) ? "" : text; //$NON-NLS-1$
		titleBar.setText(this.text);
	}

	public void setTitleBarVisible(boolean visible) {
		titleBar.setVisible(visible);
		((GridData) titleBar.getLayoutData()).exclude = !visible;
		layout(true);
	}

	/**
	 * Sets the listener told the status text of the viewers.
	 */
	public void setOnStatusTextChanged(Listener listener) {
		if (currentDataViewer != null) {
			if (ehStatusTextChanged != null) {
				currentDataViewer.removeOnStatusTextChanged(ehStatusTextChanged);
			}
			if (listener != null) {
				currentDataViewer.addOnStatusTextChanged(listener);
			}
		}
		ehStatusTextChanged = listener;
	}

	public void setMenu(Menu menu) {
		super.setMenu(menu);
		if (currentDataViewer != null) {
			currentDataViewer.getControl().setMenu(menu);
		}
	}

	public boolean setFocus() {
		if (currentDataViewer != null && currentDataViewer.getControl() != null) {
			return currentDataViewer.getControl().setFocus();
		}
		return super.setFocus();
	}
}
