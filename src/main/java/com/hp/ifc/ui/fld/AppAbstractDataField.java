package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.types.IAppDataType;
import com.hp.ifc.ui.AppAbstractView;
import com.hp.ifc.ui.AppHelpManager;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppMultiModeEnum;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppDataField;
import com.hp.ifc.ui.InvalidEnumException;
import com.hp.ifc.ui.Orientation;
import com.hp.ifc.ui.Utils;
import com.hp.ifc.ui.util.SWTUtils;
import com.hp.ifc.ui.widgets.util.WidgetUtil;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Abstraction class for all IFC GUI data fields. This class takes care of
 * generic functionality common to all data fields, such as
 * <ul>
 * <li> label text
 * <li> multi-mode status - Search or Normal
 * <li> validation
 * <li> enabled/readonly
 * <li> data type
 * <li> orientation of the label relative to the field
 * </ul>
 */

public abstract class AppAbstractDataField extends Composite implements
		IAppDataField {
	// label
	protected int labelWidth = AppUIManager.DEFAULT_LABEL_SIZE.x; // Default
																	// width
	public static final int LABEL_VERTICAL_OFFSET = 3;
	public static final int LABEL_FIELD_GAP = 2;

	// field width
	protected int fieldWidth = AppUIManager.DEFAULT_FIELD_SIZE.x; // Default
																	// width
	// primary widgets
	protected Control fieldContainer; // The delegate returned
								// by getDelegate

	protected AppSession session;

	// field variables
	protected Control delegateLabel; // Label delegate widget

	protected Control delegateField; // Null field delegate widget

	protected String text; // Field label

	protected Object value; // Value of the field

	protected int orientation = 0; // Label -Field
									// orientation

	protected boolean enabled = true; // Enable

	protected boolean required = false; // Is required field ?

	protected boolean readonly = false; // Is read only?

	protected boolean changed = false; // is the data changed

	protected boolean validation = true; // validation status

	protected IAppDataType dataType; // Associated data type

	protected AppAttributeInfo attribInfo;

	protected int displayFormat; // Associated display format

	protected ListenerList listeners = new ListenerList(); // Change listeners

	// WhatThis Help
	protected Map<Control, Long> htWhatsThisHelp = new HashMap<Control, Long>();

	// Used to style the non required text
	private Font nonRequiredFieldFont = null;

	/**
	 * Read by initialize() from inside the super constructor, so a subclass that wants an eager
	 * menu must clear it in an overridden initialize() before calling super.initialize();
	 * assigning it in its own constructor comes too late.
	 */
	protected boolean lazyMenu = true;

	@Deprecated
	private int mode = 0;

	/**
	 * Called only from derived classes
	 * 
	 * @param parent
	 *            parent composite
	 */
	public AppAbstractDataField(final AppSession session, Composite parent) {
		this(session, parent, SWT.NULL);
	}

	public AppAbstractDataField(final AppSession session, Composite parent,
			int style, Object... params) {
		// Runs before any subclass field initializer or constructor body, so initialize(),
		// createField() and postInitialize() must not rely on subclass fields being set. The hooks
		// run in a fixed order: initialize before the widgets exist, createControl, then
		// postInitialize once they do.
		super(parent, style);
		this.session = session;
		if (params != null && params.length != 0) {
			initialize(params);
		} else {
			initialize();
		}
		createControl(this);
		if (params != null && params.length != 0) {
			postInitialize(params);
		} else {
			postInitialize();
		}

		// Leaving the composite validates the field; gaining focus hands it on to the inner
		// widget.
		final FocusAdapter focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onLeave();
			}

			public void focusGained(FocusEvent e) {
				focusToDelegate();
			}
		};
		addFocusListener(focusListener);

		// Runs clean() when the widget goes away, so listeners and help IDs are not kept past
		// disposal.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				removeFocusListener(focusListener);
				clean();
			}
		});

	}

	protected Control getFieldContainer() {
		return fieldContainer;

	}

	/**
	 * By default, does not allocate a context menu.
	 */
	protected void initialize() {
		if (!lazyMenu) {
			initializeMenu();
		}
	}

	protected void initializeMenu() {
		final Menu menu = new Menu(this); // Use this variable so the same menu
											// is used for this control and the
											// label, if it exists.
		contextMenuInit(menu, 64);
		setMenu(menu);

	}

	protected void initialize(Object[] params) {
		initialize();
	}

	/**
	 * Initialize the widget after the field is created. This method is called
	 * after the call to createField().
	 */
	protected void postInitialize() {

	}

	protected void postInitialize(Object[] params) {
		postInitialize();
	}

	/**
	 * Creates the field and the delegate.
	 * 
	 * @param parent
	 *            parent composite for the field.
	 */
	protected void createControl(Composite parent) {
		// style bit 0x80000000 suppresses the label
		if ((getStyle() & 0x80000000) == 0) {
			delegateLabel = createLabel(parent);
			delegateLabel.addMouseListener(new MouseAdapter() {
				public void mouseUp(MouseEvent e) {
					// With a lazy menu, the menu is built on the first right click on the label,
					// shared with the label, and shown at once; later clicks find the menu already
					// set and use the normal popup.
					if (e.button == 3 && lazyMenu && delegateLabel.getMenu() == null) {
						initializeMenu();
						Menu menu = getMenu();
						delegateLabel.setMenu(menu);
						menu.setVisible(true);
					}
				}
			});
		}

		delegateField = createField(parent);
		// A subclass may set fieldContainer inside createField to wrap the delegate in its own
		// composite; only otherwise is the delegate used.
		if (fieldContainer == null) {
			// by default, the fieldContainer is the delegateField
			fieldContainer = delegateField;
		}
		setupLayout();

		// the menu goes on the field if there is no label
		if (!lazyMenu) {
			// With an eager menu the label shares the composite's menu; without a label the menu
			// built in initialize() is disposed and removed.
			if (delegateLabel != null) {
				delegateLabel.setMenu(getMenu());
			} else if (getMenu() != null) {
				getMenu().dispose();
				setMenu(null);
			}
		}

	}

	/**
	 * Sets up the layout for this field using the FormLayout. If the delegate
	 * label is null, then the field should resize to fill all of the available
	 * space. Otherwise it should resize to fill the space not occupied by the
	 * label and any padding.
	 */
	protected void setupLayout() {
		FormLayout mainLayout = new FormLayout();
		// The layout goes on the container's parent, which is this composite unless createField
		// built a deeper hierarchy.
		fieldContainer.getParent().setLayout(mainLayout);

		if (delegateLabel == null) // no label - field should fill control
		{
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldContainer.setLayoutData(data);
		} else if (orientation == 0) {
			FormData labelData = new FormData();
			labelData.top = new FormAttachment(0, LABEL_VERTICAL_OFFSET);
			labelData.left = new FormAttachment(0, 0);
			labelData.width = labelWidth;
			delegateLabel.setLayoutData(labelData);

			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(delegateLabel, LABEL_FIELD_GAP);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldContainer.setLayoutData(data);
		} else {
			FormData labelData = new FormData();
			labelData.top = new FormAttachment(0, 0);
			labelData.left = new FormAttachment(0, 0);
			labelData.right = new FormAttachment(100, 0);
			// since the call to delegateLabel.setText changes the size of the
			// label, we must not constrain it in the bottom
			delegateLabel.setLayoutData(labelData);

			FormData data = new FormData();
			data.top = new FormAttachment(delegateLabel, LABEL_FIELD_GAP);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			fieldContainer.setLayoutData(data);
		}
	}

	/**
	 * Creates the field widget of this data field.
	 */

	protected abstract Control createField(Composite parent);

	protected Control createLabel(Composite parent) {

		// This style bit makes the label a check box that enables or disables the field container
		// when toggled.
		if ((getStyle() & 0x40000000) != 0) {
			// if Associated label is require to be a CheckBox
			final Button button = new Button(parent, SWT.CHECK);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setEnabled(fieldContainer, button.getSelection());
				}
			});
			return button;
		}
		Label textLabel = new Label(parent, 8);
		WidgetUtil.setEllipsisStyle(textLabel, 49152);
		return textLabel;
	}

	/**
	 * Returns 'this', or the composite object that encapsulates the fields.
	 * 
	 * @return 'this' widget.
	 * 
	 */
	public final Control getControl() {
		return this;
	}

	/**
	 * Returns the delegate of the field.
	 * 
	 */
	public final Control getDelegate() {
		return delegateField; // Return field delegate

	}

	/**
	 * Sets the delegate of the field.
	 * 
	 */
	public void setDelegate(Control delegateField) {
		this.delegateField = delegateField;
	}

	/**
	 * Returns the label of the field.
	 * 
	 */
	public final Control getLabel() {
		return delegateLabel; // return label delegate

	}

	private void contextMenuInit(Menu parent, int displaySize) {

		onContextMenuInit(parent, displaySize);
	}

	/**
	 * This method is invoked when the context menu is being initialized.
	 */
	protected void onContextMenuInit(Menu parent, int displaySize) {
		AppUIManager.createMenuItem(220L, parent, displaySize,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						menuWhatsThisHelp();
					}
				});

	}

	/**
	 * This routine is invoked when the whatsthishelp menu item is selected
	 * from the context menu.
	 */
	protected void menuWhatsThisHelp() {
		AppHelpManager.processHelpKey(SWT.SHIFT | SWT.F1);
		AppHelpManager.showHelp(this);
	}

	/**
	 * Sets the help ID for the field and the sub-control of the field.
	 * 
	 * @param delegate
	 *            delegate which the help ID is associated with
	 * 
	 * @param helpID
	 *            helpId of the associated WhatsThisHelp
	 */
	public final void setWhatsThisHelpID(Control delegate, long helpID) {
		htWhatsThisHelp.put(delegate, new Long(helpID)); // Put the WhatsThis
															// help ID and
															// associate it with
															// the control

	}

	/**
	 * Sets the whats this help ID for the field.
	 * 
	 * @param helpID
	 *            helpId of the associated WhatsThisHelp
	 */
	public final void setWhatsThisHelpID(long helpID) {
		htWhatsThisHelp.put(this, new Long(helpID)); // Put the WhatsThis help ID
														// and associate it with
														// the control

	}

	/**
	 * Gets the whats thisHelp ID.
	 * 
	 * @param delegate
	 *            delegate which the help ID is associated with
	 */

	public final long getWhatsThisHelpID(Control delegate) {
		Long l = null;
		Control d = delegate;
		// Walks up the parent chain, so a control with no ID of its own takes the nearest
		// registered ancestor's, even above this field. Returns -1 when none is found.
		while (l == null && d != null) {
			l = htWhatsThisHelp.get(d);
			d = d.getParent();
		}
		return (l != null) ? l.longValue() : -1; // Returns whatsThis helpID
													// associated with the
													// control
	}

	/**
	 * Checks whether the field is enable or not.
	 * 
	 * @return 'true' if enabled otherwise returns 'false'.
	 * 
	 */
	@Override
	public final boolean isEnabled() {
		return enabled; // returns enabled
	}

	/**
	 * Checks whether the field is enable or not. This method is an alias for
	 * isEnabled().
	 * 
	 * @return 'true' if enabled otherwise returns 'false'.
	 */
	@Override
	public final boolean getEnabled() {
		return isEnabled(); // Returns isEnabled

	}

	/**
	 * Sets enabled property.
	 * 
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only acts on a real change, so repeated calls do not re-walk the children or restyle the
		// label.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			setEnabled(this, enabled);
			updateLabel();
		}
	}

	private void setEnabled(Control control, boolean enable) {
		// Only the children are changed here, never this composite's own SWT enabled state;
		// isEnabled() reports the flag instead.
		if (control == this) {
			Control[] children = ((Composite) control).getChildren();
			for (Control child : children) {
				setEnabled(child, enable);
			}
		} else {
			// A nested data field is left to its own setEnabled, which updates its flag and label
			// too.
			if (control instanceof IAppDataField) {
				((IAppDataField) control).setEnabled(enable);
			} else if (control instanceof Composite) {
				control.setEnabled(enable);
				Control[] children = ((Composite) control).getChildren();
				for (Control child : children) {
					setEnabled(child, enable);
				}
			} else {
				control.setEnabled(enable);
			}
		}
	}

	/**
	 * Returns if the data is changed or not.
	 * 
	 * @return 'true' if date is changed otherwise returns false.
	 * 
	 */
	public final boolean getChanged() {
		return changed; // Return if date is changed or not

	}

	/**
	 * Returns whether this field is read only or not
	 * 
	 * @return 'true' if content is readonly otherwise returns false.
	 * 
	 */
	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Sets the readonly flag for the field.
	 * 
	 * @param readonly
	 */
	public void setReadonly(boolean readonly) {
		if (this.readonly != readonly) {
			this.readonly = readonly;
			__setReadonly(this, readonly);
			updateLabel();
		}
	}

	private void __setReadonly(Control control, boolean readOnly) {
		if (control == this) {
			Control[] children = ((Composite) control).getChildren();
			for (Control child : children) {
				__setReadonly(child, readOnly);
			}
		} else {
			// Views are tested before data fields so a control that is both gets setReadOnly.
			// Combos are disabled, text widgets made non-editable, labels left alone, plain
			// composites only recursed into, and anything else disabled.
			if (control instanceof AppAbstractView) {
				((AppAbstractView) control).setReadOnly(readOnly);
			} else if (control instanceof IAppDataField) {
				((IAppDataField) control).setReadonly(readOnly);
			} else if (control instanceof Combo) {
				// Set enable or disable for combobox
				((Combo) control).setEnabled(!readOnly);
			} else if (control instanceof Composite) {
				Control[] children = ((Composite) control).getChildren();
				for (Control child : children) {
					__setReadonly(child, readOnly);
				}

			} else if (control instanceof Text) {
				// Set editable or non-editable for text
				((Text) control).setEditable(!readOnly);
			} else if (control instanceof Label) {
				// do nothing
			} else {
				// Generic case
				control.setEnabled(!readOnly);
			}
		}
	}

	/**
	 * Returns whether this field is required or not.
	 * 
	 * @return required.
	 */
	public final boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		if (this.required != required) {
			this.required = required;
			updateLabel();
		}
	}

	/**
	 * Returns whether this field is required or not. This method is an alias
	 * for isRequired().
	 * 
	 * @return required.
	 * 
	 */
	public final boolean getRequired() {
		return isRequired(); // Return flag whether this field is required or
								// not
	}

	/**
	 * Returns whether this field is read only or not. This method is an alias
	 * for isReadonly().
	 * 
	 * @return read only.
	 * 
	 */
	public final boolean getReadonly() {
		return isReadonly(); // Returns whether this field is read only or not
	}

	/**
	 * Update label according to the required/readonly/enabled property.
	 */
	protected void updateLabel() {
		if (delegateLabel != null) {
			// The label must be updated only when it is used
			if (getRequired() && !getReadonly() && getEnabled()) {
				// Keeps the label's original font the first time required styling is applied, so
				// it can be restored later. Nothing is restored if the label was never styled.
				if (nonRequiredFieldFont == null) {
					// Encapsulate the non-bold font
					nonRequiredFieldFont = delegateLabel.getFont();
				}
				delegateLabel.setForeground(AppUIManager
						.getRequiredFieldColorSWT());
				delegateLabel.setFont(AppUIManager.getRequiredFieldFontSWT());
			} else if (nonRequiredFieldFont != null) {
				// Restore the label
				delegateLabel.setForeground(Display.getCurrent()
						.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				delegateLabel.setFont(nonRequiredFieldFont);
			}
			// style bit 0x20000000 sizes the label to its text
			if ((getStyle() & 0x20000000) != 0) {
				setLabelWidth(SWTUtils.getTextSize(delegateLabel,
						getLabelText()).x);
			}
		}
	}

	/**
	 * Sets the orientation of the field element Here orientation implies labels
	 * arrangement wrt to the fields.
	 * 
	 * @param orientation
	 *            the new orientation
	 */
	public void setOrientation(int orientation) {
		// An invalid value throws even when it matches nothing stored; the layout is rebuilt only
		// on a real change.
		if (Orientation.valid(orientation)) {
			if (this.orientation != orientation) {
				this.orientation = orientation;
				setupLayout();
				updateLayout();
			}
		} else {
			throw new InvalidEnumException("orientation", orientation,
					Orientation.class);
		}
	}

	/**
	 * Returns the Orientation.
	 * 
	 * @return 'Orientation.HORIZONTAL' or
	 *         'Orientation.VERTICAL''Orientation.UNDEFINED'.
	 * 
	 */
	public int getOrientation() {
		return orientation;// Return orientation
	}

	/**
	 * Sets the Mode flag for the field.
	 * 
	 * @param mode
	 */
	@Deprecated
	public void setMode(int mode) {
		if (this.mode != mode) {
			// An invalid mode throws only when it differs from the current one. Mode 1 also clears
			// the required flag and the value.
			if (AppMultiModeEnum.valid(mode)) {
				this.mode = mode;

				if (mode == 1) {
					setRequired(false);
					setValue(null);
				}
			} else {
				throw new InvalidEnumException("mode", mode,
						AppMultiModeEnum.class);
			}
		}
	}

	/**
	 * Returns the current mode of the Multi-mode field.
	 * 
	 * @return mode.
	 * 
	 */
	@Deprecated
	public final int getMode() {
		return mode;
	}

	/**
	 * Returns the label of the field.
	 * 
	 * @return 'label'.
	 * 
	 */

	public String getLabelText() {
		return text; // Returns label
	}

	/**
	 * Sets the label of the field.
	 * 
	 * @param id
	 *            string ID of the label.
	 */

	public void setLabelText(long id)

	{
		setLabelText(AppUIManager.getLabelText(id));
	}

	/**
	 * Sets the label of the field.
	 * 
	 * @param label
	 *            'label'.
	 */

	public void setLabelText(String label) {
		// A null label becomes an empty string; the same text is used as the tooltip.
		text = (label != null) ? label : "";
		if (delegateLabel != null) {
			delegateLabel.setToolTipText(text);
			if (delegateLabel instanceof Label) {
				((Label) delegateLabel).setText(text);
			} else if (delegateLabel instanceof Button) {
				((Button) delegateLabel).setText(text);
			}
			if ((getStyle() & 0x20000000) != 0) {
				setLabelWidth(SWTUtils.getTextSize(delegateLabel,
						getLabelText()).x + 1);// fudge factor
			}
		}
	}

	protected void updateLayout() {
		getParent().layout(true, true);
	}

	protected void onEnter()

	{
		fieldContainer.setFocus();
	}

	public void focusToDelegate() {
		try {
			// Validation stays off while focus is moved, so the focus changes made here do not
			// trigger validate(). The focus request itself runs later through asyncExec, after
			// validation is back on.
			setValidation(false);
			// Focus processing
			// Set the tab folder to the parent page of the control first
			TabItem parentItem = (TabItem) getControl().getData("parentItem");
			if (parentItem != null) {
				// Select the tab item
				parentItem.getParent().setSelection(parentItem);
				// Setting the selection from code does not send a Selection event, so tab
				// listeners are notified by hand.
				parentItem.getParent().notifyListeners(SWT.Selection, new Event());
			}
			// Set the focus on the sub tab list if present
			if (getDelegate() instanceof Composite) {
				Control[] tabList = ((Composite) getDelegate()).getTabList();
				int len = (tabList == null) ? 0 : tabList.length;
				// The first enabled and visible control in the delegate's tab list gets the focus;
				// only if none qualifies does the delegate itself.
				for (int i = 0; i < len; i++) {
					if (tabList[i].isEnabled() && tabList[i].isVisible()) {
						// Send an asynchronous focus request
						asyncFocusControl(tabList[i]);
						return;
					}
				}
			}
			// If not, set focus to the main one
			asyncFocusControl(getDelegate());
		} finally {
			setValidation(true);
		}
	}

	/**
	 * Aync focus control from widget UI thread
	 * 
	 * @param ctrl
	 */
	protected void asyncFocusControl(final Control ctrl) {
		ctrl.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The widget may be disposed before the queued request runs.
				if (!ctrl.isDisposed()) {
					ctrl.forceFocus();
				}
			}
		});
	}

	protected void onLeave() {
		// Set while validate() shows an error dialog, so focus moving to the dialog does not start
		// another validation.
		if (!onLeaveFlag) {
			validate();
		}
	}

	protected void onKeyPress(KeyEvent e) {
		// Enter moves the focus to the next control, like Tab.
		if (e.character == SWT.CR) {
			Object o = e.getSource();
			if (o instanceof Control) {
				Control ctrl = (Control) o;
				focusNext(ctrl);
			}
		}

	}

	protected final void focusNext(Control control) {

		if (!isDisposed() && control != null && !control.isDisposed()) {
			Control nextFocusCtrl = getNextFocusCtrl(control, control
					.getParent(), false);
			if (nextFocusCtrl != null) {
				nextFocusCtrl.forceFocus();
			}
		}
	}

	private Control getNextFocusCtrl(Control control, Composite parent,
			boolean foundChild) {
		Control bingo = null;
		if (parent != null && control != null) {
			int len = 0;
			int i = 0;
			boolean flag = false;
			Control[] tabList = parent.getTabList();
			// First searches the parent's tab list for the controls after the given one. Any
			// composite there is searched for its first enabled, visible control; disabled or
			// hidden plain controls are skipped. If nothing follows, the search climbs one level
			// with the parent as the new start. It returns null at the top.
			if (!foundChild) {
				if (tabList != null) {
					int len2 = tabList.length;
					for (i = 0; i < len2; i++) {
						final Control ctrl = tabList[i];
						if (ctrl == control) {
							flag = true;
						} else if (flag) {
							if (ctrl instanceof Composite
									&& (ctrl instanceof Composite
											|| ctrl instanceof Group || ctrl instanceof AppAbstractDataField)) {
								bingo = getNextFocusCtrl(control,
										(Composite) ctrl, true);
								if (bingo != null) {
									return bingo;
								}
							} else {
								if (!ctrl.isEnabled()) {
									continue;
								}
								if (!ctrl.isVisible()) {
									continue;
								}
								bingo = ctrl;
								return bingo;
							}
						}
					}
					if (bingo == null) {
						if (flag) // go one level up and search
						{
							return getNextFocusCtrl(parent, parent.getParent(),
									false);
						}
					}
				}
			} else {
				if (tabList != null) {
					len = tabList.length;
					for (i = 0; i < len; i++) {
						final Control ctrl = tabList[i];
						if (ctrl instanceof Composite
								&& (ctrl instanceof Composite
										|| ctrl instanceof Group || ctrl instanceof AppAbstractDataField)) {
							bingo = getNextFocusCtrl(control, (Composite) ctrl,
									true);
							if (bingo != null) {
								return bingo;
							}
						} else {
							if (!ctrl.isEnabled()) {
								continue;
							}
							if (!ctrl.isVisible()) {
								continue;
							}
							bingo = ctrl;
							return bingo;
						}
					}
				}
			}
		}
		return bingo;
	}

	public void clean() {
		listeners.clear();
		htWhatsThisHelp.clear();
		// Release the reference to the original label font
		if (nonRequiredFieldFont != null) {
			nonRequiredFieldFont = null;
		}
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean dirty) {
		changed = dirty;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	protected void fireValueChanged() {

		final ChangeEvent event = new ChangeEvent(this);
		// Iterates over an array taken from the list, so listeners added or removed during
		// notification do not affect this round.
		Object[] list = listeners.getListeners();
		for (Object element : list) {
			final ChangeListener listener = (ChangeListener) element;
			listener.valueChanged(event);
		}
	}

	protected boolean isChild(Control c) {
		boolean ret = false;
		if (fieldContainer != null && fieldContainer instanceof Composite) {
			// Only direct children of the container count, not deeper descendants.
			for (int i = 0; i < ((Composite) fieldContainer).getChildren().length; i++) {
				if (((Composite) fieldContainer).getChildren()[i].equals(c)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Called when this control should refresh its display.
	 */
	protected void onFormat() {
		// default does nothing
	}

	/**
	 * Refresh this instance's presentation of the current value. This method
	 * will ensure that validation is turned off during the invocation of the
	 * onFormat() method.
	 */
	final void format() {
		// Validation is off while the display is refreshed, so programmatic formatting is never
		// treated as user input.
		try {
			setValidation(false);
			onFormat();
		} finally {
			setValidation(true);
		}
	}

	protected void setValidation(boolean flag) {
		validation = flag;
	}

	protected final boolean getValidation() {
		return validation;
	}

	private boolean onLeaveFlag = false;

	// Validation flag to prevent the infinite loop
	private boolean validatonFlag = true;

	public boolean validate() {
		boolean ret = true;
		try {
			// validatonFlag guards against re-entry: onValidate, the listeners, the error dialog
			// and the focus change can all cause focus loss and call validate() again.
			if (validatonFlag && validation && isChanged() && !isReadonly()
					&& enabled) {
				// Validation block
				validatonFlag = false;
				// Whether data passes the validation or not
				ret = onValidate();

				// Listeners are told before changed is cleared, so they can still see the field as
				// changed.
				if (ret) {
					// True-> data passes
					fireValueChanged(); // So tell the listeners
					changed = false;
				} else {
					// Fails - reset on dataField & focus is retained
					ret = false;
					focusToDelegate();
				}
			}
		} catch (NullPointerException e) {
			// A NullPointerException is logged rather than shown, and focus goes back to the
			// field.
			AppLog.log("GUI", e);
			focusToDelegate();
		} catch (Exception e) {
			ret = false;
			// Stays set while the modal error dialog is open, with the field label as its title.
			onLeaveFlag = true;
			AppMessageBox.showError(this.getLabelText(), e);

			onLeaveFlag = false;
			if (!isDisposed()) {
				focusToDelegate();
			}
			// The value is kept marked as changed so the next focus loss validates it again.
			changed = true;
		} finally {
			validatonFlag = true;
		}
		return ret;
	}

	/**
	 * Called to validate this control. Subclasses should retrieve the value
	 * contained in this control and set this instances value with the retrieved
	 * value. If the value to be set on this control is not determined to be
	 * valid, then an exception should be thrown.
	 * 
	 * @return whether the value is valid
	 */
	protected boolean onValidate() throws Exception {
		return true;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		if (!isDisposed()) {
			if (!Utils.equals(this.value, value)) {
				this.value = value;
			}

			// Formatting runs even when the value is equal, so the display is always refreshed.
			format();
		}
	}

	public final IAppDataType getDataType() {
		return dataType;
	}

	public void setDataType(IAppDataType dataType) {
		if (!Utils.equals(this.dataType, dataType)) {
			this.dataType = dataType;

			// A null data type resets the display format to -1; setDisplayFormat formats only when
			// the number actually changes.
			if (dataType != null) {
				setDisplayFormat(dataType.getDisplayFormat(session));
			} else {
				setDisplayFormat(-1);
			}
		}
	}

	public final int getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(int displayFormat) {
		if (this.displayFormat != displayFormat) {
			this.displayFormat = displayFormat;

			format();
		}
	}

	public final AppAttributeInfo getAttributeInfo() {
		return attribInfo;
	}

	public void setAttributeInfo(AppAttributeInfo attribInfo) {
		this.attribInfo = attribInfo;
		onSetAttributeInfo();
	}

	/**
	 * Routine to invoke after the attribute info has been set.
	 */
	protected void onSetAttributeInfo() {

	}

	protected boolean processMnemonic(char key) {
		return false;
	}

	public final void addToSelection(AppAttributeSelection model,
			AppAttributeInfo attribInfo) {
		// A null attribute adds nothing. An attribute already in the model is not overwritten, and
		// a sub-selection is nested under the attribute's ID when one exists.
		if (attribInfo != null) {
			final AppAttributeSelection modelTemp = getSubSelection(attribInfo); // check
																					// for
																					// sub
																					// selection
			if (modelTemp != null) {
				model.putValueIfNotExists(attribInfo.getID(), modelTemp);
			} else {
				model.putValueIfNotExists(attribInfo.getID());
			}
		}
	}

	public AppAttributeSelection getSubSelection(AppAttributeInfo info) {
		return null;
	}

	public final int getLabelWidth() {
		return labelWidth;
	}

	public void setLabelWidth(int pixels) {
		if (this.labelWidth != pixels) {
			this.labelWidth = pixels;
			setupLayout();
			updateLayout();
		}
	}

	public final int getFieldWidth() {
		return fieldWidth;
	}

	public void setFieldWidth(int pixels) {
		if (this.fieldWidth != pixels) {
			this.fieldWidth = pixels;
			setupLayout();
			updateLayout();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// A hint of -1 (SWT.DEFAULT) is replaced by the preferred size. For example, with
		// fieldWidth 100 and labelWidth 80 the horizontal width is 100 + 80 + 2 = 182.
		if (orientation == 0) {
			// default behavior: set the width of the field and the label
			if (wHint == -1) {
				wHint = getPreferedWidth();
			}

			// set the height to accommodate the field
			if (hHint == -1) {
				hHint = getPreferedHeight();
			}
		} else
		{
			if (wHint == -1) {
				wHint = getPreferedWidth();
			}
			if (hHint == -1) {
				hHint = getPreferedHeight();
				// With the label on top, the height adds the label's own height plus
				// LABEL_FIELD_GAP to the field height.
				if (delegateLabel != null) {
					hHint += delegateLabel.computeSize(-1, -1).y + LABEL_FIELD_GAP;
				}
			}

		}
		return new Point(wHint, hHint);
	}

	public int getPreferedWidth() {
		int width = 0;
		if (orientation == 0) {

			width = fieldWidth; // set the width to the specified width
			if (delegateLabel != null) {
				width += labelWidth + LABEL_FIELD_GAP;
			}
		} else {
			width = fieldWidth;
		}

		return width;
	}

	public int getPreferedHeight() {
		return fieldContainer.computeSize(-1, -1).y;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.hp.ifc.ui.IAppDataField#isActive()
	 */
	public boolean isActive() {
		Composite cc = getParent();
		// Climbs to the first TabFolder and reports whether its selected page is the one stored as
		// "parentPage". Without a page or a selection it keeps climbing, stops at the shell, and
		// falls back to visibility.
		while (cc != null) {
			if (cc instanceof TabFolder) {
				TabFolder folders = (TabFolder) cc;
				Composite page = (Composite) getControl().getData(
						"parentPage");
				if (page != null && folders.getSelectionIndex() != -1) {
					return folders.getItem(folders.getSelectionIndex())
							.getControl() == page;
				}
			} else if (cc instanceof Shell) {
				break;
			}

			cc = cc.getParent();
		}
		return super.getVisible();
	}

	/**
	 * Gets the window registered as the current form of this instance's shell.
	 */
	public Window getForm() {
		return (Window) getShell().getData("sd.form.current");
	}

	@Override
	public void setCursor(Cursor cursor) {
		// SWT widgets throw when used after disposal; late cursor changes are ignored instead.
		if(!isDisposed()) {
			super.setCursor(cursor);
		}
		
	}

}
