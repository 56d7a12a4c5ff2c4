package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.IAppChooser;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the fields whose value is chosen in a dialog: an icon, the text of
 * the value (read-only unless a subclass makes it editable) and the "..."
 * button that opens the chooser.
 */
public abstract class AppChooserField extends AppAbstractEntityRefField {

	/**
	 * The button opening the chooser.
	 */
	protected Button chooser;

	private Label icon;

	private Text edit;

	public AppChooserField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected Control createField(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new FormLayout());
		fieldContainer = panel;

		icon = new Label(panel, SWT.NONE);
		edit = new Text(panel, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		edit.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				onLeave();
			}

			public void focusGained(FocusEvent e) {
				onEnter();
			}
		});
		edit.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				onKeyPress(e);
			}
		});
		chooser = createChooserButton(panel, icon, edit);
		chooser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onChoose();
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 0;
		icon.setLayoutData(data);

		return edit;
	}

	/**
	 * Makes the "..." button of the panel of a field, at its right, and lays
	 * out the text from the control before it (the left of the panel when
	 * null) to the button.
	 * 
	 * @return the button
	 */
	static Button createChooserButton(Composite panel, Control before, Text edit) {
		Button chooser = new Button(panel, SWT.PUSH);
		chooser.setText("..."); //$NON-NLS-1$

		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		chooser.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = before != null ? new FormAttachment(before, 0) : new FormAttachment(0, 0);
		data.right = new FormAttachment(chooser, -2);
		data.bottom = new FormAttachment(100, 0);
		edit.setLayoutData(data);
		return chooser;
	}

	/**
	 * @return the text showing the value
	 */
	public final Text getEdit() {
		return edit;
	}

	/**
	 * Shows an icon before the text.
	 * 
	 * @param image
	 *            the icon, null for none
	 */
	protected void setImage(Image image) {
		icon.setImage(image);
		((FormData) icon.getLayoutData()).width = image != null ? image
				.getBounds().width + 2 : 0;
		fieldContainer.getParent().layout(true, true);
	}

	/**
	 * Shows the small icon of an image name before the text.
	 */
	protected void setIcon(String imageName) {
		setImage(AppUIManager.getImageProvider().getIcon(imageName));
	}

	/**
	 * @return whether the chooser may choose several items; a chooser field
	 *         holds one
	 */
	public boolean getMultiSelect() {
		return false;
	}

	/**
	 * @return the chooser opened by the "..." button
	 */
	protected abstract IAppChooser getChooser();

	/**
	 * Opens the chooser and takes the item chosen.
	 */
	protected void onChoose() {
		IAppChooser dlg = getChooser();
		if (dlg == null) {
			return;
		}
		dlg.setEntityInfo(getEntityInfo());
		dlg.setMultiSelect(getMultiSelect());
		dlg.setSelectedID(getValueAsOID());
		dlg.setWhere(getWhere());
		if (dlg.show() == Window.OK && dlg.getSelectedID() != null) {
			setValue(dlg.getSelectedID());
			setChanged(true);
			fireValueChanged();
			setChanged(false);
		}
	}

	public void setReadonly(boolean readonly) {
		super.setReadonly(readonly);
		// a subclass building its own field (AppLookupField) has its own button
		if (chooser != null)
			chooser.setEnabled(!readonly);
	}

	/**
	 * @return the text naming an item: the value of its show attribute, ""
	 *         for none
	 */
	public static String getParentRep(IAppEntity entity) {
		if (entity != null) {
			AppEntityInfo info = entity.getEntityInfo();
			if (info != null && info.getDefaultShowAttributeID() != null) {
				Object value = entity.getValue(info
						.getDefaultShowAttributeID());
				if (value != null) {
					return value.toString();
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * @return for an item the edited one refers to, what the field shows of it:
	 *         its id, its shown and searched attributes and its functional id
	 */
	public AppAttributeSelection getSubSelection(AppAttributeInfo info) {
		if (info == null || info.isAggregation() || info.getEntityToInfo() == null) {
			return super.getSubSelection(info);
		}
		AppEntityInfo item = info.getEntityToInfo();
		AppAttributeSelection selection = new AppAttributeSelection();
		selection.putValueIfNotExists(item.getPrimaryKeyID());
		selection.putValueIfNotExists(item.getDefaultShowAttributeID());
		selection.putValueIfNotExists(item.getSearchAttributeID());
		selection.putValueIfNotExists(item.getFunctionalIDAttributeID());
		return selection;
	}
}
