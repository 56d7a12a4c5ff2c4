package com.hp.ifc.ui.cpl.ald;

import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDataDialog;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The form designer: the form of a form (entity 208). Its pages (FormPage)
 * tell it when the user changed the layout of the form.
 */
public class FormDesigner extends AppDataDialog
{
	private boolean dirty;

	public FormDesigner(Shell parent)
	{
		super(parent, AppObjectModel.getEntityInfo(new AppOID(208L)), new AppAttributeSelection(),
				AppObjectModel.getEntityInfo(new AppOID(208L)).getText());
	}

	/**
	 * Marks the form as changed (or not) by the designer; a changed form shows
	 * a star before its title.
	 */
	public void setDirty(boolean dirty)
	{
		if (this.dirty == dirty)
			return;
		this.dirty = dirty;
		String title = getText();
		if (title == null)
			return;
		if (dirty)
			setTextWithoutCapitalize("*" + title); //$NON-NLS-1$
		else if (title.startsWith("*")) //$NON-NLS-1$
			setTextWithoutCapitalize(title.substring(1));
	}

	protected Control createDataPane(Composite parent, AppDataBinder binder)
	{
		return createAttributesPane(parent, binder);
	}

	/**
	 * Dialog to enter a name: the title of a field or the name of a page.
	 */
	public static class NameDialog extends AppDialog
	{
		private String name;
		private final boolean allowEmpty;
		private final boolean multiLine;
		private final boolean readOnly;
		private Text nameField;

		/**
		 * @param parent     the parent shell
		 * @param name       the initial name
		 * @param allowEmpty whether an empty name may be confirmed
		 * @param multiLine  whether the name may have several lines
		 * @param readOnly   whether the name is only shown
		 */
		public NameDialog(Shell parent, String name, boolean allowEmpty, boolean multiLine, boolean readOnly)
		{
			super(parent);
			this.name = name;
			this.allowEmpty = allowEmpty;
			this.multiLine = multiLine;
			this.readOnly = readOnly;
			setResizable();
		}

		/**
		 * @return the name entered, or the initial name if the dialog was not confirmed
		 */
		public String getName()
		{
			return name;
		}

		protected Control createDialogArea(Composite parent)
		{
			Composite box = (Composite) super.createDialogArea(parent);
			box.setLayout(new FillLayout());
			nameField = new Text(box, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE));
			nameField.setText(name == null ? "" : name); //$NON-NLS-1$
			nameField.setEditable(!readOnly);
			nameField.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					nameChanged();
				}
			});
			return box;
		}

		protected void afterShow()
		{
			nameChanged();
		}

		protected void okPressed()
		{
			name = nameField.getText();
			super.okPressed();
		}

		private void nameChanged()
		{
			Button ok = getButton(0);
			if (ok != null)
				ok.setEnabled(!readOnly && (allowEmpty || nameField.getText().trim().length() > 0));
		}
	}
}
