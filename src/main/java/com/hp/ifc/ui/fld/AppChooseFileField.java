package com.hp.ifc.ui.fld;

import com.hp.ifc.rep.AppMsg;
import com.hp.ifc.wf.AppSession;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * A field holding the path of a file, chosen with the file dialog of the
 * "..." button. The path text is read-only unless made editable through the
 * delegate.
 */
public class AppChooseFileField extends AppAbstractDataField {
	private Text edit;

	private Button chooser;

	private String[] fileFilter;

	private String[] fileFilterName;

	private String initialFolder;

	// set while the value is shown, so that showing it is no change
	private boolean isOnFormat = false;

	public AppChooseFileField(AppSession session, Composite parent, int style) {
		super(session, parent, style);
	}

	protected Control createField(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new FormLayout());
		fieldContainer = panel;

		edit = new Text(panel, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		edit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!isOnFormat) {
					setChanged(true);
				}
			}
		});
		edit.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!chooser.isFocusControl()) {
					onLeave();
				}
			}
		});
		edit.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				onKeyPress(e);
			}
		});

		chooser = AppChooserField.createChooserButton(panel, null, edit);
		chooser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onChoose();
			}
		});

		return edit;
	}

	/**
	 * Opens the file dialog and takes the chosen file.
	 */
	protected void onChoose() {
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		dlg.setText(getLabelText());
		if (fileFilter != null) {
			dlg.setFilterExtensions(fileFilter);
		}
		if (fileFilterName != null) {
			dlg.setFilterNames(fileFilterName);
		}
		File current = getValueAsFile();
		if (current != null && current.getParent() != null) {
			dlg.setFilterPath(current.getParent());
			dlg.setFileName(current.getName());
		} else if (initialFolder != null) {
			dlg.setFilterPath(initialFolder);
		}
		String file = dlg.open();
		if (file != null && file.length() > 0) {
			edit.setText(file);
			setChanged(true);
			validate();
		}
	}

	protected boolean onValidate() throws Exception {
		super.onValidate();
		String text = edit.getText().trim();
		if (text.length() == 0) {
			if (getRequired()) {
				throw AppMsg.create(281479451246593L, getLabelText());
			}
			setValue(null);
		} else {
			setValue(text);
		}
		return true;
	}

	protected void onFormat() {
		try {
			isOnFormat = true;
			Object value = getValue();
			edit.setText(value != null ? value.toString() : ""); //$NON-NLS-1$
		} finally {
			isOnFormat = false;
		}
	}

	/**
	 * @param filter
	 *            the file name patterns offered by the file dialog
	 */
	public void setFileFilter(String[] filter) {
		this.fileFilter = filter;
	}

	/**
	 * @param names
	 *            the names of the file name patterns
	 */
	public void setFileFilterName(String[] names) {
		this.fileFilterName = names;
	}

	/**
	 * @param folder
	 *            the folder the file dialog starts in when there is no value
	 */
	public void setInitialFolder(String folder) {
		this.initialFolder = folder;
	}

	/**
	 * @return the file of the value, null for none
	 */
	public File getValueAsFile() {
		Object value = getValue();
		return value != null ? new File(value.toString()) : null;
	}

	public void setReadonly(boolean readonly) {
		super.setReadonly(readonly);
		chooser.setEnabled(!readonly);
	}
}
