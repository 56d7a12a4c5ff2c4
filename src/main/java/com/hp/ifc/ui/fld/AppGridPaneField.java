/*
 * A form field that shows an entity set as a table, with a bar of row-action buttons and an
 * optional read-only preview pane beside it. createField builds the widgets and wires the button,
 * key and selection events to the on* hooks, which subclasses may override. setValue binds a new
 * set, registers the field as its listener and applies a default table view. Selection changes and
 * entity-set events then run enableButtons and updatePreview to keep button states and the preview
 * text in line with the current row, rights and set contents. setButtonVisible chains the visible
 * buttons left to right and gives them all one width.
 */
package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.views.AppTableViewInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDataForm;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppTableView;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataWindow;
import com.hp.ifc.ui.IViewListener;
import com.hp.ifc.ui.ViewEvent;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.layout.RowData;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.ui.widgets.separator.Separator;
import com.hp.ifc.util.AppDebug;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppEntityHome;
import com.hp.ifc.wf.AppProperties;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;
import com.hp.ifc.wf.IAppEntitySet;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class AppGridPaneField extends AppAbstractEntitySetRefField implements IExpandable {
	protected Separator separator;

	protected AppTableView grid;

	protected Composite buttonPanel;

	// Buttons
	protected Button bNew;

	protected Button bRelate;

	protected Button bModify;

	protected Button bRemove;

	protected Button bUnrelate;

	protected Button bUp;

	protected Button bDown;

	protected Button cbPreview;

	protected Composite gbPreview;

	protected Text ePreviewText;

	/**
	 * Line count of the preview text box. createField reads it to size the preview, so initialize
	 * must set it before then.
	 */
	protected int ePreviewTextLineNumber;

	protected int gbPreviewHeight;

	/**
	 * The set currently bound by setValue. This field is registered as its listener, so it must be
	 * detached before rebinding or in clean.
	 */
	protected IAppEntitySet oEntitySet;

	/**
	 * Attribute paths shown in the preview. Once set, it is kept, so the first entity info that
	 * supplies a quick view selection wins.
	 */
	protected AppAttributeSelection asPreview;

	protected boolean useDefaultView = true;

	/**
	 * Last values passed to setButtonVisible. onSetAttributeInfo reuses them to hide New and
	 * Remove while keeping the other buttons as they were.
	 */
	protected boolean bNewVisible;

	protected boolean bRelateVisible;

	protected boolean bModifyVisible;

	protected boolean bRemoveVisible;

	protected boolean bUnrelateVisible;

	protected boolean bUpVisible;

	protected boolean bDownVisible;

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public AppGridPaneField(AppSession aSession, Composite parent, int style) {
		super(aSession, parent, style | 0x80000000);
		setDelegate(grid);
	}

	public AppTableView getTableView() {
		return this.grid;
	}
	public AppTableView createTableView(Composite parent) {
		return new AppTableView(parent);
	}
	/**
	 * Builds the whole field in a RowLayout: the separator, the table, the button panel and the
	 * preview pane. It returns the table, which becomes the field's main control.
	 */
	protected Control createField(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);

		this.fieldContainer = group;

		group.setLayout(new RowLayout());

		separator = new Separator(group, 16388);
		separator.setForeground(Display.getCurrent().getSystemColor(31));

		grid = this.createTableView(group);

		grid.addViewListener(new IViewListener(){
			public void notifyViewEvent(ViewEvent event) {
				AppGridPaneField.this.viewChanged(event);
			}
		});

		this.buttonPanel = new Composite(group, SWT.NONE);

		bNew = new Button(buttonPanel, SWT.PUSH);
		bNew.setText(AppUIManager.getCaptionText(1000036L, false));
		bNew.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.onAddRow();
			}
		});
		setWhatsThisHelpID(bNew, 281478271074305L);

		bModify = new Button(buttonPanel, SWT.PUSH);
		bModify.setText(AppUIManager.getCaptionText(2245L, false));
		bModify.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.onModifyRow();
			}
		});
		setWhatsThisHelpID(bModify, 281478271074306L);

		bRelate = new Button(buttonPanel, SWT.PUSH);
		bRelate.setText(AppUIManager.getCaptionText(985726977L, false));
		bRelate.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.onRelateRow();
			}
		});
		setWhatsThisHelpID(bRelate, 281478271074308L);

		bUnrelate = new Button(buttonPanel, SWT.PUSH);
		bUnrelate.setText(AppUIManager.getCaptionText(985726979L, false));
		bUnrelate.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.onUnrelateRow();
			}
		});
		setWhatsThisHelpID(bUnrelate, 281478271074309L);

		bRemove = new Button(buttonPanel, SWT.PUSH);
		bRemove.setText(AppUIManager.getCaptionText(1000037L, false));
		bRemove.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.removeRow();
			}
		});
		setWhatsThisHelpID(bRemove, 281478271074307L);

		bUp = new Button(buttonPanel, SWT.PUSH);
		bUp.setText(AppUIManager.getCaptionText(633318789283932L, false));
		bUp.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.moveUp();
			}
		});

		bDown = new Button(buttonPanel, SWT.PUSH);
		bDown.setText(AppUIManager.getCaptionText(633318789283935L, false));
		bDown.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				AppGridPaneField.this.moveDown();
			}
		});

		// The table's own Enter-to-open and Delete-to-remove handling is turned off, so these keys
		// are handled only by keyDown below.
		grid.setOpenOnKeyEnter(false);
		grid.setOnlyTransferChangesWhenSave(true);
		grid.addItemSelectionListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				AppGridPaneField.this.rowColChange();
			}
		});
		grid.setDeleteOnKeyDelete(false);
		grid.setIgnoreFilter(true);
		grid.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				AppGridPaneField.this.keyDown(e);
			}
		});

		// Preview
		cbPreview = new Button(buttonPanel, 2);
		cbPreview.setText(AppUIManager.getCaptionText(281478225068039L, false));
		double1: {
			gbPreview = new Composite(group, 16384);
			Separator gPreview = new Separator(gbPreview, 16388);
			gPreview.setText(AppUIManager.getCaptionText(281480569290753L, false));
			ePreviewText = new Text(gbPreview, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			ePreviewText.setEditable(false);
			cbPreview.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					AppGridPaneField.this.previewCheckedChanged();
				}
			});
			separator.setLayoutData(new RowData());
			grid.setLayoutData(new RowData(true));

			// Preview height allows one extra line over the text box, which covers the caption
			// separator above it.
			gbPreviewHeight = SWTUtils.getHeightByLines(gbPreview, ePreviewTextLineNumber + 1);
			gbPreview.setLayoutData(new RowData());

			// setting buttons formLayouts
			buttonPanel.setLayout(new FormLayout());
			// Every action button gets the width of the widest one. The left attachments are set
			// later by setButtonVisible, because they depend on which buttons are visible.
			Control [] buttons = new Control[]{bNew, bRelate, bModify, bRemove, bUnrelate, bUp, bDown};
			int max = SWTUtils.getMaximumWidth(buttons);
			FormData data = new FormData();
			for (Control button : buttons) {
				data = new FormData();
				data.width = max;
				button.setLayoutData(data);
			}

			// The preview checkbox is pinned to the top right of the panel, apart from the
			// left-to-right chain of action buttons.
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			cbPreview.setLayoutData(data);

			// setting preview view formlayout
			gbPreview.setLayout(new FormLayout());
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			gPreview.setLayoutData(data);

			data = new FormData();
			// Text box sits 1 pixel under the caption separator and spans the full width, with its
			// height derived from ePreviewTextLineNumber.
			data.top = new FormAttachment(gPreview, 1);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.height = SWTUtils.getHeightByLines(ePreviewText, ePreviewTextLineNumber);
			ePreviewText.setLayoutData(data);
		}

		return grid;
	}

	/**
	 * Acts only when visibility actually changes. It keeps the exclude flag equal to the inverse
	 * of visibility, then lays out the parent so the space is given to or taken from the table.
	 */
	public final void setShowSeparator(boolean visible) {
		if (separator.getVisible() != visible) {
			separator.setVisible(visible);
			((RowData) separator.getLayoutData()).exclude = !visible;
			getDelegate().getParent().layout();
		}
	}

	public Composite getButtonPanel() {
		return buttonPanel;
	}

	protected void onSetAttributeInfo() {
		super.onSetAttributeInfo();
		if (this.getAttributeInfo() != null) {
			// For attributes of this one system type that are not aggregations, New and Remove are
			// hidden. The other buttons keep their last requested visibility.
			if (this.getAttributeInfo().getSystemType() == 372965378L &&
					!this.getAttributeInfo().isAggregation()) {
				this.setButtonVisible(false, this.bRelateVisible, this.bModifyVisible, false,
						this.bUnrelateVisible, this.bUpVisible, this.bDownVisible);
			}
		}
	}

	/**
	 * Delete goes straight to onRemoveRow and Enter or keypad Enter opens the selection. Any other
	 * key is ignored here.
	 */
	protected void keyDown(KeyEvent e) {
		switch (e.keyCode) {
		case SWT.DEL:
			this.onRemoveRow();
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			this.onModifyRow();
			break;
		}
	}

	/**
	 * Event types 1, 2 and 4 mark the field value as changed. Button states are refreshed for
	 * every event through syncExec, which runs the update on the UI thread and blocks the caller
	 * until it finishes.
	 */
	public final void entitySetEvent(IAppEntitySet oEntitySet, int Type, Object Data) {
		super.entitySetEvent(oEntitySet, Type, Data);
		switch (Type) {
		case 1:
		case 2:
		case 4:
			this.fireValueChanged();
			break;
		}
		this.getDisplay().syncExec(new Runnable(){
			public void run() {
				AppGridPaneField.this.enableButtons();
			}
		});

	}

	public final void setAllowPreview(boolean lAllow) {
		if (this.cbPreview.getVisible() != lAllow) {
			this.cbPreview.setVisible(lAllow);
		}
	}

	/**
	 * Keeps the pane's exclude flag and visibility in step with the checkbox, then lays out again.
	 * The preview is only filled when the pane is shown, because updatePreview does nothing while
	 * it is hidden.
	 */
	private final void previewCheckedChanged() {
		boolean visible = this.cbPreview.getSelection();
		((RowData) this.gbPreview.getLayoutData()).exclude = !visible;
		this.gbPreview.setVisible(visible);
		this.gbPreview.getParent().layout();
		if (visible) {
			this.updatePreview();
		}
	}

	private final void moveUp() {
		this.onMoveUp();
	}
	protected void onMoveUp() {
		this.grid.moveUp();
	}
	private final void moveDown() {
		this.onMoveDown();
	}
	protected void onMoveDown() {
		this.grid.moveDown();
	}
	protected void onUnrelateRow() {
	}

	private final void removeRow() {
		this.onRemoveRow();
	}
	/**
	 * Removes the selected table items and lays out the field again, since the row count may have
	 * changed.
	 */
	protected void onRemoveRow() {
		this.grid.removeItems(2);
		this.layout();
	}
	protected void onRelateRow() {
	}
	protected void onModifyRow() {
		this.grid.openItems(2);
		this.enableButtons();
	}
	protected void onAddRow() {
		this.grid.newItem();
	}
	private final void rowColChange() {
		this.enableButtons();
		this.updatePreview();
	}
	/**
	 * Works out every button state from the bound set, the entity home's rights, the selected
	 * row's properties and the session role. Without a bound set, all action buttons are disabled.
	 * Example: with an empty set, hasItems is false, so Modify, Unrelate, Remove and the preview
	 * checkbox are disabled, while Relate depends only on canModify and the field being enabled.
	 */
	protected void enableButtons() {
		IAppEntitySet refValue = (IAppEntitySet) this.getValue();
		if (refValue != null) {
			boolean canNew;
			AppEntityHome m_Home = refValue.getHome();
			canNew = m_Home.insertAllowed();
			// has items
			boolean hasItems = refValue.getEntityCount() > 0;
			boolean canView = m_Home.viewAllowed();

			// canModify starts from the field's read-only state. Only a selected row can narrow it
			// further, through its modifyAllowed property.
			boolean canModify = !this.getReadonly();
			boolean canDelete = true;
			// Any failure below is only logged, and the buttons are still set from whatever values
			// were computed before the exception.
			try {
				com.hp.ifc.types.AppOID id = this.grid.getSelectedID();
				if (id != null) {
					AppProperties p = refValue.getProperties(id);
					canModify = canModify && p.modifyAllowed();
					canDelete = p.deleteAllowed();
					try {
						// Special case for one entity home under one parent home. Methods of a
						// class loaded by name are called on the parent through reflection, and
						// New is allowed only when the parent reports an initiator and is neither
						// active nor ready.
						if (m_Home.getID().longValue() == 281478244794381L) {
							IAppEntity parent = refValue.getParent();
							if (parent != null && parent.getHome().getID().longValue() == 281478244794382L) {
								Class approvalClass = Class.forName("com.hp.itsm.common.cl.WFApproval");
								Method method = approvalClass.getMethod("isInitiator", (Class[]) null);
								boolean isinitiator = (Boolean)method.invoke((Object)parent,(Object[])null);
								method = approvalClass.getMethod("isActiveOrReady", (Class[]) null);
								boolean disableNew = (Boolean)method.invoke((Object)parent,(Object[])null);
								canNew = !disableNew && isinitiator ;
							}
						}
					}
					catch (Exception e1) {
						AppDebug.println("Exception at AppGridPaneField.enableButtons: " + e1);
					}
					// The table is hidden unless the home allows viewing and, for a set with a
					// parent, the session role allows viewing it under that parent.
					canView = canView && (refValue.getParent() == null || AppUIManager.getSession().getRoleInfo().viewAllowed(refValue.getEntityInfo(), refValue.getParent()));
					this.grid.setVisible(canView);
				}
				canNew = canNew && AppUIManager.getSession().getRoleInfo().insertAllowed(refValue.getEntityInfo(), refValue.getParent());
			}
			catch (Exception e) {
				AppDebug.println("Exception at AppGridPaneField.enableButtons: " + e);
			}
			bNew.setEnabled(canNew && !this.getReadonly());
			// Modify caption switches to the alternate caption when the row cannot be modified. In
			// that case the button stays enabled for viewing when canView holds.
			this.setTextModify(canModify ? 2245L : 2244L, true);
			bModify.setEnabled(hasItems && (canModify ? this.getEnabled() : canView));

			AppAttributeInfo attr = this.getAttributeInfo();
			boolean isReq = false;
			if ((attr != null) && (attr.getRelationToParent() != null)) {
				// A set whose relation to its parent is a required attribute cannot be unrelated.
				isReq = this.getEntityInfo().isRequired(AppObjectModel.getAttributeInfo(attr.getRelationToParent()));
			}
			// Unrelate and remove are disabled when the list is empty
			bUnrelate.setEnabled(hasItems && canModify && this.getEnabled() && !isReq);
			bRelate.setEnabled(canModify && this.getEnabled());
			bRemove.setEnabled(hasItems && !this.getReadonly() && canDelete && canView);
			cbPreview.setEnabled(hasItems && canView);
		}
		else {
			bNew.setEnabled(false);
			bModify.setEnabled(false);
			bUnrelate.setEnabled(false);
			bRelate.setEnabled(false);
			bRemove.setEnabled(false);
		}
		this.enabledUpDown();
	}

	/**
	 * Up and Down are refreshed only while Up is visible, since Down's visibility follows it in
	 * setValue. Each is enabled when the table reports a previous or next row.
	 */
	protected void enabledUpDown() {
		IAppEntitySet refValue = (IAppEntitySet) this.getValue();
		if (refValue != null) {
			AppOID id;
			if (bUp.getVisible()) {
				id = this.grid.getPreviousID();
				this.bUp.setEnabled(id != null);
				id = this.grid.getNextID();
				this.bDown.setEnabled(id != null);
			}
		}
		else {
			this.bUp.setEnabled(false);
			this.bDown.setEnabled(false);
		}
	}

	//This method is used to force changing the button modify label.
	protected void setTextModify(long label, boolean override) {
		bModify.setText(AppUIManager.getCaptionText(label, false));
		bModify.setToolTipText(bModify.getText());
	}

	//This method is used to force changing the button remove label.
	protected void setTextRemove(long label, boolean override) {
		bRemove.setText(AppUIManager.getCaptionText(label, false));
		bRemove.setToolTipText(bRemove.getText());
	}

	protected void setTextNew(long label, boolean override) {
		bNew.setText(AppUIManager.getCaptionText(label, false));
		bNew.setToolTipText(bNew.getText());
	}

	protected void setTextUnRelate(long label, boolean override) {
		bUnrelate.setText(AppUIManager.getCaptionText(label, false));
		bUnrelate.setToolTipText(bUnrelate.getText());
	}

	protected void setTextRelate(long label, boolean override) {
		bRelate.setText(AppUIManager.getCaptionText(label, false));
		bRelate.setToolTipText(bRelate.getText());
	}

	protected void setTextUp(long label, boolean override) {
		bUp.setText(AppUIManager.getCaptionText(label, false));
		bUp.setToolTipText(bUp.getText());
	}

	protected void setTextDown(long label, boolean override) {
		bDown.setText(AppUIManager.getCaptionText(label, false));
		bDown.setToolTipText(bDown.getText());
	}

	/**
	 * Event types 0 and 1 make an enclosing data window refresh its attribute selection and make
	 * the table stop caching its column index.
	 */
	private void viewChanged(ViewEvent event) {
		if (event != null && (event.getType() == 0 || event.getType() == 1)) {
			if (this.getForm() instanceof IAppDataWindow) {
				((IAppDataWindow) this.getForm()).refreshAttributeSelection();
			}
			if (this.grid != null) {
				this.grid.setCacheColumnIndex(false);
			}
		}
	}

	/**
	 * Stores the flags, then chains the visible buttons in the fixed order New, Modify, Relate,
	 * Unrelate, Remove, Up, Down, which differs from the creation order. Example: with only New,
	 * Modify and Remove visible, New is attached at the left edge, Modify 2 pixels right of New,
	 * and Remove 2 pixels right of Modify. All three then get the widest of their widths.
	 */
	public void setButtonVisible(boolean bNewVisible, boolean bRelateVisible, boolean bModifyVisible, boolean bRemoveVisible, boolean bUnrelateVisible, boolean bUpVisible, boolean bDownVisible) {
		this.bNewVisible = bNewVisible;
		this.bRelateVisible = bRelateVisible;
		this.bModifyVisible = bModifyVisible;
		this.bRemoveVisible = bRemoveVisible;
		this.bUnrelateVisible = bUnrelateVisible;
		this.bUpVisible = bUpVisible;
		this.bDownVisible = bDownVisible;
		List<Button> buttons = new ArrayList<Button>();

		Button previous = setButtonVisible(bNew, bNewVisible, null, buttons);
		previous = setButtonVisible(bModify, bModifyVisible, previous, buttons);
		previous = setButtonVisible(bRelate, bRelateVisible, previous, buttons);
		previous = setButtonVisible(bUnrelate, bUnrelateVisible, previous, buttons);
		previous = setButtonVisible(bRemove, bRemoveVisible, previous, buttons);
		previous = setButtonVisible(bUp, bUpVisible, previous, buttons);
		previous = setButtonVisible(bDown, bDownVisible, previous, buttons);

		if (buttons.size() != 0) {
			int max = SWTUtils.getMaximumWidth(buttons.toArray(new Button[buttons.size()]));
			Iterator<Button> it = buttons.iterator();
			while (it.hasNext()) {
				((FormData) it.next().getLayoutData()).width = max;
			}
			this.buttonPanel.layout();
		}

	}

	/**
	 * Relies on the FormData set in createField. Hidden buttons keep their old attachment and are
	 * skipped, and the returned button is the anchor for the next visible one.
	 */
	private Button setButtonVisible(Button button, boolean visible, Button previous, List<Button> buttons) {
		button.setVisible(visible);
		if (visible) {
			FormData data = (FormData) button.getLayoutData();
			if (previous == null) {
				data.left = new FormAttachment(0, 0);
			}
			else {
				data.left = new FormAttachment(previous, 2);
			}
			previous = button;
			buttons.add(button);
		}
		return previous;
	}

	/**
	 * Re-runs the layout chain using each button's current visibility. setValue calls it after
	 * showing Up and Down.
	 */
	public void arrangeButtons() {
		this.setButtonVisible(bNew.getVisible(), bRelate.getVisible(), bModify.getVisible(), bRemove.getVisible(),
				bUnrelate.getVisible(), bUp.getVisible(), bDown.getVisible());

	}

	protected void setEnabledNew(boolean b) {
		this.bNew.setEnabled(b);
	}
	protected void setEnabledRelate(boolean b) {
		this.bRelate.setEnabled(b);
	}
	protected void setEnabledModify(boolean b) {
		this.bModify.setEnabled(b);
	}
	protected void setEnabledRemove(boolean b) {
		this.bRemove.setEnabled(b);
	}
	protected void setEnabledUnrelate(boolean b) {
		this.bUnrelate.setEnabled(b);
	}
	protected void setEnabledUp(boolean b) {
		this.bUp.setEnabled(b);
	}
	protected void setEnabledDown(boolean b) {
		this.bDown.setEnabled(b);
	}
	protected boolean getEnabledModify() {
		return this.bModify.getEnabled();
	}
	protected boolean getEnabledRemove() {
		return this.bRemove.getEnabled();
	}

	protected void initialize() {
		ePreviewTextLineNumber = 4;
	}
	/**
	 * Default bar: New, Modify and Remove are visible. The preview checkbox starts hidden and
	 * unchecked, and the preview pane is excluded from the layout.
	 */
	protected void postInitialize() {
		super.postInitialize();
		setButtonVisible(true, false, true, true, false, false, false);
		setAllowPreview(false);
		cbPreview.setSelection(false);
		boolean selection = cbPreview.getSelection();
		((RowData) gbPreview.getLayoutData()).exclude = !selection;
		gbPreview.setVisible(selection);
	}
	public void setLabelText(String labelText) {
		this.separator.setText(labelText);
	}
	/**
	 * Takes the larger of the label-plus-field width and the table's width, then compares it with
	 * the button panel width. When Down is hidden, room for two more buttons plus a 2-pixel gap is
	 * added. Example: with buttons 80 wide, the panel width grows by 162.
	 */
	public int getPreferedWidth() {
		int tmp = labelWidth + fieldWidth;
		int x = SWTUtils.getMaximumWidth(tmp, new Control[]{this.grid});
		tmp = buttonPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		if (!bDown.getVisible())
			tmp+=
					((FormData) bDown.getLayoutData()).width*2 +2;
		return   x > tmp ? x : tmp;

	}
	/**
	 * Fifteen text lines, plus the preview lines when the checkbox is visible: 19 lines with the
	 * default of 4.
	 */
	public int getPreferedHeight() {
		return SWTUtils.getHeightByLines(this, 15 + (cbPreview.getVisible() ? ePreviewTextLineNumber : 0));
	}

	public final void setUseDefaultView(boolean useDefaultView) {
		this.useDefaultView = useDefaultView;
	}
	public final boolean isUseDefaultView() {
		return this.useDefaultView;
	}
	public final void setOnlyTransferChangesWhenSave(boolean onlyTransferChangesWhenSave) {
		this.grid.setOnlyTransferChangesWhenSave(onlyTransferChangesWhenSave);
	}
	/**
	 * Detaches from the old set before anything else, so events from it stop reaching this field.
	 * Any error while binding is shown to the user instead of being thrown.
	 */
	public void setValue(Object Value) {
		try {
			if (this.oEntitySet != null) {
				this.oEntitySet.removeEntitySetListener(this);
			}
			if (Value instanceof IAppEntitySet) {
				this.oEntitySet = (IAppEntitySet) Value;
				super.setValue(this.oEntitySet);
				if (this.oEntitySet != null) {
					this.oEntitySet.addEntitySetListener(this);
					if (this.oEntitySet.getEntityInfo() != null) {
						// If Ordered is on then show the up/down buttons
						if (this.oEntitySet.getEntityInfo().isOrdered()) {
							this.bUp.setVisible(true);
							this.bDown.setVisible(true);
							this.arrangeButtons();
							this.grid.setSortOnHeaderClick(false);
							((Composite)getDelegate()).layout();
						}

						if (this.asPreview == null) {
							if (this.oEntitySet.getEntityInfo().getQuickViewSelection() != null) {
								this.asPreview = this.oEntitySet.getEntityInfo().getQuickViewSelection();
							}
						}

						if (this.useDefaultView) {
							// The default view is cloned before its group-by box setting is
							// changed. The parent-relation column is suppressed, because all rows
							// share the same parent.
							AppTableViewInfo tvi = (AppTableViewInfo) AppUIManager.getDataViewManager().getDefaultView(this.oEntitySet.getEntityInfo()).clone();
							if (tvi.getGroups() == null || tvi.getGroups().length == 0) {
								tvi.setShowGroupByBox(false);
							}
							AppAttributeInfo attr = this.getAttributeInfo();
							if ((attr != null) && (attr.getRelationToParent() != null)) {
								this.grid.setSuppressAttribute(attr.getRelationToParent());
							}

							this.grid.setViewInfo(tvi);
						}
					}
				}
				// The field is marked unchanged before the table receives the new set, so a
				// freshly bound set does not count as an edit.
				this.setChanged(false);
				this.grid.setEntitySet(this.oEntitySet);
				this.updatePreview();
			}
			else {
				super.setValue(null);
			}
			this.enableButtons();
		}
		catch (Throwable e) {
			AppMessageBox.showError(e);
		}
	}

	public void clean() {
		super.clean();
		if (this.oEntitySet != null) {
			this.oEntitySet.removeEntitySetListener(this);
		}
	}
	protected final void updatePreview() {
		// Does nothing while the preview pane is hidden. An empty or missing set clears the text.
		if (this.gbPreview.getVisible()) {
			IAppEntitySet refValue = (IAppEntitySet) this.getValue();
			if (refValue == null || refValue.getEntityCount() <= 0) {
				this.ePreviewText.setText("");
				return;
			}

			if (this.asPreview == null) {
				this.asPreview = refValue.getEntityInfo().getQuickViewSelection();
			}

			try {
				AppOID id = this.grid.getSelectedID();
				if (id != null) {
					// Opens the selected entity for only the preview attribute paths. It builds
					// one line per path whose last attribute is visible, as a caption, a colon and
					// a space, then the value, joined by the platform line separator. Example: two
					// visible paths give "A: x" on one line and "B: " on the next when B's value
					// is null.
					IAppEntity entity = refValue.open(id, this.asPreview, true);
					StringBuilder sb = new StringBuilder();
					AppOID[][] attribsSet = this.asPreview.getAttribsSet();
					for (int i = 0; i < attribsSet.length; i++) {
						AppOID[] oids = attribsSet[i];
						if (AppObjectModel.getAttributeInfo(oids[oids.length - 1]).getVisible()) {
							String s = entity.getValueAsString(oids);
							if (sb.length() != 0) {
								sb.append(LINE_SEPARATOR);
							}
							sb.append(AppUIManager.getSession().getDictionary().getAttributeText(oids, true));
							sb.append(": ");
							if (s != null) {
								sb.append(s);
							}
						}
					}
					this.ePreviewText.setText(sb.toString());
				}
				else {
					this.ePreviewText.setText("");
				}
			}
			catch (Throwable e) {
				AppLog.log(e);
			}
		}
	}
	/**
	 * Turns the preview on only inside a data form that is not a dialog, and only when the
	 * entity's quick view selection is non-empty. It never turns the preview off.
	 */
	private void setPreviewWithCondition() {
		if (this.getForm() instanceof AppDataForm && !(this.getForm() instanceof AppDataDialog)) {
			if (this.getEntityInfo() != null && this.getEntityInfo().getQuickViewSelection() != null
					&& this.getEntityInfo().getQuickViewSelection().getTotalSize() > 0) {
				this.setAllowPreview(true);
			}
		}
	}
	public void setEntityInfo(AppEntityInfo entityInfo) {
		super.setEntityInfo(entityInfo);
		setPreviewWithCondition();
	}

}
