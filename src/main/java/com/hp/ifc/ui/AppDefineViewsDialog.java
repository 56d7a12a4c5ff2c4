/*
 * Shows the data views of one entity in a list and lets the user create, copy, customize, rename,
 * remove, reset, import, export, choose a default view and pick the view that the dialog hands
 * back when it closes. The caller passes the views in through setViews before the dialog area is
 * built. createDialogArea then builds the controls and calls init, which copies that array into
 * viewList and into the list widget row by row. viewList and the widget's model are kept in the
 * same order, so the selected row index is used directly as a viewList index, and getView depends
 * on that. Each action handler changes viewList or the data view manager, rebuilds the rows
 * through updateViews and refreshes button states and the summary through updateControls. The
 * static helpers addView, copyView and modifyView open the sub-dialogs and do not need a dialog
 * instance.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.rep.views.AppViewTypeEnum;
import com.hp.ifc.rep.views.AppViews;
import com.hp.ifc.rep.views.IAppViewInfo;
import com.hp.ifc.rep.views.IAppViewTypeInfo;
import com.hp.ifc.sys.AppOIDFactory;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.AppCompilerDirectives;
import com.hp.ifc.util.AppDebug;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Works in one of two modes fixed at construction. User mode adds Rename, Reset and an OK button.
 * System mode leaves those out and, when the KERNELDESIGNER directive is set, adds a System
 * button, so that dialog can only be left through Cancel or by closing it.
 */
public class AppDefineViewsDialog extends AppDialog
{
    //----------------------------------------------------------------------
    private final List<IAppViewInfo> viewList         = new ArrayList<IAppViewInfo>();
    /**
     * Collects each view that resetClick has cleared of its user customizations; a view reset
     * twice is added twice.
     */
    private final List<IAppViewInfo> resettedViews    = new ArrayList<IAppViewInfo>();

    /**
     * Fetched once when the class is initialized and shared with the static helpers copyView and
     * getCopyOfName, so the UI manager must already provide a data view manager by then.
     */
    private static final IAppDataViewManager dataViewManager = AppUIManager.getDataViewManager();
    /**
     * Decides which buttons are built, whether removal goes to the shared view store or only
     * clears the user view, and which mode the sub-dialogs open in.
     */
    private final boolean bSystemMode;

    //------- Members related to UI Controls -------------------------------
    private AppListView         oViews;

    /**
     * Holds the four LabelGroup rows; updateControls enables or disables its children together
     * with the group depending on whether a view is selected.
     */
    private Group               gbSummary;

    private Button              bNew;
    private Button              bCopy;
    private Button              bModify;
    private Button              bRename;
    private Button              bRemove;
    /**
     * Created only in user mode and hidden at first; updateControls shows it in place of Remove
     * when the selected view is customized, since both sit in the same layout slot.
     */
    private Button              bReset;
    /**
     * Assigned only in system mode, and stays null unless the KERNELDESIGNER directive is set;
     * updateControls checks for null before using it.
     */
    private Button              bSystem;
    private Button              bSetAsDefault;
    private Button              bImport;
    private Button              bExport;

    /**
     * The four summary rows show the fields, grouping, sort keys and filter of the selected view,
     * and are emptied when nothing is selected.
     */
    private LabelGroup          cFieldsText;
    private LabelGroup          cGroupByText;
    private LabelGroup          cSortByText;
    private LabelGroup          cFilterText;

    //------- Other additional members -------------------------------------
    private boolean             applyOnClose      = false;

    /**
     * The entity whose views are listed; New and Import stay disabled while it is null.
     */
    private AppEntityInfo       entityInfo        = null;
    /**
     * Input array from setViews, read only by init; later edits go to viewList, never back into
     * this array.
     */
    private IAppViewInfo[]      views             = null;

    /**
     * View to preselect, matched by ID in init rather than by object identity.
     */
    private IAppViewInfo        currentView       = null;
    /**
     * Result for the caller, filled in by okPressed or by close when applyOnClose is set, and
     * otherwise left as it was.
     */
    private IAppViewInfo        selectedView      = null;

    //----------------------------------------------------------------------
    public AppDefineViewsDialog(Shell parent)
    {
        // Opens in user mode.
        this(parent, false);
    }

    public AppDefineViewsDialog(Shell parent, boolean bSystemMode)
    {
        super(parent);

        this.bSystemMode = bSystemMode;
        setResizable();    // user can resize the dialog
    }

    public AppEntityInfo getEntityInfo()
    {
        return entityInfo;
    }

    public void setEntityInfo(AppEntityInfo entity)
    {
        // Acts only when the entity really changes. The old rows are cleared first because they
        // belong to the previous entity. clearViews touches the list widget, so a call that
        // changes the entity needs the dialog area to exist already; init meets this by calling it
        // after the widget is created.
        if (!Utils.equals(entityInfo, entity))
        {
            clearViews();

            entityInfo = entity;

            if (entityInfo != null)
            {
                // The caption is built from a label template with the entity's display text as its
                // one parameter.
                setText(AppUIManager.getLabelText(4782948353L, new String[]{entityInfo.getText()}));
            }
        }
    }

    //----------------------------------------------------------------------
    //  AppDialog overrides
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        FormLayout layout = new FormLayout();

        composite.setLayout(layout);
        // The margins are set after setLayout, which still works because FormLayout reads these
        // fields when it lays out, not when it is attached.
        layout.marginHeight = 10;
        layout.marginWidth = 10;

        //-- Add Views Summary Group --------------------------------------
        gbSummary = new Group(composite, SWT.NONE);
        gbSummary.setText(AppUIManager.getLabelText(1000053L));
        {
            FormLayout summaryLayout = new FormLayout();
            gbSummary.setLayout(summaryLayout);
            summaryLayout.marginWidth = 5;
            summaryLayout.marginHeight = 5;
        }

