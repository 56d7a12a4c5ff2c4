/*
 * Shows the children of a tree node as an icon list, keeping one cached view per node and stacking
 * the views so that only the current one is visible. setView looks up or builds an IconView keyed
 * by IconViewData, whose equality depends only on the node. It then reports a count to the status
 * listener and raises the view to the top of the StackLayout. IconView copies each child
 * TreeItem's text, small image and the node's large icon into list items that keep the TreeItem as
 * data, so a double-click can pass that TreeItem to the view data's mouse listener. When a child's
 * key is a FilteredView with one of two entity ids, a two-entry context menu that opens dialogs is
 * attached.
 */
package com.hp.ifc.ui;

import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.widgets.list.IColumn;
import com.hp.ifc.ui.widgets.list.ListViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

public class AppIconViewPane extends Composite {
	
	/**
	 * The view cache map.
	 */
	private Map<IconViewData,IconView> viewCache = new HashMap<IconViewData,IconView>();
	
	/**
	 * The status text changed listener.
	 */
	private Listener ehStatusTextChanged;

	/**
	 * Constructor.
	 * 
	 * @param parent the parent componment
	 */
	public AppIconViewPane(Composite parent) {
		super(parent, SWT.NONE);
		// StackLayout shows only its topControl, which setView switches between the cached views.
		setLayout(new StackLayout());
	}

	/**
	 * Activates the view for the given icon view data.
	 * 
	 * @param viewData the icon view data
	 */
	public void setView(IconViewData viewData) {
		// IconViewData equality compares only the node, so a later call for the same node with a
		// different mouse listener reuses the first view, and that view keeps the first listener.
		IconView listview = viewCache.get(viewData);
		if(listview == null) {
			listview = new IconView(this);
			viewCache.put(viewData, listview);
			// The list model is built only here, when the view is first created; later calls for
			// the same node just re-show the cached view.
			listview.setViewData(viewData);
		}
		
		// update the status
		if(ehStatusTextChanged != null) {
			// The status text is the child count followed by a label, for example "5 " plus the
			// label text; it is sent before the view is switched.
			Event ehData = new Event();
			ehData.widget = this;
			ehData.data = listview.getItemCount() + " " + AppUIManager.getLabelText(350522L);
			ehStatusTextChanged.handleEvent(ehData);
		}
		
		((StackLayout)getLayout()).topControl = listview;
		// The layout pass makes the StackLayout show the new top control; without it the previous
		// view stays visible.
		layout(true);
	}
	
	/**
	 * Sets the status text changed listener.
	 * 
	 * @param listener the listener
	 */
	public void setOnStatusTextChanged(Listener listener) {
		this.ehStatusTextChanged = listener;
	}
	
	/**
	 * A list view for icons.
	 */
	private static class IconView extends Composite {
		private AppListView listview;
		private IconViewData viewData;
		
		/**
		 * Constructor.
		 * 
		 * @param parent the parent component
		 */
		public IconView(Composite parent) {
			super(parent, SWT.NONE);
			
			setLayout(new FillLayout());
			listview = new AppListView(this);
			listview.addColumn();
			listview.getDelegate().setColumnSorting(0, IColumn.Order.ASC);
			listview.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent me) {
					AppListView.ListItem selItems[] = listview.getSelectedItems();
					// Only a single selection is forwarded; no selection or a multi-selection is
					// ignored.
					if(selItems != null && selItems.length == 1) {
						// The event's widget is replaced by the TreeItem stored in setViewData, so
						// the listener receives the tree item as if it had been clicked in the
						// tree.
						me.widget = (TreeItem)selItems[0].getData();
						viewData.getListener().mouseDoubleClick(me);
					}
				}
			});
		}
		
		public int getItemCount() {
			// The count is read live from the tree node's children, not from the list model.
			return viewData.getNode().getTreeItem().getItems().length;
		}
		
		private final List<AppListView.ListItem> model = new ArrayList<AppListView.ListItem>();
		
		public void setViewData(IconViewData viewData) {
			this.viewData = viewData;
			boolean isRuleEntity = false;
			boolean isRuleSortEntity = false;
			
			for(TreeItem item : viewData.getNode().getTreeItem().getItems()) {
				String label = item.getText();
				Image smallIcon = item.getImage();
				Image largeIcon = ((AppTreeNode)item.getData()).getLargeIcon();
				AppListView.ListItem li = new AppListView.ListItem(label,label,smallIcon,largeIcon);
				li.setData(item);
				model.add(li);
				AppTreeNode atn = (AppTreeNode)item.getData();
				// The flags are overwritten by every child whose key is a FilteredView with
				// non-null entity info, so the last such child decides whether the menu is added.
				if(atn.getKey() instanceof FilteredView) {
					AppOID lastOID = ((FilteredView)atn.getKey()).getEntityInfo();
					if(lastOID != null) {
						isRuleEntity = lastOID.equals(281481595191297L);
						isRuleSortEntity = lastOID.equals(281481206431748L);
					}
				}
			}
			
			listview.getDelegate().setModel(model);
			listview.getDelegate().setType(ListViewer.Type.LVS_ICON);
			
			//Create a SelectionListener for the interactive menuItems
			if(isRuleEntity || isRuleSortEntity) {
				Menu menu = new Menu(this);
            	// The first entity id selects type 2 and the second selects type 1.
            	final int viewType = isRuleEntity ? 2 : 1; 
				MenuItem mi = new MenuItem(menu, SWT.PUSH);
				mi.setText(AppUIManager.getLabelText(1000093L));
				mi.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							new AppRuleViewerDialog(getShell(), viewType).show();
						}
					}
				);
            	final int viewType_ = isRuleEntity ? 2 : 1; 
				MenuItem mi_ = new MenuItem(menu, SWT.PUSH);
				mi_.setText(AppUIManager.getLabelText(633318803702301L));
				mi_.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent event) {
							new AppRuleSortDialog(getShell(), viewType_).show();
						}
					}
				);
				listview.getDelegate().getTable().setMenu(menu);
			}
		}
	}
	
	/**
	 * Icon view data.
	 */
	public static class IconViewData {
		private AppTreeNode node;
		private MouseListener listener;
		
		public AppTreeNode getNode() {
			return node;
		}

		public MouseListener getListener() {
			return listener;
		}

		public IconViewData(AppTreeNode node,MouseListener listener) {
			this.node = node;
			this.listener = listener;
		}

		/**
		 * Only the node is hashed, which matches equals; the listener takes no part in the cache
		 * key.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((node == null) ? 0 : node.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(obj == null)
				return false;
			if(getClass() != obj.getClass())
				return false;
			final IconViewData other = (IconViewData)obj;
			if(node == null) {
				if(other.node != null)
					return false;
			}
			else if(!node.equals(other.node))
				return false;
			return true;
		}
	}
}
