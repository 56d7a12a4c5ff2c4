/*
 * Lets the user pick one master form for an entity type and, optionally, make it the role's
 * default form. A read-only combo lists the master entities whose home allows inserts. Changing
 * the combo updates entityInfo and rebuilds the form list through fillItems, which preselects the
 * role's default form. Selecting a row stores formInfo and updates the default checkbox and the OK
 * button, and checking the box saves the current entity/form pair as the account default. Callers
 * read getEntityInfo and getFormInfo once the dialog has closed.
 */
package com.hp.ifc.ui;

import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.rep.forms.AppForms;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.util.SWTUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
 * Dialog for selecting a form
 */
public class AppChooseFormDialog extends AppDialog {

	/**
	 * Combo of selectable master entities; its input is an Object[] of AppEntityInfo built by
	 * fillEntities.
	 */
	protected ComboViewer entityInfoCombo;
	/**
	 * List of forms for the current entity; each row carries its AppFormInfo as item data.
	 */
	protected AppListView itemList;

	/**
	 * Checkbox that is checked and disabled whenever the shown form is already the role's default.
	 */
	protected Button bDefault;

	/**
	 * Form chosen by the user or preselected as default; it keeps its last value when the list
	 * selection becomes empty.
	 */
	protected AppFormInfo formInfo;

	/**
	 * Entity whose forms are listed; replaced by the combo listener and null when the combo has no
	 * selection.
	 */
	protected AppEntityInfo entityInfo;

	protected boolean enableLookFor;

	/**
	 * Constructor
	 * 
	 * @param shell
	 *            Parent Shell
	 * @param entityInfo
	 *            The entity info for the Form(s) to be displayed
	 */
	public AppChooseFormDialog(Shell shell, AppEntityInfo entityInfo) {
		// Delegates with enableLookFor set to true.
		this(shell, entityInfo, true);
	}
	/**
	 * Constructor
	 * 
	 * @param shell
	 *            Parent Shell
	 * @param entityInfo
	 *            The entity info for the Form(s) to be displayed
	 * @param enableLookFor
	 *            whether the user may pick another entity
	 */
	public AppChooseFormDialog(Shell shell, AppEntityInfo entityInfo, boolean enableLookFor) {
		super(shell);
		setResizable();
		setText(1000069L);
		this.entityInfo = entityInfo;
		this.enableLookFor = enableLookFor;
	}

	public AppEntityInfo getEntityInfo() {
		return entityInfo;
	}

	public AppFormInfo getFormInfo() {
		return formInfo;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(AppUIManager.getImageProvider().getImage("Form", 16));
	}

