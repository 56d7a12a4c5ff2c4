package com.hp.sd.eclipse.actions;

import com.hp.ifc.rep.views.IAppViewInfo;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The view selector of the cool bar: a combo listing the data views of the
 * current entity, each entry with its data (the view info). There is one per
 * workbench window; the views that show data fill it and listen to it.
 * <p>
 * The views of a window may ask for the combo before the cool bar shows it:
 * the combo is then created hidden and moves into the cool bar when the cool
 * bar creates its control.
 */
public class AppSelectionControl extends ControlContribution {

	private static final String ID = "com.hp.sd.eclipse.actions.selection"; //$NON-NLS-1$

	private static final int WIDTH = 200;

	// the selection control of each window
	private static Hashtable instances = new Hashtable();

	private IWorkbenchWindow window;

	private Combo combo;

	// the data of the combo entries
	private Object[] entryData = new Object[0];

	// the data of the stakeholders (the current data viewer)
	private Object data;

	private Vector selectionListeners = new Vector();

	// whether the combo shows; a hidden combo waits for the cool bar
	private boolean visible = true;

	private boolean waiting;

	public AppSelectionControl() {
		super(ID);
	}

	/**
	 * Returns the selection control of a window.
	 * 
	 * @param window
	 *            the workbench window
	 * @return the selection control of the window
	 */
	public static AppSelectionControl getInstance(IWorkbenchWindow window) {
		AppSelectionControl instance = (AppSelectionControl) instances.get(window);
		if (instance == null) {
			instance = new AppSelectionControl();
			instance.window = window;
			instances.put(window, instance);
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.ControlContribution#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {
		AppSelectionControl owner = this;
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			if (w.getShell() == parent.getShell()) {
				owner = getInstance(w);
			}
		}
		if (owner.combo == null || owner.combo.isDisposed()) {
			owner.createCombo(parent);
		} else {
			owner.combo.setParent(parent);
			owner.combo.setVisible(owner.visible);
		}
		owner.waiting = false;
		return owner.combo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.ControlContribution#computeWidth(org.eclipse.swt.widgets.Control)
	 */
	protected int computeWidth(Control control) {
		return WIDTH;
	}

	private void createCombo(Composite parent) {
		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fireSelection();
			}
		});
	}

	private void fireSelection() {
		Event event = new Event();
		event.widget = combo;
		event.display = combo.getDisplay();
		SelectionEvent e = new SelectionEvent(event);
		Object[] listeners = selectionListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((SelectionListener) listeners[i]).widgetSelected(e);
		}
	}

	/**
	 * @return the combo; until the cool bar shows it, a hidden one
	 */
	public Combo getControl() {
		if (combo == null || combo.isDisposed()) {
			createCombo(window.getShell());
			combo.setVisible(false);
			waiting = true;
		}
		return combo;
	}

	/**
	 * Replaces the entries of the combo.
	 * 
	 * @param items
	 *            the texts of the entries
	 * @param data
	 *            the data of the entries
	 * @param enabled
	 *            whether the user can choose an entry
	 * @param selectedIndex
	 *            the index of the selected entry, -1 for none
	 * @param visible
	 *            whether the combo shows
	 */
	public void setContents(String[] items, Object[] data, boolean enabled, int selectedIndex, boolean visible) {
		Combo c = getControl();
		c.setItems(items);
		entryData = data;
		if (selectedIndex >= 0) {
			c.select(selectedIndex);
		}
		c.setEnabled(enabled && items.length > 0);
		this.visible = visible;
		if (!waiting) {
			c.setVisible(visible);
		}
	}

	/**
	 * @return the data of the selected entry, or null
	 */
	public Object getSelectedData() {
		int index = getSelectedIndex();
		return (index >= 0 && index < entryData.length) ? entryData[index] : null;
	}

	/**
	 * Selects the entry of the view, adding it when it is new (a view just
	 * defined), and tells the selection listeners, as when the user chooses
	 * it: the data view takes the view over.
	 */
	public void setSelected(IAppViewInfo selected) {
		for (int i = 0; i < entryData.length; i++) {
			if (entryData[i].equals(selected)) {
				setSelectedIndex(i);
				return;
			}
		}
		Object[] data = new Object[entryData.length + 1];
		System.arraycopy(entryData, 0, data, 0, entryData.length);
		data[entryData.length] = selected;
		entryData = data;
		getControl().add(selected.toStringEx());
		setSelectedIndex(entryData.length - 1);
	}

	public int getSelectedIndex() {
		return getControl().getSelectionIndex();
	}

	/**
	 * Selects an entry and tells the selection listeners, as when the user
	 * chooses it in the combo.
	 */
	public void setSelectedIndex(int index) {
		getControl().select(index);
		fireSelection();
	}

	/**
	 * Sets the data of the stakeholders: the data viewer showing the
	 * selected view.
	 */
	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.ContributionItem#dispose()
	 */
	public void dispose() {
		if (window != null) {
			instances.remove(window);
		}
		super.dispose();
	}
}
