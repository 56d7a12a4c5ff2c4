/*
 * Builds the Service Desk navigator as a palette shelf with one item per entity type that has data
 * views and that the session role may view, each item holding a list of that entity's views sorted
 * by label. Picking a view makes it the active view in the data view manager, records its ID in
 * viewInfoId and publishes the entity as this part's selection, opening the data view. The ID is
 * written to the memento on save and read back in init, which the workbench calls before
 * createPartControl, so the restored view is preselected when the shelf is built. entityMap ties
 * each entity to its list viewer; refresh and the listener on the window's shared selection
 * control look viewers up there. The view also listens to part activation and re-publishes the
 * open entity when it becomes active.
 */
package com.hp.sd.eclipse.views;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.AppRoleInfo;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.util.AppArrays;
import com.hp.ifc.util.IAppComparator;
import com.hp.sd.eclipse.actions.AppSelectionControl;

import java.text.Collator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.nebula.widgets.pshelf.PaletteShelfRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The Service Desk Navigator view.
 */

public class NavigatorView extends SelectionProviderViewPartSupport implements
		IPartListener {
	public static final String ID = "com.hp.sd.eclipse.views.navigator";
	// Memento keys for preserving selected View.
	private static final String VIEW_INFO_ID_KEY = "viewInfo";

	// The Palette shelf containing ListViewers.
	private PShelf shelf;
	// The currently select view info id.
	private long viewInfoId;
	// Map containing ListViewers keyed by AppEntityInfo.
	private Map<AppEntityInfo, ListViewer> entityMap = new HashMap<AppEntityInfo, ListViewer>();
	// UI control that holds state for select object.
	private AppSelectionControl selectionCtrl;
	// Listens for selection events from the selection control.
	private SelectionListener selectionListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Stored as a decimal string; a view that never had a view picked stores 0, the field's
		// default.
		memento.putString(VIEW_INFO_ID_KEY, Long.toString(viewInfoId));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite,
	 * org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// Restore previously stored viewInfo ID
		if (memento != null) {
			// A missing key gives null, and Long.parseLong throws NumberFormatException for null
			// or non-numeric text; that is swallowed, so viewInfoId keeps 0.
			String str = memento.getString(VIEW_INFO_ID_KEY);
			try {
				viewInfoId = Long.parseLong(str);
			} catch (NumberFormatException e) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// Create the Palette Shelf
		createServiceDeskPage(parent);
		// Set the view part name.
		setPartName(AppUIManager.getLabelProvider().getLabelText(281479235502085L));
		setTitleImage(AppUIManager.getImageProvider().getImage("Workflow", 16));
		// Set the View site selection provider.
		getSite().setSelectionProvider(this);
		// Add the refresh action.
		getViewSite().getActionBars().setGlobalActionHandler(
				ActionFactory.REFRESH.getId(), new Action() {
					// Bound to the workbench's global Refresh action while this view is active.
					public void run() {
						refresh();
					}
				});
		// Shared per workbench window; the listener added below must be removed again in dispose.
		selectionCtrl = AppSelectionControl.getInstance(getSite().getPage()
				.getWorkbenchWindow());
		selectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Mirrors a view picked elsewhere into the matching list; an entity with no shelf
				// item has no entry in entityMap and is ignored.
				IAppViewInfo vi = (IAppViewInfo) selectionCtrl
						.getSelectedData();
				ListViewer listViewer = entityMap.get(vi.getEntityInfo());
				if (listViewer != null) {
					// Setting the viewer's selection notifies its selection-changed listener from
					// createList, which only acts when this view differs from the entity's active
					// view.
					listViewer.setSelection(new StructuredSelection(vi));
				}
			}
		};
		selectionCtrl.addSelectionListener(selectionListener);
		// Registers for every part event in the window; partActivated filters out other parts.
		getSite().getWorkbenchWindow().getPartService().addPartListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose() {
		// Undoes both registrations made in createPartControl before the part is torn down.
		getSite().getWorkbenchWindow().getPartService().removePartListener(
				this);
		selectionCtrl.removeSelectionListener(selectionListener);
		super.dispose();
	}

	/**
	 * Refreshes the contents of the List in the currently selected PShelfItem
	 * to reflect the latest data.
	 */

	private void refresh() {
		// Only the list inside the open shelf item is reloaded; with no item open, or an item
		// without entity data, nothing happens.
		final PShelfItem shelfItem = shelf.getSelection();
		if (shelfItem == null || shelfItem.getData() == null) {
			return;
		}
		// Runs synchronously on the display thread with a busy cursor while the views are fetched
		// again.
		BusyIndicator.showWhile(getSite().getShell().getDisplay(),
				new Runnable() {
					public void run() {
						// Refresh entity List views
						AppEntityInfo ei = (AppEntityInfo) shelfItem.getData();
						ListViewer listViewer = entityMap.get(ei);
						// The selection is captured before setInput and reapplied afterwards so
						// the chosen view carries over to the new input.
						ISelection selection = listViewer.getSelection();
						listViewer.setInput(AppUIManager.getDataViewManager()
								.getViews(ei));
						listViewer.setSelection(selection);
					}
				});
	}

	/**
	 * Creates the overall Service Desk page, containing the Palette Shelf and
	 * its ListViewers.
	 * 
	 * @param parent
	 * @return container for Service Desk Navigator
	 */

	private Control createServiceDeskPage(Composite parent) {
		shelf = new PShelf(parent, 64);
		shelf
				.setRenderer(new PaletteShelfRenderer());
		// The role decides which entities get a shelf item at all.
		AppRoleInfo roleInfo = AppUIManager.getSession()
				.getRoleInfo();
		// Each group definition maps entity IDs to an optional image name; shelf items are created
		// in the order the groups and their entries are iterated.
		Iterator<Map<Long, String>> iter = EntityGroupDefinitions
				.getEntityGroupDefinitions().values().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, String> entity;
			for (Iterator<Map.Entry<Long, String>> iterator = iter.next()
					.entrySet().iterator(); iterator.hasNext();) {
				entity = iterator.next();
				AppEntityInfo ei = AppObjectModel.getEntityInfo(entity.getKey()
						.longValue());
				IAppViewInfo[] views = AppUIManager.getDataViewManager()
						.getViews(ei);
				// An entity gets an item only if it has at least one view and the role allows
				// viewing it.
				if (views != null && views.length > 0
						&& roleInfo.viewAllowed(ei)) {
					PShelfItem item = new PShelfItem(shelf, 0);
					item.setText(ei.getText());
					Image img;
					// A named image from the group definition wins; otherwise the entity's own
					// image is used.
					if (entity.getValue() != null) {
						img = AppUIManager.getImageProvider().getImage(
								entity.getValue(), 16);
					} else {
						img = AppUIManager.getImageProvider().getImage(ei, 16);
					}

					item.setImage(img);
					item.setData(ei);
					// The body holds nothing but the list, which FillLayout stretches over the
					// whole body.
					Composite cmp = item.getBody();
					FillLayout layout = new FillLayout();
					cmp.setLayout(layout);
					views = AppUIManager.getDataViewManager().getViews(ei);
					ListViewer listViewer = createList(cmp, ei, views,
							viewInfoId);
					item.setData(ei);
					// select the previously stored view and show its item
					for (int j = 0; j < views.length; j++) {
						if (views[j].getID().longValue() == viewInfoId) {
							listViewer
									.setSelection(new StructuredSelection(
											views[j]));
							shelf.setSelection(item);
							break;
						}
					}
				}
			}

		}
		// When another shelf item is opened, its list is synced to that entity's active view,
		// whose ID becomes viewInfoId, and the entity is published.
		shelf.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				AppEntityInfo entityInfo = (AppEntityInfo) event.item.getData();
				IAppViewInfo activeView = AppUIManager.getDataViewManager()
						.getActiveView(entityInfo);
				viewInfoId = activeView.getID().longValue();
				// The first child of the body is the SWT List that createList's ListViewer placed
				// there.
				List list = (List) shelf.getSelection().getBody()
						.getChildren()[0];
				// The list holds label strings from toStringEx, so the row is found by label text
				// rather than by view object.
				int idx = list.indexOf(activeView.toStringEx());
				// Skips a view not in the list (-1) and a row that is already selected; calling
				// select on the SWT list directly does not go through the viewer's selection
				// listener, so the entity is published explicitly below.
				if (idx != -1 && idx != list.getSelectionIndex()) {
					list.select(idx);
				}
				fireSelectionChangeEvent(entityInfo);
			}
		});
		return shelf;
	}

	/**
	 * 
	 * @param parent
	 * @param entityInfo
	 * @param views
	 * @param viewId
	 * @return ListViewer for selected View
	 */
	private ListViewer createList(Composite parent,
			final AppEntityInfo entityInfo, IAppViewInfo views[], long viewId) {
		// SINGLE means a selection holds at most one view, so getFirstElement is the whole
		// selection.
		final ListViewer listViewer = new ListViewer(parent, SWT.SINGLE
				| SWT.V_SCROLL);
		listViewer.getList().setData(entityInfo);
		listViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The input is the IAppViewInfo array itself, so it is returned as the element
				// list.
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});

		listViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				IAppViewInfo vi = (IAppViewInfo) element;
				return vi.toStringEx();
			}
		});
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) event.getSelection();
				if( !sel.isEmpty()){
					IAppViewInfo selInfo = (IAppViewInfo) sel.getFirstElement();
					// Acts only when the picked view is not already active, so a selection pushed
					// in from outside, or the preselection at startup, does not re-activate the
					// current view or publish again.
					if (selInfo != null
							&& !selInfo.equals(AppUIManager.getDataViewManager()
									.getActiveView(selInfo.getEntityInfo()))) {
						AppUIManager.getDataViewManager().setActiveView(selInfo);
						viewInfoId = selInfo.getID().longValue();
						fireSelectionChangeEvent(entityInfo);
					}
				}
				
			}
		});
		// Orders views by display label using the default locale's Collator, so ordering follows
		// language rules rather than raw character codes; non-view elements are compared as they
		// are.
		AppArrays.sort(views, new IAppComparator() {
			public int compare(Object a, Object b) {
				Object o1, o2;
				o1 = a;
				o2 = b;
				if (a instanceof IAppViewInfo) {
					o1 = ((IAppViewInfo) a).toStringEx();
				}
				if (b instanceof IAppViewInfo) {
					o2 = ((IAppViewInfo) b).toStringEx();
				}
				return Collator.getInstance().compare(o1, o2);
			}
		});
		listViewer.setInput(views);
		// One viewer per entity; if an entity appeared in two groups, the later viewer would
		// replace the earlier in the map.
		entityMap.put(entityInfo, listViewer);
		return listViewer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		shelf.setFocus();
	}

	/**
	 * Fires a selection change event.
	 * 
	 * @param element
	 */
	void fireSelectionChangeEvent(Object element) {
		// The single-argument form always brings the data view up.
		fireSelectionChangeEvent(element, true);
	}

	/**
	 * Fires a selection change event.
	 * 
	 * @param element
	 * @param showDataView
	 */
	void fireSelectionChangeEvent(Object element, boolean showDataView) {
		// Ensure that the DataView is visible
		if (showDataView) {
			// Opens or shows the data view; showView ignores a PartInitException.
			showView("com.hp.sd.eclipse.views.data");
		}
		// Fire event
		super.setSelection(new StructuredSelection(new Object[] { element }));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart
	 * )
	 */
	public void partActivated(IWorkbenchPart part) {
		// The part service reports every part in the window; only this view's own activation
		// matters.
		if (part != this) {
			return;
		}
		// Clears the data view manager's admin console flag each time this view becomes active.
		AppUIManager.getDataViewManager().setAdminConsole(false);
		final PShelfItem shelfItem = shelf.getSelection();
		if (shelfItem == null || shelfItem.getData() == null) {
			return;
		}
		AppEntityInfo ei = (AppEntityInfo) shelfItem.getData();
		// Re-publishes the open entity on activation without forcing the data view open.
		fireSelectionChangeEvent(ei, false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partDeactivated(IWorkbenchPart part) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened(IWorkbenchPart part) {
	}
}
