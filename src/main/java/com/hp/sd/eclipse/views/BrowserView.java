/*
 * Loads the URL that is the first element of the shortcut view's structured selection into an SWT
 * Browser. createPartControl listens to that view's selections and applies its current selection
 * at once. dispose removes the listener again.
 */
package com.hp.sd.eclipse.views;

import java.net.URL;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the web page of the URL shortcut that is selected in the shortcut
 * view.
 */
public class BrowserView extends ViewPart implements ISelectionListener {
   public static final String ID = "com.hp.sd.eclipse.views.browser"; //$NON-NLS-1$

   private static final String SHORTCUT_VIEW_ID = "com.hp.sd.eclipse.views.shortcut"; //$NON-NLS-1$

   private Browser browser;

   @Override
   public void createPartControl(Composite parent) {
      browser = new Browser(parent, SWT.NONE);
      ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
      selectionService.addSelectionListener(SHORTCUT_VIEW_ID, this);
      // Applying the current selection right away loads a page even when the shortcut was selected
      // before this view opened; the part argument is not used.
      selectionChanged(null, selectionService.getSelection(SHORTCUT_VIEW_ID));
   }

   @Override
   public void selectionChanged(IWorkbenchPart part, ISelection selection) {
      // An empty or non-structured selection, or a first element that is not a URL, leaves the
      // page as it is.
      if (selection instanceof IStructuredSelection) {
         Object element = ((IStructuredSelection)selection).getFirstElement();
         if (element instanceof URL)
            browser.setUrl(element.toString());
      }
   }

   @Override
   public void setFocus() {
      browser.setFocus();
   }

   @Override
   public void dispose() {
      // The listener must be removed with the same view id it was added with, or later selections
      // would reach a disposed browser.
      getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(SHORTCUT_VIEW_ID, this);
      super.dispose();
   }
}
