/*
 * Edits an existing custom field through an entity from entity home 104, opened by the attribute's
 * id. createDialogArea builds a caption field plus fields registered with the binder. afterShow
 * opens the entity with a matching selection, starts editing and binds it. okPressed copies the
 * caption into the nested label entity and saves only when something changed. The caption is
 * handled by hand because it sits on the label sub-entity, not on the entity the binder holds.
 */
package com.hp.ifc.ui.cpl;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppException;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.AppCursor;
import com.hp.ifc.ui.AppDataBinder;
import com.hp.ifc.ui.AppDialog;
import com.hp.ifc.ui.AppMessageBox;
import com.hp.ifc.ui.AppUIManager;
import com.hp.ifc.ui.fld.AppEditField;
import com.hp.ifc.ui.fld.AppSeparator;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;
import com.hp.ifc.wf.IAppEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Changes a custom field made before (see UICustomFieldCreateDialog): its
 * caption, display format, limits, whether it is active and for all
 * categories. Its key, type and item stay as they were made.
 */
public class UICustomFieldsDialog extends AppDialog
{
	private final AppAttributeInfo attribute;
	private final AppDataBinder binder;
	/**
	 * Not registered with the binder; afterShow fills it and okPressed reads it back by hand.
	 */
	private AppEditField cFieldText;
	/**
	 * Null until afterShow runs, so okPressed depends on afterShow having run first.
	 */
	private IAppEntity customFieldEntity;

	public UICustomFieldsDialog(Shell parentShell, AppAttributeInfo attribute)
	{
		super(parentShell);
		this.attribute = attribute;
		setIcon("CustomField"); //$NON-NLS-1$
		setResizable();
		setHelpContextID(8);
		setText(AppUIManager.getLabelText(1083310084L) + " - " + attribute.toString()); //$NON-NLS-1$
		this.binder = new AppDataBinder();
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite root = (Composite) super.createDialogArea(parent);

		RowLayout layout = new RowLayout();
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.spacing = 5;
		root.setLayout(layout);

		new AppSeparator(AppUIManager.getSession(), root, 16388).setLabelText(633318800294019L);

		cFieldText = new AppEditField(AppUIManager.getSession(), root, SWT.NONE);
		cFieldText.setLabelText(AppUIManager.getCaptionText(20L, false));
		cFieldText.setMaxLength(50);

		// Each field is registered with the binder and shows values only once afterShow binds the
		// entity; afterShow's selection requests these same attribute ids.
		AppUIManager.createDataField(root, 352039L, binder); // display format
		AppUIManager.createDataField(root, 10412L, binder); // min value
		AppUIManager.createDataField(root, 10413L, binder); // max value
		AppUIManager.createDataField(root, 1080295428L, binder); // activate
		AppUIManager.createDataField(root, 69471L, binder); // all categories
		return root;
	}

	protected void afterShow()
	{
		super.afterShow();
		// The outer selection mirrors the bound fields and adds the label reference with its own
		// sub-selection of text, key and id.
		AppAttributeSelection selection = new AppAttributeSelection(7, 1);
		AppAttributeSelection asLabel = new AppAttributeSelection(4, 1);
		asLabel.putValue(281478465519712L); // text
		asLabel.putValue(281478465847387L); // field key
		asLabel.putValue(21L); // id
		selection.putValue(236781571L, asLabel);
		selection.putValue(352039L);
		selection.putValue(10412L);
		selection.putValue(10413L);
		selection.putValue(1080295428L);
		selection.putValue(69471L);
		customFieldEntity = AppUIManager.getSession().getEntityHome(new AppOID(104L)).open(attribute.getID(), selection);
		// Editing starts before binding, so changes made in the fields belong to the edit that
		// okPressed saves with saveEdit.
		customFieldEntity.beginEdit();
		binder.setEntity(customFieldEntity, false);
		IAppEntity label = (IAppEntity) customFieldEntity.getValue(236781571L);
		// Without a label entity the caption field stays empty, and okPressed then writes no
		// caption.
		if (label != null)
			cFieldText.setValue(label.getValue(281478465519712L));
	}

	public boolean close()
	{
		binder.dispose();
		return super.close();
	}

	protected void okPressed()
	{
		try
		{
			AppCursor.openWaitCursor(getShell());
			IAppEntity label = (IAppEntity) customFieldEntity.getValue(236781571L);
			String text = cFieldText.getValueAsString();
			// The caption is written only when a label exists and the text differs; the label is
			// set back on the field entity before isChanged is checked below.
			if (label != null && text != null && !text.equals(label.getValue(281478465519712L)))
			{
				label.setValue(281478465519712L, text);
				customFieldEntity.setValue(236781571L, label);
			}
			// When nothing changed no save happens, yet the dialog still closes.
			if (customFieldEntity.isChanged())
				customFieldEntity.saveEdit();
			// Reached only after a successful save; any exception skips it, so the dialog stays
			// open with the error shown.
			super.okPressed();
		}
		catch (AppException e)
		{
			AppMessageBox.showError(1083310084L, e);
		}
		catch (Throwable e)
		{
			AppMessageBox.showError(e);
		}
		finally
		{
			AppCursor.closeWaitCursor(getShell());
		}
	}
}