	/**
	 * 
	 * @see com.hp.ifc.ui.AppDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// The parent's area is reused, with a FormLayout and 10-pixel margins on every side.
		Composite composite = (Composite) super.createDialogArea(parent);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		composite.setLayout(layout);

		Label lEntityInfo = new Label(composite, SWT.LEFT);
		lEntityInfo.setText(AppUIManager.getLabelText(1000030L));

		entityInfoCombo = new ComboViewer(composite, SWT.READ_ONLY);
		entityInfoCombo.getCombo().setVisibleItemCount(6);
		entityInfoCombo.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				// The combo input is always the array set in fillEntities, so it is returned as
				// is.
				return (Object[])inputElement;
			}
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		entityInfoCombo.setLabelProvider(new LabelProvider() {

			public String getText(Object element) {
				return ((AppEntityInfo)element).getText();
			}
		});
		entityInfoCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				// An empty selection clears entityInfo, so the following fillItems call shows an
				// empty list.
				if (selection != null && !selection.isEmpty())
					entityInfo = (AppEntityInfo)selection.getFirstElement();
				else
					entityInfo = null;
				fillItems();
			}
		});

		itemList = new AppListView(composite);
		Composite cListToolBar = itemList.getDelegate().createToolBar(composite);

		itemList.addColumn(AppUIManager.getLabelProvider().getLabelText(20950L));
		itemList.getDelegate().addSelectionChangedListener(new ISelectionChangedListener() {

			// Reads the chosen form from the row's data and then decides whether the default
			// checkbox may still be used.
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				if (selection != null && !selection.isEmpty()) {
					AppListView.ListItem item = (AppListView.ListItem)selection.getFirstElement();
					formInfo = (AppFormInfo)item.getData();
				}
				// Default when both values are set, the role has a default form for the entity,
				// and that default's ID equals the chosen form's ID.
				boolean isDefault =
					formInfo != null && entityInfo != null && AppUIManager.getSession().getRoleInfo().getDefaultForm(entityInfo) != null && formInfo.getID().equals(
						AppUIManager.getSession().getRoleInfo().getDefaultForm(entityInfo).getID());
				bDefault.setSelection(isDefault);
				bDefault.setEnabled(!isDefault);
				// The OK button is enabled only for a non-empty list selection; the role flag is
				// always true here.
				setOKButtonEnabled(selection, true);

			}
		});
		itemList.addMouseListener(new MouseAdapter() {

			public void mouseDoubleClick(MouseEvent e) {
				if (getFormInfo() != null) {
					// Button 0 is the OK button (IDialogConstants.OK_ID), so a double click
					// confirms only when OK is currently allowed.
					if (getButton(0).isEnabled()) {
						okPressed();
					}
				}
			}
		});

		bDefault = new Button(composite, SWT.CHECK);
		bDefault.setText(AppUIManager.getLabelText(2893152259L));
		bDefault.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Unchecking does nothing: once saved, the box is disabled until another,
				// non-default form is selected.
				if (bDefault.getSelection()) {
					AppFormInfo formInfo = getFormInfo();
					AppEntityInfo entityInfo = getEntityInfo();
					if (formInfo != null && entityInfo != null)
						AppUIManager.getSession().getRoleInfo().getUIAccess().saveDefaultFormAccount(
							AppUIManager.getSession(),
							entityInfo.getID(),
							formInfo.getID());
					bDefault.setEnabled(false);
				}
			}
		});

		// Runs after bDefault exists, because fillItems checks and disables bDefault when it finds
		// the default form.
		fillEntities();
		fillItems();

		// One vertical offset per control, in the order given: id[0] for the label, id[1] for the
		// combo, id[2] for the toolbar.
		int[] id = SWTUtils.getVerticalAlignmentOffsets(lEntityInfo, entityInfoCombo.getCombo(), cListToolBar);

		FormData fd_lEntityInfo = new FormData();
		fd_lEntityInfo.left = new FormAttachment(0, 0);
		fd_lEntityInfo.top = new FormAttachment(0, id[0]);
		// Label width comes from its character count plus two, passed through the dialog's
		// char-to-pixel conversion, plus 5 pixels.
		fd_lEntityInfo.width = convertHeightInCharsToPixels(lEntityInfo.getText().length() + 2) + 5;

		lEntityInfo.setLayoutData(fd_lEntityInfo);

		FormData fd_entityInfoCombo = new FormData();
		fd_entityInfoCombo.left = new FormAttachment(lEntityInfo, 5);
		fd_entityInfoCombo.top = new FormAttachment(0, id[1]);
		// The combo stretches from the label to 5 pixels left of the toolbar, which is pinned to
		// the right edge.
		fd_entityInfoCombo.right = new FormAttachment(cListToolBar, -5);

		entityInfoCombo.getCombo().setLayoutData(fd_entityInfoCombo);

		FormData fd_cListToolBar = new FormData();
		fd_cListToolBar.top = new FormAttachment(0, id[2]);
		fd_cListToolBar.right = new FormAttachment(100, 0);
		cListToolBar.setLayoutData(fd_cListToolBar);

		FormData fd_oItemList = new FormData();
		fd_oItemList.left = new FormAttachment(0, 0);
		fd_oItemList.top = new FormAttachment(entityInfoCombo.getCombo(), 5);
		fd_oItemList.right = new FormAttachment(100, 0);
		// The table fills the space between the combo and the checkbox; the checkbox is anchored
		// to the bottom edge.
		fd_oItemList.bottom = new FormAttachment(bDefault, -5);
		itemList.getDelegate().getTable().setLayoutData(fd_oItemList);

		FormData fd_bDefault = new FormData();
		fd_bDefault.left = new FormAttachment(0, 0);
		fd_bDefault.right = new FormAttachment(100, 0);
		fd_bDefault.bottom = new FormAttachment(100, 0);
		bDefault.setLayoutData(fd_bDefault);
		return composite;
	}
	/**
	 * Set the enablement of the OK button. Allowed to be overwritten by sub-classes to add
	 * additional enablement checks
	 * 
	 * @param fullEnable
	 * @param enabledByRole
	 */
	protected void setOKButtonEnabled(StructuredSelection fullEnable, boolean enabledByRole) {
		if (getButton(0) != null) {
			// Stays disabled when the selection is null or empty, or when enabledByRole is false;
			// nothing happens before the button bar exists.
			getButton(0).setEnabled(fullEnable != null && !fullEnable.isEmpty() && enabledByRole);
		}
	} /*
       * (non-Javadoc)
       * 
       * @see com.hp.ifc.ui.AppDialog#getPreferedSize()
       */

