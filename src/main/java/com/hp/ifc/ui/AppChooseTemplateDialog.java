/*
 * Lets the user pick a template for an entity type in a tree explorer view, and optionally save it
 * as the role's default template. Selecting an entity in the combo calls fillItems, which filters
 * and reloads the explorer, restores the previous or default selection and wires the selection and
 * double-click listeners. Explorer selections go through onTemplateSelected, which keeps the
 * default checkbox and OK button in step. okPressed copies the selected template and category IDs
 * into fields so they stay readable after close. The IAppChooser methods delegate to the explorer
 * view and need createDialogArea to have run.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.templates.AppTemplateInfo;
import com.hp.ifc.rep.templates.AppTemplates;
import com.hp.ifc.rep.views.AppExplorerViewInfo;
import com.hp.ifc.rep.views.AppFieldInfo;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppWhere;
import com.hp.ifc.wf.IAppEntitySet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Chooser dialog for Templates
 * 
 */
public class AppChooseTemplateDialog extends AppDialog implements IAppChooser {
    /**
     * Entity combo; it is disabled when enableLookFor is false.
     */
    protected ComboViewer entityInfoCombo;
    /**
     * Tree explorer showing the templates; it is null until createDialogArea runs.
     */
    protected AppExplorerView oExplorerView;
    /**
     * Checkbox that saves the selected template as the default for the entity.
     */
    protected Button cbDefault;
    private boolean enableLookFor;
    private AppEntityInfo entityInfo;
    private AppOID[] filterOIDS;
    /**
     * Selected template ID; it is set before the dialog opens to preselect a template and
     * refreshed by onTemplateSelected and okPressed.
     */
    private AppOID selectedID;
    /**
     * Navigation (category) ID captured in okPressed.
     */
    private AppOID selectedCategoryID;
    /**
     * Extra where clause that fillItems applies to the explorer view.
     */
    private AppWhere appWhere;
    /**
     * Revision information.
     */
    public static final String REVISION = "$Revision: 43 $";

    /**
     * Constructor
     * 
     * @param shell
     *            Parent Shell
     * @param entityInfo
     *            Entity Info for the Template(s) to be displayed
     * @param enableLookFor
     *            whether the user may pick another entity
     */
    public AppChooseTemplateDialog(Shell shell, AppEntityInfo entityInfo, boolean enableLookFor) {
        super(shell);
        setResizable();
        setHelpContextID(20);
        setWhatsThisHelpID(cbDefault, 281478275137539L);
        setIcon("Template");
        setText(222549L);
        this.entityInfo = entityInfo;
        this.enableLookFor = enableLookFor;
    }

    public boolean getVisible() {
        // False when no shell exists yet or the shell has been disposed.
        return getShell() != null && !getShell().isDisposed() && getShell().getVisible();
    }

    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        // The dialog area already exists here, so OK starts enabled only if the explorer has a
        // selected ID.
        getButton(IDialogConstants.OK_ID).setEnabled(oExplorerView.getSelectedID() != null);
        return control;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        RowLayout layout = new RowLayout();
        layout.marginTop = 10;
        layout.marginRight = 10;
        layout.marginLeft = 10;
        layout.marginBottom = 10;
        layout.spacing = 5;
        composite.setLayout(layout);

        // Label and combo sit in a nested FormLayout composite, which is one row of the outer
        // RowLayout.
        Composite oControls = new Composite(composite, SWT.NULL);
        FormLayout oControlLayout = new FormLayout();
        oControls.setLayout(oControlLayout);