        //-- Add Add View Button ------------------------------------------
        bNew = AppUIManager.createAppButton(composite, 1000036L, "...", SWT.PUSH);
        // Each button listener only forwards to the matching click handler, so all the logic stays
        // in those private methods.
        bNew.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                addClick();
            }
        });

        //-- Add Copy View Button -----------------------------------------
        bCopy = AppUIManager.createAppButton(composite, 1000038L, "...", SWT.PUSH);
        bCopy.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                copyClick();
            }
        });

        //-- Add Modify View Button ---------------------------------------
        bModify = AppUIManager.createAppButton(composite, 2245L, "...", SWT.PUSH);
        bModify.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                modifyClick();
            }
        });

        // In system mode bRename and bReset are never created; later code tests bRename and bReset
        // for null to skip their layout and enable logic.
        if (!bSystemMode)  // Rename is not neaded for system views
        {
            //-- Add Rename View Button -----------------------------------
            bRename = AppUIManager.createAppButton(composite, 1000042L, "...", SWT.PUSH);
            bRename.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent evt)
                {
                    renameClick();
                }
            });

            //-- Add Reset View Button ------------------------------------
            bReset = AppUIManager.createAppButton(composite, 1000046L, SWT.PUSH);
            bReset.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent evt)
                {
                    resetClick();
                }
            });

            // Hidden until updateControls finds a customized view selected.
            bReset.setVisible(false);
        }
        else
        {
            // Null here marks the missing button for the layout of Set As Default and for
            // updateControls.
            bRename = null;
        }

        //-- Add Set As Default Button ------------------------------------
        bSetAsDefault = AppUIManager.createAppButton(composite, 4461559844L, SWT.PUSH);
        bSetAsDefault.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                setAsDefaultClick();
            }
        });

        //-- Add Remove View Button ---------------------------------------
        bRemove = AppUIManager.createAppButton(composite, 1000037L, SWT.PUSH);
        bRemove.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                removeClick();
            }
        });

        //-- Add Import Button --------------------------------------------
        bImport = AppUIManager.createAppButton(composite, 633318790791667L, "...", SWT.PUSH);
        bImport.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                importClick();
            }
        });

        //-- Add Export Button --------------------------------------------
        bExport = AppUIManager.createAppButton(composite, 633318790791670L, "...", SWT.PUSH);
        bExport.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
                exportClick();
            }
        });

        //-- Add Field Selected Group -------------------------------------
        cFieldsText     = new LabelGroup(gbSummary, 1000029L);

        //-- Add Group By Selected Group ----------------------------------
        cGroupByText    = new LabelGroup(gbSummary, 1000048L);

        //-- Add Sort By Selected Group -----------------------------------
        cSortByText     = new LabelGroup(gbSummary, 1000049L);

        //-- Add Filter Text Selected Group -------------------------------
        cFilterText     = new LabelGroup(gbSummary, 1000050L);

        // The System button exists only in system mode and only when the KERNELDESIGNER directive
        // is on.
        if (bSystemMode)
        {
            //-- Add System View Button -----------------------------------
            if (AppCompilerDirectives.KERNELDESIGNER)
            {
                bSystem = AppUIManager.createAppButton(composite, 1000047L, SWT.PUSH);
                bSystem.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent evt)
                    {
                        systemClick();
                    }
                });
                // bSystemMode is always true in this branch, so this makes the button visible.
                bSystem.setVisible(bSystemMode);
            }
            else
            {
                bSystem = null;
            }
        }

        //-- Views table View ---------------------------------------------
        oViews = new AppListView(composite, SWT.FULL_SELECTION | SWT.BORDER);
        // A double click opens the customizer only when Modify is enabled, so it follows the same
        // rules as the button, including customizeViewAllowed.
        oViews.getDelegate().addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent evt)
            {
                if (bModify.getEnabled())
                {
                    modifyClick();
                }
            }
        });

        // Every selection change refreshes the button states and the summary text for the newly
        // selected view.
        oViews.getDelegate().addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                updateControls();
            }
        });

        AppListView.ListColumn column;
        // The three columns match newViewItem: the item text is the view name, and its sub-items
        // are the type label and the default flag in this order.
        column = new AppListView.ListColumn(AppUIManager.getLabelText(1000054L), 300, SWT.LEFT);
        column.setSortable(false);
        oViews.addColumn(column);

        column = new AppListView.ListColumn(AppUIManager.getLabelText(1000055L));
        column.setSortable(false);
        oViews.addColumn(column);

        column = new AppListView.ListColumn(AppUIManager.getLabelText(281478447890526L));
        // The checkable column shows whether the view is the role's default for its entity; none
        // of the columns can be sorted, which keeps rows in viewList order.
        column.setCheckable(true);
        column.setSortable(false);
        oViews.addColumn(column);

        //-- Layout the Views table ---------------------------------------
        FormData vtd = new FormData();
        vtd.top = new FormAttachment(0, 0);
        // The table spans from the top-left corner to 3 pixels left of the button column and stops
        // 5 pixels above the summary group.
        vtd.right = new FormAttachment(bNew, -3);
        vtd.left = new FormAttachment(0, 0);
        vtd.bottom = new FormAttachment(gbSummary, -5);
        oViews.getDelegate().getTable().setLayoutData(vtd);

        //-- Layout the Selected Fields Group Text ------------------------
        FormData fsgfd = new FormData();
        fsgfd.top = new FormAttachment(0, 0);
        fsgfd.left = new FormAttachment(0, 0);
        fsgfd.right = new FormAttachment(100, 0);

        cFieldsText.setLayoutData(fsgfd);

        //-- Layout the Group Selected Group Text ------------------------
        FormData fsggd = new FormData();
        // The summary rows are stacked 3 pixels apart, each stretched across the full width of the
        // group.
        fsggd.top = new FormAttachment(cFieldsText, 3);
        fsggd.left = new FormAttachment(0, 0);
        fsggd.right = new FormAttachment(100, 0);

        cGroupByText.setLayoutData(fsggd);

        //-- Layout the SortBy Selected Group Text ------------------------
        FormData fssgd = new FormData();
        fssgd.top = new FormAttachment(cGroupByText, 3);
        fssgd.left = new FormAttachment(0, 0);
        fssgd.right = new FormAttachment(100, 0);

        cSortByText.setLayoutData(fssgd);

        //-- Layout the Filter Text Group ---------------------------------
        FormData ffgd = new FormData();
        ffgd.top = new FormAttachment(cSortByText, 3);
        ffgd.left = new FormAttachment(0, 0);
        ffgd.right = new FormAttachment(100, 0);

        cFilterText.setLayoutData(ffgd);

        //-- Layout the buttons --------------------------------------
        int maxButtonLength = SWTUtils.getMaximumWidth(75,
                                        new Control[] { bNew, bCopy, bModify, bRemove, bImport, bExport, bSetAsDefault});

        //-- New Button Location --------
        FormData bnd = new FormData();
        // The buttons form one right-aligned column under the New button, all with the width
        // maxButtonLength, which is the widest of the listed buttons but at least 75 pixels.
        bnd.top = new FormAttachment(0, 0);
        bnd.right = new FormAttachment(100, 0);
        bnd.width = maxButtonLength;
        bNew.setLayoutData(bnd);

        //-- Copy Button Location -------
        FormData bcd = new FormData();
        bcd.top = new FormAttachment(bNew, 3);
        bcd.right = new FormAttachment(100, 0);
        bcd.width = maxButtonLength;
        bCopy.setLayoutData(bcd);

        //-- Modify Button Location -----
        FormData bmd = new FormData();
        bmd.top = new FormAttachment(bCopy, 3);
        bmd.right = new FormAttachment(100, 0);
        bmd.width = maxButtonLength;
        bModify.setLayoutData(bmd);

        if (bRename != null)
        {
            //-- Rename Button Location -------
            FormData brd = new FormData();
            brd.top = new FormAttachment(bModify, 3);
            brd.right = new FormAttachment(100, 0);
            brd.width = maxButtonLength;
            bRename.setLayoutData(brd);
        }

        //-- Set As Default Location ----
        FormData bdd = new FormData();
        // Set As Default goes under Rename when that button exists, otherwise under Modify, so the
        // column has no gap in system mode.
        bdd.top = new FormAttachment((bRename != null) ? bRename : bModify, 3);
        bdd.right = new FormAttachment(100, 0);
        bdd.width = maxButtonLength;
        bSetAsDefault.setLayoutData(bdd);

        if (bReset != null)
        {
            FormData brtd = new FormData();
            // Reset and Remove share the slot under Set As Default; once a view is selected in
            // user mode, updateControls makes exactly one of them visible.
            brtd.top = new FormAttachment(bSetAsDefault, 3);
            brtd.right = new FormAttachment(100, 0);
            brtd.width = maxButtonLength;
            bReset.setLayoutData(brtd);
        }

        //-- Remove Button Location -----
        FormData brmd = new FormData();
        brmd.top = new FormAttachment(bSetAsDefault, 3);
        brmd.right = new FormAttachment(100, 0);
        brmd.width = maxButtonLength;
        bRemove.setLayoutData(brmd);

        //-- Import Button Location -----
        FormData bid = new FormData();
        // A 10 pixel gap separates the file buttons Import and Export from the view editing
        // buttons.
        bid.top = new FormAttachment(bRemove, 10);
        bid.right = new FormAttachment(100, 0);
        bid.width = maxButtonLength;
        bImport.setLayoutData(bid);

        //-- Export Button Location -----
        FormData bed = new FormData();
        bed.top = new FormAttachment(bImport, 3);
        bed.right = new FormAttachment(100, 0);
        bed.width = maxButtonLength;
        bExport.setLayoutData(bed);

        //-- dummy place holder
        Composite dummy = new Composite(composite, SWT.NONE);
        FormData dfd = new FormData();
        // The empty composite fills the space between Export and the summary group, which keeps
        // the button column as tall as the table.
        dfd.top = new FormAttachment(bExport, 3);   // match layout for next in column
        dfd.right = new FormAttachment(100, 0);
        dfd.width = maxButtonLength;
        dfd.bottom = new FormAttachment(gbSummary, -3);
        dummy.setLayoutData(dfd);

        //-- Layout the Summary Group Location ------------------------------
        FormData fgd = new FormData();
        // The summary group is pinned to the bottom edge with a fixed height taken from its
        // contents, and both the table and the filler attach to its top.
        fgd.bottom = new FormAttachment(100, 0);
        fgd.left = new FormAttachment(0, 0);
        fgd.right = new FormAttachment(100, 0);
        fgd.height = SWTUtils.getMaximumHeight(gbSummary);
        // init runs after every control exists, because registerView and updateControls use the
        // list widget, the buttons and the summary rows.
        gbSummary.setLayoutData(fgd);

        //-- Init
        init();

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Cancel is always offered; OK is added only in user mode.
        createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(222877L), false);

        if (!bSystemMode)
        {
            createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(222870L), false);
        }
    }

    public boolean close()
    {
        // applyOnClose is also set by reset and remove, so closing the dialog in any way after one
        // of them still returns OK together with the current selection. Without the flag the code
        // is always CANCEL, even when the dialog is simply closed.
        if (applyOnClose)
        {
            selectedView = getView();
            setReturnCode(OK);
        }
        else
        {
            setReturnCode(CANCEL);
        }

        return super.close();
    }

    protected void okPressed()
    {
        applyOnClose = true;
        // The selection is read before super.okPressed, while the list widget still exists, and
        // the flag makes close keep the OK code.
        selectedView = getView();

        super.okPressed();
    }

    //----------------------------------------------------------------------
    public IAppViewInfo getSelectedView()
    {
        return selectedView;
    }

    public IAppViewInfo getView()
    {
        IAppViewInfo view = null;

        // Only the first selected row counts. Its index is looked up by position in viewList, and
        // an index outside viewList gives null instead of an exception.
        if (oViews.getDelegate().getSelectedIndex().length > 0)
        {
            int sel = oViews.getDelegate().getSelectedIndex()[0];

            if (sel > -1 && sel < viewList.size())
            {
                Object item = viewList.get(sel);

                if (item != null)
                {
                    view = (IAppViewInfo) item;
                }
            }
        }

        return view;
    }

    private void clearViews()
    {
        // Both lists are cleared together so that row positions stay matched to viewList indexes.
        viewList.clear();
        oViews.getDelegate().clearModel();

        updateControls();
    }

    //----------------------------------------------------------------------
    private void init()
    {
        // With no views given, the entity and the rows stay as they are and only the controls are
        // refreshed.
        if (views != null && views.length > 0)
        {
            // Takes the entity from the first view. On the first call it differs from the null
            // field, so clearViews empties the still empty rows and the caption is set.
            setEntityInfo(views[0].getEntityInfo());

            int defaultIdx = 0;

            for (int idx = 0; idx < views.length; idx++)
            {
                // bReg false skips the full rebuild for each row; the selection is set once after
                // the loop.
                registerView(views[idx], false);

                // Matched by ID. For example, with views A, B, C and a current view with B's ID,
                // defaultIdx becomes 1; if nothing matches, the first row is selected.
                if (currentView != null && views[idx].getID().equals(currentView.getID()))
                {
                    defaultIdx = idx;
                }
            }

            oViews.getDelegate().setSelectedIndex(new int[] { defaultIdx });
        }

        updateControls();
    }

    //----------------------------------------------------------------------
    private void addClick()
    {
        // addView returns null when either its type dialog or the customizer is cancelled, so
        // nothing is added.
        IAppViewInfo newView = addView(entityInfo, bSystemMode, getShell());

        if (newView != null)
        {
            registerView(newView, true);

            int idx = oViews.getDelegate().getItemCount() - 1;

            // registerView rebuilds the rows and reselects the old selection, so the new last row
            // is selected here afterwards.
            oViews.getDelegate().setSelectedIndex(new int[] { idx});
        }
    }

    private void resetClick()
    {
        if (!bSystemMode)
        {
            IAppViewInfo view = getView();

            if (view != null)
            {
                // The row index is read before the view is cleared, so the replacement lands in
                // the same position.
                int idx = oViews.getDelegate().getSelectedIndex()[0];

                // Drops the user's customization, then loads the stored version by ID and swaps it
                // in at the same index so rows stay matched to viewList.
                dataViewManager.clearUserView(view);
                resettedViews.add(view);

                // Set so that closing the dialog reports OK even after Cancel.
                applyOnClose = true;

                view = dataViewManager.getView(view.getID());

                viewList.remove(idx);
                viewList.add(idx, view);

                updateViews();
                updateControls();
            }
        }
    }

    private void systemClick()
    {
        if (bSystemMode)
        {
            IAppViewInfo view = getView();

            // Opens the system editor on the selected view; the System button is enabled only for
            // a selected view of type 1 or 2.
            DataViewSystemDialog dialog = new DataViewSystemDialog(getShell(), view);

            if (dialog.show() == OK)
            {
                view = dialog.getViewInfo();

                // The list changes only when the save succeeds, and updateViews then replaces the
                // matching entry or appends the view.
                if (dataViewManager.saveView(bSystemMode, view))
                {
                    updateViews(view);
                }
            }
        }
    }

	private void copyClick()
	{
		IAppViewInfo copied = null;
		IAppViewInfo src = getView();

		// Copying needs both an entity and a selected source view.
		if (entityInfo != null && src != null)
		{
			// Returns null for view types that are not copied and when the copy is cancelled, in
			// which case no row is added.
			copied = copyView(this.getShell(), src, bSystemMode);

			if (copied != null)
			{
				registerView(copied, true);

				int idx = oViews.getDelegate().getItemCount() - 1;
				oViews.getDelegate().setSelectedIndex(new int[] { idx });
			}
		}
	}
	
    public static IAppViewInfo copyView(Shell shell, IAppViewInfo srcView, boolean bSystemMode)
    {
    	IAppViewInfo copied = null;
    	// Throws an application message when the source view is not known to the manager by its
    	// ID.
    	if (srcView != null && dataViewManager.getView(srcView.getID()) == null)
		{
			throw AppMsg.create(281484960727956L);
		}

		// views of type 7 and 8 are not copied
		if (srcView != null
				&& (srcView.getType() == 8 || srcView
						.getType() == 7))
		{
			// Returns before any dialog or wait cursor is opened.
			return null;
		}

		// The wait cursor is closed in the finally block even if the dialog or the type conversion
		// throws.
		AppCursor.openWaitCursor(shell);
		// The dialog is built in every case, but shown only when there is a choice of target type.
		// With one target type, rc stays 0, viewType stays the source type and getViewName returns
		// the default copy name set below.
		NewViewDialog dialog = new NewViewDialog(shell, bSystemMode);
		try
		{
			int[] viewTypes = srcView.getTargetViewTypes();
			int rc = 0;
			int viewType = srcView.getType();

			String defaultName = getCopyOfName(srcView.toString());
			dialog.setViewName(defaultName);

			// Only more than one target type needs a choice; with null or a single type the copy
			// keeps the source type.
			if (viewTypes != null && viewTypes.length > 1)
			{
				dialog.setText(AppUIManager.getCaptionText(281478299254879L,
						false));

				dialog.setViewTypes(viewTypes);
				rc = dialog.show();
				viewType = dialog.getViewType();
			}

			// 0 is the JFace OK code, which rc also keeps when the dialog was not shown.
			if (rc == 0)
			{
				// Converts the source into the chosen type for the current role.
				copied = srcView.toView(viewType, AppUIManager.getSession()
						.getRoleInfo());

				if (copied != null)
				{
					// A fresh ID keeps the copy separate from its source before it is registered
					// as a user view.
					copied.setID(AppOIDFactory.create());
					copied.setName(dialog.getViewName());

					dataViewManager.registerUserView(copied);
				}
			}
		}
		finally
		{
			AppCursor.closeWaitCursor(shell);
		}
		
		return copied;
    }

	private static String getCopyOfName(String origName)
	{
		// Tries names in order: the plain copy prefix plus the original name first, then a
		// numbered prefix with loopCount 2, 3 and so on, until a name is not in use or viewCount
		// attempts are made. With five views and the first two candidates taken, the third try,
		// numbered 3, is returned. With no views at all the loop never runs and null is returned.
		// If every try is taken, the last candidate is returned.
		boolean bFound = true;
		String newName = null;
		int loopCount = 1;
		int viewCount = dataViewManager.getAllViews().length;

		while (bFound && loopCount <= viewCount)
		{
			if (loopCount == 1)
			{
				String copy = AppUIManager.getSession().getDictionary()
						.getLabelText(281478665404417L);
				newName = copy + " " + origName;
			}
			else
			{
				newName = AppUIManager
						.getSession()
						.getDictionary()
						.getLabelText(281478968115201L,
								new String[] { loopCount + "" }) + " "
						+ origName;
			}
			// The name check looks at all views known to the manager, not only this entity's rows.
			bFound = dataViewManager.getView(newName) != null;
			++loopCount;
		}
		return newName;
	}
    
    private void setAsDefaultClick()
    {
        IAppViewInfo view = getView();

        if (view != null)
        {
            // Save default view
            AppUIManager.getSession().getRoleInfo().getUIAccess().saveDefaultViewAccount(AppUIManager.getSession(),
                                                        view.getEntityInfo().getID(), view.getID());
            // The rows are rebuilt so the default check column moves, and updateControls then
            // disables Set As Default for the view that is now the default.
            updateViews();
            updateControls();
        }
    }

    private void modifyClick()
    {
        // A null selection makes modifyView do nothing.
        modifyView(getView());
    }

    private void renameClick()
    {
        IAppViewInfo view = getView();

        if (view != null)
        {
            AppStringDialog dlg = new AppStringDialog(getShell());
            dlg.setText(AppUIManager.getLabelText(1000042L));
            // A null name is shown as an empty field.
            dlg.setString((view.toString() == null) ? "" : view.toString());

            if (dlg.show() == OK)
            {
                // Only the in-memory name changes here; updateViews rebuilds the rows so the new
                // name appears.
                view.setName(dlg.getString());

                updateViews();
            }
        }
    }

    private void removeClick()
    {
        IAppViewInfo view = getView();

        if (view != null)
        {
            // Goes on only when the confirmation returns 1.
            if (AppMessageBox.showConfirm(view.toString(), 281478245056513L, new Object[]{AppMessageBox.Type.OKCANCEL}) == 1)
            {
                try
                {
                    boolean bRemove = true;

                    // System mode removes the view from the shared view store; user mode clears
                    // the user's view through the manager.
                    if (bSystemMode)
                    {
                        AppViews.getSingleton().removeInfo(AppUIManager.getSession(), view);
                    }
                    else
                    {
                        dataViewManager.clearUserView(view);
                    }

                    if (bRemove)
                    {
                        applyOnClose = true;

                        // The row index is read after the store call. The entry is taken out of
                        // viewList and the rows are rebuilt from it; see updateViews for where the
                        // selection goes.
                        int idx = oViews.getDelegate().getSelectedIndex()[0];

                        viewList.remove(idx);

                        updateViews();
                    }
                }
                catch (Throwable th)
                {
                    // Any throwable from the removal is shown under the view's name and leaves
                    // viewList unchanged.
                    AppMessageBox.showError(view.toString(), th);
                }
            }
        }
        // Runs even when nothing was selected or the confirmation was refused, so the buttons
        // always match the final selection.
        updateControls();
    }

    private void importClick()
    {
        String filePath = getImportFilePath();

        // A null or empty path means the file dialog was cancelled.
        if (filePath != null && !"".equals(filePath))
        {
            IAppViewInfo view = dataViewManager.importCustomerView(filePath, getEntityInfo());

            if (view != null)
            {
                // The imported view gets a new ID and the current role before validation, so it
                // cannot collide with the view it was exported from.
                view.setID(AppOIDFactory.create());
                view.setRole(AppUIManager.getSession().getRoleInfo());

                if (view.validate())
                {
                    // An imported system view is dropped without a message.
                    if (!dataViewManager.isSystemView(view))
                    {
                        String viewName = null;

                        // If the name is already in use, the user is asked for another one;
                        // cancelling that dialog gives null and the import is dropped.
                        if (dataViewManager.getView(view.toString()) != null)
                        {
                            viewName = specifyViewName(view.toString());
                        }
                        else
                        {
                            viewName = view.toString();
                        }

                        if (viewName != null && !"".equals(viewName))
                        {
                            view.setName(viewName);
                            // The view is registered with the manager first and then appended as a
                            // row.
                            dataViewManager.registerUserView(view);

                            registerView(view, true);
                        }
                    }
                }
                else  // show error message if view validation failed
                {
                    AppMessageBox.showError(new AppException(633318790791688L));
                }
            }
        }
    }

    private String getImportFilePath()
    {
        FileDialog filedlg = new FileDialog(getShell(), SWT.OPEN);
        // The two filter extensions and the two filter names are matched by position.
        filedlg.setFilterExtensions(new String[]{"*.dat", "*.*"});

        filedlg.setFilterNames(new String[]{"(*.dat)", AppUIManager.getLabelText(4811718657L) + " (*.*)"});

        String filePath = filedlg.open();

        return filePath;

    }

    private String specifyViewName(String viewName)
    {
        InputViewNameDialog nameDlg =  new InputViewNameDialog(getShell());
        // create() builds the text field that setString writes to, so it must come before
        // setString.
        nameDlg.create();
        nameDlg.setString(viewName);

        String newName;

        // A cancelled name dialog gives null, which importClick treats as no import.
        if (nameDlg.show() == OK)
        {
            String name = nameDlg.getString();
            newName = name;
        }
        else
        {
            newName = null;
        }

        return newName;
    }

    private void exportClick()
    {
        IAppViewInfo view = getView();

        if (view != null)
        {
            String viewName = view.toString();
            String filePath = getExportFilePath(viewName);

            // A null or empty path means the save dialog was cancelled.
            if (filePath != null && !filePath.equals(""))
            {
                dataViewManager.exportCustomerView(filePath, view);

            }
        }
    }

    private String getExportFilePath(String viewName)
    {
        FileDialog filedlg = new FileDialog(getShell(), SWT.SAVE);
        filedlg.setFilterExtensions(new String[]{"*.dat", "*.*"});

        filedlg.setFilterNames(new String[]{"(*.dat)", AppUIManager.getLabelText(4811718657L) + " (*.*)"});

        // The view name is offered as the default file name.
        filedlg.setFileName(viewName);

        String filePath = null;
        filePath = filedlg.open();

        return filePath;
    }

    //----------------------------------------------------------------------
    //  various property setters/getters
    public final IAppViewInfo[]  getViews()
    {
        // Returns the views as edited in the dialog, in row order, as a new array.
        return viewList.toArray(new IAppViewInfo[viewList.size()]);
    }

    public void setViews(IAppViewInfo[] views, IAppViewInfo current)
    {
        // Must be called before the dialog area is created, because only init reads these values.
        this.views = views;
        this.currentView = current;
    }

    //----------------------------------------------------------------------
    private void registerView(IAppViewInfo view, boolean bReg)
    {
        // The view is appended to viewList and to the widget in the same call, which keeps index
        // positions matched.
        viewList.add(view);

        AppListView.ListItem li = newViewItem(view);
        oViews.getDelegate().addElement(li);

        // bReg false is used by init to add many rows without rebuilding after each one.
        if (bReg)
        {
            updateViews();
            updateControls();
        }
    }

    private void updateViews()
    {
        // Rebuilds every row from viewList and keeps the selection on the view with the same ID,
        // or falls back to row 0. getView reads the old row index against the current viewList, so
        // after removing C from A, B, C the old index 2 is out of range and row 0 is selected,
        // while removing A selects B at row 0.
        int idx = 0;

        IAppViewInfo view = getView();
        IAppViewInfo[] vs = viewList.toArray(new IAppViewInfo[viewList.size()]);

        ArrayList<AppListView.ListItem> items = new ArrayList<AppListView.ListItem>();

        for (int i = 0; i < vs.length; i++)
        {
            if (view != null && vs[i].getID().equals(view.getID()))
            {
                idx = i;
            }
            items.add(newViewItem(vs[i]));
        }

        // Replacing the whole model refreshes names, types and default flags together.
        oViews.getDelegate().setModel(items);
        oViews.getDelegate().setSelectedIndex(new int[] { idx});
    }

    private AppListView.ListItem newViewItem(IAppViewInfo view)
    {
        // The type label and the default flag become the second and third columns; the flag
        // compares the view's ID with the role's default view for that entity.
        String viewType = AppViewTypeEnum.toString(view.getType());
        AppListView.ListItem li = new AppListView.ListItem(view.toString(), null);
        boolean bDefault = view.getID().equals(AppUIManager.getSession().getRoleInfo().getDefaultView(view.getEntityInfo()));

        li.setSubItems(new Object[]{viewType, bDefault});

        return li;
    }

    private void modifyView(IAppViewInfo view)
    {
        // The customizer result replaces the view only when the customizer returns OK.
        view = modifyView(view, bSystemMode, this.getShell());
        if (view != null)
        {
            updateViews(view);
        }
    }

    private void updateViews(IAppViewInfo view)
    {
        // indexOf uses equals; a view that is not found is appended as a new row instead.
        int idx = viewList.indexOf(view);

        if (idx == -1)
        {
            registerView(view, true);
        }
        else
        {
            viewList.remove(idx);
            viewList.add(idx, view);

            updateViews();
        }

        updateControls();
    }

    private void updateControls()
    {
        IAppViewInfo view = getView();

        boolean hasViewSelected = (view != null);

        // New and Import depend only on the entity; every other action needs a selected view.
        bNew.setEnabled(entityInfo != null);
        bCopy.setEnabled(hasViewSelected);
        // Modify also requires the manager to allow customizing this view, and the double click
        // listener follows the same rule.
        bModify.setEnabled(hasViewSelected && dataViewManager.customizeViewAllowed(view));

        if (bRename != null)
        {
            bRename.setEnabled(hasViewSelected && !bSystemMode);
        }

        bRemove.setEnabled(hasViewSelected);
        bImport.setEnabled(entityInfo != null);
        // Only user views can be exported.
        bExport.setEnabled(hasViewSelected && dataViewManager.isUserView(view));

        // only a system view of type 1 that is not already the default can be set as default
        boolean btnEnable = hasViewSelected && view.getType() == 1 && dataViewManager.isSystemView(view);

        if (view != null)
        {
            // A view that is already the default for its entity cannot be set as default again.
            btnEnable = btnEnable && !view.getID().equals(AppUIManager.getSession().getRoleInfo().getDefaultView(view.getEntityInfo()));
        }

        bSetAsDefault.setEnabled(btnEnable);

        if (bSystemMode)
        {
            if (bSystem != null)
            {
                // The System button works only on views of type 1 or 2.
                bSystem.setEnabled(hasViewSelected && (view.getType() == 1 || view.getType() == 2));
            }
        }
        else
        {
            // bReset always exists in user mode, so no null check is needed in this branch.
            bReset.setEnabled(hasViewSelected);
        }

        Control[] children = gbSummary.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            // The summary rows are enabled or disabled together with their group.
            children[i].setEnabled(hasViewSelected);
        }

        gbSummary.setEnabled(hasViewSelected);

        if (hasViewSelected)
        {
            cFieldsText.setText(ViewUtils.toString(view.getEntityInfo(), view.getFields()));
            cGroupByText.setText(ViewUtils.toString(view.getGroups()));
            cSortByText.setText(ViewUtils.toString(view.getSortKeys()));
            cFilterText.setText(ViewUtils.toString(view.getFilterInfo()));

            if (!bSystemMode)
            {
                // In user mode a customized view shows Reset and hides Remove, and an uncustomized
                // view shows Remove.
                boolean isCustomized = dataViewManager.isCustomized(view);

                bReset.setVisible(isCustomized);
                bRemove.setVisible(!isCustomized);

                boolean isSystem = dataViewManager.isSystemView(view);

                // These calls come after the general rules above and override them: system views
                // cannot be removed or renamed in user mode.
                bRemove.setEnabled(!isSystem);

                if (bRename != null)
                {
                    bRename.setEnabled(!isSystem);
                }
            }
        }
        else
        {
            // With no selection, the summary rows are emptied so they do not show the previous
            // view.
            cFieldsText.setText("");
            cGroupByText.setText("");
            cSortByText.setText("");
            cFilterText.setText("");
        }
    }

    //----------------------------------------------------------------------
    public static IAppViewInfo modifyView(IAppViewInfo view, boolean bSystemMode, Shell shell)
    {
        // Returns null for a null view or a cancelled customizer, otherwise the customizer's view.
        if (view != null)
        {
            AppDataViewCustomizer customizer = new AppDataViewCustomizer(shell, bSystemMode);
            customizer.setViewInfo(view);

            if (customizer.show() == OK)
            {
                return customizer.getViewInfo();
            }
        }

        return null;
    }

    public static IAppViewInfo addView(AppEntityInfo entity, boolean bSystemMode, Shell shell)
    {
        // -1 means no fixed type: all view types allowed for the entity are offered.
        return addView(entity, bSystemMode, shell, -1);
    }

    public static IAppViewInfo addView(AppEntityInfo entity, boolean bSystemMode, Shell shell, int iType)
    {
        if (entity != null)
        {
            NewViewDialog dlg = new NewViewDialog(shell, bSystemMode);

                                   // offer the given view type, otherwise all allowed view types
            dlg.setViewTypes((iType > -1) ? new int[]{iType} : AppViews.getAllowedViewTypes(entity));

            if (dlg.show() == OK)
            {
                int type = dlg.getViewType();

                // Builds a new view of the chosen type for the entity and the current role.
                IAppViewInfo info = AppViews.create(type, entity, AppUIManager.getSession().getRoleInfo());

                if (info != null)
                {
                    info.setName(dlg.getViewName());

                    // The new view goes straight to the customizer, so cancelling it there
                    // discards the view and returns null.
                    return modifyView(info, bSystemMode, shell);
                }
                else
                {
                    AppDebug.println("ViewInfo is NULL; This should never happen!");
                }
            }
        }
        return null;
    }

    //------- local classes ---------------------------------------
    //--- View Name Dialog Box -----------------------------------------------
    public final class InputViewNameDialog extends AppDialog
    {
        private Label      oLabel;
        private Text       oText;
        /**
         * Set only in okPressed, so it stays null when the dialog is cancelled.
         */
        private String     viewName;

        public InputViewNameDialog(Shell parent)
        {
            super(parent);
            setText(AppUIManager.getCaptionText(633318790791673L, false));
            setResizable();
        }

        protected Control createDialogArea(Composite parent)
        {
            Composite composite = (Composite) super.createDialogArea(parent);
            RowLayout layout = new RowLayout();

            composite.setLayout(layout);
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            layout.spacing = 10;

            //-- UI Controls --------------------------------------------
            oLabel = new Label(composite, SWT.LEFT);
            oLabel.setText(AppUIManager.getLabelText(20L));

            oText = new Text(composite, SWT.LEFT | SWT.BORDER);
            // Each change of the text enables OK only for a non-empty name. SWT also sends this
            // event for setString, so a preset name sets the OK state at once.
            oText.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    viewNameTextChanged();
                }
            });

            return composite;
        }

        //-------------------------------------------------------------
        public String getString()
        {
            return viewName;
        }

        public void setString(String string)
        {
            oText.setText((string != null) ? string : "");
        }

        public void setLabelText(String label)
        {
            oLabel.setText(label);
        }

        //-------------------------------------------------------------
        private void viewNameTextChanged()
        {
            boolean bOKEnabled = !oText.getText().equals("");

            getButton(IDialogConstants.OK_ID).setEnabled(bOKEnabled);
        }

        //-------------------------------------------------------------
        protected void okPressed()
        {
            // check if the name is already in use
            viewName = oText.getText();

            // A name already known to the data view manager is rejected with an error, and the
            // dialog stays open.
            if (viewName != null && AppUIManager.getDataViewManager().getView(viewName) != null)
            {
                AppMessageBox.showError(this.getText(), AppMsg.create(71368L, new AppOID(281478530138201L), new AppOID[]{new AppOID(281478530138218L)}));

                return;
            }

            super.okPressed();
        }

    }

    //--- New View dialog ----------------------------------------------------
    public static class NewViewDialog extends AppDialog
    {
        //-- Local Members ------------------------------------------------
        private Text oViewName;
        private ListViewer oViewType;

        private List<Integer> viewTypeList = new ArrayList<Integer>();
        /**
         * Set only in okPressed from the selected list entry.
         */
        private int selectViewType;

        /**
         * Holds the preset name from setViewName before the dialog is shown and the accepted name
         * after OK.
         */
        private String viewName;

        public NewViewDialog(Shell parent, boolean bSystemMode)
        {
            super(parent);
            setResizable();
            setText(AppUIManager.getCaptionText(4782948359L, false));
        }

        protected Point getPreferedSize()
        {
            return new Point(320, 360);
        }

        //-- Property accesor methods -------------------------------------
        public void setViewName(String newViewName)
        {
            viewName = newViewName;
        }

        public String getViewName()
        {
            return viewName;
        }

        public int getViewType()
        {
            return selectViewType;
        }

        public void setViewTypes(int[] viewTypes)
        {
            // Appends to the offered types, so it must run before the dialog area reads the list,
            // and calling it twice adds the types twice. Types 3, 10 and 7 are skipped, and so is
            // any type that is unknown or not entity-bound.
            for (int i = 0; i < viewTypes.length; ++i)
            {
                // view types 3, 10 and 7 are not offered
                if (viewTypes[i] != 3 && viewTypes[i] != 10 && viewTypes[i] != 7)
                {
                    IAppViewTypeInfo typeInfo = AppViews.getViewTypeInfo(viewTypes[i]);

                    if (typeInfo != null && typeInfo.getEntityBound())
                    {
                        viewTypeList.add(new Integer(viewTypes[i]));
                    }
                }
            }
        }

        //-- Dialog Life Cycle --------------------------------------------
        protected Control createDialogArea(Composite parent)
        {
            Composite composite = (Composite) super.createDialogArea(parent);
            RowLayout layout = new RowLayout();

            composite.setLayout(layout);
            layout.marginWidth = 10;
            layout.marginHeight = 10;
            layout.spacing = 5;

            //-- UI Controls --------------------------------------------
            new Label(composite, SWT.LEFT).setText(AppUIManager.getLabelText(20L));

            oViewName = new Text(composite, SWT.SINGLE | SWT.BORDER);
            // Starts with a default label; afterShow replaces it with a preset name if one was
            // given.
            oViewName.setText(AppUIManager.getLabelText(4782948359L));

            // Both key press and key release update the OK state, so it matches the text after the
            // key has been applied.
            oViewName.addKeyListener(new KeyListener()
            {
                public void keyPressed(KeyEvent e)
                {
                    viewnameTextChanged();
                }

                public void keyReleased(KeyEvent e)
                {
                    viewnameTextChanged();
                }
            });

            new Label(composite, SWT.LEFT).setText(AppUIManager.getLabelText(1000055L));

            oViewType = new ListViewer(composite, SWT.SINGLE | SWT.BORDER);

            oViewType.addDoubleClickListener(new IDoubleClickListener()
            {
                public void doubleClick(DoubleClickEvent e)
                {
                    viewTypeDoubleClick();
                }
            });

            // The viewer input is the viewTypeList itself, turned into an array of type codes.
            oViewType.setContentProvider(new IStructuredContentProvider()
            {
                public Object[] getElements(Object inputElement)
                {
                    List<Integer> list = (List<Integer>) inputElement;

                    return list.toArray(new Integer[list.size()]);
                }

                public void dispose()
                {
                }

                public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
                {
                }
            });

            oViewType.setLabelProvider(new LabelProvider()
            {
                public String getText(Object element)
                {
                    // Each type code is shown by its type name.
                    return AppViewTypeEnum.toString(((Integer) element).intValue());
                }
            });

            oViewType.setInput(viewTypeList);

            if (viewTypeList.size() > 0)
            {
                // The first type is preselected so that okPressed finds a selection.
                oViewType.getList().select(0);
            }

            oViewType.getList().setLayoutData(new RowData(true));

            return composite;
        }

        //-- Local Methods ------------------------------------------------
        protected void afterShow()
        {
            super.afterShow();

            // Runs after the dialog is shown, so a name preset through setViewName overrides the
            // default text.
            if (viewName != null)
            {
                oViewName.setText(viewName);
            }
        }

        private void viewTypeDoubleClick()
        {
            // A double click on a type acts like OK, but only when the name is non-empty.
            if (getButton(IDialogConstants.OK_ID).getEnabled())
            {
                okPressed();
            }
        }

        private void viewnameTextChanged()
        {
            boolean bOKEnabled = !oViewName.getText().equals("");
            Button okButton = getButton(IDialogConstants.OK_ID);

            okButton.setEnabled(bOKEnabled);
        }

        protected void okPressed()
        {
            // check if the name is already in use
            String name = oViewName.getText();

            // A name already known to the data view manager is rejected, and focus goes back to
            // the name field.
            if (name != null && AppUIManager.getDataViewManager().getView(name) != null)
            {
                AppMessageBox.showError(this.getText(), AppMsg.create(71368L, new AppOID(281478530138201L), new AppOID[]{new AppOID(281478530138218L)}));
                oViewName.setFocus();

                return;
            }

            StructuredSelection sel = (StructuredSelection) oViewType.getSelection();

            // Reads the single selected type from the single-select list, then stores the accepted
            // name before the dialog closes.
            selectViewType = ((Integer) sel.getFirstElement()).intValue();
            viewName = name;

            super.okPressed();
        }

    }  //-- New View dialog --------------------------------------------------

    /**
     * One summary row: a fixed caption label at the left, and a wrapping detail label from 25
     * percent of the width to the right edge.
     */
    private static class LabelGroup extends Composite
    {
        Label category;
        Label detail;

        LabelGroup(Composite parent, long idName)
        {
            super(parent, SWT.NONE);

            setLayout(new FormLayout());

            category = new Label(this, SWT.LEFT);
            category.setText(AppUIManager.getLabelText(idName));

            detail = new Label(this, SWT.LEFT | SWT.WRAP);

            FormData lfd = new FormData();
            lfd.top = new FormAttachment(0, 0);
            lfd.left = new FormAttachment(0, 0);
            category.setLayoutData(lfd);

            FormData dfd = new FormData();
            dfd.top = new FormAttachment(0, 0);
            dfd.left = new FormAttachment(25, 0);
            dfd.right = new FormAttachment(100, 0);
            detail.setLayoutData(dfd);
        }

        void setText(String tmp)
        {
            // A null text is shown as an empty label.
            detail.setText((tmp != null) ? tmp : "");
        }
    }

}
