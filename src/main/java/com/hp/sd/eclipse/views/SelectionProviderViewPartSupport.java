/*
 * View part that is its own selection provider: it keeps the last selection, initially empty, and
 * a list of listeners, and setSelection stores the new selection and notifies every listener with
 * the same event. Each listener is called inside SafeRunnable, which handles any exception it
 * throws so the remaining listeners still run. showView opens a view on the part's page and
 * ignores PartInitException.
 */
package com.hp.sd.eclipse.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public abstract class SelectionProviderViewPartSupport extends ViewPart
		implements ISelectionProvider {

	/**
	 * A plain list, so a listener added twice is notified twice and each remove takes out only one
	 * occurrence.
	 */
	private List<ISelectionChangedListener> listeners = new ArrayList<ISelectionChangedListener>();

	private ISelection theSelection = StructuredSelection.EMPTY;
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return theSelection;
	}

	public void setSelection(ISelection selection) {
		theSelection = selection;
		final SelectionChangedEvent e = new SelectionChangedEvent(this,
				selection);
		// Iterates over a copy so a listener may add or remove listeners during notification
		// without disturbing the loop.
		Iterator<ISelectionChangedListener> listenerIter = new ArrayList<ISelectionChangedListener>(
				listeners).iterator();
		while (listenerIter.hasNext()) {
			final ISelectionChangedListener l = listenerIter
					.next();
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.selectionChanged(e);
				}
			});
		}
	}
	
	protected void showView(String viewId) {
		IWorkbenchPage page = getSite().getPage();
		try {
			page.showView(viewId);			
		} catch (PartInitException e) {
			// Ignored.		
		}
	}
}
