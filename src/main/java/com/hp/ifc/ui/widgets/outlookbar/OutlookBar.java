/*
 * Hosts a vertical stack of collapsible groups in which only the active group's panel is shown.
 * Clicking a group header makes that group active, and the first group added becomes active on its
 * own. One item across all groups can be marked active: its label turns white and the previous one
 * turns gray. Selection listeners are kept in a list guarded by that list's own lock. While a
 * popup menu provider is set, each newly added group gets the provider's menu for that group.
 */
package com.hp.ifc.ui.widgets.outlookbar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Composite control modeled after the Outlook bar
 */
public class OutlookBar extends Composite {
	/**
	 * Kept in display order, so an index passed to addGroup or computed in removeGroup is a
	 * position in this list.
	 */
	protected List<OutlookBarGroup> groups = new ArrayList<>();
	/**
	 * Null only before the first group is added, after clearGroups, or after removeGroup takes out
	 * the last group.
	 */
	protected OutlookBarGroup activeGroup;
	protected OutlookBarItem activeItem;
	
	protected IPopupMenuProvider menuProvider;
	protected List<SelectionListener> listeners = new ArrayList<>();
	
	public OutlookBar(Composite parent, int style) {
		super(parent, checkStyle(style));
		setLayout(new OutlookBarLayout(this));
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
	}
	/**
	 * Keeps only the border and text-direction bits of the caller's style and always adds double
	 * buffering; for example SWT.BORDER | SWT.V_SCROLL becomes SWT.BORDER | SWT.DOUBLE_BUFFERED.
	 */
	private static int checkStyle(int style) {
		// prevent widget specific bits from being set (and would cause undesired behaviour)
		int mask = SWT.BORDER | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT;
		return SWT.DOUBLE_BUFFERED | style & mask;
	}
	
	public OutlookBarGroup addGroup(String text) {
		return addGroup(text, groups.size());
	}
	/**
	 * The index must lie between 0 and the current group count, or ArrayList.add throws
	 * IndexOutOfBoundsException after the group widget has been created.
	 */
	public OutlookBarGroup addGroup(String text, int index) {
		final OutlookBarGroup sGroup = new OutlookBarGroup(this, text);
		sGroup.control.addMouseListener(new MouseAdapter() { 
			public void mouseUp(MouseEvent event) {
				// Clicking the header of the group that is already active does nothing.
				if (sGroup != activeGroup) {
					setActiveGroup(sGroup);
				}
			}
		});
		sGroup.control.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent event) {}
			public void mouseExit(MouseEvent event) {
				sGroup.control.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				sGroup.control.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
			}
			public void mouseEnter(MouseEvent event) {
				sGroup.control.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
				sGroup.control.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
			}
		});
		
		groups.add(index, sGroup);
		if (activeGroup == null) {
			setActiveGroup(sGroup);
		}
		
		// The same menu goes on the header, the container and the panel, so a right-click anywhere
		// in the group opens it; a null menu leaves the group with none.
		if (menuProvider != null) {
			Menu menu = menuProvider.getMenu(sGroup);
			if (menu != null) {
				sGroup.control.setMenu(menu);
				sGroup.container.setMenu(menu);
				sGroup.panel.setMenu(menu);
			}
		}

		layout(true);
		
		return sGroup;
	}
	
	public void clearGroups() {
		activeGroup = null;
		activeItem = null;
		for(OutlookBarGroup group : groups) {
			group.dispose();
		}
		groups.clear();
		
		// Re-lays out the parent and all its descendants, because the bar's own size can change
		// once it has no groups.
		getParent().layout(true,true);
	}
	
	public void removeGroup(OutlookBarGroup group) {
		if(group.getParent() != this) {
			throw new IllegalArgumentException("Not a child");
		}
		
		// Taken before removal so that the group which slides into this position can be activated.
		int index = groups.indexOf(group);
		
		if(activeItem != null && activeItem.getParent().equals(group)) {
			activeItem = null;
		}
		group.dispose();
		groups.remove(group);
		// Clearing this first stops setActiveGroup from hiding the panel of the disposed group.
		if(activeGroup == group) activeGroup = null;
		
		// The group at the old position becomes active even if the removed group was not active.
		// For example, from A,B,C removing C (index 2) activates B, and removing A activates B.
		if(groups.size() != 0) {
			if(index >= groups.size()) index--;
			this.setActiveGroup(groups.get(index));
		}
	}
	
	public OutlookBarGroup[] getGroups() {
		return groups.toArray(new OutlookBarGroup[groups.size()]);
	}
	
	/**
	 * Listeners are called in the order they were added, while holding the list's lock.
	 */
	protected void fireSelectionChanged(SelectionEvent event, OutlookBarItem item) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).widgetSelected(event);
			}
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public OutlookBarGroup getActiveGroup() {
		return activeGroup;
	}
	
	/**
	 * The group must not be null, since its panel is shown at once.
	 */
	public void setActiveGroup(OutlookBarGroup group) {
		if (activeGroup != null) {
			activeGroup.panel.setVisible(false);
		}
		activeGroup = group;
		activeGroup.panel.setVisible(true);
		layout();
	}
	
	public OutlookBarItem getActiveItem() {
		return activeItem;
	}
	
	/**
	 * Null clears the highlight. An item belonging to a group of another bar throws, and an item
	 * in a hidden group first makes that group active.
	 */
	public void setActiveItem(OutlookBarItem item) {
		if (item != null) {
			if (item.getParent().getParent() != this) {
				throw new IllegalArgumentException("Not a contained item");
			}
			if (activeGroup != item.getParent()) {
				setActiveGroup(item.getParent());
			}
		}
		
		// Skips a label that has already been disposed, so it is never recolored.
		if (activeItem != null && !activeItem.label.isDisposed()) {
			activeItem.label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		}
		activeItem = item;
		if (activeItem != null) {
			activeItem.label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		}
	}
	
	public IPopupMenuProvider getPopupMenuProvider() {
		return menuProvider;
	}
	/**
	 * The provider must not be null. Only the bar's own menu is set here; groups added earlier
	 * keep the menus they already had.
	 */
	public void setPopupMenuProvider(IPopupMenuProvider provider) {
		menuProvider = provider;
		setMenu(menuProvider.getMenu());
	}
	
}
