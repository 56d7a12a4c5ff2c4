/*
 * Places an association filter tab above a button that shows filter results. Most public methods
 * simply pass through to the tab. The button runs the tab's current filter against the entity's
 * home and opens a result dialog. Afterwards it checks the record count against the entity's query
 * restriction. The result dialog builds its own table and runs its own find with the pane's
 * filter.
 */
package com.hp.ifc.ui.cpl.exportConfig;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.exportConfig.AppExportViewInfoFilterSelectionData;
import com.hp.ifc.rep.views.AppFilterInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.IAppEntitySet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This panel contains filter pages of all the relation entityhomes.
 * @see AppAssociationFilterTab
 */
public class AppAssociationFilterPane extends Composite
{
	private final AppAssociationFilterTab tabPane;
	private Button filterShowResultButton;

	public AppAssociationFilterPane(Composite parent)
	{
		super(parent, SWT.NONE);

		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 10;
		formLayout.marginWidth = 10;
		setLayout(formLayout);

		// The tab is created before the button, and both get their layout data once both exist.
		tabPane = new AppAssociationFilterTab(this);

		filterShowResultButton = AppUIManager.createAppButton(this,
				281481108062209L, SWT.PUSH);
		filterShowResultButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				showFilterResults();
			}
		});

		// Formatting filter Button
		FormData data = new FormData();
		// The button is pinned to the bottom-left corner of the pane.
		data.bottom = new FormAttachment(100, 0);
		data.left = new FormAttachment(0, 0);
		filterShowResultButton.setLayoutData(data);

		// Formatting filter tab pane
		FormData data2 = new FormData();
		// The tab fills the rest of the pane and ends 15 pixels above the button.
		data2.bottom = new FormAttachment(filterShowResultButton, -15);
		data2.left = new FormAttachment(0, 0);
		data2.top = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);

		tabPane.setLayoutData(data2);
	}

	public void setSelectionData(AppExportViewInfoFilterSelectionData selData)
	{
		tabPane.setSelectionData(selData);
	}

	public void addOnValueChanged(Listener listener)
	{
		tabPane.addOnValueChanged(listener);
	}

	public AppExportViewInfoFilterSelectionData getSelectionData()
	{
		return tabPane.getSelectionData();
	}

	public void clearAll()
	{
		tabPane.clearAll();
	}

	public AppEntityInfo getEntityInfo()
	{
		return tabPane.getEntityInfo();
	}

	public AppFilterInfo getFilterInfo()
	{
		return tabPane.getFilterInfo();
	}

	private void showFilterResults()
	{
		AppEntityInfo ei = getEntityInfo();
		IAppEntitySet results = null;
		int entities = 0;
		try
		{
			AppEntityHome eh = AppUIManager.getSession().getEntityHome(
					ei.getID());
			// With no entity home the method returns early, but the finally block still runs with
			// a count of 0.
			if (eh == null)
				return;
			AppTableViewInfo tv = null;
			// The entity's find view is used when one is set, otherwise the default view. Either
			// way it is cloned, so the dialog's changes to it touch only the copy.
			if (ei.getFindTableViewID() != null)
			{
				tv = (AppTableViewInfo) AppUIManager.getDataViewManager()
						.getView(ei.getFindTableViewID()).clone();
			} else
			{
				tv = (AppTableViewInfo) AppUIManager.getDataViewManager()
						.getDefaultView(ei).clone();
			}

			AppWhere where = getFilterInfo().getWhere(
					AppUIManager.getSession());
			AppDebug.println(where);
			// This result is used only for the null check and the record count; the dialog runs
			// the same find again.
			results = eh.find(tv.toAttributeSelection(), where);
			if (results != null)
			{
				ResultDialog resultDialog = new ResultDialog(getShell());
				resultDialog.setResults(tv, eh);
				resultDialog.show();
				// The count is read from this query's recordset once show() returns.
				entities = results.getRecordset().getRecordCount();
			}
		} catch (Throwable t)
		{
			AppMessageBox.showError(t);
			AppDebug.printStackTrace(t);

		} finally
		{
			results = null;
			String sResults = entities + " " + AppUIManager.getSession().getDictionary().getLabelText(350522L);
			int nRestriction = ei.getQueryRestriction();
			// The limit counts as reached when the count is at least the restriction and the
			// restriction is not negative. With a restriction of 500, 500 records reach it; with
			// -1 it is never reached.
			boolean bLimitReached = entities >= nRestriction && nRestriction > -1;
			if (bLimitReached)
				sResults += " (" + AppUIManager.getLabelText(350521L) + ")";
			
			// The information box appears only when the user resource property is true, and it
			// defaults to true.
			if (bLimitReached && AppUIManager.getUserResources().getProperty("QueryRestriction.ShowDialogWhenExceeded", true))
			{
				AppMessageBox.showInformation(350521L, 281478669336584L, new String[]{String.valueOf(nRestriction)});				
			}
		}

	}


	/**
	 * sets the focus listener to all fields of the selection datas
	 * 
	 * @param field
	 */
	public void setFieldFocusListener(IAppDataField field, Window window)
	{
		tabPane.setFieldFocusListener(field, window);
	}

	public boolean shouldTriggerChangeOnValidate()
	{	
		return tabPane.shouldTriggerChangeOnValidate();
	}

	/**
	 * Result Dialog
	 *
	 */
	private class ResultDialog extends AppDialog
	{
		/**
		 * The view and the home must be set through setResults before the dialog area is created,
		 * because createDialogArea dereferences both.
		 */
		private AppTableViewInfo tv;
		private AppEntityHome home;

		public ResultDialog(Shell shell)
		{
			super(shell);
			setResizable();
		}

		public void setResults(AppTableViewInfo tv, AppEntityHome home)
		{
			this.tv = tv;
			this.home = home;
		}

		protected Control createDialogArea(Composite parent)
		{
			Composite bottomPart = (Composite) super.createDialogArea(parent);
			bottomPart.setLayout(new FillLayout());
			IAppEntitySet results = null;
			// The view's own filter is cleared; the rows come only from the where clause built
			// from the pane's current filter.
			tv.setFilterInfo(null);
			AppTableView table = new AppTableView(bottomPart);
			// The table receives its where clause before the view info and the entity set are
			// assigned.
			table.setViewInfo(null);
			AppWhere where = AppAssociationFilterPane.this.getFilterInfo()
					.getWhere(AppUIManager.getSession());
			AppDebug.println(where);
			table.setWhere(where);
			results = this.home.find(tv.toAttributeSelection(), where);
			table.setViewInfo(tv);

			table.setEntitySet(results);
			// The result table allows only a single selected row.
			table.setMultiSelect(false);
			return bottomPart;
		}
	}

}