	protected Point getPreferedSize() {
		// Preferred dialog size of 480 x 320 pixels.
		return new Point(480, 320);
	}

	protected boolean isEntityInfoVisible(AppEntityInfo entityInfo) {
		// An entity is offered only if its entity home, looked up by ID, allows inserts.
		return AppUIManager.getSession().getEntityHome(entityInfo.getID()).insertAllowed();
	}

	/**
	 * Fill the list of master options
	 */
	protected void fillEntities() {
		List oEntities = new ArrayList();

		AppEntityInfo[] allEntities = AppObjectModel.getAllEntities();

		for (int i = 0; i < allEntities.length; i++) {
			AppEntityInfo entityInfo = allEntities[i];

			// Only master entities that also pass isEntityInfoVisible go into the combo.
			if (entityInfo.isMaster() && isEntityInfoVisible(entityInfo))
				oEntities.add(entityInfo);
		}

		entityInfoCombo.setInput(oEntities.toArray());

		// Selects the entity passed to the constructor.
		StructuredSelection selection = new StructuredSelection(entityInfo);
		entityInfoCombo.setSelection(selection);
	}

	/**
	 * Fill the list of options for a given entity type
	 */
	protected void fillItems() {

		List items = new ArrayList();
		AppListView.ListItem defaultItem = null;

		// Reads the field, which the combo listener may have changed since construction.
		AppEntityInfo entityInfo = getEntityInfo();
		if (entityInfo != null) {
			AppFormInfo defaultForm = AppUIManager.getSession().getRoleInfo().getDefaultForm(entityInfo);
			AppOID defaultFormId = defaultForm != null ? defaultForm.getID() : null;

			// Form data is refreshed on every call, before the role's master forms are read.
			AppForms.getSingleton().refreshData(AppUIManager.getSession());

			AppFormInfo[] masterForms = AppForms.getMasterForms(AppUIManager.getSession().getRoleInfo());
			for (int i = 0; i < masterForms.length; i++) {
				// Keeps only the master forms that belong to the selected entity.
				if (masterForms[i].getEntityInfoID().equals(entityInfo.getID())) {
					String name = masterForms[i].toString();
					Image image16 = AppUIManager.getImageProvider().getImage(entityInfo, 16);
					Image image32 = AppUIManager.getImageProvider().getImage(entityInfo, 32);
					AppListView.ListItem item = new AppListView.ListItem(name, name, image16, image32);
					item.setData(masterForms[i]);
					items.add(item);
					// The role's default form becomes the preselected row and formInfo, and the
					// checkbox is checked and locked.
					if (defaultFormId != null && defaultFormId.equals(masterForms[i].getID())) {
						defaultItem = item;
						bDefault.setSelection(true);
						bDefault.setEnabled(false);
						formInfo = masterForms[i];
						// Gives the default row a one-element sub-item array holding null.
						item.setSubItems(new Object[1]);
					}
				}
			}
		}
		// Replaces the whole list model, so the rows from an earlier entity are dropped.
		itemList.getDelegate().setModel(items);
		itemList.getDelegate().setColumnAutoFit(0);
		if (defaultItem != null)
			itemList.getDelegate().setSelected(new AppListView.ListItem[] { defaultItem });
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, AppUIManager.getLabelText(1000058L), isSetDefaultButton());
		createButton(parent, IDialogConstants.CANCEL_ID, AppUIManager.getLabelText(1000059L), false);
		// The dialog area is built before the button bar, so itemList exists here; OK starts
		// enabled only if a row is already selected.
		getButton(0).setEnabled(itemList.getSelectedItems().length != 0);
	}
}