        Label lEntityInfo = new Label(oControls, SWT.LEFT);
        lEntityInfo.setText(AppUIManager.getLabelText(1000030L));
        entityInfoCombo = new ComboViewer(oControls, SWT.READ_ONLY);
        entityInfoCombo.getCombo().setVisibleItemCount(6);
        entityInfoCombo.setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                return (Object[]) inputElement;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        entityInfoCombo.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                return ((AppEntityInfo) element).getText();
            }
        });
        entityInfoCombo.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection selection = (StructuredSelection) event.getSelection();
                if (selection != null && !selection.isEmpty())
                    entityInfo = (AppEntityInfo) selection.getFirstElement();
                else
                    entityInfo = null;
                fillItems();
            }
        });
        oExplorerView = new AppExplorerView(composite);

        // Builds a tree explorer view over a system table view with a single field and one
        // navigation attribute.
        AppExplorerViewInfo mainView = new AppExplorerViewInfo(
                new AppOID(81687L), new AppOID(
                        81687L), AppUIManager.getSession()
                        .getRoleInfo());
        AppTableViewInfo base = new AppTableViewInfo(new AppOID(
                81687L), new AppOID(
                81687L), AppUIManager.getSession().getRoleInfo());
        base.setFields(new AppFieldInfo[] { new AppFieldInfo(new AppOID(
                81694L)) });
        // Registers the base table view with the data view manager, then refers to it from the
        // explorer view by ID.
        AppUIManager.getDataViewManager().registerSystemView(base);
        mainView.setBaseViewInfo(base.getID());
        mainView.setNavigationAttribute(new AppOID[] { new AppOID(
                281480851816637L) });
        mainView.setTree(true);
        oExplorerView.setViewInfo(mainView);

        cbDefault = new Button(composite, SWT.CHECK);
        cbDefault.setText(AppUIManager.getLabelText(2893152258L));
        cbDefault.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (cbDefault.getSelection()) {
                    AppOID templateID = getSelectedID();
                    AppEntityInfo entityInfo = getEntityInfo();
                    // Saves only when a template and an entity are set and the template differs
                    // from the role's current default; the box is disabled in every case.
                    if (templateID != null
                            && entityInfo != null
                            && !templateID.equals(AppUIManager.getSession()
                                    .getRoleInfo().getDefaultTemplate(entityInfo)))
                        AppUIManager.getSession().getRoleInfo().getUIAccess()
                                .saveDefaultTemplateAccount(
                                        AppUIManager.getSession(),
                                        entityInfo.getID(), templateID);
                    cbDefault.setEnabled(false);
                }
            }
        });

        // The combo selection set here fires the combo listener, which calls fillItems to load the
        // explorer.
        fillEntities();

        // Returns offsets for the label (id[0]) and the combo (id[1]).
        int[] id = SWTUtils.getVerticalAlignmentOffsets(lEntityInfo,
                entityInfoCombo.getCombo());

        FormData fd_lEntityInfo = new FormData();
        fd_lEntityInfo.left = new FormAttachment(0, 0);
        fd_lEntityInfo.top = new FormAttachment(0, id[0]);
        fd_lEntityInfo.width = convertHeightInCharsToPixels(lEntityInfo
                .getText().length() + 2) + 5;

        lEntityInfo.setLayoutData(fd_lEntityInfo);

        FormData fd_ComboView = new FormData();
        fd_ComboView.left = new FormAttachment(lEntityInfo, 5);
        fd_ComboView.top = new FormAttachment(0, id[1]);
        fd_ComboView.right = new FormAttachment(100, 0);
        entityInfoCombo.getCombo().setLayoutData(fd_ComboView);

        // The explorer gets RowData(true) and the checkbox gets a plain RowData.
        oExplorerView.setLayoutData(new RowData(true));
        oExplorerView.setFocus();

        cbDefault.setLayoutData(new RowData());

        return composite;
    }

    protected Point getPreferedSize() {
        return new Point(640, 480);
    }

    protected void onTemplateSelected(AppOID templateID) {
        AppEntityInfo entityInfo = getEntityInfo();
        // Default only when both IDs are present and the template equals the role's default for
        // the entity.
        boolean isDefault = templateID != null
                && entityInfo != null
                && templateID.equals(AppUIManager.getSession().getRoleInfo()
                        .getDefaultTemplate(entityInfo));
        cbDefault.setSelection(isDefault);
        cbDefault.setEnabled(!isDefault);
        selectedID = templateID;
        // OK is enabled exactly when some template is selected.
        getButton(IDialogConstants.OK_ID).setEnabled(selectedID != null);
    }

    protected void fillEntities() {
        List oEntities = new ArrayList();

        AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();

        for (int i = 0; i < allEntities.length; i++) {
            AppEntityInfo itemEntityInfo = allEntities[i];
            if (itemEntityInfo.isMaster()
                    && AppUIManager.getSession()
                            .getEntityHome(itemEntityInfo.getID())
                            .insertAllowed())
                oEntities.add(itemEntityInfo);
        }
        // The entity passed in is added even when it is not an insertable master, so the initial
        // combo selection can match an element.
        if (!oEntities.contains(entityInfo))
            oEntities.add(entityInfo);
        entityInfoCombo.setInput(oEntities.toArray());

        StructuredSelection selection = new StructuredSelection(entityInfo);
        entityInfoCombo.setSelection(selection);
        entityInfoCombo.getCombo().setEnabled(enableLookFor);
    }

    public AppOID getSelectedID() {
        return selectedID;
    }

    public AppEntityInfo getEntityInfo() {
        return entityInfo;
    }

    /**
     * Before the dialog area exists, the ID is only stored; fillItems later applies it through
     * this method.
     */
    public void setSelectedID(AppOID selectedID) {
        this.selectedID = selectedID;
        if (selectedID != null && oExplorerView != null) {
            oExplorerView.moveToID(selectedID);
        }
    }

    public final void setFilter(AppOID[] oFilterOIDS) {
        this.filterOIDS = oFilterOIDS;
    }

    protected void fillItems() {
        try {
            // The checkbox is reset on every reload; onTemplateSelected sets it again once a
            // template is selected.
            cbDefault.setSelection(false);
            AppEntityInfo entityInfo = getEntityInfo();
            if (entityInfo != null) {
                // Roles that may modify templates see every template of the entity; other roles
                // see only the IDs returned by AppTemplates.
                if (AppUIManager.getSession().getRoleInfo()
                        .modifyTemplateAllowed(entityInfo))
                    oExplorerView.setFilter(new AppOID(
                            81692L), entityInfo
                            .getID());
                else {
                    // Restrict the view to the templates available to the role
                    AppTemplateInfo templates[] = AppTemplates.getTemplates(
                            entityInfo.getID(), AppUIManager.getSession()
                                    .getRoleInfo());
                    List lstAllowedIDs = new ArrayList();
                    for (int i = 0; i < templates.length; i++) {
                        lstAllowedIDs.add(templates[i].getID());
                    }
                    // An entity with no templates for the role yields an empty ID array.
                    oExplorerView.setFilter(new AppOID(21L), lstAllowedIDs
                            .toArray(new AppOID[lstAllowedIDs.size()]));

                }
                // The stored where clause is merged into an existing explorer where, or set as the
                // explorer's where if it has none.
                if (appWhere != null) {
                    if (oExplorerView.getWhere() != null) {
                        oExplorerView.getWhere().merge(appWhere);
                    } else {
                        oExplorerView.setWhere(appWhere);
                    }
                }
                oExplorerView.load();
                oExplorerView.setMultiSelect(false);
                // A template selected earlier wins; otherwise the role's default template for the
                // entity is moved to.
                if (selectedID != null)
                    setSelectedID(selectedID);
                else
                    setSelectedID(AppUIManager.getSession().getRoleInfo()
                            .getDefaultTemplate(entityInfo));
                // During the first load from createDialogArea the button bar does not exist yet,
                // so the null check is required.
                if (getButton(IDialogConstants.OK_ID) != null)
                    getButton(IDialogConstants.OK_ID).setEnabled(oExplorerView.getSelectedID() != null);
                // The explorer is read-only unless the role may modify templates for this entity.
                oExplorerView.setReadOnly(!AppUIManager.getSession()
                        .getRoleInfo()
                        .modifyTemplateAllowed(entityInfo));
                // Every explorer selection change is routed to onTemplateSelected with the
                // explorer's selected ID.
                oExplorerView
                        .addItemSelectionListener(new ISelectionChangedListener() {
                            public void selectionChanged(
                                    SelectionChangedEvent event) {
                                AppOID templateID = oExplorerView
                                        .getSelectedID();
                                onTemplateSelected(templateID);
                            }
                        });
                oExplorerView.addDoubleClick(new IDoubleClickListener() {
                    public void doubleClick(DoubleClickEvent event) {
                            // A double click acts as OK only while OK is enabled.
                            if (getButton(IDialogConstants.OK_ID).isEnabled()) {
                                okPressed();
                            }
                        }
                });
            }
        } catch (Throwable t) {
            // Any failure while loading is shown in an error box and not thrown on.
            AppMessageBox.showError(t);
        }
    }

    public void setData(Object data) {
        // Anything other than an AppEntityInfo is ignored.
        if (data instanceof AppEntityInfo)
            setEntityInfo((AppEntityInfo) data);
    }

    public void setEntityInfo(AppEntityInfo entityInfo) {
        // Only stores the entity; the combo and the explorer are not refreshed here.
        this.entityInfo = entityInfo;
    }

    public void setWhere(AppWhere where) {
        // Takes effect at the next fillItems call.
        appWhere = where;
    }

    public AppOID getCategoryID() {
        return selectedCategoryID;
    }

    protected void okPressed() {
        // Both IDs are read from the explorer before super.okPressed closes the dialog and its
        // widgets are disposed.
        selectedID = oExplorerView.getSelectedID();
        selectedCategoryID = oExplorerView.getSelectedNavigationID();
        super.okPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.ifc.ui.IAppChooser#setMultiSelect(boolean)
     */
    public void setMultiSelect(boolean isMultiSelect) {
        // Like the other IAppChooser methods below, this needs oExplorerView, which
        // createDialogArea assigns.
        oExplorerView.setMultiSelect(isMultiSelect);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.ifc.ui.IAppChooser#getMultiSelect()
     */
    public boolean getMultiSelect() {
        return oExplorerView.getMultiSelect();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.ifc.ui.IAppChooser#getSelectedItems()
     */
    public AppOID[] getSelectedItems() {
        return oExplorerView.getSelectedItems();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.ifc.ui.IAppChooser#getResultSet()
     */
    public IAppEntitySet getResultSet() {
        return oExplorerView.getEntitySet();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.ifc.ui.IAppChooser#setSelectedItems(com.hp.ifc.types.AppOID[])
     */
    public void setSelectedItems(AppOID[] oids) {
        oExplorerView.setSelectedItems(oids);
    }

}
