package com.hp.ifc.ui;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.forms.AppFormInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.ui.widgets.layout.RowLayout;
import com.hp.ifc.util.marshal.AppAttributeSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A data form shown as a modal dialog: no command bar, title bar or status
 * bar, but OK and Cancel buttons. OK saves the item (or, for the detail
 * items of a form, only transfers the changes to it) and closes the dialog
 * when that succeeds. Used for the forms of detail-only entities and as the
 * base of the role, item access, icon and data exchange task forms.
 */
public class AppDataDialog extends AppDataForm
{
	/**
	 * @param parentShell the parent shell
	 * @param formInfo the form shown
	 */
	public AppDataDialog(Shell parentShell, AppFormInfo formInfo)
	{
		super(parentShell, formInfo.getEntityInfo(), null, formInfo.toString(), formInfo, true, 0, false);
	}

	/**
	 * For subclasses that build their own data pane (createDataPane).
	 * 
	 * @param parentShell the parent shell
	 * @param entityInfo the entity of the items shown
	 * @param selection the attributes loaded
	 * @param formName the name of the form, the title of the dialog
	 */
	protected AppDataDialog(Shell parentShell, AppEntityInfo entityInfo, AppAttributeSelection selection, String formName)
	{
		super(parentShell, entityInfo, selection, formName, null, true, 0, false);
	}

	protected int getDefaultStyle()
	{
		return SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation();
	}

	protected boolean isShowButtonBar()
	{
		return true;
	}

	/**
	 * Saves the item and closes the dialog if that succeeds.
	 */
	protected void okPressed()
	{
		if (doSave()) {
			setAllowClosing(true);
			super.okPressed();
		}
	}

	/**
	 * A data pane with a field for every attribute of the entity but the
	 * primary key and the lock sequence, for the forms of entities that have
	 * no form of their own.
	 */
	protected Control createAttributesPane(Composite parent, AppDataBinder binder)
	{
		AppDataPane pane = new AppDataPane(parent);
		RowLayout layout = new RowLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		pane.setLayout(layout);
		AppEntityInfo entityInfo = getEntityInfo();
		AppAttributeInfo[] attributes = entityInfo.getAttributes();
		for (int i = 0; attributes != null && i < attributes.length; i++)
		{
			AppOID id = attributes[i].getID();
			if (!id.equals(entityInfo.getPrimaryKeyID()) && !id.equals(entityInfo.getLockseqID()))
				addToPane(pane, id.longValue(), binder);
		}
		createBaseSelection(getAttributeSelection(), entityInfo);
		return pane;
	}
}
